/*
 * Shows the full details of one expense reimbursement, fetched by the numeric ProcessID argument.
 * Setup reads the arguments, may reveal a deal button, wires pull-to-refresh and schedules the
 * first loadData. Pulls go through refreshData, and returning to this page reloads through the
 * back-stack hook. loadData sends the GET and names loadDataCall for the reply, which fills the
 * cells for time, urgency, expense and receipt type, amount, note and status. The loading
 * animation marks a request in flight: loadData returns while it runs, and loadDataCall's finally
 * block stops it and ends any pull.
 */
package android.fly.com.flyoa.process;

import android.content.ContentValues;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myview.PullRefreshView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class ProcessReimburseShow extends MyFragment {
    /**
     * Set during onActivityCreated, before the first load is posted, so the unguarded use in
     * loadDataCall's finally block always finds it.
     */
    PullRefreshView pullRefreshView = null;
    /**
     * Id of the shown record, sent as the ID parameter and passed to the deal screen; stays 0 if
     * the arguments carry no ProcessID.
     */
    private int processID = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.process_show_reimburse, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setNavigationTitle("费用报销详细");
        this.setBackButtonDefault();
        // Arguments are required here. ProcessID is parsed from a string, so "7" gives 7 and a
        // non-numeric value throws NumberFormatException.
        Bundle bundle = getArguments();
        if (bundle.containsKey("ProcessID")) {
            this.processID  =Integer.parseInt(bundle.getString("ProcessID"));
        }

        //处理按钮
        if (bundle.containsKey("IsDealer")) {
            // Shown whenever the IsDealer key exists, whatever its value. loadDataCall hides it
            // again for status 3 or 4.
            Button dealBtn = (Button) findViewById(R.id.PageRightBtn);
            dealBtn.setVisibility(View.VISIBLE);
            dealBtn.setText("处理");
            dealBtn.setTextColor(getResources().getColor(R.color.darkGrayColor));
            dealBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The Bundle is built on each tap, so it carries the current processID and a
                    // mode string to ProcessDealAdd.
                    Bundle bundle = new Bundle();
                    bundle.putString("ProcessID", String.valueOf(processID));
                    bundle.putString("Mode","Reimbures");
                    startFragment(new ProcessDealAdd(), bundle);
                }
            });
        }

        //刷新视图
        pullRefreshView = (PullRefreshView) findViewById(R.id.PullRefreshView);
        // Pulls run refreshData after 200 ms, which also finishes the pull when offline.
        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView pullRefreshView) {
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                }, 200);
            }
        });
        //加载数据
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first load goes straight to loadData, which only shows the no-network
                // message when offline.
                loadData();
            }
        }, 500);
    }

    /**
     * Reloads 500 ms after a back-stack change, but only while this page is actually visible. Any
     * pull in progress is ended first, so the view shows the latest state after a pushed page
     * closes.
     */
    @Override
    public void onFragmentManagerBackStackChanged() {
        super.onFragmentManagerBackStackChanged();
        if (isTrueVisible()) {
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullRefreshView.finishRefresh();
                    refreshData();
                }
            }, 500);
        }
    }

    //更新数据
    public void refreshData() {
        // When offline, this ends the pull itself, since loadData sends nothing and no reply will
        // end it. Any exception here is ignored.
        try {
            if (!myFunc.isEnableInternet(myContext)) {
                dropHUD.showNoNetworkFail();
                if (pullRefreshView != null) {
                    pullRefreshView.finishRefresh();
                }
                return;
            }
            loadData();
        } catch (Exception ex) {

        }
    }

    //加载网络数据
    public void loadData() {
        // Checking the network before anything else means no request and no animation when
        // offline.
        if (!myFunc.isEnableInternet(myContext)) {
            dropHUD.showNoNetworkFail();
            return;
        }
        // startAnimation below and stopAnimation in loadDataCall bracket each request, so this
        // skips a load while one is still pending.
        if (loadingView.isStarting) {
            return;
        }
        // The request carries both base URLs, the script path, the stored user's token and
        // processID as ID.
        ContentValues rowUser = user.detail();
        ContentValues requestDataDic = new ContentValues();
        requestDataDic.put("MainUrl", "https://203.0.113.10/");
        requestDataDic.put("LessUrl", "https://api.company.example/");
        requestDataDic.put("ScriptPath", "api/oa/process/ProcessExpenseApplyListShow.php");
        requestDataDic.put("Token", rowUser.getAsString("Token"));
        requestDataDic.put("ID", processID);
        // loadDataCall is named here as a string, so renaming that method means changing this
        // argument too.
        apiRequest.get(requestDataDic, "loadDataCall");
        //显示加载
        loadingView.startAnimation();
    }

    /**
     * Runs its work in a Runnable posted to myHandler and ignores requestDataDic. The finally
     * block ends the pull and stops the animation even after the early returns for an empty reply
     * or a missing Result.
     */
    public void loadDataCall(final ContentValues requestDataDic, final String returnText) {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (returnText.length() == 0) {
                        dropHUD.showNetworkFail();
                        return;
                    }
                    //数据
                    JSONObject jsonObject = new JSONObject(returnText);
                    if (!jsonObject.has("Result")) {
                        return;
                    }
                    // Result 1 carries the record in RowProcess. Result -1 clears the user and
                    // checks login. Other values show Message, and a missing Message throws into
                    // the catch.
                    if (jsonObject.getInt("Result") == 1) {
                        //报销数据
                        ContentValues rowProcess = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("RowProcess"));

                        //提交时间
                        if (rowProcess.getAsString("AddTime") != null) {
                            // Every cell is written only when its key is present, so missing
                            // fields keep the layout's text.
                            TextView addTimeTextView = (TextView) findViewById(R.id.CellAddTime);
                            addTimeTextView.setText(rowProcess.getAsString("AddTime"));
                        }
                        //紧急度
                        if (rowProcess.getAsString("CriticalName") != null) {
                            TextView criticalNameTextView = (TextView) findViewById(R.id.CellCriticalName);
                            criticalNameTextView.setText(rowProcess.getAsString("CriticalName"));
                            // Critical 1 colours the urgency blue, 2 orange and 3 red; other
                            // values keep the existing colour.
                            if(rowProcess.getAsInteger("Critical")==1){
                                criticalNameTextView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
                            }
                            else if(rowProcess.getAsInteger("Critical")==2){
                                criticalNameTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
                            }
                            else if(rowProcess.getAsInteger("Critical")==3){
                                criticalNameTextView.setTextColor(myContext.getResources().getColor(R.color.redColor));
                            }
                        }
                        //费用类别
                        if (rowProcess.getAsString("ReimburseType") != null) {
                            TextView reimburseTypeTextView = (TextView) findViewById(R.id.CellReimburseType);
                            reimburseTypeTextView.setText(rowProcess.getAsString("ReimburseType"));
                        }
                        //发票类别
                        if (rowProcess.getAsString("ReceiptType") != null) {
                            TextView receiptTypeTextView = (TextView) findViewById(R.id.CellReceiptType);
                            receiptTypeTextView.setText(rowProcess.getAsString("ReceiptType"));
                        }
                        //总金额
                        if (rowProcess.getAsString("Amount") != null) {
                            TextView amountTextView = (TextView) findViewById(R.id.CellAmount);
                            // The amount gets the yuan suffix, so 1200 shows as 1200元.
                            amountTextView.setText(rowProcess.getAsString("Amount") + "元");
                        }
                        //备注
                        if (rowProcess.getAsString("Mark") != null) {
                            TextView markTextView = (TextView) findViewById(R.id.CellMark);
                            markTextView.setText(rowProcess.getAsString("Mark"));
                        }
                        //处理
                        if (rowProcess.getAsString("Status") != null && (rowProcess.getAsInteger("Status")==3 || rowProcess.getAsInteger("Status")==4)){
                            // Status 3 or 4 means no further handling, so the deal button is
                            // hidden but keeps its space. The null check on the string stops
                            // getAsInteger from being unboxed when Status is missing.
                            Button dealBtn = (Button) findViewById(R.id.PageRightBtn);
                            dealBtn.setVisibility(View.INVISIBLE);
                        }
                        //状态
                        if (rowProcess.getAsString("Status") != null) {
                            // Status 1 to 4 set pending orange, in progress blue, approved green
                            // and discarded red. Other values leave the cell as it was.
                            TextView statusTextView = (TextView) findViewById(R.id.CellStatusName);
                            if(rowProcess.getAsInteger("Status")==1){
                                statusTextView.setText("待处理");
                                statusTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
                            }
                            else if(rowProcess.getAsInteger("Status")==2){
                                statusTextView.setText("处理中");
                                statusTextView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
                            }
                            else if(rowProcess.getAsInteger("Status")==3){
                                statusTextView.setText("已通过");
                                statusTextView.setTextColor(myContext.getResources().getColor(R.color.greenColor));
                            }
                            else if(rowProcess.getAsInteger("Status")==4){
                                statusTextView.setText("已废弃");
                                statusTextView.setTextColor(myContext.getResources().getColor(R.color.redColor));
                            }
                        }
                        //点击状态行
                        if (rowProcess.getAsString("ID") != null) {
                            // Opens ProcessDealRecordList for the ID returned by the server rather
                            // than processID. Each successful load sets a new listener.
                            RelativeLayout cellStatusNameRow = (RelativeLayout) findViewById(R.id.CellStatusNameRow);
                            cellStatusNameRow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ProcessID", rowProcess.getAsString("ID"));
                                    bundle.putString("Mode", "Reimburse");
                                    startFragment(new ProcessDealRecordList(), bundle);
                                }
                            });
                        }
                    } else if (jsonObject.getInt("Result") == -1) {
                        // Clearing the stored user before checkLogin leaves no session for the
                        // login check to find.
                        user.clearUserDic();
                        user.checkLogin(fragmentManager);
                    } else {
                        dropHUD.showFailText(jsonObject.getString("Message"));
                    }
                } catch (Exception ex) {
                    // Failures are only printed, and the finally block below still ends the pull
                    // and the animation.
                    System.out.println("loadDataCall Exception A:" + ex);
                } finally {
                    //结束刷新视图
                    pullRefreshView.finishRefresh();
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }
}
