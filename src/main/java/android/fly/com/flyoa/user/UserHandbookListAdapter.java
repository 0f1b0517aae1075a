/*
 * A list adapter that draws each handbook row as one title line from the ContentValues rows passed
 * to MyAdapter. getContentCellView reuses a recycled view only when its tag is this adapter's
 * ViewHolder, otherwise it inflates a new cell and tags it.
 */
package android.fly.com.flyoa.user;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.myui.MyAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class UserHandbookListAdapter extends MyAdapter { public UserHandbookListAdapter(Context context, List<ContentValues> recordList) { super(context,recordList);
  imageLoader = myFunc.getImageLoader(context); }

 public View getContentCellView(int position, View convertView, ViewGroup parent) { try{ ViewHolder holder;
  // A recycled view tagged with anything other than this ViewHolder class is discarded and a fresh
  // cell is inflated.
  if (convertView == null || convertView.getTag() == null || !convertView.getTag().getClass().equals ( ViewHolder.class ) ) {
   convertView = mInflater.inflate(R.layout.user_handbook_list_cell, parent, false);
   holder = new ViewHolder();
   holder.cellTitle = (TextView) convertView.findViewById(R.id.CellTitle);
   convertView.setTag(holder);
  } else { holder = (ViewHolder) convertView.getTag(); }
  try{
   final ContentValues rowContentValues = this.getItem(position);
   // Rows without a Title leave the text as it was, which on a reused cell is the earlier row's
   // title.
   if ( rowContentValues.getAsString("Title") != null ) {
    holder.cellTitle.setText("● " + rowContentValues.getAsString("Title")); } 
   
  }
  catch (Exception e2) { System.out.println("UserHandbookListAdapter Exception B:" + e2); } }
  catch (Exception e) { System.out.println("UserHandbookListAdapter Exception A:" + e); }
  return convertView; }
 
 class ViewHolder { TextView cellTitle; }
 
}
