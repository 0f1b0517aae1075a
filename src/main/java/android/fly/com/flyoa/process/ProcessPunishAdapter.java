/*
 * Binds each punishment record in the list to a cell of process_list_punish_cell.
 * setContentCellView copies the add time, title, disorder time and content into the cell and turns
 * the numeric Status into a colored label. Tapping the status row stores the record's ID in the
 * tapped view's tag and then invokes statusNameRowOnClick by name on callObject.
 * ProcessPunishIndex sets callObject to itself and answers that call by opening the record's deal
 * history.
 */
package android.fly.com.flyoa.process;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ProcessPunishAdapter extends ProcessBaseAdapter{

	public ProcessPunishAdapter(Context context, List<ContentValues> recordList){
		super(context,recordList);
		// adapterName and layoutResource are inherited fields, set here for this record type.
		this.adapterName="ProcessPunishAdapter";
		this.layoutResource=R.layout.process_list_punish_cell;
	}
	
	@Override
	protected void setContentCellView(View convertView, int position){

		// Declared final so the click listener below can read this row's ID.
		final ContentValues rowContentValues = this.getItem(position);
		
		TextView addTimeTextView = (TextView)convertView.findViewById(R.id.CellAddTime);
		addTimeTextView.setText(rowContentValues.getAsString("AddTime"));
		
		TextView titleTextView = (TextView)convertView.findViewById(R.id.CellTitle);
		titleTextView.setText(rowContentValues.getAsString("Title"));

		TextView disorderTimeTextView = (TextView)convertView.findViewById(R.id.CellDisorderTime);
		disorderTimeTextView.setText(rowContentValues.getAsString("DisorderTime"));
		
		TextView contentTextView = (TextView)convertView.findViewById(R.id.CellContent);
		contentTextView.setText(rowContentValues.getAsString("Content"));
		
		TextView statusTextView = (TextView)convertView.findViewById(R.id.CellStatusName);
		// Status 1 to 4 pick the label and color; other values set nothing on this view.
		if(rowContentValues.getAsInteger("Status")==1){
			statusTextView.setText("待处理");
			statusTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));//橙色
		}else if(rowContentValues.getAsInteger("Status")==2){
			statusTextView.setText("处理中");
			statusTextView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
		}else if(rowContentValues.getAsInteger("Status")==3){
			statusTextView.setText("已通过");
			statusTextView.setTextColor(myContext.getResources().getColor(R.color.greenColor));
		}else if(rowContentValues.getAsInteger("Status")==4){
			statusTextView.setText("已废弃");
			statusTextView.setTextColor(myContext.getResources().getColor(R.color.redColor));
		}
		
		RelativeLayout cellStatusNameRow=(RelativeLayout)convertView.findViewById(R.id.CellStatusNameRow);
		cellStatusNameRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// The ID is attached as the tag at tap time because callMethod passes only the
            	// view, and statusNameRowOnClick reads the ID back from it.
            	v.setTag(rowContentValues.getAsString("ID"));
            	myFunc.callMethod(callObject,"statusNameRowOnClick",v);
            }
        });
		
	}
	
	
}
