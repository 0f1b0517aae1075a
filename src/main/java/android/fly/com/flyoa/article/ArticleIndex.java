/*
 * Shows articles split into columns: one page of a PageScrollView per column, with the
 * MyButtonColumn tab bar kept in step. Column rows come from the Column model and are cached in
 * columnArr. Each column's pull-to-refresh list, row list and adapter are built the first time its
 * page is asked for. They are then kept in maps keyed "Column_" plus the column ID. Page changes,
 * reaching the list bottom and pulls all call loadArticle with a column ID, and one request runs
 * at a time across all columns. loadArticleCall reads ColumnID back from the request to find which
 * column the reply fills.
 */
package android.fly.com.flyoa.article;

import android.content.ContentValues;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.mode.Column;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myview.MyButtonColumn;
import android.fly.com.flyoa.myview.MyButtonColumnListener;
import android.fly.com.flyoa.myview.PageScrollView;
import android.fly.com.flyoa.myview.PageScrollViewListener;
import android.fly.com.flyoa.myview.PullRefreshView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleIndex extends MyFragment {
    private PageScrollView mainPageScrollView;//主滚动页
    private MyButtonColumn columnButtonColumn;
    private Column column;//资讯栏目模型
    private List<ContentValues> columnArr;//资讯栏目数组
    private List<String> columnNameArr;//资讯栏目
    /**
     * Holds the same PullRefreshView objects as pullRefreshViewHashMap. This map is checked to
     * decide whether a column's view still has to be built.
     */
    private HashMap<String,PullRefreshView> columnSonViewDic;//各资讯栏目
    /**
     * Index into columnArr; also the page shown first and the only column whose new view loads
     * itself.
     */
    private int columnIndex = 0;//当前选择的栏目

    /**
     * These three maps are filled together by drawColumnSonView under one key, so a column has an
     * entry in all three or in none.
     */
    private HashMap<String, PullRefreshView> pullRefreshViewHashMap = null;
    private HashMap<String, List<ContentValues>> dataListHashMap = null;
    private HashMap<String, ArticleListAdapter> adapterHashMap = null;

    //资讯首页
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.article_index, container, false);
    }

    //加载完成
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built once per fragment instance. When the view is recreated, the columns, built column
        // views and loaded rows are reused, and columnIndex keeps the last selected column.
        if(isFirstStart) {
            column = new Column(myContext);
            columnIndex = 0;
            columnArr = new ArrayList<ContentValues>();
            columnNameArr = new ArrayList<String>();
            columnSonViewDic = new HashMap<String, PullRefreshView>();
            pullRefreshViewHashMap = new HashMap<String, PullRefreshView>();
            dataListHashMap = new HashMap<String, List<ContentValues>>();
            adapterHashMap = new HashMap<String, ArticleListAdapter>();
        }

        // reloadColumnView has to run before drawMainPageScrollView: it fills columnArr and
        // columnNameArr, which totalPage, viewForPage and the column keys read.
        columnButtonColumn = (MyButtonColumn)findViewById(R.id.ColumnButtonColumn);
        mainPageScrollView = (PageScrollView)findViewById(R.id.PageScrollView);
        //标题
        setNavigationTitle("资讯");
        //左按钮
        setBackButtonDefault();

        //加载栏目
        reloadColumnView();
        //加载页面
        drawMainPageScrollView();
    }

    @Override
    public void onFragmentManagerBackStackChanged() {
        super.onFragmentManagerBackStackChanged();
        if(isTrueVisible()) {
            // Runs 500 ms later. If the current column's view was never built, the adapter lookup
            // gives null and the exception is swallowed.
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        String columnSign = currentColumnSign();
                        ArticleListAdapter adapter = adapterHashMap.get(columnSign);
                        PullRefreshView pullRefreshView = pullRefreshViewHashMap.get(columnSign);
                        adapter.notifyDataSetChanged();
                        //停止刷新
                        pullRefreshView.finishRefresh();
                        //stopAnimation
                        if(loadingView.isStarting) {
                            loadingView.stopAnimation();
                        }
                    }catch (Exception exception) {}
                }
            },500);
        }
    }

    //重新加载栏目
    public void reloadColumnView() {
        // Emptying columnArr makes currentColumnNameArr fetch the columns again from the Column
        // model.
        columnArr.clear();
        //样式
        columnButtonColumn.itemSelectedIndex = columnIndex;
        columnButtonColumn.itemTitleArr = currentColumnNameArr();
        columnButtonColumn.setDefault(1);
        columnButtonColumn.reloadData();
        //点击
        if(columnButtonColumn.myButtonColumnListener == null) {
            columnButtonColumn.setMyButtonColumnListener(new MyButtonColumnListener() {
                @Override
                public void itemClick(int itemIndex) {
                    //跳转
                    if(mainPageScrollView.nowPage != columnButtonColumn.itemSelectedIndex) {
                        mainPageScrollView.selectPage(columnButtonColumn.itemSelectedIndex);
                    }
                }
            });
        }
    }

    //当前栏目数组
    public List<String> currentColumnNameArr() {
        // Fetches only when columnArr is empty; otherwise it returns the cached names, which stay
        // index-aligned with columnArr.
        if (columnArr.size() == 0) {
            columnNameArr.clear();
            ContentValues searchDic = new ContentValues();
            // Up to 100 columns from page 1. The last element of the returned list is removed, and
            // only the elements before it become columns.
            List<ContentValues> listDic = column.pageList(1, 100, searchDic);
            listDic.remove(listDic.size() - 1);
            for (int i = 0; i < listDic.size(); i++) {
                ContentValues rowContentValues = listDic.get(i);
                columnArr.add(rowContentValues);
                columnNameArr.add(rowContentValues.getAsString("Name"));
            }
        }
        return columnNameArr;
    }

    //加载主滚动页
    public void drawMainPageScrollView() {
        //滚动
        mainPageScrollView.setPageScrollViewListener(new PageScrollViewListener() {
            //返回第page页的View
            @Override
            public View viewForPage(int page) {
                // Builds the column's view on first use, then wraps the cached view in a fresh
                // LinearLayout.
                String columnSign = columnSignByColumnIndex(page);
                //点此加载
                if(columnSonViewDic.containsKey(columnSign) == false) {
                    columnSonViewDic.put(columnSign,drawColumnSonView(page));
                }
                LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.public_linearlayout, null, false);
                LinearLayout parentLayout = (LinearLayout) columnSonViewDic.get(columnSign).getParent();
                // A View can have only one parent, and addView throws IllegalStateException
                // otherwise, so the cached view is first detached from whatever container held it
                // before.
                if(parentLayout != null) {
                    parentLayout.removeView(columnSonViewDic.get(columnSign));
                }
                linearLayout.addView(columnSonViewDic.get(columnSign));
                return linearLayout;
            }
            @Override
            public int totalPage() {
                // One page per column name.
                return columnNameArr.size();
            }
            @Override
            public boolean showPageControll() {
                return false;
            }
            @Override
            public int defaultPage() {
                // Opens on the last selected column.
                return columnIndex;
            }
            @Override
            public void changeViewTag(View view, final int fromTag, final int toTag) {
                // Reuses a container the scroll view already has for another page: its contents
                // are replaced by the toTag column's cached view, which is built if needed.
                try {
                    String columnSign = columnSignByColumnIndex(toTag);
                    //点此加载
                    if(columnSonViewDic.containsKey(columnSign) == false) {
                        columnSonViewDic.put(columnSign,drawColumnSonView(toTag));
                    }
                    LinearLayout linearLayout = (LinearLayout) view;
                    linearLayout.removeAllViews();
                    //先从原父布局移除再添加
                    LinearLayout parentLayout = (LinearLayout) columnSonViewDic.get(columnSign).getParent();
                    if(parentLayout != null) {
                        parentLayout.removeView(columnSonViewDic.get(columnSign));
                    }
                    linearLayout.addView(columnSonViewDic.get(columnSign));
                }catch (Exception exception) {
                    System.out.println(exception);
                }
            }
            @Override
            public void changeToPage(int page) {
                //栏目模型样式选中
                if(columnButtonColumn.itemSelectedIndex != page) {
                    columnButtonColumn.selectItem(page);
                }
                columnIndex = page;
                try {
                    String columnSign = columnSignByColumnIndex(page);
                    ArticleListAdapter adapter = adapterHashMap.get(columnSign);
                    // If this column's view is not built yet, adapter is null and nothing loads
                    // here. drawColumnSonView's delayed load covers that case, because columnIndex
                    // already equals its tag.
                    if(adapter != null) {
                        //加载首页
                        if(adapter.isFirstLoad()) {
                            // Page 1 is requested only when the adapter reports isFirstLoad.
                            ContentValues rowColumn = columnArr.get(page);
                            loadArticle(rowColumn.getAsInteger("ID"), 1);
                        }
                    }
                }catch (Exception exception){}
            }
            @Override
            public int autoScrollSeconds() {
                return 0;
            }
        });
        //加载
        mainPageScrollView.reloadData();
    }

    //当前栏目子页面
    public PullRefreshView drawColumnSonView(final int tag){
        // The key comes from columnArr: if columnArr[2] has ID 7, all three maps store this column
        // under Column_7.
        String columnSign = columnSignByColumnIndex(tag);
        final ContentValues rowColumn = columnArr.get(tag);

        //资讯列表View
        final PullRefreshView pullRefreshView = (PullRefreshView)mInflater.inflate(R.layout.public_pullrefreshview, null, false);
        // Fills the LinearLayout that viewForPage and changeViewTag wrap it in.
        pullRefreshView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        pullRefreshView.setTag(tag);

        //数据container
        List<ContentValues> dataList = new ArrayList<ContentValues>();
        //ListView 内容
        final ArticleListAdapter adapter = new ArticleListAdapter(myContext, dataList);
        final ListView listView = (ListView)pullRefreshView.findViewById(R.id.ListView);
        listView.setAdapter(adapter);

        //容器
        dataListHashMap.put(columnSign,dataList);
        // Stored before any load starts, so loadArticleCall can find this column's list, adapter
        // and view by key.
        adapterHashMap.put(columnSign,adapter);
        pullRefreshViewHashMap.put(columnSign,pullRefreshView);

        //列表滚动默认
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            //firstVisibleItem:第一个可见项在Adapter中的索引 visibleItemCount:可见项个数. totalItemCount:总条数
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Same bottom-of-list check as in ArticleHelp, but it asks for this column's next
                // page by its ID.
                if (totalItemCount>1 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if(adapter.hasNextPage()) {
                        loadNextPage(rowColumn.getAsInteger("ID"));
                    }
                }
            }
        });

        //刷新
        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView view) {
                // A pull reloads page 1 of this column only.
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //刷新
                        refreshArticle(rowColumn.getAsInteger("ID"));
                    }
                }, 200);
            }
        });

        //点击跳转到资讯
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    ContentValues rowContentValues = adapter.getItem(i);
                    if(rowContentValues != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("ColumnID", rowContentValues.getAsString("ColumnID"));
                        bundle.putString("ArticleID", rowContentValues.getAsString("ID"));
                        startFragment(new ArticleShow(), bundle);
                    }
                }catch (Exception exception) {}
            }
        });

        //显示
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Loads only if this column is still selected 200 ms later; otherwise changeToPage
                // loads it once it is selected.
                if(tag == columnIndex){
                    ContentValues rowFirstColumn = columnArr.get(tag);
                    //加载
                    loadArticle(rowFirstColumn.getAsInteger("ID"),1);
                }
            }
        }, 200);

        return pullRefreshView;
    }

    //当前的栏目标记
    public String currentColumnSign(){
        return columnSignByColumnIndex(columnIndex);
    }

    //栏目标记
    public String columnSignByColumnIndex(int index){
        // index must lie within columnArr, or get throws.
        ContentValues rowColumn = columnArr.get(index);
        return "Column_" + rowColumn.getAsString("ID");
    }

    //栏目标记
    public String columnSignByColumnID(int columnID){
        // Gives the same key as columnSignByColumnIndex for the same column, so a reply carrying
        // only ColumnID finds the entries stored by index.
        return "Column_" + columnID;
    }

    //点击了刷新
    public void refreshArticle(final int columnID) {
        try {
            if(myFunc.isEnableInternet(myContext) == false) {
                dropHUD.showNoNetworkFail();
                // Offline, no request is sent, so this column's spinner is stopped here.
                String columnSign = columnSignByColumnID(columnID);
                PullRefreshView pullRefreshView = pullRefreshViewHashMap.get(columnSign);
                if(pullRefreshView != null) {
                    pullRefreshView.finishRefresh();
                }
            }else {
                //加载
                loadArticle(columnID, 1);
            }
        }catch (Exception exception) {}
    }

    //加载下一页
    public void loadNextPage(final int columnID) {
        try {
            String columnSign = columnSignByColumnID(columnID);
            ArticleListAdapter adapter = adapterHashMap.get(columnSign);
            // A null adapter means this column's view was never built.
            if (adapter != null && adapter.hasNextPage()) {
                //加载
                loadArticle(columnID, adapter.getNextPage());
            }
        }catch (Exception exception) {}
    }

    //加载资讯
    public void loadArticle(final int columnID, int page) {
        if(myFunc.isEnableInternet(myContext) == false) {
            dropHUD.showNoNetworkFail();
        }else if(loadingView.isStarting == false) {
            ContentValues rowUser = user.detail();
            ContentValues requestDataDic = new ContentValues();
            requestDataDic.put("MainUrl","https://203.0.113.10/");
            requestDataDic.put("LessUrl","https://api.service.example/");
            requestDataDic.put("ScriptPath","api/article/ArticleList.php");
            requestDataDic.put("Token",rowUser.getAsString("Token"));
            // Carried in the request so loadArticleCall can route the reply; it is read back with
            // getAsInteger.
            requestDataDic.put("ColumnID",columnID);
            requestDataDic.put("Page", page);
            requestDataDic.put("PageSize",10);
            apiRequest.get(requestDataDic, "loadArticleCall");
            loadingView.startAnimation();
        }else {
            //另一栏目加载中: 停止本栏目的刷新
            PullRefreshView pullRefreshView = pullRefreshViewHashMap.get(columnSignByColumnID(columnID));
            // The blocked request is not kept; this column loads only when the user pulls, scrolls
            // or changes page again.
            if(pullRefreshView != null) {
                pullRefreshView.finishRefresh();
            }
        }
    }
    public void loadArticleCall(final ContentValues requestDataDic, final String returnText) {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The outer try also catches failures from the key lookups and from the inner
                    // finally block, e.g. when no view is registered for this ColumnID.
                    String columnSign = columnSignByColumnID(requestDataDic.getAsInteger("ColumnID"));
                    PullRefreshView pullRefreshView = pullRefreshViewHashMap.get(columnSign);
                    ArticleListAdapter adapter = adapterHashMap.get(columnSign);
                    List<ContentValues> dataList = dataListHashMap.get(columnSign);
                    try {
                        if (returnText.length() != 0) {
                            JSONObject jsonObject = new JSONObject(returnText);
                            if (jsonObject.has("Result")) {
                                if (jsonObject.getInt("Result") == 1) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
                                    // pageArr is replaced first, so getThisPage reports the page
                                    // of this reply.
                                    adapter.pageArr = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("PageArr"));
                                    // Page 1 replaces the column's rows; later pages go through
                                    // the adapter's own checkAndWriteToArr.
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
                                    // Puts the same list back under its key; the entry already
                                    // pointed to it.
                                    dataListHashMap.put(columnSign,dataList);
                                    adapter.setList(dataList);
                                    adapter.notifyDataSetChanged();
                                } else if (jsonObject.getInt("Result") == -1) {
                                    //清除用户数据
                                    user.clearUserDic();
                                    //检测登陆
                                    user.checkLogin(fragmentManager);
                                } else {
                                    dropHUD.showFailText(jsonObject.getString("Message"));
                                }
                            }
                        } else {
                            //提交失败
                            dropHUD.showNetworkFail();
                        }
                    }catch (Exception exception) {
                        System.out.println("loadArticleCall Exception B:" + exception);
                    }finally {
                        //停止刷新
                        pullRefreshView.finishRefresh();
                        //stopAnimation
                        if(loadingView.isStarting) {
                            // Reached on every inner path: it stops this column's spinner and the
                            // shared animation, which lets the next loadArticle through.
                            loadingView.stopAnimation();
                        }
                    }
                }catch (Exception exception) {
                    System.out.println("loadArticleCall Exception A:" + exception);
                }
            }
        });
    }
}
