/*
 * Material search screen. The user types a search string, and the search button or a pull-down
 * requests page 1 from the list API, while scrolling to the bottom requests the adapter's next
 * page. Each response reaches loadListCall, is handled on myHandler, and either replaces the
 * shared dataList (page 1) or is merged into it (later pages), after which the adapter redraws.
 * Tapping a row that has a Name copies it, with materialIndex, into the calling fragment when that
 * is ProcessBottleWaterIndex or ProcessBottleWaterAgain, then closes this screen.
 */
package android.fly.com.flyoa.process;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//物资搜索列表
public class ProcessBottleWaterSearch extends MyFragment {

    //视图对象定义

    protected PullRefreshView pullRefreshView = null;

    private EditText searchEdit;

    private ListView listView;

    private String listApiUrl = "api/oa/process/ProcessMaterialSearchList.php";

    protected ProcessBottleWaterSearchAdapter adapter = null;

    protected List<ContentValues> dataList = null;

    /**
     * Handed back unchanged as the caller's backIndex when a row is picked; nothing in this class
     * sets it, so it stays -1 unless assigned from outside.
     */
    public int materialIndex = -1;

    public String backTag = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.process_search_bottlewater, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //初始化页面
        if (isFirstStart) {
            // Built only when isFirstStart is true, so later calls keep the existing results; the
            // adapter holds this same list instance, which loadListCall fills.
            dataList = new ArrayList<ContentValues>();
            adapter = new ProcessBottleWaterSearchAdapter(myContext,dataList);
            adapter.callObject = this;
            initPage();
        }

        setNavigationTitle("物资信息");


