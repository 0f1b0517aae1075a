/*
 * Backs a ListView with a list of ContentValues records, adding paging state, a trailing "more"
 * row, an empty-state row and optional blank spacer rows. Paging lives in pageArr (ThisPage,
 * TotalPage, TotalCount), and getCount reports zero rows until pageArr holds ThisPage. With
 * hasBlankCell set, positions alternate between spacer and record, and getTruePosition maps a
 * position back to a record index. getView picks the row kind and asks getContentCellView for each
 * record row.
 */
package android.fly.com.flyoa.myui;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.imageloader.ImageLoader;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.mode.User;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;

public class MyAdapter extends BaseAdapter {
    public List<ContentValues> recordList;
    public LayoutInflater mInflater;
    public MyFunction myFunc;
    public Context myContext;
    public MyFragment callObject = null;
    public ContentValues pageArr = null;
    /**
     * When true, a spacer row comes before every record and after the last, giving 2n+1 rows for n
     * records.
     */
    public Boolean hasBlankCell = false;
    public int tag = -1;
    public ImageLoader imageLoader;
    public User user;
    public MyAdapter(Context context, List<ContentValues> list) {
        myContext = context;
        recordList = list;
        mInflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myFunc = new MyFunction();
        user = new User(myContext);
        imageLoader = myFunc.getImageLoader(context);
    }

    public void setList(List<ContentValues> list){
        recordList = list;
    }

    /**
     * Marks the list as one complete page, so isFirstLoad turns false and hasNextPage false; a
     * null recordList throws and leaves pageArr unchanged.
     */
    public void setPageArrDefault(){
        try {
            ContentValues pageArrContentValues = new ContentValues();
            pageArrContentValues.put("TotalCount",recordList.size());
            pageArrContentValues.put("ThisPage","1");
            pageArrContentValues.put("TotalPage","1");
            pageArr = pageArrContentValues;

        } catch (Exception e){}
    }

    /**
     * getCount returns 0 in the first-load state, so nothing shows before paging data is set.
     */
    public Boolean isFirstLoad(){
        Boolean isFirstLoad = true;
        try {
            if(pageArr!=null && pageArr.containsKey("ThisPage")){
                isFirstLoad = false;
            } else {
                isFirstLoad = true;
            }
        } catch (Exception e){}
        return isFirstLoad;
    }

    public Boolean hasNextPage(){
        Boolean hasNextPage = false;
        try {
            // A missing key makes getAsInteger return null, whose unboxing throws into the catch,
            // so the answer stays false; 500 loaded records also stop paging.
            if(pageArr!=null && (pageArr.getAsInteger("ThisPage") < pageArr.getAsInteger("TotalPage")) && (recordList.size() < 500)){
                hasNextPage = true;
            }
        } catch (Exception e){}
        return hasNextPage;
    }

    public Boolean hasBlankCell(){
        return hasBlankCell;
    }

    public int getThisPage(){
        int thisPage = 1;
        try {
            if(pageArr!=null ){
                thisPage = pageArr.getAsInteger("ThisPage");
            }
        } catch (Exception e){}
        return thisPage;
    }

    public int getNextPage(){
        int thisPage = 1;
        try {
            if(pageArr!=null ){
                // Capped at TotalPage: ThisPage 3 with TotalPage 3 gives 3, not 4.
                thisPage = Math.min(pageArr.getAsInteger("ThisPage")+1,pageArr.getAsInteger("TotalPage"));
            }
        } catch (Exception e){}
        return thisPage;
    }

    public int getTruePosition(int position){
        int truePosition = position;
        try {
            // With blank cells, content rows sit at the odd positions
            if(hasBlankCell == true){
                // Position 5 gives (5-1)/2 = 2, the third record; spacer position 4 gives 1 by
                // integer division.
                truePosition = (truePosition -1)/2;
            }
        } catch (Exception e) {}
        return truePosition;
    }

    @Override
    public int getCount() {
        // No first load gives 0 rows; with spacers n=3 gives 7; otherwise n plus one "more" row
        // while a next page exists, else n, or one empty-state row when n is 0.
        return isFirstLoad()?0:(hasBlankCell()?recordList.size()*2+1:(hasNextPage()?recordList.size()+1:((recordList.size()==0)?1:recordList.size())));
    }

    @Override
    public ContentValues getItem(int position) {
        ContentValues contentValues = null;
        try {
            // Positions past the list, such as the "more" row, make get throw, so null is
            // returned.
            contentValues = recordList.get(getTruePosition(position));
        } catch (Exception e){}
        return contentValues;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only record rows are clickable: odd positions with spacers, positions below n without;
        // empty-state, spacer and "more" rows are disabled.
        return hasBlankCell?(((position % 2)==1 && recordList.size()>0)?true:false):(((position < recordList.size()) && recordList.size()>0)?true:false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            // The parent must be a ListView; any other parent makes the cast throw into the catch.
            if(getCount()==1 && recordList.size()==0){
                convertView = mInflater.inflate(R.layout.public_cell_nocontent, parent, false);
                ListView listView = (ListView) parent;
                listView.setDivider(null);
                view = convertView;
            } else {
                // The "more" row is the last one: position 2n with spacers, position n without.
                if(hasNextPage() && (
                        (hasBlankCell && position == recordList.size()*2)||(!hasBlankCell && position == recordList.size()))){
                    convertView = mInflater.inflate(R.layout.public_cell_more, parent, false);
                    view = convertView;
                } else {
                    if (hasBlankCell) {
                        RelativeLayout cellView = new RelativeLayout(myContext);
                        if(hasBlankCell && (position % 2 == 0)){
                            convertView = mInflater.inflate(R.layout.public_cell_blank, parent, false);
                            convertView.setPadding(0,myFunc.dip2px(myContext,15),0,0);
                            cellView.addView(convertView);
                        } else {
                            cellView.addView(getContentCellView(position, convertView, parent));
                        }
                        ListView listView = (ListView) parent;
                        listView.setDivider(null);
                        // A one-pixel bottom line stands in for the removed divider on every row
                        // except the final spacer at 2n.
                        if (position < recordList.size()*2) {
                            View lineView = new View(myContext);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            lineView.setBackgroundColor(myContext.getResources().getColor(R.color.darkLineColor));
                            lineView.setLayoutParams(layoutParams);
                            cellView.addView(lineView);
                        }
                        view = cellView;
                    } else {
                        view = getContentCellView(position, convertView, parent);
                    }
                }
            }
        } catch (Exception e){
            // The returned view is convertView as last assigned in the try, which may be null.
            System.out.println("MyAdapter Exception:"+e);
            view = convertView;
        }
        return view;
    }

    /**
     * Ignores position and convertView; getView calls it for every record row, so overriding it
     * changes how records are drawn.
     */
    public View getContentCellView(int position, View convertView, ViewGroup parent){
        return mInflater.inflate(R.layout.public_cell_default, parent, false);
    }

    /**
     * Appends recordDic only when no entry has an equal Integer ID; an existing entry without ID
     * throws, and recordDic is then not added.
     */
    public void checkAndWriteToArr(List<ContentValues> recordArr,ContentValues recordDic){
        Boolean isExist = false;
        try {
            for (int index=0;index<recordArr.size();index++){
                ContentValues itemDic = recordArr.get(index);
                if(itemDic.getAsInteger("ID").equals(recordDic.getAsInteger("ID"))){
                    isExist = true;
                    break;
                }
            }
            if(!isExist){
                recordArr.add(recordDic);
            }
        } catch (Exception e){
            System.out.println("checkAndWriteToArr Exception:"+e);
        }
    }
}
