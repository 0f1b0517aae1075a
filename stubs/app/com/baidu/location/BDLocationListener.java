package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener: it is handed each location LocationClient
 * reports.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
