// Stand-in for Umeng share's com.umeng.socialize.Config (not served by any registry reached here).
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG = false;
}
