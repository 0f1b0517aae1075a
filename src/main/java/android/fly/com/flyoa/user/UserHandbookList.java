/*
 * A fragment that lists the handbook entries of one column, fetched page by page from a server,
 * and opens the detail fragment for a tapped row. onActivityCreated creates the shared row list
 * and adapter on first start, reads the column from the arguments, wires pull-to-refresh and row
 * taps, then schedules page 1. loadData sends an asynchronous GET that names loadDataCall as its
 * callback. That callback, run on myHandler, either replaces the list for page 1 or merges rows
 * for later pages through the adapter, and in every case ends the refresh and the loading
 * animation.
 */
package android.fly.com.flyoa.user;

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

/**
 * dataList is handed to the adapter and is only ever cleared and refilled in place, so the adapter
 * keeps reading the same list object; columnID stays 0 unless the arguments carry a ColumnID.
 */
public class UserHandbookList extends MyFragment{ private List<ContentValues> dataList; private ListView listView; PullRefreshView pullRefreshView = null; private UserHandbookListAdapter adapter = null;
 private int columnID = 0;

 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return inflater.inflate(R.layout.user_handbook, container, false); }

 public void onActivityCreated(Bundle savedInstanceState) { super.onActivityCreated(savedInstanceState);
  // Only on first start are the list and adapter built; when the fragment's view is recreated
  // later, the existing rows are kept and reattached to the new ListView below.
  if (isFirstStart) { dataList = new ArrayList<ContentValues>();
   adapter = new UserHandbookListAdapter(myContext, dataList); }
  // ColumnID arrives as a string and is parsed to an int; it is sent back as a string in loadData.
  Bundle bundle = getArguments(); if (bundle.containsKey("ColumnID")) { columnID = Integer.parseInt(bundle.getString("ColumnID")); }
  setNavigationTitle("手册列表");
  setBackButtonDefault();
  pullRefreshView = (PullRefreshView) findViewById(R.id.PullRefreshView);
  listView = (ListView) pullRefreshView.findViewById(R.id.ListView);
  listView.setAdapter(adapter);
  // A pull waits 200 ms on myHandler before refreshData runs.
  pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() { public void onRefresh(PullRefreshView view) { myHandler.postDelayed(new Runnable () { public void run() { refreshData(); } }, 200); } });
  listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Taps do nothing unless the user is logged in; the row's ColumnID and ID are passed on as
    // strings, which UserHandbookShow parses.
    if (user.isLogin()) { ContentValues rowContentValues = adapter.getItem(position);
     if (rowContentValues != null) {
      Bundle bundle = new Bundle();
      bundle.putString("ColumnID", rowContentValues.getAsString("ColumnID"));
      bundle.putString("HandbookID", rowContentValues.getAsString("ID"));
      startFragment(new UserHandbookShow(), bundle); }
     } } });
  listView.setOnScrollListener(new AbsListView.OnScrollListener() {
   public void onScrollStateChanged(AbsListView view, int scrollState) { }
   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
  });
  // The first page is requested 500 ms after setup.
  myHandler.postDelayed(new Runnable () { public void run() { loadData(1); } }, 500); }

 public void onFragmentManagerBackStackChanged() { super.onFragmentManagerBackStackChanged();
  // On returning to this fragment, any pull indicator is stopped and the list redrawn after 500
  // ms.
  if (this.isTrueVisible()) { 
   myHandler.postDelayed(new Runnable () { 
    public void run() { pullRefreshView.finishRefresh();
    adapter.notifyDataSetChanged(); } }, 500); } }

 /**
  * Offline, refreshData shows the no-network notice and stops the pull indicator itself, since no
  * callback will do it; online it reloads page 1.
  */
 public void refreshData() { try {
  if (!myFunc.isEnableInternet(myContext)) { dropHUD.showNoNetworkFail();
   if (pullRefreshView != null) { pullRefreshView.finishRefresh(); }
  } else { loadData(1); } } catch (Exception e) {} }

 public void loadData(int page) {
  if (!myFunc.isEnableInternet(myContext)) { dropHUD.showNoNetworkFail(); }
  else if (!loadingView.isStarting) {
   ContentValues rowUser = user.detail();
   ContentValues requestDataDic = new ContentValues();
   requestDataDic.put("MainUrl", "https://203.0.113.10/");
   requestDataDic.put("LessUrl", "https://api.handbook-service.example/");
   requestDataDic.put("ScriptPath", "api/oa/handbook/UserHandbookList.php");
   requestDataDic.put("Token", rowUser.getAsString("Token"));
   requestDataDic.put("Page", page);
   requestDataDic.put("PageSize", 15);
   requestDataDic.put("ColumnID", this.columnID + "");
   // The callback is looked up by the string "loadDataCall", so renaming that method breaks the
   // response handling.
   apiRequest.get(requestDataDic, "loadDataCall");
   loadingView.startAnimation(); } }
  
 /**
  * The work is posted to myHandler so that the list and adapter change on the handler's thread.
  */
 public void loadDataCall(final ContentValues requestDataDic, final String returnText) { myHandler.post(new Runnable () { public void run() { 
  try {
   if (returnText.length() != 0) { JSONObject jsonObject = new JSONObject(returnText);
    if (jsonObject.has("Result")) {
     if (jsonObject.getInt("Result") == 1) { JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
      // The response's PageArr is stored on the adapter first, and getThisPage() then decides
      // between replacing the list and merging into it.
      adapter.pageArr = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("PageArr"));
      if (adapter.getThisPage() == 1) { dataList.clear();
       for (int i = 0; i < jsonArray.length(); i++) { dataList.add(myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i))); } }
      else{
       // For later pages each row goes through checkAndWriteToArr instead of a plain add.
       for (int i = 0; i < jsonArray.length(); i++) { adapter.checkAndWriteToArr(dataList, myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i))); } }
      adapter.setList(dataList);
      adapter.notifyDataSetChanged(); }
     else if (jsonObject.getInt("Result") == -1) { user.clearUserDic();
      user.checkLogin(fragmentManager); }
     else { dropHUD.showFailText( jsonObject.getString("Message") ); } } }
   else { dropHUD.showNetworkFail(); } }
  catch (Exception e) { System.out.println("loadDataCall Exception A:" + e); }
  finally { pullRefreshView.finishRefresh();
   // The finally block runs on success, on failure and after an exception, so the pull indicator
   // and animation never stay on.
   if (loadingView.isStarting) { loadingView.stopAnimation(); } } } } ); }

 public void openByLinkUrl(JSONObject linkDic) { super.openByLinkUrl(linkDic);
  
 } }
