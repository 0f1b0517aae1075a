/*
 * Builds each row of the message list. It reuses a row view whose tag is a ViewHolder, otherwise
 * inflates a new one, then sets title colour, title style, publish date and handled state from the
 * row's fields. The title colour is reset first, and the typeface and reply text are set in every
 * branch, so a recycled view's earlier styling is overwritten.
 */
package android.fly.com.flyoa.user;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.myui.MyAdapter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class UserMessageAdapter extends MyAdapter {
    public UserMessageAdapter(Context _context, List<ContentValues> _recordList) {
        super(_context, _recordList);
    }

    public View getContentCellView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        try {
            // A view whose tag is missing or of another class is not reused, so only views built
            // here are reused.
            if (convertView == null || convertView.getTag() == null || !convertView.getTag().getClass().equals(ViewHolder.class)) {
                convertView = mInflater.inflate(R.layout.user_message_list_cell, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.cellTitle = (TextView) convertView.findViewById(R.id.CellTitle);
                viewHolder.cellPubDate = (TextView) convertView.findViewById(R.id.CellPubDate);
                viewHolder.cellReply = (TextView) convertView.findViewById(R.id.CellReply);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            try {
                // Reset to dark gray first, since a handled row or one with its own TitleColor
                // changes it and the view may be recycled.
                viewHolder.cellTitle.setTextColor(myContext.getResources().getColor(R.color.darkGrayColor));

                ContentValues rowContentValues = this.getItem(position);

                if (rowContentValues.getAsInteger("HasReply") == 1) {
                    viewHolder.cellTitle.setTextColor(myContext.getResources().getColor(R.color.lightGrayColor));
                } else {
                    // TitleColor is applied only when it contains "#"; otherwise the dark gray
                    // stays. A value that Color.parseColor rejects throws and ends this row's
                    // setup in the inner catch.
                    if (rowContentValues.getAsString("TitleColor").indexOf("#") != -1) {
                        viewHolder.cellTitle.setTextColor(Color.parseColor(rowContentValues.getAsString("TitleColor")));
                    }
                }

                // "B" is tested before "I", so a TitleType of "BI" gives bold only.
                if (rowContentValues.getAsString("TitleType").indexOf("B") != -1) {
                    viewHolder.cellTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else if (rowContentValues.getAsString("TitleType").indexOf("I") != -1) {
                    viewHolder.cellTitle.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                } else {
                    viewHolder.cellTitle.setTypeface(Typeface.DEFAULT);
                }
                viewHolder.cellTitle.setText(rowContentValues.getAsString("Title"));

                viewHolder.cellPubDate.setText("发布日期：" + this.myFunc.timeToDate(rowContentValues.getAsString("AddTime")));
                // HasReply equal to 1 marks the row handled in light gray; any other value shows
                // it as unhandled in red.
                if (rowContentValues.getAsInteger("HasReply") == 1) {
                    viewHolder.cellReply.setTextColor(myContext.getResources().getColor(R.color.lightGrayColor));
                    viewHolder.cellReply.setText("处理：已处理");
                } else {
                    viewHolder.cellReply.setTextColor(myContext.getResources().getColor(R.color.redColor));
                    viewHolder.cellReply.setText("处理：未处理");
                }
            } catch (Exception e) {
                // A failure here skips the remaining fields for this row, but the view is still
                // returned.
                System.out.println("UserMessageAdapter Exception B:" + e);
            }

        } catch (Exception e) {
            System.out.println("UserMessageAdapter Exception A:" + e);
        }

        return convertView;
    }

    class ViewHolder {
        TextView cellTitle;
        TextView cellPubDate;
        TextView cellReply;
    }
}
