/*
 * Shows a paged list of sign-in records under a map of the current position, with a slide-up panel
 * for sending a new sign-in that carries a note, the last located address and coordinates, and an
 * optional photo. Each location lookup builds a new LocationClient, and each fix recenters the
 * map, replaces its marker, stores the address and coordinates, and schedules the next lookup
 * through autoGetLocationRunnable on myHandler. The list loads page by page through apiRequest,
 * and loadDataCall applies each reply to dataList and the adapter. A successful submit clears the
 * panel and reloads page 1.
 */
package android.fly.com.flyoa.sign;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.myui.ImageButton;
import android.fly.com.flyoa.myui.MyDialog;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myview.PullRefreshView;
import android.fly.com.flyoa.roamer.SpaceImageDetailActivity;
import android.fly.com.flyoa.roamer.SquareCenterImageView;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignIndex extends MyFragment{

    /**
     * Camera output file in the external storage root; openCapture writes it and onActivityResult
     * reads it back, so both must use this same name.
     */
    private static final String IMAGE_FILE_NAME = "signImage.jpg";
    PullRefreshView pullRefreshView = null;
    private ListView listView;
    private List<ContentValues> dataList;
    private SignIndexAdapter adapter = null;
	MapView mapView = null;
	BaiduMap baiduMap = null;
	RelativeLayout signAddView = null;
	/**
	 * True between showAddView and closeAddView; closeAddView only slides the panel out when this
	 * is set and the panel is visible.
	 */
	public boolean signAddViewShowStatus = false;
	/**
	 * Delay in milliseconds before the next automatic location lookup: 600000 (ten minutes) once
	 * an address is known, or 10000 (ten seconds) while the fix has no address.
	 */
	private int intervalsTime = 600000;//10分钟刷新一次
	
	ImageView tempImg = null;
	EditText signContentEditText = null;
	
	// 定位相关
	public LocationClient mLocationClient = null;
	BitmapDescriptor bitmap = null;
	/**
	 * Last known position, sent with each sign-in; the coordinates stay empty strings until the
	 * first fix arrives.
	 */
	private String Address = "未获取";
	private String Longitude = "";
	private String Latitude = "";
	
	/**
	 * Compressed photo picked for the pending sign-in, or null; submitSign adds it as Base64 only
	 * when it is set.
	 */
	private Bitmap signPhoto = null;
	
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	private static final int CAMERA_REQUEST_CODE = 3002;// 拍照返回码
	private static final int IMAGE_REQUEST_CODE = 3001;// 相册返回码
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.sign_index, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The list and adapter are built only on the first start, so records already loaded
        // survive when the view is rebuilt and the new ListView reuses the same adapter.
        if (isFirstStart)
        {
        	dataList = new ArrayList<ContentValues>();
        	adapter = new SignIndexAdapter(myContext, dataList);
            // The adapter keeps a reference back to this fragment.
            adapter.callObject = this;
        }
    	
    	setNavigationTitle("定位签到");

    	setBackButtonDefault();
      
        pullRefreshView = (PullRefreshView)findViewById(R.id.PullRefreshView);
        listView = (ListView)pullRefreshView.findViewById(R.id.ListView);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        
        signAddView = (RelativeLayout)findViewById(R.id.SignIndex_AddView);
        tempImg = (ImageView)findViewById(R.id.SignIndex_AddView_TempPhoto);
        signContentEditText = (EditText)findViewById(R.id.SignIndex_AddView_EditText);
        
		mapView = (MapView) findViewById(R.id.MapView);
		baiduMap = mapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mapView.showZoomControls(false);//隐藏缩放按钮
		mapView.showScaleControl(false);//隐藏比例尺
		// Removes the map view's child at index 1.
		mapView.removeViewAt(1);
        
		final View mapIncludeView = findViewById(R.id.SignIndex_Map);
		final RelativeLayout signIndexLayout = (RelativeLayout)findViewById(R.id.SignIndex_View);
		// 根据根视图与布局的高度差判断输入法是否弹出，并调整地图位置
		signIndexLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// When the root view is more than 100 px taller than this layout, the soft
				// keyboard is taken to be open and the map is pulled up with a -111 dp top margin;
				// otherwise it sits 44 dp below the top.
				if((signIndexLayout.getRootView().getHeight() - signIndexLayout.getHeight()) > 100){
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mapIncludeView.getLayoutParams();
					lp.setMargins(0, myFunc.dip2px(myContext, -111), 0, 0);
					mapIncludeView.setLayoutParams(lp);
				}else{
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mapIncludeView.getLayoutParams();
					lp.setMargins(0, myFunc.dip2px(myContext, 44), 0, 0);
					mapIncludeView.setLayoutParams(lp);
				}
			}
		});
        
        ImageButton signAddBtn = (ImageButton)findViewById(R.id.SignIndex_Btn_Add);
        signAddBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) 
            {
                showAddView();
            }
        });
        
        ImageButton signAddViewBtn_Close = (ImageButton)findViewById(R.id.SignIndex_AddView_Btn_Close);
        signAddViewBtn_Close.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) 
            {
            	closeAddView();
            }
        });
        
        ImageButton signAddViewBtn_Submit = (ImageButton)findViewById(R.id.SignIndex_AddView_Btn_Submit);
        signAddViewBtn_Submit.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) 
            {
                submitBtnClick();
            }
        });
        
        ImageButton signAddViewBtn_Photo = (ImageButton)findViewById(R.id.SignIndex_AddView_Btn_Photo);
        signAddViewBtn_Photo.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) 
            {
            	openCapture();
            }
        });
        
        ImageButton signAddViewBtn_Album = (ImageButton)findViewById(R.id.SignIndex_AddView_Btn_Album);
        signAddViewBtn_Album.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) 
            {
            	openGallery();
            }
        });
        
        ImageButton signAddViewBtn_DelImg = (ImageButton)findViewById(R.id.SignIndex_AddView_Btn_DelImg);
        signAddViewBtn_DelImg.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) 
            {
            	cleanSignPhoto();
            }
        });
        
        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() 
        {  
            @Override  
            public void onRefresh(PullRefreshView view) 
            {
            	// The 200 ms delay runs the reload after the pull gesture's own handling instead
            	// of inside it.
            	myHandler.postDelayed(new Runnable()
        		{
        			@Override
        			public void run() 
        			{
        				refreshData();
        			}
        		}, 200);
            }  
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
            {
                // A row tap only runs the login check; no detail screen is opened.
                user.isLogin();
            }
        });
        
        listView.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) 
            {
                
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // The list holds the header row plus the records, so more than one item means at
                // least one real record; reaching the last item then asks for the next page if the
                // adapter's page data reports one.
                if ((totalItemCount > 1) && (lastInScreen >= totalItemCount))
                {
                    if (adapter.hasNextPage())
                    {
                        loadNextPage();
                    }
                }
            }
        });
        
        // The first lookup and first page load wait 500 ms; onDestroyView drops this post if the
        // view goes first.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() 
            {
				initLocationAndBaiduMap();
				loadData(1);
            }
        }, 500);
    }
    
    public void showAddView()
    {
        try
        {
            int v = signAddView.getVisibility();
            
            // The slide-in animation runs only while the panel is hidden, so a second tap on the
            // add button does not replay it.
            if(v == View.GONE || v == View.INVISIBLE)
            {
                signAddViewAnimation(0);
            }
            signAddViewShowStatus = true;
        } catch (Exception e)
        {
            System.out.println("showView Exception:" + e);
        }
    }
    
    public void closeAddView() 
	{
		try 
		{
			int v = signAddView.getVisibility();
			if (v == View.VISIBLE && signAddViewShowStatus) 
			{
				signAddViewAnimation(1);
			}
			signAddViewShowStatus = false;
			hideKeyboard();
		} catch (Exception e) 
		{
			System.out.println("hideView Exception:" + e);
		}
	}
    
    /**
     * Slides the panel vertically by its own height: moveKind 1 moves it from 0 down to viewH and
     * then hides it, any other value moves it from viewH up to 0 and then shows it. For a panel
     * 300 px tall, closing animates 0 to 300.
     */
    public void signAddViewAnimation(final int moveKind) 
	{	
		try 
		{
			float fromYDelta = 0;
			float toYDelta = 0;
	    	
			// The height is read at call time, so a panel that has not been laid out yet reports 0
			// and moves no distance.
			float viewH = signAddView.getHeight();
	    	
	    	if(moveKind == 1){
	    		fromYDelta = 0;
				toYDelta = viewH;
	    	}else{
	    		fromYDelta = viewH;
				toYDelta = 0;
	    	}
	    	
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, fromYDelta, toYDelta);
			translateAnimation.setAnimationListener(new Animation.AnimationListener() 
			{
				@Override
				public void onAnimationEnd(Animation animation) 
				{
					// The animation is cleared before the visibility change, so the view's final
					// state comes from its visibility and not from the filled-after transform.
					signAddView.clearAnimation();
					if(moveKind == 1){
						signAddView.setVisibility(View.INVISIBLE);
					}else{
						signAddView.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationStart(Animation animation) {}
			});

			AnimationSet animationSet = new AnimationSet(true);
			translateAnimation.setDuration(200);
			translateAnimation.setRepeatCount(0);
			translateAnimation.setFillAfter(true);
			translateAnimation.setFillEnabled(true);

			animationSet.addAnimation(translateAnimation);

			signAddView.startAnimation(animationSet);

		} catch (Exception e) {

			System.out.println("keyboardAnimation Exception:" + e);
		}
	}
    
    public void listBtnClick(int rowNum)
    {
    }
    
    
    @Override  
    public void onFragmentManagerBackStackChanged()
    {  
        super.onFragmentManagerBackStackChanged();
        // After a change in the back stack, once this fragment is shown again, any pending
        // pull-refresh is finished and the list is redrawn 500 ms later.
        if(this.isTrueVisible())
        {
            myHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    pullRefreshView.finishRefresh();
                    adapter.notifyDataSetChanged();
                }
            }, 500);
        }
    }
    
    public void initLocationAndBaiduMap()
	{
		// Each call drops the previous client reference and builds a new one, so every lookup
		// registers a fresh listener on a fresh client.
		mLocationClient = null;
		mLocationClient = new LocationClient(myContext);
		
		LocationClientOption mlocalOption = new LocationClientOption();
		mlocalOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mlocalOption.setOpenGps(true);
		
		mlocalOption.setCoorType("bd09ll");
		// 设置返回经纬度坐标类型，bd09ll:百度经纬度坐标
		mlocalOption.setIsNeedAddress(true);
		// 设置需要地址信息
		mlocalOption.disableCache(false);
		// 不禁用缓存定位

		mLocationClient.setLocOption(mlocalOption);
		
		mlocalOption.setOpenGps(false);
		try
		{
			mLocationClient.registerLocationListener(new BDLocationListener()
			{
				@Override
				public void onReceiveLocation(BDLocation location)
				{
					// A fix stores the coordinates as strings, animates the map to them at zoom
					// 16, and replaces every overlay with one red marker.
					if (location != null)
					{
						Longitude =  location.getLongitude()+"";
						Latitude =  location.getLatitude()+"";
						
						LatLng centerPoint = new LatLng(
								location.getLatitude(),
								location.getLongitude());
						MapStatus mMapStatus = new MapStatus.Builder().target(centerPoint).zoom(16).build();
						MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
						baiduMap.animateMapStatus(mapStatusUpdate);
						
						baiduMap.clear();
						
						bitmap = (BitmapDescriptorFactory
								.fromResource(R.drawable.marker_red));
						// build MarkerOptions object
						OverlayOptions option = new MarkerOptions()
								.position(centerPoint).icon(bitmap);
						// add Overlay for Bmap
						baiduMap.addOverlay(option);
						
						String AddressStr = "";
						// With no address in the fix, the next lookup is set for 10 seconds. Once
						// an address arrives while Address is still the placeholder literal, the
						// delay goes back to 10 minutes and the next lookup is rescheduled.
						if(location.getAddrStr() == null){
							AddressStr = "未获取";
							
							intervalsTime = 10000;
							refreshLocalPosition();
						}else{

							AddressStr = location.getAddrStr().toString();

							if(Address == "未获取"){
								intervalsTime = 600000;
								refreshLocalPosition();
							}
						}
						
						TextView addrTextView = (TextView)findViewById(R.id.MapView_AddrTextView);
						addrTextView.setText("当前位置："+AddressStr);
						
						// Address is written only after the check above, which compares against
						// the value from the previous fix.
						Address = AddressStr;
						
						// The client is stopped after one fix; later updates come only from
						// autoGetLocationRunnable building a new client.
						mLocationClient.stop();
					}
				}
			});
			mLocationClient.start();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
    
    public void refreshData()
    {
        try
        {
            // When offline, the pull-refresh spinner is finished here because no request will be
            // sent and no callback will close it.
            if (!myFunc.isEnableInternet(myContext))
            {
                dropHUD.showNoNetworkFail();
                if(pullRefreshView != null)
                {
                    pullRefreshView.finishRefresh();
                }
            }
            else
            {
				// A manual refresh also resets the location timer, so the next automatic lookup
				// comes one full interval after this pull.
				refreshLocalPosition();
                loadData(1);
            }
        }
        catch (Exception e) 
        {
        }
    }
    
    public void loadNextPage()
    {
        try
        {
            // Loads the page number the adapter reports as next, and only when it says another
            // page exists.
            if (adapter.hasNextPage())
            {
                loadData(adapter.getNextPage());
            }
        }
        catch (Exception e) 
        {
        }
    }
    
    public void loadData(int page)
    {
        if (!myFunc.isEnableInternet(myContext))
        {
            dropHUD.showNoNetworkFail();
        } 
        else if (!loadingView.isStarting)
        {
            ContentValues rowUser = user.detail();
            
            ContentValues requestDataDic = new ContentValues();
            requestDataDic.put("MainUrl", "https://203.0.113.10/");
            requestDataDic.put("LessUrl", "https://api.signapp.example/");
            requestDataDic.put("ScriptPath", "api/oa/sign/SignList.php");
            requestDataDic.put("Token", rowUser.getAsString("Token"));
            requestDataDic.put("Page", page);
            // Five records per page; the server's PageArr decides whether another page exists.
            requestDataDic.put("PageSize", 5);
            
            // loadDataCall receives this request's values and the reply text.
            apiRequest.get(requestDataDic, "loadDataCall");
            loadingView.startAnimation();
        }
    }

    public void loadDataCall(final ContentValues requestDataDic, final String returnText)
    {
        // The reply is handled inside a Runnable posted to myHandler, and every view and list
        // change happens in that Runnable.
        myHandler.post(new Runnable() 
        {
            @Override
            public void run() 
            {
                try
                {
                    if(returnText.length() != 0)
                    {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result"))
                        {
                            if (jsonObject.getInt("Result") == 1) 
                            {
                                JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
                                // pageArr is replaced before getThisPage is read, so the page
                                // check below uses the reply's own page data.
                                adapter.pageArr = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("PageArr"));
                                
                                // Page 1 rebuilds the list. Row 0 is a header with ID "0", marked
                                // NoData "1" when the page is empty: three records give four rows,
                                // none gives one row.
                                if (adapter.getThisPage() == 1)
                                {
                                    dataList.clear();
                                    
                                    ContentValues value = new ContentValues();
                                    value.put("ID", "0");

                                    if (jsonArray.length() == 0)
                                    {
                                        value.put("NoData", "1");
                                    }
                                    dataList.add(value);
                                    
                                    for (int i = 0; i < jsonArray.length(); i++) 
                                    {
                                        dataList.add(myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i)));
                                    }
                                    
                                }
                                else 
                                {
                                    for (int i = 0; i < jsonArray.length(); i++) 
                                    {
                                        // Later pages go through the adapter's checkAndWriteToArr
                                        // for each record, not a plain append.
                                        adapter.checkAndWriteToArr(dataList, myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i)));
                                    }
                                }

                                adapter.setList(dataList);
                                adapter.notifyDataSetChanged();
                            } 
                            else if (jsonObject.getInt("Result") == -1)
                            {
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            }
                            else
                            {
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                        }
                    }
                    else
                    {
                        dropHUD.showNetworkFail();
                    }
                }
                catch (Exception e)
                {
                    System.out.println("loadDataCall Exception A:"+e);
                }
                finally
                {
                    // The spinner and loading view are stopped in every case, including bad JSON,
                    // a reply without Result and an empty reply.
                    pullRefreshView.finishRefresh();
                    if(loadingView.isStarting)
                    {
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }
    
    public void openCapture() 
	{
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without an SD card no output file is given, and onActivityResult then reports that the
		// photo cannot be stored instead of reading a bitmap.
		if (myFunc.hasSdcard())
		{
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
		}
		
		startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
	}
	
	public void openGallery() 
	{
		Intent intentFromGallery = new Intent();
		intentFromGallery.setType("image/*");
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the current photo untouched. Both branches decode the image,
        // compress it, show it in the panel preview and store it in signPhoto for the next submit.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode)
            {  
	            case CAMERA_REQUEST_CODE:   //调用相机拍照
	            	try {
	                	Bitmap bitmap = null;
	                	if (myFunc.hasSdcard()) {
	                        // Reads back the file named in openCapture's EXTRA_OUTPUT.
	                        File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
	                        
	                        bitmap = myFunc.getBitmapFromUri(myContext, Uri.fromFile(tempFile), true);
	                        if(bitmap != null)
	                        {
	                        	bitmap = myFunc.compress(bitmap);
	                        	tempImg.setImageBitmap(bitmap);
	     	               		signPhoto = bitmap;
	                        }
	                	} else
	                	{
	                		dropHUD.showFailText("未找到存储卡，无法存储照片！");
	                	}
	            	} catch (Exception e) 
	            	{ 
	            		System.out.println(e);
	            	}
	                break;  
	                
	            case IMAGE_REQUEST_CODE:   //直接从相册获取
	            	try 
		            {  
		               // The gallery result gives the picked image's URI in the Intent data.
		               Bitmap bitmap = myFunc.getBitmapFromUri(myContext, data.getData(),true);
	               		if(bitmap != null){
	               			bitmap = myFunc.compress(bitmap);
	               			tempImg.setImageBitmap(bitmap);
	               			signPhoto = bitmap;
	               		}
	            	}catch (Exception e)
		            {  
	            		System.out.println(e);
	            	}  
	                break;  
	            default:
	            	break;
            }  
        }
    }
	
	public void submitBtnClick()
    {
        // Only a logged-in user with a non-empty note reaches the confirmation dialog; the request
        // is sent only after the positive button.
        if (user.isLogin())
        {
            if(signContentEditText.getText().length() == 0)
            {
                dropHUD.showFailText("请输入备注内容！");
                signContentEditText.requestFocus();
            }
            else
            {
				new MyDialog.Builder(myContext)
						.setTitle("操作提示")
						.setMessage("确认提交？")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						})
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								submitSign();
							}
						})
						.create().show();
            }
        }
    }
	
	public void submitSign()
    {
        if (!myFunc.isEnableInternet(myContext))
        {
            dropHUD.showNoNetworkFail();
        } 
        else if (!loadingView.isStarting)
        {
            ContentValues rowUser = user.detail();
            
            ContentValues requestDataDic = new ContentValues();
            requestDataDic.put("MainUrl", "https://203.0.113.10/");
            requestDataDic.put("ScriptPath", "api/oa/sign/SignAdd.php");
            requestDataDic.put("Token", rowUser.getAsString("Token"));
            requestDataDic.put("Content", signContentEditText.getText().toString());
            // The position sent is whatever the last fix stored: "未获取" and empty coordinates if no
            // fix has arrived yet.
            requestDataDic.put("Address", Address);
            requestDataDic.put("Longitude", Longitude);
            requestDataDic.put("Latitude", Latitude);
            // The photo is optional; with none chosen, the SignPhoto key is left out.
            if(signPhoto!=null){
            	requestDataDic.put("SignPhoto", myFunc.bitmapToBase64(signPhoto));
            }
            
            apiRequest.post(requestDataDic, "submitDataCall");
            loadingView.startAnimation();
        }
    }

    public void submitDataCall(final ContentValues requestDataDic, final String returnText)
    {
        myHandler.post(new Runnable() 
        {
            @Override
            public void run() 
            {
                try
                {
                    if(returnText.length() != 0)
                    {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result"))
                        {
                            if (jsonObject.getInt("Result") == 1) 
                            {
                                // On success the panel is reset before the list reloads, so the
                                // next sign-in starts with no note and no photo.
                                signContentEditText.setText("");
                                cleanSignPhoto();

                                closeAddView();

                                // The loading view is stopped first because loadData skips its
                                // request while the loading view is still animating.
                                loadingView.stopAnimation();
								loadData(1);
                            }
                            else if (jsonObject.getInt("Result") == -1) 
                            {
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            }
                            else 
                            {
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                        }
                    }
                    else
                    {
                        dropHUD.showNetworkFail();
                    }
                }
                catch (Exception e)
                {
                    System.out.println("submitDataCall Exception A:"+e);
                }
                finally
                {
                    pullRefreshView.finishRefresh();
                    if(loadingView.isStarting)
                    {
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }
    
    @Override
    public void onDestroyView()
    {
    	// the delayed first locating and load, posted again when the view is made again
    	myHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
    
    @Override
    public void onDestroy()
    {
    	System.out.println("signIndexOnDestroy");
    	// The client can still be null if the view was destroyed before the delayed first lookup
    	// ran.
    	if (mLocationClient != null) mLocationClient.stop();
    	myHandler.removeCallbacks(autoGetLocationRunnable);
        super.onDestroy();
    }
    
    /**
     * Runs a lookup and reposts itself, reading intervalsTime at run time, so a fix without an
     * address shortens the following wait to ten seconds.
     */
    Runnable autoGetLocationRunnable = new Runnable() {  
        @Override  
        public void run() 
        {
        	initLocationAndBaiduMap();

            myHandler.postDelayed(this, intervalsTime);
        }  
    };
    
    public void refreshLocalPosition(){
    	// The pending run is removed before reposting, so only one copy of the runnable is ever
    	// queued on myHandler.
    	myHandler.removeCallbacks(autoGetLocationRunnable);
    	myHandler.postDelayed(autoGetLocationRunnable, intervalsTime);
    }
    
    public void cleanSignPhoto(){
    	// Clears both the preview and the stored bitmap, so submitSign sends no photo afterwards.
    	tempImg.setImageBitmap(null);
    	signPhoto = null;
    }
    
    /**
     * Expects the tapped view to be a SquareCenterImageView whose tag holds the image URL; its
     * screen position and size go to the detail screen along with the URL.
     */
    public void imgOnClick(View v) 
	{
    	SquareCenterImageView imageView = (SquareCenterImageView)v;
		String imgUrl = v.getTag().toString();
		
        Intent intent = new Intent();
        intent.setClass(myContext, SpaceImageDetailActivity.class);  
        
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        intent.putExtra("locationX", location[0]);  
        intent.putExtra("locationY", location[1]);  
        intent.putExtra("width", imageView.getWidth());  
        intent.putExtra("height", imageView.getHeight());  
        
        intent.putExtra("imgUrl", imgUrl);
        
        startActivity(intent);
	}
    
    @Override
    public void openByLinkUrl(JSONObject linkDic){
    	super.openByLinkUrl(linkDic);
    }
}
