/*
 * Shows two paged lists of process records in a two-page swipe view, with a segment column above
 * it to switch pages. Page 0 loads rows from the ProcessDealingList script and page 1 from the
 * ProcessDealedList script, which also filters by the user's ID. Picking a segment selects the
 * matching page. Each page change syncs the segment, records the page in searchKindIndex and
 * reloads that list from page 1. Each load sends a GET request that names its callback. The
 * callback returns to the handler, parses the JSON reply, and then either replaces or extends the
 * list. Tapping a row opens a detail fragment chosen by the row's Mode field.
 */
package android.fly.com.flyoa.process;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myview.MySegColumn;
import android.fly.com.flyoa.myview.MySegColumnListener;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Several views here are inflated with a null parent, so the lint warning for that is silenced.
 * Their layout params are set by hand where needed.
 */
@SuppressLint("InflateParams")
public class ProcessDealIndex extends MyFragment {
    /**
     * Rows are JSON objects from the server, converted to ContentValues. Each list backs one
     * adapter, and both callbacks clear or extend these lists in place.
     */
    private List<ContentValues> dealingDataList, dealedDataList;
    private ProcessDealingListAdapter dealingAdapter = null;
    private ProcessDealedListAdapter dealedAdapter = null;
    private PullRefreshView dealingPullRefreshView, dealedPullRefreshView;
    private ListView dealingListView, dealedListView;
    private MySegColumn mySegColumn = null;
    private ArrayList<String> searchKindNameArr;

