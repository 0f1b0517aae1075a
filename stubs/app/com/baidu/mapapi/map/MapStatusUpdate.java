package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's status change: the status a map moves to.
 */
public class MapStatusUpdate {
    final MapStatus mapStatus;

    MapStatusUpdate(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
    }
}
