/*
 * Binds one adjustment-request record to each list row. The base adapter inflates the cell layout
 * set in the constructor and calls setContentCellView, which copies the record's times, content
 * and status into the cell's text views. Tapping the status row hands the record's ID to the
 * owning page through a method looked up by name on callObject.
 */
package android.fly.com.flyoa.process;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ProcessAdjustAdapter extends ProcessBaseAdapter {

    public ProcessAdjustAdapter(Context context,List<ContentValues> recordList){
        super(context,recordList);
        // adapterName prefixes the message the base adapter prints when building a cell throws,
        // and layoutResource is the layout it inflates for every row.
        adapterName="ProcessAdjustAdapter";
        layoutResource=R.layout.process_list_adjust_cell;
    }

    @Override
    protected void setContentCellView(View convertView, int position) {
        // Declared final so the click listener below can still read this row's ID after the method
        // returns.
        final ContentValues rowContentValues=getItem(position);
        TextView cellAddTimeTextView=(TextView)convertView.findViewById(R.id.CellAddTime);
        cellAddTimeTextView.setText(rowContentValues.getAsString("AddTime"));

        TextView cellFromTimeTextView=(TextView)convertView.findViewById(R.id.CellFromTime);
        cellFromTimeTextView.setText(rowContentValues.getAsString("FromTime"));

        TextView cellToTimeTextView=(TextView)convertView.findViewById(R.id.CellToTime);
        cellToTimeTextView.setText(rowContentValues.getAsString("ToTime"));

        TextView cellContentTextView=(TextView)convertView.findViewById(R.id.CellContent);
        cellContentTextView.setText(rowContentValues.getAsString("Content"));

        TextView cellStatusTextView=(TextView)convertView.findViewById(R.id.CellStatusName);
        // Status codes 1 to 4 each get their own label and colour: 1 orange, 2 blue, 3 green, 4
        // red. Any other code leaves the text view as the freshly inflated layout has it.
        if(rowContentValues.getAsInteger("Status")==1){
            cellStatusTextView.setText("待处理");
            cellStatusTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
        }else if(rowContentValues.getAsInteger("Status")==2){
            cellStatusTextView.setText("处理中");
            cellStatusTextView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
        }else if(rowContentValues.getAsInteger("Status")==3){
            cellStatusTextView.setText("已通过");
            cellStatusTextView.setTextColor(myContext.getResources().getColor(R.color.greenColor));
        }else if(rowContentValues.getAsInteger("Status")==4){
            cellStatusTextView.setText("已废弃");
            cellStatusTextView.setTextColor(myContext.getResources().getColor(R.color.redColor));
        }
        RelativeLayout cellStatusNameRow=(RelativeLayout)convertView.findViewById(R.id.CellStatusNameRow);
        cellStatusNameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ID travels as the clicked view's tag, and
                // ProcessAdjustIndex.statusNameRowOnClick reads it back with v.getTag().
                v.setTag(rowContentValues.getAsString("ID"));
                // The target is named by a string, so the page set as callObject must keep a
                // public statusNameRowOnClick(View) method.
                myFunc.callMethod(callObject,"statusNameRowOnClick",v);
            }
        });
    }
}
