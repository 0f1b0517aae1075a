/*
 * Shows one visit request in detail, fetched from the server by process ID. onActivityCreated
 * reads the ID from the arguments, may show a handling button, wires pull-to-refresh and schedules
 * the first load after 500 ms. loadData sends an asynchronous GET whose reply comes back through
 * loadDataCall, which apiRequest is given by name. loadDataCall moves to the UI thread through
 * myHandler, fills the detail cells from the RowProcess object, and ends the refresh and loading
 * animations in a finally block. loadingView.isStarting guards loadData, so no second request is
 * sent while the loading animation runs, and a back-stack change that leaves this screen visible
 * reloads it.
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

public class ProcessVisitShow extends MyFragment {

    /**
     * Assigned in onActivityCreated; the finally block in loadDataCall calls finishRefresh on it
     * for every reply.
     */
    PullRefreshView pullRefreshView = null;
    /**
     * Stays 0 when the arguments carry no ProcessID, in which case the request goes out with ID 0.
     */
    private int processID = 0;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.process_show_visit,container,false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        setNavigationTitle("申请详细");
        setBackButtonDefault();
        Bundle bundle = getArguments();
        if (bundle.containsKey("ProcessID")){
            // ProcessID arrives as a string, for example from listOnItemClick in
            // ProcessVisitIndex; a non-numeric value makes parseInt throw here.
            processID = Integer.parseInt(bundle.getString("ProcessID")) ;
        }
        // Only the presence of the IsDealer key matters, not its value. The button shown here can
        // still be hidden by loadDataCall when the fetched Status is 3 or 4.
        if (bundle.containsKey("IsDealer")){
            Button dealBtn = (Button)findViewById(R.id.PageRightBtn);
            dealBtn.setVisibility(View.VISIBLE);
            dealBtn.setText("处理");
            dealBtn.setTextColor(getResources().getColor(R.color.darkGrayColor));
            dealBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // processID is read when the button is clicked, so it carries the value parsed
                    // above.
                    bundle.putString("ProcessID", String.valueOf(processID));
                    bundle.putString("Mode", "Visit");
                    startFragment(new ProcessDealAdd(), bundle);
                }
            });
        }
        pullRefreshView = (PullRefreshView)findViewById(R.id.PullRefreshView);
        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView pullRefreshView) {
                // The reload runs 200 ms later on myHandler rather than inside the listener call
                // itself.
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                }, 200);
            }
        });
        // The first load is deferred by 500 ms on myHandler instead of running during setup.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 500);
    }
    @Override
    public void onFragmentManagerBackStackChanged(){
        super.onFragmentManagerBackStackChanged();
        // Runs on every back-stack change, but reloads only when isTrueVisible reports true, for
        // example on coming back from ProcessDealAdd; any running pull spinner is ended first.
        if(isTrueVisible()){
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullRefreshView.finishRefresh();
                    refreshData();
                }
            }, 500);
        }
    }
    /**
     * Unlike loadData, the no-network path here also ends the pull spinner, because no request is
     * sent and so no loadDataCall will arrive to end it.
     */
    public void refreshData(){
        try {
            if (!myFunc.isEnableInternet(myContext)) {
                dropHUD.showNoNetworkFail();
                if (pullRefreshView != null) {
                    pullRefreshView.finishRefresh();
                }
            } else {
                loadData();
            }
        }catch(Exception ex){

        }
    }
    public void loadData(){
        if (!myFunc.isEnableInternet(myContext)){
            dropHUD.showNoNetworkFail();
        }else{
            // Sends nothing while the loading animation is running, so overlapping pulls and
            // back-stack reloads fold into the request already in flight.
            if (!loadingView.isStarting) {
                ContentValues rowUser = user.detail();
                ContentValues requestDataDic = new ContentValues();
                // Besides two base addresses, the request carries the script path, the user's
                // token and the numeric process ID.
                requestDataDic.put("MainUrl", "https://203.0.113.10/");
                requestDataDic.put("LessUrl", "https://api.oa-service.example/");
                requestDataDic.put("ScriptPath", "api/oa/process/ProcessVisitShow.php");
                requestDataDic.put("Token", rowUser.getAsString("Token"));
                requestDataDic.put("ID", processID);
                // The callback is named by string and must match loadDataCall's name and its
                // ContentValues and String parameters; the loading animation starts after the
                // request is issued.
                apiRequest.get(requestDataDic, "loadDataCall");
                loadingView.startAnimation();
            }
        }
    }
    /**
     * All view work is posted to myHandler whatever thread delivers the reply. An empty returnText
     * counts as a network failure. Result 1 fills the screen, -1 clears the cached user and runs
     * the login check, any other value shows the server's Message, and a reply without Result
     * shows nothing.
     */
    public void loadDataCall(final ContentValues requestDataDic,final String returnText){
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (returnText.length() != 0) {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result")) {
                            if (jsonObject.getInt("Result") == 1) {
                                final ContentValues rowProcess = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("RowProcess"));
                                TextView textView;
                                // Each cell is written only when its field is present, so absent
                                // fields keep the layout's default text.
                                if (rowProcess.getAsString("AddTime") != null){
                                    textView = (TextView) findViewById(R.id.CellAddTime);
                                    textView.setText(rowProcess.getAsString("AddTime"));
                                }
                                if (rowProcess.getAsString("FromTime") != null){
                                    textView = (TextView) findViewById(R.id.CellFromTime);
                                    textView.setText(rowProcess.getAsString("FromTime"));
                                }
                                if (rowProcess.getAsString("ToTime") != null){
                                    textView = (TextView) findViewById(R.id.CellToTime);
                                    textView.setText(rowProcess.getAsString("ToTime"));
                                }
                                if (rowProcess.getAsString("CriticalName") != null){
                                    textView = (TextView) findViewById(R.id.CellCriticalName);
                                    textView.setText(rowProcess.getAsString("CriticalName"));
                                    // Critical picks the colour: 1 blue, 2 orange, 3 red; any
                                    // other value leaves the default colour.
                                    if (rowProcess.getAsInteger("Critical") == 1){
                                        textView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
                                    }else if (rowProcess.getAsInteger("Critical") == 2){
                                        textView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
                                    }else if (rowProcess.getAsInteger("Critical") == 3){
                                        textView.setTextColor(myContext.getResources().getColor(R.color.redColor));
                                    }
                                }
                                if (rowProcess.getAsString("GuideName") != null){
                                    textView = (TextView) findViewById(R.id.CellGuideName);
                                    textView.setText(rowProcess.getAsString("GuideName"));
                                }
                                if (rowProcess.getAsString("CustomerCount") != null){
                                    textView = (TextView) findViewById(R.id.CellCustomerCount);
                                    // Counts get a unit suffix; for example, CustomerCount 12
                                    // shows as 12 followed by the person unit, and SendWaterCount
                                    // takes the bottle unit.
                                    textView.setText(rowProcess.getAsInteger("CustomerCount") + "人");
                                }
                                if (rowProcess.getAsString("SendWaterCount") != null){
                                    textView = (TextView) findViewById(R.id.CellSendWaterCount);
                                    textView.setText(rowProcess.getAsInteger("SendWaterCount") + "瓶");
                                }
                                if (rowProcess.getAsString("Content") != null){
                                    textView = (TextView) findViewById(R.id.CellContent);
                                    textView.setText(rowProcess.getAsString("Content"));
                                }
                                if (rowProcess.getAsString("Mark") != null){
                                    textView = (TextView) findViewById(R.id.CellMark);
                                    textView.setText(rowProcess.getAsString("Mark"));
                                }
                                // Status 3 or 4 hides the handling button whether or not IsDealer
                                // showed it; INVISIBLE keeps the button's space in the header.
                                if (rowProcess.getAsString("Status") != null && (rowProcess.getAsInteger("Status") == 3 || rowProcess.getAsInteger("Status") == 4)){
                                    Button dealBtn = (Button)findViewById(R.id.PageRightBtn);
                                    dealBtn.setVisibility(View.INVISIBLE);
                                }
                                if (rowProcess.getAsString("Status") != null){
                                    textView = (TextView) findViewById(R.id.CellStatusName);
                                    // Status sets both label and colour: 1 pending in orange, 2 in
                                    // progress in blue, 3 approved in green, 4 discarded in red;
                                    // other values leave the cell unchanged.
                                    if (rowProcess.getAsInteger("Status") == 1){
                                        textView.setText("待处理");
                                        textView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
                                    }else if (rowProcess.getAsInteger("Status") == 2){
                                        textView.setText("处理中");
                                        textView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
                                    }else if (rowProcess.getAsInteger("Status") == 3){
                                        textView.setText("已通过");
                                        textView.setTextColor(myContext.getResources().getColor(R.color.greenColor));
                                    }else if (rowProcess.getAsInteger("Status") == 4){
                                        textView.setText("已废弃");
                                        textView.setTextColor(myContext.getResources().getColor(R.color.redColor));
                                    }
                                }
                                // The row click uses the server's ID rather than processID, and it
                                // is wired only after a reply that carries an ID arrives.
                                if (rowProcess.getAsString("ID") != null){
                                    RelativeLayout cellStatusNameRow = (RelativeLayout)findViewById(R.id.CellStatusNameRow);
                                    cellStatusNameRow.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("ProcessID", rowProcess.getAsString("ID"));
                                            bundle.putString("Mode", "Visit");
                                            startFragment(new ProcessDealRecordList(), bundle);
                                        }
                                    });
                                }
                            } else if (jsonObject.getInt("Result") == -1) {
                                // The cached user is cleared before checkLogin runs, so the check
                                // sees a logged-out state.
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else {
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                        }
                    } else {
                        dropHUD.showNetworkFail();
                    }
                }catch(Exception ex){
                    // Parsing and view errors are only printed; the finally block still ends both
                    // animations.
                    System.out.println("loadDataCall Exception A:" + ex);
                }finally{
                    // Runs on every outcome, including the empty-reply and exception paths, so
                    // neither the pull spinner nor the loading animation is left running.
                    pullRefreshView.finishRefresh();
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }
}
