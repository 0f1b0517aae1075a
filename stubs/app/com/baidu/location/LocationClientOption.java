package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options. The device's own fix is used: the mode and the
 * coordinate type change nothing here; GPS, the address and the cache are heeded.
 */
public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    boolean openGps = false;
    boolean isNeedAddress = false;
    boolean cacheDisabled = false;

    public void setLocationMode(LocationMode mode) {
    }

    /**
     * Ignored here. The Baidu SDK gives locations in the coordinate type asked for.
     */
    public void setCoorType(String coorType) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void disableCache(boolean cacheDisabled) {
        this.cacheDisabled = cacheDisabled;
    }
}
