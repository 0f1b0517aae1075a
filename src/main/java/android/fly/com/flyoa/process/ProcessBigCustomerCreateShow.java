/*
 * Shows one big-customer creation request read-only, fetched from the server by process ID.
 * onActivityCreated reads the ProcessID and optional IsDealer arguments, wires pull-to-refresh and
 * schedules the first loadData. loadData sends the request and names loadDataCall as its callback.
 * loadDataCall fills the cells from the returned RowProcess, adjusts the deal button from the
 * status, and always ends the refresh and loading animation. The processID field and the
 * loadingView.isStarting flag are the state shared across these steps. Coming back to this page
 * through the back stack reloads it, so changes made on the deal page appear.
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

public class ProcessBigCustomerCreateShow extends MyFragment {
    
    /**
     * Kept as a field so that refreshData and loadDataCall can end its refresh state; it is null
     * until onActivityCreated runs.
     */
    PullRefreshView pullRefreshView = null;
    
    /**
     * Process to display; stays 0 when the arguments carry no ProcessID.
     */
    private int processID = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.process_show_bigcustomercreate, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setNavigationTitle("申请详细");
        this.setBackButtonDefault();
        Bundle bundle = this.getArguments();
        if(bundle.containsKey("ProcessID")){
            // Callers pass the ID as a string, so it is parsed back into an int here.
            this.processID = Integer.parseInt(bundle.getString("ProcessID"));
        }
        // Only the presence of IsDealer matters, not its value; with it, the header's PageRightBtn
        // becomes a deal button that opens ProcessDealAdd for this process.
        if(bundle.containsKey("IsDealer")){
            Button dealBtn = (Button)this.findViewById(R.id.PageRightBtn);
            dealBtn.setVisibility(View.VISIBLE);
            dealBtn.setText("处理");
            dealBtn.setTextColor(this.getResources().getColor(R.color.darkGrayColor));
            dealBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // processID is read at tap time, so it already holds the value parsed above.
                    bundle.putString("ProcessID", processID+"");
                    bundle.putString("Mode", "BigCustomerCreate");
                    ProcessBigCustomerCreateShow.this.startFragment(new ProcessDealAdd(), bundle);
                }
            });
        }
        this.pullRefreshView = (PullRefreshView)this.findViewById(R.id.PullRefreshView);
        // A pull runs refreshData after a 200 ms delay through myHandler, and refreshData rechecks
        // the network before loading.
        this.pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener(){
            @Override
            public void onRefresh(PullRefreshView view) {
                ProcessBigCustomerCreateShow.this.myHandler.postDelayed(new Runnable(){
                    public void run() {
                        ProcessBigCustomerCreateShow.this.refreshData();
                    }
                }, 200);
            }
       });
        // The first load is scheduled 500 ms after the activity is created instead of running
        // inline.
        this.myHandler.postDelayed(new Runnable(){
            public void run() {
                ProcessBigCustomerCreateShow.this.loadData();
            }
        }, 500);
        
    }
    
    @Override
    public void onFragmentManagerBackStackChanged() {
        super.onFragmentManagerBackStackChanged();
        //触发此事件说明从此页面后退、或此页面离开
        if(this.isTrueVisible()){
          this.myHandler.postDelayed(new Runnable(){
              public void run() {
                  ProcessBigCustomerCreateShow.this.pullRefreshView.finishRefresh();
                  ProcessBigCustomerCreateShow.this.refreshData();
              }
          }, 500);
        }
    }
    
    /**
     * Unlike loadData, this also ends the pull indicator when offline, because a pull started it
     * and no loadDataCall will follow to end it.
     */
    public void refreshData() {
        try {
            if (!this.myFunc.isEnableInternet(this.myContext)) {
                this.dropHUD.showNoNetworkFail();
                if (this.pullRefreshView != null) {
                    this.pullRefreshView.finishRefresh();
                }
            }else {
                this.loadData();
            }
        } catch (Exception e) {}
    }
    
    public void loadData() {
        if (!this.myFunc.isEnableInternet(this.myContext)) {
            this.dropHUD.showNoNetworkFail();
        } else if (!this.loadingView.isStarting) { //防止在加载中 用户多次刷新
            ContentValues rowUser = this.user.detail();
            ContentValues requestDataDic = new ContentValues();
            // Each request is built fresh: two base URLs, the detail script path, the user's Token
            // and the process ID.
            requestDataDic.put("MainUrl", "https://203.0.113.10/");
            requestDataDic.put("LessUrl", "https://api.service.example/");
            requestDataDic.put("ScriptPath", "api/oa/process/ProcessBigCustomerCreateShow.php");
            requestDataDic.put("Token", rowUser.getAsString("Token"));
            requestDataDic.put("ID", this.processID);
            // The callback is given as the method name loadDataCall, so that method's name must
            // stay in step with this string.
            this.apiRequest.get(requestDataDic, "loadDataCall");
            // The animation starts after the request is issued; its isStarting flag is the guard
            // checked above.
            this.loadingView.startAnimation();
        }
    }
    
    public void loadDataCall(final ContentValues requestDataDic, final String returnText) {
        // Response handling and every view update below are posted through myHandler.
        this.myHandler.post(new Runnable() {
            public void run() {
                try {
                    // An empty response counts as a network failure and skips JSON parsing.
                    if(returnText.length() != 0){
                        JSONObject jsonObject = new JSONObject(returnText);
                        // A response with no Result key changes nothing on screen but still
                        // reaches the finally block.
                        if (jsonObject.has("Result")) {
                            if (jsonObject.getInt("Result") == 1) {
                                ContentValues rowProcess = ProcessBigCustomerCreateShow.this.myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("RowProcess"));
                                // Each cell is written only when its key is present, so missing
                                // fields keep the layout's default text.
                                if(rowProcess.getAsString("AddTime") != null){
                                    TextView addTimeTextView = (TextView)ProcessBigCustomerCreateShow.this.findViewById(R.id.CellAddTime);
                                    addTimeTextView.setText(rowProcess.getAsString("AddTime"));
                                }
                                if(rowProcess.getAsString("BigCustomerName") != null){
                                    TextView bigCustomerNameTextView = (TextView)ProcessBigCustomerCreateShow.this.findViewById(R.id.CellBigCustomerName);
                                    bigCustomerNameTextView.setText(rowProcess.getAsString("BigCustomerName"));
                                }
                                if(rowProcess.getAsString("BigCustomerTel") != null){
                                    TextView bigCustomerTelTextView = (TextView)ProcessBigCustomerCreateShow.this.findViewById(R.id.CellBigCustomerTel);
                                    bigCustomerTelTextView.setText(rowProcess.getAsString("BigCustomerTel"));
                                }
                                if(rowProcess.getAsString("BigCustomerMobile") != null){
                                    TextView bigCustomerMobileTextView = (TextView)ProcessBigCustomerCreateShow.this.findViewById(R.id.CellBigCustomerMobile);
                                    bigCustomerMobileTextView.setText(rowProcess.getAsString("BigCustomerMobile"));
                                }
                                if(rowProcess.getAsString("CertificateNum") != null){
                                    TextView certificateNumTextView = (TextView)ProcessBigCustomerCreateShow.this.findViewById(R.id.CellCertificateNum);
                                    certificateNumTextView.setText(rowProcess.getAsString("CertificateNum"));
                                }
                                if(rowProcess.getAsString("ContactPerson") != null){
                                    TextView contactPersonTextView = (TextView)ProcessBigCustomerCreateShow.this.findViewById(R.id.CellContactPerson);
                                    contactPersonTextView.setText(rowProcess.getAsString("ContactPerson"));
                                }
                                if(rowProcess.getAsString("ContractTerminationDate") != null){
                                    TextView contractTerminationDateTextView = (TextView)ProcessBigCustomerCreateShow.this.findViewById(R.id.CellContractTerminationDate);
                                    contractTerminationDateTextView.setText(rowProcess.getAsString("ContractTerminationDate"));
                                }
                                if(rowProcess.getAsString("SalesPolicy") != null){
                                    TextView salesPolicyTextView = (TextView)ProcessBigCustomerCreateShow.this.findViewById(R.id.CellSalesPolicy);
                                    salesPolicyTextView.setText(rowProcess.getAsString("SalesPolicy"));
                                }
                                if(rowProcess.getAsString("CriticalName") != null){
                                    TextView criticalNameTextView = (TextView)ProcessBigCustomerCreateShow.this.findViewById(R.id.CellCriticalName);
                                    criticalNameTextView.setText(rowProcess.getAsString("CriticalName"));
                                    // Critical sets the colour of the urgency label: 1 blue, 2
                                    // orange, 3 red; any other value keeps the default colour.
                                    if(rowProcess.getAsInteger("Critical") == 1){
                                        criticalNameTextView.setTextColor(ProcessBigCustomerCreateShow.this.myContext.getResources().getColor(R.color.blueColor));
                                    }else if(rowProcess.getAsInteger("Critical") == 2){
                                        criticalNameTextView.setTextColor(ProcessBigCustomerCreateShow.this.myContext.getResources().getColor(R.color.orangeColor));
                                    }else if(rowProcess.getAsInteger("Critical") == 3){
                                        criticalNameTextView.setTextColor(ProcessBigCustomerCreateShow.this.myContext.getResources().getColor(R.color.redColor));
                                    }
                                }
                                if(rowProcess.getAsString("Mark") != null){
                                    TextView markTextView = (TextView)ProcessBigCustomerCreateShow.this.findViewById(R.id.CellMark);
                                    markTextView.setText(rowProcess.getAsString("Mark"));
                                }
                                // 已通过的或者已废弃的就不能处理
                                if (rowProcess.getAsString("Status") != null && (rowProcess.getAsInteger("Status") == 3 || rowProcess.getAsInteger("Status") == 4)){
                                    Button dealBtn = (Button)ProcessBigCustomerCreateShow.this.findViewById(R.id.PageRightBtn);
                                    dealBtn.setVisibility(View.INVISIBLE);
                                }
                                //状态显示
                                if(rowProcess.getAsString("Status") != null){
                                    TextView statusTextView = (TextView)ProcessBigCustomerCreateShow.this.findViewById(R.id.CellStatusName);
                                    // Status 1 to 4 map to pending in orange, in progress in blue,
                                    // approved in green and abandoned in red, the same mapping
                                    // ProcessBottleWaterAdapter uses for list cells.
                                    if(rowProcess.getAsInteger("Status") == 1){
                                        statusTextView.setText("待处理");
                                        statusTextView.setTextColor(ProcessBigCustomerCreateShow.this.myContext.getResources().getColor(R.color.orangeColor));
                                    }else if(rowProcess.getAsInteger("Status") == 2){
                                        statusTextView.setText("处理中");
                                        statusTextView.setTextColor(ProcessBigCustomerCreateShow.this.myContext.getResources().getColor(R.color.blueColor));
                                    }else if(rowProcess.getAsInteger("Status") == 3){
                                        statusTextView.setText("已通过");
                                        statusTextView.setTextColor(ProcessBigCustomerCreateShow.this.myContext.getResources().getColor(R.color.greenColor));
                                    }else if(rowProcess.getAsInteger("Status") == 4){
                                        statusTextView.setText("已废弃");
                                        statusTextView.setTextColor(ProcessBigCustomerCreateShow.this.myContext.getResources().getColor(R.color.redColor));
                                    }
                                }
                                //点击事件
                                if(rowProcess.getAsString("ID") != null){
                                    RelativeLayout cellStatusNameRow = (RelativeLayout)ProcessBigCustomerCreateShow.this.findViewById(R.id.CellStatusNameRow);
                                    cellStatusNameRow.setOnClickListener(new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("ProcessID", rowProcess.getAsString("ID"));
                                            bundle.putString("Mode", "BigCustomerCreate");
                                            ProcessBigCustomerCreateShow.this.startFragment(new ProcessDealRecordList(), bundle);
                                        }
                                    });
                                }
                            } else if (jsonObject.getInt("Result") == -1) {
                                // Result -1 clears the stored user data and hands over to
                                // checkLogin with this fragment's manager.
                                ProcessBigCustomerCreateShow.this.user.clearUserDic();
                                ProcessBigCustomerCreateShow.this.user.checkLogin(fragmentManager);
                            } else {
                                // Any other Result value shows the server's Message text.
                                ProcessBigCustomerCreateShow.this.dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                        }
                    }else{
                        ProcessBigCustomerCreateShow.this.dropHUD.showNetworkFail();
                    }
                }catch (Exception e) {
                    // Parse and view errors are only printed; the finally block still runs.
                    System.out.println("loadDataCall Exception A:" + e);
                }finally {
                    // Runs on every outcome, so neither the pull indicator nor the loading
                    // animation stays active and the isStarting guard in loadData is released.
                    ProcessBigCustomerCreateShow.this.pullRefreshView.finishRefresh();
                    if(ProcessBigCustomerCreateShow.this.loadingView.isStarting){
                        ProcessBigCustomerCreateShow.this.loadingView.stopAnimation();
                    }
                }
            }
        });
    }
    
}
