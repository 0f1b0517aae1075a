/*
 * Shows the logged-in user's messages as a paged, pull-to-refresh list. The list and adapter are
 * created once, on first start, and reused when the view is rebuilt. loadMessage sends a GET for
 * one page of ten. loadMessageCall replaces the list on page 1 or appends rows with new IDs on
 * later pages. Scrolling to the bottom, pulling down and a message-reply broadcast all lead to
 * loadMessage, which sends nothing while loadingView is running. Tapping a row starts
 * UserMessageShow with that row's ID.
 */
package android.fly.com.flyoa.user;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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

public class UserMessage extends MyFragment {
    PullRefreshView pullRefreshView = null;
    private List<ContentValues> dataList = null;
    private UserMessageAdapter adapter = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_message, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Creating the list, adapter and receiver only on first start keeps loaded rows and avoids
        // registering the broadcast again when the view is recreated.
        if (this.isFirstStart == true) {
            this.dataList = new ArrayList<ContentValues>();
            this.adapter = new UserMessageAdapter(myContext, dataList);

            this.registerBroadcast();
        }

        this.setNavigationTitle("我的消息");
        this.setBackButtonDefault();

        this.pullRefreshView = (PullRefreshView) findViewById(R.id.PullRefreshView);
        ListView listView = (ListView) pullRefreshView.findViewById(R.id.ListView);
        // The same adapter is set on each new ListView, so rows loaded earlier appear at once,
        // before the delayed reload below.
        listView.setAdapter(this.adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //滚动到底部时加载下一页
                if (totalItemCount > 1 && (firstVisibleItem + visibleItemCount >= totalItemCount) && adapter.hasNextPage() == true) {

                    loadNextPage();
                }
            }
        });

        //点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ContentValues rowContentValues = adapter.getItem(position);
                if (rowContentValues != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("UserMessageID", rowContentValues.getAsString("ID"));
                    startFragment(new UserMessageShow(), bundle);
                }
            }
        });

        //刷新监听
        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            public void onRefresh(PullRefreshView pullRefreshView) {
                // refreshMessage runs 200 ms after the pull. The indicator is finished in
                // loadMessageCall's finally block, or in refreshMessage when offline.
                myHandler.postDelayed(new Runnable() {
                    public void run() {
                        refreshMessage();
                    }
                }, 200);
            }
        });

        // Page 1 loads 500 ms after setup, on every onActivityCreated and not only on first start.
        myHandler.postDelayed(new Runnable() {
            public void run() {
                loadMessage(1);
            }
        }, 500);
    }

    @Override
    public void onFragmentManagerBackStackChanged() {
        super.onFragmentManagerBackStackChanged();
        // When this fragment is showing again after a back-stack change and has rows, the adapter
        // redraws them from the current list.
        if (this.isTrueVisible() == true) {
            if (this.dataList.size() > 0) {
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    //获取回复信息
    @Override
    protected void receiveBroadcastUserMessageReply(Context context, Intent intent) {
        super.receiveBroadcastUserMessageReply(context, intent);
        // A reply broadcast reloads from page 1, which replaces the whole list.
        this.refreshMessage();
    }

    //刷新信息
    public void refreshMessage() {
        try {
            // When offline no request is sent, so the pull indicator must be finished here or it
            // would stay open.
            if (myFunc.isEnableInternet(this.myContext) == false) {
                dropHUD.showNoNetworkFail();

                //结束刷新状态
                if (this.pullRefreshView != null) {
                    this.pullRefreshView.finishRefresh();
                }
            } else {
                this.loadMessage(1);
            }
        } catch (Exception e) {
        }
    }

    //加载下页
    public void loadNextPage() {
        try {
            if (this.adapter.hasNextPage() == true) {
                this.loadMessage(this.adapter.getNextPage());
            }
        } catch (Exception ex) {
        }
    }

    //加载消息列表
    public void loadMessage(int page) {
        if (myFunc.isEnableInternet(this.myContext) == false) {
            dropHUD.showNoNetworkFail();
        } else if (this.loadingView.isStarting == false) {
            ContentValues rowUser = this.user.detail();

            ContentValues requestDataDic = new ContentValues();
            requestDataDic.put("MainUrl", "https://203.0.113.10/");
            requestDataDic.put("LessUrl", "https://api.oa-server.example/");
            requestDataDic.put("ScriptPath", "api/user/MessageList.php");
            requestDataDic.put("Token", rowUser.getAsString("Token"));
            requestDataDic.put("Page", page);
            requestDataDic.put("PageSize", 10);
            this.apiRequest.get(requestDataDic, "loadMessageCall");

            this.loadingView.startAnimation();
        }
    }

    //加载消息列表回调
    public void loadMessageCall(ContentValues requestDataDic, final String returnText) {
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
                                // pageArr is set from this reply's PageArr before getThisPage is
                                // called, so the page test below follows the reply.
                                adapter.pageArr = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("PageArr"));

                                // Page 1 clears and refills the list, dropping rows the server no
                                // longer returns. Later pages only add rows whose ID is not
                                // already present.
                                if (adapter.getThisPage() == 1) {
                                    dataList.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        dataList.add(myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i)));
                                    }
                                } else {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        checkAndWriteToArr(dataList, myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i)));
                                    }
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
                    System.out.println("loadMessageCall Exception A:" + e);
                } finally {
                    // Runs after success, failure and exception alike, so the pull indicator and
                    // loading animation are cleared after every reply.
                    pullRefreshView.finishRefresh();
                    if (loadingView.isStarting == true) {
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }

    //检查并取消重复记录
    public void checkAndWriteToArr(List<ContentValues> arr, ContentValues dic) {
        // Each incoming row costs one linear pass over the list. With IDs 3 and 5 present, an
        // incoming 5 is dropped and 6 is appended. An existing row with no ID throws on equals;
        // the exception is logged and the incoming row is not added.
        try {
            for (int i = 0; i < arr.size(); i++) {
                if (arr.get(i).getAsInteger("ID").equals(dic.getAsInteger("ID"))) {
                    return;
                }
            }
            arr.add(dic);

        } catch (Exception e) {
            System.out.println("checkAndWriteToArr Exception:" + e);
        }
    }
}
