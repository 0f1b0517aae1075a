/*
 * Renders one overtime-request row the same way as ProcessLeaveAdapter, using this cell layout
 * handed to ProcessBaseAdapter. Each position's AddTime, FromTime, ToTime and Content strings fill
 * the cell, and Status 1 to 4 becomes a colored label. A tap on the status row calls
 * statusNameRowOnClick by name on callObject, with the row ID carried in the view tag.
 */
package android.fly.com.flyoa.process;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ProcessOvertimeAdapter extends ProcessBaseAdapter
{
    public ProcessOvertimeAdapter(Context context, List<ContentValues> recordList)
    {
        super(context, recordList);
        this.adapterName = "ProcessOvertimeAdapter";
        // The layout must contain every view id looked up in setContentCellView, otherwise
        // findViewById returns null and the following setText call fails.
        this.layoutResource = R.layout.process_list_overtime_cell;
    }

    @Override
    protected void setContentCellView(final View convertView, final int position)
    {
        final ContentValues rowContentValues = getItem(position);

        TextView AddTimeTextView = (TextView)convertView.findViewById(R.id.CellAddTime);
        AddTimeTextView.setText(rowContentValues.getAsString("AddTime"));

        TextView FromTimeTextView = (TextView)convertView.findViewById(R.id.CellFromTime);
        FromTimeTextView.setText(rowContentValues.getAsString("FromTime"));

        TextView ToTimeTextView = (TextView)convertView.findViewById(R.id.CellToTime);
        ToTimeTextView.setText(rowContentValues.getAsString("ToTime"));

        TextView ContentTextView = (TextView)convertView.findViewById(R.id.CellContent);
        ContentTextView.setText(rowContentValues.getAsString("Content"));

        TextView StatusNameTextView = (TextView)convertView.findViewById(R.id.CellStatusName);

        // Codes 1 to 4 map to orange, blue, green and red labels, and no other code changes the
        // label view.
        if (rowContentValues.getAsInteger("Status") == 1)
        {
            StatusNameTextView.setText("待处理");
            StatusNameTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
        }
        else if (rowContentValues.getAsInteger("Status") == 2)
        {
            StatusNameTextView.setText("处理中");
            StatusNameTextView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
        }
        else if (rowContentValues.getAsInteger("Status") == 3)
        {
            StatusNameTextView.setText("已通过");
            StatusNameTextView.setTextColor(myContext.getResources().getColor(R.color.greenColor));
        }
        else if (rowContentValues.getAsInteger("Status") == 4)
        {
            StatusNameTextView.setText("已废弃");
            StatusNameTextView.setTextColor(myContext.getResources().getColor(R.color.redColor));
        }

        RelativeLayout StatusNameRow = (RelativeLayout)convertView.findViewById(R.id.CellStatusNameRow);

        // A fresh listener is set on every bind, so the captured rowContentValues matches the row
        // currently shown in this recycled cell.
        StatusNameRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The ID is stored in the tag because callMethod passes only the view. Whatever
                // object is set as callObject needs a method named exactly statusNameRowOnClick
                // that reads it back.
                v.setTag(rowContentValues.getAsString("ID"));
                myFunc.callMethod(callObject, "statusNameRowOnClick", v);
            }
        });
    }
}
