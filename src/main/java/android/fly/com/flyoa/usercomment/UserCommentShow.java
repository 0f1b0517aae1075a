/*
 * Shows one comment entry, picked by the "ID" argument, as a read-only list of its questions and
 * chosen answers. On the first start, onActivityCreated creates the list and its adapter. On every
 * call it reads the ID, adds a paging scroll listener and schedules loadList(1) after 500 ms.
 * loadList sends a "UserCommentDetail" request and starts the loading animation. The reply comes
 * back through loadListCall, which replaces dataList completely and then stops the animation.
 * While loadingView.isStarting is set, loadList sends nothing, so only one request is in flight at
 * a time.
 */
package android.fly.com.flyoa.usercomment;

import android.content.ContentValues;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.myui.MyFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCommentShow extends MyFragment {

    /**
     * The adapter is given this same list object, and loadListCall refills it in place.
     */
    private List<ContentValues> dataList = null;
    private UserCommentShowAdapter adapter = null;
    /**
     * Stays 0 unless the arguments carry an "ID"; it is sent with the request as it is.
     */
    private int ID = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_comment_show, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list and adapter are created only on the first start; later calls keep the existing
        // ones and attach them to the newly inflated ListView.
        if (isFirstStart) {
            dataList = new ArrayList<ContentValues>();
            adapter = new UserCommentShowAdapter(myContext, dataList);
            // Gives the adapter a reference back to this fragment.
            adapter.callObject = this;
        }

        Bundle bundle = getArguments();
        // Needs non-null arguments, and the "ID" string must parse as an integer, or parseInt
        // throws here.
        if (bundle.containsKey("ID")) {
            ID = Integer.parseInt(bundle.getString("ID"));
        }

        setNavigationTitle("评价内容");
        setBackButtonDefault();

        ListView listView = (ListView) findViewById(R.id.ListView);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible, for example 6 + 4 >= 10. Needing more than
                // one row keeps an empty or single-row list from triggering. onScroll repeats
                // often, but the isStarting check in loadList stops duplicate requests while one
                // is pending.
                if (totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if (adapter.hasNextPage()) {
                        loadNextPage();
                    }
                }
            }
        });

        //加载接口数据
        myHandler.postDelayed(new Runnable() {
            public void run() {
                // The first load runs 500 ms after setup instead of right away.
                loadList(1);
            }
        }, 500);
    }

    public void loadNextPage() {
        // Any exception from the adapter's paging state is swallowed, so a failed lookup just
        // loads nothing.
        try {
            if (adapter.hasNextPage()) {
                loadList(adapter.getNextPage());
            }
        } catch (Exception e) {
        }
    }

    public void loadList(int page) {
        if (!myFunc.isEnableInternet(myContext)) {
            // Without a network nothing is sent and the animation is not started.
            dropHUD.showNoNetworkFail();
        } else {
            // The running animation doubles as the in-flight flag; it is cleared only in
            // loadListCall's finally block.
            if (!loadingView.isStarting) {

                ContentValues rowUser = user.detail();
                ContentValues requestDataDic = new ContentValues();
                requestDataDic.put("MainUrl", "https://203.0.113.1/");
                requestDataDic.put("LessUrl", "https://api.oa-service.example/");
                requestDataDic.put("ScriptPath", "api/oa/UserComment.php");
                requestDataDic.put("Token", rowUser.getAsString("Token"));
                requestDataDic.put("Action", "UserCommentDetail");
                requestDataDic.put("ID", ID);
                // The callback is named by a string, which must match the loadListCall method
                // below; renaming either one breaks the link.
                apiRequest.get(requestDataDic, "loadListCall");

                loadingView.startAnimation();
            }
        }
    }

    public void loadListCall(ContentValues requestDataDic, final String returnText) {
        // Parsing and list changes are run through myHandler, not on the thread that delivered the
        // reply.
        myHandler.post(new Runnable() {
            public void run() {
                try {
                    // An empty reply is reported as a network failure rather than parsed.
                    if (returnText.length() != 0) {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result")) {
                            if (jsonObject.getInt("Result") == 1) {
                                if (jsonObject.has("RowUser")) {
                                    JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                                    // When the reply carries RowUser, the stored user data is
                                    // refreshed before the rows are handled.
                                    user.writeUserDic(rowUser);
                                }

                                JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
                                // Page state is reset and the list is cleared before refilling, so
                                // the rows always match this reply exactly and never add to
                                // earlier ones.
                                adapter.setPageArrDefault();
                                dataList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    dataList.add(myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i)));
                                }
                                adapter.setList(dataList);
                                adapter.notifyDataSetChanged();

                            } else if (jsonObject.getInt("Result") == -1) {
                                // Result -1 means the session is no longer valid: stored user data
                                // is cleared first, then checkLogin is called with the fragment
                                // manager.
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
                    // Runs on every path, including parse exceptions, so the animation stops and
                    // loadList can send again.
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }

}
