/*
 * Shows the users who can be evaluated under one template and, on a tap, opens either that user's
 * existing comment or a new evaluation form. onActivityCreated reads the template ID from the
 * arguments, wires the list, scroll, tap and pull-to-refresh listeners, then schedules loadList
 * after 500 ms. loadList sends a GET that names loadListCall as its callback, and loadListCall
 * rebuilds dataList and the adapter on the handler's thread. The running loadingView acts as a
 * guard against overlapping requests, and the isNeedToRefresh flag makes the list reload after the
 * back stack changes.
 */
package android.fly.com.flyoa.usercomment;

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

public class UserCommentChooseUser extends MyFragment {

    //Variable View
    PullRefreshView pullRefreshView = null;
    //Variable Normal
    private List<ContentValues> dataList = null;
    private UserCommentChooseUserAdapter adapter = null;
    /**
     * Stays 0 when the arguments carry no TempleteID. It is sent with every list request and
     * passed on to the form as a string.
     */
    private int templeteID = 0;

    //系统默认，创建View时调用，可以设置rootView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_comment_choose_user, container, false);
    }

    //系统默认，rootView创建后执行，可以进行逻辑代码
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //初始化基础设置
        if (isFirstStart) {
            // These are built only on the first start, so a view rebuilt on returning from a child
            // fragment is given the same adapter with the rows it already holds.
            dataList = new ArrayList<>();
            adapter = new UserCommentChooseUserAdapter(myContext, dataList);
        }
        Bundle bundle = getArguments();
        // getArguments must not be null here. The ID arrives as a string, so a non-numeric value
        // makes Integer.parseInt throw NumberFormatException.
        if (bundle.containsKey("TempleteID")) {
            templeteID = Integer.parseInt(bundle.getString("TempleteID"));
        }
        //设置页面框架
        setNavigationTitle("评价对象");
        setBackButtonDefault();

        //设置页面内容
        pullRefreshView = (PullRefreshView) findViewById(R.id.PullRefreshView);
        ListView listView = (ListView) pullRefreshView.findViewById(R.id.ListView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This fires once the last row is on screen, e.g. firstVisibleItem 8 +
                // visibleItemCount 4 >= totalItemCount 12. totalItemCount > 1 skips lists with
                // zero or one row, and hasNextPage stops further requests once the adapter reports
                // no more pages.
                if (totalItemCount > 1 &&
                        firstVisibleItem + visibleItemCount >= totalItemCount &&
                        adapter.hasNextPage()) {
                    loadNextPage();
                }
            }
        });
        //添加列表点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ContentValues rowValues = adapter.getItem(position);
                if (rowValues != null) {
                    // A row that carries OA_UserCommentID has already been evaluated, so it opens
                    // that comment by ID. Any other row opens the form for that user. Both IDs are
                    // passed as strings because the form reads them with Integer.parseInt.
                    if (rowValues.containsKey("OA_UserCommentID")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("ID", rowValues.getAsString("OA_UserCommentID"));
                        startFragment(new UserCommentShow(), bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("TempleteID", templeteID + "");
                        bundle.putString("ToUserID", rowValues.getAsString("ID"));
                        startFragment(new UserCommentForm(), bundle);
                    }
                }
            }
        });
        //设置刷新函数
        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(final PullRefreshView view) {
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                    }
                }, 200);
            }
        });
        //初始加载数据
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadList(1);
            }
        }, 500);
    }


    //系统默认
    public void onFragmentManagerBackStackChanged() {
        super.onFragmentManagerBackStackChanged();
        //加载完之后回调
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is read inside the delayed runnable and cleared after one reload of
                // page 1, so later back-stack changes do not reload again. UserCommentForm sets
                // this flag on the fragment that opened it after a successful submit.
                if (isNeedToRefresh) {
                    loadList(1);
                    isNeedToRefresh = false;
                }
            }
        }, 500);
    }

    //刷新操作函数
    public void refreshList() {
        try {
            // With no network, the pull view's refresh has to be finished here, because no request
            // is sent and so loadListCall will never run to finish it.
            if (!myFunc.isEnableInternet(myContext)) {
                dropHUD.showNoNetworkFail();
                if (pullRefreshView != null) {
                    pullRefreshView.finishRefresh();
                }
            } else {
                loadList(1);
            }
        } catch (Exception e) {
        }
    }

    //分页加载函数
    public void loadNextPage() {
        try {
            if (adapter.hasNextPage()) {
                loadList(adapter.getNextPage());
            }
        } catch (Exception e) {
        }
    }

    //加载列表函数
    public void loadList(int page) {
        if (!myFunc.isEnableInternet(myContext)) {
            dropHUD.showNoNetworkFail();
        } else if (!loadingView.isStarting) {
            ContentValues rowUser = user.detail();
            ContentValues requestDataDic = new ContentValues();
            requestDataDic.put("MainUrl", "https://203.0.113.10/");
            requestDataDic.put("LessUrl", "https://api.oa-service.example/");
            requestDataDic.put("ScriptPath", "api/oa/UserComment.php");
            // The session token comes from the stored user details and is sent on each request.
            requestDataDic.put("Token", rowUser.getAsString("Token"));
            requestDataDic.put("Action", "TempleteToUserList");
            requestDataDic.put("TempleteID", templeteID);
            //2、发送请求，返回调用
            apiRequest.get(requestDataDic, "loadListCall");
            loadingView.startAnimation();
        }
    }

    //加载列表回调函数
    public void loadListCall(final ContentValues requestDataDic, final String returnText) {
        // The reply is handled through myHandler, so dataList and the views are changed on the
        // handler's thread, whatever thread delivers the reply.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (returnText.length() != 0) {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result")) {
                            // A Result of 1 replaces the list. A Result of -1 clears the stored
                            // user and starts the login check. Any other value shows the server's
                            // Message. A reply with no Result key changes nothing.
                            if (jsonObject.getInt("Result") == 1) {
                                if (jsonObject.has("RowUser")) {
                                    JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                                    user.writeUserDic(rowUser);
                                }
                                JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
                                // Paging is reset and dataList is cleared before the refill, so
                                // each successful reply replaces the whole list rather than
                                // appending to it.
                                adapter.setPageArrDefault();
                                dataList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    dataList.add(myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i)));
                                }
                                adapter.setList(dataList);
                                adapter.notifyDataSetChanged();
                            } else if (jsonObject.getInt("Result") == -1) {
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else {
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                        }
                    } else {
                        dropHUD.showNetworkFail();
                    }
                } catch (Exception e) {
                    System.out.println("loadListCall Exception A:" + e);
                } finally {
                    // This runs in finally, so the pull refresh ends and the spinner stops even
                    // when parsing throws. Otherwise the isStarting guard would block every later
                    // load.
                    pullRefreshView.finishRefresh();
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }
}
