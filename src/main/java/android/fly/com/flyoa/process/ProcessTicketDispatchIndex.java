/*
 * Handles the ticket dispatch request form. initPage fills in the inherited adapter, title, layout
 * and endpoint fields. setPageControl binds the form's views, and submitCheck validates them and
 * copies them into the inherited requestDataDic. Choosing a district in the address pop-up writes
 * "province city area" into the district field and calls loadGoodsList; its reply is handled in
 * loadGoodsListCall on myHandler, which refills the goods-type choices. goodsNameListArr is the
 * same list object the goods SelectView displays, so the callback edits the choices in place and
 * then reloads the view. Taps on list items and status rows open the detail and dealing-record
 * fragments.
 */
package android.fly.com.flyoa.process;

import android.content.ContentValues;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.myview.ChangeAddressPopwindow;
import android.fly.com.flyoa.myview.SelectView;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcessTicketDispatchIndex extends ProcessBaseRequest {

    private EditText contentEditText = null;
    private EditText toMemberMobileEditText = null;
    private EditText quantityEditText = null;
    private EditText markEditText = null;
    private TextView districtTextView = null;
    private SelectView goodsNameSelectView = null;

    @Override
    protected void initPage() {

        // callObject is the target that the adapter's cells call methods on by name, as
        // ProcessVisitAdapter does with statusNameRowOnClick.
        adapter = new ProcessTicketDispatchAdapter(myContext, dataList);
        adapter.callObject = this;

        navigationTitle = "水票派赠申请";
        layoutResource = R.layout.process_form_ticketdispatch;

        // These are relative script paths, in the same form as the ScriptPath value set in
        // loadGoodsList.
        listApiUrl = "api/oa/process/ProcessTicketDispatchList.php";
        submitApiUrl = "api/oa/process/ProcessTicketDispatchAdd.php";

    }

    @Override
    protected void setPageControl() {

        TextView userNameTextView = (TextView) scrollView.findViewById(R.id.UserNameTextView);
        // Assumes MyFunction.userDic already holds a Name entry; the name is only displayed and is
        // not sent by submitCheck.
        String userName =  MyFunction.userDic.get("Name").toString();
        userNameTextView.setText(userName);

        districtTextView = (TextView) scrollView.findViewById(R.id.DistrictTextView);
        districtTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hard-coded starting selection for the pop-up, used when the district field is
                // empty or does not split into exactly three parts.
                String initProvince = "贵州省";
                String initCity = "贵阳市";
                String initArea = "乌当区";
                if (districtTextView.getText().length() > 0) {
                    try {
                        // The field holds the pop-up's own space-separated output: "X Y Z" splits
                        // into three parts and seeds the pop-up with X, Y and Z, while any other
                        // count keeps the defaults above.
                        String[] districtParts = districtTextView.getText().toString().split(" ");
                        if (districtParts.length == 3) {
                            initProvince = districtParts[0];
                            initCity = districtParts[1];
                            initArea = districtParts[2];
                        }
                    } catch (Exception e) {
                    }
                }
                ChangeAddressPopwindow mChangeAddressPopwindow = new ChangeAddressPopwindow(myContext, initProvince, initCity, initArea);
                hideKeyboard();
                mChangeAddressPopwindow.showAtLocation(districtTextView, Gravity.BOTTOM, 0, 0);
                mChangeAddressPopwindow.setAddresskListener(new ChangeAddressPopwindow.OnAddressCListener() {
                    @Override
                    public void onClick(String province, String city, String area) {
                        // Writes the selection in the same space-separated format the click
                        // handler parses above, then fetches goods for that district; the earlier
                        // goods choices stay until the reply arrives.
                        districtTextView.setText(province + " " + city + " " + area);
                        loadGoodsList(province, city, area);
                    }
                });
            }
        });

        // The SelectView is created with one blank title and then pointed at goodsNameListArr, so
        // it starts empty and later edits to this list change its choices directly.
        goodsNameListArr = new ArrayList<String>();
        goodsNameSelectView = setSelectView(R.id.GoodsNameSelectView, "请选择赠票类型", new String[]{""});
        goodsNameSelectView.itemTitleArr = goodsNameListArr;
        goodsNameSelectView.reloadData();

        contentEditText = (EditText) scrollView.findViewById(R.id.ContentEditText);
        toMemberMobileEditText = (EditText) scrollView.findViewById(R.id.ToMemberMobileEditText);
        quantityEditText = (EditText) scrollView.findViewById(R.id.QuantityEditText);
        markEditText = (EditText) scrollView.findViewById(R.id.MarkEditText);

        submitButton = (Button) scrollView.findViewById(R.id.SubmitButton);

        // initForm has an empty body, so nothing is prefilled.
        initForm();
    }

    public void initForm() {

    }

    @Override
    protected boolean submitCheck() {
        // Returns false with no message when the user is not logged in. Otherwise it stops at the
        // first empty required field, shows that field's message, and focuses the field when it is
        // an EditText; the district TextView gets no focus.
        boolean rs = false;
        if (user.isLogin()) {
            if (toMemberMobileEditText.getText().length() == 0) {
                dropHUD.showFailText("请输入受赠人手机号！");
                toMemberMobileEditText.requestFocus();
            } else if (districtTextView.getText().length() == 0) {
                dropHUD.showFailText("请选择所在地区！");
            } else if (quantityEditText.getText().length() == 0) {
                dropHUD.showFailText("请输入派赠数量！");
                quantityEditText.requestFocus();
            }  else if (contentEditText.getText().length() == 0) {
                dropHUD.showFailText("请输入派赠原因！");
                contentEditText.requestFocus();
            } else {
                // Criticality is fixed for this form. The other values are copied as raw text, so
                // Quantity is sent as typed and GoodsName is the first selected title.
                requestDataDic.put("CriticalName", "正常");

                requestDataDic.put("ToMemberMobile", toMemberMobileEditText.getText().toString());
                requestDataDic.put("District", districtTextView.getText().toString());
                requestDataDic.put("GoodsName", goodsNameSelectView.itemSelectedTitleArr().get(0));
                requestDataDic.put("Quantity", quantityEditText.getText().toString());
                requestDataDic.put("Content", contentEditText.getText().toString());
                requestDataDic.put("Mark", markEditText.getText().toString());
                rs = true;
            }
        }
        return rs;
    }

    public void statusNameRowOnClick(View v) {
        // Callers must set the view tag to the process ID string, as ProcessVisitAdapter does
        // before invoking a method of this name.
        String processID = v.getTag().toString();
        Bundle bundle = new Bundle();
        bundle.putString("ProcessID", processID);
        // This is the same Mode value that ProcessTicketDispatchShow passes to
        // ProcessDealRecordList and ProcessDealAdd.
        bundle.putString("Mode", "TicketDispatch");
        startFragment(new ProcessDealRecordList(), bundle);
    }

    @Override
    protected void listOnItemClick(Integer itemID) {
        Bundle bundle = new Bundle();
        // The detail fragment parses this string back into an int.
        bundle.putString("ProcessID", itemID.toString());
        startFragment(new ProcessTicketDispatchShow(), bundle);
    }


    @Override
    protected void clearInput() {
        // The district text and goods selection are kept, so a follow-up request for the same area
        // needs no new goods lookup.
        toMemberMobileEditText.setText("");
        quantityEditText.setText("");
        contentEditText.setText("");
        markEditText.setText("");
    }


    /**
     * Shared with goodsNameSelectView.itemTitleArr; it must be created in setPageControl before
     * loadGoodsListCall can run.
     */
    private List<String> goodsNameListArr;
    public void loadGoodsList(String province, String city, String district) {
        if (!myFunc.isEnableInternet(myContext)) {
            dropHUD.showNoNetworkFail();
        } else {
            final ContentValues rowUser = user.detail();

            // A local map that shadows the inherited requestDataDic, so this lookup leaves the
            // form's submission fields untouched.
            ContentValues requestDataDic = new ContentValues();
            requestDataDic.put("MainUrl", "https://203.0.113.10/");
            requestDataDic.put("LessUrl", "https://api.office-app.example/");
            requestDataDic.put("ScriptPath", "api/oa/process/ProcessTicketDispatchGoodsList.php");
            requestDataDic.put("Token", rowUser.getAsString("Token"));

            requestDataDic.put("Province", province);
            requestDataDic.put("City", city);
            requestDataDic.put("District", district);

            // The callback is passed by name, so loadGoodsListCall must keep that exact name and
            // its (ContentValues, String) parameters.
            apiRequest.get(requestDataDic, "loadGoodsListCall");
            loadingView.startAnimation();
        }
    }
    public void loadGoodsListCall(ContentValues requestDataDic, final String returnText) {
        // The view updates are posted to myHandler so they run on the handler's thread rather than
        // the one delivering the reply.
        myHandler.post(new Runnable() {
            public void run() {
                try {
                    if (returnText.length() != 0) {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result")) {
                            if (jsonObject.getInt("Result") == 1) {
                                JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");

                                // The same selection of item "0" is applied before the list is
                                // cleared and again after reloadData.
                                List<String> selectItemArr = new ArrayList<>();
                                selectItemArr.add("0");
                                goodsNameSelectView.selectItem(selectItemArr);

                                goodsNameListArr.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Only each row's Name is kept; the other fields in the
                                    // response rows are dropped.
                                    ContentValues rowContentValues = myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i));
                                    goodsNameListArr.add(rowContentValues.getAsString("Name"));
                                }
                                goodsNameSelectView.reloadData();
                                goodsNameSelectView.selectItem(selectItemArr);

                            } else if (jsonObject.getInt("Result") == -1) {
                                // Result -1 clears the stored user and runs the login check. Any
                                // other non-1 Result shows the server's Message, and a reply
                                // without Result changes nothing.
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else {
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                        }
                    } else {
                        // An empty reply is treated as a network failure.
                        dropHUD.showNetworkFail();
                    }
                } catch (Exception e) {
                    System.out.println("loadGoodsListCall Exception A:" + e);
                } finally {
                    // Runs on every outcome, parse errors included, so the pull and the loading
                    // animation are always ended after a reply.
                    pullRefreshView.finishRefresh();
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }

}
