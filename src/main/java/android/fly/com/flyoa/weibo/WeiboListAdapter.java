/*
 * Binds feed records, each a ContentValues keyed by names such as Name, Content, ZanCount and
 * Photo, to list rows through getContentCellView, which reuses a ViewHolder kept in each row's
 * tag. Clicks on the author photo, like button, comment button and content image put the record's
 * UserID, ID or image address into the clicked view's tag and hand the view to callObject through
 * myFunc.callMethod under a method name. Two helpers update a record list in place by matching the
 * integer ID field: one only replaces matches, the other replaces a match or else puts the record
 * first.
 */
package android.fly.com.flyoa.weibo;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.imageloader.ImageLoader;
import android.fly.com.flyoa.myui.MaskButton;
import android.fly.com.flyoa.myui.MyAdapter;
import android.fly.com.flyoa.myui.RoundImageView;
import android.fly.com.flyoa.roamer.SquareCenterImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on MyAdapter for mInflater, myFunc, callObject and getItem; only the content cell view is
 * built here.
 */
public class WeiboListAdapter extends MyAdapter 
{
    /**
     * Obtained once per adapter from myFunc and shared by every row to load the author and content
     * images.
     */
    private ImageLoader imageLoader;

    public WeiboListAdapter(Context context, List<ContentValues> recordList) {
        super(context, recordList);
        imageLoader = myFunc.getImageLoader(context);
    }

