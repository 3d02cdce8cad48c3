package com.dratania.ofa.activity;

/** The two setup hooks every screen on {@link BaseActivity} supplies; onCreate calls them in this order. */
public interface ActivityCallback {
    /** Sets the screen's layout (usually through setContentView2). */
    void initCommon();

    /** Finds the views and wires them up, once the layout is set. */
    void initExtra();
}
