/*
 * Turns a list of ContentValues rows into ListView cells. A row with a Height key becomes a blank
 * spacer, and any other row becomes an icon-and-title cell. The list is held by reference, so a
 * caller that changes it must call notifyDataSetChanged, as UserSetting does. Spacer rows also
 * report themselves as disabled, so taps on them are ignored.
 */
package android.fly.com.flyoa.user;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.myui.MyFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class UserSettingAdapter extends BaseAdapter {
    private Context context;
    private MyFunction myFunc;
    private List<ContentValues> recordList;
    private LayoutInflater mInflater;
    public  MyFragment callObject;

    public UserSettingAdapter(Context context, List<ContentValues> recordList) {
        this.context = context;
        this.recordList = recordList;
        myFunc = new MyFunction();
        mInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only swaps the reference, so the caller still has to notify the view afterwards.
     */
    public void setList(List<ContentValues> recordList){
        this.recordList = recordList;
    }

    @Override
    public int getCount() {
        return this.recordList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.recordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows its slot, not its row, when rows are
        // inserted or removed.
        return position;
    }

    // Rows carrying a "Height" key are blank spacers and not clickable
    @Override
    public boolean isEnabled(int position) {
        // An out-of-range position or any other exception falls through and the row counts as
        // enabled.
        try{
            if(recordList.get(position).containsKey("Height")){
                return false;
            }
        }catch (Exception e) {}
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cellImage;
        TextView cellTitle;
        ContentValues rowValue = recordList.get(position);
        // A fresh view is inflated on every call and any recycled convertView is ignored. The
        // layout depends on whether the row has Height.
        if (rowValue.containsKey("Height")) {
            convertView = mInflater.inflate(R.layout.public_cell_blank,parent, false);
        } else {
            convertView = mInflater.inflate(R.layout.user_index_cell,parent, false);
        }
        try {
            if (rowValue.containsKey("Height")) {
                // Height is in dp and dip2px converts it to pixels for the top padding, so Height
                // 10 gives a 10 dp gap.
                convertView.setPadding(0,myFunc.dip2px(context,rowValue.getAsInteger("Height")),0,0);
            }else {
                cellImage = (ImageView) convertView.findViewById(R.id.CellImage);
                if(cellImage!=null){
                    // The title is set only when the row has an Icon, so a row with a Name but no
                    // Icon keeps the layout's default text.
                    if(rowValue.getAsInteger("Icon")!=null){
                        cellImage.setImageResource(rowValue.getAsInteger("Icon"));
                        cellTitle = (TextView) convertView
                                .findViewById(R.id.CellTitle);
                        cellTitle.setText(rowValue.getAsString("Name"));
                    }
                }
            }
        } catch (Exception e) {
            // The exception is printed and the partly filled view is still returned.
            System.out.println(e);
        }
        return convertView;
    }
}
