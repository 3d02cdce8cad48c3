// Stand-in for Umeng share's com.umeng.socialize.media.UMImage (not served by any registry reached here):
// a share thumbnail, from a URL or a drawable resource. No platform client here shows it.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }
}
