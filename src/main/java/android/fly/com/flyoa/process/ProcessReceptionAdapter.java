/*
 * Binds one reception request row in a process list. The constructor tells ProcessBaseAdapter
 * which name and cell layout to use, and setContentCellView fills that cell for a position. A tap
 * on the status row goes back to callObject through myFunc.callMethod, naming
 * statusNameRowOnClick, with the row ID stored as the view's tag.
 */
package android.fly.com.flyoa.process;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ProcessReceptionAdapter extends ProcessBaseAdapter {

    public ProcessReceptionAdapter(Context context, List<ContentValues> list) {
        super(context, list);
        this.adapterName = "ProcessReceptionAdapter";
        this.layoutResource = R.layout.process_list_reception_cell;
    }

    /**
     * Fills the cell view with the row at position. AddTime, ReceptionTime, ReceptionObject and
     * Content are copied as strings.
     */
    protected void setContentCellView(View convertView, int position) {
        final ContentValues rowContentValues = this.getItem(position);

        TextView addTimeTextView = (TextView)convertView.findViewById(R.id.CellAddTime);
        addTimeTextView.setText(rowContentValues.getAsString("AddTime"));

        TextView receptionTimeTextView = (TextView)convertView.findViewById(R.id.CellReceptionTime);
        receptionTimeTextView.setText(rowContentValues.getAsString("ReceptionTime"));

        TextView receptionObjectTextView = (TextView)convertView.findViewById(R.id.CellReceptionObject);
        receptionObjectTextView.setText(rowContentValues.getAsString("ReceptionObject"));

        TextView contentTextView = (TextView)convertView.findViewById(R.id.CellContent);
        contentTextView.setText(rowContentValues.getAsString("Content"));

        TextView statusNameTextView = (TextView)convertView.findViewById(R.id.CellStatusName);
        // Status codes 1 to 4 set pending, in progress, approved or discarded in orange, blue,
        // green or red, and any other code sets neither text nor colour. Status must be present,
        // because the Integer is unboxed for each comparison.
        if (rowContentValues.getAsInteger("Status") == 1) {
            statusNameTextView.setText("待处理");
            statusNameTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
        } else if (rowContentValues.getAsInteger("Status") == 2) {
            statusNameTextView.setText("处理中");
            statusNameTextView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
        } else if (rowContentValues.getAsInteger("Status") == 3) {
            statusNameTextView.setText("已通过");
            statusNameTextView.setTextColor(myContext.getResources().getColor(R.color.greenColor));
        } else if (rowContentValues.getAsInteger("Status") == 4) {
            statusNameTextView.setText("已废弃");
            statusNameTextView.setTextColor(myContext.getResources().getColor(R.color.redColor));
        }

        RelativeLayout statusNameRow = (RelativeLayout) convertView.findViewById(R.id.CellStatusNameRow);
        statusNameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ID travels in the tag because callMethod passes only the view.
                // ProcessReceptionIndex reads it back with getTag.
                view.setTag(rowContentValues.getAsString("ID"));
                myFunc.callMethod(callObject, "statusNameRowOnClick", view);
            }
        });
    }
}
