/*
 * Adapter for dimission request rows. It sets adapterName and layoutResource, fields inherited
 * from ProcessBaseAdapter, and overrides setContentCellView to fill a cell. Each cell shows add
 * time, dimission date, content and a coloured status. Tapping the status row hands the record's
 * ID to callObject through statusNameRowOnClick.
 */
package android.fly.com.flyoa.process;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ProcessDimissionAdapter extends ProcessBaseAdapter {
	
	public ProcessDimissionAdapter(Context context, List<ContentValues> recordList) {
		super(context, recordList);
		adapterName = "ProcessDimissionAdapter";
		layoutResource = R.layout.process_list_dimission_cell;
	}
	
	@Override
	protected void setContentCellView(View convertView, int position) {

		// Declared final so the click listener below can read this row's ID.
		final ContentValues rowContentValues = getItem(position);

		TextView cellAddTime = (TextView) convertView.findViewById(R.id.CellAddTime);
		cellAddTime.setText(rowContentValues.getAsString("AddTime"));

		TextView cellDimissionTime = (TextView) convertView.findViewById(R.id.CellDimissionTime);
		cellDimissionTime.setText(rowContentValues.getAsString("DimissionTime"));

		TextView cellContent = (TextView) convertView.findViewById(R.id.CellContent);
		cellContent.setText(rowContentValues.getAsString("Content"));
		
        TextView statusTextView = (TextView) convertView.findViewById(R.id.CellStatusName);
        // Codes outside 1 to 4 leave the label untouched. This method has no catch, so a missing
        // Status throws to whatever called setContentCellView.
        if (rowContentValues.getAsInteger("Status") == 1) {
            statusTextView.setText("待处理");
            statusTextView.setTextColor(
                    myContext.getResources().getColor(R.color.orangeColor));
        } else if (rowContentValues.getAsInteger("Status") == 2) {
            statusTextView.setText("处理中");
            statusTextView.setTextColor(
                    myContext.getResources().getColor(R.color.blueColor));
        } else if (rowContentValues.getAsInteger("Status") == 3) {
            statusTextView.setText("已通过");
            statusTextView.setTextColor(
                    myContext.getResources().getColor(R.color.greenColor));
        } else if (rowContentValues.getAsInteger("Status") == 4) {
            statusTextView.setText("已废弃");
            statusTextView.setTextColor(
                    myContext.getResources().getColor(R.color.redColor));
        }

        RelativeLayout cellStatusNameRow = (RelativeLayout) convertView.findViewById(R.id.CellStatusNameRow);

        // A new listener is attached on each bind, capturing this row's values.
        cellStatusNameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ID travels on the view's tag. callMethod then invokes statusNameRowOnClick
                // by name on callObject, so callObject must have a method with exactly that name
                // taking the view.
                v.setTag(rowContentValues.getAsString("ID"));
                myFunc.callMethod(callObject, "statusNameRowOnClick", v);
            }
        });

	}
}
