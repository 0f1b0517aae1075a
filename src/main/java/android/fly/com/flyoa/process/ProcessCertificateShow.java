/*
 * Shows one certificate request in detail. onActivityCreated reads ProcessID, and an optional
 * IsDealer flag, from the fragment arguments, then schedules loadData. loadData sends a GET
 * through apiRequest and names loadDataCall as the callback. loadDataCall parses the JSON reply on
 * myHandler and fills the labelled cells. A pull-to-refresh, or coming back to this fragment
 * through the back stack, calls refreshData, which checks connectivity before loading.
 * loadingView.isStarting is shared state: loadData starts the animation and skips a new request
 * while it runs, and loadDataCall stops it in its finally block.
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

public class ProcessCertificateShow extends MyFragment {
	PullRefreshView pullRefreshView = null;
	/**
	 * Stays 0 unless the arguments carry ProcessID; it is sent as the request's ID.
	 */
	private int processID = 0;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.process_show_certificate, container, false);
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		this.setNavigationTitle("申请详细");
		this.setBackButtonDefault();
		
		Bundle bundle = this.getArguments();
		// Integer.parseInt throws if ProcessID is not a plain integer string.
		if(bundle.containsKey("ProcessID")) {
			this.processID = Integer.parseInt(bundle.getString("ProcessID"));
		}
		
		// Only the presence of IsDealer is checked, not its value. The button opens ProcessDealAdd
		// for the same process.
		if(bundle.containsKey("IsDealer")) {
			Button dealBtn = (Button)this.findViewById(R.id.PageRightBtn);
			dealBtn.setVisibility(View.VISIBLE);
			dealBtn.setText("处理");
			dealBtn.setTextColor(this.getResources().getColor(R.color.darkGrayColor));
			dealBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("ProcessID", String.valueOf(processID));
					bundle.putString("Mode", "Certificate");
					startFragment(new ProcessDealAdd(), bundle);
				}
			});
		}
		
		this.pullRefreshView = (PullRefreshView)this.findViewById(R.id.PullRefreshView);
	    this.pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
			@Override
			public void onRefresh(PullRefreshView view) {
				// Waits 200 ms after the pull before reloading.
				myHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshData();
					}
				}, 200);
			}
	    });
		
	    // The first load runs 500 ms after the view is set up.
	    myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	loadData();
            }
        }, 500);
	}
	
	@Override
	public void onFragmentManagerBackStackChanged() {
		super.onFragmentManagerBackStackChanged();
		
		// Reloads only when this fragment is actually showing. finishRefresh resets any pull state
		// first, then fresh data is fetched.
		if(this.isTrueVisible()) {
			myHandler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	pullRefreshView.finishRefresh();
	            	refreshData();
	            }
	        }, 500);
		}
	}
	
	public void refreshData() {
		// Any exception thrown while refreshing is swallowed here.
		try {
			if(!myFunc.isEnableInternet(this.myContext)) {
	        	dropHUD.showNoNetworkFail();
	        	
	        	// Guards against being called before the pull view is bound.
	        	if(this.pullRefreshView != null) {
	        		this.pullRefreshView.finishRefresh();
	        	}
	        }else {
	        	this.loadData();
	        }
		}catch(Exception e) {
		}
	}
	
	public void loadData() {
		if(!myFunc.isEnableInternet(this.myContext)) {
        	dropHUD.showNoNetworkFail();
        }else if(!loadingView.isStarting){
	        ContentValues rowUser = user.detail();
			
	        ContentValues requestDataDic = new ContentValues();
			// The request carries two base addresses, the script path, the user's token and the
			// process ID. The callback is named by the string "loadDataCall", so it must match
			// this class's method name.
			requestDataDic.put("MainUrl", "https://203.0.113.10/");
			requestDataDic.put("LessUrl", "https://api.service.example/");
			requestDataDic.put("ScriptPath", "api/oa/process/ProcessCertificateShow.php");
			
			requestDataDic.put("Token", rowUser.getAsString("Token"));
			requestDataDic.put("ID", this.processID);
			
			apiRequest.get(requestDataDic,"loadDataCall");
			
			loadingView.startAnimation();
        }
	}
	public void loadDataCall(ContentValues requestDataDic, String returnText) {
        // A final copy is captured by the Runnable below.
        final String finalReturnText = returnText;
        
        // Posting to myHandler keeps every view update on the handler's thread, whichever thread
        // delivers the reply.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
            	try {
            		// An empty reply is treated as a network failure.
            		if(finalReturnText.length() == 0) {
            			dropHUD.showNetworkFail();
            		}else {
            			JSONObject jsonObject = new JSONObject(finalReturnText);
            			if(jsonObject.has("Result")) {
            				// Result 1 fills the page, -1 forces a new login, and any other value
            				// shows the server's Message. A reply without Result shows nothing,
            				// but the finally block still runs.
            				if(jsonObject.getInt("Result") == 1) {
                        		//处理成功
                        		
                        		ContentValues rowProcess = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("RowProcess"));
                        		
                        		// Each cell is written only when its key is present, so absent
                        		// fields keep their layout defaults.
                        		if(rowProcess.getAsString("AddTime") != null) {
									TextView addTimeTextView = (TextView)findViewById(R.id.CellAddTime);
									addTimeTextView.setText(rowProcess.getAsString("AddTime"));
								}
                        		if(rowProcess.getAsString("FromTime") != null) {
									TextView fromTimeTextView = (TextView)findViewById(R.id.CellFromTime);
									fromTimeTextView.setText(rowProcess.getAsString("FromTime"));
								}
                        		if(rowProcess.getAsString("ToTime") != null) {
									TextView toTimeTextView = (TextView)findViewById(R.id.CellToTime);
									toTimeTextView.setText(rowProcess.getAsString("ToTime"));
								}
								
								if(rowProcess.getAsString("CriticalName") != null) {
									TextView criticalNameTextView = (TextView)findViewById(R.id.CellCriticalName);
									criticalNameTextView.setText(rowProcess.getAsString("CriticalName"));
									
									// Critical 1, 2 and 3 map to blue, orange and red; any other
									// value keeps the default text color.
									if(rowProcess.getAsInteger("Critical") == 1) {
										criticalNameTextView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
									}else if(rowProcess.getAsInteger("Critical") == 2) {
										criticalNameTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
									}else if(rowProcess.getAsInteger("Critical") == 3) {
										criticalNameTextView.setTextColor(myContext.getResources().getColor(R.color.redColor));
									}
								}
								
								if(rowProcess.getAsString("CertificateName") != null) {
									TextView certificateNameTextView = (TextView)findViewById(R.id.CellCertificateName);
									certificateNameTextView.setText(rowProcess.getAsString("CertificateName"));
								}
								
								// CertificateKind arrives as a JSON array string, the format the
								// request form submits. An empty array leaves the kind cell
								// untouched.
								JSONArray kindJsonArr = new JSONArray(rowProcess.getAsString("CertificateKind"));
								String kindStr = "";
								List<String> kindList = myFunc.jsonArrToList(kindJsonArr);
								if(kindList.size() != 0) {
									// Items are joined with "、", with no separator before the
									// first: three kinds A, B and C display as "A、B、C".
									for(int iNum = 0; iNum < kindList.size(); iNum ++){
										if(iNum == 0) {
											kindStr += kindList.get(iNum).toString();
										}else {
											kindStr += "、" + kindList.get(iNum).toString();
										}
									}

									TextView certificateKindTextView = (TextView)findViewById(R.id.CellCertificateKind);
									certificateKindTextView.setText(kindStr);
								}
								
								if(rowProcess.getAsString("IsOriginal") != null) {
									TextView isOriginalTextView = (TextView)findViewById(R.id.CellIsOriginalName);
								
									// Only 1 shows "是"; any other value shows "否".
									if(rowProcess.getAsInteger("IsOriginal") == 1) {
										isOriginalTextView.setText("是");
									}else {
										isOriginalTextView.setText("否");
									}
								}
								if(rowProcess.getAsString("IsOut") != null) {
									TextView isOutTextView = (TextView)findViewById(R.id.CellIsOutName);
								
									if(rowProcess.getAsInteger("IsOut") == 1) {
										isOutTextView.setText("是");
									}else {
										isOutTextView.setText("否");
									}
								}
								
								if(rowProcess.getAsString("Content") != null) {
									TextView contentTextView = (TextView)findViewById(R.id.CellContent);
									contentTextView.setText(rowProcess.getAsString("Content"));
								}
								
								if(rowProcess.getAsString("Mark") != null) {
									TextView markTextView = (TextView)findViewById(R.id.CellMark);
									markTextView.setText(rowProcess.getAsString("Mark"));
								}
								
								// Status 3 (approved) and 4 (discarded) hide the deal button.
								// INVISIBLE keeps its layout space.
								if (rowProcess.getAsString("Status") != null && (rowProcess.getAsInteger("Status") == 3 || rowProcess.getAsInteger("Status") == 4)) {
									Button dealBtn = (Button)findViewById(R.id.PageRightBtn);
									dealBtn.setVisibility(View.INVISIBLE);
								}
								
								if(rowProcess.getAsString("Status") != null) {
									TextView statusTextView = (TextView)findViewById(R.id.CellStatusName);
									
									// Status 1 to 4 map to pending (orange), in progress (blue),
									// approved (green) and discarded (red); other values leave the
									// cell unchanged.
									if(rowProcess.getAsInteger("Status") == 1) {
										statusTextView.setText("待处理");
										statusTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
									}else if(rowProcess.getAsInteger("Status") == 2) {
										statusTextView.setText("处理中");
										statusTextView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
									}else if(rowProcess.getAsInteger("Status") == 3) {
										statusTextView.setText("已通过");
										statusTextView.setTextColor(myContext.getResources().getColor(R.color.greenColor));
									}else if(rowProcess.getAsInteger("Status") == 4) {
										statusTextView.setText("已废弃");
										statusTextView.setTextColor(myContext.getResources().getColor(R.color.redColor));
									}
								}
								
								if(rowProcess.getAsString("ID") != null) {
									// Tapping the status row opens the deal record list for this
									// record's own ID.
									RelativeLayout cellStatusNameRow = (RelativeLayout)findViewById(R.id.CellStatusNameRow);
									
									cellStatusNameRow.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Bundle bundle = new Bundle();
											bundle.putString("ProcessID", rowProcess.getAsString("ID"));
											bundle.putString("Mode", "Certificate");
									        startFragment(new ProcessDealRecordList(), bundle);
										}	
									});
								}
							}else if(jsonObject.getInt("Result") == -1) {
                            	//检测登录
                            	user.clearUserDic();
                            	// The stored user data is cleared before checkLogin runs with this
                            	// fragment's manager.
                            	user.checkLogin(fragmentManager);
                            }else {
                            	dropHUD.showFailText(jsonObject.getString("Message"));
                            }
            			}
	                }
            	}catch(Exception e) {
            		// Parse errors and missing views are only printed; the finally block still
            		// resets the UI.
            		System.out.println("loadDataCall Exception A:" + e);
            	}finally {
            		// Always ends the pull indicator and stops the animation, so the isStarting
            		// guard in loadData does not block the next request.
            		pullRefreshView.finishRefresh();
                    
                    if(loadingView.isStarting) {
                    	loadingView.stopAnimation();
                    }
                }
            }
        });
    }
}
