/*
 * Builds read-only cells for UserCommentShow, one question per cell: a numbered title, then one
 * button per answer option, with the chosen options shown selected. Each row's ContentValues
 * supplies Title, Answer (JSON array of option labels), Kind, ID and SelectedAnswerIndexArr (JSON
 * array of chosen option indices).
 */
package android.fly.com.flyoa.usercomment;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.myui.MyAdapter;
import android.fly.com.flyoa.myui.MyButton;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;

public class UserCommentShowAdapter extends MyAdapter {

    public UserCommentShowAdapter(Context context, List<ContentValues> recordList) {
        super(context, recordList);
    }

    @Override
    public View getContentCellView(int position, View convertView, ViewGroup parent) {
        try {
            ContentValues rowValues = recordList.get(position);
            // A new cell is inflated on every call and convertView is ignored, so buttons added to
            // an earlier cell never pile up in a reused view.
            convertView = mInflater.inflate(R.layout.user_comment_show_cell, parent, false);
            try {
                TextView CellTitle = (TextView) convertView.findViewById(R.id.CellTitle);
                // The number is based on the position, for example position 0 with Title "X" gives
                // "1、X".
                CellTitle.setText((position + 1) + "、" + rowValues.getAsString("Title"));

                LinearLayout CellList = (LinearLayout) convertView.findViewById(R.id.CellList);
                // Answer must parse as a JSON array; if it does not, the inner catch leaves the
                // cell with its title only.
                JSONArray answerArr = new JSONArray(rowValues.getAsString("Answer"));
                for (int i = 0; i < answerArr.length(); i++) {
                    MyButton chooseBtn = new MyButton(myContext);
                    chooseBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    chooseBtn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    chooseBtn.setText(answerArr.getString(i));
                    chooseBtn.setTextSize(14);
                    chooseBtn.setTextColor(myContext.getResources().getColorStateList(R.color.selector_btn_darkgray_red));
                    Drawable drawable;
                    // Kind 1 gets the radio icon; any other value gets the checkbox icon.
                    if (rowValues.getAsInteger("Kind") == 1) {
                        drawable = myContext.getResources().getDrawable(R.drawable.selector_btn_radio);
                    } else {
                        drawable = myContext.getResources().getDrawable(R.drawable.selector_btn_checkbox);
                    }
                    // setCompoundDrawables uses the bounds already set on the drawable, so it is
                    // sized to its minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    chooseBtn.setCompoundDrawables(drawable, null, null, null);
                    chooseBtn.setBackground(null);
                    chooseBtn.setPadding(0, myFunc.dip2px(myContext, 8), 0, myFunc.dip2px(myContext, 8));
                    // userTag holds the option index and groupTag the question ID; nothing in this
                    // class reads them.
                    chooseBtn.userTag = i + "";
                    chooseBtn.groupTag = rowValues.getAsString("ID");
                    CellList.addView(chooseBtn);

                    chooseBtn.setSelected(false);
                    // Example: "[0,2]" marks options 0 and 2 as selected and leaves option 1
                    // unselected. The array is parsed again for each option.
                    JSONArray selectedAnswerIndexArr = new JSONArray(rowValues.getAsString("SelectedAnswerIndexArr"));
                    for (int j = 0; j < selectedAnswerIndexArr.length(); j++) {
                        if (selectedAnswerIndexArr.getInt(j) == i) {
                            chooseBtn.setSelected(true);
                            break;
                        }
                    }
                    // The buttons only show the answers and do not respond to taps.
                    chooseBtn.setClickable(false);
                }
            } catch (Exception e) {
                // The partly built cell is still returned, keeping any buttons added before the
                // failure.
                System.out.println("UserCommentTempleteAdapter Exception B:" + e);
            }
        } catch (Exception e) {
            // If the record lookup or the inflate fails, the view passed in is returned unchanged.
            System.out.println("UserCommentTempleteAdapter Exception A:" + e);
        }
        return convertView;
    }

}
