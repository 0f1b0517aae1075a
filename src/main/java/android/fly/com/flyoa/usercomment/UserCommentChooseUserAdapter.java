/*
 * Builds one row per user for the evaluation-target list: a photo, the name, a company-and-role
 * line, and one of two icons that shows whether the row already carries a comment ID. MyAdapter
 * holds the rows in recordList and asks for a view for each position.
 */
package android.fly.com.flyoa.usercomment;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.myui.MyAdapter;
import android.fly.com.flyoa.myui.RoundImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class UserCommentChooseUserAdapter extends MyAdapter {
    //Override Construct
    public UserCommentChooseUserAdapter(Context context, List<ContentValues> recordList) {
        super(context, recordList);
        // One image loader is created per adapter and shared by every row.
        imageLoader = myFunc.getImageLoader(context);
    }

    //获取主要内容CellView
    public View getContentCellView(int position, View convertView, ViewGroup parent) {
        try {
            //1.Init
            final ContentValues rowValues = recordList.get(position);
            // A new view is inflated for every position instead of reusing convertView, so nothing
            // from an earlier row carries over.
            convertView = mInflater.inflate(R.layout.user_comment_choose_user_cell, parent, false);
            try {
                //2.CellView
                RoundImageView cellPhoto = (RoundImageView) convertView.findViewById(R.id.CellImage);
                // A Photo value that is null or at most 10 characters long counts as no photo. The
                // image view then keeps its layout default.
                if (rowValues.getAsString("Photo") != null && rowValues.getAsString("Photo").length() > 10) {
                    imageLoader.displayImage(cellPhoto, "http://203.0.113.10/" + rowValues.getAsString("Photo"), R.drawable.image_default);
                }
                //Title
                TextView cellTitle = (TextView) convertView.findViewById(R.id.CellTitle);
                cellTitle.setText(rowValues.getAsString("Name"));
                //Info
                TextView cellInfo = (TextView) convertView.findViewById(R.id.CellInfo);
                cellInfo.setText(rowValues.getAsString("CompanyName") + " - " + rowValues.getAsString("RoleName"));
                //cellAccessory
                ImageView cellAccessory = (ImageView) convertView.findViewById(R.id.CellAccessory);
                ImageView cellChoose = (ImageView) convertView.findViewById(R.id.CellChoose);
                // This is the same key the chooser fragment checks on a tap, so the icon shown
                // matches what the tap will open.
                if (rowValues.containsKey("OA_UserCommentID")) {
                    cellAccessory.setVisibility(View.INVISIBLE);
                    cellChoose.setVisibility(View.VISIBLE);
                } else {
                    cellAccessory.setVisibility(View.VISIBLE);
                    cellChoose.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                // The inner catch still returns the inflated row, partly filled. The outer catch
                // returns whatever convertView holds at that point.
                System.out.println("UserCommentTempleteAdapter Exception B:" + e);
            }
        } catch (Exception e) {
            System.out.println("UserCommentTempleteAdapter Exception A:" + e);
        }
        return convertView;
    }

}
