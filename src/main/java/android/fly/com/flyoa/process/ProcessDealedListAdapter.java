/*
 * Renders each row of a list of handled processes: proposer name, type name, a green "通过" or red
 * "驳回" label chosen by DealResult, the handling content and the time. Every call inflates a fresh
 * cell rather than reusing convertView.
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

public class ProcessDealedListAdapter extends MyAdapter {
	
	public ProcessDealedListAdapter(Context context,
			List<ContentValues> recordList) {
		super(context, recordList);
	}
	
	@Override
	public View getContentCellView(int position, View convertView, ViewGroup parent) {

		try {
			
			convertView = mInflater.inflate(R.layout.process_dealed_list_cell,
                    parent, false);
    		
    		ContentValues rowContentValues = getItem(position);
    		
           	TextView cellProposerName = (TextView) convertView.findViewById(R.id.CellProposerName);
        	cellProposerName.setText(rowContentValues.getAsString("ProposerName"));
        	
        	TextView cellModeName = (TextView) convertView.findViewById(R.id.CellModeName);
        	cellModeName.setText(rowContentValues.getAsString("ModeName"));
        	
        	TextView dealResultTextView = (TextView) convertView.findViewById(R.id.CellDealResult);
        	// Only 1 counts as passed. A missing DealResult throws on unboxing; the exception is
        	// logged and the content and time fields are left unset on the returned cell.
        	if (rowContentValues.getAsInteger("DealResult") == 1) {
        		dealResultTextView.setText("通过");
        		dealResultTextView.setTextColor(
        				myContext.getResources().getColor(R.color.greenColor));
        	} else {
        		dealResultTextView.setText("驳回");
        		dealResultTextView.setTextColor(
        				myContext.getResources().getColor(R.color.redColor));
        	}
        	
        	TextView cellDealContent = (TextView) convertView.findViewById(R.id.CellDealContent);
        	cellDealContent.setText(rowContentValues.getAsString("DealContent"));

        	TextView cellAddTime = (TextView) convertView.findViewById(R.id.CellAddTime);
        	cellAddTime.setText(rowContentValues.getAsString("AddTime"));
        	
		} catch (Exception e) {
			System.out.println("ProcessDealedListAdapter Exception A:" + e);
		}
		
		// If inflation itself fails, the original convertView is returned unchanged.
		return convertView;
	}
}
