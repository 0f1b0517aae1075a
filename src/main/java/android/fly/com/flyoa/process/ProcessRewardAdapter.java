/*
 * Binds each reward-request record, a ContentValues row, to one list cell, filling the add time,
 * title, reward time and content, and turning the numeric Status into a coloured label.
 * adapterName and layoutResource are fields set here for ProcessBaseAdapter. A tap on the status
 * row puts the record's ID on the tapped view and hands that view to the method named
 * "statusNameRowOnClick" on callObject. The owning page sets callObject, so the cell and the page
 * share only that object and that method name.
 */
package android.fly.com.flyoa.process;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ProcessRewardAdapter extends ProcessBaseAdapter {

    public ProcessRewardAdapter(Context context, List<ContentValues> recordList) {
        super(context,recordList);

        adapterName = "ProcessRewardAdapter";
        layoutResource = R.layout.process_list_reward_cell;
    }

    /**
     * The row is read with getItem(position), and each TextView is looked up inside the given
     * convertView.
     */
    protected void setContentCellView(View convertView,int position) {
        final ContentValues rowContentValues = getItem(position);

        TextView addTimeTextView = (TextView)convertView.findViewById(R.id.CellAddTime);
        addTimeTextView.setText(rowContentValues.getAsString("AddTime"));

        TextView historyTitleTextView = (TextView)convertView.findViewById(R.id.CellTitle);
        historyTitleTextView.setText(rowContentValues.getAsString("Title"));

        TextView historyRewardTimeTextView = (TextView)convertView.findViewById(R.id.CellRewardTime);
        historyRewardTimeTextView.setText(rowContentValues.getAsString("RewardTime"));

        TextView historyContentTextView = (TextView)convertView.findViewById(R.id.CellContent);
        historyContentTextView.setText(rowContentValues.getAsString("Content"));

        TextView statusTextView = (TextView)convertView.findViewById(R.id.CellStatusName);
        // Status 1 to 4 map to pending (orange), in progress (blue), approved (green) and
        // discarded (red). Any other value matches no branch, so the view keeps whatever text and
        // colour it already had.
        if(rowContentValues.getAsInteger("Status") == 1){
            statusTextView.setText("待处理");
            statusTextView.setTextColor( myContext.getResources().getColor(R.color.orangeColor) );

        }else if(rowContentValues.getAsInteger("Status") == 2){
            statusTextView.setText("处理中");
            statusTextView.setTextColor( myContext.getResources().getColor(R.color.blueColor) );

        }else if(rowContentValues.getAsInteger("Status") == 3){
            statusTextView.setText("已通过");
            statusTextView.setTextColor( myContext.getResources().getColor(R.color.greenColor) );

        }else if(rowContentValues.getAsInteger("Status") == 4){
            statusTextView.setText("已废弃");
            statusTextView.setTextColor( myContext.getResources().getColor(R.color.redColor) );
        }

        RelativeLayout statusRow = (RelativeLayout)convertView.findViewById(R.id.CellStatusNameRow);
        statusRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The ID is put on the view at click time, so the receiving method can tell which
                // record was tapped from the view alone. The target method is named by a string,
                // so it must match the page's method name exactly.
                view.setTag( rowContentValues.getAsString("ID") );
                myFunc.callMethod( callObject , "statusNameRowOnClick" , view);
            }
        });

    }
}
