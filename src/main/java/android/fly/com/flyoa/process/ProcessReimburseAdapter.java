/*
 * Binds one reimbursement record of a list to its cell. The constructor gives the base adapter its
 * name and cell layout. setContentCellView fills the submission time, expense and receipt types,
 * amount and a coloured status from the row's ContentValues. A tap on the status row goes to
 * statusNameRowOnClick on callObject, found by method name, with the record ID in the tapped
 * view's tag.
 */
package android.fly.com.flyoa.process;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ProcessReimburseAdapter extends ProcessBaseAdapter {

    public ProcessReimburseAdapter(Context context, List<ContentValues> recordList) {
        super(context,recordList);
        adapterName = "ProcessReimburseAdapter";
        layoutResource = R.layout.process_list_reimburse_cell;
    }

    @Override
    protected void setContentCellView(View cellView, int position) {
        // 获取数据
        final ContentValues rowContentValues = getItem(position);
        //提交时间
        TextView addTimeTextView = (TextView)cellView.findViewById(R.id.CellAddTime);
        // Fields are set without null checks, so each record is expected to carry every key.
        addTimeTextView.setText(rowContentValues.getAsString("AddTime"));

        //费用类别
        TextView reimburseTypeTextView = (TextView)cellView.findViewById(R.id.CellReimburseType);
        reimburseTypeTextView.setText(rowContentValues.getAsString("ReimburseType"));

        //发票类别
        TextView receiptTypeTextView = (TextView)cellView.findViewById(R.id.CellReceiptType);
        receiptTypeTextView.setText(rowContentValues.getAsString("ReceiptType"));

        //总金额
        TextView amountTextView = (TextView)cellView.findViewById(R.id.CellAmount);
        amountTextView.setText(rowContentValues.getAsString("Amount")+"元");

        //状态名称
        TextView statusTextView = (TextView)cellView.findViewById(R.id.CellStatusName);
        // Status is unboxed directly, so every record must carry it. Values 1 to 4 map to pending
        // orange, in progress blue, approved green and discarded red, and other values set
        // nothing.
        if(rowContentValues.getAsInteger("Status")==1){
            statusTextView.setText("待处理");
            statusTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
        }
        else if(rowContentValues.getAsInteger("Status")==2){
            statusTextView.setText("处理中");
            statusTextView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
        }
        else if(rowContentValues.getAsInteger("Status")==3){
            statusTextView.setText("已通过");
            statusTextView.setTextColor(myContext.getResources().getColor(R.color.greenColor));
        }
        else if(rowContentValues.getAsInteger("Status")==4){
            statusTextView.setText("已废弃");
            statusTextView.setTextColor(myContext.getResources().getColor(R.color.redColor));
        }


        RelativeLayout statusNameRow = (RelativeLayout)cellView.findViewById(R.id.CellStatusNameRow);
        statusNameRow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The ID is put in the view's tag when the view is tapped, not when it is bound,
                // so the handler receives the record id along with the view.
                v.setTag(rowContentValues.getAsString("ID"));
                myFunc.callMethod(callObject,"statusNameRowOnClick",v);
            }
        });
    }
}
