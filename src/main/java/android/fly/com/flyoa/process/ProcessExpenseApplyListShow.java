/*
 * Shows the detail of one expense reimbursement process. It requests the process and its expense
 * items from a server script and builds the item rows in code. onActivityCreated reads the process
 * ID from the fragment arguments, sets up the optional deal button and the pull-to-refresh bar,
 * and schedules a first loadData; a pull gesture or a back-stack change that leaves this fragment
 * visible leads back to loadData. loadData sends one request at a time, using loadingView's
 * running state as the busy flag, and the reply lands in loadDataCall, which rebuilds
 * cellApplyList, sets the status label and deal button, and always ends the busy and refresh
 * state. Tapping a thumbnail passes its URL and on-screen bounds to an image detail activity
 * through imgOnClick.
 */
package android.fly.com.flyoa.process;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Intent;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.imageloader.ImageLoader;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myview.PullRefreshView;
import android.fly.com.flyoa.roamer.SpaceImageDetailActivity;
import android.fly.com.flyoa.roamer.SquareCenterImageView;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Members used here without a declaration, such as myFunc, myHandler, dropHUD, loadingView, user,
 * apiRequest, fragmentManager and findViewById, are inherited from MyFragment, so their behaviour
 * is defined there.
 */
@SuppressLint("NewApi")
public class ProcessExpenseApplyListShow extends MyFragment {
    /**
     * Assigned in onActivityCreated; its refresh listener leads to refreshData, and loadDataCall's
     * finally block ends its refresh state after every reply, so any callback that touches it must
     * run after onActivityCreated.
     */
    PullRefreshView pullRefreshView = null;
    /**
     * Parent of every generated row. loadDataCall empties it before rebuilding, so a reload
     * replaces the rows instead of appending to them.
     */
    private LinearLayout cellApplyList;
    /**
     * Sent as the ID request parameter and handed to the deal screen; stays 0 when the arguments
     * carry no ProcessID, so the request then goes out with ID 0.
     */
    private int processID = 0;
    /**
     * Obtained from myFunc before any load is scheduled, so it already exists when loadDataCall
     * asks it to fill attachment thumbnails.
     */
    private ImageLoader imageLoader;//图片显示

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; child views are looked up later, in onActivityCreated.
        return inflater.inflate(R.layout.process_show_expense_apply, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setNavigationTitle("费用报销详细");
        setBackButtonDefault();

        //获得参数
        Bundle bundle = getArguments();
        // getArguments() is dereferenced without a null check, so this fragment must always be
        // started with an arguments Bundle. ProcessID arrives as a string and must be a decimal
        // integer, since Integer.parseInt throws NumberFormatException otherwise: "42" gives 42,
        // while "" or "4a" throws.
        if (bundle.containsKey("ProcessID")) {
            this.processID = Integer.parseInt(bundle.getString("ProcessID"));
        }

        //是否处理人
        if (bundle.containsKey("IsDealer")) {
            // Only the presence of the IsDealer key matters, not its value. The right-hand
            // navigation button is shown and labelled for dealing here, and loadDataCall may later
            // make it INVISIBLE when the reply reports status 3 or 4.
            Button dealBtn = (Button) findViewById(R.id.PageRightBtn);
            dealBtn.setVisibility(View.VISIBLE);
            dealBtn.setText("处理");
            dealBtn.setTextColor(getResources().getColor(R.color.darkGrayColor));
            dealBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh Bundle is built at click time rather than reusing the arguments.
                    // processID goes back into a string under the same ProcessID key this fragment
                    // reads, and Mode is set to Reimburse for ProcessDealAdd.
                    Bundle bundle = new Bundle();
                    bundle.putString("ProcessID", String.valueOf(processID));
                    bundle.putString("Mode", "Reimburse");//费用报销
                    startFragment(new ProcessDealAdd(), bundle);
                }
            });
        }

        //init pull refresh bar and set listener
        pullRefreshView = (PullRefreshView) findViewById(R.id.PullRefreshView);
        // Fetched here, before the delayed first load below, so thumbnails built in loadDataCall
        // always find a loader.
        imageLoader = myFunc.getImageLoader(myContext);
        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView view) {
                // The pull gesture does not load directly. refreshData runs 200 ms later through
                // myHandler, and it ends the pull indicator itself when there is no network,
                // because loadData does not do that.
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //刷新数据
                        refreshData();
                    }
                }, 200);
            }
        });

        //延迟加载数据
        myHandler.postDelayed(new Runnable() {
            // The first load is posted 500 ms later instead of running inline, so it goes through
            // loadData's network and busy checks like any later load.
            @Override
            public void run() {
                //加载数据
                loadData();
            }
        }, 500);

        // This lookup comes after the load is scheduled, which still works because the posted load
        // cannot reach loadDataCall before this method has finished.
        cellApplyList = (LinearLayout) findViewById(R.id.CellAppliList);
    }

    @Override
    public void onFragmentManagerBackStackChanged() {
        // The parent's handling runs first; the reload below is only scheduled when
        // isTrueVisible() reports true.
        super.onFragmentManagerBackStackChanged();

        if (isTrueVisible()) {
            // After 500 ms any pull indicator still showing is ended and refreshData reloads the
            // detail. For example, popping the deal screen back to this one triggers this path and
            // redraws the status and rows.
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //结束刷新标志
                    pullRefreshView.finishRefresh();
                    refreshData();
                }
            }, 500);
        }
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Shared by the pull listener and the back-stack reload. With no network it shows the
        // failure and ends the pull indicator at once, because no reply will come to end it;
        // otherwise it defers to loadData. Any exception thrown along the way is caught and
        // discarded.
        try {

            if (!myFunc.isEnableInternet(myContext)) {
                dropHUD.showNoNetworkFail();
                if (pullRefreshView != null) {
                    pullRefreshView.finishRefresh();
                }
                return;
            }

            loadData();
        } catch (Exception e) {

        }
    }

    /**
     * Sends the detail request unless there is no network or a request is already running.
     * loadingView.isStarting serves as the in-flight flag: startAnimation is called right after
     * the request is sent, and the only stopAnimation shown is in loadDataCall's finally block, so
     * a call in between returns without sending anything.
     */
    public void loadData() {
        if (!myFunc.isEnableInternet(myContext)) {
            dropHUD.showNoNetworkFail();
            return;
        }

        // Returning here leaves the pull indicator untouched; the pending reply ends it in
        // loadDataCall.
        if (loadingView.isStarting) {
            return;
        }

        //当前用户
        ContentValues rowUser = user.detail();

        // Parameters are two base URL entries, the server script path, the current user's Token
        // from user.detail() and the process ID.
        ContentValues requestDataDic = new ContentValues();
        requestDataDic.put("MainUrl", "https://203.0.113.10/");
        requestDataDic.put("LessUrl", "https://api.oa-service.example/");
        requestDataDic.put("ScriptPath", "api/oa/process/ProcessExpenseApplyListShow.php");
        requestDataDic.put("Token", rowUser.getAsString("Token"));
        // Put as an integer, so a fragment started without ProcessID asks for ID 0.
        requestDataDic.put("ID", processID);
        //HTTP请求，结果回调到 loadDataCall
        apiRequest.get(requestDataDic, "loadDataCall");

        //显示加载提示
        loadingView.startAnimation();
    }

    /**
     * Its name is passed as a string to apiRequest.get in loadData, so renaming this method or
     * changing its parameters breaks that link. All view work is posted to myHandler. The list is
     * cleared first; then an empty reply shows a network failure, Result 1 rebuilds rows and
     * status, Result -1 clears the user and starts login, any other Result shows Message, and a
     * reply with no Result key leaves the list empty and shows nothing.
     */
    @SuppressLint("NewApi")
    public void loadDataCall(ContentValues requestDataDic, final String returnText) {
        //在主线程更新界面
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //清空
                    cellApplyList.removeAllViews();

                    // The list has already been emptied at this point, so a failed or empty reply
                    // leaves an empty list rather than the rows from an earlier load.
                    if (returnText.length() != 0) {
                        JSONObject jsonObject = new JSONObject(returnText);

                        if (jsonObject.has("Result")) {
                            if (jsonObject.getInt("Result") == 1) {
                                // rowProcess holds the process header and is used after the loop
                                // for the deal button, the status label and the status row click.
                                // getJSONArray throws if RowList is missing, which the catch below
                                // turns into a printed message and an empty list.
                                ContentValues rowProcess = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("RowProcess"));

                                //费用报销明细
                                JSONArray jsonArray = jsonObject.getJSONArray("RowList");
                                // Each RowList element is one expense item. Its field rows are
                                // added in a fixed order, subject, amount, date, note, user name,
                                // bank name, bank number and attachments, and a field row is
                                // skipped when its value fails the test in its if. A separator
                                // always follows. An empty RowList adds no rows.
                                for (int iNum = 0; iNum < jsonArray.length(); iNum++) {
                                    ContentValues rowList = myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(iNum));

                                    // One LayoutParams instance, with a top margin of
                                    // dip2px(myContext, 5), is created per item and shared by all
                                    // of that item's row containers and its separator, so changing
                                    // it would change all of them.
                                    ActionBar.LayoutParams mParams = new ActionBar.LayoutParams(
                                            ActionBar.LayoutParams.MATCH_PARENT,
                                            ActionBar.LayoutParams.WRAP_CONTENT);
                                    mParams.setMargins(0, myFunc.dip2px(myContext, 5), 0, 0);


                                    //报销科目输入区
                                    if (rowList.getAsString("ObjectName") != null) {
                                        //分隔布局1
                                        LinearLayout objectNameLinear = new LinearLayout(getActivity());
                                        // Only this first field row has top padding. When
                                        // ObjectName is absent, the item starts with the amount
                                        // row, which pads only its bottom.
                                        objectNameLinear.setPadding(myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10));
                                        objectNameLinear.setLayoutParams(mParams);
                                        objectNameLinear.setOrientation(LinearLayout.HORIZONTAL);
                                        cellApplyList.addView(objectNameLinear);

                                        //报销科目输入区，标题
                                        ActionBar.LayoutParams objectNameTitleParams = new ActionBar.LayoutParams(
                                                ActionBar.LayoutParams.WRAP_CONTENT,
                                                ActionBar.LayoutParams.WRAP_CONTENT, 1);
                                        // Every field row uses the same pattern: a black label
                                        // TextView followed by a grey, right-aligned value
                                        // TextView, both at text size 14, inside a horizontal
                                        // LinearLayout.
                                        TextView objectNameTitle = new TextView(getActivity());
                                        objectNameTitle.setLayoutParams(objectNameTitleParams);
                                        objectNameTitle.setGravity(Gravity.LEFT);
                                        objectNameTitle.setText("报销科目：");
                                        objectNameTitle.setTextColor(Color.BLACK);
                                        objectNameTitle.setTextSize(14);
                                        objectNameLinear.addView(objectNameTitle);

                                        //报销科目输入区，输入区
                                        ActionBar.LayoutParams objectNameParams = new ActionBar.LayoutParams(
                                                ActionBar.LayoutParams.MATCH_PARENT,
                                                ActionBar.LayoutParams.WRAP_CONTENT, 3);
                                        TextView objectName = new TextView(getActivity());
                                        objectName.setLayoutParams(objectNameParams);
                                        objectName.setGravity(Gravity.TOP | Gravity.RIGHT);
                                        objectName.setTextSize(14);
                                        objectName.setTextColor(Color.GRAY);
                                        objectName.setText(rowList.getAsString("ObjectName"));
                                        objectNameLinear.addView(objectName);
                                    }

                                    //报销金额输入区
                                    if (rowList.getAsFloat("Amount") != 0) {
                                        //分隔布局2
                                        LinearLayout amountLinear = new LinearLayout(getActivity());
                                        // The amount row appears only when Amount is non-zero, so
                                        // an item with amount 0 shows no amount row. getAsFloat
                                        // parses a string value, so "0.00" also counts as zero.
                                        amountLinear.setPadding(myFunc.dip2px(myContext, 20), 0, myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10));
                                        amountLinear.setLayoutParams(mParams);
                                        amountLinear.setOrientation(LinearLayout.HORIZONTAL);
                                        cellApplyList.addView(amountLinear);

                                        //报销金额输入区，标题
                                        ActionBar.LayoutParams amountTitleParams = new ActionBar.LayoutParams(
                                                ActionBar.LayoutParams.WRAP_CONTENT,
                                                ActionBar.LayoutParams.WRAP_CONTENT, 1);
                                        TextView amountTitle = new TextView(getActivity());
                                        amountTitle.setLayoutParams(amountTitleParams);
                                        amountTitle.setGravity(Gravity.LEFT);
                                        amountTitle.setText("报销金额：");
                                        amountTitle.setTextColor(Color.BLACK);
                                        amountTitle.setTextSize(14);
                                        amountLinear.addView(amountTitle);

                                        //报销金额输入区，输入区
                                        ActionBar.LayoutParams amountParams = new ActionBar.LayoutParams(
                                                ActionBar.LayoutParams.MATCH_PARENT,
                                                ActionBar.LayoutParams.WRAP_CONTENT, 3);
                                        TextView amount = new TextView(getActivity());
                                        amount.setLayoutParams(amountParams);
                                        amount.setGravity(Gravity.TOP | Gravity.RIGHT);
                                        amount.setTextSize(14);
                                        amount.setTextColor(Color.GRAY);
                                        // The text comes from getAsString, not from the parsed
                                        // float, so "12.50" is shown as "12.50 元" exactly as
                                        // received.
                                        amount.setText(rowList.getAsString("Amount") + " 元");
                                        amountLinear.addView(amount);
                                    }

                                    // ProductTime is shown as received, with no date formatting.
                                    // Only a missing value hides the row; an empty string still
                                    // adds a row with a blank value.
                                    if (rowList.getAsString("ProductTime") != null) {
                                        LinearLayout productDayLinear = new LinearLayout(getActivity());
                                        productDayLinear.setPadding(myFunc.dip2px(myContext, 20), 0, myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10));
                                        productDayLinear.setLayoutParams(mParams);
                                        productDayLinear.setOrientation(LinearLayout.HORIZONTAL);
                                        cellApplyList.addView(productDayLinear);

                                        //产生日期，标题
                                        ActionBar.LayoutParams productDayTitleParams = new ActionBar.LayoutParams(
                                                ActionBar.LayoutParams.WRAP_CONTENT,
                                                ActionBar.LayoutParams.WRAP_CONTENT, 1);
                                        TextView productDayTitle = new TextView(getActivity());
                                        productDayTitle.setLayoutParams(productDayTitleParams);
                                        productDayTitle.setGravity(Gravity.LEFT);
                                        productDayTitle.setText("产生日期：");
                                        productDayTitle.setTextColor(Color.BLACK);
                                        productDayTitle.setTextSize(14);
                                        productDayLinear.addView(productDayTitle);

                                        //产生日期，内容
                                        ActionBar.LayoutParams productDayParams = new ActionBar.LayoutParams(
                                                ActionBar.LayoutParams.MATCH_PARENT,
                                                ActionBar.LayoutParams.WRAP_CONTENT, 3);
                                        TextView productDay = new TextView(getActivity());
                                        productDay.setLayoutParams(productDayParams);
                                        productDay.setGravity(Gravity.TOP | Gravity.RIGHT);
                                        productDay.setTextSize(14);
                                        productDay.setTextColor(Color.GRAY);
                                        productDay.setText(rowList.getAsString("ProductTime"));
                                        productDayLinear.addView(productDay);
                                    }

                                    //报销说明输入区
                                    if (rowList.getAsString("Mark").length() != 0) {
                                        // Mark, UserName, UserBankName and UserBankNum are tested
                                        // with length(), so each must be present. A null value
                                        // makes length() throw, and the catch then stops rendering
                                        // at that point, keeping the rows already added. An empty
                                        // string hides the row.
                                        LinearLayout markLinear = new LinearLayout(getActivity());
                                        markLinear.setPadding(myFunc.dip2px(myContext, 20), 0, myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10));
                                        markLinear.setLayoutParams(mParams);
                                        markLinear.setOrientation(LinearLayout.HORIZONTAL);
                                        cellApplyList.addView(markLinear);

                                        ActionBar.LayoutParams markTitleParams = new ActionBar.LayoutParams(
                                                ActionBar.LayoutParams.WRAP_CONTENT,
                                                ActionBar.LayoutParams.WRAP_CONTENT, 1);
                                        TextView markTitle = new TextView(getActivity());
                                        markTitle.setLayoutParams(markTitleParams);
                                        markTitle.setGravity(Gravity.LEFT);
                                        markTitle.setText("报销说明：");
                                        markTitle.setTextColor(Color.BLACK);
                                        markTitle.setTextSize(14);
                                        markLinear.addView(markTitle);

                                        ActionBar.LayoutParams markParams = new ActionBar.LayoutParams(
                                                ActionBar.LayoutParams.MATCH_PARENT,
                                                ActionBar.LayoutParams.WRAP_CONTENT, 3);
                                        TextView mark = new TextView(getActivity());
                                        mark.setLayoutParams(markParams);
                                        mark.setGravity(Gravity.TOP | Gravity.RIGHT);
                                        mark.setTextSize(14);
                                        mark.setTextColor(Color.GRAY);
                                        mark.setText(rowList.getAsString("Mark"));
                                        markLinear.addView(mark);
                                    }

                                    //领用人输入区
                                    if (rowList.getAsString("UserName").length() != 0) {
                                        LinearLayout userNameLinear = new LinearLayout(getActivity());
                                        // This row has a left padding of 40 where the other rows
                                        // use 20, so the user name sits further in than the other
                                        // fields.
                                        userNameLinear.setPadding(myFunc.dip2px(myContext, 40), 0, myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10));
                                        userNameLinear.setLayoutParams(mParams);
                                        userNameLinear.setOrientation(LinearLayout.HORIZONTAL);
                                        cellApplyList.addView(userNameLinear);

                                        ActionBar.LayoutParams userNameTitleParams = new ActionBar.LayoutParams(
                                                ActionBar.LayoutParams.WRAP_CONTENT,
                                                ActionBar.LayoutParams.WRAP_CONTENT, 1);
                                        TextView userNameTitle = new TextView(getActivity());
                                        userNameTitle.setLayoutParams(userNameTitleParams);
                                        userNameTitle.setGravity(Gravity.LEFT);
                                        userNameTitle.setText("领用人：");
                                        userNameTitle.setTextColor(Color.BLACK);
                                        userNameTitle.setTextSize(14);
                                        userNameLinear.addView(userNameTitle);

                                        ActionBar.LayoutParams userNameParams = new ActionBar.LayoutParams(
                                                ActionBar.LayoutParams.MATCH_PARENT,
                                                ActionBar.LayoutParams.WRAP_CONTENT, 3);
                                        TextView userName = new TextView(getActivity());
                                        userName.setLayoutParams(userNameParams);
                                        userName.setGravity(Gravity.TOP | Gravity.RIGHT);
                                        userName.setTextSize(14);
                                        userName.setTextColor(Color.GRAY);
                                        userName.setText(rowList.getAsString("UserName"));
                                        userNameLinear.addView(userName);
                                    }

                                    //报销银行输入区
                                    if (rowList.getAsString("UserBankName").length() != 0) {
                                        LinearLayout bankNameTitleLinear = new LinearLayout(getActivity());
                                        bankNameTitleLinear.setPadding(myFunc.dip2px(myContext, 20), 0, myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10));
                                        bankNameTitleLinear.setLayoutParams(mParams);
                                        bankNameTitleLinear.setOrientation(LinearLayout.HORIZONTAL);
                                        cellApplyList.addView(bankNameTitleLinear);

                                        ActionBar.LayoutParams bankNameTitleParams = new ActionBar.LayoutParams(
                                                ActionBar.LayoutParams.WRAP_CONTENT,
                                                ActionBar.LayoutParams.WRAP_CONTENT, 1);
                                        TextView bankNameTitle = new TextView(getActivity());
                                        bankNameTitle.setLayoutParams(bankNameTitleParams);
                                        bankNameTitle.setGravity(Gravity.LEFT);
                                        bankNameTitle.setText("银行名称：");
                                        bankNameTitle.setTextColor(Color.BLACK);
                                        bankNameTitle.setTextSize(14);
                                        bankNameTitleLinear.addView(bankNameTitle);

                                        ActionBar.LayoutParams bankNameParams = new ActionBar.LayoutParams(
                                                ActionBar.LayoutParams.MATCH_PARENT,
                                                ActionBar.LayoutParams.WRAP_CONTENT, 3);
                                        TextView bankName = new TextView(getActivity());
                                        bankName.setLayoutParams(bankNameParams);
                                        bankName.setGravity(Gravity.TOP | Gravity.RIGHT);
                                        bankName.setTextSize(14);
                                        bankName.setTextColor(Color.GRAY);
                                        bankName.setText(rowList.getAsString("UserBankName"));
                                        bankNameTitleLinear.addView(bankName);
                                    }

                                    //领用银行卡号输入区
                                    if (rowList.getAsString("UserBankNum").length() != 0) {
                                        LinearLayout bankNumLinear = new LinearLayout(getActivity());
                                        bankNumLinear.setPadding(myFunc.dip2px(myContext, 20), 0, myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10));
                                        bankNumLinear.setLayoutParams(mParams);
                                        bankNumLinear.setOrientation(LinearLayout.HORIZONTAL);
                                        cellApplyList.addView(bankNumLinear);

                                        ActionBar.LayoutParams bankNumTitleParams = new ActionBar.LayoutParams(
                                                ActionBar.LayoutParams.WRAP_CONTENT,
                                                ActionBar.LayoutParams.WRAP_CONTENT, 1);
                                        TextView bankNumTitle = new TextView(getActivity());
                                        bankNumTitle.setLayoutParams(bankNumTitleParams);
                                        bankNumTitle.setGravity(Gravity.LEFT);
                                        bankNumTitle.setText("银行卡号：");
                                        bankNumTitle.setTextColor(Color.BLACK);
                                        bankNumTitle.setTextSize(14);
                                        bankNumLinear.addView(bankNumTitle);

                                        ActionBar.LayoutParams bankNumParams = new ActionBar.LayoutParams(
                                                ActionBar.LayoutParams.MATCH_PARENT,
                                                ActionBar.LayoutParams.WRAP_CONTENT, 3);
                                        TextView bankNum = new TextView(getActivity());
                                        bankNum.setLayoutParams(bankNumParams);
                                        bankNum.setGravity(Gravity.TOP | Gravity.RIGHT);
                                        bankNum.setTextSize(14);
                                        bankNum.setTextColor(Color.GRAY);
                                        bankNum.setText(rowList.getAsString("UserBankNum"));
                                        bankNumLinear.addView(bankNum);
                                    }

                                    // FileUrl is null-checked before length(), so it may be
                                    // absent. Its value holds relative paths separated by '|',
                                    // which is escaped because split takes a regex; "a.jpg|b.jpg"
                                    // yields two thumbnails.
                                    if (rowList.getAsString("FileUrl") != null && rowList.getAsString("FileUrl").length() != 0) {
                                        //图片数组
                                        String[] fileUrls = rowList.getAsString("FileUrl").split("\\|");
                                        // split drops trailing empty strings, so a value of just
                                        // "|" gives a zero-length array and no attachment row is
                                        // added.
                                        if (fileUrls.length != 0) {
                                            //添加附图
                                            //图片图标
                                            LinearLayout fileLinear = new LinearLayout(getActivity());
                                            fileLinear.setPadding(myFunc.dip2px(myContext, 20), 0, myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10));
                                            fileLinear.setLayoutParams(mParams);
                                            fileLinear.setGravity(Gravity.TOP);
                                            fileLinear.setOrientation(LinearLayout.HORIZONTAL);
                                            cellApplyList.addView(fileLinear);

                                            //加载图片显示
                                            for (int jNum = 0; jNum < fileUrls.length; jNum++) {
                                                // Each path is appended to a fixed host prefix. It
                                                // is final so the click listener below can capture
                                                // it.
                                                final String imgUrl = "http://203.0.113.10/" + fileUrls[jNum];

                                                // Each thumbnail sits in a 68 by 58 box with 10 of
                                                // right padding, which leaves exactly the 58 by 58
                                                // image plus a gap before the next one. All of an
                                                // item's thumbnails share one horizontal row.
                                                ActionBar.LayoutParams defaultLayoutParams = new ActionBar.LayoutParams(
                                                        myFunc.dip2px(myContext, 68),
                                                        myFunc.dip2px(myContext, 58));
                                                LinearLayout defaultLayout = new LinearLayout(myContext);
                                                defaultLayout.setLayoutParams(defaultLayoutParams);
                                                defaultLayout.setPadding(0, 0, myFunc.dip2px(myContext, 10), 0);
                                                fileLinear.addView(defaultLayout);

                                                ActionBar.LayoutParams fileTitleParams = new ActionBar.LayoutParams(
                                                        myFunc.dip2px(myContext, 58),
                                                        myFunc.dip2px(myContext, 58));
                                                SquareCenterImageView fileView = new SquareCenterImageView(myContext);
                                                fileView.setLayoutParams(fileTitleParams);
                                                defaultLayout.addView(fileView);

                                                // R.drawable.image_default is passed as the loader's
                                                // default resource, and the view is set to
                                                // centre-crop its image.
                                                imageLoader.displayImage(fileView, imgUrl, R.drawable.image_default);
                                                fileView.setVisibility(View.VISIBLE);
                                                fileView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                fileView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // The URL is stored as the view's tag at click time
                                                        // because imgOnClick reads it from the tag instead
                                                        // of taking it as a parameter.
                                                        v.setTag(imgUrl);
                                                        imgOnClick(v);
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    //分隔布局
                                    LinearLayout lineLinear = new LinearLayout(getActivity());
                                    lineLinear.setLayoutParams(mParams);
                                    lineLinear.setOrientation(LinearLayout.VERTICAL);
                                    cellApplyList.addView(lineLinear);

                                    ActionBar.LayoutParams lineTopParams = new ActionBar.LayoutParams(
                                            ActionBar.LayoutParams.WRAP_CONTENT, 1);
                                    // A plain View measured with WRAP_CONTENT takes the full width
                                    // it is offered, so each strip spans the whole list.
                                    View lineTopView = new View(getActivity());
                                    lineTopView.setLayoutParams(lineTopParams);
                                    lineTopView.setBackgroundResource(R.color.darkLineColor);
                                    lineLinear.addView(lineTopView);

                                    ActionBar.LayoutParams lineTitleParams = new ActionBar.LayoutParams(
                                            ActionBar.LayoutParams.WRAP_CONTENT,
                                            myFunc.dip2px(myContext, 10));
                                    View lineTitleView = new View(getActivity());
                                    lineTitleView.setLayoutParams(lineTitleParams);
                                    lineTitleView.setBackgroundResource(R.color.backColor);
                                    lineLinear.addView(lineTitleView);

                                    ActionBar.LayoutParams lineParams = new ActionBar.LayoutParams(
                                            ActionBar.LayoutParams.WRAP_CONTENT, 1);
                                    View lineView = new View(getActivity());
                                    lineView.setLayoutParams(lineParams);
                                    lineView.setBackgroundResource(R.color.darkLineColor);
                                    lineLinear.addView(lineView);
                                }

                                //是否屏蔽处理按钮
                                if (rowProcess.getAsString("Status") != null && (rowProcess.getAsInteger("Status") == 3 || rowProcess.getAsInteger("Status") == 4)) {
                                    // Runs after onActivityCreated's IsDealer setup and overrides
                                    // it for status 3 or 4. INVISIBLE keeps the button's space in
                                    // the bar. Other statuses leave the button as it was.
                                    Button dealBtn = (Button) findViewById(R.id.PageRightBtn);
                                    dealBtn.setVisibility(View.INVISIBLE);
                                }

                                //流程信息
                                if (rowProcess.getAsString("Status") != null) {
                                    // getAsString is checked first because getAsInteger returns
                                    // null for a missing key, and comparing that null with ==
                                    // would throw while unboxing.
                                    TextView statusTextView = (TextView) findViewById(R.id.CellStatusName);
                                    // Statuses 1 to 4 map to pending, in progress, approved and
                                    // discarded, each with its own colour. Any other value leaves
                                    // the label's text and colour as the layout or the previous
                                    // load left them.
                                    if (rowProcess.getAsInteger("Status") == 1) {
                                        statusTextView.setText("待处理");
                                        statusTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
                                    } else if (rowProcess.getAsInteger("Status") == 2) {
                                        statusTextView.setText("处理中");
                                        statusTextView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
                                    } else if (rowProcess.getAsInteger("Status") == 3) {
                                        statusTextView.setText("已通过");
                                        statusTextView.setTextColor(myContext.getResources().getColor(R.color.greenColor));
                                    } else if (rowProcess.getAsInteger("Status") == 4) {
                                        statusTextView.setText("已废弃");
                                        statusTextView.setTextColor(myContext.getResources().getColor(R.color.redColor));
                                    }
                                }

                                //流程信息的点击
                                if (rowProcess.getAsString("ID") != null) {
                                    // Opens the deal record list for the ID in the reply, not the
                                    // processID field. The listener is set again on every
                                    // successful load, so a click uses the rowProcess of the
                                    // latest reply.
                                    RelativeLayout cellStatusNameRow = (RelativeLayout) findViewById(R.id.CellStatusNameRow);
                                    cellStatusNameRow.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("ProcessID", rowProcess.getAsString("ID"));
                                            bundle.putString("Mode", "Reimburse");//费用报销
                                            startFragment(new ProcessDealRecordList(), bundle);
                                        }
                                    });
                                }
                            }
                            //-1-令牌过期
                            else if (jsonObject.getInt("Result") == -1) {
                                //清空数据
                                user.clearUserDic();
                                //跳到登录界面，并且能回调
                                user.checkLogin(fragmentManager);
                            }
                            //其他-显示错误信息
                            else {
                                // Any other Result shows the server's Message. getString throws if
                                // Message is missing, and the catch below only prints it.
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                        }
                    } else {
                        // An empty reply is treated as a network failure.
                        dropHUD.showNetworkFail();
                    }
                } catch (Exception e) {
                    // Exceptions are printed to standard output only. On screen the list stays
                    // empty or partly built.
                    System.out.println("loadDataCall Exception A:" + e);
                } finally {
                    //结束刷新标志
                    pullRefreshView.finishRefresh();

                    // The finally block runs on every path, so each reply ends the pull indicator,
                    // even for a load not started by a pull. loadData refuses to send while
                    // isStarting is true, and this is the only place shown that stops the
                    // animation.
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }

    //点击单个图像查看图片
    public void imgOnClick(View v) {
        // v must be a SquareCenterImageView, or the cast throws ClassCastException. Its tag must
        // already hold the image URL, which the thumbnail click listener sets just before calling
        // here.
        final SquareCenterImageView imageView = (SquareCenterImageView) v;
        String imgUrl = v.getTag().toString();
        Intent intent = new Intent();
        intent.setClass(myContext, SpaceImageDetailActivity.class);
        //图片开始显示的位置
        int[] location = new int[2];
        // getLocationOnScreen fills location with x then y in screen pixels. The activity receives
        // where the thumbnail is on screen, its measured width and height and the URL, each under
        // its own extra key. Renaming a key changes what the receiver finds under it.
        imageView.getLocationOnScreen(location);
        intent.putExtra("locationX", location[0]);
        intent.putExtra("locationY", location[1]);
        intent.putExtra("width", imageView.getWidth());
        intent.putExtra("height", imageView.getHeight());
        //图片URL
        intent.putExtra("imgUrl", imgUrl);
        //启动Activity
        startActivity(intent);
    }
}
