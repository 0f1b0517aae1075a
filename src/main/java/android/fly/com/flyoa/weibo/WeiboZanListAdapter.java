/*
 * Builds each row of a user list: the user's name, a photo loaded through the shared image loader,
 * and a button over the photo. MyAdapter supplies the rows, the inflater and callObject. Tapping
 * the photo button passes the row's UserID, carried in the view's tag, to callObject's
 * userPhotoOnClick method by name.
 */
package android.fly.com.flyoa.weibo;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.imageloader.ImageLoader;
import android.fly.com.flyoa.myui.MaskButton;
import android.fly.com.flyoa.myui.MyAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class WeiboZanListAdapter extends MyAdapter {
    private ImageLoader imageLoader;

    public WeiboZanListAdapter(Context context, List<ContentValues> recordList) {
        super(context, recordList);
        imageLoader = myFunc.getImageLoader(context);
    }

    @Override
    public View getContentCellView(final int position, View convertView, ViewGroup parent) {
        try {
            class ViewHolder {
                TextView cellName;
                ImageView cellPhoto;
                MaskButton cellPhotoBtn;
            }

            ViewHolder holder;
            // 观察convertView随ListView滚动情况
            boolean isViewReuse = true;

            // A recycled view is reused only if its tag is this method's ViewHolder. A view with
            // no tag, or a tag of another class, is inflated fresh, so a holder is never cast from
            // the wrong type.
            if (convertView == null || convertView.getTag() == null || !convertView.getTag().getClass().equals(ViewHolder.class)) {
                isViewReuse = false;
            } else
                isViewReuse = true;

            if (isViewReuse) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.weibo_zan_list_cell, parent, false);
                holder = new ViewHolder();

                holder.cellName = (TextView) convertView.findViewById(R.id.CellUserNameTextView);
                holder.cellPhoto = (ImageView) convertView.findViewById(R.id.CellUserPhotoImage);
                holder.cellPhotoBtn = (MaskButton) convertView.findViewById(R.id.CellUserPhotoButton);
                convertView.setTag(holder);
            }

            try {
                final ContentValues rowContentValues = getItem(position);

                // The name is set only when present, so a recycled cell with no Name keeps its old
                // text.
                if (rowContentValues.getAsString("Name") != null)
                    holder.cellName.setText(rowContentValues.getAsString("Name"));

                // A photo path longer than 10 characters is loaded from the image host. Otherwise
                // the default image is set, so a recycled cell does not keep the previous user's
                // photo.
                if (rowContentValues.getAsString("UserPhoto") != null && rowContentValues.getAsString("UserPhoto").length() > 10) {
                    holder.cellPhoto.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(holder.cellPhoto, "http://203.0.113.10/" + rowContentValues.getAsString("UserPhoto"), R.drawable.image_default);
                }else{
                    holder.cellPhoto.setImageResource(R.drawable.image_default);
                }

                // The listener is replaced on every bind so it holds this row. At tap time the
                // view's tag is set to the UserID before callMethod hands the view over.
                holder.cellPhotoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (rowContentValues != null) {
                            v.setTag(rowContentValues.getAsString("UserID"));
                            myFunc.callMethod(callObject, "userPhotoOnClick", v);
                        }
                    }
                });
            } catch (Exception e) {
                // A failure while binding is only printed, and the cell is still returned,
                // possibly half filled.
                System.out.println("WeiboZanListAdapter Exception B:" + e);
            }
        } catch (Exception e) {
            System.out.println("WeiboZanListAdapter Exception A:" + e);
        }

        return convertView;
    }
}
