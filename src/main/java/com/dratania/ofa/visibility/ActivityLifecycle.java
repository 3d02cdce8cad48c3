/*
 * Declares six void callbacks for an implementer; one takes a Bundle and Intent, the rest none.
 */
package com.dratania.ofa.visibility;

import android.content.Intent;
import android.os.Bundle;

public interface ActivityLifecycle {
    void onCreate2();

    void onResume2();

    void onDestroy2();

    void onNewIntent2(Bundle outState, Intent intent);

    void initContentView();

    void setUpViews();
}
