/*
 * Draws each row of the request-kind list as a single title taken from the row's Name value.
 */
package android.fly.com.flyoa.process;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.myui.MyAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class ProcessIndexAdapter extends MyAdapter {

    public ProcessIndexAdapter(Context context,List<ContentValues> recordList) {
    	
    	super(context,recordList);
    	hasBlankCell =false;
    	
    }
    
    public View getContentCellView(int cellIndex, View cellView, ViewGroup parent) {
    	
    	try{
    		
    		// A fresh cell is inflated on every call, and any recycled view passed in is ignored.
    		cellView=mInflater.inflate(R.layout.process_index_cell, parent, false);
    		ContentValues rowContentValues = getItem(cellIndex);
    		
    		TextView titleTextView = (TextView)cellView.findViewById(R.id.CellTitle);
    		titleTextView.setText(rowContentValues.getAsString("Name"));

        }catch(Exception e){
        	
        }
              
        // If lookup or binding throws, the view is returned without its title set.
        return cellView;  
        
    }
    
    
}
