/*
 * Shows a paged list of handling records for one process, fetched from a server API and drawn by
 * ProcessDealRecordListAdapter. The "ProcessID" and "Mode" arguments select which records are
 * fetched. The first page loads shortly after setup, later pages load when the list is scrolled to
 * its end, and pull-to-refresh reloads page 1. loadList sends a request only when no loading
 * animation is running. loadListCall, posted to myHandler, either replaces the shared dataList
 * (page 1) or merges rows into it (later pages), then ends the pull refresh and stops the
 * animation in its finally block.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcessDealRecordList extends MyFragment {

	PullRefreshView pullRefreshView = null;
	private List<ContentValues> dataList = null;
	private ProcessDealRecordListAdapter adapter = null;
	public int processID = 0;
	public String mode = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.process_dealrecord_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The list and adapter are built only on first start, so on later calls the rows already
		// loaded stay in dataList and the same adapter is reattached to the new ListView.
		if (isFirstStart) {
			dataList = new ArrayList<ContentValues>();
			adapter = new ProcessDealRecordListAdapter(myContext, dataList);
			adapter.callObject = this;
			adapter.hasBlankCell = true;
		}
		
		// getArguments() must be non-null here. ProcessID arrives as a string and is parsed, so a
		// non-numeric value throws NumberFormatException.
		Bundle bundle = getArguments();
		if (bundle.containsKey("ProcessID"))
			processID = Integer.parseInt(bundle.getString("ProcessID"));
		if (bundle.containsKey("Mode"))
			mode = bundle.getString("Mode").toString();
		
		setNavigationTitle("流程处理记录");
		setBackButtonDefault();
		
		pullRefreshView = (PullRefreshView) findViewById(R.id.PullRefreshView);
		final ListView listView = (ListView) pullRefreshView.findViewById(R.id.ListView);
		listView.setAdapter(adapter);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// Fires when the last visible row reaches the end of the list: for example, first
				// 0 with 5 visible and 5 in total gives 5 >= 5. Lists of zero or one item are
				// skipped. onScroll fires repeatedly, and repeated calls are dropped by the
				// loadingView check in loadList.
				if (totalItemCount > 1 && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
					if (adapter.hasNextPage())
						loadNextPage();
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		
		pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
		    @Override
		    public void onRefresh(PullRefreshView view) {
		    	
		    	// The refresh runs 200 ms after the pull, on myHandler.
		    	myHandler.postDelayed(new Runnable() {
                	
		            @Override
		            public void run() {
		            	refreshList();
		            }
		        }, 200);
		    }
		});

		// Page 1 is requested 500 ms after setup.
		myHandler.postDelayed(new Runnable() {
        	
            @Override
            public void run() {
            	
            	loadList(1);
            }
        }, 500);
	}
	
	@Override
	public void onFragmentManagerBackStackChanged() {
		super.onFragmentManagerBackStackChanged();
		
		// When this fragment is visible again after a back-stack change, page 1 is reloaded only
		// if isNeedToRefresh was set. The flag is then cleared so the reload happens once.
		if (isTrueVisible()) {
			
			myHandler.postDelayed(new Runnable() {
	        	
	            @Override
	            public void run() {
	            	
	            	if (isNeedToRefresh) {
	            		loadList(1);
	            		isNeedToRefresh = false;
	            	}
	            }
	        }, 500);
		}
	}
	
	/**
	 * On no network the pull indicator is finished here, because no request is sent and
	 * loadListCall will not run to finish it. Any exception is swallowed.
	 */
	public void refreshList() {
		
		try {
			
			if (!myFunc.isEnableInternet(myContext)) {
    			
    			dropHUD.showNoNetworkFail();
    			
    			if (pullRefreshView != null) {
    				pullRefreshView.finishRefresh();
    			}
    			
    		} else {
    			
    			loadList(1);
    		}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * The next page number comes from the adapter's pageArr, which the last response filled in.
	 */
	public void loadNextPage() {
		
		try {
			if (adapter.hasNextPage())
				loadList(adapter.getNextPage()); // 下一页

		} catch (Exception e) {
		}
	}
	
	public void loadList(int page) {
		
		if (!myFunc.isEnableInternet(myContext)) {

			dropHUD.showNoNetworkFail();

		} else {

			// isStarting acts as an in-flight guard: while the loading animation runs, a new
			// request is dropped, so overlapping page loads are skipped.
			if (!loadingView.isStarting) {

				ContentValues rowUser = user.detail();
				
				// 请求参数数据
				ContentValues requestDataDic = new ContentValues();
				requestDataDic.put("MainUrl", "https://203.0.113.10/");
				requestDataDic.put("LessUrl", "https://api.oa-service.example/");
				requestDataDic.put("ScriptPath", "api/oa/process/ProcessDealRecordList.php");
				requestDataDic.put("Token", rowUser.getAsString("Token"));
				requestDataDic.put("ID", processID);
				requestDataDic.put("Mode", mode);
				// Page counts from 1, and each request asks for 5 rows.
				requestDataDic.put("Page", page);
				requestDataDic.put("PageSize", 5);
				
				// 调用后台接口
				apiRequest.get(requestDataDic, "loadListCall");
				
				// The animation started after the request is stopped in loadListCall's finally
				// block.
				loadingView.startAnimation();
			}
		}
	}
	
	public void loadListCall(ContentValues requestDataDic, final String returnText) {
		
		// Response handling is posted to myHandler because it changes dataList, the adapter and
		// views.
		myHandler.post(new Runnable() {
            @Override
            public void run() {
    			
    			try {
    				
    				// An empty response text is treated as a network failure.
    				if (returnText.length() == 0) {
    					
    					dropHUD.showNetworkFail();
    					
    				} else {

    					JSONObject jsonObject = new JSONObject(returnText);
    					if (jsonObject.has("Result")) {
    						
    						// Result 1 is success. Result -1 clears the stored user and runs the
    						// login check. Any other value shows the server's Message. A response
    						// without Result shows nothing.
    						if (jsonObject.getInt("Result") == 1) {
    							
    							JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
    							// pageArr is replaced before getThisPage is read, so the
    							// replace-or-merge choice follows the page this response reports.
    							adapter.pageArr = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("PageArr"));
    							
    							// Page 1 replaces every row. Later pages pass each row through
    							// checkAndWriteToArr, which decides how it joins dataList.
    							if (adapter.getThisPage() == 1) {
    								
    								dataList.clear();
    								
    								for (int i = 0; i < jsonArray.length(); i++) {
            						
    									ContentValues rowData = myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i));
    									dataList.add(rowData);
    								}
    								
    							} else {
    								
    								for (int i = 0; i < jsonArray.length(); i++) {
    			            		
    									ContentValues rowData = myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i));
    									adapter.checkAndWriteToArr(dataList, rowData);
    								}
    							}
    							
    							adapter.setList(dataList);
    							adapter.notifyDataSetChanged();
    	    				
    						} else if (jsonObject.getInt("Result") == -1) {
    							
    					    	user.clearUserDic();
    					    	user.checkLogin(fragmentManager);
    							
    						} else {
    							
    							dropHUD.showFailText(jsonObject.getString("Message"));
    						}
    					}
    				}
    				
    			} catch (Exception e) {
    				
    				System.out.println("loadListCall Exception A:" + e);
    				
    			} finally {
    				
    				// The finally block runs on success and on every failure path. If
    				// stopAnimation were skipped, isStarting would stay true and block all later
    				// loads.
    				pullRefreshView.finishRefresh();
    				
    				if (loadingView.isStarting) {
    					loadingView.stopAnimation();
    				}
    			}
    		}
		});
	}
}
