/*
 * Base for process list adapters. Each subclass sets layoutResource and adapterName and fills a
 * cell in setContentCellView, while getContentCellView inflates a new cell for every call and
 * hands it over.
 */
package android.fly.com.flyoa.process;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.myui.MyAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ProcessBaseAdapter extends MyAdapter {
    protected String adapterName;
    protected Integer layoutResource;

    public ProcessBaseAdapter(Context context,List<ContentValues> recordList){
        super(context,recordList);
        // Turned on for every process list built on this base.
        hasBlankCell=true;
    }

    @Override
    public View getContentCellView(int position, View convertView, ViewGroup parent){
        try {
            // convertView is never reused: each call inflates a fresh cell, so setContentCellView
            // always starts from the layout's defaults. If either step throws, the error is
            // printed with the adapter name and whatever view exists is returned.
            convertView = mInflater.inflate(layoutResource, parent, false);
            setContentCellView(convertView,position);
        }catch (Exception e){
            System.out.println(adapterName + "Exception:" + e);
        }
        return convertView;
    }

    protected abstract void setContentCellView(View convertView, int position);

}
