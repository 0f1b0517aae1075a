/*
 * Renders each row of a list of in-progress processes: user name, time, type name and a coloured
 * status label. Inflation and field filling sit in separate try blocks. A bad row still yields an
 * inflated cell, logged with marker B. An inflation failure is logged with marker A and returns
 * the incoming convertView.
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

public class ProcessDealingListAdapter extends MyAdapter {
	
	public ProcessDealingListAdapter(Context context,
			List<ContentValues> recordList) {
		super(context, recordList);
	}
	
	@Override
	public View getContentCellView(int position, View convertView, ViewGroup parent) {

		try {
			
			convertView = mInflater.inflate(R.layout.process_dealing_list_cell,
                    parent, false);
    		
    		try {
	    		
        		ContentValues rowContentValues = getItem(position);
	    		
        		TextView cellUserName = (TextView) convertView.findViewById(R.id.CellUserName);
	        	cellUserName.setText(rowContentValues.getAsString("UserName"));

	        	TextView cellAddTime = (TextView) convertView.findViewById(R.id.CellAddTime);
	        	cellAddTime.setText(rowContentValues.getAsString("AddTime"));
	        	
	        	TextView cellModeName = (TextView) convertView.findViewById(R.id.CellModeName);
	        	cellModeName.setText(rowContentValues.getAsString("ModeName"));
	        	
	        	TextView statusTextView = (TextView) convertView.findViewById(R.id.CellStatusName);
	        	// Status 1 to 4 map to 待处理 orange, 处理中 blue, 已通过 green and 已废弃 red. Any other code
	        	// leaves the label as the layout defines it. A missing Status throws on the first
	        	// comparison and is caught by the inner block.
	        	if (rowContentValues.getAsInteger("Status") == 1) {
	        		statusTextView.setText("待处理");
	        		statusTextView.setTextColor(
	        				myContext.getResources().getColor(R.color.orangeColor));
	        	} else if (rowContentValues.getAsInteger("Status") == 2) {
	        		statusTextView.setText("处理中");
	        		statusTextView.setTextColor(
	        				myContext.getResources().getColor(R.color.blueColor));
	        	} else if (rowContentValues.getAsInteger("Status") == 3) {
	        		statusTextView.setText("已通过");
	        		statusTextView.setTextColor(
	        				myContext.getResources().getColor(R.color.greenColor));
	        	} else if (rowContentValues.getAsInteger("Status") == 4) {
	        		statusTextView.setText("已废弃");
	        		statusTextView.setTextColor(
	        				myContext.getResources().getColor(R.color.redColor));
	        	}
    		} catch (Exception e) {
    			System.out.println("ProcessDealingListAdapter Exception B:" + e);
    		}
        	
		} catch (Exception e) {
			System.out.println("ProcessDealingListAdapter Exception A:" + e);
		}
		
		return convertView;
	}
}
