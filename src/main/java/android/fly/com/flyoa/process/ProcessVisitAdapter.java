/*
 * Fills one list cell per visit request. The constructor gives the base adapter the cell layout.
 * setContentCellView copies the row's times and content into the cell, labels and colours its
 * status, and forwards status-row taps by name to callObject's statusNameRowOnClick.
 */
package android.fly.com.flyoa.process;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ProcessVisitAdapter extends ProcessBaseAdapter {

    public ProcessVisitAdapter(Context context, List<ContentValues> recordList) {
        super(context, recordList);

        adapterName = "ProcessVisitAdapter";
        layoutResource = R.layout.process_list_visit_cell;
    }

    @Override
    protected void setContentCellView(View convertView, int position) {
        final ContentValues rowContentValues = getItem(position);

        TextView textView = (TextView) convertView.findViewById(R.id.CellAddTime);
        textView.setText(rowContentValues.getAsString("AddTime"));
        textView = (TextView) convertView.findViewById(R.id.CellFromTime);
        textView.setText(rowContentValues.getAsString("FromTime"));
        textView = (TextView) convertView.findViewById(R.id.CellToTime);
        textView.setText(rowContentValues.getAsString("ToTime"));
        textView = (TextView) convertView.findViewById(R.id.CellContent);
        textView.setText(rowContentValues.getAsString("Content"));

        textView = (TextView) convertView.findViewById(R.id.CellStatusName);
        // Statuses 1 to 4 map to fixed labels in orange, blue, green and red; other values leave
        // the view's text and colour as they were.
        if (rowContentValues.getAsInteger("Status") == 1) {
            textView.setText("待处理");
            textView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
        } else if (rowContentValues.getAsInteger("Status") == 2) {
            textView.setText("处理中");
            textView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
        } else if (rowContentValues.getAsInteger("Status") == 3) {
            textView.setText("已通过");
            textView.setTextColor(myContext.getResources().getColor(R.color.greenColor));
        } else if (rowContentValues.getAsInteger("Status") == 4) {
            textView.setText("已废弃");
            textView.setTextColor(myContext.getResources().getColor(R.color.redColor));
        }

        RelativeLayout cellStatusNameRow = (RelativeLayout)convertView.findViewById(R.id.CellStatusNameRow);
        cellStatusNameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's ID goes into the tag at click time so the receiving method can read it
                // from the view. callObject must provide statusNameRowOnClick taking a View.
                v.setTag(rowContentValues.getAsString("ID"));
                myFunc.callMethod(callObject, "statusNameRowOnClick", v);
            }
        });
    }
}
