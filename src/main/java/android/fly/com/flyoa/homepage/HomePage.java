/*
 * Home screen fragment whose eight buttons each open their own screen, plus a badge showing how
 * many items are pending. A local login broadcast triggers the first count request and sets
 * isInit. After that, the count is refreshed on every resume, and after a short delay whenever the
 * back stack changes while this page is visible. dealCountata posts the request, and
 * dealCountDataCall handles the JSON reply on the main thread, updating the stored user and the
 * badge.
 */
package android.fly.com.flyoa.homepage;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.article.ArticleIndex;
import android.fly.com.flyoa.chart.ChartIndex;
import android.fly.com.flyoa.inc.MyBadgeUtil;
import android.fly.com.flyoa.myui.ImageButton;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.process.ProcessDealIndex;
import android.fly.com.flyoa.process.ProcessIndex;
import android.fly.com.flyoa.sign.SignIndex;
import android.fly.com.flyoa.user.UserHandbook;
import android.fly.com.flyoa.usercomment.UserCommentTemplete;
import android.fly.com.flyoa.weibo.WeiboIndex;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePage extends MyFragment {

	ImageButton homePage_Btn_Sign = null;//签到按钮
	ImageButton homePage_Btn_Notice = null;//公告按钮
	ImageButton homePage_Btn_Blog = null;//微博按钮
	ImageButton homePage_Btn_Deal = null;//待办按钮
	ImageButton homePage_Btn_HandBook = null;//工作手册按钮
	ImageButton homePage_Btn_Comment = null;//点评按钮
	ImageButton homePage_Btn_Process = null;//流程按钮
	ImageButton homePage_Btn_Chart = null;//报表按钮
	TextView homePage_TextView_Badge = null;//待办应用徽标


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.homepage, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setNavigationTitle("主页");

		// The views are looked up here, once the layout from onCreateView exists, and each click
		// pushes a new fragment instance.
		homePage_Btn_Sign = (ImageButton) findViewById(R.id.HomePage_Btn_Sign);
		homePage_Btn_Sign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startFragment(new SignIndex());
			}
		});

		homePage_Btn_Notice = (ImageButton) findViewById(R.id.HomePage_Btn_Notice);
		homePage_Btn_Notice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startFragment(new ArticleIndex());
			}
		});
		
		homePage_Btn_Blog = (ImageButton) findViewById(R.id.HomePage_Btn_Blog);
		homePage_Btn_Blog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startFragment(new WeiboIndex());
			}
		});
		
		homePage_Btn_Deal = (ImageButton) findViewById(R.id.HomePage_Btn_Deal);
		homePage_Btn_Deal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startFragment(new ProcessDealIndex());
			}
		});
		//获取待办应用徽标并且隐藏起来（初始化）
		homePage_TextView_Badge =(TextView) findViewById(R.id.BadgeTextViewHome);
		// The badge stays hidden until a count reply arrives.
		homePage_TextView_Badge.setVisibility(android.view.View.INVISIBLE);

		
		homePage_Btn_HandBook = (ImageButton) findViewById(R.id.HomePage_Btn_HandBook);
		homePage_Btn_HandBook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startFragment(new UserHandbook());
			}
		});
		
		homePage_Btn_Comment = (ImageButton) findViewById(R.id.HomePage_Btn_Comment);
		homePage_Btn_Comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startFragment(new UserCommentTemplete());
			}
		});
		
		homePage_Btn_Process = (ImageButton) findViewById(R.id.HomePage_Btn_Process);
		homePage_Btn_Process.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startFragment(new ProcessIndex());
			}
		});
		
		homePage_Btn_Chart = (ImageButton) findViewById(R.id.HomePage_Btn_Chart);
		homePage_Btn_Chart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startFragment(new ChartIndex());
			}
		});
		//注册用户登入广播
		userLoginBroadcastReceiver();
	}

	/**
	 * Set only by the login broadcast, so onResume does not request the count before a user has
	 * logged in.
	 */
	private Boolean isInit = false;//是否初始化

	@Override
	public void onResume() {
		super.onResume();
		//如果已经完成初始化
		if (isInit) {
			// After login, every resume refreshes the pending count and resets the app icon badge.
			dealCountata();
			//当前徽标设置成0
			MyBadgeUtil.resetBadgeCount(myContext);
		}
	}
	//fragment返回栈发生变化时调用的方法
	@Override
	public void onFragmentManagerBackStackChanged() {
		super.onFragmentManagerBackStackChanged();
		// Refreshes only when this page is the one actually showing, waiting 300 ms before the
		// request.
		if (isTrueVisible()) {
			//自动刷新数据
			myHandler.postDelayed(new Runnable() {
				public void run() {
					dealCountata();
				}
			}, 300);
		}
	}

	//用户登入广播
	private BroadcastReceiver receiver = null;
	public void userLoginBroadcastReceiver(){
		try{
			// The null check registers the receiver once per fragment instance, even if
			// onActivityCreated runs again.
			if(this.receiver==null){
				this.receiver = new BroadcastReceiver(){
					@Override
					public void onReceive(Context context, Intent intent) {
						// Login fires the first count request and enables the onResume refresh.
						if (intent.getAction().equals("android.fly.com.flyoa.UserLogin")){
							dealCountata();
							isInit=true;
						}
					}
				};
				LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(myContext);
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("android.fly.com.flyoa.UserLogin");
				// LocalBroadcastManager delivers only broadcasts sent within this app's process.
				broadcastManager.registerReceiver(receiver, intentFilter);
			}
		}catch(Exception e){}
	}

	/**
	 * dealCountata
	 * 检索待办数据的数量
	 * @return void
	 */
	public void dealCountata(){
		/**
		 * 检测网络连接是否可用
		 */
		if (!myFunc.isEnableInternet(myContext)){
			// Without network the request is skipped and a no-network notice is shown instead.
			dropHUD.showNoNetworkFail();
			return;
		}
		ContentValues rowUser=user.detail();
		ContentValues requestDataDic = new ContentValues();
		requestDataDic.put("MainUrl", "https://203.0.113.10/");
		requestDataDic.put("LessUrl", "https://api.oaservice.example/");
		// The token from the stored user detail goes with the request; the two base addresses and
		// the script path name the endpoint.
		requestDataDic.put("Token", rowUser.getAsString("Token"));
		requestDataDic.put("ScriptPath", "api/oa/process/ProcessDealingCount.php");
		// The second argument names the method below that handles the reply, so the two names must
		// stay in step.
		apiRequest.post(requestDataDic,"dealCountDataCall");
	}
	/**
	 * dealCountDataCall
	 * 检索待办数据的数量回调
	 * @return void
	 */
	public void dealCountDataCall(final ContentValues requestDataDic,final String returnText){
		//当前是回调线程需要同步到主线程中
		myHandler.post(new Runnable() {
			// The reply arrives off the main thread, and Android views may only be changed on the
			// main thread, so handling is posted to myHandler.
			@Override
			public void run() {
				// An empty reply is treated as a network failure.
				if (returnText.length() == 0) {
					dropHUD.showNetworkFail();
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(returnText);
					// A reply without Result is ignored silently.
					if(!jsonObject.has("Result")){
						return;
					}
					if (jsonObject.getInt("Result")==1) {
						// A RowUser object in the reply refreshes the stored user before the badge
						// is updated.
						if(jsonObject.has("RowUser")) {
							//写入用户数据
							JSONObject rowUser = jsonObject.getJSONObject("RowUser");
							user.writeUserDic(rowUser);
						}
						//获取返回数据
						JSONObject dealCount=jsonObject.getJSONObject("ResultArr");
						//判断是否存在待办
						if(dealCount.getInt("Count")==0){
							//如果没有待办则隐藏徽标
							homePage_TextView_Badge.setVisibility(View.INVISIBLE);
						}else {
							//如果有待办则更新数量并且展示
							homePage_TextView_Badge.setVisibility(View.VISIBLE);
							// Any nonzero Count, for example 4, is shown as the text "4"; 0 hides
							// the badge instead.
							homePage_TextView_Badge.setText(dealCount.getString("Count"));
						}
					}else{
						// Any other Result shows the server's Message. A malformed reply raises
						// JSONException, which is ignored and leaves the badge as it was.
						dropHUD.showFailText(jsonObject.getString("Message"));
					}
				} catch (JSONException e) {
				}
			}
		});
	}

}
