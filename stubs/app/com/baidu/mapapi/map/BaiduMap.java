package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's map, a renderer that can't be had here: it keeps the status it
 * was moved to and the overlays it is given, and draws none of them (so its type changes nothing).
 */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private MapStatus mapStatus = null;
    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

    BaiduMap() {
    }

    /**
     * Ignored here. The Baidu SDK switches the type of map it draws.
     */
    public void setMapType(int mapType) {
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update.mapStatus;
    }

    public void clear() {
        overlays.clear();
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }
}
