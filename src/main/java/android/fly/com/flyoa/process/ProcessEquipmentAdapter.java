/*
 * Binds office-equipment request rows to list cells for ProcessBaseAdapter, which receives the
 * adapter name and cell layout through the constructor. setContentCellView fills one cell with the
 * request's time, item, count and coloured status label. A click on the status row is forwarded to
 * callObject's statusNameRowOnClick, with the row's ID carried in the view tag.
 */
package android.fly.com.flyoa.process;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ProcessEquipmentAdapter extends ProcessBaseAdapter {

    public ProcessEquipmentAdapter(Context context, List<ContentValues> recordList) {
        super(context, recordList);
        adapterName = "ProcessEquipmentAdapter";
        layoutResource = R.layout.process_list_equipment_cell;
    }

    @Override
    protected void setContentCellView(View convertView, int position) {
        // The row is captured as final so the click listener below reads the ID of the row this
        // cell was last bound to.
        final ContentValues rowContentValues = getItem(position);

        TextView addTimeTextView = (TextView) convertView.findViewById(R.id.CellAddTime);
        addTimeTextView.setText(rowContentValues.getAsString("AddTime"));

        TextView equipmentNameTextView = (TextView) convertView.findViewById(R.id.CellEquipmentName);
        equipmentNameTextView.setText(rowContentValues.getAsString("EquipmentName"));

        TextView equipmentCountTextView = (TextView) convertView.findViewById(R.id.CellEquipmentCount);
        equipmentCountTextView.setText(rowContentValues.getAsString("EquipmentCount"));

        TextView statusTextView = (TextView) convertView.findViewById(R.id.CellStatusName);
        // Status values 1 to 4 map to pending/orange, in progress/blue, approved/green and
        // discarded/red, the same as on the detail pages.
        if (rowContentValues.getAsInteger("Status") == 1) {
            statusTextView.setText("待处理");
            statusTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
        } else if (rowContentValues.getAsInteger("Status") == 2) {
            statusTextView.setText("处理中");
            statusTextView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
        } else if (rowContentValues.getAsInteger("Status") == 3) {
            statusTextView.setText("已通过");
            statusTextView.setTextColor(myContext.getResources().getColor(R.color.greenColor));
        } else if (rowContentValues.getAsInteger("Status") == 4) {
            statusTextView.setText("已废弃");
            statusTextView.setTextColor(myContext.getResources().getColor(R.color.redColor));
        }
        RelativeLayout cellStatusNameRow = (RelativeLayout) convertView.findViewById(R.id.CellStatusNameRow);
        // A new listener is set on every bind because cells are reused, and the old listener would
        // point at the previous row.
        cellStatusNameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callMethod passes only the view, so the ID travels in its tag. callObject must
                // expose a public statusNameRowOnClick(View), as ProcessEquipmentIndex does.
                v.setTag(rowContentValues.getAsString("ID"));
                myFunc.callMethod(callObject, "statusNameRowOnClick", v);
            }
        });
    }
}
