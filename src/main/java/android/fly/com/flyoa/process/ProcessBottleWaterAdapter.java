/*
 * Binds one bottle-water request row into a list cell: add date, goods, pickup date and quantity,
 * a coloured status label and two action buttons. Taps do no work here. Each tap sets the view's
 * tag to a row value and calls a handler named by string on callObject. The owning page must
 * therefore provide backBtnOnClick, againBtnOnClick and statusNameRowOnClick, each taking a View.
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

public class ProcessBottleWaterAdapter  extends ProcessBaseAdapter {

    public ProcessBottleWaterAdapter(Context context,List<ContentValues> recordList) {
        super(context,recordList);
        // Set for the base adapter; the chosen layout must contain every view ID looked up in
        // setContentCellView.
        this.adapterName = "ProcessBottleWaterAdapter";
        this.layoutResource = R.layout.process_list_bottlewater_cell;
    }
    
    @Override
    protected void setContentCellView(View convertView,int position){
        // Final so that the listeners below can capture this row's values; they are set again on
        // every bind, so a reused view acts on the row it currently shows.
        final ContentValues rowContentValues = this.getItem(position);
        //设置日期
        TextView addTimeTextView = (TextView) convertView.findViewById(R.id.CellAddTime);
        addTimeTextView.setText(rowContentValues.getAsString("AddTime"));
        //设置商品
        TextView goodsNameTextView = (TextView) convertView.findViewById(R.id.CellGoodsName);
        goodsNameTextView.setText(rowContentValues.getAsString("GoodsName"));
        //设置领取日期
        TextView getTimeTextView = (TextView) convertView.findViewById(R.id.CellGetTime);
        getTimeTextView.setText(rowContentValues.getAsString("GetTime"));
        //设置领取数量
        TextView getCountTextView = (TextView) convertView.findViewById(R.id.CellGetCount);
        getCountTextView.setText(rowContentValues.getAsString("GetCount"));
        
        //撤回申请按钮
        Button backBtn = (Button)convertView.findViewById(R.id.BottleWaterCellBackOption);
        backBtn.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                // The tag is set at click time and carries the request ID to the handler.
                v.setTag(rowContentValues.getAsString("ID"));
                myFunc.callMethod(callObject, "backBtnOnClick", v);
            }  
        });
        // Withdraw is offered only while ProcessStatus is 1; GONE also removes the button's space
        // from the row.
        if(rowContentValues.getAsInteger("ProcessStatus") == 1){
            backBtn.setVisibility(View.VISIBLE);
        }else{
            backBtn.setVisibility(View.GONE);
        }
        
        //再次申请按钮
        Button againBtn = (Button)convertView.findViewById(R.id.BottleWaterCellAgainOption);
        againBtn.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                // Re-applying passes the row's OrderNum instead of its ID.
                v.setTag(rowContentValues.getAsString("OrderNum"));
                myFunc.callMethod(callObject, "againBtnOnClick", v);
            }  
        });
        
        
        //申请状态
        TextView statusTextView = (TextView) convertView.findViewById(R.id.CellStatusName);
        // Status codes 1 to 4 become pending, in progress, approved and abandoned, coloured
        // orange, blue, green and red.
        if(rowContentValues.getAsInteger("Status") == 1){
            statusTextView.setText("待处理");
            statusTextView.setTextColor(this.myContext.getResources().getColor(R.color.orangeColor));
        }else if(rowContentValues.getAsInteger("Status") == 2){
            statusTextView.setText("处理中");
            statusTextView.setTextColor(this.myContext.getResources().getColor(R.color.blueColor));
        }else if(rowContentValues.getAsInteger("Status") == 3){
            statusTextView.setText("已通过");
            statusTextView.setTextColor(this.myContext.getResources().getColor(R.color.greenColor));
        }else if(rowContentValues.getAsInteger("Status") == 4){
            statusTextView.setText("已废弃");
            statusTextView.setTextColor(this.myContext.getResources().getColor(R.color.redColor));
        }
        //点击事件
        RelativeLayout cellStatusNameRow = (RelativeLayout)convertView.findViewById(R.id.CellStatusNameRow);
        cellStatusNameRow.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                // Same tag convention that ProcessBigCustomerCreateIndex.statusNameRowOnClick
                // relies on when it reads the tag back as the ProcessID.
                v.setTag(rowContentValues.getAsString("ID"));
                myFunc.callMethod(callObject, "statusNameRowOnClick", v);
            }  
        });
        
    }
    
}