    /**
     * Holds 0 for the pending list and 1 for the handled list. It mirrors the selected page and
     * tells the back-stack reload which list to fetch.
     */
    private Integer searchKindIndex;
    /**
     * Stays null until drawPageView runs, and that happens only on first start.
     */
    private PageScrollView mainPageScrollView = null;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching to the fragment manager.
        return inflater.inflate(R.layout.process_deal_index, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Adapters and their lists are created only on first start. Later calls to this method
        // keep the existing adapters and the rows they hold.
        if (isFirstStart) {

            dealingDataList = new ArrayList<ContentValues>();
            dealingAdapter = new ProcessDealingListAdapter(myContext, dealingDataList);
            dealingAdapter.callObject = this;
            dealingAdapter.hasBlankCell = true;

            dealedDataList = new ArrayList<ContentValues>();
            dealedAdapter = new ProcessDealedListAdapter(myContext, dealedDataList);
            dealedAdapter.callObject = this;
            dealedAdapter.hasBlankCell = true;
        }


        setNavigationTitle("");
        setBackButtonDefault();



        // The titles also set the page count through totalPage. Their order must match the page
        // numbers 0 and 1 used in viewForPage and changeViewTag.
        searchKindNameArr = new ArrayList<String>();
        searchKindNameArr.add("待处理");
        searchKindNameArr.add("已处理");

        mySegColumn = (MySegColumn)findViewById(R.id.SegColumn_NavigationBar);
        mySegColumn.setMySegColumnListener(new MySegColumnListener() {
            @Override
            public void itemClick(int itemIndex) {
                mySegColumnItemClick(itemIndex);
            }
        });

        // Must be set before drawSegColumnView and drawPageView, because both read it: one as the
        // selected segment, the other as the default page.
        searchKindIndex = 0;
        drawSegColumnView();



        //待处理
        dealingPullRefreshView = (PullRefreshView) mInflater.inflate(R.layout.public_pullrefreshview, null, false);
        // The view was inflated without a parent, so it has no layout params until these are set.
        // MATCH_PARENT makes it fill its page container.
        dealingPullRefreshView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        dealingDataList = new ArrayList<ContentValues>();

        dealingListView = (ListView)dealingPullRefreshView.findViewById(R.id.ListView);
        dealingListView.setBackgroundColor(myContext.getResources().getColor(R.color.backColor));
        dealingListView.setAdapter(dealingAdapter);
        dealingPullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView view) {
                // The reload is posted through the handler 200 ms after the pull gesture, not run
                // inside the refresh callback.
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dealingRefreshData();
                    }
                }, 200);
            }
        });
        dealingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Kind 1 marks the pending list, which later adds IsDealer to the detail bundle.
                listItemOnClick(arg2,1);
            }
        });
        dealingListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Asks for the next page once the last row is on screen. For example, with
            // firstVisibleItem 3, visibleItemCount 3 and totalItemCount 6, 3 + 3 >= 6 triggers a
            // load. Lists with 0 or 1 items never trigger one. Repeated scroll events while a
            // request runs send nothing, because the loadingView gate blocks them.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 1) {
                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        if (dealingAdapter.hasNextPage()) {
                            dealingLoadNextPage();
                        }
                    }
                }
            }
        });



        //已处理
        dealedPullRefreshView = (PullRefreshView) mInflater.inflate(R.layout.public_pullrefreshview, null, false);
        dealedPullRefreshView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        dealedDataList = new ArrayList<ContentValues>();

        dealedListView = (ListView)dealedPullRefreshView.findViewById(R.id.ListView);
        dealedListView.setBackgroundColor(myContext.getResources().getColor(R.color.backColor));
        dealedListView.setAdapter(dealedAdapter);
        dealedPullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView view) {
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dealedRefreshData();
                    }
                }, 200);
            }
        });
        dealedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Kind 0 marks the handled list, so no IsDealer flag is sent.
                listItemOnClick(arg2,0);
            }
        });
        dealedListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 1) {
                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        if (dealedAdapter.hasNextPage()) {
                            dealedLoadNextPage();
                        }
                    }
                }
            }
        });


        // The page view and its listener are set up only on first start, together with the
        // adapters.
        if (isFirstStart) {
            drawPageView();
        }





        // The first fetch always targets the pending list, page 1, after 500 ms. This matches
        // searchKindIndex being reset to 0 above.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dealingLoadData(1);
            }
        }, 500);

    }

    @Override
    public void onFragmentManagerBackStackChanged() {
        super.onFragmentManagerBackStackChanged();
        // When the fragment becomes visible again after a back-stack change, for example on return
        // from a detail screen, page 1 of the shown list is fetched again.
        if (isTrueVisible()) {
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (searchKindIndex == 0) {
                        dealingLoadData(1);
                    }
                    if (searchKindIndex == 1) {
                        dealedLoadData(1);
                    }
                }
            }, 500);
        }
    }



    /**
     * Each item is a fifth of the screen width. For example, a 1080 px screen gives 216 px per
     * item. The selected item comes from searchKindIndex.
     */
    public void drawSegColumnView() {
        mySegColumn.setDefault(1);
        mySegColumn.itemTitleArr = searchKindNameArr;
        mySegColumn.itemSelectedIndex = searchKindIndex;
        mySegColumn.itemWidth = MyFunction.screenWidth / 5;
        mySegColumn.itemHeight = 30;
        mySegColumn.itemFontSize = 14;
        mySegColumn.reloadData();
    }

    public void mySegColumnItemClick(int itemIndex) {
        // The target page is read from the column's itemSelectedIndex, not from itemIndex.
        // selectPage is called only when that page is not already shown.
        if (mainPageScrollView.nowPage != mySegColumn.itemSelectedIndex) {
            mainPageScrollView.selectPage(mySegColumn.itemSelectedIndex);
        }
    }

    /**
     * Each page gets a new LinearLayout wrapper that holds one of the two pull-refresh views, and
     * there is one page per title.
     */
    public void drawPageView() {
        mainPageScrollView = (PageScrollView)findViewById(R.id.PageScrollView);
        mainPageScrollView.setPageScrollViewListener(new PageScrollViewListener() {
            @Override
            public View viewForPage(int page) {
                LinearLayout resultView = (LinearLayout)mInflater.inflate(R.layout.public_linearlayout, null, false);
                if (page == 0) {
                    // Adds the shared dealingPullRefreshView rather than a new instance, so the
                    // list, its adapter and its scroll state carry over between wrappers.
                    resultView.addView(dealingPullRefreshView);
                } else if (page == 1) {
                    resultView.addView(dealedPullRefreshView);
                }
                return resultView;
            }

            @Override
            public int totalPage() {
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
                return 0;
            }

            @Override
            public void changeToPage(int page) {
                // Syncs the column only when it differs, so a change that started from the column
                // does not select it again. Every page change reloads that list's first page.
                if (mySegColumn.itemSelectedIndex != page) {
                    mySegColumn.selectItem(page);
                }
                searchKindIndex = page;
                if (searchKindIndex == 0) {
                    dealingLoadData(1);
                }
                if (searchKindIndex == 1) {
                    dealedLoadData(1);
                }
            }

            @Override
            public void changeViewTag(View view, int fromTag, int toTag) {
                // Moves a pull-refresh view into the wrapper now tagged for it. An Android view
                // can have only one parent, so it must be removed from its old parent before
                // addView. Otherwise addView throws, and the catch below would leave the page
                // empty.
                try {
                    LinearLayout nowView = (LinearLayout)view;
                    // Clears the wrapper first so it never holds both lists at once.
                    nowView.removeAllViews();

                    if (toTag == 0) {
                        LinearLayout parentView = (LinearLayout)dealingPullRefreshView.getParent();
                        if (parentView != null) {
                            parentView.removeView(dealingPullRefreshView);
                        }
                        nowView.addView(dealingPullRefreshView);
                    } else if (toTag == 1) {
                        LinearLayout parentView = (LinearLayout) dealedPullRefreshView.getParent();
                        if (parentView != null) {
                            parentView.removeView(dealedPullRefreshView);
                        }
                        nowView.addView(dealedPullRefreshView);
                    }
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        });
        mainPageScrollView.reloadData();
    }




    //DealingList
    public void dealingRefreshData() {
        try {
            if (!myFunc.isEnableInternet(myContext)) {
                dropHUD.showNoNetworkFail();
                if (dealingPullRefreshView != null) {
                    dealingPullRefreshView.finishRefresh();
                }
            } else {
                dealingLoadData(1);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The next page number comes from the adapter, which works from the pageArr stored by the last
     * callback.
     */
    public void dealingLoadNextPage() {
        try {
            if (dealingAdapter.hasNextPage()) {
                dealingLoadData(dealingAdapter.getNextPage());
            }
        } catch (Exception e) {

        }
    }

    /**
     * loadingView.isStarting is a single gate shared by both lists. While any request runs, calls
     * to either load method send nothing. The animation started after the request closes the gate
     * until a callback stops it.
     */
    public void dealingLoadData(int page) {
        if (!myFunc.isEnableInternet(myContext)) {
            dropHUD.showNoNetworkFail();
        } else {
            if (!loadingView.isStarting) {
                ContentValues rowUser = user.detail();

                ContentValues requestDataDic = new ContentValues();
                requestDataDic.put("MainUrl", "https://203.0.113.10/");
                requestDataDic.put("LessUrl", "https://api.oa-service.example/");
                // Each request carries the user's token, the page number and a page size of 5
                // rows, plus two base addresses and the script path.
                requestDataDic.put("ScriptPath", "api/oa/process/ProcessDealingList.php");
                requestDataDic.put("Token", rowUser.getAsString("Token"));
                requestDataDic.put("Page", page);
                requestDataDic.put("PageSize", 5);
                // The callback is passed by its method name, so this string has to be renamed
                // along with dealingLoadDataCall.
                apiRequest.get(requestDataDic, "dealingLoadDataCall");
                loadingView.startAnimation();
            }
        }
    }

    /**
     * The reply is handled on the handler so that the adapter and views are updated from one
     * place. A Result of 1 loads rows, -1 clears the stored user and calls checkLogin, and any
     * other value shows Message. An empty reply shows a network failure. A reply without Result
     * shows nothing, but the finally block still runs.
     */
    public void dealingLoadDataCall(final ContentValues requestDataDic, final String returnText) {
        myHandler.post(new Runnable() {
            public void run() {
                try {
                    if (returnText.length() != 0) {
                        JSONObject rootObject = new JSONObject(returnText);
                        if (rootObject.has("Result"))
                        {
                            if (rootObject.getInt("Result") == 1) {
                                JSONArray resultArr = rootObject.getJSONArray("ResultArr");

                                // pageArr is replaced before getThisPage is checked. A reply for
                                // page 1 clears the old rows, while any later page appends to
                                // them. Each row goes through checkAndWriteToArr on its way into
                                // the list.
                                dealingAdapter.pageArr = myFunc.jsonObjectToContentValues(rootObject.getJSONObject("PageArr"));

                                if (dealingAdapter.getThisPage() == 1) {
                                    dealingDataList.clear();
                                }
                                for (int i = 0; i < resultArr.length(); i++) {
                                    dealingAdapter.checkAndWriteToArr(dealingDataList, myFunc.jsonObjectToContentValues(resultArr.getJSONObject(i)));
                                }

                                // The adapter is handed the updated list and told to redraw.
                                dealingAdapter.setList(dealingDataList);
                                dealingAdapter.notifyDataSetChanged();
                            } else if (rootObject.getInt("Result") == -1) {
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else {
                                dropHUD.showFailText(rootObject.getString("Message"));
                            }
                        }
                    } else {
                        dropHUD.showNetworkFail();
                    }
                } catch (Exception e) {
                    System.out.println("dealingLoadDataCall Exception A:" + e);
                } finally {
                    // Runs on success, error or exception, so both the pull spinner and the shared
                    // loading gate are always released after a reply.
                    dealingPullRefreshView.finishRefresh();
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }


    /**
     * Kind 1 reads from the pending adapter and any other value from the handled adapter. A null
     * row opens nothing. The record's ProcessTableID is passed on as ProcessID.
     */
    public void listItemOnClick(int num, int kind) {
        ContentValues rowContentValues = new ContentValues();
        if (kind == 1) {
            rowContentValues = dealingAdapter.getItem(num);
        } else {
            rowContentValues = dealedAdapter.getItem(num);
        }


        if (rowContentValues != null) {
            Bundle newBundle = new Bundle();
            newBundle.putString("ProcessID", rowContentValues.getAsString("ProcessTableID"));
            if (kind == 1) {
                // IsDealer is sent only for rows from the pending list.
                newBundle.putString("IsDealer", "1");
            }

            // Mode selects the detail fragment. For example, a row with Mode "Reimburse" opens
            // ProcessExpenseApplyListShow. A Mode that matches none of these branches opens no
            // screen.
            if (rowContentValues.getAsString("Mode").equals("Adjust")) {
                startFragment(new ProcessAdjustShow(), newBundle);
            } else if (rowContentValues.getAsString("Mode").equals("Leave")) {
                startFragment(new ProcessLeaveShow(), newBundle);
            } else if (rowContentValues.getAsString("Mode").equals("Business")) {
                startFragment(new ProcessBusinessShow(), newBundle);
            } else if (rowContentValues.getAsString("Mode").equals("Reimburse")) {
                startFragment(new ProcessExpenseApplyListShow(), newBundle);
            }  else if (rowContentValues.getAsString("Mode").equals("Promotion")) {
                startFragment(new ProcessPromotionShow(), newBundle);
            } else if (rowContentValues.getAsString("Mode").equals("Dimission")) {
                startFragment(new ProcessDimissionShow(), newBundle);
            } else if (rowContentValues.getAsString("Mode").equals("Overtime")) {
                startFragment(new ProcessOvertimeShow(), newBundle);
            } else if (rowContentValues.getAsString("Mode").equals("Seal")) {
                startFragment(new ProcessSealShow(), newBundle);
            } else if (rowContentValues.getAsString("Mode").equals("BottleWater")) {
                startFragment(new ProcessBottleWaterShow(), newBundle);
            } else if (rowContentValues.getAsString("Mode").equals("Certificate")) {
                startFragment(new ProcessCertificateShow(), newBundle);
            } else if (rowContentValues.getAsString("Mode").equals("Reception")) {
                startFragment(new ProcessReceptionShow(), newBundle);
            } else if (rowContentValues.getAsString("Mode").equals("Visit")) {
                startFragment(new ProcessVisitShow(), newBundle);
            } else if (rowContentValues.getAsString("Mode").equals("Equipment")) {
                startFragment(new ProcessEquipmentShow(), newBundle);
            } else if (rowContentValues.getAsString("Mode").equals("Punish")) {
                startFragment(new ProcessPunishShow(), newBundle);
            } else if (rowContentValues.getAsString("Mode").equals("Reward")) {
                startFragment(new ProcessRewardShow(), newBundle);
            } else if (rowContentValues.getAsString("Mode").equals("TicketDispatch")) {
                startFragment(new ProcessTicketDispatchShow(), newBundle);
            } else if (rowContentValues.getAsString("Mode").equals("BigCustomerCreate")) {
                startFragment(new ProcessBigCustomerCreateShow(), newBundle);
            } else if (rowContentValues.getAsString("Mode").equals("PayApply")) {
                startFragment(new ProcessPayApplyShow(), newBundle);
            }
        }

    }


    //DealedList
    public void dealedRefreshData() {
        try {
            if (!myFunc.isEnableInternet(myContext)) {
                dropHUD.showNoNetworkFail();
                if (dealedPullRefreshView != null) {
                    dealedPullRefreshView.finishRefresh();
                }
            } else {
                dealedLoadData(1);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Fetches the handled list's next page number from its adapter, as the pending list does.
     */
    public void dealedLoadNextPage() {
        try {
            if (dealedAdapter.hasNextPage()) {
                dealedLoadData(dealedAdapter.getNextPage());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shares the loadingView gate with dealingLoadData, so a request for one list blocks requests
     * for the other until its reply arrives.
     */
    public void dealedLoadData(int page) {
        if (!myFunc.isEnableInternet(myContext)) {
            dropHUD.showNoNetworkFail();
        } else {
            if (!loadingView.isStarting) {
                ContentValues rowUser = user.detail();

                ContentValues requestDataDic = new ContentValues();
                requestDataDic.put("MainUrl", "https://203.0.113.10/");
                requestDataDic.put("LessUrl", "https://api.oa-service.example/");
                requestDataDic.put("ScriptPath", "api/oa/process/ProcessDealedList.php");
                requestDataDic.put("Token", rowUser.getAsString("Token"));
                requestDataDic.put("Page", page);
                requestDataDic.put("PageSize", 5);
                // Unlike the pending list request, this one also sends the user's own ID as a
                // search key.
                requestDataDic.put("SearchKey_UserID", rowUser.getAsString("ID"));
                apiRequest.get(requestDataDic, "dealedLoadDataCall");
                loadingView.startAnimation();
            }
        }
    }

    /**
     * Handles replies the same way as dealingLoadDataCall, but updates only the handled list's
     * adapter, rows and pull view. A reply for page 1 replaces the rows, and later pages append.
     */
    public void dealedLoadDataCall(final ContentValues requestDataDic, final String returnText) {
        myHandler.post(new Runnable() {
            public void run() {
                try {
                    if (returnText.length() != 0) {
                        JSONObject rootObject = new JSONObject(returnText);
                        if (rootObject.has("Result"))
                        {
                            if (rootObject.getInt("Result") == 1) {
                                JSONArray resultArr = rootObject.getJSONArray("ResultArr");

                                dealedAdapter.pageArr = myFunc.jsonObjectToContentValues(rootObject.getJSONObject("PageArr"));

                                if (dealedAdapter.getThisPage() == 1) {
                                    dealedDataList.clear();
                                }
                                for (int i = 0; i < resultArr.length(); i++) {
                                    dealedAdapter.checkAndWriteToArr(dealedDataList, myFunc.jsonObjectToContentValues(resultArr.getJSONObject(i)));
                                }

                                dealedAdapter.setList(dealedDataList);
                                dealedAdapter.notifyDataSetChanged();
                            } else if (rootObject.getInt("Result") == -1) {
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else {
                                dropHUD.showFailText(rootObject.getString("Message"));
                            }
                        }
                    } else {
                        dropHUD.showNetworkFail();
                    }
                } catch (Exception e) {
                    System.out.println("dealedLoadDataCall Exception A:" + e);
                } finally {
                    // Always ends the handled list's pull spinner and releases the shared loading
                    // gate, whatever the reply held.
                    dealedPullRefreshView.finishRefresh();
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }








}
