/*
 * Shows the full detail of one reward request and lets the user refresh it. onActivityCreated
 * reads ProcessID and, when IsDealer is present, shows a "处理" button that opens ProcessDealAdd. It
 * also sets up pull-to-refresh and schedules the first load after 500 ms. loadData sends a GET
 * request that names loadDataCall as its callback. loadDataCall posts to myHandler, parses the
 * JSON, fills each field that is present, and ends the refresh and loading animation in a finally
 * block. When the page becomes visible again through a back-stack change, it reloads.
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

public class ProcessRewardShow extends MyFragment {
    PullRefreshView pullRefreshView = null;

    /**
     * Stays 0 if the arguments carry no "ProcessID". That same int is sent to the server and
     * passed on to the deal page.
     */
    private int processID = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.process_show_reward, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setNavigationTitle("申请详细");
        setBackButtonDefault();

        // getArguments() must be non-null here; the page relies on being started with a bundle.
        Bundle myBundle = getArguments();
        if( myBundle.containsKey("ProcessID") ){
            processID = Integer.parseInt( myBundle.getString("ProcessID") );
        }

        // Only the presence of "IsDealer" matters; its value is never read.
        if( myBundle.containsKey("IsDealer") ){
            Button dealBtn = (Button)findViewById(R.id.PageRightBtn);
            dealBtn.setVisibility(View.VISIBLE);
            dealBtn.setText("处理");
            dealBtn.setTextColor( getResources().getColor(R.color.darkGrayColor) );
            dealBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle thisBundle = new Bundle();
                    // processID+"" turns the int back into the String form that the other pages
                    // read from the bundle.
                    thisBundle.putString("ProcessID",processID+"");
                    thisBundle.putString("Mode","Reward");
                    startFragment(new ProcessDealAdd(),thisBundle);
                }
            });
        }

        pullRefreshView = (PullRefreshView)findViewById(R.id.PullRefreshView );
        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            public void onRefresh(PullRefreshView view) {
                // Pull-to-refresh waits 200 ms, then runs refreshData, which also ends the pull
                // animation when there is no network.
                myHandler.postDelayed(new Runnable() {
                    public void run() {
                        refreshData();
                    }
                }, 200);
            }
        });

        // The first load is deferred 500 ms through myHandler instead of running straight away.
        myHandler.postDelayed(new Runnable() {
            public void run() {
                loadData();
            }
        }, 500);

    }

    /**
     * When the back stack changes and this page is truly visible, for example after returning from
     * ProcessDealAdd, any pending pull-refresh is ended and the data is reloaded, so a changed
     * status shows up.
     */
    public void onFragmentManagerBackStackChanged(){
        super.onFragmentManagerBackStackChanged();

        if(isTrueVisible()){
            myHandler.postDelayed(new Runnable() {
                public void run() {
                    pullRefreshView.finishRefresh();
                    refreshData();
                }
            }, 500);
        }

    }

    /**
     * Unlike loadData, this also stops the pull animation when offline. Any exception is caught
     * and ignored.
     */
    public void refreshData(){
        try {

            if (myFunc.isEnableInternet(myContext) == false) {
                dropHUD.showNoNetworkFail();
                if( pullRefreshView != null ){
                    pullRefreshView.finishRefresh();
                }
            } else {
                loadData();
            }
        }catch (Exception e){

        }

    }

    public void loadData(){
        if (myFunc.isEnableInternet(myContext) == false) {
            dropHUD.showNoNetworkFail();
        } else {
            // While loadingView is animating, a request is taken to be in flight and the call does
            // nothing. This stops duplicate requests until loadDataCall's finally stops the
            // animation.
            if( loadingView.isStarting == false ){

                ContentValues myRowUser = user.detail();

                // The request carries two base-address entries, the script path, the user's token
                // and the numeric process ID.
                ContentValues requestDataDic = new ContentValues();
                requestDataDic.put("MainUrl", "https://203.0.113.10/");
                requestDataDic.put("LessUrl" , "https://api.oa-service.example/" );
                requestDataDic.put("ScriptPath", "api/oa/process/ProcessRewardShow.php");
                requestDataDic.put("Token" , myRowUser.getAsString("Token") );
                requestDataDic.put("ID" , processID );
                // "loadDataCall" names the callback method and must match it exactly.
                apiRequest.get(requestDataDic,"loadDataCall");

                loadingView.startAnimation();

            }
        }
    }

    public void loadDataCall(final ContentValues requestDataDic, final String returnText){
        // The response is handled inside myHandler.post, so all view updates run on the handler's
        // thread.
        myHandler.post(new Runnable() {
            public void run() {
                try {

                    // An empty response text is treated as a network failure.
                    if (returnText.length() == 0) {
                        dropHUD.showNetworkFail();
                    } else {
                        JSONObject returnJsonObject = new JSONObject(returnText);

                        // Result 1 fills the page. Result -1 clears the stored user and asks for
                        // login again. Any other Result shows the server's Message. A reply with
                        // no Result key changes nothing but still reaches the finally block.
                        if (returnJsonObject.has("Result")) {
                            if (returnJsonObject.getInt("Result") == 1) {
                                final ContentValues rowProcess =  myFunc.jsonObjectToContentValues( returnJsonObject.getJSONObject("RowProcess") );

                                // Each field is written only when its key is present, so missing
                                // values leave the layout's defaults in place.
                                if(rowProcess.getAsString("AddTime") != null){
                                    TextView addTimeTextView = (TextView)findViewById(R.id.CellAddTime);
                                    addTimeTextView.setText(rowProcess.getAsString("AddTime"));
                                }

                                if(rowProcess.getAsString("Title") != null){
                                    TextView titleTextView = (TextView)findViewById(R.id.CellTitle);
                                    titleTextView.setText(rowProcess.getAsString("Title"));
                                }

                                if(rowProcess.getAsString("RewardUserName") != null){
                                    TextView rewardUserNameTextView = (TextView)findViewById(R.id.CellRewardUserName);
                                    rewardUserNameTextView.setText(rowProcess.getAsString("RewardUserName"));
                                }

                                if(rowProcess.getAsString("RewardTime") != null){
                                    TextView rewardTimeTextView = (TextView)findViewById(R.id.CellRewardTime);
                                    rewardTimeTextView.setText(rowProcess.getAsString("RewardTime"));
                                }

                                if(rowProcess.getAsString("CriticalName") != null){
                                    TextView criticalNameTextView = (TextView)findViewById(R.id.CellCriticalName);
                                    criticalNameTextView.setText(rowProcess.getAsString("CriticalName"));

                                    // Critical 1 is blue, 2 is orange and 3 is red. Other values
                                    // keep the current text colour.
                                    if(rowProcess.getAsInteger("Critical") == 1){
                                        criticalNameTextView.setTextColor( myContext.getResources().getColor(R.color.blueColor) );

                                    }else if(rowProcess.getAsInteger("Critical") == 2){
                                        criticalNameTextView.setTextColor( myContext.getResources().getColor(R.color.orangeColor) );

                                    }else if(rowProcess.getAsInteger("Critical") == 3){
                                        criticalNameTextView.setTextColor( myContext.getResources().getColor(R.color.redColor) );
                                    }
                                }

                                if(rowProcess.getAsString("Content") != null){
                                    TextView contentTextView = (TextView)findViewById(R.id.CellContent);
                                    contentTextView.setText(rowProcess.getAsString("Content"));
                                }

                                if(rowProcess.getAsString("Mark") != null){
                                    TextView markTextView = (TextView)findViewById(R.id.CellMark);
                                    markTextView.setText(rowProcess.getAsString("Mark"));
                                }

                                // Status 3 (approved) or 4 (discarded) hides the deal button.
                                // INVISIBLE keeps its space in the layout.
                                if (rowProcess.getAsString("Status") != null && (rowProcess.getAsInteger("Status") == 3 || rowProcess.getAsInteger("Status") == 4)){
                                    Button pageRightBtn = (Button)findViewById(R.id.PageRightBtn);
                                    pageRightBtn.setVisibility(View.INVISIBLE);
                                }

                                // Uses the same status labels and colours as the list adapters.
                                if(rowProcess.getAsString("Status") != null){
                                    TextView statusTextView = (TextView)findViewById(R.id.CellStatusName);
                                    if(rowProcess.getAsInteger("Status") == 1){
                                        statusTextView.setText("待处理");
                                        statusTextView.setTextColor( myContext.getResources().getColor(R.color.orangeColor) );

                                    }else if(rowProcess.getAsInteger("Status") == 2){
                                        statusTextView.setText("处理中");
                                        statusTextView.setTextColor( myContext.getResources().getColor(R.color.blueColor) );

                                    }else if(rowProcess.getAsInteger("Status") == 3){
                                        statusTextView.setText("已通过");
                                        statusTextView.setTextColor( myContext.getResources().getColor(R.color.greenColor) );

                                    }else if(rowProcess.getAsInteger("Status") == 4){
                                        statusTextView.setText("已废弃");
                                        statusTextView.setTextColor( myContext.getResources().getColor(R.color.redColor) );
                                    }
                                }

                                // The listener captures the final rowProcess and opens the
                                // deal-record list in "Reward" mode for this record.
                                if(rowProcess.getAsString("ID") != null) {
                                    RelativeLayout statusRow = (RelativeLayout) findViewById(R.id.CellStatusNameRow);
                                    statusRow.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View view) {
                                            Bundle thisBundle = new Bundle();
                                            thisBundle.putString("ProcessID" , rowProcess.getAsString("ID") );
                                            thisBundle.putString("Mode" , "Reward" );
                                            startFragment(new ProcessDealRecordList(), thisBundle);
                                        }
                                    });
                                }

                            } else if (returnJsonObject.getInt("Result") == -1) {
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else {
                                dropHUD.showFailText(returnJsonObject.getString("Message"));
                            }
                        }
                    }

                }catch (Exception e){
                    // Parse or lookup errors are only printed, so the page may stay partly filled.
                    System.out.println("loadDataCall Exception A:"+e);
                }finally {

                    // The finally block runs on every path, including errors, so the pull-refresh
                    // and loading animation never stay running.
                    pullRefreshView.finishRefresh();

                    if(loadingView.isStarting){
                        loadingView.stopAnimation();
                    }
                }

            }
        });
    }

}
