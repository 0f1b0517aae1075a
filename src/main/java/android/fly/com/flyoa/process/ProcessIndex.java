/*
 * Lists the request kinds the server offers and opens the matching index screen when one is
 * tapped. The list and adapter are created on the first start and reused when the view is rebuilt;
 * the first start also triggers loadList. loadList sends a GET request whose reply arrives in
 * loadListCall, which refills dataList in place and notifies the adapter. Pull-to-refresh goes
 * through refreshList to the same request. The loading animation is the in-flight guard and is
 * stopped in the callback's finally block.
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
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//申请列表
public class ProcessIndex extends MyFragment {
	
	private PullRefreshView pullRefreshView=null;
	private ProcessIndexAdapter adapter=null;

	/**
	 * Shared with the adapter; loadListCall clears and refills this same list, so the adapter and
	 * listBtnClick see the same rows.
	 */
	private List<ContentValues> dataList;   
    private ListView listView;  
	
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {  
		
		return inflater.inflate(R.layout.process_index, container,false);
		
	}
	
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// Only the first start builds the list and adapter; later calls keep them, so the rows
		// survive a return to this screen.
		if(isFirstStart){
	        dataList=new ArrayList<ContentValues>();
        	adapter=new ProcessIndexAdapter(myContext,dataList);
			// The adapter gets this fragment as callObject.
			adapter.callObject=this;
		}
		
		this.setNavigationTitle("申请流程");
		this.setBackButtonDefault();
		
		listView = (ListView)findViewById(R.id.ListView);
        listView.setAdapter(adapter);  
		
        //刷新视图
		pullRefreshView=(PullRefreshView)findViewById(R.id.PullRefreshView);
		pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener(){
			@Override
            public void onRefresh(PullRefreshView view) {  
				
				myHandler.postDelayed(new Runnable(){
					public void run(){						
						refreshList();
					}
				}, 200);
            }  
		});
		
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
        		
        		// Taps are ignored unless a user is logged in.
        		if(user.isLogin()){
        			listBtnClick(position);
        		}

        	}
        });
		
        
		// The automatic load happens only on the first start; after that, the list is reloaded by
		// a pull.
		if(isFirstStart){
			loadList();
		}
	}
	
	public void listBtnClick(int rowNum){
		
		// ModeName selects the screen, e.g. Leave opens ProcessLeaveIndex; a name with no match
		// opens nothing.
		String modeName = dataList.get(rowNum).getAsString("ModeName");
			
		if(modeName.equals("Adjust")){
			startFragment(new ProcessAdjustIndex());
		}else if(modeName.equals("Leave")){
			startFragment(new ProcessLeaveIndex());
		}else if(modeName.equals("Business")){
			startFragment(new ProcessBusinessIndex());
		}else if(modeName.equals("Reimburse")){
			startFragment(new ProcessReimburseIndex());
		}else if(modeName.equals("Promotion")){
			startFragment(new ProcessPromotionIndex());
		}else if(modeName.equals("Dimission")){
			startFragment(new ProcessDimissionIndex());
		}else if(modeName.equals("Overtime")){
			startFragment(new ProcessOvertimeIndex());
		}else if(modeName.equals("Seal")){
			startFragment(new ProcessSealIndex());
		}else if(modeName.equals("BottleWater")){
			startFragment(new ProcessBottleWaterIndex());
		}else if(modeName.equals("Certificate")){
			startFragment(new ProcessCertificateIndex());
		}else if(modeName.equals("Reception")){
			startFragment(new ProcessReceptionIndex());
		}else if(modeName.equals("Visit")){
			startFragment(new ProcessVisitIndex());
		}else if(modeName.equals("Equipment")){
			startFragment(new ProcessEquipmentIndex());
		}else if(modeName.equals("Punish")){
			startFragment(new ProcessPunishIndex());
		}else if(modeName.equals("Reward")){
			startFragment(new ProcessRewardIndex());
		}else if(modeName.equals("TicketDispatch")){
			startFragment(new ProcessTicketDispatchIndex());
		}else if(modeName.equals("BigCustomerCreate")){
			startFragment(new ProcessBigCustomerCreateIndex());
		}else if(modeName.equals("PayApply")){
			startFragment(new ProcessPayApplyIndex());
		}
		
		
	}
	
	
	public void refreshList(){
		try{
			// When offline, the pull indicator is closed here, because no request will reach
			// loadListCall to close it.
			if(myFunc.isEnableInternet(myContext)==false){			
				dropHUD.showNoNetworkFail();
				if(pullRefreshView!=null){
					pullRefreshView.finishRefresh();
				}
			}else{
				loadList();
			}
		}catch(Exception e){
			
		}

	}
	
	public void loadList(){
		
		if(myFunc.isEnableInternet(myContext)==false){			
			dropHUD.showNoNetworkFail();
			return;
		}
		
		// Skips while the animation runs, so only one list request is out at a time.
		if(this.loadingView.isStarting==false){
			
			ContentValues rowUser = user.detail();
	    	ContentValues requestDataDic = new ContentValues();
	    	requestDataDic.put("MainUrl", "https://203.0.113.10/");
	    	requestDataDic.put("LessUrl", "https://api.oa.example/");
	    	requestDataDic.put("ScriptPath", "api/oa/process/ProcessIndexModeList.php");
	    	requestDataDic.put("Token",rowUser.getAsString("Token"));
	    	// Names loadListCall as the method that receives the reply.
	    	apiRequest.get(requestDataDic,"loadListCall");
	    	loadingView.startAnimation();

		}
		
	}
	
	public void loadListCall(final ContentValues requestDataDic,final String returnText) {  

		this.myHandler.post(new Runnable() {  
			public void run() {  			
				
				try{
					
					if(returnText.length()==0){						
						dropHUD.showNetworkFail();
					}else{
						
						JSONObject jsonObject=new JSONObject(returnText);
						
						if(jsonObject.has("Result")){
							
							if(jsonObject.getInt("Result")==1){
								
								JSONArray jsonArray=jsonObject.getJSONArray("ResultArr");
								// PageArr is converted and kept on the adapter.
								adapter.pageArr = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("PageArr"));
								
								// The list is cleared only after a successful reply, so an error
								// keeps the old rows on screen.
								dataList.clear();
								
								for(int i =0;i<jsonArray.length();i++){
									dataList.add(myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i)));
								}
								// Handing dataList back to the adapter and notifying it redraws
								// the rows.
								adapter.setList(dataList);
								adapter.notifyDataSetChanged(); 

							}else if(jsonObject.getInt("Result")==-1){
								
								// Result -1 clears the stored user and reruns the login check; any
								// other Result except 1 shows Message.
								user.clearUserDic();
								user.checkLogin(fragmentManager);
								
							}else{
								dropHUD.showFailText(jsonObject.getString("Message"));
							}
							
						}

					}
					
				}catch(Exception e){
					System.out.println("loadListCall Exception A:"+ e);
				}finally{
					// Always ends the pull and the in-flight animation, whatever the reply was.
					pullRefreshView.finishRefresh();
					if(loadingView.isStarting){
						loadingView.stopAnimation();
					}
				}
				
			}
		});  			
	}


}
