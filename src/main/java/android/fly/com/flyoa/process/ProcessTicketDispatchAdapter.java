/*
 * List adapter for ticket dispatch requests. It fills each cell from one record's ContentValues:
 * add time, recipient mobile, goods name, quantity and a colored status label. Tapping the status
 * row stores the record's ID in the view's tag and calls statusNameRowOnClick on callObject by
 * name. The owning screen must therefore define that method taking a View.
 */
package android.fly.com.flyoa.process;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ProcessTicketDispatchAdapter extends ProcessBaseAdapter {
	
	public ProcessTicketDispatchAdapter(Context context,
			List<ContentValues> recordList) {
		super(context, recordList);
		adapterName = "ProcessTicketDispatchAdapter";
		layoutResource = R.layout.process_list_ticketdispatch_cell;
	}
	
	 /** 生成Cell内容 */
    protected void setContentCellView(View convertView, int position) {
    	// The record at this position supplies every value shown in the cell.
    	final ContentValues rowContentValues = getItem(position);
    	
    	TextView addTimeTextView = (TextView)convertView.findViewById(R.id.CellAddTime);
    	addTimeTextView.setText(rowContentValues.getAsString("AddTime"));
    	
    	TextView toMemberMobileTextView = (TextView)convertView.findViewById(R.id.CellToMemberMobile);
    	toMemberMobileTextView.setText(rowContentValues.getAsString("ToMemberMobile"));
    	
    	TextView goodsNameTextView = (TextView)convertView.findViewById(R.id.CellGoodsName);
    	goodsNameTextView.setText(rowContentValues.getAsString("GoodsName"));
    	
    	TextView quantityTextView = (TextView)convertView.findViewById(R.id.CellQuantity);
    	// Concatenation turns a missing Quantity into "null", so the cell shows "null张" rather
    	// than throwing.
    	quantityTextView.setText(rowContentValues.getAsString("Quantity") + "张");
    	
    	TextView statusTextView = (TextView)convertView.findViewById(R.id.CellStatusName);
		// Status 1 to 4 map to label and color. Any other value leaves the text and color the view
		// already had.
		if( rowContentValues.getAsInteger("Status")==1 ){
			statusTextView.setText("待处理");
			statusTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
		}else if( rowContentValues.getAsInteger("Status")==2 ){
			statusTextView.setText("处理中");
			statusTextView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
		}else if( rowContentValues.getAsInteger("Status")==3 ){
			statusTextView.setText("已通过");
			statusTextView.setTextColor(myContext.getResources().getColor(R.color.greenColor));
		}else if( rowContentValues.getAsInteger("Status")==4 ){
			statusTextView.setText("已废弃");
			statusTextView.setTextColor(myContext.getResources().getColor(R.color.redColor));
		}
		
		RelativeLayout cellStatusNameRow = (RelativeLayout)convertView.findViewById(R.id.CellStatusNameRow);
		cellStatusNameRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The tag is set at click time, just before the call, so the receiver reads the ID
				// with getTag.
				v.setTag(rowContentValues.getAsString("ID"));
				// The method is looked up by name on callObject. Renaming statusNameRowOnClick, or
				// leaving callObject unset, breaks this tap.
				myFunc.callMethod(callObject,"statusNameRowOnClick",v);
			}
        });
    	
    }

}
