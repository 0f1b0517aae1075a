/*
 * Adapter for material search rows. Paging state and row storage come from ProcessBaseAdapter;
 * this class supplies only the cell layout and setContentCellView, which fills five labels from a
 * row's Num, Name, Price, Unit and Spec values.
 */
package android.fly.com.flyoa.process;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class ProcessBottleWaterSearchAdapter extends ProcessBaseAdapter {

    public ProcessBottleWaterSearchAdapter(Context c, List<ContentValues> recordList) {
        super(c, recordList);
        adapterName = "ProcessBottleWaterSearchAdapter";
        layoutResource = R.layout.process_list_bottlewater_search_cell;
    }

    protected void setContentCellView(View convertView, int position) {
        ContentValues rowContentValues = getItem(position);
        TextView numLabel = (TextView) convertView.findViewById(R.id.CellMaterialNum);
        numLabel.setText(rowContentValues.getAsString("Num"));

        TextView nameLabel = (TextView) convertView.findViewById(R.id.CellMaterialName);
        nameLabel.setText(rowContentValues.getAsString("Name"));

        TextView priceLabel = (TextView) convertView.findViewById(R.id.CellMaterialPrice);
        // The price gets a yuan suffix; a row without Price shows "null 元", since getAsString
        // returns null and string concatenation prints it.
        priceLabel.setText(rowContentValues.getAsString("Price")+" 元");

        TextView unitLabel = (TextView) convertView.findViewById(R.id.CellMaterialUnit);
        unitLabel.setText(rowContentValues.getAsString("Unit"));

        TextView specLabel = (TextView) convertView.findViewById(R.id.CellMaterialSpec);
        specLabel.setText(rowContentValues.getAsString("Spec"));

    }

}
