/*
 * Detail page for one seal-use request. onActivityCreated reads the ProcessID argument, shows a
 * deal button when the IsDealer key is present, wires pull-to-refresh and schedules the first
 * loadData. loadData sends a GET with the user's token and the ID and names loadDataCall as the
 * reply handler. loadDataCall fills the cells on myHandler. refreshData is the network-checked
 * entry used by pulls and by returning to this page through the back stack. Both the loading
 * animation and the pull spinner are stopped in loadDataCall's finally block.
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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcessSealShow extends MyFragment {

	PullRefreshView pullRefreshView = null;
    /**
     * Stays 0 when the arguments carry no ProcessID, and that 0 is then sent as the request ID.
     */
    private int processID = 0;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.process_show_seal, container, false);
    }
    
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setNavigationTitle("申请详细"); // 设置导航条标题
        setBackButtonDefault(); // 设置后退按钮样式
        
        Bundle bundle =  getArguments();
        if( bundle.containsKey("ProcessID") ){
			// parseInt throws on a non-numeric string, so callers must pass the ID as digits.
			processID = Integer.parseInt( bundle.getString("ProcessID") );
		}
        
        // Only the presence of IsDealer matters; its value is never read.
        if( bundle.containsKey("IsDealer") ){
        	Button dealBtn = (Button) findViewById(R.id.PageRightBtn);//初始化右按钮事件
    		dealBtn.setVisibility(View.VISIBLE);
    		dealBtn.setText("处理");
    		dealBtn.setTextColor(getResources().getColor(R.color.darkGrayColor));
    		dealBtn.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
    				//处理申请
    				Bundle bundle = new Bundle();
    		    	// processID is read when the button is clicked, so it is the value parsed
    		    	// above.
    		    	bundle.putString("ProcessID", String.valueOf(processID));
    		    	bundle.putString("Mode", "Seal");
    		    	startFragment(new ProcessDealAdd(),bundle);
            	}
            });
        }
        
        pullRefreshView = (PullRefreshView) findViewById(R.id.PullRefreshView);
        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
			@Override
			public void onRefresh(PullRefreshView view) {
				// The reload goes through refreshData so a pull without network still shows the
				// warning and closes the spinner.
				myHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshData();
					}
				}, 200);
			}
		});
        
        // The first load is posted with a delay instead of running inline during activity
        // creation.
        myHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}, 500);
    }
    
    /* 生命周期 */
    public void onFragmentManagerBackStackChanged() {
    	// Reloads only when this fragment is the visible one, for example after coming back from
    	// ProcessDealAdd. This way a status changed there shows up here.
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
	
	public void refreshData(){
		// Any exception here is swallowed; with no network the spinner is closed so it does not
		// stay open.
		try{
	    	if( !myFunc.isEnableInternet(myContext) ){//无网络提示
				dropHUD.showNoNetworkFail();
				if( pullRefreshView!=null ){
					pullRefreshView.finishRefresh();
				}
			}else{
				loadData();
			}
		}catch( Exception e ){
			
		}
	}
	
	public void loadData(){
		if( !myFunc.isEnableInternet(myContext) ){//无网络提示
			dropHUD.showNoNetworkFail();
		}else{
			// While a load is already animating, no second request is sent, so repeated pulls do
			// not stack requests.
			if( loadingView.isStarting ){
			}else{
	    		ContentValues rowUser = user.detail();
				ContentValues requestDataDic = new ContentValues();
				requestDataDic.put("MainUrl", "https://203.0.113.10/");
				requestDataDic.put("LessUrl", "https://api.oa-server.example/");
				requestDataDic.put("ScriptPath", "api/oa/process/ProcessSealShow.php");
				requestDataDic.put("Token", rowUser.getAsString("Token"));
				requestDataDic.put("ID", processID);
	        	// "loadDataCall" names the method that receives the request values and the raw
	        	// response text, so it must match that method's name exactly.
	        	apiRequest.get(requestDataDic, "loadDataCall");
	    		//开启Loading动画
	    		loadingView.startAnimation();
			}
		}
	}
	
	public void loadDataCall(final ContentValues requestDataDic,final String returnText){
		// The response is handled inside a Runnable posted to myHandler, so all view updates below
		// run on that handler's thread.
		myHandler.post(new Runnable() {
            @Override
            public void run() {
		try{
			// An empty reply counts as a network failure; the finally block still stops both
			// animations.
			if (returnText.length() == 0) {
				dropHUD.showNetworkFail();
			} else {
				//处理请求结果
				JSONObject jsonObject = new JSONObject(returnText);
				// Result 1 fills the page, -1 clears the stored user and starts the login check,
				// and any other value shows the server's Message. A reply without Result changes
				// nothing.
				if (jsonObject.has("Result")) {
					if ( jsonObject.getInt("Result") == 1 ) {
						final ContentValues rowProcess = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("RowProcess"));
						// Each field is written only when present, so absent keys leave the
						// layout's default text.
						if( rowProcess.getAsString("AddTime")!=null ){
							TextView addTimeTextView = (TextView)findViewById(R.id.CellAddTime);
							addTimeTextView.setText(rowProcess.getAsString("AddTime"));
						}
						if( rowProcess.getAsString("FromTime")!=null ){
							TextView fromTimeTextView = (TextView)findViewById(R.id.CellFromTime);
							fromTimeTextView.setText(rowProcess.getAsString("FromTime"));
						}
						if( rowProcess.getAsString("ToTime")!=null ){
							TextView toTimeTextView = (TextView)findViewById(R.id.CellToTime);
							toTimeTextView.setText(rowProcess.getAsString("ToTime"));
						}
						if( rowProcess.getAsString("CriticalName")!=null ){
							TextView criticalNameTextView = (TextView)findViewById(R.id.CellCriticalName);
							criticalNameTextView.setText(rowProcess.getAsString("CriticalName"));
							// Critical 1 is blue, 2 orange and 3 red; any other number keeps the
							// view's current color.
							if( rowProcess.getAsInteger("Critical")==1 ){
								criticalNameTextView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
							}else if( rowProcess.getAsInteger("Critical")==2 ){
								criticalNameTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
							}else if( rowProcess.getAsInteger("Critical")==3 ){
								criticalNameTextView.setTextColor(myContext.getResources().getColor(R.color.redColor));
							}
						}
						if( rowProcess.getAsString("SealName")!=null ){
							TextView sealNameTextView = (TextView)findViewById(R.id.CellSealName);
							sealNameTextView.setText(rowProcess.getAsString("SealName"));
						}
						// SealKind must be a JSON array string, the form ProcessSealIndex sends. A
						// missing or malformed value throws into the catch, and the fields after
						// this point stay unfilled.
						JSONArray kindJsonArr = new JSONArray(rowProcess.getAsString("SealKind"));
						String kindStr = "";
						List<String> kindList = myFunc.jsonArrToList(kindJsonArr);
						// Kinds are joined with "、", so ["公章","法人章"] becomes "公章、法人章". An empty
						// array leaves the cell untouched.
						if( kindList.size()!=0 ){
							for( int iNum=0; iNum < kindList.size(); iNum++ ){
								if( iNum==0 ){
									kindStr += kindList.get(iNum).toString();
								}else{
									kindStr += "、" + kindList.get(iNum).toString();
								}
							}
							TextView sealKindTextView = (TextView)findViewById(R.id.CellSealKind);
							sealKindTextView.setText(kindStr);
						}
						if( rowProcess.getAsString("IsOut")!=null ){
							TextView isOutNameTextView = (TextView)findViewById(R.id.CellIsOutName);
							// Only 1 shows "是"; every other value shows "否".
							if( rowProcess.getAsInteger("IsOut")==1 ){
								isOutNameTextView.setText("是");
							}else{
								isOutNameTextView.setText("否");
							}
						}
						if( rowProcess.getAsString("Content")!=null ){
							TextView contentTextView = (TextView)findViewById(R.id.CellContent);
							contentTextView.setText(rowProcess.getAsString("Content"));
						}
						if( rowProcess.getAsString("Mark")!=null ){
							TextView markTextView = (TextView)findViewById(R.id.CellMark);
							markTextView.setText(rowProcess.getAsString("Mark"));
						}
						//判断申请状态
						if (rowProcess.getAsString("Status") != null && (rowProcess.getAsInteger("Status")==3 || rowProcess.getAsInteger("Status")==4)){//通过、废弃
							Button dealBtn = (Button)findViewById(R.id.PageRightBtn);
							dealBtn.setVisibility(View.INVISIBLE);
						}
						if( rowProcess.getAsString("Status")!=null ){
							// Status 1 to 4 each get their own label and color; other values leave
							// the cell as it was.
							TextView statusTextView = (TextView)findViewById(R.id.CellStatusName);
							if(rowProcess.getAsInteger("Status")==1){ //待处理
								statusTextView.setText("待处理");
								statusTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
							}else if( rowProcess.getAsInteger("Status")==2 ){ //处理中
								statusTextView.setText("处理中");
								statusTextView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
							}else if( rowProcess.getAsInteger("Status")==3 ){ //已通过
								statusTextView.setText("已通过");
								statusTextView.setTextColor(myContext.getResources().getColor(R.color.greenColor));
							}else if(rowProcess.getAsInteger("Status")==4){ //已废弃
								statusTextView.setText("已废弃");
								statusTextView.setTextColor(myContext.getResources().getColor(R.color.redColor));
							}
						}
						if( rowProcess.getAsString("ID")!=null ){
							RelativeLayout cellStatusNameRow = (RelativeLayout)findViewById(R.id.CellStatusNameRow);
							// The listener captures this reply's ID, so the record list opens for
							// the process the server returned.
							cellStatusNameRow.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									//查看处理记录
									Bundle bundle = new Bundle();
							    	bundle.putString("ProcessID", rowProcess.getAsString("ID"));
							    	bundle.putString("Mode", "Seal");
							    	startFragment(new ProcessDealRecordList(),bundle);
								}
		                    });
						}
						
					}else if( jsonObject.getInt("Result") == -1 ){
						user.clearUserDic();
						user.checkLogin(fragmentManager);
					}else {
						dropHUD.showFailText(jsonObject.getString("Message"));
					}
				}
			}
			
		}catch( Exception e ){
			// Parse or view errors are only printed, and the fields filled so far stay on screen.
			System.out.println("loadDataCall Exception A:" + e);
		}finally {
            // Runs for every outcome, including Result -1 and exceptions, so neither animation is
            // left running.
            pullRefreshView.finishRefresh();//关闭下拉动画
            if( loadingView.isStarting ){
    			loadingView.stopAnimation();
    		}
		}
		}
		});
	}
}
