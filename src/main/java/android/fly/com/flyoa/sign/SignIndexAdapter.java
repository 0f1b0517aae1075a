/*
 * Renders a sign-in history list in which row 0 is a header cell and every later row shows one
 * record's time, content, address and an optional photo. It relies on MyAdapter for mInflater,
 * getItem, recordList, hasNextPage, imageLoader, myFunc and callObject. Content rows are recycled
 * through a ViewHolder stored as the view tag. The tag's class is compared so that a header holder
 * is never cast as a content holder. Errors inside each branch are caught and printed, so a bad
 * row still returns its view.
 */
package android.fly.com.flyoa.sign;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.myui.MyAdapter;
import android.fly.com.flyoa.roamer.SquareCenterImageView;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class SignIndexAdapter extends MyAdapter {

    public  SignIndexAdapter(Context context, List<ContentValues> list){
        super( context,list);
    }

    /**
     * Caches the four child views of a content row so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView cellTime;
        TextView cellContent;
        TextView cellPosition;
        SquareCenterImageView cellPhoto;
    }

    /**
     * Caches the header's title and divider line.
     */
    class TopViewHolder{
        TextView cellTopTitle;
        View cellLine;
    }

    /**
     * Position 0 always gets the header layout and any other position gets a content layout; the
     * view passed in is reused only when its tag is a ViewHolder.
     */
    public View getContentCellView(int position, View convertView, ViewGroup parent) {

        try{
            if(position == 0){
                // A new header layout is inflated on every call, so the tag check below finds no
                // tag and the holder is built from this view.
                convertView = mInflater.inflate(R.layout.sign_index_cell_top, parent, false);
                TopViewHolder holder_Top;
                if(convertView!= null && convertView.getTag()!= null && convertView.getTag().getClass().equals(TopViewHolder.class)){
                    holder_Top = (TopViewHolder)convertView.getTag();
                }
                else{
                    holder_Top = new TopViewHolder();
                    holder_Top.cellTopTitle=(TextView)convertView.findViewById(R.id.CellTitle);
                    holder_Top.cellLine=convertView.findViewById(R.id.CellLine);
                }

                try{
                    //获取行数据
                    ContentValues row_C=getItem(position);
                    // A "NoData" key on the first record marks an empty history: the title becomes
                    // the no-records text and the divider is hidden while keeping its space.
                    if(row_C.getAsString("NoData")!=null){
                        holder_Top.cellTopTitle.setText("没有签到记录");
                        holder_Top.cellLine.setVisibility(View.INVISIBLE);
                    }
                    else{
                        holder_Top.cellTopTitle.setText("签到记录");
                        holder_Top.cellLine.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception e)
                {
                    System.out.println("ArticleListAdapter Exception B:" + e);
                }
            }
            else{
                ViewHolder holder;
                if(convertView!= null && convertView.getTag()!= null && convertView.getTag().getClass().equals(ViewHolder.class)){
                    holder = (ViewHolder)convertView.getTag();
                }
                else{
                    convertView = mInflater.inflate(R.layout.sign_index_cell, parent, false);

                    holder = new ViewHolder();
                    holder.cellTime=(TextView)convertView.findViewById(R.id.CellTime_Text);
                    holder.cellContent=(TextView)convertView.findViewById(R.id.CellContent_Text);
                    holder.cellPosition=(TextView)convertView.findViewById(R.id.CellPosition_Text);
                    holder.cellPhoto=(SquareCenterImageView) convertView.findViewById(R.id.CellContent_Image);

                    convertView.setTag(holder);
                }

                try{
                    //获取行数据
                    final ContentValues row_C=getItem(position);
                    // Each text is set only when its key is non-null; otherwise the TextView keeps
                    // whatever text it already had.
                    if(row_C.getAsString("AddTime")!=null){
                        holder.cellTime.setText(row_C.getAsString("AddTime"));
                    }
                    if(row_C.getAsString("Content")!=null){
                        holder.cellContent.setText(row_C.getAsString("Content"));
                    }
                    if(row_C.getAsString("Address")!=null){
                        holder.cellPosition.setText(row_C.getAsString("Address"));
                    }
                    // The photo is shown only when the stored path is longer than 10 characters. A
                    // null or shorter value hides the image with GONE, so it takes no space in the
                    // row.
                    if (row_C.getAsString("Photo")!=null && row_C.getAsString("Photo").length()>10) {
                        holder.cellPhoto.setVisibility(View.VISIBLE);
                        // The relative photo path is prefixed with a fixed host to form the
                        // address that imageLoader fetches, with image_default as the placeholder.
                        imageLoader.displayImage(holder.cellPhoto, "http://203.0.113.10/" + row_C.getAsString("Photo"), R.drawable.image_default);
                        holder.cellPhoto.setVisibility(View.VISIBLE);
                        holder.cellPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // A new listener is set on each bind, so a recycled image view opens the
                        // photo of the row it now shows.
                        holder.cellPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (row_C != null) {
                                    // The full image URL travels as the clicked view's tag,
                                    // because myFunc.callMethod hands only the view to the
                                    // imgOnClick method on callObject.
                                    v.setTag("http://203.0.113.10/" + row_C.getAsString("Photo"));
                                    myFunc.callMethod(callObject, "imgOnClick", v);
                                }
                            }
                        });
                    }
                    else{
                        holder.cellPhoto.setVisibility(View.GONE);
                    }

                    RelativeLayout cellRowBG=(RelativeLayout)convertView.findViewById(R.id.CellRow_BG);
                    View cellLineBottom=convertView.findViewById(R.id.CellLine_Bottom);
                    // The last loaded record, when there is no next page, is drawn as the list's
                    // end. Its background is transparent, its bottom line hidden and it gets 10dp
                    // of bottom padding. For example, with five records and no next page, position
                    // 4 takes this branch.
                    if(!hasNextPage() && position==recordList.size()-1){
                        cellRowBG.setBackgroundColor(Color.TRANSPARENT);
                        cellLineBottom.setVisibility(View.INVISIBLE);
                        cellRowBG.setPadding(0,0,0,myFunc.dip2px(myContext,10f));
                    }
                    else{
                        // The else branch restores the grey background, the line and zero padding,
                        // because a recycled view may have been the styled last row before.
                        cellRowBG.setBackgroundColor(Color.parseColor("#929292"));
                        cellLineBottom.setVisibility(View.VISIBLE);
                        cellRowBG.setPadding(0, 0, 0, 0);
                    }
                }
                catch (Exception e)
                {
                    System.out.println("ArticleListAdapter Exception B:" + e);
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("ArticleListAdapter Exception A:" + e);
        }
        // On any caught exception the view is still returned as far as it was filled.
        return convertView;
    }

}
