/*
 * Builds each row of the handling-record list, choosing one of two layouts per row. A row with no
 * DealerCompanyS value gets the record cell: user name, mobile, content, time and a green "通过" or
 * red "驳回" result from DealResult. A row with DealerCompanyS gets the nextstep cell, showing the
 * DealerCompanyS, DealerDepS, DealerRoleS and DealerUserS texts.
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

public class ProcessDealRecordListAdapter extends MyAdapter {
	
	public ProcessDealRecordListAdapter(Context context,
			List<ContentValues> recordList) {
		super(context, recordList);
	}
	
	@Override
	public View getContentCellView(int position, View convertView, ViewGroup parent) {
		
		try {
    		ContentValues rowContentValues = getItem(position);
    		
    		// A missing key and a stored null both pick the record layout.
    		if (rowContentValues.getAsString("DealerCompanyS") == null) {
    		
	    		// A new view is inflated on every call and convertView is never reused, so a view
	    		// of one layout is never handed back for a row needing the other.
	    		convertView = mInflater.inflate(R.layout.process_dealrecord_list_cell,
	                   parent, false);
	    		
	           	TextView cellUserName = (TextView) convertView.findViewById(R.id.CellUserName);
	        	cellUserName.setText(rowContentValues.getAsString("UserName"));
	        	
	        	TextView cellUserMobile = (TextView) convertView.findViewById(R.id.CellUserMobile);
	        	cellUserMobile.setText(rowContentValues.getAsString("UserMobile"));
	        	
	        	TextView cellDealContent = (TextView) convertView.findViewById(R.id.CellDealContent);
	        	cellDealContent.setText(rowContentValues.getAsString("DealContent"));
	        	
	        	TextView cellAddTime = (TextView) convertView.findViewById(R.id.CellAddTime);
	        	cellAddTime.setText(rowContentValues.getAsString("AddTime"));
	        	
	        	TextView dealResultTextView = (TextView) convertView.findViewById(R.id.CellDealResult);
	        	// DealResult 1 shows the green label and any other value the red one. A missing
	        	// DealResult makes getAsInteger return null, and unboxing throws. The catch then
	        	// returns the cell with only the earlier fields filled.
	        	if (rowContentValues.getAsInteger("DealResult") == 1) {
	        		dealResultTextView.setText("通过");
	        		dealResultTextView.setTextColor(
	        				myContext.getResources().getColor(R.color.greenColor));
	        	} else {
	        		dealResultTextView.setText("驳回");
	        		dealResultTextView.setTextColor(
	        				myContext.getResources().getColor(R.color.redColor));
	        	}
    		} else {
    			
    			convertView = mInflater.inflate(R.layout.process_dealrecord_list_nextstep_cell,
		                   parent, false);
    			
    			TextView cellCompanyS = (TextView) convertView.findViewById(R.id.CellCompanyS);
	        	cellCompanyS.setText(rowContentValues.getAsString("DealerCompanyS"));
	        	
	        	TextView cellDepS = (TextView) convertView.findViewById(R.id.CellDepS);
	        	cellDepS.setText(rowContentValues.getAsString("DealerDepS"));
	        	
	        	TextView cellRoleS = (TextView) convertView.findViewById(R.id.CellRoleS);
	        	cellRoleS.setText(rowContentValues.getAsString("DealerRoleS"));
	        	
	        	TextView cellUserS = (TextView) convertView.findViewById(R.id.CellUserS);
	        	cellUserS.setText(rowContentValues.getAsString("DealerUserS"));
    		}
		} catch (Exception e) {
			
		}
		
		// If getItem or inflation throws before assignment, the incoming convertView, possibly
		// null, is returned.
		return convertView;
	}
}
