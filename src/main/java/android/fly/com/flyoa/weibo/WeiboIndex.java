/*
 * Runs a two-tab screen of paged post lists: tab 0 shows the general list and tab 1 the same list
 * filtered to the logged-in user's ID. Each tab owns a data list, a WeiboListAdapter and a
 * PullRefreshView, and that view is moved into whichever PageScrollView page currently shows its
 * index. Loads go through apiRequest, and the named callback posts its work to myHandler, which
 * parses the JSON and replaces (page 1) or extends (later pages) the list. A local broadcast of a
 * newly added post and a like response both update both lists. The receiver is registered once on
 * first start and unregistered in onDestroy.
 */
package android.fly.com.flyoa.weibo;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myview.MySegColumn;
import android.fly.com.flyoa.myview.MySegColumnListener;
import android.fly.com.flyoa.myview.PageScrollView;
import android.fly.com.flyoa.myview.PageScrollViewListener;
import android.fly.com.flyoa.myview.PullRefreshView;
import android.fly.com.flyoa.roamer.SpaceImageDetailActivity;
import android.fly.com.flyoa.roamer.SquareCenterImageView;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboIndex extends MyFragment {
    private PageScrollView mainPageScrollView = null;
    private MySegColumn mySegColumn = null;

    private List<ContentValues> weiboDataList;
    private ListView weiboListView;
    private PullRefreshView weiboPullRefreshView;
    private WeiboListAdapter weiboAdapter = null;
    /**
     * Set to 1 in the callback's finally block, so even a failed or empty response counts as
     * loaded and later switches back to tab 0 do not request again; tab 1 uses my_IsLoadFinish the
     * same way.
     */
    private int weibo_IsLoadFinish = 0;

    private List<ContentValues> myDataList;
    private ListView myListView;
    private PullRefreshView myPullRefreshView;
    private WeiboListAdapter myAdapter = null;
    private int my_IsLoadFinish = 0;

    private ArrayList<String> searchKindNameArr;
    /**
     * Index of the tab shown, 0 or 1; it seeds both the segment column's selection and the pager's
     * defaultPage, and changeToPage keeps it current.
     */
    private Integer searchKindIndex;

    /**
     * Public so the screen that adds a post can send an intent with this action; the receiver
     * accepts only this action.
     */
    public static final String broadcastWeiboAdd = "android.fly.com.flyoa.WeiboAdd";
    private BroadcastReceiver receiverWeiboAdd = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.weibo_index, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapters and the broadcast receiver are built only on the fragment's first start, so
        // returning to it keeps the loaded rows and does not register a second receiver.
        if (isFirstStart) {
            //weiboDataList
            weiboDataList = new ArrayList<>();
            weiboAdapter = new WeiboListAdapter(myContext, weiboDataList);
            // callObject points the adapter back at this fragment; the click handlers further down
            // (comment, photo, like, image) read a post or user ID from the tapped view's tag.
            weiboAdapter.callObject = this;
            weiboAdapter.hasBlankCell = true;

            //myDataList
            myDataList = new ArrayList<>();
            myAdapter = new WeiboListAdapter(myContext, myDataList);
            myAdapter.callObject = this;
            myAdapter.hasBlankCell = true;

            //小心处理注册广播
            registerWeiboAddBroadcast();

        }

        setNavigationTitle("");
        setBackButtonDefault();

        //mySegColumn
        searchKindNameArr = new ArrayList<>();
        searchKindNameArr.add("微博首页");
        searchKindNameArr.add("我的微博");


        mySegColumn = (MySegColumn)findViewById(R.id.SegColumn_NavigationBar);
        mySegColumn.setMySegColumnListener(new MySegColumnListener() {
            @Override
            public void itemClick(int itemIndex) {
                mySegColumnItemClick(itemIndex);
            }
        });
        // Tab 0 is selected before the column is drawn, so drawSegColumnView and the pager's
        // defaultPage both start on the general list.
        searchKindIndex = 0;
        drawSegColumnView();

        //R.id.PageRightBtn
        Button weiboAddBtn = (Button)findViewById(R.id.PageRightBtn);
        weiboAddBtn.setVisibility(View.VISIBLE);
        weiboAddBtn.setBackgroundResource(R.drawable.weibo_index_addbtn);
        weiboAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(new WeiboAdd(), new Bundle(), 2, true);
            }
        });

        //weiboPullRefreshView
        weiboPullRefreshView = (PullRefreshView)mInflater.inflate(R.layout.public_pullrefreshview, null, false);
        // Each pull-refresh view is inflated with no parent so it can be added to whichever page
        // container shows its tab later.
        weiboPullRefreshView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        weiboDataList = new ArrayList<>();
        weiboListView = (ListView)weiboPullRefreshView.findViewById(R.id.ListView);
        weiboListView.setBackgroundColor(myContext.getResources().getColor(R.color.backColor));
        weiboListView.setAdapter(weiboAdapter);

        weiboPullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView pullRefreshView) {

                // The refresh runs 200 ms after the pull is released rather than inside the
                // listener.
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        weiboRefreshData();
                    }
                }, 200);
            }
        });

        weiboListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // getItem may return null for a position with no row, for example the blank cell
                // the adapter adds, so the null check keeps such taps from opening the detail
                // screen.
                ContentValues rowContentValues = weiboAdapter.getItem(arg2);
                if (rowContentValues != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("WeiboID", rowContentValues.getAsString("ID"));
                    startFragment(new WeiboShow(), bundle);
                }
            }
        });
        weiboListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {}
            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Next-page loading starts when the last visible position reaches the row count,
                // e.g. first 3 + visible 5 = 8 against 8 rows; lists with zero or one row never
                // trigger it, and the adapter's hasNextPage decides whether more exist.
                int lastItemId = firstVisibleItem + visibleItemCount;
                if (totalItemCount > 1 && lastItemId >= totalItemCount && weiboAdapter.hasNextPage() == true) {
                    weiboLoadNextPage();
                }
            }
        });


        //myPullRefreshView
        myPullRefreshView = (PullRefreshView)mInflater.inflate(R.layout.public_pullrefreshview, null, false);
        myPullRefreshView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        myDataList = new ArrayList<>();
        myListView = (ListView)myPullRefreshView.findViewById(R.id.ListView);
        myListView.setBackgroundColor(myContext.getResources().getColor(R.color.backColor));
        myListView.setAdapter(myAdapter);

        myPullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView pullRefreshView) {

                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        myRefreshData();
                    }
                }, 200);
            }
        });

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ContentValues rowContentValues = myAdapter.getItem(arg2);
                if (rowContentValues != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("WeiboID", rowContentValues.getAsString("ID"));
                    startFragment(new WeiboShow(), bundle);
                }
            }
        });
        myListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {}
            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastItemId = firstVisibleItem + visibleItemCount;
                // Same trigger as the general list, but paging the user's own list through
                // myAdapter.
                if (totalItemCount > 1 && lastItemId >= totalItemCount && myAdapter.hasNextPage() == true) {
                    myLoadNextPage();
                }
            }
        });



        //初始化PageScrollView
        if (isFirstStart) {
            // The pager is wired only on first start; on later starts the existing pages keep
            // hosting the refresh views created above.
            drawPageView();
        }


        //loadData
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                weiboLoadData(1);
            }
        }, 500);

    }


    //<MySegColumn>
    public void drawSegColumnView() {
        mySegColumn.setDefault(1);

        mySegColumn.itemTitleArr = searchKindNameArr;
        mySegColumn.itemSelectedIndex = searchKindIndex;
        // Each column item takes a fifth of the screen, e.g. 1080 px wide gives 216 px per item,
        // whatever the number of titles.
        mySegColumn.itemWidth = MyFunction.screenWidth / 5; //固定每项宽度

        mySegColumn.itemHeight = 30;
        mySegColumn.itemFontSize = 14;
        mySegColumn.reloadData();
    }

    public void mySegColumnItemClick(int itemIndex) {

        // Reads the selection from the column rather than the itemIndex argument, and asks the
        // pager to move only when it is on a different page.
        if (mainPageScrollView.nowPage != mySegColumn.itemSelectedIndex) {
            mainPageScrollView.selectPage(mySegColumn.itemSelectedIndex);
        }
    }
    //</MySegColumn>


    //<pageView>
    public void drawPageView() {
        //PageView
        mainPageScrollView = (PageScrollView)findViewById(R.id.PageScrollView);
        mainPageScrollView.setPageScrollViewListener(new PageScrollViewListener() {

            @Override
            public View viewForPage(int pageIndex) {
                // Each page is a fresh LinearLayout wrapping the single refresh view for its
                // index; any other index gives an empty layout.
                LinearLayout rowContentLayout = (LinearLayout)mInflater.inflate(R.layout.public_linearlayout, null, false);

                if (pageIndex == 0) {
                    rowContentLayout.addView(weiboPullRefreshView);
                } else if (pageIndex == 1) {
                    rowContentLayout.addView(myPullRefreshView);
                }

                return rowContentLayout;
            }
            @Override
            public int totalPage() {
                // The page count follows the tab titles, so adding a title adds a page that
                // viewForPage must also handle.
                return searchKindNameArr.size();
            }


            @Override
            public boolean showPageControll() {
                return false;
            }
            @Override
            public int defaultPage() {
                return searchKindIndex;
            }
            @Override
            public int autoScrollSeconds() {
                //自动播放
                return 0;
            }

            @Override
            public void changeToPage(int nowPage) {
                // Syncs the segment column to a swiped page, calling selectItem only when the two
                // differ.
                if (mySegColumn.itemSelectedIndex != nowPage) {
                    mySegColumn.selectItem(nowPage);
                }


                //searchKindIndex
                searchKindIndex = nowPage;

                // Lazy first load: a tab's list is requested page 1 only while its load flag is
                // still 0.
                if (searchKindIndex == 0 && weibo_IsLoadFinish == 0) {
                    weiboLoadData(1);
                }
                if (searchKindIndex == 1 && my_IsLoadFinish == 0) {
                    myLoadData(1);
                }
            }
            //修改layout的tag
            @Override
            public void changeViewTag(View pageView, int beforeTag, int afterTag) {

                try {
                    //pageView是LinearLayout
                    LinearLayout rowLayout = (LinearLayout)pageView;
                    // A page container being reused for another index is emptied, then receives
                    // the refresh view for its new index.
                    rowLayout.removeAllViews();
                    if (afterTag == 0) {
                        // The refresh view is detached from its current parent first, because
                        // Android refuses to add a View that already has a parent.
                        LinearLayout linearLayout = (LinearLayout)weiboPullRefreshView.getParent();
                        if (linearLayout != null) {
                            linearLayout.removeView(weiboPullRefreshView);
                        }
                        rowLayout.addView(weiboPullRefreshView);
                    } else if (afterTag == 1) {
                        LinearLayout linearLayout = (LinearLayout)myPullRefreshView.getParent();
                        if (linearLayout != null) {
                            linearLayout.removeView(myPullRefreshView);
                        }
                        rowLayout.addView(myPullRefreshView);
                    }

                } catch (Exception ex) {
                    System.out.println(ex);
                }
            }

        });

        mainPageScrollView.reloadData();
    }
    //</pageView>

    public void listBtnClick(int listBtnTag) {
    }


    @Override
    public void onFragmentManagerBackStackChanged() {
        super.onFragmentManagerBackStackChanged();

        if (isTrueVisible() == true) {
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
        }
    }


    //<Broadcast>
    public void registerWeiboAddBroadcast() {
        try {
            // The null check makes repeated calls register at most one receiver; any exception
            // during registration is dropped silently.
            if (receiverWeiboAdd == null) {
                receiverWeiboAdd = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Intents with other actions are ignored here.
                        if (intent.getAction().equals(broadcastWeiboAdd)) {
                            receiveBroadcastWeibo(context, intent);
                        }
                    }
                };

                LocalBroadcastManager mLocalBroadcastManage = LocalBroadcastManager.getInstance(myContext);
                IntentFilter mIntentFilter = new IntentFilter();
                mIntentFilter.addAction(broadcastWeiboAdd);
                mLocalBroadcastManage.registerReceiver(receiverWeiboAdd, mIntentFilter);
            }

        } catch (Exception ex) {}
    }




    /**
     * Expects the "ResultStr" extra to be JSON with a "RowWeibo" object; that row is put at the
     * top of both lists so a new post appears in both tabs at once. A JSON parsing error is
     * printed and the lists stay unchanged.
     */
    protected void receiveBroadcastWeibo(Context context, Intent intent) {
        //接收数据
        String resultText = intent.getStringExtra("ResultStr");

        try {
            //返回值
            JSONObject rootObject = new JSONObject(resultText);
            //row
            ContentValues rowWeibo = myFunc.jsonObjectToContentValues(rootObject.getJSONObject("RowWeibo"));

            //checkAndWriteToArrTop
            weiboAdapter.checkAndWriteToArrTop(weiboDataList, rowWeibo);
            // setList then notifyDataSetChanged makes the ListView redraw from the updated list.
            weiboAdapter.setList(weiboDataList);
            weiboAdapter.notifyDataSetChanged();

            myAdapter.checkAndWriteToArrTop(myDataList, rowWeibo);
            myAdapter.setList(myDataList);
            myAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //</Broadcast>


    public void weiboRefreshData() {

        try {
            // When offline the spinner is closed here, because no request will be made whose
            // callback could close it.
            if (myFunc.isEnableInternet(myContext) == false) {
                dropHUD.showNoNetworkFail();

                if (weiboPullRefreshView != null) {
                    weiboPullRefreshView.finishRefresh();
                }

            } else {
                weiboLoadData(1);

            }
        } catch (Exception ex) {}
    }

    //weiboLoadNextPage
    public void weiboLoadNextPage() {
        try {
            // The check is repeated here so a direct call cannot request past the last page;
            // getNextPage comes from the pageArr the last response stored.
            if (weiboAdapter.hasNextPage()) {
                weiboLoadData(weiboAdapter.getNextPage());
            }
        } catch (Exception ex) {}
    }
    //loadData
    public void weiboLoadData(int Page) {
        // Offline shows the no-network notice; a request is sent only while loadingView.isStarting
        // is false, so a call made during another load is skipped rather than queued.
        if (myFunc.isEnableInternet(myContext) == false) {
            dropHUD.showNoNetworkFail();
        } else if (loadingView.isStarting == false) {
            ContentValues rowUser = user.detail();

            ContentValues requestDataDic = new ContentValues();
            requestDataDic.put("MainUrl", "https://203.0.113.10/");
            requestDataDic.put("LessUrl", "https://api.oa-service.example/");
            requestDataDic.put("ScriptPath", "api/oa/weibo/WeiboList.php");
            requestDataDic.put("Token", rowUser.getAsString("Token"));
            requestDataDic.put("Page", Page);
            // Five rows per page, e.g. page 3 asks for rows 11–15 of the server's ordering.
            requestDataDic.put("PageSize", 5);

            // The second argument equals the name of the callback method weiboLoadDataCall, so
            // renaming one means changing the other.
            apiRequest.get(requestDataDic, "weiboLoadDataCall");
            loadingView.startAnimation();
        }
    }
    /**
     * Result 1 stores the server's paging info, clears the list when the response is for page 1,
     * and adds each row through checkAndWriteToArr. Result -1 clears the stored user and runs the
     * login check. Any other Result shows its "Message". A body with no "Result" key changes
     * nothing, and an empty body shows the network-failure notice.
     */
    public void weiboLoadDataCall(final ContentValues requestDataDic, final String returnText) {

        myHandler.post(new Runnable() {
            @Override public void run() {
                try {
                    if (returnText.length() != 0) {
                        JSONObject resultJson = new JSONObject(returnText);
                        if (resultJson.has("Result")) {
                            if (resultJson.getInt("Result") == 1) {
                                JSONArray resultList = resultJson.getJSONArray("ResultArr");

                                //pageArr
                                weiboAdapter.pageArr = myFunc.jsonObjectToContentValues(resultJson.getJSONObject("PageArr"));

                                // getThisPage reads the pageArr just stored, so a pull refresh
                                // (page 1) replaces the rows while later pages append.
                                if (weiboAdapter.getThisPage() == 1) {
                                    weiboDataList.clear();
                                }

                                // Each row passes through checkAndWriteToArr rather than being
                                // added directly.
                                for (int i = 0; i < resultList.length(); i++) {
                                    ContentValues rowContentValues = myFunc.jsonObjectToContentValues(resultList.getJSONObject(i));
                                    weiboAdapter.checkAndWriteToArr(weiboDataList, rowContentValues);
                                }
                                weiboAdapter.setList(weiboDataList);
                                weiboAdapter.notifyDataSetChanged();
                            } else {
                                if (resultJson.getInt("Result") == -1) {
                                    //请登录后，才可以...
                                    user.clearUserDic();
                                    user.checkLogin(fragmentManager);
                                } else {
                                    dropHUD.showFailText(resultJson.getString("Message"));
                                }
                            }
                        }
                    } else {
                        //网络错误
                        dropHUD.showNetworkFail();
                    }
                } catch (Exception ex) {
                    System.out.println("weiboLoadDataCall Exception A:" + ex);
                } finally {
                    // The finally block closes the pull spinner, stops the loading animation and
                    // marks the tab loaded even after an exception, which also lets the next
                    // request pass the isStarting check.
                    weiboPullRefreshView.finishRefresh();
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                    weibo_IsLoadFinish = 1;
                }
            }
        });
    }


    /**
     * Same flow as weiboRefreshData, for the user's own list and myPullRefreshView.
     */
    public void myRefreshData() {

        try {
            if (myFunc.isEnableInternet(myContext) == false) {
                dropHUD.showNoNetworkFail();

                if (myPullRefreshView != null) {
                    myPullRefreshView.finishRefresh();
                }

            } else {
                myLoadData(1);

            }
        } catch (Exception ex) {}
    }

    //myLoadNextPage
    public void myLoadNextPage() {
        try {
            if (myAdapter.hasNextPage()) {
                myLoadData(myAdapter.getNextPage());
            }
        } catch (Exception ex) {}
    }
    //loadData
    public void myLoadData(int Page) {
        // Same request as weiboLoadData, with the same isStarting check and page size, plus a
        // filter on the user's ID.
        if (myFunc.isEnableInternet(myContext) == false) {
            dropHUD.showNoNetworkFail();
        } else if (loadingView.isStarting == false) {
            ContentValues rowUser = user.detail();

            ContentValues requestDataDic = new ContentValues();
            requestDataDic.put("MainUrl", "https://203.0.113.10/");
            requestDataDic.put("LessUrl", "https://api.oa-service.example/");
            requestDataDic.put("ScriptPath", "api/oa/weibo/WeiboList.php");
            requestDataDic.put("Token", rowUser.getAsString("Token"));
            requestDataDic.put("Page", Page);
            requestDataDic.put("PageSize", 5);
            // The logged-in user's ID from user.detail() restricts this list to that user's posts;
            // it is the only field that differs from the tab 0 request.
            requestDataDic.put("SearchKey_UserID", rowUser.getAsString("ID"));

            apiRequest.get(requestDataDic, "myLoadDataCall");
            loadingView.startAnimation();
        }
    }
    /**
     * Mirrors weiboLoadDataCall for myAdapter and myDataList, with the same Result codes; its
     * finally sets my_IsLoadFinish.
     */
    public void myLoadDataCall(final ContentValues requestDataDic, final String returnText) {

        myHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (returnText.length() != 0) {
                        JSONObject resultJson = new JSONObject(returnText);
                        if (resultJson.has("Result")) {
                            if (resultJson.getInt("Result") == 1) {
                                JSONArray resultList = resultJson.getJSONArray("ResultArr");

                                //pageArr
                                myAdapter.pageArr = myFunc.jsonObjectToContentValues(resultJson.getJSONObject("PageArr"));

                                if (myAdapter.getThisPage() == 1) {
                                    myDataList.clear();
                                }

                                for (int i = 0; i < resultList.length(); i++) {
                                    ContentValues rowContentValues = myFunc.jsonObjectToContentValues(resultList.getJSONObject(i));
                                    myAdapter.checkAndWriteToArr(myDataList, rowContentValues);
                                }
                                myAdapter.setList(myDataList);
                                myAdapter.notifyDataSetChanged();

                            } else {
                                if (resultJson.getInt("Result") == -1) {
                                    //请登录后，才可以...
                                    user.clearUserDic();
                                    user.checkLogin(fragmentManager);
                                } else {
                                    dropHUD.showFailText(resultJson.getString("Message"));
                                }
                            }
                        }
                    } else {
                        //网络错误
                        dropHUD.showNetworkFail();
                    }
                } catch (Exception ex) {
                    System.out.println("myLoadDataCall Exception A:" + ex);
                } finally {
                    myPullRefreshView.finishRefresh();
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                    my_IsLoadFinish = 1;
                }
            }
        });
    }



    /**
     * The tapped view's tag holds the post ID; "DefaultToComment" set to "1" is passed to
     * WeiboShow together with it.
     */
    public void weiboCommentBtnOnClick(View view) {
        String weiboID = view.getTag().toString();
        Bundle bundle = new Bundle();
        bundle.putString("WeiboID", weiboID);
        bundle.putString("DefaultToComment", "1");
        startFragment(new WeiboShow(), bundle);
    }

    /**
     * The tag holds a user ID, which opens that user's page.
     */
    public void userPhotoOnClick(View view) {
        String userID = view.getTag().toString();
        Bundle bundle = new Bundle();
        bundle.putString("UserID", userID);
        startFragment(new WeiboUserIndex(), bundle);
    }

    /**
     * Does nothing when no user is logged in; otherwise posts the like request with the post ID
     * from the view's tag. It starts the animation without checking isStarting, and any exception
     * is dropped silently.
     */
    public void weiboZanBtnOnClick(View view) {
        if (user.isLogin() == true) {
            try {
                String weiboID = view.getTag().toString();

                ContentValues rowUser = user.detail();

                ContentValues requestDataDic = new ContentValues();
                requestDataDic.put("MainUrl", "https://203.0.113.10/");
                requestDataDic.put("LessUrl", "https://api.oa-service.example/");
                requestDataDic.put("ScriptPath", "api/oa/weibo/WeiboZan.php");
                requestDataDic.put("Token", rowUser.getAsString("Token"));
                requestDataDic.put("WeiboID", weiboID + "");

                apiRequest.post(requestDataDic, "weiboZanBtnOnClickCall");
                loadingView.startAnimation();
            } catch (Exception ex) {}
        }
    }

    /**
     * The animation is stopped first, before any parsing. On Result 1 with a "RowWeibo" object,
     * that row replaces the matching entry in both lists; Result -1 clears the stored user and
     * runs the login check. A JSON error is ignored silently.
     */
    public void weiboZanBtnOnClickCall(final ContentValues requestDataDic, final String returnText) {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                loadingView.stopAnimation();

                if (returnText.length() != 0) {
                    try {
                        JSONObject resultJson = new JSONObject(returnText);
                        if (resultJson.has("Result")) {
                            if (resultJson.getInt("Result") == 1) {
                                //更新当前数据
                                if (resultJson.has("RowWeibo")) {
                                    JSONObject rowWeiboJson = resultJson.getJSONObject("RowWeibo");
                                    ContentValues rowWeibo = myFunc.jsonObjectToContentValues(rowWeiboJson);

                                    // Both adapters are updated so the like count matches in both
                                    // tabs when the post appears in each.
                                    weiboAdapter.checkAndChangeToArr(weiboDataList, rowWeibo);
                                    weiboAdapter.setList(weiboDataList);
                                    weiboAdapter.notifyDataSetChanged();
                                    myAdapter.checkAndChangeToArr(myDataList, rowWeibo);
                                    myAdapter.setList(myDataList);
                                    myAdapter.notifyDataSetChanged();
                                }

                            } else {
                                if (resultJson.getInt("Result") == -1) {
                                    //你当前的登录已经超时
                                    user.clearUserDic();
                                    user.checkLogin(fragmentManager);
                                } else {
                                    dropHUD.showFailText(resultJson.getString("Message"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                } else {
                    //网络错误
                    dropHUD.showNetworkFail();
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        // Unregisters the receiver created in registerWeiboAddBroadcast so the local broadcast
        // manager drops its reference to this fragment.
        if (receiverWeiboAdd != null) {
            LocalBroadcastManager mLocalBroadcastManage = LocalBroadcastManager.getInstance(myContext);
            mLocalBroadcastManage.unregisterReceiver(receiverWeiboAdd);
        }

        super.onDestroy();
    }

    /**
     * The tag holds the image URL. The view must be a SquareCenterImageView or the cast throws.
     * The detail activity gets the image's screen position and size along with the URL.
     */
    public void imgOnClick(View view) {
        SquareCenterImageView imgImageView = (SquareCenterImageView)view;
        String imgUrl = view.getTag().toString();

        Intent intent = new Intent();
        intent.setClass(myContext, SpaceImageDetailActivity.class);

        //定义一个数组存放location
        int[] location = new int[2];
        //获取location位置信息
        imgImageView.getLocationOnScreen(location);

        //把location信息下传到showImg
        intent.putExtra("locationX", location[0]);
        // getLocationOnScreen filled location with x then y, e.g. {40, 600} for an image 40 px
        // from the left and 600 px from the top.
        intent.putExtra("locationY", location[1]);
        intent.putExtra("width", imgImageView.getWidth());
        intent.putExtra("height", imgImageView.getHeight());


        //把imgUrl传到showImg
        intent.putExtra("imgUrl", imgUrl);
        startActivity(intent);
    }



    @Override
    public void openByLinkUrl(JSONObject linkDic) {

        // After the base class handles the link, both lists are asked for page 1 again.
        super.openByLinkUrl(linkDic);

        //reload
        try {
            // myLoadData on the next line passes its isStarting check only if the loading
            // animation is not already running after this call.
            weiboLoadData(1);
            myLoadData(1);

        } catch (Exception ex) {}
    }


}
