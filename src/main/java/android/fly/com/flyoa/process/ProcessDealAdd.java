/*
 * A fragment where the user records a decision on a process: they pick pass or reject, type an
 * opinion, confirm, and the choice is sent to the server. onActivityCreated reads the process ID
 * and mode from the arguments and sets up the result picker and the submit button. submitRequest
 * checks the input and asks for confirmation, submitData builds and posts the request, and
 * submitDataCall handles the reply. The picker and the text field are shared state that is read
 * only at submit time. The loading animation started by submitData is what stops a second request
 * while one is pending.
 */
package android.fly.com.flyoa.process;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.myui.MyButton;
import android.fly.com.flyoa.myui.MyDialog;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myview.PopView;
import android.fly.com.flyoa.myview.SelectView;
import android.fly.com.flyoa.myview.SelectViewListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessDealAdd extends MyFragment {
    /**
     * Single-select picker for the result; its first selected title is sent as DealResultName.
     */
    private SelectView dealResultSelectView = null;
    private EditText dealContentEditText = null;
    /**
     * Read from the ProcessID argument and sent as ProcessTableID; stays 0 when that argument is
     * absent.
     */
    private int processID = 0;
    /**
     * Sent to the server unchanged as Mode; stays empty when the argument is absent.
     */
    private String mode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.process_deal_add, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setNavigationTitle("流程处理");
        setBackButtonDefault();

        Bundle bundle = getArguments();
        if(bundle.containsKey("ProcessID")) {
            // The ID arrives as a string, so a non-numeric value makes parseInt throw
            // NumberFormatException here.
            processID = Integer.parseInt(bundle.getString("ProcessID"));
        }
        if(bundle.containsKey("Mode")) {
            mode = bundle.getString("Mode");
        }

        dealContentEditText = (EditText) findViewById(R.id.DealContentEditText);
        // Prefilled with the opinion text that matches the preselected first option.
        dealContentEditText.setText("同意申请！");

        dealResultSelectView = (SelectView) findViewById(R.id.DealResultSelectView);
        dealResultSelectView.itemTitleArr = myFunc.strArrToList(new String[]{"通过", "驳回"});
        // Indices are kept as strings; adding "0" preselects the first title, so a result is
        // chosen before the user touches the picker.
        dealResultSelectView.itemSelectedIndexArr = new ArrayList<String>();
        dealResultSelectView.itemSelectedIndexArr.add("0");
        dealResultSelectView.itemPopTitle = "请选择处理结果";
        dealResultSelectView.itemPerRowBtnCount = 1;
        dealResultSelectView.itemTitleMinWidth = 100;
        // The picker shows its choices in the layout's PopView.
        dealResultSelectView.itemPopView = (PopView)findViewById(R.id.PopView);
        dealResultSelectView.setSingleSelect();
        dealResultSelectView.reloadData();
        dealResultSelectView.setSelectViewListener(new SelectViewListener() {
            @Override
            public void selectViewPopViewWillShow() {

            }

            @Override
            public void selectViewPopViewDidShow() {

            }

            @Override
            public void selectViewPopViewWillHidden() {

            }

            @Override
            public void selectViewPopViewDidHidden() {

            }

            @Override
            public void selectViewItemSelectedChange() {
                // Each change of choice overwrites the opinion with the text for that choice,
                // discarding anything the user typed. With single selection, element 0 is the only
                // chosen title.
                if (dealResultSelectView.itemSelectedTitleArr().get(0).toString().equals("通过")) {
                    dealContentEditText.setText("同意申请！");
                } else {
                    dealContentEditText.setText("不同意申请！");
                }
            }

            @Override
            public boolean selectViewItemAllowClick(MyButton btn) {
                // No option is ever blocked from being clicked.
                return true;
            }
        });

        Button submitButton = (Button) findViewById(R.id.SubmitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRequest();
            }
        });

        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 500);
    }

    public void clearInput() {
        dealContentEditText.setText("");
    }

    public void submitRequest() {
        // Returns silently when no user is logged in.
        if (!user.isLogin()) {
            return;
        }
        // An opinion the user has cleared is rejected here, and focus moves back to the field so
        // it can be filled in.
        if (dealContentEditText.getText().length() == 0) {
            dropHUD.showFailText("请输入处理意见！");
            dealContentEditText.requestFocus();
        } else {
            try {
                hideKeyboard();
                MyDialog dialog = new MyDialog.Builder(myContext)
                        .setTitle("操作提示")
                        .setMessage("确认提交？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // Only the confirm button reaches submitData; cancel just closes
                                // the dialog.
                                submitData();
                            }
                        }).create();
                dialog.show();
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    public void submitData() {
        // Without a connection the user gets a no-network message and nothing is sent.
        if (!myFunc.isEnableInternet(myContext)) {
            dropHUD.showNoNetworkFail();
        } else if (!loadingView.isStarting) {
            ContentValues requestDataDic = new ContentValues();
            ContentValues rowUser = user.detail();
            requestDataDic.put("MainUrl", "https://203.0.113.10/");
            requestDataDic.put("LessUrl", "https://api.oa-service.example/");
            // The stored user's token goes with the request.
            requestDataDic.put("Token", rowUser.getAsString("Token"));
            requestDataDic.put("ScriptPath", "api/oa/process/ProcessDealAdd.php");

            requestDataDic.put("ProcessTableID", processID);
            requestDataDic.put("Mode", mode);
            requestDataDic.put("DealResultName", dealResultSelectView.itemSelectedTitleArr().get(0));
            requestDataDic.put("DealContent", dealContentEditText.getText().toString());
            // The second argument names submitDataCall, the method that receives the reply text.
            apiRequest.post(requestDataDic, "submitDataCall");
            loadingView.startAnimation();
        }
    }

    public void submitDataCall(final ContentValues requestDataDic, final String returnText) {
        // Every UI change for the reply runs through myHandler.
        myHandler.post(new Runnable() {
            public void run() {
                loadingView.stopAnimation();
                // An empty reply is treated as a network failure.
                if (returnText.length() != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result")) {
                            // A Result of 1 is success; any other value shows the server's
                            // Message. A reply without Result only stops the animation.
                            if (jsonObject.getInt("Result") == 1) {
                                if (jsonObject.has("RowUser")) {
                                    JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                                    // A RowUser object in a successful reply replaces the stored
                                    // user data.
                                    user.writeUserDic(rowUser);
                                }
                                dropHUD.showSuccessText(jsonObject.getString("Message"));
                                clearInput();
                                closeFragment();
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
}
