/*
 * Builds template rows for UserCommentTemplete: each row is a freshly inflated cell showing the
 * record's Name and Info.
 */
package android.fly.com.flyoa.usercomment;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.myui.MyAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class UserCommentTempleteAdapter extends MyAdapter {

    public UserCommentTempleteAdapter(Context context, List<ContentValues> recordList) {
        super(context, recordList);
    }

    @Override
    public View getContentCellView(int position, View convertView, ViewGroup parent) {
        try {
            ContentValues rowValues = recordList.get(position);
            // convertView is ignored and a new cell is inflated on every call.
            convertView = mInflater.inflate(R.layout.user_comment_templete_cell, parent, false);
            try {
                TextView CellTitle = (TextView) convertView.findViewById(R.id.CellTitle);
                CellTitle.setText(rowValues.getAsString("Name"));

                TextView CellInfo = (TextView) convertView.findViewById(R.id.CellInfo);
                CellInfo.setText(rowValues.getAsString("Info"));
            } catch (Exception e) {
                // A missing view or field leaves the cell partly filled but still returned.
                System.out.println("UserCommentTempleteAdapter Exception B:" + e);
            }
        } catch (Exception e) {
            // If the lookup or the inflate fails, the view passed in is returned unchanged.
            System.out.println("UserCommentTempleteAdapter Exception A:" + e);
        }
        return convertView;
    }

}
