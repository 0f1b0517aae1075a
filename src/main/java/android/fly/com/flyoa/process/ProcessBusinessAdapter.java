/*
 * Fills each list cell with a request's add time, from and to times, content and a colored status
 * label, on the layout set in the constructor. A tap on the status row does not act here: the row
 * is tagged with the record's ID and passed to callObject's statusNameRowOnClick by name through
 * myFunc.callMethod, so the owner of callObject must have a method with that name.
 */
package android.fly.com.flyoa.process;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ProcessBusinessAdapter extends ProcessBaseAdapter
{
    public ProcessBusinessAdapter(Context context, List<ContentValues> recordList){
        super(context,recordList);
        // adapterName and layoutResource are fields of ProcessBaseAdapter, set here before any
        // cell is drawn.
        adapterName = "ProcessBusinessAdapter";
        layoutResource = R.layout.process_list_business_cell;
    }
    
    /**
     * 设置Cell的视图
     */
    protected void setContentCellView(View convertView,int position)	{	
        final ContentValues rowContentValues = getItem(position);  
        
        //自定义部分初始化
        TextView mTextView = (TextView)convertView.findViewById(R.id.CellAddTime);
        mTextView.setText(rowContentValues.getAsString("AddTime"));
        
        mTextView = (TextView)convertView.findViewById(R.id.CellFromTime);
        mTextView.setText(rowContentValues.getAsString("FromTime"));

        mTextView = (TextView)convertView.findViewById(R.id.CellToTime);
        mTextView.setText(rowContentValues.getAsString("ToTime"));

        mTextView = (TextView)convertView.findViewById(R.id.CellContent);
        mTextView.setText(rowContentValues.getAsString("Content"));
        
        //处理状态
        TextView statusTextView = (TextView)convertView.findViewById(R.id.CellStatusName);
        // Status 1 to 4 set the text and color; other values change nothing on the label.
        if(rowContentValues.getAsInteger("Status")==1) {
        	statusTextView.setText("待处理");
        	statusTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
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
        
		//查看处理结果
		RelativeLayout cellStatusNameRow = (RelativeLayout)convertView.findViewById(R.id.CellStatusNameRow);
		cellStatusNameRow.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// The ID is set as the tag only at click time, so the handler reads the record's
				// ID from the view it is given.
				v.setTag(rowContentValues.getAsString("ID"));
                myFunc.callMethod(callObject,"statusNameRowOnClick",v);	
			}
		});
    }   
}
