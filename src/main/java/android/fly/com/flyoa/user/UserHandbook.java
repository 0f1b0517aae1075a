/*
 * Shows a handbook as a collapsible tree of columns. loadData requests the whole flat column list,
 * and loadDataCall stores every row in dataSourceList. It marks rows that have children, numbers
 * the top-level rows and copies them into dataList, which the adapter draws. clickRow toggles a
 * parent row, showing its direct children or hiding all its descendants, and opens
 * UserHandbookList for a row without children. dataList holds the same ContentValues objects as
 * dataSourceList, so a flag changed on a row is seen through both lists.
 */
package android.fly.com.flyoa.user;

import android.content.ContentValues;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myview.PullRefreshView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserHandbook  extends MyFragment {
    private ListView listView;
    PullRefreshView pullRefreshView = null;
    /**
     * Every row from the server in arrival order, shown or not, with the ShowStatus, IsUpStep,
     * OpenStatus and NumID flags kept on each row.
     */
    private List<ContentValues> dataSourceList;
    /**
     * The rows currently visible, rebuilt from dataSourceList after each toggle.
     */
    private List<ContentValues> dataList;
    private UserHandbookAdapter adapter =null;
    /**
     * The Level value that marks root rows; root rows are always visible.
     */
    private int topLevel=1;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_handbook, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The lists and adapter are created only on the first start, so a recreated view
        // reattaches the data already loaded.
        if (isFirstStart) {
            dataSourceList = new ArrayList<ContentValues>();
            dataList = new ArrayList<ContentValues>();
            adapter = new UserHandbookAdapter(myContext, dataList);
        }

        setNavigationTitle("工作手册");
        setBackButtonDefault();

        pullRefreshView = (PullRefreshView)findViewById(R.id.PullRefreshView);
        listView = (ListView)pullRefreshView.findViewById(R.id.ListView);
        listView.setAdapter(adapter);

        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView pullRefreshView) {
                // The reload after a pull runs 200ms later through myHandler rather than inside
                // the pull callback.
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                }, 200);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row clicks are ignored while the user is not logged in.
                if (user.isLogin()) {
                    clickRow(position);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });

        // The first load is deferred by 500ms after the view is set up.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 500);
    }

    @Override
    public void onFragmentManagerBackStackChanged() {
        super.onFragmentManagerBackStackChanged();
        // When this fragment becomes truly visible again after a back-stack change, the pull
        // indicator is stopped and the list redrawn.
        if(isTrueVisible()){
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullRefreshView.finishRefresh();
                    adapter.notifyDataSetChanged(); //更新ListView
                }
            }, 500);
        }
    }

    /**
     * The index refers to dataList, the visible rows, and the clicked row is found again in
     * dataSourceList by ID.
     */
    public void clickRow(int index) {
        try{
            ContentValues rowValue=dataList.get(index);
            Integer rowID = rowValue.getAsInteger("ID");
            int openStatus=0;
            Boolean isUpStep=false;
            int numIDLevel2=0;
            // openStatus starts at 0 and is set only when the loop reaches the clicked row. So
            // rows before it, and every row when closing, go through the hide branch, and only
            // rows after it can be shown.
            for (int i = 0; i < dataSourceList.size(); i++) {
                ContentValues rowDic = dataSourceList.get(i);
                //点击行自身
                if(Objects.equals(rowDic.getAsInteger("ID"), rowID)){
                    // Only rows marked IsUpStep toggle; a row without children leaves isUpStep
                    // false and is opened below instead.
                    if(rowDic.getAsInteger("IsUpStep")!=null && rowDic.getAsInteger("IsUpStep").intValue()==1){
                        if(rowDic.getAsInteger("OpenStatus").intValue()==1){
                            rowDic.put("OpenStatus",0);
                            openStatus=0;
                        }
                        else{
                            rowDic.put("OpenStatus",1);
                            openStatus=1;
                        }
                        isUpStep=true;
                    }
                    else{
                        isUpStep=false;
                    }
                }
                else{
                    //显示所有下级
                    if(openStatus==1){
                        // Opening shows only direct children and numbers them under the parent in
                        // list order. For example, parent NumID "2" gives its children "2.1",
                        // "2.2" and so on.
                        if(Objects.equals(rowDic.getAsInteger("UpColumnID"), rowID)){
                            rowDic.put("ShowStatus",1);

                            numIDLevel2++;
                            rowDic.put("NumID", rowValue.getAsString("NumID") + "." + numIDLevel2);
                        }
                    }
                    //隐藏所有下级
                    else{
                        // Closing hides every row whose UpColumnIDString contains the clicked ID
                        // between pipes, such as "|7|" for ID 7. Their OpenStatus is reset so a
                        // reopened branch starts collapsed.
                        if(rowDic.getAsString("UpColumnIDString").contains("|"+rowID+"|")){
                            rowDic.put("ShowStatus",0);
                            if(rowDic.getAsInteger("OpenStatus")!=null){
                                rowDic.put("OpenStatus",0);
                            }
                        }
                    }
                }
            }


            if(isUpStep){
                dataList.clear();
                for (int i = 0; i < dataSourceList.size(); i++) {
                    ContentValues rowDic = dataSourceList.get(i);
                    // The visible list is rebuilt from every shown row plus all top-level rows,
                    // keeping dataSourceList order.
                    if(rowDic.getAsInteger("ShowStatus").intValue()==1 || rowDic.getAsInteger("Level").intValue()==topLevel){
                        dataList.add(rowDic);
                    }
                }

                adapter.setList(dataList);
                adapter.notifyDataSetChanged();
            }
            else{
                //打开
                Bundle bundle=new Bundle();
                // A row without children opens its article list, passing its ID as ColumnID.
                bundle.putString("ColumnID", rowValue.getAsString("ID"));
                startFragment(new UserHandbookList(),bundle);
            }
        }
        catch (Exception e){

        }
    }

    /**
     * When there is no internet the pull indicator is stopped here, because no reply will come to
     * stop it.
     */
    public void refreshData() {
        try{
            if (!myFunc.isEnableInternet(myContext)) {
                dropHUD.showNoNetworkFail();
                if (pullRefreshView != null) {
                    pullRefreshView.finishRefresh();
                }
            } else {
                loadData();
            }
        }
        catch (Exception e){

        }
    }

    public void loadData(){
        if (!myFunc.isEnableInternet(myContext)) {
            dropHUD.showNoNetworkFail();
        } else {
            // No request is sent while loadingView is already running, which prevents two loads in
            // flight at once.
            if (!loadingView.isStarting) {
                ContentValues rowUser=user.detail();
                ContentValues requestDataDic=new ContentValues();
                requestDataDic.put("MainUrl", "https://203.0.113.10/");
                requestDataDic.put("LessUrl", "https://api.oa-service.example/");
                requestDataDic.put("ScriptPath", "api/oa/handbook/UserHandbook.php");
                requestDataDic.put("Token", rowUser.getAsString("Token"));
                // loadDataCall is named as the callback that apiRequest calls with the reply.
                apiRequest.get(requestDataDic, "loadDataCall");
                loadingView.startAnimation();
            }
        }
    }
    public void loadDataCall(ContentValues requestDataDic, final String returnText) {
        myHandler.post(new Runnable() {
            public void run() {
                try{
                    if(returnText.length()!=0){
                        JSONObject jsonObject=new JSONObject(returnText);
                        if(jsonObject.has("Result")){
                            if(jsonObject.getInt("Result")==1){
                                JSONArray jsonArray=jsonObject.getJSONArray("ResultArr");
                                // The page info is copied to the adapter, and both lists are
                                // cleared before the rows are rebuilt from this reply.
                                adapter.pageArr=myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("PageArr"));
                                dataList.clear();
                                dataSourceList.clear();
                                for (int i=0;i<jsonArray.length();i++){
                                    ContentValues rowValue=myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i));
                                    // Every row starts hidden; only top-level rows are added to
                                    // dataList below.
                                    rowValue.put("ShowStatus",0);
                                    adapter.checkAndWriteToArr(dataSourceList,rowValue);
                                }

                                // Each row is a parent when any row's UpColumnIDString holds its
                                // ID between pipes. The inner loop stops at the first match, and
                                // such rows start closed. The check compares every pair of rows,
                                // so its work grows with the square of the row count.
                                int numID = 0;
                                for (int i = 0; i < dataSourceList.size(); i++) {
                                    ContentValues rowDic = dataSourceList.get(i);
                                    for (int j = 0; j < dataSourceList.size(); j++) {
                                        if(dataSourceList.get(j).getAsString("UpColumnIDString").contains("|"+rowDic.getAsInteger("ID")+"|") ){
                                            rowDic.put("IsUpStep",1);//拥有下级 对应图标转向
                                            rowDic.put("OpenStatus",0);
                                            break;
                                        }
                                    }

                                    // Top-level rows are numbered 1, 2, 3 in list order, and their
                                    // children are numbered from these when opened.
                                    if(rowDic.getAsInteger("Level").intValue()==topLevel){
                                        numID=numID+1;
                                        rowDic.put("NumID",numID);
                                        dataList.add(rowDic);
                                    }
                                }

                                adapter.setList(dataList);
                                adapter.notifyDataSetChanged();
                            }
                            else if(jsonObject.getInt("Result") == -1) {
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            }
                            else{
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                        }
                    }
                    else{
                        dropHUD.showNetworkFail();
                    }
                }
                catch (Exception e)
                {
                    System.out.println("loadDataCall Exception A:" + e);
                }
                finally {
                    // The finally block stops the pull indicator and the loading animation
                    // whatever the outcome, including an exception or a failed result.
                    pullRefreshView.finishRefresh();
                    if(loadingView.isStarting){
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }

    public void openByLinkUrl(JSONObject openPageDic){
        super.openByLinkUrl(openPageDic);
    }

}
