/*
 * Lists comment templates in pages of 10, with pull-to-refresh, load-more on scroll, and a tap
 * opening UserCommentChooseUser for the chosen template. loadList sends a "TempleteList" request
 * with the token, Page and PageSize. loadListCall stores the reply's PageArr on the adapter, then
 * replaces the list when the adapter reports page 1, or merges the rows in otherwise.
 * Pull-to-refresh goes through refreshList to loadList(1). Every reply finishes the refresh
 * indicator and stops the loading animation. dataList is the same object the adapter holds, and
 * loadingView.isStarting blocks overlapping requests.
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

public class UserCommentTemplete extends MyFragment {

    /**
     * Set in onActivityCreated; loadListCall's finally block and refreshList call finishRefresh on
     * it.
     */
    PullRefreshView pullRefreshView = null;
    private List<ContentValues> dataList = null;
    private UserCommentTempleteAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_comment_templete, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On later calls the existing list and adapter are kept and attached to the new ListView.
        if (isFirstStart) {
            dataList = new ArrayList<ContentValues>();
            adapter = new UserCommentTempleteAdapter(myContext, dataList);
        }

        setNavigationTitle("员工互评");
        setBackButtonDefault();

        pullRefreshView = (PullRefreshView) findViewById(R.id.PullRefreshView);
        ListView listView = (ListView) pullRefreshView.findViewById(R.id.ListView);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once the last row is visible, for example 6 + 4 >= 10; the in-flight check
                // in loadList stops repeated sends.
                if (totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if (adapter.hasNextPage()) {
                        loadNextPage();
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows for which the adapter returns null open nothing.
                ContentValues rowValues = adapter.getItem(position);
                if (rowValues != null) {
                    Bundle bundle = new Bundle();
                    // The template's ID is passed as a string under "TempleteID".
                    bundle.putString("TempleteID", rowValues.getAsString("ID"));
                    startFragment(new UserCommentChooseUser(), bundle);
                }
            }
        });

        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView pullRefreshView) {
                // The reload starts 200 ms after the pull is released.
                myHandler.postDelayed(new Runnable() {
                    public void run() {
                        refreshList();
                    }
                }, 200);
            }
        });

        //加载接口数据
        myHandler.postDelayed(new Runnable() {
            public void run() {
                loadList(1);
            }
        }, 500);
    }

    @Override
    public void onFragmentManagerBackStackChanged() {
        super.onFragmentManagerBackStackChanged();

        // Redraws the rows after the back stack changes, for example when a fragment pushed on top
        // is popped, but only while visible and holding data.
        if (isTrueVisible() && dataList.size() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshList() {
        try {
            if (!myFunc.isEnableInternet(myContext)) {
                dropHUD.showNoNetworkFail();
                // No reply will come to end the refresh, so the indicator is finished here.
                if (pullRefreshView != null) {
                    pullRefreshView.finishRefresh();
                }
            } else {
                // A refresh is a page 1 load, and its reply's finally block ends the refresh.
                loadList(1);
            }
        } catch (Exception e) {
        }
    }

    public void loadNextPage() {
        // Exceptions from the adapter's paging state are swallowed.
        try {
            if (adapter.hasNextPage()) {
                loadList(adapter.getNextPage());
            }
        } catch (Exception e) {
        }
    }

    public void loadList(int page) {
        if (!myFunc.isEnableInternet(myContext)) {
            dropHUD.showNoNetworkFail();
        } else {
            if (!loadingView.isStarting) {

                ContentValues rowUser = user.detail();
                ContentValues requestDataDic = new ContentValues();
                requestDataDic.put("MainUrl", "https://203.0.113.1/");
                requestDataDic.put("LessUrl", "https://api.oa-service.example/");
                requestDataDic.put("ScriptPath", "api/oa/UserComment.php");
                requestDataDic.put("Token", rowUser.getAsString("Token"));
                // Page is taken from the caller and the page size is fixed at 10.
                requestDataDic.put("Page", page);
                requestDataDic.put("PageSize", 10);
                requestDataDic.put("Action", "TempleteList");
                // The string must match the loadListCall method name.
                apiRequest.get(requestDataDic, "loadListCall");

                loadingView.startAnimation();
            }
        }
    }

    public void loadListCall(ContentValues requestDataDic, final String returnText) {
        // Reply handling runs through myHandler, not on the thread that delivered it.
        myHandler.post(new Runnable() {
            public void run() {
                try {
                    if (returnText.length() != 0) {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result")) {
                            if (jsonObject.getInt("Result") == 1) {
                                if (jsonObject.has("RowUser")) {
                                    JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                                    user.writeUserDic(rowUser);
                                }

                                JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
                                // The reply's PageArr replaces the adapter's page state before
                                // getThisPage is checked, so the page the server reports decides
                                // between replacing and merging.
                                adapter.pageArr = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("PageArr"));
                                if (adapter.getThisPage() == 1) {
                                    // Page 1 replaces the whole list, which is how a
                                    // pull-to-refresh drops stale rows.
                                    dataList.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        dataList.add(myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i)));
                                    }
                                } else {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Later pages go through checkAndWriteToArr rather than a
                                        // plain add.
                                        adapter.checkAndWriteToArr(dataList, myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i)));
                                    }
                                }
                                adapter.setList(dataList);
                                adapter.notifyDataSetChanged();

                            } else if (jsonObject.getInt("Result") == -1) {
                                // Result -1 clears the stored user and then runs the login check.
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else {
                                // Any other code shows the server's Message text; a reply with no
                                // Result key shows nothing.
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                        }
                    } else {
                        dropHUD.showNetworkFail();
                    }
                } catch (Exception e) {
                    System.out.println("loadListCall Exception A:" + e);
                } finally {
                    // Runs on every path, so the pull indicator ends even for scroll or first
                    // loads, or when parsing fails.
                    pullRefreshView.finishRefresh();
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }

}