        setBackButtonDefault();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void initPage() {
        searchEdit = (EditText) findViewById(R.id.MaterialSearch);
        Button searchBtn = (Button) findViewById(R.id.SearchBtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // A new search always restarts at page 1, which makes loadListCall clear the old
                // rows instead of merging into them.
                loadList(1);
            }
        });


        drawSearchView();


    }

    //绘制搜索界面
    public void drawSearchView() {
        //创建主体表格和下拉刷新UI
        pullRefreshView = (PullRefreshView) findViewById(R.id.PullRefreshView);
        listView = (ListView)pullRefreshView.findViewById(R.id.ListView);
        listView.setAdapter(adapter);
        adapter.setList(dataList);

        //绑定单元格点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContentValues rowContentValues = adapter.getItem(position);
                if (rowContentValues != null) {
                    listOnItemClick(position);
                }
            }
        });

        //绑定滚动事件
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //滚动到底部且有下一页时加载下一页
                if ((totalItemCount > 1) && ((firstVisibleItem + visibleItemCount) >= totalItemCount)) {
                    if (adapter.hasNextPage()) {
                        loadNextPage();
                    }
                }
            }
        });

        //绑定下拉刷新事件
        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            public void onRefresh(PullRefreshView view) {
                myHandler.postDelayed(new Runnable() {
                    public void run() {
                        refreshList();
                    }
                }, 200);
            }
        });
    }

    //从第1页开始刷新列表数据
    public void refreshList() {
        try {
            //判断网络链接是否可用
            if (!myFunc.isEnableInternet(myContext)) {
                dropHUD.showNoNetworkFail();
                // With no network no response will arrive, so the pull indicator is closed here or
                // it would stay open.
                if (pullRefreshView != null) {
                    pullRefreshView.finishRefresh();
                }
            } else {
                loadList(1);
            }
        }
        catch(Exception e) {
        }
    }

    //加载下页
    public void loadNextPage() {
        try {
            if (adapter.hasNextPage()) {
                loadList(adapter.getNextPage());
            }
        }
        catch(Exception e) {
        }
    }

    //获取指定页的列表数据
    public void loadList(int page) {
        //判断网络链接是否可用
        if (!myFunc.isEnableInternet(myContext)) {
            dropHUD.showNoNetworkFail();
            return;
        }

        //避免重复进行网络请求
        if (loadingView.isStarting == false) {
            ContentValues rowUser = user.detail();
            //===========发送数据请求
            ContentValues requestDataDic = new ContentValues();
            requestDataDic.put("MainUrl", "https://203.0.113.10/");
            requestDataDic.put("LessUrl", "https://api.oaservice.example/");
            requestDataDic.put("ScriptPath", listApiUrl);
            requestDataDic.put("Token", rowUser.getAsString("Token"));
            requestDataDic.put("Page", page);
            requestDataDic.put("PageSize",20);

            // Read again for every page request, so next-page loads use whatever text is in the
            // box at that moment.
            requestDataDic.put("SearchStr", searchEdit.getText().toString());
            // The callback is named by string, so renaming loadListCall means changing this
            // argument too.
            apiRequest.get(requestDataDic, "loadListCall");
            loadingView.startAnimation();
            //============
        }
    }

    public void loadListCall(ContentValues requestDataDic, final String returnText) {
        // All parsing and list changes run inside this Runnable on myHandler, not directly in the
        // caller's thread.
        myHandler.post(new Runnable() {
            public void run() {
                try {
                    //判断返回信息是否为空
                    if (returnText.length() == 0) {
                        dropHUD.showNetworkFail();
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(returnText);
                    //判断返回结果值是否存在
                    if (jsonObject.has("Result")) {
                        // Result 1 is success, -1 clears the cached user and asks for login, and
                        // any other value shows the server's Message; a reply without Result
                        // changes nothing visible.
                        if (jsonObject.getInt("Result") == 1) {
                            //0、获取列表值
                            JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
                            //1、获取页码信息，并更新
                            adapter.pageArr = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("PageArr"));
                            // Page 1 replaces the whole list; later pages pass each row through
                            // checkAndWriteToArr rather than appending it directly.
                            if (adapter.getThisPage() == 1) {
                                dataList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    dataList.add(myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i)));
                                }
                            } else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    adapter.checkAndWriteToArr(dataList, myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i)));
                                }
                            }
                            //2、赋值并更新
                            adapter.setList(dataList);
                            adapter.notifyDataSetChanged();
                        } else if (jsonObject.getInt("Result") == -1) {
                            user.clearUserDic();//清除本地用户缓存
                            user.checkLogin(fragmentManager);
                        } else {
                            dropHUD.showFailText(jsonObject.getString("Message"));
                        }
                    }
                } catch (Exception e) {
                    System.out.println("loadListCall Exception A:" + e);
                }
                finally {
                    // Runs on every path, including the early return and any exception, so the
                    // pull indicator and loading flag never stay stuck.
                    pullRefreshView.finishRefresh();//防止步骤出错，onListRefreshView状态不复原
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }

    protected void listOnItemClick(final Integer position) {
        ContentValues rowValues = adapter.getItem(position);
        // Rows without a Name key are ignored and the screen stays open.
        if (rowValues.containsKey("Name")) {
            if (fromFragment != null) {
                // Exact class-name comparison, so a subclass of either caller gets nothing copied
                // back.
                if(fromFragment.getClass().getName().equals(ProcessBottleWaterIndex.class.getName())){
                    ProcessBottleWaterIndex sendIndex = (ProcessBottleWaterIndex)fromFragment;
                    sendIndex.backIndex = materialIndex;
                    // The row is copied into a fresh ContentValues, so the caller does not hold
                    // the adapter's own row object.
                    sendIndex.materialInfo = new ContentValues();
                    sendIndex.materialInfo.putAll(rowValues);
                    sendIndex.backTag = "";
                }
            }
            if (fromFragment != null) {
                if(fromFragment.getClass().getName().equals(ProcessBottleWaterAgain.class.getName())){
                    ProcessBottleWaterAgain sendIndex = (ProcessBottleWaterAgain)fromFragment;
                    sendIndex.backIndex = materialIndex;
                    sendIndex.materialInfo = new ContentValues();
                    sendIndex.materialInfo.putAll(rowValues);
                    // This caller is flagged through againTag, while the Index caller instead has
                    // its backTag cleared.
                    sendIndex.againTag = "againBack";
                }
            }
            // Closes after any row with a Name, even when fromFragment is null or is neither
            // caller class.
            closeFragment();
        }



    }



}
