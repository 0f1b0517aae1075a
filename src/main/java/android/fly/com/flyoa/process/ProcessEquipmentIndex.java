/*
 * Supplies the office-equipment specifics to ProcessBaseRequest: initPage sets the list adapter,
 * the title, the form layout and the list and submit script paths. setPageControl binds the form
 * fields. submitCheck validates them and copies them into requestDataDic. clearInput empties them.
 * Clicks on a list item open ProcessEquipmentShow, and clicks on a status row open
 * ProcessDealRecordList.
 */
package android.fly.com.flyoa.process;

import android.fly.com.flyoa.R;
import android.fly.com.flyoa.inc.MyFunction;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ProcessEquipmentIndex extends ProcessBaseRequest {

    private EditText equipmentNameEditText = null;
    private EditText equipmentCountEditText = null;
    private EditText specificationEditText = null;
    private EditText markEditText = null;

    protected void initPage() {
        adapter = new ProcessEquipmentAdapter(myContext, dataList);
        // Setting callObject to this is what lets the adapter's reflective status-row click reach
        // statusNameRowOnClick in this class.
        adapter.callObject = this;
        navigationTitle = "办公用品申请";
        layoutResource = R.layout.process_form_equipment;
        listApiUrl = "api/oa/process/ProcessEquipmentList.php";
        submitApiUrl = "api/oa/process/ProcessEquipmentAdd.php";
    }

    protected void setPageControl() {
        TextView userNameTextView = (TextView) scrollView.findViewById(R.id.UserNameTextView);
        // The applicant name comes from the static user dictionary, not from an input field.
        String userName = MyFunction.userDic.get("Name").toString();
        userNameTextView.setText(userName);
        equipmentNameEditText = (EditText) scrollView.findViewById(R.id.EquipmentNameEditText);
        equipmentCountEditText = (EditText) scrollView.findViewById(R.id.EquipmentCountEditText);
        specificationEditText = (EditText) scrollView.findViewById(R.id.SpecificationEditText);
        markEditText = (EditText) scrollView.findViewById(R.id.MarkEditText);
        submitButton = (Button) scrollView.findViewById(R.id.SubmitButton);
    }

    /**
     * Returns false when not logged in or when a required field is empty, checking name, count and
     * specification in that order; mark is optional. For example, with the name filled and the
     * count empty, it shows the count prompt, focuses that field, returns false and leaves
     * requestDataDic untouched.
     */
    protected boolean submitCheck() {
        boolean ok = false;
        if (user.isLogin()) {
            if (equipmentNameEditText.getText().length() == 0) {
                dropHUD.showFailText("请输入办公用品名称！");
                equipmentNameEditText.requestFocus();
            } else if (equipmentCountEditText.getText().length() == 0) {
                dropHUD.showFailText("请输入申请数量！");
                equipmentCountEditText.requestFocus();
            } else if (specificationEditText.getText().length() == 0) {
                dropHUD.showFailText("请输入规格！");
                specificationEditText.requestFocus();
            } else {
                // Urgency is fixed to the normal level for every equipment request.
                requestDataDic.put("CriticalName", "正常");
                requestDataDic.put("EquipmentName", equipmentNameEditText.getText().toString());
                requestDataDic.put("EquipmentCount", equipmentCountEditText.getText().toString());
                requestDataDic.put("Specification", specificationEditText.getText().toString());
                requestDataDic.put("Mark", markEditText.getText().toString());
                ok = true;
            }
        }
        return ok;
    }

    public void statusNameRowOnClick(View v) {
        // The tag holds the row ID string that ProcessEquipmentAdapter set just before calling
        // this method.
        String processID = v.getTag().toString();
        Bundle bundle = new Bundle();
        bundle.putString("ProcessID", processID);
        bundle.putString("Mode", "Equipment");
        startFragment(new ProcessDealRecordList(), bundle);
    }

    protected void listOnItemClick(Integer itemID){
        Bundle bundle = new Bundle();
        // The ID is passed as a string because the detail pages read ProcessID as a string and
        // parse it back to an int.
        bundle.putString("ProcessID", itemID.toString());
        startFragment(new ProcessEquipmentShow(), bundle);
    }


    /**
     * Empties all four inputs, including the optional mark, so the next request starts blank.
     */
    protected void clearInput(){
        equipmentNameEditText.setText("");
        equipmentCountEditText.setText("");
        specificationEditText.setText("");
        markEditText.setText("");
    }
}
