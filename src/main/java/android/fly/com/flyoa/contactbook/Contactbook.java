/*
 * Shows a company directory as one flat, expandable list: companies, then departments under a
 * tapped company, then people under a tapped department; tapping a person with a mobile number
 * starts a phone call. The data comes from three server scripts, each fetched through
 * apiRequest.get with the name of the method in this class that should receive the reply text.
 * Each reply handler posts its work to myHandler, parses the JSON and either replaces or extends
 * dataList, which the adapter shows. The running loading animation is the shared busy flag: while
 * it runs, every new request is dropped, and each reply handler stops it again.
 */
package android.fly.com.flyoa.contactbook;

import android.content.ContentValues;
import android.content.Intent;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.myui.ImageButton;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myview.PullRefreshView;
import android.fly.com.flyoa.weibo.WeiboUserIndex;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Contactbook extends MyFragment {
	
	
	
	PullRefreshView pullRefreshView=null;
	private ListView listView;
	private ContactbookAdapter adapter=null;
	/**
	 * Flat rows for every level, each a JSON object turned into ContentValues; the client adds
	 * Level (1, 2 or 3) and OpenStatus (0 closed, 1 open) to each row.
	 */
	private  List<ContentValues> dataList=null;
	
	EditText searchInput=null;
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.contactbook, container, false);
	}
	
	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The list and adapter are built only on the first start, so a view rebuilt later reuses
		// the same rows and keeps their expanded state.
		if (isFirstStart) {
			dataList=new ArrayList<ContentValues>();
			adapter=new ContactbookAdapter(myContext, dataList);
			// Gives the adapter a reference to this fragment.
			adapter.callObject=this;
		}
		
		
        this.setNavigationTitle("联系人");
		
		searchInput=(EditText)findViewById(R.id.Contactbook_Search_EditText);
		ImageButton searchBtn=(ImageButton)findViewById(R.id.Contactbook_Search_Btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchUserData();
			}
		});
		
		pullRefreshView=(PullRefreshView)findViewById(R.id.PullRefreshView);
		listView=(ListView)pullRefreshView.findViewById(R.id.ListView);
		listView.setAdapter(adapter);
		
		// Pull-to-refresh waits 200 ms and then reloads from the company level.
		pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
			public void onRefresh(PullRefreshView view) {
				myHandler.postDelayed(new Runnable() {
					public void run() {
						refreshData();
				    }
				}, 200);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,final int position,long id) {
				// Taps are ignored unless the user is logged in.
				if (user.isLogin()) {
					clickRow(position);
				}
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view,int scrollState) {
			}
			
			public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount) {
			}
		});
		
		// Only the first start fetches the company list, 500 ms after setup.
		if (isFirstStart) {
			myHandler.postDelayed(new Runnable() {
				public void run() {
					loadCompanyData();
			    }
			}, 500);
		}
		
	}
	
	
	public void onFragmentManagerBackStackChanged(){
		super.onFragmentManagerBackStackChanged();
		// When the back stack changes and this fragment is visible again, it waits 500 ms, then
		// ends any pending pull-refresh and redraws the list.
		if (isTrueVisible()) {
			myHandler.postDelayed(new Runnable() {
				public void run() {
					pullRefreshView.finishRefresh();
					adapter.notifyDataSetChanged();
			    }
			}, 500);
		}
		
	}
	
	
	
	public void weiboBtnClick(View view){
		// The tapped view's tag is read as a user ID and passed under "UserID" to WeiboUserIndex.
		String userID=view.getTag().toString();
		
		Bundle bundle=new Bundle();
		bundle.putString("UserID",userID);
		startFragment(new WeiboUserIndex(),bundle);
		
	}

	
    public void clickRow(int position){
    	try {
    		// A row's Level decides the action. For example, a Level 1 row with OpenStatus 0 is
    		// marked open and its ID is sent to loadDepData. Tapping it again marks it closed and
    		// has the adapter remove rows for that ID.
    		ContentValues rowValue=dataList.get(position);
    		
    		if (rowValue.getAsInteger("Level")==1) {
    			if (rowValue.getAsInteger("OpenStatus")==0) {
    				rowValue.put("OpenStatus",1);
    				loadDepData(rowValue.getAsInteger("ID"));
    			} else {
    				rowValue.put("OpenStatus",0);
    				adapter.removeDepArrFromArr(dataList, rowValue.getAsInteger("ID"));
					adapter.setList(dataList);
					adapter.notifyDataSetChanged();
    			}
			}
    		
    		// Level 2 rows behave the same way one level down: opening asks loadUserData for the
    		// people of that ID, closing removes them through the adapter.
    		if (rowValue.getAsInteger("Level")==2) {
    			if (rowValue.getAsInteger("OpenStatus")==0) {
    				rowValue.put("OpenStatus",1);
    				loadUserData(rowValue.getAsInteger("ID"));
    			} else {
    				rowValue.put("OpenStatus",0);
    				adapter.removeUserArrFromArr(dataList, rowValue.getAsInteger("ID"));
					adapter.setList(dataList);
					adapter.notifyDataSetChanged();
    			}
			}
    		
    		// Level 3 rows are people. A call starts only when Mobile is present and not blank
    		// after trimming.
    		if (rowValue.getAsInteger("Level")==3) {
    			if (rowValue.getAsString("Mobile")!=null) {
    				String phone=rowValue.getAsString("Mobile");
    				
    				if (phone!=null && phone.trim().length()>0) {
    					Intent intent=new Intent();
    					intent.setAction(Intent.ACTION_CALL);
    					intent.setData(Uri.parse("tel:"+phone));
    					startActivity(intent);
    				}
    			}
			}
    	} catch(Exception e){}
    }
	
	
	
	/**
	 * Without a network this only shows the no-network notice and ends the pull-refresh spinner,
	 * so it does not keep spinning. Otherwise it reloads companies, which replaces the whole list.
	 */
	public void refreshData(){
		try {
			if (!myFunc.isEnableInternet(myContext)) {
				dropHUD.showNoNetworkFail();
				
				if (pullRefreshView!=null) {
					pullRefreshView.finishRefresh();
				}
			} else {
				loadCompanyData();
			}
		} catch(Exception e){}
	}
	
	/**
	 * Without a network, shows the notice and returns. If the loading animation is running,
	 * another request is still out, so this one is dropped.
	 */
	public void loadCompanyData(){
		if (!myFunc.isEnableInternet(myContext)) {
			dropHUD.showNoNetworkFail();
			return;
		}
		if (loadingView.isStarting) {
			return;
		}
		
		ContentValues rowUser=user.detail();
		ContentValues requestDataDic=new ContentValues();
		requestDataDic.put("MainUrl","https://203.0.113.10/");
		requestDataDic.put("LessUrl","https://api.oa-server.example/");
		
		requestDataDic.put("ScriptPath","api/oa/contactbook/Contactbook_Company.php");
		requestDataDic.put("Token",rowUser.getAsString("Token"));

		// The second argument names the method below that is handed the request and the reply
		// text. The animation starts after the request is sent and is stopped in that method.
		apiRequest.get(requestDataDic,"loadCompanyDataCall");
		loadingView.startAnimation();
	}
	
	/**
	 * Posts to myHandler, so the parsing and all list and view changes run on the handler's
	 * thread.
	 */
	public void loadCompanyDataCall(final ContentValues requestDataDic,final String returnText){
		myHandler.post(new Runnable() {public void run(){
    		try {
    			// An empty reply is shown as a network failure. The finally block still runs, so
    			// the spinner and animation are stopped.
    			if (returnText.length()==0) {
    				dropHUD.showNetworkFail();
    				return;
    			}
    			
    			JSONObject rootObject;
    			rootObject=new JSONObject(returnText);
        		// A reply without a "Result" key is ignored silently.
        		if (!rootObject.has("Result")) {
        			return;
        		}
        		
        		// Result 1 is success, -1 clears the stored user and starts the login check, and
        		// any other value shows the server's Message.
        		if (rootObject.getInt("Result")==1) {
        			JSONArray listArr=rootObject.getJSONArray("ResultArr");
        			
        			// PageArr from the reply replaces the adapter's pageArr.
        			adapter.pageArr=myFunc.jsonObjectToContentValues(rootObject.getJSONObject("PageArr"));
        			
        			// Companies replace everything, so any open departments and people are dropped
        			// along with the old rows.
        			dataList.clear();
        			for (int i=0;i<listArr.length();i++) {
        				ContentValues rowValue=myFunc.jsonObjectToContentValues(listArr.getJSONObject(i));
        				rowValue.put("OpenStatus",0);
        				rowValue.put("Level",1);
        				
        				dataList.add(rowValue);
					}
        			adapter.setList(dataList);
        			adapter.notifyDataSetChanged();
        			
        		} else if (rootObject.getInt("Result")==-1) {
        			user.clearUserDic();
					user.checkLogin(fragmentManager);
				} else {
					dropHUD.showFailText(rootObject.getString("Message"));
				}
        		
    		} catch(Exception e){
    			System.out.println("loadDataCall Exception A:"+e);
    		} finally {
    			// Runs on every path, including early returns and parse errors, so the
    			// pull-refresh and the loading animation never stay active.
    			pullRefreshView.finishRefresh();
    			if (loadingView.isStarting) {
					loadingView.stopAnimation();
				}
    		}
    	}});
	}
	
	/**
	 * Same guards as loadCompanyData. This asks the department script for the rows of one company.
	 */
	public void loadDepData(int companyID){
		if (!myFunc.isEnableInternet(myContext)) {
			dropHUD.showNoNetworkFail();
			return;
		}
		if (loadingView.isStarting) {
			return;
		}
		
		ContentValues rowUser=user.detail();
		ContentValues requestDataDic=new ContentValues();
		requestDataDic.put("MainUrl","https://203.0.113.10/");
		requestDataDic.put("LessUrl","https://api.oa-server.example/");
		
		requestDataDic.put("ScriptPath","api/oa/contactbook/Contactbook_Dep.php");
		requestDataDic.put("Token",rowUser.getAsString("Token"));
		requestDataDic.put("CompanyID",companyID);
		
		apiRequest.get(requestDataDic,"loadDepDataCall");
		loadingView.startAnimation();
	}
	
	/**
	 * Same reply handling as loadCompanyDataCall, except that the rows are added to the list
	 * instead of replacing it.
	 */
	public void loadDepDataCall(final ContentValues requestDataDic,final String returnText){
		myHandler.post(new Runnable() {public void run(){
    		try {
    			if (returnText.length()==0) {
    				dropHUD.showNetworkFail();
    				return;
    			}
    			
    			JSONObject rootObject;
    			rootObject=new JSONObject(returnText);
        		if (!rootObject.has("Result")) {
        			return;
        		}
        		
        		if (rootObject.getInt("Result")==1) {
        			JSONArray listArr=rootObject.getJSONArray("ResultArr");
        			
        			adapter.pageArr=myFunc.jsonObjectToContentValues(rootObject.getJSONObject("PageArr"));
        			
        			List<ContentValues> depArr=new ArrayList<ContentValues>();
        			for (int i=0;i<listArr.length();i++) {
        				ContentValues rowValue=myFunc.jsonObjectToContentValues(listArr.getJSONObject(i));
        				rowValue.put("OpenStatus",0);
        				// New rows start closed at Level 2, so tapping one leads to loadUserData.
        				rowValue.put("Level",2);
        				
        				depArr.add(rowValue);
					}
        			// The adapter inserts the new rows into dataList, which is then set back on
        			// the adapter and redrawn.
        			adapter.addDepArrToArr(dataList,depArr);
        			
        			adapter.setList(dataList);
        			adapter.notifyDataSetChanged();
        			
        		} else if (rootObject.getInt("Result")==-1) {
        			user.clearUserDic();
					user.checkLogin(fragmentManager);
				} else {
					dropHUD.showFailText(rootObject.getString("Message"));
				}
        		
    		} catch(Exception e){
    			System.out.println("loadDataCall Exception A:"+e);
    		} finally {
    			pullRefreshView.finishRefresh();
    			if (loadingView.isStarting) {
					loadingView.stopAnimation();
				}
    		}
    	}});
	}
	
	/**
	 * Same guards again. This asks the user script for the people of one department, sent as
	 * DepID.
	 */
	public void loadUserData(int depID){
		if (!myFunc.isEnableInternet(myContext)) {
			dropHUD.showNoNetworkFail();
			return;
		}
		if (loadingView.isStarting) {
			return;
		}
		
		ContentValues rowUser=user.detail();
		ContentValues requestDataDic=new ContentValues();
		requestDataDic.put("MainUrl","https://203.0.113.10/");
		requestDataDic.put("LessUrl","https://api.oa-server.example/");
		
		requestDataDic.put("ScriptPath","api/oa/contactbook/Contactbook_User.php");
		requestDataDic.put("Token",rowUser.getAsString("Token"));
		requestDataDic.put("DepID",depID);

		
		apiRequest.get(requestDataDic,"loadUserDataCall");
		loadingView.startAnimation();
	}
	
	/**
	 * Rows become Level 3, so tapping one tries to call that person.
	 */
	public void loadUserDataCall(final ContentValues requestDataDic,final String returnText){
		myHandler.post(new Runnable() {public void run(){
    		try {
    			if (returnText.length()==0) {
    				dropHUD.showNetworkFail();
    				return;
    			}
    			
    			JSONObject rootObject;
    			rootObject=new JSONObject(returnText);
        		if (!rootObject.has("Result")) {
        			return;
        		}
        		
        		if (rootObject.getInt("Result")==1) {
        			JSONArray listArr=rootObject.getJSONArray("ResultArr");
        			
        			adapter.pageArr=myFunc.jsonObjectToContentValues(rootObject.getJSONObject("PageArr"));
        			
        			List<ContentValues> userArr=new ArrayList<ContentValues>();
        			for (int i=0;i<listArr.length();i++) {
        				ContentValues rowValue=myFunc.jsonObjectToContentValues(listArr.getJSONObject(i));
        				rowValue.put("OpenStatus",0);
        				rowValue.put("Level",3);
        				userArr.add(rowValue);
					}
        			
        			// The people rows are added to the existing list through the adapter, so the
        			// open companies and departments stay in place.
        			adapter.addUserArrToArr(dataList, userArr);
        			adapter.setList(dataList);
        			adapter.notifyDataSetChanged();
        			
        			
        		} else if (rootObject.getInt("Result")==-1) {
        			user.clearUserDic();
					user.checkLogin(fragmentManager);
				} else {
					dropHUD.showFailText(rootObject.getString("Message"));
				}
        		
    		} catch(Exception e){
    			System.out.println("loadDataCall Exception A:"+e);
    		} finally {
    			pullRefreshView.finishRefresh();
    			if (loadingView.isStarting) {
					loadingView.stopAnimation();
				}
    		}
    	}});
	}
	
	
	
	/**
	 * Hides the keyboard first. An empty search box falls back to refreshData, which restores the
	 * company list.
	 */
	public void searchUserData(){
    	hideKeyboard();

    	if (searchInput.getText().length()==0) {
    		refreshData();
		} else {
			if (!myFunc.isEnableInternet(myContext)) {
				dropHUD.showNoNetworkFail();
				return;
			}
			// The search uses the same busy guard as the other loaders, so a search while another
			// load is out does nothing.
			if (loadingView.isStarting) {
				return;
			}

			ContentValues rowUser=user.detail();
			ContentValues requestDataDic=new ContentValues();
			requestDataDic.put("MainUrl","https://203.0.113.10/");
			requestDataDic.put("LessUrl","https://api.oa-server.example/");
			
			requestDataDic.put("ScriptPath","api/oa/contactbook/Contactbook_User.php");
			requestDataDic.put("Token",rowUser.getAsString("Token"));
			// The same user script as loadUserData is called, with a Keyword instead of a DepID.
			requestDataDic.put("Keyword",searchInput.getText().toString());

			
			apiRequest.get(requestDataDic,"searchUserDataCall");
			loadingView.startAnimation();
		}
	}
	
	/**
	 * Unlike the department and people replies, search results replace the whole list with flat
	 * Level 3 rows, so they cannot be expanded and tapping one dials that person.
	 */
	public void searchUserDataCall(final ContentValues requestDataDic,final String returnText){
		myHandler.post(new Runnable() {public void run(){
    		try {
    			if (returnText.length()==0) {
    				dropHUD.showNetworkFail();
    				return;
    			}
    			
    			JSONObject rootObject;
    			rootObject=new JSONObject(returnText);
        		if (!rootObject.has("Result")) {
        			return;
        		}
        		
        		if (rootObject.getInt("Result")==1) {
        			JSONArray listArr=rootObject.getJSONArray("ResultArr");
        			
        			adapter.pageArr=myFunc.jsonObjectToContentValues(rootObject.getJSONObject("PageArr"));
        			
        			// Clearing here drops the company tree. Emptying the search box and searching
        			// again rebuilds it.
        			dataList.clear();
        			for (int i=0;i<listArr.length();i++) {
        				ContentValues rowValue=myFunc.jsonObjectToContentValues(listArr.getJSONObject(i));
        				rowValue.put("OpenStatus",0);
        				rowValue.put("Level",3);
        				
        				dataList.add(rowValue);
					}
        			adapter.setList(dataList);
        			adapter.notifyDataSetChanged();
        			
        		} else if (rootObject.getInt("Result")==-1) {
        			user.clearUserDic();
					user.checkLogin(fragmentManager);
				} else {
					dropHUD.showFailText(rootObject.getString("Message"));
				}
        		
    		} catch(Exception e){
    			System.out.println("loadDataCall Exception A:"+e);
    		} finally {
    			pullRefreshView.finishRefresh();
    			if (loadingView.isStarting) {
					loadingView.stopAnimation();
				}
    		}
    	}});
	}
	
	
	/**
	 * Adds nothing of its own. The call goes straight to MyFragment.
	 */
	public void openByLinkUrl(JSONObject linkDic){
		super.openByLinkUrl(linkDic);
	}
	
	
	
}
