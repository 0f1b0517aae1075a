/*
 * Shows each article row of a list, reusing or inflating a cell and then filling it from the row's
 * ContentValues. The title's color and style depend on whether the article has a local read record
 * in ArticleRead, looked up by the row's ID, and on the row's TitleColor and TitleType fields. The
 * row also fills in the date and hit count, and shows a thumbnail only when a picture path is
 * present. Binding errors are caught and printed, and the view is returned either way.
 */
package android.fly.com.flyoa.article;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.mode.ArticleRead;
import android.fly.com.flyoa.myui.MyAdapter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ArticleListAdapter extends MyAdapter {
    
    /**
     * Lookup of locally stored read records, keyed by article ID; created once per adapter with
     * the adapter's context.
     */
    public ArticleRead articleRead = null;
    
    public ArticleListAdapter(Context context, List<ContentValues> recordList) {
        super(context,recordList);
        articleRead = new ArticleRead(context);
    }
    
    public View getContentCellView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            // A recycled view is reused only when its tag is a ViewHolder; a view that is null,
            // untagged or tagged with any other object gets a fresh cell instead, so the cast
            // below never sees a foreign tag.
            if ((convertView == null) || (convertView.getTag() == null) || (!convertView.getTag().getClass().equals(ViewHolder.class))) {
                convertView = mInflater.inflate(R.layout.article_list_cell, parent, false);
                holder = new ViewHolder();
                holder.cellTitle = (TextView) convertView.findViewById(R.id.CellTitle);
                holder.cellPubDate = (TextView) convertView.findViewById(R.id.CellPubDate);
                holder.cellHits = (TextView) convertView.findViewById(R.id.CellHits);
                holder.cellThumb = (ImageView) convertView.findViewById(R.id.CellThumb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                // Reset to dark gray first, because a recycled cell keeps the previous row's
                // color; unread rows without a usable TitleColor end up with this color.
                holder.cellTitle.setTextColor(myContext.getResources().getColor(R.color.darkGrayColor));
                ContentValues rowContentValues = getItem(position);
                ContentValues rowRead = articleRead.detail(rowContentValues.getAsInteger("ID"));
                if (rowRead != null) {
                    holder.cellTitle.setTextColor(myContext.getResources().getColor(R.color.lightGrayColor));
                } else {
                    // TitleColor is applied only when it contains '#', e.g. "#FF0000"; a string
                    // that Color.parseColor rejects throws into the inner catch and skips the rest
                    // of this cell's binding.
                    if (rowContentValues.getAsString("TitleColor") != null && rowContentValues.getAsString("TitleColor").indexOf("#") != -1) {
                        holder.cellTitle.setTextColor(Color.parseColor(rowContentValues.getAsString("TitleColor")));
                    }
                }
                // Bold is checked before italic, so a TitleType of "BI" gives bold; the default
                // typeface is set explicitly so a recycled cell does not keep an old style.
                if (rowContentValues.getAsString("TitleType") != null && rowContentValues.getAsString("TitleType").indexOf("B") != -1) {
                    holder.cellTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else if (rowContentValues.getAsString("TitleType") != null && rowContentValues.getAsString("TitleType").indexOf("I") != -1) {
                    holder.cellTitle.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                } else {
                    holder.cellTitle.setTypeface(Typeface.DEFAULT);
                }
                holder.cellTitle.setText(rowContentValues.getAsString("Title"));
                holder.cellPubDate.setText("发布日期："+myFunc.timeToDate(rowContentValues.getAsString("AddTime")));
                if (rowRead == null) {
                    holder.cellHits.setText("浏览：" + rowContentValues.getAsString("Hits") + "次");
                } else {
                    // A read article shows the larger of the list's count and the stored count,
                    // e.g. list 120 and stored 125 shows 125.
                    holder.cellHits.setText("浏览：" + Math.max(rowContentValues.getAsInteger("Hits"), rowRead.getAsInteger("Hits")) + "次");
                }
                // Paths of 10 characters or fewer count as no picture; GONE rather than INVISIBLE
                // lets the row close up the thumbnail's space.
                if (rowContentValues.getAsString("PicUrl") != null && rowContentValues.getAsString("PicUrl").length()>10) {
                    holder.cellThumb.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(holder.cellThumb,"http://203.0.113.10/"+rowContentValues.getAsString("PicUrl"),R.drawable.image_default);
                } else {
                    holder.cellThumb.setVisibility(View.GONE);
                }
            } catch(Exception e) {
                System.out.println("ArticleListAdapter Exception B:"+e);
            }
        } catch(Exception e) {
            System.out.println("ArticleListAdapter Exception A:"+e);
        }
        return convertView;
    }
    
    /**
     * Caches the four child views so findViewById runs only when a cell is inflated.
     */
    class ViewHolder {
        TextView cellTitle;
        TextView cellPubDate;
        TextView cellHits;
        ImageView cellThumb;
    }

}
