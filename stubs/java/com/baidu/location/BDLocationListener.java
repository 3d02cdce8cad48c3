// Stand-in for Baidu location SDK's com.baidu.location.BDLocationListener (not served by any registry reached here).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
