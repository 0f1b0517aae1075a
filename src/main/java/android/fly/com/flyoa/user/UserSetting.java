/*
 * Shows the logged-in user's settings as a pull-to-refresh list with a bank-card row and a
 * change-password row, and each row opens its own fragment when tapped. The list, its adapter and
 * the row data are created only on first start and kept afterwards, while the views and listeners
 * are bound again on every onActivityCreated. Pulling the list sends the user token to the server.
 * refreshUserInfoCall, found by method name, then stores the returned user row and redraws the
 * list, or clears the user when Result is -1.
 */
package android.fly.com.flyoa.user;

import android.content.ContentValues;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myview.PullRefreshView;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSetting extends MyFragment {

    PullRefreshView pullRefreshView = null;

    private ListView listView;
    private UserSettingAdapter adapter = null;
    private List<ContentValues> dataList;

    public  UserSetting(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.user_setting, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // The isFirstStart guard lets a return to this fragment reuse the same dataList and
        // adapter. The adapter also gets a reference to this fragment in callObject.
        if(isFirstStart){
            dataList = new ArrayList<>();
            adapter = new UserSettingAdapter(myContext, dataList);
            adapter.callObject = this;
        }
        setNavigationTitle("用户设置");
        setBackButtonDefault();
        listView = (ListView) findViewById(R.id.ListView);
        // The ListView is looked up again each time, but it is given the adapter kept from first
        // start.
        listView.setAdapter(adapter);
        pullRefreshView = (PullRefreshView) findViewById(R.id.PullRefreshView);
        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView view) {
                // The refresh starts 200 ms after the pull rather than inside the listener itself.
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshUserInfo();
                    }
                }, 200);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Taps are ignored unless a user is logged in.
                Log.i("t2",arg2+"");
                if (user.isLogin()) {
                    listBtnClick(arg2);
                }
            }
        });
        if(isFirstStart){
            initDataList();
        }
    }

    /**
     * Position 0 opens bank settings and position 1 opens the password form, and any other
     * position does nothing. These indexes must match the order in which initDataList adds rows.
     */
    public void listBtnClick(int rowNum){
        if(rowNum == 0){
            startFragment(new UserBankSetting());
        }
        if(rowNum == 1){
            startFragment(new UserPassword());
        }
    }

    /**
     * Rebuilds the rows in place in the shared dataList. When checkLogin returns false the list
     * stays empty and no rows show. setList passes in the list the adapter already holds, and
     * notifyDataSetChanged redraws it.
     */
    public void initDataList(){
        try {
            dataList.clear();
            if(user.checkLogin(fragmentManager)){
                ContentValues bankRow = new ContentValues();
                // Icon holds a drawable resource id, which the adapter reads back with
                // getAsInteger.
                bankRow.put("Icon", R.drawable.user_setting_icon1);
                bankRow.put("Name", "设置银行卡");
                dataList.add(bankRow);
                ContentValues passwordRow = new ContentValues();
                passwordRow.put("Icon", R.drawable.user_index_icon3);
                passwordRow.put("Name", "修改密码");
                dataList.add(passwordRow);
            }
            adapter.setList(dataList);
            adapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void refreshUserInfo() {
        // Does nothing when no user is logged in.
        if(user.isLogin()){
            try{
                ContentValues rowUser = user.detail();
                ContentValues requestDataDic = new ContentValues();
                requestDataDic.put("MainUrl", "https://203.0.113.10/");
                requestDataDic.put("LessUrl", "https://api.oaservice.example/");
                requestDataDic.put("ScriptPath", "api/user/Refresh.php");
                requestDataDic.put("Token", rowUser.getAsString("Token"));
                // The request goes out before the loader starts. The reply handler later stops the
                // loader.
                apiRequest.post(requestDataDic, "refreshUserInfoCall");
                loadingView.startAnimation();
            }catch (Exception e){}
        }
    }

    // Invoked by name from apiRequest once the request finishes
    public void refreshUserInfoCall(ContentValues requestDataDic,final String returnText){
        myHandler.post(new Runnable() {
            public void run() {
                // The pull indicator and the loader are stopped first, so they end on every
                // outcome, including empty or unparsable replies.
                pullRefreshView.finishRefresh();
                loadingView.stopAnimation();
                if (returnText.length() != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result")) {
                            // On success the new RowUser is stored and a redraw is posted 500 ms
                            // later. The row data in dataList does not change; only the cells are
                            // rebuilt.
                            if (jsonObject.getInt("Result")==1){
                                if (jsonObject.has("RowUser")) {
                                    JSONObject rowUser= jsonObject.getJSONObject("RowUser");
                                    user.writeUserDic(rowUser);
                                }
                                myHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                },500);

                            } else if (jsonObject.getInt("Result")==-1){
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else {
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                        }
                    } catch (JSONException e) {}
                } else {
                    dropHUD.showNetworkFail();
                }
            }
        });
    }
}
