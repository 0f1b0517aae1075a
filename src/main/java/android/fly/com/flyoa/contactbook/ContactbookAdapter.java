/*
 * Renders a flat list of ContentValues rows as an expandable contact tree, and edits that list in
 * place to expand or collapse its branches. Each row's Level chooses its cell. Rows below 3 get a
 * left expand arrow and a count. Other rows get a mobile number, a right arrow and a blog button.
 * Indentation grows with the level. The add methods insert child rows directly after their parent,
 * and the matching remove methods prune them again, all working on the caller's own list object.
 */
package android.fly.com.flyoa.contactbook;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.myui.MyAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ContactbookAdapter extends MyAdapter {

    /**
     * Besides handing the context and rows to MyAdapter, this fetches an image loader from myFunc
     * into the inherited imageLoader field.
     */
    public ContactbookAdapter(Context m_Context, List<ContentValues> m_Array) {
        super(m_Context, m_Array);
        imageLoader = myFunc.getImageLoader(m_Context);//获取图片加载对象
    }
    /**
     * Holds the four child views found at inflation, so a recycled cell can be rebound without
     * repeating the lookups; it travels as the cell view's tag.
     */
    class ViewHolder {
        ImageView cellLeftJT;
        TextView cellTitle;
        ImageView cellJT;
        TextView cellRightText;
    }
    @Override
    public View getContentCellView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder cell = null;
            // Reinflates when there is nothing to recycle, or when the recycled view's tag is
            // missing or of another class, so the cast in the else branch only ever sees a
            // ViewHolder.
            if (convertView == null || convertView.getTag() == null || !convertView.getTag().getClass().equals(ViewHolder.class)) {
                //如果convertView为空或者convertView里面的数据被挤掉，就重新初始化convertView
                //获取要加载的布局方式
                convertView = mInflater.inflate(R.layout.contactbook_cell, parent, false);
                cell = new ViewHolder();
                //获取布局里各个控件的地址
                cell.cellLeftJT =(ImageView) convertView.findViewById(R.id.CellLeftJT);
                cell.cellTitle =(TextView) convertView.findViewById(R.id.CellTitle);
                cell.cellJT = (ImageView) convertView.findViewById(R.id.CellAccessory);
                cell.cellRightText =(TextView) convertView.findViewById(R.id.CellRightText);
                //把初始化成功的convertView数据集放到convertView里
                convertView.setTag(cell);
            } else {
                //获取当前要使用的布局的数据集
                cell = (ViewHolder) convertView.getTag();
            }
            // The inner try keeps a binding failure from losing the inflated view: the exception
            // is printed and the cell, possibly only partly bound, is still returned.
            try {
                //获取集合数组里面要使用的数据字典
                ContentValues rowContentValues = getItem(position);
                //根据获取到的数据字典给布局里的各个控件赋值
                if (rowContentValues.getAsString("Name") != null) {//获取标题
                    cell.cellTitle.setText(rowContentValues.getAsString("Name"));
                }
                //判断右侧要显示什么（如果是公司或部门显示人数，如果是用户显示电话）
                if (rowContentValues.getAsInteger("Level") != null && rowContentValues.getAsInteger("Level") < 3 ) {//如果是公司、部门、都要开启箭头点击事件，并且右侧要显示人数
                    //如果是部门则渲染左侧的箭头图标（如果展开了则渲染圆点箭头，否则渲染三角箭头）
                    if (rowContentValues.getAsInteger("OpenStatus") == 1) {
                        // Reached only for a non-null Level below 3; rows with no Level fall to
                        // the user branch instead. OpenStatus 1 selects the expanded-arrow icon
                        // and any other value the collapsed one.
                        cell.cellLeftJT.setImageResource(R.drawable.contactbook_jt_2);
                    } else {
                        cell.cellLeftJT.setImageResource(R.drawable.contactbook_jt);
                    }
                    //获取人数
                    if (rowContentValues.getAsString("UserCount") != null) {
                        cell.cellRightText.setText(rowContentValues.getAsString("UserCount"));
                    } else {
                        // Clearing matters because a recycled cell would otherwise keep the
                        // previous row's count.
                        cell.cellRightText.setText("");
                    }
                    //右侧文本不留边距
                    cell.cellRightText.setPadding(0, 0, 0, 0);
                    //销毁右侧箭头
                    cell.cellJT.setVisibility(android.view.View.INVISIBLE);
                    // INVISIBLE rather than GONE keeps the right arrow's space reserved; each
                    // branch sets both arrows explicitly because cells are recycled.
                    cell.cellLeftJT.setVisibility(android.view.View.VISIBLE);

                } else {//如果是用户、都不需要进行点击事件，并且右侧要现实手机号
                    if (rowContentValues.getAsString("Mobile") != null) {//获取手机号
                        cell.cellRightText.setText(rowContentValues.getAsString("Mobile"));
                    } else {
                        // Blanked for the same recycling reason; the 25dp right padding set next
                        // leaves room for the visible right arrow.
                        cell.cellRightText.setText("");
                    }
                    //右侧文本给右侧箭头留出位置
                    cell.cellRightText.setPadding(0, 0, myFunc.dip2px(myContext,25), 0);
                    //销毁左侧箭头
                    cell.cellJT.setVisibility(android.view.View.VISIBLE);
                    cell.cellLeftJT.setVisibility(android.view.View.INVISIBLE);
                }
                //设置左侧需要留空的位置（根据层级做出不同的留空）
                if (rowContentValues.getAsInteger("Level") != null) {
                    //取出左侧控件的布局对象
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cell.cellLeftJT.getLayoutParams();
                    //设置左侧边距
                    lp.setMargins(myFunc.dip2px(myContext,10)+(rowContentValues.getAsInteger("Level")-1)*myFunc.dip2px(myContext,20),0,0,0);
                    //写入布局
                    cell.cellLeftJT.setLayoutParams(lp);
                }
                //获取博客按钮
                Button weiboLink =(Button) convertView.findViewById(R.id.CellWeiboLink);
                //如果是员工层级则需要显示博客按钮
                if (rowContentValues.getAsInteger("Level")!=null && rowContentValues.getAsInteger("Level") >= 3 ) {
                    //赋值按钮标识
                    weiboLink.setTag(rowContentValues.getAsString("ID"));
                    //设置皮肤
                    weiboLink.setBackgroundResource(R.drawable.contactbook_blog_link);
                    //显示按钮
                    weiboLink.setVisibility(android.view.View.VISIBLE);
                    //设置左侧留空减少30，保证按钮位置合理
                    //取出左侧控件的布局对象
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cell.cellLeftJT.getLayoutParams();
                    // Overrides the margin set just above, pulling user rows 30dp left to make
                    // room for the blog button. Level 3 gives (3-1)*20-30 = 10dp, the same as a
                    // Level 1 row gets from 10+(1-1)*20, while Level 2 rows sit at 30dp.
                    lp.setMargins((rowContentValues.getAsInteger("Level")-1)*myFunc.dip2px(myContext,20)-myFunc.dip2px(myContext,30),0,0,0);
                    cell.cellLeftJT.setLayoutParams(lp);
                    //重写按钮的点击事件
                    weiboLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            // The button passed on carries the row's ID string in its tag, so the
                            // method named weiboBtnClick on callObject can read which user was
                            // tapped.
                            myFunc.callMethod(callObject, "weiboBtnClick", weiboLink);
                        }
                    });

                } else {//如果不是员工层级隐藏按钮
                    // GONE for company and department rows, and for rows with no Level, so the
                    // hidden button takes no space.
                    weiboLink.setVisibility(android.view.View.GONE);
                }
            }catch(Exception e){
                System.out.println("ContactbookAdapter Exception B:"+e);
            }
        }catch(Exception e){
            // If inflation or the lookups fail, the error is printed and convertView is returned
            // as it stands.
            System.out.println("ContactbookAdapter Exception A:"+e);
        }
        return convertView;
    }
    /**
     * addDepArrToArr
     * 添加部门数组到用户组
     * @param arr 集合数组(用户数据及公司)
     * @param depArr 部门数组
     * @return void
     */
    public void addDepArrToArr(List<ContentValues> arr,List<ContentValues> depArr){
        try{
            // The result is built in a separate list and then copied back into arr, so the
            // caller's own list object is updated in place.
            ArrayList<ContentValues> arr_Temp=new ArrayList<ContentValues>();
            /**
             * Part 1 :
             *    塞当前显示的组中的公司和部门到临时数组中
             */
            for(int i=0;i<arr.size();i++){
                ContentValues thisDic=arr.get(i);
                arr_Temp.add(thisDic);
                //判断当前组中是否具有部门，如果有则追加到当前
                for(int j=0;j<depArr.size();j++){
                    ContentValues dic=depArr.get(j);
                    // A department follows a Level 1 row when its CompanyID equals that row's ID,
                    // in depArr order. For example, arr [company 5, company 7] with depArr [dept A
                    // of 7, dept B of 7] becomes [company 5, company 7, A, B].
                    if((thisDic.getAsInteger("Level")==1)&&(thisDic.getAsInteger("ID").equals(dic.getAsInteger("CompanyID")))){
                        arr_Temp.add(dic);
                    }
                }
            }
            /**
             * Part 2 :
             *  把临时数组数据填充回到当前组中
             */
            //清空数组
            arr.clear();
            //把临时数组里面的数据塞回原始数组
            for(int i=0;i<arr_Temp.size();i++){
                ContentValues thisDic=arr_Temp.get(i);
                arr.add(thisDic);
            }
        }catch(Exception e){
            // Failures are printed, such as a row with no Level, or a Level 1 row with no ID. If
            // the failure comes before the clear, arr keeps its old contents.
            System.out.println("addDepDicToArr Exception:"+e);
        }
    }
    /**
     * removeDepArrFromArr
     * 从数组中移除部门
     * @param arr 集合数组(用户数据及公司)
     * @param companyID 公司ID
     * @return void
     */
    public void removeDepArrFromArr(List<ContentValues> arr,Integer companyID){
        try{
            // Reads from a snapshot so that removing from arr does not shift the positions being
            // read.
            ArrayList<ContentValues> arr_Temp=new ArrayList<ContentValues>();
            /**
             * Part 1
             *  把原集合填充到临时集合中
             */
            for(int i=0;i<arr.size();i++) {
                ContentValues thisDic=arr.get(i);
                arr_Temp.add(thisDic);
            }
            /**
             * Part 2
             *  移除arr集合中部门数据
             */
            //定义要排除的部门ID
            Integer depID = 0;
            //判断是否需要排除部门
            for (int i = 0; i < arr_Temp.size(); i++) {
                ContentValues thisDic = arr_Temp.get(i);
                // List.remove(Object) drops the first element equal to this row, by ContentValues
                // equality.
                if( (thisDic.getAsInteger("Level") == 2) && (thisDic.getAsInteger("CompanyID").equals(companyID)) ){
                    depID=thisDic.getAsInteger("ID");
                    arr.remove(thisDic);
                }
                //由于在移除部门的时候，部门下面的人缺失了标识，导致无法准确移除
                if(thisDic.getAsInteger("Level") == 3 && depID!=0){//但是如果有部分被移除则可以通过是否需要移除的部门ID来确认部门下的人是否被移除
                    // Users are matched against depID, the latest department removed so far, so
                    // only users listed after that department go. For example, [company 7, dept 3
                    // of company 7, user with DepID 3] with companyID 7 leaves [company 7]. Zero
                    // means no department has been removed yet.
                    if(thisDic.getAsInteger("DepID").equals(depID)){
                        arr.remove(thisDic);
                    }
                }
            }

        }catch(Exception e){
            // Rows removed before an exception stay removed; the error is only printed.
            System.out.println("removeDepArrFromArr Exception:"+e);
        }
    }
    /**
     * addUserArrToArr
     * 添加员工到组中
     * @param arr 集合数组(用户数据及公司)
     * @param userArr 用户数组
     * @return void
     */
    public void addUserArrToArr(List<ContentValues> arr,List<ContentValues> userArr){
        try{
            // Same structure as addDepArrToArr, but Level 2 rows are the parents and users attach
            // through DepID.
            ArrayList<ContentValues> arr_Temp=new ArrayList<ContentValues>();
            /**
             * Part 1 :
             *    塞当前显示的组中的部门和用户到临时数组中
             */
            for(int i=0;i<arr.size();i++){
                ContentValues thisDic=arr.get(i);
                arr_Temp.add(thisDic);
                //判断当前组中是否具有员工，如果有则追加到当前
                for(int j=0;j<userArr.size();j++){
                    ContentValues dic=userArr.get(j);
                    // For example, [dept 3, dept 4] with userArr [u1 of dept 4, u2 of dept 3]
                    // becomes [dept 3, u2, dept 4, u1].
                    if((thisDic.getAsInteger("Level")==2)&&(thisDic.getAsInteger("ID").equals(dic.getAsInteger("DepID")))){
                        arr_Temp.add(dic);
                    }
                }
            }
            /**
             * Part 2 :
             *  把临时数组数据填充回到当前组中
             */
            //清空数组
            arr.clear();
            //把临时数组里面的数据塞回原始数组
            for(int i=0;i<arr_Temp.size();i++){
                ContentValues thisDic=arr_Temp.get(i);
                arr.add(thisDic);
            }
        }catch(Exception e){
            // If the failure comes before the clear, arr is left unchanged.
            System.out.println("addUserArrToArr Exception:"+e);
        }
    }
    /**
     * removeUserArrFromArr
     * 从数组中移除部门下的用户
     * @param arr 集合数组(用户数据及公司)
     * @param depID 部门ID
     * @return void
     */
    public void removeUserArrFromArr(List<ContentValues> arr,Integer depID){
        try{
            // A snapshot again keeps removal from disturbing the loop.
            ArrayList<ContentValues> arr_Temp=new ArrayList<ContentValues>();
            /**
             * Part 1
             *  把原集合填充到临时集合中
             */
            for(int i=0;i<arr.size();i++) {
                ContentValues thisDic=arr.get(i);
                arr_Temp.add(thisDic);
            }
            /**
             * Part 2
             *  移除arr集合中用户数据
             */
            //判断是否需要排除该部门下的用户
            for(int i=0;i<arr_Temp.size();i++) {
                ContentValues thisDic=arr_Temp.get(i);
                // Removes every Level 3 row whose DepID equals depID, wherever it sits; rows of
                // other levels are not touched.
                if( (thisDic.getAsInteger("Level") == 3) && (thisDic.getAsInteger("DepID").equals(depID)) ){
                    arr.remove(thisDic);
                }
            }

        }catch(Exception e){
            // Rows removed before a failure stay removed.
            System.out.println("removeUserArrFromArr Exception:"+e);
        }
    }



}
