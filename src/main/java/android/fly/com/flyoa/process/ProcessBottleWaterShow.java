/*
 * Shows the detail page of one bottle-water request: the process ID comes from the fragment
 * arguments, a GET request is sent with the user's token, and the reply is drawn into
 * CellAppliList as label/value rows. The reply arrives in loadDataCall, named by string in
 * loadData, which posts all view changes through myHandler and always stops the pull-to-refresh
 * and loading animation in its finally block. Loading starts after onActivityCreated and again on
 * pull-to-refresh or when the fragment is visible after a back-stack change. The top-right button
 * opens ProcessDealAdd and the status row opens ProcessDealRecordList, both keyed by the process
 * ID in "BottleWater" mode.
 */
package android.fly.com.flyoa.process;

import android.annotation.SuppressLint;
import android.app.ActionBar.LayoutParams;
import android.content.ContentValues;
import android.content.Intent;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myview.PullRefreshView;
import android.fly.com.flyoa.myview.PullRefreshView.RefreshListener;
import android.fly.com.flyoa.roamer.SpaceImageDetailActivity;
import android.fly.com.flyoa.roamer.SquareCenterImageView;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机端用水申请页面
 *
 */
@SuppressWarnings("deprecation")
public class ProcessBottleWaterShow extends MyFragment{
	PullRefreshView pullRefreshView = null;
	private LinearLayout cellApplyList;
	
