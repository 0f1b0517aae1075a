/*
 * Shows the questions of one template for one target user, collects answers through the buttons
 * that UserCommentFormAdapter builds, and submits them. The adapter calls radioBtnClick or
 * checkBoxBtnClick back on this fragment through callObject. Each of those writes the selected
 * answer indices into adapter.selectTitleDic, keyed by question ID, and updates the right button
 * to show answered/total. Submitting is allowed only when the answered count equals the number of
 * loaded questions. After the user confirms, the answers are posted as JSON, and submitDataCall
 * closes the fragment on success and flags the fragment that opened it to reload.
 */
package android.fly.com.flyoa.usercomment;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.myui.MyButton;
import android.fly.com.flyoa.myui.MyDialog;
import android.fly.com.flyoa.myui.MyFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCommentForm extends MyFragment {

    //Variable View
    public Button rightBtn;
    //Variable Normal
    private List<ContentValues> dataList = null;
    private UserCommentFormAdapter adapter = null;
    private int templeteID = 0;
    /**
     * This is the evaluated user's ID, parsed from the ToUserID argument, and it stays 0 if that
     * argument is absent.
     */
    private int toUserID = 0;

    //系统默认，创建View时调用，可以设置rootView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_comment_form, container, false);
    }

    //系统默认，rootView创建后执行，可以进行逻辑代码
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //初始化基础设置
        if (isFirstStart) {
            dataList = new ArrayList<>();
            adapter = new UserCommentFormAdapter(myContext, dataList);
            // The adapter needs this reference so its button listeners can reach radioBtnClick and
            // checkBoxBtnClick by method name.
            adapter.callObject = this;
        }
        Bundle bundle = getArguments();
        if (bundle.containsKey("TempleteID")) {
            templeteID = Integer.parseInt(bundle.getString("TempleteID"));
        }
        if (bundle.containsKey("ToUserID")) {
            toUserID = Integer.parseInt(bundle.getString("ToUserID"));
        }
        //设置页面框架
        setNavigationTitle("互评题目");
        setBackButtonDefault();

        //设置页面内容
        ListView listView = (ListView) findViewById(R.id.ListView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Same end-of-list test as the chooser: the next page loads only when the last row
                // is visible and the adapter has more pages.
                if (totalItemCount > 1 &&
                        firstVisibleItem + visibleItemCount >= totalItemCount &&
                        adapter.hasNextPage()) {
                    loadNextPage();
                }
            }
        });
        //初始加载数据
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadList(1);
            }
        }, 500);
        //右按钮
        rightBtn = (Button) findViewById(R.id.PageRightBtn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("提交");
        rightBtn.setTextColor(getResources().getColorStateList(R.color.selector_btn_darkgray_red));
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightBtnClick();
            }
        });
    }

    /**
     * Among the buttons that share this button's groupTag under the same parent, only the one with
     * the tapped userTag (its answer index) stays selected. The selection is then read back from
     * those views into selectTitleDic. For example, tapping answer 2 of question 7 leaves only
     * that button selected in question 7.
     */
    public void radioBtnClick(View v) {
        MyButton btn = ((MyButton) v);
        List<MyButton> btnArr = MyButton.findAll(btn.groupTag, (View) btn.getParent());
        for (int i = 0; i < btnArr.size(); i++) {
            MyButton thisBtn = btnArr.get(i);
            if (thisBtn.userTag.equals(btn.userTag)) {
                thisBtn.setSelected(true);
            } else {
                thisBtn.setSelected(false);
            }
        }
        // The stored list is read from the buttons' selected state rather than built here, so the
        // map matches what is on screen.
        adapter.selectTitleDic.put(btn.groupTag, MyButton.selectedUserTagArr(btn.groupTag, (View) btn.getParent()));
        setRightBtnTitle();
    }

    public void checkBoxBtnClick(View v) {
        MyButton btn = (MyButton) v;
        // This toggles the tapped box. If the list stored for the question is empty, choosedCount
        // no longer counts that question as answered.
        btn.setSelected(!btn.isSelected());
        adapter.selectTitleDic.put(btn.groupTag, MyButton.selectedUserTagArr(btn.groupTag, (View) btn.getParent()));
        setRightBtnTitle();
    }

    /**
     * Counts the questions whose stored answer list is not empty, e.g. {"3":["0"], "5":[]} gives
     * 1. Keys are not checked against dataList.
     */
    public int choosedCount() {
        int tempCount = 0;
        Iterator<Map.Entry<String, List<String>>> iter = adapter.selectTitleDic.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, List<String>> entry = iter.next();
            entry.getKey();
            List<String> arr = entry.getValue();
            if (arr.size() > 0) {
                tempCount++;
            }
        }
        return tempCount;
    }

    public void setRightBtnTitle() {
        // With 2 of 5 loaded questions answered, the label ends in 2/5.
        rightBtn.setText("提交 " + choosedCount() + "/" + dataList.size());
    }

    public void rightBtnClick() {
        // This compares counts, not question IDs, so it depends on every key in selectTitleDic
        // being a question in dataList.
        if (choosedCount() != dataList.size()) {
            dropHUD.showFailText("有题目未选答，请检查！");
        } else {
            new MyDialog.Builder(myContext)
                    .setTitle("操作提示")
                    .setMessage("提交后不可更改，确认提交？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The request is built only after the user confirms.
                                    ContentValues rowUser = user.detail();
                                    ContentValues requestDataDic = new ContentValues();
                                    requestDataDic.put("MainUrl", "https://203.0.113.10/");
                                    requestDataDic.put("LessUrl", "https://api.oa-service.example/");
                                    requestDataDic.put("ScriptPath", "api/oa/UserComment.php");
                                    requestDataDic.put("Token", rowUser.getAsString("Token"));
                                    requestDataDic.put("Action", "UserCommentAdd");
                                    requestDataDic.put("TempleteID", templeteID);
                                    requestDataDic.put("ToUserID", toUserID);
                                    // ChooseData is selectTitleDic as JSON: each question ID maps
                                    // to the list of its chosen answer indices as strings.
                                    requestDataDic.put("ChooseData", myFunc.hashMapToJSONObject(adapter.selectTitleDic).toString());
                                    // The spinner starts before the post and is stopped first
                                    // thing in submitDataCall.
                                    loadingView.startAnimation();
                                    apiRequest.post(requestDataDic, "submitDataCall");
                                }
                            }).create().show();
        }
    }

    public void submitDataCall(final ContentValues requestDataDic, final String returnText) {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                // The spinner is stopped unconditionally here, unlike loadListCall, which checks
                // isStarting first.
                loadingView.stopAnimation();
                if (returnText.length() != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result")) {
                            if (jsonObject.getInt("Result") == 1) {
                                // The opening fragment reloads on its next back-stack change (see
                                // UserCommentChooseUser), and this form is then removed.
                                fromFragment.isNeedToRefresh = true;
                                closeFragment();
                            } else if (jsonObject.getInt("Result") == -1) {
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else {
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                        }
                    } catch (JSONException e) {

                    }
                } else {
                    dropHUD.showNetworkFail();
                }
            }
        });
    }

    //分页加载函数
    public void loadNextPage() {
        try {
            if (adapter.hasNextPage()) {
                loadList(adapter.getNextPage());
            }
        } catch (Exception e) {
        }
    }

    //加载列表函数
    public void loadList(int page) {
        // Same guard as the chooser: there is no request without a network or while a load is
        // running. The spinner started after the request marks the load as running.
        if (!myFunc.isEnableInternet(myContext)) {
            dropHUD.showNoNetworkFail();
        } else if (!loadingView.isStarting) {
            ContentValues rowUser = user.detail();
            ContentValues requestDataDic = new ContentValues();
            requestDataDic.put("MainUrl", "https://203.0.113.10/");
            requestDataDic.put("LessUrl", "https://api.oa-service.example/");
            requestDataDic.put("ScriptPath", "api/oa/UserComment.php");
            requestDataDic.put("Token", rowUser.getAsString("Token"));
            requestDataDic.put("Action", "TempleteQuestionList");
            requestDataDic.put("TempleteID", templeteID);
            //2、发送请求，返回调用
            apiRequest.get(requestDataDic, "loadListCall");
            loadingView.startAnimation();
        }
    }

    //加载列表回调函数
    public void loadListCall(final ContentValues requestDataDic, final String returnText) {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (returnText.length() != 0) {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result")) {
                            if (jsonObject.getInt("Result") == 1) {
                                if (jsonObject.has("RowUser")) {
                                    JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                                    user.writeUserDic(rowUser);
                                }
                                JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
                                // Each successful reply replaces the questions. selectTitleDic is
                                // not cleared here, so answers chosen earlier stay and are still
                                // counted.
                                adapter.setPageArrDefault();
                                dataList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    dataList.add(myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i)));
                                }
                                adapter.setList(dataList);
                                adapter.notifyDataSetChanged();
                                // Recomputes the label once the question total is known, e.g. 0
                                // answered of 4 loaded.
                                setRightBtnTitle();
                            } else if (jsonObject.getInt("Result") == -1) {
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else {
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                        }
                    } else {
                        dropHUD.showNetworkFail();
                    }
                } catch (Exception e) {
                    System.out.println("loadListCall Exception A:" + e);
                } finally {
                    // Runs in finally so a parse error still stops the spinner and frees the
                    // loading guard.
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }

}
