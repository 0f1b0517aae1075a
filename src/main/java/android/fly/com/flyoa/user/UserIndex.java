/*
 * Shows the user's profile screen as a list: a header row, then six menu rows that open the
 * messages, help, settings and handbook screens, start an update check, or log out. The fragment
 * owns dataList and hands that same list object to UserIndexAdapter, which draws it and reads the
 * header's profile fields from the user store. Pull-to-refresh and link opens post a refresh
 * request that names refreshUserInfoCall as its callback; the callback saves the returned user
 * record and redraws the list. Tapping the header photo button starts a chain of pick or capture,
 * then crop, then upload, with each step keyed by its request code in onActivityResult.
 */
package android.fly.com.flyoa.user;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.article.ArticleHelp;
import android.fly.com.flyoa.mode.UpdateApp;
import android.fly.com.flyoa.myui.MyDialog;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myview.PullRefreshView;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserIndex extends MyFragment
{
	PullRefreshView pullRefreshView = null;
	
	/**
	 * This list is shared with the adapter by reference. Index 0 is the header row, and indexes 1
	 * to 6 match the cases in listBtnClick.
	 */
	private List<ContentValues> dataList;
	private ListView listView;
	private UserIndexAdapter adapter = null;
	private UpdateApp updateApp = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.user_index, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// The list, adapter, update helper and broadcast receivers are built only on the first
		// start. When the view is recreated later, the same adapter is attached again, so the rows
		// survive a return to this fragment.
		if(isFirstStart==true)
		{
			dataList = new ArrayList<ContentValues>();
			adapter = new UserIndexAdapter(myContext, dataList);
			adapter.callObject = this;
			
			updateApp = new UpdateApp(myContext);
			
			registerBroadcast();
		}
		
		setNavigationTitle("我");
		
		listView = (ListView) findViewById(R.id.ListView);
		listView.setAdapter(adapter);
		
		pullRefreshView = (PullRefreshView)findViewById(R.id.PullRefreshView);
		pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            public void onRefresh(PullRefreshView pullRefreshView) {
            	
            	// The refresh request is posted 200 ms after the pull. finishRefresh is later
            	// called from refreshUserInfoCall or from a back-stack change.
            	myHandler.postDelayed(new Runnable()
        		{
        			public void run()
        			{
        				refreshUserInfo();
        			}
        		}, 200);
            }
        });
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// Taps are ignored while logged out. The adapter also disables row 0, so arg2
				// reaches listBtnClick only as a menu row.
				if(user.isLogin())
				{
					listBtnClick(arg2);
				}
			}
		});
		
		if(isFirstStart==true)
		{
			initDataList();
		}
	}
	
	/**
	 * Maps a list position to an action, in the row order built by initDataList: 1 messages, 2
	 * help, 3 settings, 4 update check, 5 handbook, 6 logout. Any other value does nothing.
	 */
	public void listBtnClick(int rowNum)
	{
		if (rowNum == 1)
		{
			startFragment(new UserMessage());
		}
		
		if (rowNum == 2)
		{
			startFragment(new ArticleHelp());
		}
		
		if (rowNum == 3)
		{
			startFragment(new UserSetting());
		}
		
		if (rowNum == 4)
		{
			updateApp.checkUpdate(true);
		}
		
		if (rowNum == 5)
		{
			startFragment(new UserHandbook());
		}
		
		if (rowNum == 6)
		{
			logoutOnClick();
		}
	}
	
	@Override
	protected void receiveBroadcastUserLogin(Context context, Intent intent)
	{
		super.receiveBroadcastUserLogin(context, intent);
		
		// Rebuilds the rows so that a fresh login shows the full menu instead of the empty list
		// that logout leaves.
		initDataList();
	}
	
	@Override
	protected void receiveBroadcastUserMessageReply(Context context, Intent intent)
	{
		super.receiveBroadcastUserMessageReply(context, intent);
		
		// A redraw is enough here, because getView reads the unread count on row 1 from the user
		// store, not from dataList.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onFragmentManagerBackStackChanged()
	{
		super.onFragmentManagerBackStackChanged();
		
		// When this fragment is visible again after the back stack changes, for example after a
		// pushed screen is popped, it waits 500 ms, closes any pending pull refresh and redraws.
		// The header then reflects the user data as stored at that point.
		if(isTrueVisible() == true)
		{
			myHandler.postDelayed(new Runnable()
			{
				public void run()
				{
					pullRefreshView.finishRefresh();
					adapter.notifyDataSetChanged();
				}
			}, 500);
		}
	}
	
	/**
	 * Clears the shared list and refills it only when user.checkLogin returns true; otherwise the
	 * list stays empty. The adapter never reads the header record's values, because it draws row 0
	 * from user.detail().
	 */
	public void initDataList()
	{
		try
		{
			dataList.clear();
			
			if (user.checkLogin(fragmentManager))
			{
				ContentValues tempLineRecord = new ContentValues();
				tempLineRecord.put("UserPhoto", "");
				tempLineRecord.put("Name", "张三");
				tempLineRecord.put("Mobile", "13000000000");
				dataList.add(tempLineRecord);
				
				tempLineRecord = new ContentValues();
				tempLineRecord.put("Icon", R.drawable.user_index_icon1);
				tempLineRecord.put("Name", "消息提醒");
				dataList.add(tempLineRecord);
				
				tempLineRecord = new ContentValues();
				tempLineRecord.put("Icon", R.drawable.user_index_icon2);
				tempLineRecord.put("Name", "使用帮助");
				dataList.add(tempLineRecord);
				
				tempLineRecord = new ContentValues();
				tempLineRecord.put("Icon", R.drawable.user_setting_icon2);
				tempLineRecord.put("Name", "用户设置");
				dataList.add(tempLineRecord);
				
				tempLineRecord = new ContentValues();
				tempLineRecord.put("Icon", R.drawable.user_index_icon4);
				tempLineRecord.put("Name", "软件更新");
				dataList.add(tempLineRecord);
				
				tempLineRecord = new ContentValues();
				tempLineRecord.put("Icon", R.drawable.user_index_icon6);
				tempLineRecord.put("Name", "工作手册");
				dataList.add(tempLineRecord);
				
				tempLineRecord = new ContentValues();
				tempLineRecord.put("Icon", R.drawable.user_index_icon5);
				tempLineRecord.put("Name", "注销账户");
				dataList.add(tempLineRecord);
			}
			
			// setList passes the same object the adapter already holds. The notify call is what
			// makes the ListView redraw.
			adapter.setList(dataList);
			adapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * These request codes chain the activity results together: a gallery pick or a camera capture
	 * leads to a crop, and a crop leads to an upload.
	 */
	private static final int IMAGE_REQUEST_CODE = 3001;
    private static final int CAMERA_REQUEST_CODE = 3002;
    private static final int RESULT_REQUEST_CODE = 3003;
    /**
     * The camera writes to this file in the external storage root, and the capture branch reads
     * the same path back to crop it.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data); 
		// Any result other than a cancel is handled, including custom result codes.
		if(resultCode != Activity.RESULT_CANCELED)
		{
			switch (requestCode)
			{
				case IMAGE_REQUEST_CODE:
					try
					{
						// getData gives the picked image's URI. A null data intent throws inside
						// the try, and then nothing further happens.
						startPhotoZoom(data.getData());
					}
					catch (Exception e)
					{
					}
					break;
				case CAMERA_REQUEST_CODE:
					try
					{
						if (myFunc.hasSdcard())
						{
							// The camera wrote its output to the EXTRA_OUTPUT file, so the path is
							// rebuilt here instead of being read from the result intent.
							File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
							startPhotoZoom(Uri.fromFile(tempFile));
						}
						else
						{
							dropHUD.showFailText("未找到存储卡，无法存储照片！");
						}
					}
					catch (Exception e)
					{
					}
					break;
				case RESULT_REQUEST_CODE:
					try
					{
						// The crop result carries its bitmap in the extras because startPhotoZoom
						// sets return-data.
						if(data != null)
						{
							postUserPhoto(data);
						}
					}
					catch (Exception e)
					{
					}
					break;
				}
		}
	}
	
	public void userPhotoClick(View v)
	{
		// Item 0 picks an image from the gallery; item 1 takes a new photo with the camera.
		String[] pictureSourceArr = new String[] {"从相册选择", "新拍摄一张"};
		new MyDialog.Builder(myContext).setTitle("请选择照片来源?").setItems(pictureSourceArr, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if(which == 0)
				{
					Intent intentFromGallery = new Intent();
	                intentFromGallery.setType("image/*");
	                intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
			        startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
				}
				
				if(which == 1)
				{
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
					// With no card present, the capture still starts without EXTRA_OUTPUT, and the
					// CAMERA_REQUEST_CODE branch then shows the missing-card text instead of
					// cropping.
					if (myFunc.hasSdcard())
				    {
					    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
				    }
					
					startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
				}
				
				dialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		}).create().show();
	}
	
//开始放大裁剪照片
public void startPhotoZoom(Uri uri)
{
	try
	{
		// Asks the system crop activity for a square 1:1 selection, scaled to 300 by 300 pixels.
		Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        
        // The crop result then carries the bitmap in its extras under "data", which postUserPhoto
        // reads.
        intent.putExtra("return-data", true);
        
        startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	catch (Exception e)
	{
	}
}
	
	private void postUserPhoto(Intent data)
	{
		try
		{
			Bundle extras = data.getExtras();
			
			if (extras != null)
			{
				// The cropped bitmap is Base64-encoded and sent together with the session token.
				// Because uploadCall is named as a string, renaming that method breaks the upload
				// reply.
				Bitmap photo = extras.getParcelable("data");
				
				ContentValues rowUser = user.detail();
				
				ContentValues requestDataDic = new ContentValues();
				requestDataDic.put("MainUrl", "https://203.0.113.10/");
				requestDataDic.put("LessUrl", "https://api.company.example/");
				requestDataDic.put("ScriptPath", "api/user/PhotoUpload.php");
				requestDataDic.put("Token", rowUser.getAsString("Token"));
				requestDataDic.put("UserPhoto", myFunc.bitmapToBase64(photo));
				apiRequest.post(requestDataDic, "uploadCall");
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * UI work is posted to myHandler. A Result of 1 stores any returned RowUser and redraws the
	 * header. A Result of -1 clears the stored user and calls checkLogin. Any other Result shows
	 * the server's Message. An empty reply shows a network failure, while a reply without Result,
	 * or one that fails to parse, changes nothing.
	 */
	public void uploadCall(ContentValues requestDataDic, final String returnText)
	{
		myHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(returnText.length() != 0)
				{
					JSONObject jsonObject;
					try
					{
						jsonObject = new JSONObject(returnText);
						
						if (jsonObject.has("Result"))
						{
							if(jsonObject.getInt("Result") == 1)
							{
								if (jsonObject.has("RowUser"))
								{
									JSONObject rowUser = jsonObject.getJSONObject("RowUser");
									user.writeUserDic(rowUser);
								}
								
								adapter.notifyDataSetChanged();
							}
							else if(jsonObject.getInt("Result") == -1)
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
					catch (JSONException e)
					{
						
					}
				}
				else
				{
					dropHUD.showNetworkFail();
				}
			}
		});
	}
	
	public void logoutOnClick()
	{
		if (user.isLogin())
		{
			// Logging out happens only after the user confirms; cancelling just closes the dialog.
			new MyDialog.Builder(myContext).setTitle("操作提示").setMessage("确认退出？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					logout();
				}
			}).create().show();
		}
	}
	
	public void logout()
	{
		if (user.isLogin())
		{
			user.clearUserDic();
			
			// Emptying dataList in place keeps the adapter, which holds the same list, in step
			// with it. A later login broadcast refills the list through initDataList.
			dataList.clear();
			adapter.notifyDataSetChanged();

			user.checkLogin(fragmentManager);
		}
	}
	
	public void refreshUserInfo()
	{
		if(user.isLogin())
		{
			try
			{
				ContentValues rowUser = user.detail();
				
				ContentValues requestDataDic = new ContentValues();
				requestDataDic.put("MainUrl", "https://203.0.113.10/");
				requestDataDic.put("LessUrl", "https://api.company.example/");
				requestDataDic.put("ScriptPath", "api/user/Refresh.php");
				requestDataDic.put("Token", rowUser.getAsString("Token"));
				apiRequest.post(requestDataDic, "refreshUserInfoCall");
				// The loading animation is stopped in refreshUserInfoCall, which also ends the
				// pull refresh.
				loadingView.startAnimation();
			}
			catch (Exception e)
			{
				
			}
		}
	}
	
	/**
	 * Uses the same Result codes as uploadCall. On success, the redraw waits 500 ms.
	 */
	public void refreshUserInfoCall(ContentValues requestDataDic, final String returnText)
	{
		myHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Both indicators are stopped before parsing, so they end on every reply,
				// including empty or unparseable ones.
				pullRefreshView.finishRefresh();
				loadingView.stopAnimation();
				if(returnText.length() != 0)
				{
					JSONObject jsonObject;
					try
					{
						jsonObject = new JSONObject(returnText);
						
						if (jsonObject.has("Result"))
						{
							if(jsonObject.getInt("Result") == 1)
							{
								if (jsonObject.has("RowUser"))
								{
									JSONObject rowUser = jsonObject.getJSONObject("RowUser");
									user.writeUserDic(rowUser);
								}
								
								myHandler.postDelayed(new Runnable()
								{
									public void run()
									{
										adapter.notifyDataSetChanged();
									}
								}, 500);
							}
							else if(jsonObject.getInt("Result") == -1)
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
					catch (JSONException e)
					{
					
					}
				}
				else
				{
					dropHUD.showNetworkFail();
				}
			}
		});
	}
	
	@Override
	public void openByLinkUrl(JSONObject linkDic)
	{
		super.openByLinkUrl(linkDic);
		
		try
		{
			// When the screen is opened from a link, it rebuilds the rows and then fetches fresh
			// user data.
			initDataList();
			refreshUserInfo();
		}
		catch (Exception e)
		{
			
		}
	}
}
