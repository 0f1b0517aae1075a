/*
 * Shows the help articles as one paged, pull-to-refresh list. onActivityCreated wires the scroll,
 * click and refresh listeners and schedules the first page load. Every load goes through
 * loadArticle, which sends one request at a time while loadingView is animating. loadArticleCall
 * applies the reply on myHandler. The adapter holds the paging state: its pageArr is set from each
 * reply before getThisPage, hasNextPage or getNextPage are read. Page 1 replaces the rows, and
 * later pages are merged with checkAndWriteToArr so no ID appears twice.
 */
package android.fly.com.flyoa.article;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleHelp extends MyFragment {
    /**
     * Looked up again on each onActivityCreated because the layout is inflated again;
     * loadArticleCall uses it to end the pull animation.
     */
    PullRefreshView pullRefreshView = null;
    /**
     * The same list object the adapter was built with; loadArticleCall changes it in place and
     * hands it back through setList.
     */
    private List<ContentValues> dataList = null;
    private ArticleListAdapter adapter = null;

    //帮助
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.article_help, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //加载数据
        if(isFirstStart) {
            // Built only on first start, so when the view is recreated, e.g. on returning from
            // ArticleShow, the loaded rows and paging state are kept and attached to the new
            // ListView.
            dataList = new ArrayList<ContentValues>();
            adapter = new ArticleListAdapter(myContext, dataList);

        }

        //标题
        setNavigationTitle("使用帮助");
        //左按钮
        setBackButtonDefault();

        //数据列表
        pullRefreshView = (PullRefreshView)findViewById(R.id.PullRefreshView);
        final ListView listView = (ListView)pullRefreshView.findViewById(R.id.ListView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            //firstVisibleItem:第一个可见项在Adapter中的索引 visibleItemCount:可见项个数. totalItemCount:总条数
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Fires once the last row is on screen: firstVisibleItem 5 with 6 visible rows and
                // 11 in total gives 11 >= 11. The totalItemCount > 1 check keeps an empty or
                // one-row list from asking for more. onScroll fires repeatedly, and loadArticle
                // ignores the extra calls while a request is running.
                if (totalItemCount>1 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if(adapter.hasNextPage()) {
                        loadNextPage();
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's ColumnID and its ID go to ArticleShow as strings, under ColumnID and
                // ArticleID.
                ContentValues rowContentValues = adapter.getItem(i);
                if(rowContentValues != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ColumnID", rowContentValues.getAsString("ColumnID"));
                    bundle.putString("ArticleID", rowContentValues.getAsString("ID"));
                    startFragment(new ArticleShow(), bundle);
                }
            }
        });

        //刷新
        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView view) {
                // refreshArticle runs on myHandler 200 ms after the pull.
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //刷新
                        refreshArticle();
                    }
                }, 200);
            }
        });


        //显示
        myHandler.postDelayed(new Runnable() {
            // Page 1 is requested 500 ms after every onActivityCreated, so a recreated view
            // reloads from the first page even though rows were kept.
            @Override
            public void run() {
                //加载
                loadArticle(1);
            }
        }, 500);
    }

    @Override
    public void onFragmentManagerBackStackChanged() {
        super.onFragmentManagerBackStackChanged();
        // Redraws the rows when this fragment is visible again after a back-stack change; an empty
        // list is not redrawn.
        if(isTrueVisible() && dataList.size()>0) {
            adapter.notifyDataSetChanged();
        }
    }

    //点击了刷新
    public void refreshArticle() {
        try {
            // With no network no request is sent, so loadArticleCall never runs; the pull spinner
            // is stopped here instead.
            if(myFunc.isEnableInternet(myContext) == false) {
                dropHUD.showNoNetworkFail();
                if(pullRefreshView != null) {
                    pullRefreshView.finishRefresh();
                }
            }else {
                //加载
                loadArticle(1);
            }
        }catch (Exception exception) {}
    }

    //加载下一页
    public void loadNextPage() {
        try {
            // getNextPage comes from the pageArr of the last successful reply.
            if (adapter.hasNextPage()) {
                //加载
                loadArticle(adapter.getNextPage());
            }
        }catch (Exception exception) {}
    }

    //加载资讯
    public void loadArticle(int page) {
        if(myFunc.isEnableInternet(myContext) == false) {
            dropHUD.showNoNetworkFail();
        }else if(loadingView.isStarting == false) {
            ContentValues rowUser = user.detail();
            ContentValues requestDataDic = new ContentValues();
            requestDataDic.put("MainUrl","https://203.0.113.10/");
            requestDataDic.put("LessUrl","https://api.service.example/");
            requestDataDic.put("ScriptPath","api/article/ArticleList.php");
            requestDataDic.put("Token",rowUser.getAsString("Token"));
            requestDataDic.put("Page", page);
            requestDataDic.put("PageSize",10);
            // The string matches loadArticleCall below, which receives this same requestDataDic
            // and the reply text.
            apiRequest.get(requestDataDic, "loadArticleCall");
            // Started after the request is sent; isStarting then blocks further loads until
            // loadArticleCall stops it.
            loadingView.startAnimation();
        }
    }
    public void loadArticleCall(final ContentValues requestDataDic, final String returnText) {
        // The reply is applied on myHandler, so the list and HUD change there whatever thread the
        // reply arrives on.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if(returnText.length() != 0) {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if(jsonObject.has("Result")) {
                            // Result 1 is success; -1 clears the stored user and runs the login
                            // check; any other code shows the server's Message.
                            if(jsonObject.getInt("Result") == 1) {
                                JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
                                // pageArr is replaced first, so getThisPage reports the page of
                                // this reply.
                                adapter.pageArr = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("PageArr"));
                                // Page 1, from the first load or a refresh, replaces every row;
                                // any other page is appended, skipping IDs already listed.
                                if(adapter.getThisPage() == 1){
                                    dataList.clear();
                                    for(int i = 0; i<jsonArray.length(); i++){
                                        dataList.add(myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i)));
                                    }
                                }else {
                                    for(int i = 0; i<jsonArray.length(); i++){
                                        checkAndWriteToArr(dataList,myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i)));
                                    }
                                }
                                adapter.setList(dataList);
                                adapter.notifyDataSetChanged();
                            }else if(jsonObject.getInt("Result") == -1) {
                                //清除用户数据
                                user.clearUserDic();
                                //检测登陆
                                user.checkLogin(fragmentManager);
                            }else {
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                        }
                    }else {
                        //提交失败
                        dropHUD.showNetworkFail();
                    }
                }catch (Exception exception) {
                    // Bad JSON or a missing key ends up here; the rows stay as they were.
                    System.out.println("loadArticleCall Exception A:" + exception);
                }finally {
                    //停止刷新
                    pullRefreshView.finishRefresh();
                    //stopAnimation
                    if(loadingView.isStarting) {
                        // The finally block runs on every path, so the pull spinner and the
                        // loading animation both stop and the next loadArticle can go through.
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }

    //检测并写入到Arr
    public void checkAndWriteToArr(List<ContentValues> arr, ContentValues dic){
        try {
            // Linear scan by ID: with rows 3 and 4 listed, an incoming 4 is skipped and 5 is
            // appended. Integer.equals compares values. A listed row without ID gives null from
            // getAsInteger and throws, so the row is logged and not added. An incoming row without
            // ID never matches and is appended.
            for (int i = 0; i<arr.size(); i++) {
                if(arr.get(i).getAsInteger("ID").equals(dic.getAsInteger("ID"))) {
                    return;
                }
            }
            arr.add(dic);
        }catch (Exception exception) {
            System.out.println("checkAndWriteToArr Exception:" + exception);
        }
    }
}
