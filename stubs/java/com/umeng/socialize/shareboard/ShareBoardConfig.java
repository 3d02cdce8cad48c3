// Stand-in for Umeng share's com.umeng.socialize.shareboard.ShareBoardConfig (not served by any registry reached
// here). The stand-in board is a plain list with no page indicator.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        return this;
    }
}
