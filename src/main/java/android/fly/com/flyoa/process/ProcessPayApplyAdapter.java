/*
 * Binds one payment request row of the process list. The constructor picks the cell layout, and
 * setContentCellView fills in date, type and amount and wires three actions. Each action tags the
 * tapped view with a value from the row and calls a named method on callObject through
 * myFunc.callMethod. backBtnOnClick gets the ID, againBtnOnClick gets the OrderNum and
 * statusNameRowOnClick gets the ID. A status code from 1 to 4 picks the status label and colour.
 */
package android.fly.com.flyoa.process;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/** 请款申请 **/
public class ProcessPayApplyAdapter extends ProcessBaseAdapter
{
	public ProcessPayApplyAdapter(Context context,List<ContentValues> recordList)
	{
		super(context,recordList);
		this.adapterName = "ProcessPayApplyAdapter";
		this.layoutResource = R.layout.process_list_payapply_cell;
	}
	
	protected void setContentCellView(View convertView,int position)
	{
		// Final so the listeners below capture this row's values. Listeners are set again on every
		// bind, so a reused cell reports the row it last showed.
		final ContentValues rowContentValues = this.getItem(position);
		
		//请款日期
		TextView applyDayTextView = (TextView)convertView.findViewById(R.id.CellApplyDay);
		applyDayTextView.setText(rowContentValues.getAsString("ApplyDay"));
		
		//报销类型
		TextView depTextView = (TextView)convertView.findViewById(R.id.CellDep);
		// The view id says Dep, but the cell shows ReimburseType.
		depTextView.setText(rowContentValues.getAsString("ReimburseType"));
			
		//请款金额
		TextView amountTextView = (TextView)convertView.findViewById(R.id.CellAmount);
		amountTextView.setText(rowContentValues.getAsString("Amount"));
			
		//撤回申请
		Button backOptionBtn = (Button)convertView.findViewById(R.id.PayApplyCellBackOption);
		backOptionBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The ID is put in the tag at click time, and the called method reads it back with
				// getTag.
				v.setTag(rowContentValues.getAsString("ID"));
				myFunc.callMethod(callObject,"backBtnOnClick",v);
			}
		});
		// Withdrawal is offered only for ProcessStatus 1. Both branches set visibility, so a
		// reused cell never keeps the previous row's state.
		if ( rowContentValues.getAsInteger("ProcessStatus") == 1 )
		{
			backOptionBtn.setVisibility(View.VISIBLE);
		}
		else
		{
			backOptionBtn.setVisibility(View.GONE);
		}
		
		//再次申请
		Button applyOptionBtn = (Button)convertView.findViewById(R.id.PayApplyCellAgainOption);
		applyOptionBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Applying again passes OrderNum, not ID, as its key.
				v.setTag(rowContentValues.getAsString("OrderNum"));
				myFunc.callMethod(callObject,"againBtnOnClick",v);
			}
		});
		
		TextView statusTextView = (TextView)convertView.findViewById(R.id.CellStatusName);
		// Codes 1 to 4 give pending in orange, in progress in blue, passed in green and discarded
		// in red; other codes leave the text as it was.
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
				v.setTag(rowContentValues.getAsString("ID"));
				myFunc.callMethod(callObject,"statusNameRowOnClick",v);
			}
		});
	}
}
