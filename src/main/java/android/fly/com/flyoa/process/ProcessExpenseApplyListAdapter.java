/*
 * Binds one expense application row to its cell, on top of ProcessBaseAdapter. Each cell shows the
 * day, time, type and amount, a status label and three tappable parts. Taps are forwarded by
 * method name to callObject, and the row's key is placed in the clicked view's tag for the handler
 * to read.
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

public class ProcessExpenseApplyListAdapter extends ProcessBaseAdapter{

	public ProcessExpenseApplyListAdapter (Context context,List<ContentValues> recordList) {
    	
    	super(context,recordList);

    	// layoutResource names the cell layout for the base adapter, and it must be a single view.
    	adapterName="ProcessExpenseListAdapter";
    	//设置视图模板,必须是一个视图(layout)
    	layoutResource=R.layout.process_expense_apply_cell;

    }
	
	@Override
	protected void setContentCellView(View cellView,int cellIndex){
		
		// The listeners below capture this row's values, so each tap reports the row the cell was
		// bound for.
		final ContentValues rowContentValues = getItem(cellIndex);
		
		TextView applyDayTextView = (TextView)cellView.findViewById(R.id.CellApplyDay);
		applyDayTextView.setText(rowContentValues.getAsString("ApplyDay"));
		
		TextView addTimeTextView = (TextView)cellView.findViewById(R.id.CellAddTime);
		addTimeTextView.setText(rowContentValues.getAsString("AddTime"));
		
		TextView applyNameTextView = (TextView)cellView.findViewById(R.id.CellApplyName);
		applyNameTextView.setText(rowContentValues.getAsString("ReimburseType"));
		
		TextView amountTextView = (TextView)cellView.findViewById(R.id.CellTotalAmount);
		// Amount is shown with a yuan suffix, e.g. 120.5 becomes 120.5元.
		amountTextView.setText(rowContentValues.getAsString("Amount")+ "元");
		
		Button backBtn = (Button)cellView.findViewById(R.id.CellBackOption);
		backBtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The handler receives only the view, so the row ID travels as its tag.
				v.setTag(rowContentValues.getAsString("ID"));
				myFunc.callMethod(callObject, "backBtnOnClick", v);
			}
		});
		// The back option appears only while ProcessStatus is 1; otherwise GONE takes it out of
		// the layout.
		if(rowContentValues.getAsInteger("ProcessStatus")==1){
			backBtn.setVisibility(View.VISIBLE);
		}else{
			backBtn.setVisibility(View.GONE);
		}

		
		Button againBtn = (Button)cellView.findViewById(R.id.CellAgainOption);
		againBtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The again option passes OrderNum rather than ID, and it is shown on every row.
				v.setTag(rowContentValues.getAsString("OrderNum"));
				myFunc.callMethod(callObject, "againBtnOnClick", v);
			}
		});
		
		
	    TextView statusTextView = (TextView)cellView.findViewById(R.id.CellStatusName);
        // Status values outside 1 to 4 leave the label text and colour untouched.
        if (rowContentValues.getAsInteger("Status") ==1){
        	statusTextView.setText("待处理");
        	statusTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
        }else if (rowContentValues.getAsInteger("Status") ==2){
        	statusTextView.setText("处理中");
        	statusTextView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
        }else if (rowContentValues.getAsInteger("Status") ==3){
        	statusTextView.setText("已通过");
        	statusTextView.setTextColor(myContext.getResources().getColor(R.color.greenColor));
        }else if (rowContentValues.getAsInteger("Status") ==4){
        	statusTextView.setText("已废弃");
        	statusTextView.setTextColor(myContext.getResources().getColor(R.color.redColor));
        }
        
        
        RelativeLayout cellStatusNameRow = (RelativeLayout)cellView.findViewById(R.id.CellStatusNameRow);
        cellStatusNameRow.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The status row passes the row ID to statusNameRowOnClick.
				v.setTag(rowContentValues.getAsString("ID"));
				myFunc.callMethod(callObject, "statusNameRowOnClick", v);
			}
		});

	}
	

}
