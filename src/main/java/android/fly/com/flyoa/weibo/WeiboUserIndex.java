/*
 * Shows one user's page: a header with that user's photo, name, mobile and department, and below
 * it a pull-to-refresh list of that user's posts, loaded five per page. The user ID comes from the
 * fragment arguments. After a short delay, page 1 and the header are both requested. Scrolling to
 * the end asks for the next page, and a pull-down reloads page 1 and the header together. Requests
 * go through apiRequest along with the name of the reply method, and each reply method posts to
 * myHandler before touching any view. Every reply is read the same way: Result 1 is success, -1
 * clears the stored login and asks for it again, and any other value shows Message.
 */
package android.fly.com.flyoa.weibo;

import android.content.ContentValues;
import android.content.Intent;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.imageloader.ImageLoader;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myui.RoundImageView;
import android.fly.com.flyoa.myview.PullRefreshView;
import android.fly.com.flyoa.roamer.SpaceImageDetailActivity;
import android.fly.com.flyoa.roamer.SquareCenterImageView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboUserIndex extends MyFragment {
    PullRefreshView pullRefreshView = null;
    /**
     * Rows behind the list. The same list object is handed to the adapter, cleared when page 1
     * arrives, filled by the reply handlers and then passed to setList again.
     */
    private List<ContentValues> dataList;
    private WeiboListAdapter adapter = null;
    private ListView listView;

    /**
     * ID of the user whose posts and header are shown. It stays 0 unless the arguments carry
     * UserID, and it is sent as SearchKey_UserID for the list and as WeiboUserID for the header.
     */
    private int weiboUserID = 0;
    private RoundImageView weiboUserPhoto = null;
    private TextView weiboUserName = null;
    private TextView weiboUserMobile = null;
    private TextView weiboUserDep = null;

    private ImageLoader imageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.weibo_user_index, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list, adapter and image loader are built only on first start, so a re-created view
        // reattaches to the rows already loaded. callObject lets the adapter route cell button
        // taps back to this fragment's public methods by name.
        if (isFirstStart) {
            dataList = new ArrayList<ContentValues>();
            adapter = new WeiboListAdapter(myContext, dataList);
            adapter.callObject = WeiboUserIndex.this;
            adapter.hasBlankCell = true;
            imageLoader = myFunc.getImageLoader(myContext);
        }
        setNavigationTitle("用户微博");
        setBackButtonDefault();

        // getArguments must not be null here. UserID arrives as a string and must be a decimal
        // integer, or parseInt throws.
        Bundle bundle = getArguments();
        if (bundle.containsKey("UserID"))
            weiboUserID = Integer.parseInt(bundle.getString("UserID"));

        weiboUserPhoto = (RoundImageView)findViewById(R.id.CellUserPhotoImage);
        weiboUserName = (TextView)findViewById(R.id.CellUserName);
        weiboUserMobile = (TextView)findViewById(R.id.CellUserMobile);
        weiboUserDep = (TextView)findViewById(R.id.CellUserDep);
        // 实例化下拉刷新的view, 与实例化普通view无异,
        // 只是这个view可以拉动(效果类似ios的下拉更新)
        pullRefreshView = (PullRefreshView)findViewById(R.id.PullRefreshView);
        // ListView init
        listView = (ListView) pullRefreshView.findViewById(R.id.ListView);
        // The adapter is attached before any data arrives. Later replies fill dataList and call
        // notifyDataSetChanged instead of setting a new adapter.
        listView.setAdapter(adapter);

        // 下拉回弹接口
        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            // A pull-down reloads page 1 and the header. The spinner is closed by whichever reply
            // handler runs, or at once by refreshData when there is no network.
            public void onRefresh(PullRefreshView view) {
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                        refreshWeiboUserInfo();
                    }
                }, 200);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // getItem can give null for a position that has no data row, and such taps are
                // ignored. Otherwise the row's ID opens that post in WeiboShow.
                ContentValues rowContentValues = adapter.getItem(arg2);
                if (rowContentValues != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("WeiboID", rowContentValues.getAsString("ID"));
                    startFragment(new WeiboShow(), bundle);
                }
            }

        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once the last item is on screen, for example first 3 plus visible 5 is at
                // least a total of 8. The check for more than one item skips a near-empty list.
                // onScroll fires many times, but loadData drops calls while loadingView is
                // running, so only one page request is out at a time.
                if (totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount)
                    if (adapter.hasNextPage())
                        loadNextPage();
            }
        });
        // 延迟加载
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms later through myHandler, after this setup has returned. loadData
                // goes first because it checks and starts the loading animation.
                // refreshWeiboUserInfo does not check the animation, so it is never blocked by it.
                loadData(1);
                refreshWeiboUserInfo();
            }
        }, 500);
    }

    /**
     * Opens the post whose ID is the tapped view's tag, passing DefaultToComment as "1" along with
     * the ID.
     */
    public void weiboCommentBtnOnClick(View v) {
        String weiboID = v.getTag().toString();
        Bundle bundle = new Bundle();
        bundle.putString("WeiboID", weiboID);
        bundle.putString("DefaultToComment", "1");
        startFragment(new WeiboShow(), bundle);
    }

    /**
     * Sends the Zan request for the post whose ID is the tapped view's tag. It runs only when
     * logged in. Any exception, such as a view without a tag, is swallowed, and then the tap does
     * nothing.
     */
    public void weiboZanBtnOnClick(View v) {
        if (user.isLogin()) {
            try {
                String weiboID = v.getTag().toString();
                final ContentValues rowUser= user.detail();

                ContentValues requestDataDic = new ContentValues();
                requestDataDic.put("MainUrl", "https://203.0.113.10/");
                requestDataDic.put("LessUrl", "https://api.service.example/");
                requestDataDic.put("ScriptPath", "api/oa/weibo/WeiboZan.php");
                requestDataDic.put("Token", rowUser.getAsString("Token"));
                requestDataDic.put("WeiboID", weiboID + "");
                // The reply is delivered to the public method with this exact name, so renaming
                // weiboZanBtnOnClickCall breaks the callback.
                apiRequest.post(requestDataDic, "weiboZanBtnOnClickCall");
                loadingView.startAnimation();
            } catch (Exception e) { }
        }
    }

    public void weiboZanBtnOnClickCall(final ContentValues requestDataDic, final String returnText) {
        //子线程更新UI
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                // The animation stops before parsing, so it ends even on an empty or unparseable
                // reply.
                loadingView.stopAnimation();
                if (returnText.length() != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result"))
                            if (jsonObject.getInt("Result") == 1) {
                                if (jsonObject.has("RowWeibo")) {
                                    // On success, the returned RowWeibo is passed to
                                    // checkAndChangeToArr against dataList and the list is
                                    // redrawn. A successful reply without RowWeibo changes
                                    // nothing. A reply without Result, or one that fails to parse,
                                    // is dropped without any message.
                                    ContentValues rowWeibo = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("RowWeibo"));
                                    adapter.checkAndChangeToArr(dataList, rowWeibo);
                                    adapter.setList(dataList);
                                    adapter.notifyDataSetChanged();

                                    // 发送广播, error不做处理
                                    Intent intent = new Intent();
                                    // Broadcasts the raw reply under the WeiboAdd action, so any
                                    // receiver of that action gets the changed post data.
                                    String broadcastWeiboAdd = "android.fly.com.flyoa.WeiboAdd";
                                    intent.setAction(broadcastWeiboAdd);
                                    intent.putExtra("Result", "Success");
                                    intent.putExtra("ResultStr", returnText);
                                    sendBroadcast(intent);
                                }
                            } else if (jsonObject.getInt("Result") == -1) {
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else {
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                    } catch (JSONException e) { }
                } else
                    dropHUD.showNetworkFail();
            }
        });
    }

    /**
     * Requests the header details for weiboUserID, and does nothing when logged out. Unlike
     * loadData it does not check loadingView first, so it can run alongside a list request.
     */
    public void refreshWeiboUserInfo() {
        if (user.isLogin()) {
            try {
                final ContentValues rowUser= user.detail();
                ContentValues requestDataDic = new ContentValues();
                requestDataDic.put("MainUrl", "https://203.0.113.10/");
                requestDataDic.put("LessUrl", "https://api.service.example/");
                requestDataDic.put("ScriptPath", "api/oa/weibo/WeiboUserDetail.php");
                requestDataDic.put("Token", rowUser.getAsString("Token"));
                requestDataDic.put("WeiboUserID", weiboUserID + "");
                apiRequest.post(requestDataDic, "refreshWeiboUserInfoCall");
                loadingView.startAnimation();
            } catch (Exception e) { }
        }
    }

    public void refreshWeiboUserInfoCall(final ContentValues requestDataDic, final String returnText) {
        //子线程更新UI
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both the pull-refresh and the animation are closed before parsing, so they end
                // on every reply. This can also stop the animation while a list request is still
                // out, which lets loadData send again.
                pullRefreshView.finishRefresh();
                loadingView.stopAnimation();
                if (returnText.length() != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result"))
                            if (jsonObject.getInt("Result") == 1) {
                                if (jsonObject.has("RowWeiboUser")) {
                                    ContentValues rowWeiboUser = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("RowWeiboUser"));

                                    // A photo is loaded only when its path is longer than 10
                                    // characters, with the image host put in front of it.
                                    // Otherwise the photo view is left unchanged.
                                    if (rowWeiboUser.getAsString("Photo") != null && rowWeiboUser.getAsString("Photo").length() > 10) {
                                        weiboUserPhoto.setVisibility(View.VISIBLE);
                                        imageLoader.displayImage(weiboUserPhoto, "http://203.0.113.10/" + rowWeiboUser.getAsString("Photo"), R.drawable.image_default);
                                    }
                                    if (rowWeiboUser.getAsString("Name") != null)
                                        weiboUserName.setText(rowWeiboUser.getAsString("Name"));
                                    if (rowWeiboUser.getAsString("Mobile") != null)
                                        weiboUserMobile.setText(rowWeiboUser.getAsString("Mobile"));
                                    // Department and role share one line, separated by three
                                    // spaces. The fields are set only when present, so missing
                                    // ones keep their layout text.
                                    if (rowWeiboUser.getAsString("DepName") != null)
                                        weiboUserDep.setText(rowWeiboUser.getAsString("DepName") + "   " + rowWeiboUser.getAsString("RoleName"));
                                }
                            } else if (jsonObject.getInt("Result") == -1) {
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else {
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                    } catch (JSONException e) { }
                } else
                    dropHUD.showNetworkFail();
            }
        });
    }

    public void listBtnClick(int rowNum) {

    }

    @Override
    public void onFragmentManagerBackStackChanged() {
        super.onFragmentManagerBackStackChanged();
        if (isTrueVisible()) {
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
        }
    }

    /**
     * With no network the spinner has to be closed here, because loadData's offline path shows the
     * notice but never calls finishRefresh.
     */
    public void refreshData() {
        try {
            if (!myFunc.isEnableInternet(myContext)) {
                dropHUD.showNoNetworkFail();
                if (pullRefreshView != null)
                    pullRefreshView.finishRefresh();
            }else
                loadData(1);
        } catch (Exception e) { }
    }

    /**
     * Re-checks hasNextPage and requests the page from getNextPage. Exceptions are swallowed, so a
     * failed scroll load leaves the list unchanged.
     */
    public void loadNextPage() {
        try {
            if (adapter.hasNextPage())
                loadData(adapter.getNextPage());
        } catch (Exception e) { }
    }

    // loadData infact  is  searchList
    public void loadData(int page) {
        // Sends nothing when offline or while loadingView is already running, so an overlapping
        // list request is dropped, not queued.
        if (!myFunc.isEnableInternet(myContext)) {
            dropHUD.showNoNetworkFail();
        } else if (!loadingView.isStarting) {
            final ContentValues rowUser= user.detail();

            ContentValues requestDataDic = new ContentValues();
            requestDataDic.put("MainUrl", "https://203.0.113.10/");
            requestDataDic.put("LessUrl", "https://api.service.example/");
            requestDataDic.put("ScriptPath", "api/oa/weibo/WeiboList.php");
            requestDataDic.put("Token", rowUser.getAsString("Token"));
            // Five rows per page. The page number and the user filter go out in a GET, and the
            // reply goes to loadDataCall.
            requestDataDic.put("Page", page);
            requestDataDic.put("PageSize", 5);

            requestDataDic.put("SearchKey_UserID", weiboUserID + "");

            apiRequest.get(requestDataDic, "loadDataCall");
            loadingView.startAnimation();
        }
    }

    public void loadDataCall(final ContentValues requestDataDic, final String returnText) {
        //子线程更新UI
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (returnText.length() != 0) {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result"))
                            if (jsonObject.getInt("Result") == 1) {
                                JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
                                // PageArr is stored before getThisPage is read, so the page number
                                // comes from the reply. Page 1 clears dataList so a refresh
                                // replaces the rows, while later pages go through
                                // checkAndWriteToArr onto the existing rows.
                                adapter.pageArr = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("PageArr"));
                                if (adapter.getThisPage() == 1)
                                    dataList.clear();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ContentValues rowContentValues = myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i));
                                    adapter.checkAndWriteToArr(dataList, rowContentValues);
                                }
                                adapter.setList(dataList);
                                adapter.notifyDataSetChanged();
                            } else if (jsonObject.getInt("Result") == -1) {
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else {
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                    } else
                        dropHUD.showNetworkFail();
                } catch (Exception e) {
                    // Any failure, including a reply without ResultArr or PageArr, is only
                    // printed. The rows already shown stay as they were.
                    System.out.println("loadDataCall Exception A:" + e);
                } finally {
                    // This runs on every outcome. It closes the pull-refresh and stops the
                    // animation, which also lifts loadData's in-flight guard for the next page.
                    pullRefreshView.finishRefresh();
                    if (loadingView.isStarting)
                        loadingView.stopAnimation();
                }
            }
        });
    }

    public void submitBtnClick() {
        if (!user.isLogin())
            return;
    }

    /**
     * Posts to the sign-add script with only the token, and the reply goes to submitDataCall. Like
     * loadData, it is skipped when offline or while loading.
     */
    public void submitSign() {
        if (!myFunc.isEnableInternet(myContext)) {
            dropHUD.showNoNetworkFail();
        } else if (!loadingView.isStarting) {
            final ContentValues rowUser= user.detail();

            ContentValues requestDataDic = new ContentValues();
            requestDataDic.put("MainUrl", "https://203.0.113.10/");
            requestDataDic.put("LessUrl", "https://api.service.example/");
            requestDataDic.put("ScriptPath", "api/oa/sign/SignAdd.php");
            requestDataDic.put("Token", rowUser.getAsString("Token"));

            apiRequest.post(requestDataDic, "submitDataCall");
            loadingView.startAnimation();
        }
    }

    public void submitDataCall(final ContentValues requestDataDic, final String returnText) {
        //子线程更新UI
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (returnText.length() != 0) {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result"))
                            if (jsonObject.getInt("Result") == 1) {
                                // A successful sign reloads page 1, which clears and refills
                                // dataList. This runs before the finally block stops the
                                // animation, and loadData refuses to send while the animation
                                // runs, so the reload can be skipped.
                                loadData(1);
                            } else if (jsonObject.getInt("Result") == -1) {
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else {
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                    } else
                        dropHUD.showNetworkFail();
                } catch (Exception e) {
                    System.out.println("submitDataCall Exception A:" + e);
                } finally {
                    // The pull-refresh and the animation are closed whatever the reply held.
                    pullRefreshView.finishRefresh();
                    if (loadingView.isStarting)
                        loadingView.stopAnimation();
                }
            }
        });
    }

    public void refreshUserInfo() {
        if (!user.isLogin())
            return;
    }

    public void refreshUserInfoCall(final ContentValues requestDataDic, final String returnText) {
        //子线程更新UI
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                pullRefreshView.finishRefresh();
                loadingView.stopAnimation();
                if (returnText.length() != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result"))
                            if (jsonObject.getInt("Result") == 1) {
                                if (jsonObject.has("RowUser")) {
                                    JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                                    // A RowUser in a successful reply overwrites the stored user
                                    // record through writeUserDic.
                                    user.writeUserDic(rowUser);
                                }
                                // The list is redrawn 500 ms after any successful reply, whether
                                // or not a RowUser came with it.
                                myHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                }, 500);
                            } else if (jsonObject.getInt("Result") == -1) {
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else {
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                    } catch (JSONException e) { }
                } else
                    dropHUD.showNetworkFail();
            }
        });
    }

    public void imgOnClick(View v) {
        // The tapped view must be a SquareCenterImageView whose tag holds the image URL, or the
        // cast or toString throws.
        SquareCenterImageView imageView = (SquareCenterImageView)v;
        String imgUrl = v.getTag().toString();
        Intent intent = new Intent();
        intent.setClass(myContext, SpaceImageDetailActivity.class);

        int[] location = new int[2];

        // getLocationOnScreen fills location with x, then y, in screen pixels. They are sent with
        // the view's width, height and the URL to SpaceImageDetailActivity.
        imageView.getLocationOnScreen(location);

        intent.putExtra("locationX", location[0]);
        intent.putExtra("locationY", location[1]);

        intent.putExtra("width", imageView.getWidth());
        intent.putExtra("height", imageView.getHeight());

        intent.putExtra("imgUrl", imgUrl);

        startActivity(intent);
    }

}
