/*
 * Renders each question as a numbered title followed by one button per entry in the row's Answer
 * JSON array. The buttons are radio style when Kind is 1 and checkbox style otherwise.
 * selectTitleDic maps each question ID to its chosen answer indices and is the shared record of
 * answers: UserCommentForm writes to it on clicks, and this adapter reads it to restore the
 * selection whenever a row is rebuilt.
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

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class UserCommentFormAdapter extends MyAdapter {
    //Variable Normal
    public HashMap<String, List<String>> selectTitleDic = new HashMap<String, List<String>>();

    //Override Construct
    public UserCommentFormAdapter(Context context, List<ContentValues> recordList) {
        super(context, recordList);
    }

    //获取主要内容CellView
    public View getContentCellView(int position, View convertView, ViewGroup parent) {
        try {
            //1.Init
            final ContentValues rowValues = recordList.get(position);
            // A new view is inflated for every position so answer buttons are never added a second
            // time to a reused CellList.
            convertView = mInflater.inflate(R.layout.user_comment_form_cell, parent, false);
            try {
                //2.CellView
                //Title
                TextView cellTitle = (TextView) convertView.findViewById(R.id.CellTitle);
                // Numbering starts at 1, so position 0 is shown as question 1.
                cellTitle.setText((position + 1) + "、" + rowValues.getAsString("Title"));
                //List
                LinearLayout cellList = (LinearLayout) convertView.findViewById(R.id.CellList);
                // Answer must hold a JSON array string. If it fails to parse, the inner catch
                // returns the row with only its title.
                JSONArray answerArr = new JSONArray(rowValues.getAsString("Answer"));
                for (int i = 0; i < answerArr.length(); i++) {
                    final MyButton chooseBtn = new MyButton(myContext);
                    chooseBtn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    chooseBtn.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                    chooseBtn.setText(answerArr.getString(i));
                    chooseBtn.setTextSize(14);
                    chooseBtn.setTextColor(myContext.getResources().getColorStateList(R.color.selector_btn_darkgray_red));
                    //Drawable
                    Drawable drawable;
                    // Kind is read as an Integer, so if it is absent the unboxing throws, the
                    // inner catch runs, and the rest of the answer buttons for this row are not
                    // built.
                    if (rowValues.getAsInteger("Kind") == 1){
                        drawable = myContext.getResources().getDrawable(R.drawable.selector_btn_radio);
                    }else{
                        drawable = myContext.getResources().getDrawable(R.drawable.selector_btn_checkbox);
                    }
                    // setCompoundDrawables draws a drawable only within its bounds, so the bounds
                    // are set to its minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    chooseBtn.setCompoundDrawables(drawable, null, null, null);
                    //Background
                    chooseBtn.setBackground(null);
                    chooseBtn.setPadding(0, myFunc.dip2px(myContext, 8), 0, myFunc.dip2px(myContext, 8));
                    //Info
                    chooseBtn.userTag = i + "";
                    chooseBtn.groupTag = rowValues.getAsString("ID");
                    //Add
                    cellList.addView(chooseBtn);
                    //Click
                    chooseBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The call goes by method name to callObject, so that object must be
                            // set and must have radioBtnClick and checkBoxBtnClick, as
                            // UserCommentForm does.
                            if (rowValues.getAsInteger("Kind") == 1){
                                myFunc.callMethod(callObject, "radioBtnClick", chooseBtn);
                            }else{
                                myFunc.callMethod(callObject, "checkBoxBtnClick", chooseBtn);
                            }
                        }
                    });
                    //Selected
                    chooseBtn.setSelected(false);
                    // Every button is cleared and then reselected from selectTitleDic, so a row
                    // scrolled off and back keeps its answers. For example, selectTitleDic["7"] =
                    // ["1"] reselects the second button of question 7.
                    if(selectTitleDic.containsKey(chooseBtn.groupTag) && selectTitleDic.get(chooseBtn.groupTag).contains(chooseBtn.userTag)){
                        chooseBtn.setSelected(true);
                    }
                }
            } catch (Exception e) {
                System.out.println("UserCommentTempleteAdapter Exception B:" + e);
            }
        } catch (Exception e) {
            System.out.println("UserCommentTempleteAdapter Exception A:" + e);
        }
        return convertView;
    }

}
