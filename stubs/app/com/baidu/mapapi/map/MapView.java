package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Baidu map SDK's map view, a renderer that can't be had here: a plain view of
 * one colour (its first child) under a logo label (its second), holding a BaiduMap that keeps
 * what it is given. It has no zoom controls and no scale to show or hide.
 */
public class MapView extends FrameLayout {
    private final BaiduMap baiduMap = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View map = new View(context);
        map.setBackgroundColor(Color.parseColor("#E8E4D8"));
        addView(map, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView logo = new TextView(context);
        logo.setText("地图");
        logo.setTextColor(Color.DKGRAY);
        addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM));
    }

    public BaiduMap getMap() {
        return baiduMap;
    }

    /**
     * Does nothing here. In the Baidu SDK this shows or hides the zoom buttons.
     */
    public void showZoomControls(boolean show) {
    }

    public void showScaleControl(boolean show) {
    }
}
