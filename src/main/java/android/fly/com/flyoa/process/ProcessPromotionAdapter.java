/*
 * Binds one promotion request row. The constructor chooses the cell layout. setContentCellView
 * shows the application time, position, start of employment and planned promotion time, then the
 * review status. Tapping the status row puts the row's ID into the view's tag and calls
 * statusNameRowOnClick on callObject by name through myFunc.callMethod.
 */
package android.fly.com.flyoa.process;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/** 晋升 **/
public class ProcessPromotionAdapter extends ProcessBaseAdapter
{
	public ProcessPromotionAdapter(Context context,List<ContentValues> recordList)
	{
		super(context,recordList);
		
		this.adapterName = "ProcessPromotionAdapter";
		this.layoutResource = R.layout.process_list_promotion_cell;
	}
	
	protected void setContentCellView(View convertView,int position)
	{
		// Final so the status-row listener reads this row's ID when tapped, even though the
		// listener is created during binding.
		final ContentValues rowContentValues = this.getItem(position);
		
		//申请时间
		TextView addTimeTextView = (TextView)convertView.findViewById(R.id.CellAddTime);
		addTimeTextView.setText(rowContentValues.getAsString("AddTime"));
		
		//职务 岗位
		TextView qualificationNameTextView = (TextView)convertView.findViewById(R.id.CellQualificationName);
		qualificationNameTextView.setText(rowContentValues.getAsString("QualificationName"));
		
		//入司时间
		TextView workStartTimeTextView = (TextView)convertView.findViewById(R.id.CellWorkStartTime);
		workStartTimeTextView.setText(rowContentValues.getAsString("WorkStartTime"));
		
		//预定晋升时间
		TextView promotionTimeTextView = (TextView)convertView.findViewById(R.id.CellPromotionTime);
		promotionTimeTextView.setText(rowContentValues.getAsString("PromotionTime"));
		
		//审核状态
		TextView statusTextView = (TextView)convertView.findViewById(R.id.CellStatusName);
		// Codes 1 to 4 become pending in orange, in progress in blue, passed in green and
		// discarded in red. For example, Status 3 shows 已通过 in green. Other codes change nothing.
		if ( rowContentValues.getAsInteger("Status") == 1 )
		{
			statusTextView.setText("待处理");
			statusTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
		}
		else if ( rowContentValues.getAsInteger("Status") == 2 )
		{
			statusTextView.setText("处理中");
			statusTextView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
		}
		else if ( rowContentValues.getAsInteger("Status") == 3 )
		{
			statusTextView.setText("已通过");
			statusTextView.setTextColor(myContext.getResources().getColor(R.color.greenColor));
		}
		else if ( rowContentValues.getAsInteger("Status") == 4 )
		{
			statusTextView.setText("已废弃");
			statusTextView.setTextColor(myContext.getResources().getColor(R.color.redColor));
		}
		
		RelativeLayout cellStatusNameRow = (RelativeLayout)convertView.findViewById(R.id.CellStatusNameRow);
		cellStatusNameRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The called method reads the process ID from this tag, as statusNameRowOnClick in
				// ProcessOvertimeIndex does.
				v.setTag(rowContentValues.getAsString("ID"));
				myFunc.callMethod(callObject,"statusNameRowOnClick",v);
			}
		});
	}
}