    @Override
    public View getContentCellView(final int position, View convertView, ViewGroup parent)
    {
        try {
            final WeiboListAdapter.ViewHolder holder;
            // A recycled view is reused only when its tag is exactly this ViewHolder class; any
            // other tag, or none, means weibo_list_cell is inflated afresh.
            if (convertView != null && convertView.getTag() != null && convertView.getTag().getClass().equals(ViewHolder.class))
            {
                holder = (WeiboListAdapter.ViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.weibo_list_cell, parent, false);
                holder = new WeiboListAdapter.ViewHolder();

                holder.cellName = (TextView) convertView.findViewById(R.id.CellUserNameTextView);
                holder.cellTime = (TextView) convertView.findViewById(R.id.CellAddTimeTextView);
                holder.cellContent = (TextView) convertView.findViewById(R.id.CellContentTextView);
                holder.cellDepName = (TextView)convertView.findViewById(R.id.CellDepTextView);
                holder.cellPhoto = (RoundImageView)convertView.findViewById(R.id.CellUserPhotoImage);
                holder.cellPhotoBtn = (MaskButton) convertView.findViewById(R.id.CellUserPhotoButton);
                holder.cellZanBtn = (Button)convertView.findViewById(R.id.CellZanBtn);
                holder.cellCommentBtn = (Button)convertView.findViewById(R.id.CellCommentBtn);
                holder.cellContentPhoto = (SquareCenterImageView) convertView.findViewById(R.id.CellContent_Image);

                // Keeping the holder in the tag lets later binds skip the findViewById lookups.
                convertView.setTag(holder);
            }
            // The inner catch keeps a bad record from breaking the row: the view is still
            // returned, possibly still showing values from the record it showed before.
            try {
                final ContentValues rowContentValues = getItem(position);
                // Each text is set only when its key is present, so a missing key leaves whatever
                // text the recycled row showed before.
                if (rowContentValues.getAsString("Name") != null) {
                    holder.cellName.setText(rowContentValues.getAsString("Name"));
                }
                if (rowContentValues.getAsString("AddTime") != null) {
                    holder.cellTime.setText(rowContentValues.getAsString("AddTime"));
                }
                if (rowContentValues.getAsString("Content") != null) {
                    holder.cellContent.setText(rowContentValues.getAsString("Content"));
                }
                if (rowContentValues.getAsString("UserDepName") != null) {
                    holder.cellDepName.setText(rowContentValues.getAsString("UserDepName"));
                }
                // The count is shown only when present and nonzero; otherwise the button shows its
                // label, also for a value that getAsInteger cannot parse (null).
                if (rowContentValues.getAsString("ZanCount")!= null && rowContentValues.getAsString("ZanCount") != "0" && rowContentValues.getAsInteger("ZanCount") != null && rowContentValues.getAsInteger("ZanCount")!=0)
                {
                    holder.cellZanBtn.setText(rowContentValues.getAsString("ZanCount"));
                }else {
                    holder.cellZanBtn.setText("赞");
                }
                // getAsBoolean is read only after the string check, because unboxing a null
                // Boolean in the if would throw; an absent IsZaned deselects the button.
                if (rowContentValues.getAsString("IsZaned")!= null && rowContentValues.getAsBoolean("IsZaned")) {
                    holder.cellZanBtn.setSelected(true);
                } else {
                    holder.cellZanBtn.setSelected(false);
                }
                if (rowContentValues.getAsString("CommentCount") != null && rowContentValues.getAsString("CommentCount") != "0" && rowContentValues.getAsInteger("CommentCount") != null && rowContentValues.getAsInteger("CommentCount") != 0) {
                    holder.cellCommentBtn.setText(rowContentValues.getAsString("CommentCount"));
                }else {
                    holder.cellCommentBtn.setText("评论");
                }
                if (rowContentValues.getAsString("IsCommented")!=null &&  rowContentValues.getAsBoolean("IsCommented")){
                    holder.cellCommentBtn.setSelected(true);
                }else {
                    holder.cellCommentBtn.setSelected(false);
                }
                // A photo value of ten characters or fewer is treated as no photo and the default
                // image is shown; otherwise the path is appended to a fixed server prefix.
                if (rowContentValues.getAsString("UserPhoto") != null && rowContentValues.getAsString("UserPhoto").length() > 10)
                {
                    holder.cellPhoto.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(holder.cellPhoto,"http://203.0.113.10/" + rowContentValues.getAsString("UserPhoto"), R.drawable.image_default);
                } else {
                    holder.cellPhoto.setImageResource(R.drawable.image_default);
                }
                // Listeners are set again on every bind so that a recycled row reports the record
                // now at this position, captured as the final rowContentValues.
                holder.cellPhotoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       if(rowContentValues!=null) {
                           // The handler receives the record's UserID as the clicked view's tag.
                           v.setTag(rowContentValues.getAsString("UserID"));
                           myFunc.callMethod(callObject, "userPhotoOnClick", v);
                       }
                    }
                });
                holder.cellZanBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(rowContentValues!=null) {
                            // Like and comment clicks both pass the record's ID string as the tag;
                            // only the method name handed to callMethod differs.
                            v.setTag(rowContentValues.getAsString("ID"));
                            myFunc.callMethod(callObject, "weiboZanBtnOnClick", v);
                        }
                    }
                });
                holder.cellCommentBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(rowContentValues!=null) {
                            v.setTag(rowContentValues.getAsString("ID"));
                            myFunc.callMethod(callObject, "weiboCommentBtnOnClick", v);
                        }
                    }
                });
                // Rows without a usable photo hide the image with GONE so it takes no space; rows
                // with one show it cropped to fill the square and pass its full address on click.
                if (rowContentValues.getAsString("Photo") != null && rowContentValues.getAsString("Photo").length() > 10) {
                    holder.cellContentPhoto.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(holder.cellContentPhoto, "http://203.0.113.10/" + rowContentValues.getAsString("Photo"), R.drawable.image_default);
                    holder.cellContentPhoto.setVisibility(View.VISIBLE);
                    holder.cellContentPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.cellContentPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(rowContentValues!=null) {
                                v.setTag("http://203.0.113.10/" + rowContentValues.getAsString("Photo"));//加载查大图
                                myFunc.callMethod(callObject, "imgOnClick", v);
                            }
                        }
                    });

                } else {
                    holder.cellContentPhoto.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                System.out.println("WeiboListAdapter Exception B:" + e);
            }
        } catch (Exception e) {
            System.out.println("WeiboListAdapter Exception A:" + e);
        }
        // Returned even when either catch ran; if inflation itself failed, this is still the
        // incoming convertView.
        return convertView;
    }
    // Replaces every entry whose ID matches dic's ID with dic.
    public void checkAndChangeToArr(List<ContentValues> arr,ContentValues dic)
    {
        try {
            // Every match is replaced, so duplicates of the ID all become dic; an entry without an
            // ID throws inside the try, which stops the loop and leaves later entries unchanged.
            for (int i = 0; i < arr.size(); i++) {
                if (arr.get(i).getAsInteger("ID").equals(dic.getAsInteger("ID"))) {
                    arr.set(i, dic);
                }
            }


        } catch (Exception e) {
            System.out.println("checkAndChangeToArr Exception:" + e);
        }
    }
    // Replaces the entry with dic's ID if present, otherwise inserts dic at the top.
    public void checkAndWriteToArrTop(List<ContentValues> arr,ContentValues dic) {
       try {
           // arr_Temp keeps the entries in their current order so the list can be rebuilt after
           // dic is put first; it is dropped when a match returns early.
           List<ContentValues> arr_Temp = new ArrayList<ContentValues>();
           for (int i = 0; i < arr.size(); i++) {
            ContentValues thisDic = arr.get(i);
               arr_Temp.add(thisDic);
               // Only the first match is replaced before returning. Example: IDs [5, 3] with a dic
               // of ID 3 become [5, dic]; with a dic of ID 7 the list becomes [dic, 5, 3].
               if (thisDic.getAsInteger("ID").equals(dic.getAsInteger("ID"))) {
                   arr.set(i, dic);
                 return;
               }
       }
           // Clearing and re-adding keeps the same list object, so any holder of a reference to
           // arr sees the new order.
           arr.clear();
           arr.add(dic);
           for (int i = 0; i < arr_Temp.size(); i++) {
               ContentValues thisDic = arr_Temp.get(i);
               arr.add(thisDic);
           }
       }catch (Exception e)
       {
           System.out.println("checkAndWriteToArrTop Exception:" +e);
       }
    }
/**
 * Holds a row's child views, found once at inflation; cellContentPhoto is declared as ImageView
 * but is filled with a SquareCenterImageView.
 */
class ViewHolder
{
    TextView cellName;
    TextView cellTime;
    TextView cellContent;
    TextView cellDepName;
    RoundImageView cellPhoto;
    MaskButton cellPhotoBtn;
    Button cellZanBtn;
    Button cellCommentBtn;
    ImageView cellContentPhoto;
}
}
