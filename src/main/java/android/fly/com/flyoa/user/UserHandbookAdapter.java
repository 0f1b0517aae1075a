/*
 * Draws one handbook row with its number, title, an arrow for rows that have children and
 * indentation by tree level. The rows and their flags come from UserHandbook, and views are
 * recycled through a ViewHolder stored as the view tag.
 */
package android.fly.com.flyoa.user;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.myui.MyAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class UserHandbookAdapter  extends MyAdapter {

    public  UserHandbookAdapter(Context context, List<ContentValues> list){
        super( context,list);
        // The image loader is set up here although the rows only use local drawables.
        imageLoader=myFunc.getImageLoader(context);
    }

    class ViewHolder {
        TextView cellNum;
        TextView cellTitle;
        ImageView cellJT;
    }

    public View getContentCellView(int position, View convertView, ViewGroup parent) {

        try{
            ViewHolder holder;
            if(convertView!= null && convertView.getTag()!= null && convertView.getTag().getClass().equals(ViewHolder.class)){
                holder = (ViewHolder)convertView.getTag();
            }
            else{
                convertView = mInflater.inflate(R.layout.user_handbook_cell, parent, false);

                holder = new ViewHolder();
                holder.cellNum=(TextView)convertView.findViewById(R.id.CellNum);
                holder.cellTitle=(TextView)convertView.findViewById(R.id.CellTitle);
                holder.cellJT=(ImageView)convertView.findViewById(R.id.CellAccessory);

                convertView.setTag(holder);
            }

            try{
                //获取行数据
                final ContentValues row_C=getItem(position);
                // A row without NumID clears the number, so a recycled view does not keep the
                // previous row's number.
                if(row_C.getAsString("NumID")!=null){
                    holder.cellNum.setText(row_C.getAsString("NumID") + "、");
                }
                else{
                    holder.cellNum.setText("");
                }
                if(row_C.getAsString("Name")!=null){
                    holder.cellTitle.setText(row_C.getAsString("Name"));
                }
                // Rows with children show an arrow whose image follows OpenStatus. Other rows hide
                // the arrow with INVISIBLE, keeping its space so titles stay aligned.
                if(row_C.getAsInteger("IsUpStep")!=null && row_C.getAsInteger("IsUpStep").intValue()==1){
                    if(row_C.getAsInteger("OpenStatus").intValue()==1){
                        holder.cellJT.setImageResource(R.drawable.user_feedback_jt_2);
                    }
                    else{
                        holder.cellJT.setImageResource(R.drawable.user_feedback_jt);
                    }
                    holder.cellJT.setVisibility(View.VISIBLE);
                }
                else{
                    holder.cellJT.setVisibility(View.INVISIBLE);
                }
                if(row_C.getAsInteger("Level")!=null){
                    // Each level below the top adds 20dp of left padding, converted to pixels by
                    // myFunc.dip2px; for example, Level 3 gives two steps, 40dp.
                    holder.cellNum.setPadding((row_C.getAsInteger("Level").intValue()-1)*myFunc.dip2px(myContext,20f),0,0,0);
                }
            }
            catch (Exception e)
            {
                System.out.println("UserHandbookAdapter Exception B:" + e);
            }
        }
        catch (Exception e)
        {
            System.out.println("UserHandbookAdapter Exception A:" + e);
        }
        return convertView;
    }
}
