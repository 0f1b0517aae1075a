/*
 * Shows one promotion request fetched by its process ID. onActivityCreated reads ProcessID from
 * the fragment arguments, and reads IsDealer, which reveals a button leading to ProcessDealAdd. It
 * also hooks up pull-to-refresh and schedules the first loadData. loadData sends the token and ID
 * through apiRequest and names loadDataCall as the callback, which parses the JSON reply on
 * myHandler and fills each detail cell whose key is present. The loadingView animation doubles as
 * an in-flight check, so a new request is skipped while one runs, and the callback always ends the
 * refresh and the animation.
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

public class ProcessPromotionShow extends MyFragment {
	//用于激活下拉刷新
	PullRefreshView pullRefreshView=null;
 
	/**
	 * Stays 0 when the arguments carry no ProcessID; it is sent as the request's ID.
	 */
	private int processID=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.process_show_promotion, container,false );
	}
	//当Activity 完成onCreate()时调用
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {  
        super.onActivityCreated(savedInstanceState);
        this.setNavigationTitle("申请详细");
        this.setBackButtonDefault();

        Bundle bundle =getArguments(); 
        // ProcessID arrives as a string in the bundle, so it is parsed into the int field.
        if(bundle.containsKey("ProcessID")){
        	this.processID=Integer.parseInt(bundle.getString("ProcessID"));
        }
        // The right-hand button is shown as a deal button only when IsDealer is present;
        // loadDataCall hides it again once the status is 3 or 4.
        if(bundle.containsKey("IsDealer")){
	        Button dealBtn=(Button)findViewById(R.id.PageRightBtn);
	        dealBtn.setVisibility(View.VISIBLE);
	        dealBtn.setText("处理");
	        dealBtn.setTextColor(getResources().getColor(R.color.darkGrayColor));
	        dealBtn.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
					Bundle bundle=new Bundle();
					// processID is read when the button is pressed, so it holds the value parsed
					// above.
					bundle.putString("ProcessID", String.valueOf(processID));
					bundle.putString("Mode", "Promotion");
					startFragment(new ProcessDealAdd(),bundle);
	            }
	        });
		}
        
        this.pullRefreshView=(PullRefreshView)this.findViewById(R.id.PullRefreshView);
        this.pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener()
        {
            @Override
            public void onRefresh(PullRefreshView view)
            {
            	// The reload is deferred 200 ms after the pull; refreshData closes the spinner
            	// itself when there is no network.
            	myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	refreshData();
                    }
                }, 200);
                
            }
        });
        
        //加载我的数据
 		myHandler.postDelayed(new Runnable() {
             @Override
             public void run() {
            	 loadData();
             }
         }, 500);
	}
	//返回栈变化后，页面可见时刷新数据
	@Override
	public void onFragmentManagerBackStackChanged(){
		super.onFragmentManagerBackStackChanged();
		// Reloads only when this fragment is the one actually visible, so the details are fetched
		// again after a page pushed on top, such as ProcessDealAdd, is popped.
		if(this.isTrueVisible()){
			myHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
			       	// Clears any open pull-refresh state before starting the fresh load.
			       	pullRefreshView.finishRefresh();
					refreshData();
				}
			}, 500);
		}
	}
	
	public void refreshData() {
		try{
			
			// Without network the pull spinner has to be closed here, because loadData returns
			// without issuing a request and so no callback would close it.
			if(!myFunc.isEnableInternet(myContext)){//无网络
				dropHUD.showNoNetworkFail();
				if(pullRefreshView!=null){
					pullRefreshView.finishRefresh();
				}
			}else{
				// Any exception from the network check or the load is dropped here, so it never
				// leaves refreshData.
				this.loadData();
			}
		}catch(Exception ex){
			
		}
	}
	
	public void loadData(){
		if(!myFunc.isEnableInternet(myContext)){//无网络
			dropHUD.showNoNetworkFail();
		}else if(!loadingView.isStarting){
    		ContentValues rowUser=this.user.detail();

            ContentValues requestDataDic=new ContentValues();
            requestDataDic.put("MainUrl", "https://203.0.113.10/");
            requestDataDic.put("LessUrl", "https://api.oaservice.example/");
            requestDataDic.put("ScriptPath","api/oa/process/ProcessPromotionShow.php");
            requestDataDic.put("Token", rowUser.getAsString("Token"));
            requestDataDic.put("ID",this.processID); 

            // The callback is named by string, so renaming loadDataCall cuts the reply path; the
            // animation started next is stopped in that callback.
            apiRequest.get(requestDataDic, "loadDataCall");
			loadingView.startAnimation();
		}
	}
	
	public void loadDataCall(final ContentValues requestDataDic, final String returnText){

        // The reply is handled inside a Runnable posted to myHandler, so the view updates below
        // run on that handler's thread rather than the caller's.
        myHandler.post(new Runnable(){
            @Override
            public void run(){
		        try{
		            // An empty reply is treated as a network failure; a non-empty reply without a
		            // Result key changes nothing but still reaches the finally block.
		            if(returnText.length()!=0){
		                //JSON数据处理
		                JSONObject jsonObject =new JSONObject(returnText);
		                if(jsonObject.has("Result")){
		                	if(jsonObject.getInt("Result")==1){
            					final ContentValues rowProcess=myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("RowProcess"));
            					// Each cell is filled only when its key is present, so absent
            					// fields keep the layout's default text.
            					if(rowProcess.getAsString("AddTime")!=null){
                        			TextView addTimeTextView=(TextView)findViewById(R.id.CellAddTime);
                        			addTimeTextView.setText(rowProcess.getAsString("AddTime"));
                        		}
                				
                				if(rowProcess.getAsString("CriticalName")!=null){
                        			TextView criticalNameTextView=(TextView)findViewById(R.id.CellCriticalName);
                        			criticalNameTextView.setText(rowProcess.getAsString("CriticalName"));
                        			// Critical values 1, 2 and 3 color the name blue, orange and
                        			// red; any other value keeps the current color.
                        			if(rowProcess.getAsInteger("Critical")==1){
                        				criticalNameTextView.setTextColor(myContext.getResources().getColor(R.color.blueColor));//蓝色
                        			}else if(rowProcess.getAsInteger("Critical")==2){
                        				criticalNameTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
                        			}else if(rowProcess.getAsInteger("Critical")==3){
                        				criticalNameTextView.setTextColor(myContext.getResources().getColor(R.color.redColor));
                        			}
                				}
                        		
                				if(rowProcess.getAsString("QualificationName")!=null){
                        			TextView qualificationNameTextView=(TextView)findViewById(R.id.CellQualificationName);
                        			qualificationNameTextView.setText(rowProcess.getAsString("QualificationName"));
                        		}
                        		
                				if(rowProcess.getAsString("WorkStartTime")!=null){
                        			TextView workStartTimeTextView=(TextView)findViewById(R.id.CellWorkStartTime);
                        			workStartTimeTextView.setText(rowProcess.getAsString("WorkStartTime"));
                        		}
                				
                				if(rowProcess.getAsString("PromotionTime")!=null){
                        			TextView promotionTimeTextView=(TextView)findViewById(R.id.CellPromotionTime);
                        			promotionTimeTextView.setText(rowProcess.getAsString("PromotionTime"));
                        		}
                				
                				if(rowProcess.getAsString("ProbationarySummary")!=null){
                        			TextView probationarySummaryTextView=(TextView)findViewById(R.id.CellProbationarySummary);
                        			probationarySummaryTextView.setText(rowProcess.getAsString("ProbationarySummary"));            				
                        		}
                        		
            					if(rowProcess.getAsString("Mark")!=null){
                        			TextView markTextView=(TextView)findViewById(R.id.CellMark);
                        			markTextView.setText(rowProcess.getAsString("Mark"));            				
                        		}

                        		// Status 3 and 4 are the last two states labelled below, and for
                        		// them the deal button is hidden whether or not IsDealer showed
                        		// it.
                        		if (rowProcess.getAsString("Status") != null && (rowProcess.getAsInteger("Status")==3||rowProcess.getAsInteger("Status")==4)){
                        			Button dealBtn=(Button)findViewById(R.id.PageRightBtn);
                    		        dealBtn.setVisibility(View.INVISIBLE);
                        		}

                				if(rowProcess.getAsString("Status")!=null){
                        			TextView statusTextView=(TextView)findViewById(R.id.CellStatusName);
                        			// Status 1 to 4 map to pending, in progress, approved and
                        			// discarded in orange, blue, green and red; other values leave
                        			// the cell as it was.
                        			if(rowProcess.getAsInteger("Status")==1){
                        				statusTextView.setText("待处理");
                        				statusTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));//橙色
                        			}else if(rowProcess.getAsInteger("Status")==2){
                        				statusTextView.setText("处理中");
                        				statusTextView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
                        			}else if(rowProcess.getAsInteger("Status")==3){
                        				statusTextView.setText("已通过");
                        				statusTextView.setTextColor(myContext.getResources().getColor(R.color.greenColor));
                        			}else if(rowProcess.getAsInteger("Status")==4){
                        				statusTextView.setText("已废弃");
                        				statusTextView.setTextColor(myContext.getResources().getColor(R.color.redColor));
                        			}
                        		}
                        		// The listener captures rowProcess, so the row opens the deal
                        		// record list for the ID from this reply.
                        		if(rowProcess.getAsString("ID")!=null){
                        			RelativeLayout cellStatusNameRow=(RelativeLayout)findViewById(R.id.CellStatusNameRow);
                        			cellStatusNameRow.setOnClickListener(new View.OnClickListener()
                			        {
                			            @Override
                			            public void onClick(View v)
                			            {
                							Bundle bundle=new Bundle();
                							bundle.putString("ProcessID", rowProcess.getAsString("ID"));
                							bundle.putString("Mode", "Promotion");
                							startFragment(new ProcessDealRecordList(),bundle);
                			            }
                			        });		
                    			}
            				}else if(jsonObject.getInt("Result")==-1){
		                		// Result -1 clears the stored user dictionary and runs the login
		                		// check through the fragment manager.
		                		user.clearUserDic();
		                		user.checkLogin(fragmentManager);
		                	}else{
			                	// Any other Result shows the server's Message text.
			                	dropHUD.showFailText(jsonObject.getString("Message"));
			                }
		                }
		            }else{
		            	dropHUD.showNetworkFail();
		            }
		        }catch(Exception ex){
		            // Parse and view errors are only printed; the finally block still runs.
		            System.out.println("loadDataCall Exception A:"+ex);
		        }finally {
		        	// Runs on every outcome, so both the pull spinner and the loading animation
		        	// end after each reply.
		        	pullRefreshView.finishRefresh();
		        	if(loadingView.isStarting){
		    			loadingView.stopAnimation();
		    		}
                }
            }
        });
	}
}
