package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's overlay options: what is added onto a map.
 */
public abstract class OverlayOptions {
}