	/**
	 * Stays 0 when the arguments carry no "ProcessID"; it is sent as the request's ID and passed
	 * on to the handle page.
	 */
	private int processID = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.process_show_bottlewater, container, false);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	    setNavigationTitle("申请详细");
	    setBackButtonDefault();
	    
	    //得到传递的参数
	    Bundle bundle = this.getArguments();
	    if(bundle.containsKey("ProcessID")){
	    	// The ID arrives as a string, so a non-numeric value makes parseInt throw
	    	// NumberFormatException.
	    	processID = Integer.parseInt(bundle.getString("ProcessID"));
	    }

	    //申请列表
	    cellApplyList = (LinearLayout)findViewById(R.id.CellAppliList);
	    
	    //审批按钮
	    if(bundle.containsKey("IsDealer")){
	    	// The handle button appears only when the arguments contain "IsDealer"; its value is
	    	// never read, only the key's presence.
	    	Button dealBtn = (Button)findViewById(R.id.PageRightBtn);
		    dealBtn.setVisibility(Button.VISIBLE);
		    dealBtn.setText("处理");
		    dealBtn.setTextColor(getResources().getColor(R.color.darkGrayColor));
		    dealBtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
				    Bundle bundle = new Bundle();
					// processID is turned back into a string because the next page reads
					// "ProcessID" as a string, the same way this page reads it.
					bundle.putString("ProcessID", processID+"");
			    	bundle.putString("Mode", "BottleWater");
					startFragment(new ProcessDealAdd(),bundle);
				}
			});
	    }

	    //为列表增加刷新
		pullRefreshView = (PullRefreshView)findViewById(R.id.PullRefreshView);
		pullRefreshView.setRefreshListener(new RefreshListener(){
			@Override
			public void onRefresh(PullRefreshView view){
				// refreshData runs 200 ms after the pull rather than inside the listener; it
				// checks the network first so a failed check can end the pull animation at once.
				myHandler.postDelayed(new Runnable(){
					@Override
					public void run(){
						refreshData();				
					}
				},200);
			}
		});

	    //载入数据
	    myHandler.postDelayed(new Runnable(){
			@Override
			public void run(){
				loadData();
			}
		},500);
	}
	
	@Override
	public void onFragmentManagerBackStackChanged(){
		super.onFragmentManagerBackStackChanged();
		// Only when isTrueVisible() is true, for example on coming back from the handle page, is
		// the pull state ended and the data reloaded, so a status change made there shows here.
		if(isTrueVisible()){
			myHandler.postDelayed(new Runnable(){
				@Override
				public void run(){
					pullRefreshView.finishRefresh();
					refreshData();		
				}
			},500);
		}
	}
	
	/**
	 *刷新数据
	 */
	public void refreshData(){
		// Any exception from the check or from loadData is caught and dropped, so a
		// pull-to-refresh never throws out of the handler.
		try{
			//是否有网络
			if(!myFunc.isEnableInternet(myContext)){
			    dropHUD.showNoNetworkFail();
			    // Without a network loadData is never reached and so loadDataCall's finally never
			    // runs, which is why the pull animation must be ended here.
			    if(pullRefreshView!=null) pullRefreshView.finishRefresh();
			    return;
			}
			loadData();
		}catch(Exception e){

		}		
	}
		
	/**
	 * 加载数据
	 */
	public void loadData(){
	    //是否有网络
		if(!myFunc.isEnableInternet(myContext)){
			dropHUD.showNoNetworkFail();
			return;	
		}
		
		//是否已经开始加载
		if(loadingView.isStarting) return;
	
		//得到数据
		ContentValues rowUser = user.detail();
		ContentValues requestDataDic = new ContentValues();
		requestDataDic.put("MainUrl", "https://203.0.113.10/");
		requestDataDic.put("LessUrl", "https://api.service.example/");
		requestDataDic.put("ScriptPath", "api/oa/process/ProcessBottleWaterShow.php"); 
		requestDataDic.put("Token", rowUser.getAsString("Token"));
		// The server identifies the request by this ID and the user's Token, both taken when
		// loadData runs.
		requestDataDic.put("ID", processID);
		
		// The string must match the callback method loadDataCall below, so the two have to be
		// renamed together.
		apiRequest.get(requestDataDic,"loadDataCall");   
		
		//开始动画
		loadingView.startAnimation();
	}
	
	@SuppressLint("NewApi")
	public void loadDataCall(final ContentValues requestDataDic,final String returnText){
        // The reply is handled inside a Runnable posted to myHandler, so every view change below
        // runs on that handler's thread.
        myHandler.post(new Runnable(){
				@Override
				public void run(){
					try{
						// Old rows are removed before parsing, so a refresh rebuilds the list
						// instead of appending to it; on empty or failed replies the list stays
						// empty.
						cellApplyList.removeAllViews();
						
						//检查数据有效性
						if (returnText.length() == 0){
							dropHUD.showNetworkFail();
							return;
						}
						
						//解析返回值
						JSONObject rootObject = new JSONObject(returnText);  
						if(!rootObject.has("Result")) return;
						// Result 1 draws the page, -1 clears the stored user and runs the login
						// check, and any other value shows the server's Message.
						if(rootObject.getInt("Result")==1){			
							//读取列表			
							final ContentValues rowProcess = myFunc.jsonObjectToContentValues(rootObject.getJSONObject("RowProcess"));  
							JSONArray rowJsonArray = rootObject.getJSONArray("RowList");  
							for(int iNum=0;iNum<rowJsonArray.length();iNum++){
								//读取每条数据 
								ContentValues rowList = myFunc.jsonObjectToContentValues(rowJsonArray.getJSONObject(iNum));  
								
								//为列表增加栏目
								LayoutParams mParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
								mParams.setMargins(0, myFunc.dip2px(myContext, 5), 0, 0);
								
								LayoutParams cellLeftParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1);
								LayoutParams cellRightParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,Gravity.LEFT);
								
								// Each item yields up to five label/value rows, each drawn only
								// when its field is present, followed by a divider.
								if(rowList.getAsString("ObjectName")!=null){
									//主体部分
									LinearLayout objectNameLinear = new LinearLayout(getActivity());
									objectNameLinear.setPadding(myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10));
									objectNameLinear.setLayoutParams(mParams);
									objectNameLinear.setOrientation(LinearLayout.HORIZONTAL);
									cellApplyList.addView(objectNameLinear);
									
									TextView objectNameTitle = new TextView(getActivity());
									objectNameTitle.setLayoutParams(cellLeftParams);
									objectNameTitle.setGravity(Gravity.LEFT);
									objectNameTitle.setText("报销科目：");
									objectNameTitle.setTextColor(Color.BLACK);
									objectNameTitle.setTextSize(14);
									objectNameLinear.addView(objectNameTitle);
									
									TextView objectName = new TextView(getActivity());
									objectName.setLayoutParams(cellRightParams);
									objectName.setGravity(Gravity.TOP|Gravity.RIGHT);
									objectName.setTextSize(14);
									objectName.setTextColor(Color.GRAY);
									objectName.setText(rowList.getAsString("ObjectName"));
									objectNameLinear.addView(objectName);
								}
								if(rowList.getAsString("MaterialName")!=null){
									//主体部分
									LinearLayout materialNameLinear = new LinearLayout(getActivity());
									materialNameLinear.setPadding(myFunc.dip2px(myContext, 20), 0, myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10));
									materialNameLinear.setLayoutParams(mParams);
									materialNameLinear.setOrientation(LinearLayout.HORIZONTAL);
									cellApplyList.addView(materialNameLinear);
									
									TextView materialNameTitle = new TextView(getActivity());
									materialNameTitle.setLayoutParams(cellLeftParams);
									materialNameTitle.setGravity(Gravity.LEFT);
									materialNameTitle.setText("物资名称：");
									materialNameTitle.setTextColor(Color.BLACK);
									materialNameTitle.setTextSize(14);
									materialNameLinear.addView(materialNameTitle);
									
									TextView materialName = new TextView(getActivity());
									materialName.setLayoutParams(cellRightParams);
									materialName.setGravity(Gravity.TOP|Gravity.RIGHT);
									materialName.setTextSize(14);
									materialName.setTextColor(Color.GRAY);
									// The material number is put in brackets before the name, so
									// MaterialNum "12" and MaterialName "Bucket" show as
									// "[12]Bucket".
									materialName.setText("["+rowList.getAsString("MaterialNum")+"]"+rowList.getAsString("MaterialName"));
									materialNameLinear.addView(materialName);
								}
								// One row joins three fields with spaces and is shown if any one
								// of them is present; "18.9L", "3" and "bucket" show as "18.9L 3
								// bucket".
								if(rowList.getAsString("MaterialSpec")!=null||rowList.getAsString("Quantity")!=null||rowList.getAsString("MaterialUnit")!=null){
									//主体部分
									LinearLayout MaterialSpecLinear = new LinearLayout(getActivity());
									MaterialSpecLinear.setPadding(myFunc.dip2px(myContext, 20), 0, myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10));
									MaterialSpecLinear.setLayoutParams(mParams);
									MaterialSpecLinear.setOrientation(LinearLayout.HORIZONTAL);
									cellApplyList.addView(MaterialSpecLinear);
									
									TextView materialSpecTitle = new TextView(getActivity());
									materialSpecTitle.setLayoutParams(cellLeftParams);
									materialSpecTitle.setGravity(Gravity.LEFT);
									materialSpecTitle.setText("物资信息：");
									materialSpecTitle.setTextColor(Color.BLACK);
									materialSpecTitle.setTextSize(14);
									MaterialSpecLinear.addView(materialSpecTitle);

									TextView materialSpec = new TextView(getActivity());
									materialSpec.setLayoutParams(cellRightParams);
									materialSpec.setGravity(Gravity.TOP|Gravity.RIGHT);
									materialSpec.setTextSize(14);
									materialSpec.setTextColor(Color.GRAY);
									materialSpec.setText(rowList.getAsString("MaterialSpec")+" "+rowList.getAsString("Quantity")+" "+rowList.getAsString("MaterialUnit"));
									MaterialSpecLinear.addView(materialSpec);
								}
								if(rowList.getAsString("MaterialPrice")!=null){
									//主体部分
									LinearLayout MaterialPriceLinear = new LinearLayout(getActivity());
									MaterialPriceLinear.setPadding(myFunc.dip2px(myContext, 20), 0, myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10));
									MaterialPriceLinear.setLayoutParams(mParams);
									MaterialPriceLinear.setOrientation(LinearLayout.HORIZONTAL);
									cellApplyList.addView(MaterialPriceLinear);
									
									TextView materialPriceTitle = new TextView(getActivity());
									materialPriceTitle.setLayoutParams(cellLeftParams);
									materialPriceTitle.setGravity(Gravity.LEFT);
									materialPriceTitle.setText("物资单价：");
									materialPriceTitle.setTextColor(Color.BLACK);
									materialPriceTitle.setTextSize(14);
									MaterialPriceLinear.addView(materialPriceTitle);
									
									TextView materialPrice = new TextView(getActivity());
									materialPrice.setLayoutParams(cellRightParams);
									materialPrice.setGravity(Gravity.TOP|Gravity.RIGHT);
									materialPrice.setTextSize(14);
									materialPrice.setTextColor(Color.GRAY);
									// The price is shown as received with " 元" appended; no
									// formatting or rounding is done.
									materialPrice.setText(rowList.getAsString("MaterialPrice")+" 元");
									MaterialPriceLinear.addView(materialPrice);
								}
								if(rowList.getAsString("UseKind")!=null){
									//主体部分
									LinearLayout useKindLinear = new LinearLayout(getActivity());
									useKindLinear.setPadding(myFunc.dip2px(myContext, 20), 0, myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10));
									useKindLinear.setLayoutParams(mParams);
									useKindLinear.setOrientation(LinearLayout.HORIZONTAL);
									cellApplyList.addView(useKindLinear);
									
									TextView useKindTitle = new TextView(getActivity());
									useKindTitle.setLayoutParams(cellLeftParams);
									useKindTitle.setGravity(Gravity.LEFT);
									useKindTitle.setText("物资用途：");
									useKindTitle.setTextColor(Color.BLACK);
									useKindTitle.setTextSize(14);
									useKindLinear.addView(useKindTitle);
									
									TextView useKind = new TextView(getActivity());
									useKind.setLayoutParams(cellRightParams);
									useKind.setGravity(Gravity.TOP|Gravity.RIGHT);
									useKind.setTextSize(14);
									useKind.setTextColor(Color.GRAY);
									useKind.setText(rowList.getAsString("UseKind"));
									useKindLinear.addView(useKind);
								}
																
								//分割线
								LinearLayout lineLinear = new LinearLayout(getActivity());
								lineLinear.setLayoutParams(mParams);
								lineLinear.setOrientation(LinearLayout.VERTICAL);
								cellApplyList.addView(lineLinear);
								
								LayoutParams lineTopParams = new LayoutParams(LayoutParams.WRAP_CONTENT,1);
								View lineTopView = new View(getActivity());
								lineTopView.setLayoutParams(lineTopParams);
								lineTopView.setBackgroundResource(R.color.darkLineColor);
								lineLinear.addView(lineTopView);
									
								LayoutParams lineTitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,myFunc.dip2px(myContext, 10));
								View lineTitleView = new View(getActivity());
								lineTitleView.setLayoutParams(lineTitleParams);
								lineTitleView.setBackgroundResource(R.color.backColor);
								lineLinear.addView(lineTitleView);
													
								LayoutParams lineParams = new LayoutParams(LayoutParams.WRAP_CONTENT,1);
								View lineView = new View(getActivity());
								lineView.setLayoutParams(lineParams);
								lineView.setBackgroundResource(R.color.darkLineColor);
								lineLinear.addView(lineView);
							}
							
							//处理状态
							if(rowProcess.getAsString("Status")!=null){
								TextView statusTextView = (TextView)findViewById(R.id.CellStatusName);
								// Status 1 to 4 map to pending, in progress, approved and
								// discarded, each with its own color; any other value leaves the
								// label as it was.
								if(rowProcess.getAsInteger("Status")==1) {
									statusTextView.setText("待处理");
									statusTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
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
															
							// For status 3 or 4 the handle button is hidden; INVISIBLE keeps its
							// space in the layout, unlike GONE.
							if(rowProcess.getAsString("Status")!=null && (rowProcess.getAsInteger("Status")==3||rowProcess.getAsInteger("Status")==4)){
						    	Button dealBtn = (Button)findViewById(R.id.PageRightBtn);
						    	dealBtn.setVisibility(Button.INVISIBLE);
						    }
							
							//处理记录
							if(rowProcess.getAsString("ID")!=null){
								RelativeLayout cellStatusNameRow = (RelativeLayout)findViewById(R.id.CellStatusNameRow);
								// The listener is set again on every successful load, replacing
								// the one before, and uses the ID from the reply rather than the
								// processID field.
								cellStatusNameRow.setOnClickListener(new OnClickListener(){
									@Override
									public void onClick(View v){
									    Bundle bundle = new Bundle();
									    bundle.putString("ProcessID", rowProcess.getAsString("ID"));
								    	bundle.putString("Mode", "BottleWater");
										startFragment(new ProcessDealRecordList(),bundle);
									}
								});
							}
							// Each return inside try still runs the finally block, so the refresh
							// and loading animation end on every path, errors included.
							return;
						}else if(rootObject.getInt("Result")==-1){
							user.clearUserDic();
							user.checkLogin(fragmentManager);
							return;
						}else{
							dropHUD.showFailText(rootObject.getString("Message"));
							return;
						}
					}catch(Exception e){
						System.out.println("loadDataCall Exception A:"+e); 
						return;
					}finally{
						// pullRefreshView is used without a null check here, unlike in
						// refreshData.
						pullRefreshView.finishRefresh();
						if(loadingView.isStarting) loadingView.stopAnimation();
					}
		        }
        });
				
	}
	
	/**
	 * 查看大图
	 */
	public void imgOnClick(View v){
        // The clicked view must be a SquareCenterImageView whose tag holds the image URL; the cast
        // and toString() throw otherwise.
        SquareCenterImageView imageView = (SquareCenterImageView)v;
        String imgUrl = v.getTag().toString();
                
        Intent intent = new Intent();
        intent.setClass(myContext, SpaceImageDetailActivity.class);

        int[] location = new int[2];  
        // getLocationOnScreen fills location with the view's top-left x and y in screen pixels;
        // these go out with its size so the detail activity gets the thumbnail's on-screen
        // position and size.
        imageView.getLocationOnScreen(location);  
        intent.putExtra("locationX", location[0]);//必须  
        intent.putExtra("locationY", location[1]);//必须  
        intent.putExtra("width", imageView.getWidth());//必须  
        intent.putExtra("height", imageView.getHeight());//必须  
        intent.putExtra("imgUrl", imgUrl);//大图的url地址  
        startActivity(intent);
	}
}
