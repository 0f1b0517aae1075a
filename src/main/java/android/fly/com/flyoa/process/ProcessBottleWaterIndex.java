/*
 * Runs a supply requisition form together with its list of earlier requests. Loading is a chain:
 * setPageControl fetches the companies, the company reply fetches the departments or areas of the
 * chosen company, and that reply fetches the budget subjects for the chosen department or area.
 * Each step is sent through apiRequest with the name of a handler method. Each handler posts onto
 * myHandler, reads a JSON Result (1 success, -1 lapsed login), refills a list shared with a
 * SelectView and starts the next fetch. The user adds item rows built in code and picks materials
 * in a search screen; updateMaterialCell copies backIndex and materialInfo into the matching row.
 * submitCheck then reads every row by child position into requestDataDic, and listed requests can
 * be withdrawn or re-applied.
 */
package android.fly.com.flyoa.process;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.myui.MyButton;
import android.fly.com.flyoa.myui.MyDialog;
import android.fly.com.flyoa.myview.MyDateEditText;
import android.fly.com.flyoa.myview.PopView;
import android.fly.com.flyoa.myview.SelectView;
import android.fly.com.flyoa.myview.SelectViewListener;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物资领用申请类
 */
public class ProcessBottleWaterIndex extends ProcessBaseRequest {

    /**
     * Material details for one row: updateMaterialCell copies its Name, Num, Spec and Unit into
     * the row whose tag equals backIndex. While it is null, no row is changed.
     */
    public ContentValues materialInfo = null;
    /**
     * Row tag (an iNum value, not a child position) that materialInfo belongs to. Because rows are
     * matched by tag, it still finds the right row after earlier rows have been removed.
     */
    public int backIndex = 0;
    /**
     * When it holds againBack, the delayed back-stack handler refreshes the request list instead
     * of updating a material row.
     */
    protected String backTag = "";
    /**
     * Department names of the selected company. depSelectView.itemTitleArr points at this same
     * list object, so dataDepCall clears and refills it in place; replacing the object would leave
     * the selector showing stale names.
     */
    protected ArrayList<String> depListArr;
    /**
     * Company names, shared with companySelectView in the same way as depListArr, and refilled in
     * place by dataCompanyCall.
     */
    protected ArrayList<String> companyListArr;
    private String depApiUrl;
    private String companyApiUrl;
    private Button addButton = null;
    private MyDateEditText UseDay = null;
    /**
     * True until the first non-empty department reply. That reply preselects the user's own
     * department, binds the department listener exactly once and then clears this flag.
     */
    private Boolean isInitDepSelect;
    /**
     * True until the first non-empty company reply. That reply preselects the user's company,
     * binds the company listener once and clears the flag; the area radio branch also reads it.
     */
    private Boolean isInitCompanySelect;
    /**
     * Tag for the next row built by addListView. It is incremented after each completed row and
     * never decremented or reset, so tags stay unique after rows are removed or the form is
     * cleared.
     */
    private int iNum = 0;
    private SelectView companySelectView;
    private SelectView depSelectView;
    /**
     * Budget subject names for the current department or area. Every row's subject SelectView
     * holds this list object, and the add button refuses to build rows while it is empty.
     */
    protected ArrayList<String> designListArr;
    private RadioGroup isAreaGroup;
    /**
     * 0 for the department branch, 1 for the area branch. It decides which list is reloaded after
     * a company change, which subject endpoint is called, which selector is validated and what is
     * sent as DepName and IsArea.
     */
    private int isArea;
    private String areaApiUrl;
    /**
     * One-time flag like isInitDepSelect, for the first non-empty area reply.
     */
    private Boolean isInitAreaSelect;
    protected ArrayList<String> areaListArr;
    private SelectView areaSelectView = null;
    private String areaObjectListApiUrl;

    @Override
    protected void initPage() {
        // Sets up the inherited adapter, title, layout and endpoints. The adapter is given this
        // object as callObject. The area endpoints and list are prepared here as well, so the
        // radio handler can switch to area mode at any time.
        adapter = new ProcessBottleWaterAdapter(myContext, dataList);
        adapter.callObject = this;
        navigationTitle = "物资领用申请";
        layoutResource = R.layout.process_form_bottlewater;
        listApiUrl = "api/oa/process/ProcessBottleWaterList.php";
        objectApiUrl = "api/oa/process/ProcessBudgetDesignObject.php";
        submitApiUrl = "api/oa/process/ProcessBottleWaterAdd.php";
        depApiUrl = "api/oa/process/ProcessBudgetDesignDep.php";
        companyApiUrl = "api/oa/process/ProcessBudgetDesign.php";
        designListArr = new ArrayList<>();
        depListArr = new ArrayList<>();
        companyListArr = new ArrayList<>();
        isInitCompanySelect = true;
        isInitDepSelect = true;
        areaApiUrl = "api/oa/process/ProcessBudgetDesignArea.php";
        areaObjectListApiUrl = "api/oa/process/ProcessBudgetDesignObjectArea.php";
        isInitAreaSelect = true;
        areaListArr = new ArrayList<>();
    }

    @Override
    protected void setPageControl() {
        //设置姓名
        TextView userNameTextView = (TextView) scrollView.findViewById(R.id.UserNameTextView);
        String userName = MyFunction.userDic.get("Name").toString();
        userNameTextView.setText(userName);

        // The initial title array holds only the user's own company, so the field shows it before
        // any list arrives. itemTitleArr is then pointed at companyListArr, which the company
        // reply fills.
        this.companySelectView = setSelectView(R.id.CompanyNameSelectView,"请选择所在公司",new String[]{user.detail().getAsString("CompanyName")});
        this.companySelectView.itemTitleArr = this.companyListArr;

        // Department and area selectors start with a single empty title until their lists load.
        this.depSelectView = setSelectView(R.id.DepNameSelectView,"请选择所在部门",new String[]{""});
        this.depSelectView.itemTitleArr = this.depListArr;


        //类型选择-是部门还是片区
        this.isArea = 0;
        // Department mode (isArea 0) is the default. The area selector is still created now so the
        // radio handler can show it at once.
        this.areaSelectView = setSelectView(R.id.AreaNameSelectView,"请选择所在片区",new String[]{""});
        this.areaSelectView.itemTitleArr = this.areaListArr;

        this.isAreaGroup = (RadioGroup) this.scrollView.findViewById(R.id.IsAreaGroup);
        final RadioButton areaRadio = (RadioButton) this.scrollView.findViewById(R.id.IsAreaRadio);
        final RadioButton depRadio = (RadioButton) this.scrollView.findViewById(R.id.IsDepRadio);
        // Every switch between department and area discards the loaded subjects and all item rows,
        // because subjects depend on the branch. It then toggles which selector is visible, sets
        // isArea and loads the list for the new branch.
        this.isAreaGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {//绑定监听器
            //在选中的一个项目发生变化时，执行以下方法，其中的checkedId值代表的是选中的项的ID值
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                designListArr.clear();
                applyListLinearLayout.removeAllViews();
                if(depRadio.getId() == checkedId){
                    areaSelectView.setVisibility(View.GONE);
                    depSelectView.setVisibility(View.VISIBLE);
                    isArea = 0;
                    if(!isInitDepSelect){
                        // Once isInitDepSelect is false, the currently selected company is sent;
                        // before that, the user's own company name from the stored user row is
                        // sent.
                        getDepData(companySelectView.itemSelectedTitleArr().get(0));
                    }else{
                        getDepData(user.detail().getAsString("CompanyName"));
                    }
                }
                if(areaRadio.getId() == checkedId){
                    depSelectView.setVisibility(View.GONE);
                    areaSelectView.setVisibility(View.VISIBLE);
                    isArea = 1;
                    if(!isInitCompanySelect){
                        // For the area branch, isInitCompanySelect decides between the selected
                        // company and the user's own company name.
                        getAreaData(companySelectView.itemSelectedTitleArr().get(0));
                    }else{
                        getAreaData(user.detail().getAsString("CompanyName"));
                    }
                }
            }
        });

        //初始化领用日期
        UseDay = (MyDateEditText) this.scrollView.findViewById(R.id.GetTimeEditText);
        // The pickup date field starts at today's date as built by initDateEditText.
        UseDay.setText(initDateEditText());

        // Container of the item rows built by addListView; updateMaterialCell, submitCheck and
        // clearInput all walk or clear its children.
        this.applyListLinearLayout = (LinearLayout) this.scrollView.findViewById(R.id.AddLinearLayout);//初始化用品的ListView
        this.addButton = (Button) this.scrollView.findViewById(R.id.AddButton);
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row needs a subject to choose from, so adding is refused until
                // budgetDesignDataListCall has filled designListArr. The area reply also empties
                // it when a company has no areas.
                if(designListArr.size() == 0){
                    dropHUD.showFailText("新增失败，不存在可用科目！");
                }else{
                    addListView();
                }
            }
        });

        this.submitButton = (Button) this.scrollView.findViewById(R.id.SubmitButton);
        // Starts the load chain: companies, then departments (or areas), then subjects.
        this.getCompanyData();
    }
    //获取当前所在公司的页面数据
    public void getCompanyData(){
        // Without a network connection only a notice is shown and nothing is requested.
        if (!myFunc.isEnableInternet(this.myContext)) {
            this.dropHUD.showNoNetworkFail();
            return;
        }
        // While another request's loading animation runs, this fetch is dropped silently. The
        // chained fetches are started from the handlers' finally blocks after stopAnimation, which
        // is what lets each next request through.
        if (loadingView.isStarting) {
            return;
        }
        final ContentValues rowUser = user.detail();
        ContentValues companyDataDic = new ContentValues();
        // Each request carries two base URLs, the stored user's token and the script path of the
        // endpoint.
        companyDataDic.put("MainUrl", "https://203.0.113.10/");
        companyDataDic.put("LessUrl", "https://api.oa-service.example/");
        companyDataDic.put("Token", rowUser.getAsString("Token"));
        companyDataDic.put("ScriptPath", this.companyApiUrl);
        // The second argument names the handler method, dataCompanyCall, which takes the request
        // values and the raw reply text.
        apiRequest.get(companyDataDic, "dataCompanyCall");
        // The animation starts after dispatch and doubles as the busy flag tested above.
        loadingView.startAnimation();
    }
    /**
     * Handles the company reply on myHandler. Empty text shows a network failure, and a missing
     * Result returns early. Result 1 refreshes the stored user from RowUser when present and
     * rebuilds companyListArr from each ResultArr entry's Name. -1 clears the user and shows the
     * login, and any other value shows the server Message.
     */
    public void dataCompanyCall(final ContentValues requestDataDic, final String returnText) {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (returnText.length() != 0) {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (!jsonObject.has("Result")) {
                            return;
                        }
                        if (jsonObject.getInt("Result") == 1) {
                            if (jsonObject.has("RowUser")) {
                                JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                                user.writeUserDic(rowUser);
                            }
                            JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
                            List<String> companyItemArr = new ArrayList<>();
                            companyItemArr.add("0");
                            // Cleared and refilled in place because companySelectView refers to
                            // this same list object.
                            companyListArr.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ContentValues rowItem = myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i));
                                companyListArr.add(rowItem.getAsString("Name"));
                            }
                        } else if (jsonObject.getInt("Result") == -1) {
                            user.clearUserDic();
                            user.checkLogin(fragmentManager);
                        } else {
                            dropHUD.showFailText(jsonObject.getString("Message"));
                        }
                    } else {
                        dropHUD.showNetworkFail();
                    }
                } catch (Exception e) {
                    // Parse errors are only printed; the finally block below still runs.
                    System.out.println("budgetDesignDataListCall Exception A:" + e);

                } finally {
                    // Runs on every path, including the early return and parse errors, so the
                    // spinner always stops and the selector is redrawn from the current list.
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                    companySelectView.reloadData();
                    // Only the first non-empty reply preselects and binds the listener. The flag
                    // is cleared before binding, so any later reply takes the else branch.
                    if(isInitCompanySelect && companyListArr.size() != 0){
                        //默认选择为自己所在的公司
                        isInitCompanySelect = false;
                        List<String> selectCompanyItemArr = new ArrayList<>();
                        // The user's company name is looked up in the loaded list, and its
                        // position is passed as a string, the form selectItem takes indexes in.
                        int index = myFunc.getListIndex(companyListArr,user.detail().getAsString("CompanyName"));
                        selectCompanyItemArr.add(""+index);
                        companySelectView.selectItem(selectCompanyItemArr);

                        //绑定监听器
                        companySelectView.setSelectViewListener(new SelectViewListener() {
                            // Set once, when the listener is created right after the preselection,
                            // so it starts as the user's company and afterwards holds the company
                            // last confirmed.
                            String CompanyName = companySelectView.itemSelectedTitleArr().get(0);
                            @Override
                            public boolean selectViewItemAllowClick(MyButton btn) {
                                return true;
                            }

                            @Override
                            public void selectViewPopViewWillShow() {

                            }

                            @Override
                            public void selectViewPopViewWillHidden() {

                            }

                            @Override
                            public void selectViewPopViewDidShow() {

                            }

                            @Override
                            public void selectViewPopViewDidHidden() {
                                //判断公司是否真的有切换
                                if(!CompanyName.equals(companySelectView.itemSelectedTitleArr().get(0))){
                                    CompanyName = companySelectView.itemSelectedTitleArr().get(0);
                                    if(isArea == 0){
                                        getDepData(CompanyName);
                                    }else{
                                        getAreaData(CompanyName);
                                    }

                                }
                            }

                            @Override
                            public void selectViewItemSelectedChange() {
                                // A different company prompts a warning that switching clears the
                                // item rows. Cancel re-selects the previous company by its
                                // position in companyListArr. Confirm resets the department or
                                // area selector to index 0 and removes every row.
                                if(!CompanyName.equals(companySelectView.itemSelectedTitleArr().get(0))){
                                    new MyDialog.Builder(myContext)
                                            .setTitle("警告提示")
                                            .setMessage("切换公司将会清除现有报销明细")
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    List<String> selectCompanyItemArr = new ArrayList<>();
                                                    int index = myFunc.getListIndex(companyListArr,CompanyName);
                                                    selectCompanyItemArr.add(""+index);
                                                    companySelectView.selectItem(selectCompanyItemArr);
                                                }
                                            })
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    List<String> selectDepArr = new ArrayList<>();
                                                    selectDepArr.add("0");
                                                    if(isArea == 1){
                                                        areaSelectView.selectItem(selectDepArr);
                                                    }else{
                                                        depSelectView.selectItem(selectDepArr);
                                                    }
                                                    applyListLinearLayout.removeAllViews();

                                                }
                                            }).create().show();
                                }
                            }
                        });
                        // After the first company load, the chain continues with the departments
                        // of the preselected company.
                        getDepData(companySelectView.itemSelectedTitleArr().get(0));
                    }else{
                        // Later replies, and an empty company list, only reset the current
                        // department or area selection to its first entry.
                        List<String> selectDepArr = new ArrayList<>();
                        selectDepArr.add("0");
                        if(isArea == 0){
                            depSelectView.selectItem(selectDepArr);
                        }else{
                            areaSelectView.selectItem(selectDepArr);
                        }

                    }
                }
            }
        });

    }


    //获取部门
    public void getDepData(String CompanyName){
        if (!myFunc.isEnableInternet(this.myContext)) {
            this.dropHUD.showNoNetworkFail();
            return;
        }
        if (loadingView.isStarting) {
            return;
        }
        // Same guards as getCompanyData. The company name is sent so the reply, handled by
        // dataDepCall, lists that company's departments.
        final ContentValues rowUser = user.detail();
        ContentValues depDataDic = new ContentValues();
        depDataDic.put("MainUrl", "https://203.0.113.10/");
        depDataDic.put("LessUrl", "https://api.oa-service.example/");
        depDataDic.put("Token", rowUser.getAsString("Token"));
        depDataDic.put("CompanyName", CompanyName);
        depDataDic.put("ScriptPath", this.depApiUrl);
        apiRequest.get(depDataDic, "dataDepCall");
        loadingView.startAnimation();
    }

    /**
     * Same reply handling as dataCompanyCall, but it fills depListArr and chains on to the subject
     * fetch.
     */
    public void dataDepCall(final ContentValues requestDataDic, final String returnText) {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (returnText.length() != 0) {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (!jsonObject.has("Result")) {
                            return;
                        }
                        if (jsonObject.getInt("Result") == 1) {
                            if (jsonObject.has("RowUser")) {
                                JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                                user.writeUserDic(rowUser);
                            }
                            JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
                            List<String> depItemArr = new ArrayList<>();
                            depItemArr.add("0");
                            // Refilled in place because depSelectView holds this list object.
                            depListArr.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ContentValues rowItem = myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i));
                                depListArr.add(rowItem.getAsString("Name"));
                            }
                        } else if (jsonObject.getInt("Result") == -1) {
                            user.clearUserDic();
                            user.checkLogin(fragmentManager);
                        } else {
                            dropHUD.showFailText(jsonObject.getString("Message"));
                        }
                    } else {
                        dropHUD.showNetworkFail();
                    }
                } catch (Exception e) {
                    System.out.println("budgetDesignDataListCall Exception A:" + e);

                } finally {
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                    depSelectView.reloadData();
                    // On the first non-empty reply, the user's own DepName from the stored user
                    // row is preselected, the listener is bound once and that department's
                    // subjects are loaded.
                    if(isInitDepSelect && depListArr.size() != 0){
                        //默认选择为自己所在的部门
                        isInitDepSelect = false;
                        List<String> selectDepItemArr = new ArrayList<>();

                        int index = myFunc.getListIndex(depListArr,user.detail().getAsString("DepName"));
                        selectDepItemArr.add(""+index);
                        depSelectView.selectItem(selectDepItemArr);

                        //绑定监听器
                        depSelectView.setSelectViewListener(new SelectViewListener() {
                            // Department last confirmed, captured when the listener is built just
                            // after the preselection.
                            String DepName = depSelectView.itemSelectedTitleArr().get(0);
                            @Override
                            public boolean selectViewItemAllowClick(MyButton btn) {
                                return true;
                            }

                            @Override
                            public void selectViewPopViewWillShow() {

                            }

                            @Override
                            public void selectViewPopViewWillHidden() {

                            }

                            @Override
                            public void selectViewPopViewDidShow() {

                            }

                            @Override
                            public void selectViewPopViewDidHidden() {
                                // Syncs DepName to the current selection. It then always reloads
                                // subjects when the popup closes, even if the department is
                                // unchanged, so designListArr follows what is shown.
                                if(!DepName.equals(depSelectView.itemSelectedTitleArr().get(0))){
                                    DepName = depSelectView.itemSelectedTitleArr().get(0);
                                }
                                //获取对应科目列表
                                getBudgetDesignListData(DepName);
                            }

                            @Override
                            public void selectViewItemSelectedChange() {
                                // A different department prompts a warning that the rows will be
                                // cleared. Cancel restores the previous department by its index in
                                // depListArr. Confirm removes every row and keeps the new choice.
                                if(!DepName.equals(depSelectView.itemSelectedTitleArr().get(0))){
                                    new MyDialog.Builder(myContext)
                                            .setTitle("警告提示")
                                            .setMessage("切换部门将会清除现有报销明细")
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    List<String> selectDepItemArr = new ArrayList<>();
                                                    int index = myFunc.getListIndex(depListArr,DepName);
                                                    selectDepItemArr.add(""+index);
                                                    depSelectView.selectItem(selectDepItemArr);
                                                }
                                            })
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    applyListLinearLayout.removeAllViews();
                                                }
                                            }).create().show();
                                }
                            }
                        });
                        getBudgetDesignListData(depSelectView.itemSelectedTitleArr().get(0));
                    }else{
                        // Later replies, for example after a company switch, select the first
                        // department and load its subjects. With no departments, no subject
                        // request is made.
                        List<String> selectDepArr = new ArrayList<>();
                        selectDepArr.add("0");
                        depSelectView.selectItem(selectDepArr);
                        if(depListArr.size() != 0) getBudgetDesignListData(depSelectView.itemSelectedTitleArr().get(0));
                    }
                }
            }
        });

    }

    //获取片区列表
    public void getAreaData(String CompanyName){
        if (!myFunc.isEnableInternet(this.myContext)) {
            this.dropHUD.showNoNetworkFail();
            return;
        }
        if (loadingView.isStarting) {
            return;
        }
        // Same guards and token handling as the other fetches. The company name decides which
        // areas come back, handled by dataAreaCall.
        final ContentValues rowUser = user.detail();
        ContentValues areaDataDic = new ContentValues();
        areaDataDic.put("MainUrl", "https://203.0.113.10/");
        areaDataDic.put("LessUrl", "https://api.oa-service.example/");
        areaDataDic.put("Token", rowUser.getAsString("Token"));
        areaDataDic.put("CompanyName", CompanyName);
        areaDataDic.put("ScriptPath", this.areaApiUrl);
        apiRequest.get(areaDataDic, "dataAreaCall");
        loadingView.startAnimation();
    }
    /**
     * Like dataDepCall, but for areas, with an extra step for a company that has no areas.
     */
    public void dataAreaCall(final ContentValues requestDataDic, final String returnText) {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (returnText.length() != 0) {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (!jsonObject.has("Result")) {
                            return;
                        }
                        if (jsonObject.getInt("Result") == 1) {
                            if (jsonObject.has("RowUser")) {
                                JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                                user.writeUserDic(rowUser);
                            }
                            JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
                            List<String> areaItemArr = new ArrayList<>();
                            areaItemArr.add("0");
                            areaListArr.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ContentValues rowItem = myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i));
                                areaListArr.add(rowItem.getAsString("Name"));
                            }
                            // With no areas, the selector points at a one-item placeholder list
                            // meaning that there is no area, and designListArr is emptied so no
                            // rows can be added. Otherwise it points back at areaListArr, since an
                            // earlier empty reply may have swapped it out.
                            if(areaListArr.size() == 0){
                                List<String> defaultTitleArr = new ArrayList<>();
                                defaultTitleArr.add("暂无片区");
                                areaSelectView.itemTitleArr = defaultTitleArr;
                                designListArr.clear();
                            }else{
                                areaSelectView.itemTitleArr = areaListArr;
                            }
                        } else if (jsonObject.getInt("Result") == -1) {
                            user.clearUserDic();
                            user.checkLogin(fragmentManager);
                        } else {
                            dropHUD.showFailText(jsonObject.getString("Message"));
                        }
                    } else {
                        dropHUD.showNetworkFail();
                    }
                } catch (Exception e) {
                    System.out.println("budgetDesignDataListCall Exception A:" + e);

                } finally {
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                    areaSelectView.reloadData();
                    // The first non-empty reply selects the first area (index 0), not one taken
                    // from the user row. It then binds the listener once and loads that area's
                    // subjects.
                    if(isInitAreaSelect && areaListArr.size()!=0){
                        //默认选择第一个片区
                        isInitAreaSelect = false;
                        List<String> selectAreaArr = new ArrayList<>();
                        selectAreaArr.add("0");
                        areaSelectView.selectItem(selectAreaArr);
                        //绑定监听器
                        areaSelectView.setSelectViewListener(new SelectViewListener() {
                            // Area last confirmed, captured when the listener is bound.
                            String areaName = areaSelectView.itemSelectedTitleArr().get(0);
                            @Override
                            public boolean selectViewItemAllowClick(MyButton btn) {
                                return true;
                            }

                            @Override
                            public void selectViewPopViewWillShow() {

                            }

                            @Override
                            public void selectViewPopViewWillHidden() {

                            }

                            @Override
                            public void selectViewPopViewDidShow() {

                            }

                            @Override
                            public void selectViewPopViewDidHidden() {
                                // Syncs areaName with the selection, then reloads subjects on
                                // every popup close, as the department listener does.
                                if(!areaName.equals(areaSelectView.itemSelectedTitleArr().get(0))){
                                    areaName = areaSelectView.itemSelectedTitleArr().get(0);
                                }
                                //获取对应科目列表
                                getBudgetDesignListData(areaName);
                            }

                            @Override
                            public void selectViewItemSelectedChange() {
                                // A different area prompts a clear-rows warning. Cancel restores
                                // the old area by its index in areaListArr, and confirm removes
                                // every row.
                                if(!areaName.equals(areaSelectView.itemSelectedTitleArr().get(0))){
                                    new MyDialog.Builder(myContext)
                                            .setTitle("警告提示")
                                            .setMessage("切换片区将会清除现有报销明细")
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    List<String> selectDepItemArr = new ArrayList<>();
                                                    int index = myFunc.getListIndex(areaListArr,areaName);
                                                    selectDepItemArr.add(""+index);
                                                    areaSelectView.selectItem(selectDepItemArr);
                                                }
                                            })
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    applyListLinearLayout.removeAllViews();
                                                }
                                            }).create().show();
                                }
                            }
                        });
                        getBudgetDesignListData(areaSelectView.itemSelectedTitleArr().get(0));
                    }else{
                        // Later or empty replies select index 0. With an empty list that index is
                        // the placeholder entry, and no subject fetch follows.
                        List<String> selectAreaArr = new ArrayList<>();
                        selectAreaArr.add("0");
                        areaSelectView.selectItem(selectAreaArr);
                        if(areaListArr.size() != 0) getBudgetDesignListData(areaSelectView.itemSelectedTitleArr().get(0));
                    }
                }
            }
        });

    }


    //获取申请科目列表
    public void getBudgetDesignListData(String DepName){
        if (!myFunc.isEnableInternet(this.myContext)) {
            this.dropHUD.showNoNetworkFail();
            return;
        }
        if (loadingView.isStarting) {
            return;
        }
        // Same network and busy guards as the other fetches; the reply goes to
        // budgetDesignDataListCall.
        final ContentValues rowUser = user.detail();
        ContentValues budgetDesignListDataDic = new ContentValues();
        budgetDesignListDataDic.put("MainUrl", "https://203.0.113.10/");
        budgetDesignListDataDic.put("LessUrl", "https://api.oa-service.example/");
        budgetDesignListDataDic.put("Token", rowUser.getAsString("Token"));
        // The company always comes from the selector, while DepName carries a department name or
        // an area name depending on isArea.
        budgetDesignListDataDic.put("CompanyName", companySelectView.itemSelectedTitleArr().get(0));
        budgetDesignListDataDic.put("DepName", DepName);
        // Mode 0 uses the department subject endpoint and mode 1 the area one; both replies are
        // handled alike.
        if(this.isArea == 0){
            budgetDesignListDataDic.put("ScriptPath", this.objectApiUrl);
        }else{
            budgetDesignListDataDic.put("ScriptPath", this.areaObjectListApiUrl);
        }
        apiRequest.get(budgetDesignListDataDic, "budgetDesignDataListCall");
        loadingView.startAnimation();
    }

    /**
     * Rebuilds designListArr from the Name of each ResultArr entry. The rows' subject selectors
     * share this list object, and a non-empty list is what enables the add button.
     */
    public void budgetDesignDataListCall(final ContentValues requestDataDic, final String returnText) {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (returnText.length() != 0) {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (!jsonObject.has("Result")) {
                            return;
                        }
                        if (jsonObject.getInt("Result") == 1) {
                            if (jsonObject.has("RowUser")) {
                                JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                                user.writeUserDic(rowUser);
                            }
                            JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
                            List<String> designItemArr = new ArrayList<>();
                            designItemArr.add("0");
                            // The list is cleared only on a successful reply, just before
                            // refilling, so after a failure or a -1 reply the previous subjects
                            // remain.
                            designListArr.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ContentValues rowItem = myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i));
                                designListArr.add(rowItem.getAsString("Name"));
                            }
                        } else if (jsonObject.getInt("Result") == -1) {
                            user.clearUserDic();
                            user.checkLogin(fragmentManager);
                        } else {
                            dropHUD.showFailText(jsonObject.getString("Message"));
                        }
                    } else {
                        dropHUD.showNetworkFail();
                    }
                } catch (Exception e) {
                    System.out.println("budgetDesignDataListCall Exception A:" + e);

                } finally {
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }

    //初始化领用日期
    public String initDateEditText() {
        // Reads year, month and day from myFunc.getNowTime, passes month and day through
        // myFunc.formatNumTo2W and joins the three parts with hyphens.
        ContentValues nowTimeContentValues = myFunc.getNowTime();
        int now_year = nowTimeContentValues.getAsInteger("year");
        int now_month = nowTimeContentValues.getAsInteger("month");
        int now_day = nowTimeContentValues.getAsInteger("day");
        String nowDate = now_year + "-" + myFunc.formatNumTo2W(now_month) + "-" + myFunc.formatNumTo2W(now_day);
        return nowDate;
    }

    //点击申请进度条目触发
    public void statusNameRowOnClick(View v) {
        // Public so list rows can call it. The clicked view's tag must hold the process ID, which
        // is sent with Mode BottleWater to the processing-record screen.
        String processID = v.getTag().toString();
        Bundle bundle = new Bundle();
        bundle.putString("ProcessID", processID);
        bundle.putString("Mode", "BottleWater");
        startFragment(new ProcessDealRecordList(), bundle);
    }

    @Override
    protected void listOnItemClick(Integer itemID) {
        // A list item opens the detail screen for its ID.
        Bundle bundle = new Bundle();
        bundle.putString("ProcessID",itemID.toString());
        startFragment(new ProcessBottleWaterShow(),bundle);
    }

    @Override
    protected void clearInput() {
        // Empties the visible rows and the collected detail list. iNum is left as it is, so later
        // rows still get new tags.
        this.applyListLinearLayout.removeAllViews();
        this.ExpenseListDic.clear();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFragmentManagerBackStackChanged() {
        super.onFragmentManagerBackStackChanged();
        // Acts only once this screen is visible again, and does the work 500 ms later on
        // myHandler. When backTag holds againBack, the list is reloaded. Otherwise any material
        // held in materialInfo is copied into its row.
        if(isTrueVisible()){
            //处理物资选择逻辑
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if( backTag == "againBack"){
                        pullRefreshView.finishRefresh();
                        refreshList();

                    }else{
                        updateMaterialCell();
                    }
                }
            }, 500);
        }
    }

    //更新物资cell数据
    private void updateMaterialCell(){
        // Depends on the row layout from addListView. Children 1 to 4 of a row are the name,
        // number, spec and unit lines, and in each line the value view is child 1, after the
        // title.
        LinearLayout cParent,ccMaterialNameParent,ccMaterialNumParent,ccMaterialSpecParent,ccMaterialUnitParent;
        Button cccMaterialNameParent;
        TextView cccMaterialNumParent,cccMaterialSpecParent,cccMaterialUnitParent;

        for (int i=0;i<applyListLinearLayout.getChildCount();i++) {
            cParent = (LinearLayout) applyListLinearLayout.getChildAt(i);
            // The row's tag is the Integer iNum given when it was built. A row is filled only if
            // that tag equals backIndex and a material is present.
            if(((int) cParent.getTag()) == this.backIndex && this.materialInfo != null){
                ccMaterialNameParent = (LinearLayout) cParent.getChildAt(1);
                cccMaterialNameParent = (Button) ccMaterialNameParent.getChildAt(1);
                cccMaterialNameParent.setText(this.materialInfo.getAsString("Name"));

                ccMaterialNumParent = (LinearLayout) cParent.getChildAt(2);
                cccMaterialNumParent = (TextView) ccMaterialNumParent.getChildAt(1);
                cccMaterialNumParent.setText(this.materialInfo.getAsString("Num"));

                ccMaterialSpecParent = (LinearLayout) cParent.getChildAt(3);
                cccMaterialSpecParent = (TextView) ccMaterialSpecParent.getChildAt(1);
                cccMaterialSpecParent.setText(this.materialInfo.getAsString("Spec"));

                ccMaterialUnitParent = (LinearLayout) cParent.getChildAt(4);
                cccMaterialUnitParent = (TextView) ccMaterialUnitParent.getChildAt(1);
                cccMaterialUnitParent.setText(this.materialInfo.getAsString("Unit"));
            }
        }
    }
    //添加报销明细方法区
    @SuppressLint("NewApi")
    private void addListView(){
        // Builds one item row in code. The child order of the row is read back by position
        // elsewhere: 0 subject, 1 material button, 2 number, 3 spec, 4 unit, 5 quantity, 6
        // purpose, 7 remove panel, 8 bottom divider. Inserting or reordering lines here needs the
        // same change in updateMaterialCell and submitCheck.
        try {
            //最外层的View
            ActionBar.LayoutParams mParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
            // 20 dp margins above and below the row, converted to pixels by myFunc.dip2px.
            mParams.setMargins(0, this.myFunc.dip2px(this.myContext, 20),0,this.myFunc.dip2px(this.myContext,20));


            //消除费用科目外部布局
            LinearLayout cellLinearLayout = new LinearLayout(this.myContext);
            cellLinearLayout.setLayoutParams(mParams);
            // The row's stable id, matched by updateMaterialCell and handed to the material
            // search.
            cellLinearLayout.setTag(iNum);
            cellLinearLayout.setOrientation(LinearLayout.VERTICAL);
            // The row is attached before its children are built, so each addView below shows up at
            // once.
            this.applyListLinearLayout.addView(cellLinearLayout);


            //三级间隙布局
            ActionBar.LayoutParams cellParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
            cellParams.setMargins(0, this.myFunc.dip2px(this.myContext, 10), 0, 0);
            //消除费用科目-左-调整位置
            ActionBar.LayoutParams cellLeftParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, 1);
            cellLeftParams.setMargins(0,this.myFunc.dip2px(this.myContext, 10),this.myFunc.dip2px(this.myContext,5),0);
            //消除费用科目-右-调整位置
            ActionBar.LayoutParams cellRightParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, this.myFunc.dip2px(this.myContext, 40), 3);
            cellRightParams.setMargins(this.myFunc.dip2px(this.myContext,5), this.myFunc.dip2px(this.myContext, 10), 0, 0);

            //属性布局
            //费用科目布局
            LinearLayout objectNameLinear = new LinearLayout(getActivity());
            objectNameLinear.setLayoutParams(cellParams);
            objectNameLinear.setPadding(this.myFunc.dip2px(this.myContext, 25), this.myFunc.dip2px(this.myContext, 10), this.myFunc.dip2px(this.myContext, 20), 0);
            objectNameLinear.setOrientation(LinearLayout.HORIZONTAL);
            //费用科目前面标题
            cellLinearLayout.addView(objectNameLinear);
            TextView objectView = new TextView(getActivity());
            objectView.setPadding(0, this.myFunc.dip2px(this.myContext, 5), this.myFunc.dip2px(this.myContext, 5), 0);
            objectView.setLayoutParams(cellLeftParams);
            objectView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            objectView.setText("费用科目：");
            objectView.setTextColor(Color.BLACK);
            objectView.setTextSize(15);
            objectNameLinear.addView(objectView);

            //费用科目下拉选择框
            LayoutInflater sInflater = LayoutInflater.from(this.myContext);
            SelectView selectView = (SelectView) sInflater.inflate(R.layout.public_selectview,objectNameLinear,false);
            selectView.setLayoutParams(cellRightParams);
            // Shares designListArr rather than copying it. Index 0 is preselected, so each new row
            // starts with the first subject chosen.
            selectView.itemTitleArr = this.designListArr;
            selectView.itemSelectedIndexArr = new ArrayList<>();
            selectView.itemSelectedIndexArr.add("0");
            selectView.itemPopTitle = "请选择申请名称";
            selectView.itemPerRowBtnCount = 1;
            selectView.itemTitleMinWidth = 100;
            // The fragment's PopView is looked up and used as this selector's popup.
            selectView.itemPopView = (PopView) findViewById(R.id.PopView);
            selectView.setSingleSelect();
            selectView.reloadData();
            selectView.setTag(iNum);
            selectView.itemTitleLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            selectView.setGravity(Gravity.LEFT|Gravity.TOP);
            //添加到父view
            objectNameLinear.addView(selectView);

            //物资名称布局
            LinearLayout materialNameLinear = new LinearLayout(getActivity());
            materialNameLinear.setLayoutParams(cellParams);
            materialNameLinear.setPadding(this.myFunc.dip2px(this.myContext, 25), this.myFunc.dip2px(this.myContext, 10), this.myFunc.dip2px(this.myContext, 20), 0);
            materialNameLinear.setOrientation(LinearLayout.HORIZONTAL);
            //物资名称布局-标题
            cellLinearLayout.addView(materialNameLinear);
            TextView materialNameTitle = new TextView(getActivity());
            materialNameTitle.setPadding(0, 0, this.myFunc.dip2px(this.myContext, 5), 0);
            materialNameTitle.setLayoutParams(cellLeftParams);
            materialNameTitle.setGravity(Gravity.RIGHT);
            materialNameTitle.setText("物资名称：");
            materialNameTitle.setTextColor(Color.BLACK);
            materialNameTitle.setTextSize(15);
            materialNameLinear.addView(materialNameTitle);
            //物资名称按钮
            Button materialNameBtn = new Button(getActivity());
            materialNameBtn.setLayoutParams(cellRightParams);
            materialNameBtn.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            // submitCheck treats this placeholder text as "no material chosen". updateMaterialCell
            // replaces it with the material name.
            materialNameBtn.setText("点击选择物资");
            materialNameBtn.setTextSize(15);
            // Carries the row id to searchOnClick.
            materialNameBtn.setTag(iNum);
            materialNameBtn.setBackgroundResource(R.color.backColor);
            materialNameLinear.addView(materialNameBtn);
            materialNameBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchOnClick(view);
                }
            });

            //物资编号布局
            LinearLayout materialNumLinear = new LinearLayout(getActivity());
            materialNumLinear.setLayoutParams(cellParams);
            materialNumLinear.setPadding(this.myFunc.dip2px(this.myContext, 25), this.myFunc.dip2px(this.myContext, 10), this.myFunc.dip2px(this.myContext, 20), 0);
            materialNumLinear.setOrientation(LinearLayout.HORIZONTAL);
            //物资编号布局-标题
            cellLinearLayout.addView(materialNumLinear);
            TextView materialNumTitle = new TextView(getActivity());
            materialNumTitle.setPadding(0, 0, this.myFunc.dip2px(this.myContext, 5), 0);
            materialNumTitle.setLayoutParams(cellLeftParams);
            materialNumTitle.setGravity(Gravity.RIGHT);
            materialNumTitle.setText("物资编号：");
            materialNumTitle.setTextColor(Color.BLACK);
            materialNumTitle.setTextSize(15);
            materialNumLinear.addView(materialNumTitle);
            //物资编号-内容
            TextView materialNumEdit = new TextView(getActivity());
            materialNumEdit.setLayoutParams(cellRightParams);
            materialNumEdit.setGravity(Gravity.LEFT|Gravity.TOP);
            materialNumEdit.setTag(iNum);
            materialNumEdit.setTextSize(15);
            materialNumLinear.addView(materialNumEdit);

            //物资规格布局
            LinearLayout materialSpecLinear = new LinearLayout(getActivity());
            materialSpecLinear.setLayoutParams(cellParams);
            materialSpecLinear.setPadding(this.myFunc.dip2px(this.myContext, 25), this.myFunc.dip2px(this.myContext, 10), this.myFunc.dip2px(this.myContext, 20), 0);
            materialSpecLinear.setOrientation(LinearLayout.HORIZONTAL);
            //物资规格布局-标题
            cellLinearLayout.addView(materialSpecLinear);
            TextView materialSpecTitle = new TextView(getActivity());
            materialSpecTitle.setPadding(0, 0, this.myFunc.dip2px(this.myContext, 5), 0);
            materialSpecTitle.setLayoutParams(cellLeftParams);
            materialSpecTitle.setGravity(Gravity.RIGHT);
            materialSpecTitle.setText("物资规格：");
            materialSpecTitle.setTextColor(Color.BLACK);
            materialSpecTitle.setTextSize(15);
            materialSpecLinear.addView(materialSpecTitle);
            //物资规格-内容
            TextView materialSpecText = new TextView(getActivity());
            materialSpecText.setLayoutParams(cellRightParams);
            materialSpecText.setGravity(Gravity.LEFT|Gravity.TOP);
            materialSpecText.setTag(iNum);
            materialSpecText.setTextSize(15);
            materialSpecLinear.addView(materialSpecText);

            //物资单位布局
            LinearLayout materialUnitLinear = new LinearLayout(getActivity());
            materialUnitLinear.setLayoutParams(cellParams);
            materialUnitLinear.setPadding(this.myFunc.dip2px(this.myContext, 25), this.myFunc.dip2px(this.myContext, 10), this.myFunc.dip2px(this.myContext, 20), 0);
            materialUnitLinear.setOrientation(LinearLayout.HORIZONTAL);
            //物资单位布局-标题
            cellLinearLayout.addView(materialUnitLinear);
            TextView materialUnitTitle = new TextView(getActivity());
            materialUnitTitle.setPadding(0, 0, this.myFunc.dip2px(this.myContext, 5), 0);
            materialUnitTitle.setLayoutParams(cellLeftParams);
            materialUnitTitle.setGravity(Gravity.RIGHT);
            materialUnitTitle.setText("物资单位：");
            materialUnitTitle.setTextColor(Color.BLACK);
            materialUnitTitle.setTextSize(15);
            materialUnitLinear.addView(materialUnitTitle);
            //物资单位-内容
            TextView materialUnitText = new TextView(getActivity());
            materialUnitText.setLayoutParams(cellRightParams);
            materialUnitText.setGravity(Gravity.LEFT|Gravity.TOP);
            materialUnitText.setTag(iNum);
            materialUnitText.setTextSize(15);
            materialUnitLinear.addView(materialUnitText);

            //领用数量布局
            LinearLayout useQuantityLinear = new LinearLayout(getActivity());
            useQuantityLinear.setLayoutParams(cellParams);
            useQuantityLinear.setPadding(this.myFunc.dip2px(this.myContext, 25), this.myFunc.dip2px(this.myContext, 10), this.myFunc.dip2px(this.myContext, 20), 0);
            useQuantityLinear.setOrientation(LinearLayout.HORIZONTAL);
            //领用数量布局-标题
            cellLinearLayout.addView(useQuantityLinear);
            TextView quantityTitle = new TextView(getActivity());
            quantityTitle.setPadding(0, 0, this.myFunc.dip2px(this.myContext, 5), 0);
            quantityTitle.setLayoutParams(cellLeftParams);
            quantityTitle.setGravity(Gravity.RIGHT);
            quantityTitle.setText("领用数量：");
            quantityTitle.setTextColor(Color.BLACK);
            quantityTitle.setTextSize(15);
            useQuantityLinear.addView(quantityTitle);
            //领用数量-内容
            EditText quantityEdit = new EditText(getActivity());
            quantityEdit.setLayoutParams(cellRightParams);
            quantityEdit.setGravity(Gravity.LEFT|Gravity.TOP);
            // Only digits and '.' can be typed; submitCheck only checks that something was
            // entered.
            quantityEdit.setKeyListener(DigitsKeyListener.getInstance(".0123456789"));
            quantityEdit.setHint("请输入数量");
            quantityEdit.setTag(iNum);
            quantityEdit.setTextSize(15);
            quantityEdit.setBackgroundResource(R.drawable.shape_border_darkline);
            useQuantityLinear.addView(quantityEdit);

            //领用用途布局
            LinearLayout useKindLinear = new LinearLayout(getActivity());
            useKindLinear.setLayoutParams(cellParams);
            useKindLinear.setPadding(this.myFunc.dip2px(this.myContext, 25), this.myFunc.dip2px(this.myContext, 10), this.myFunc.dip2px(this.myContext, 20), 0);
            useKindLinear.setOrientation(LinearLayout.HORIZONTAL);
            //领用用途布局-标题
            cellLinearLayout.addView(useKindLinear);
            TextView userKindTitle = new TextView(getActivity());
            userKindTitle.setPadding(0, 0, this.myFunc.dip2px(this.myContext, 5), 0);
            userKindTitle.setLayoutParams(cellLeftParams);
            userKindTitle.setGravity(Gravity.RIGHT);
            userKindTitle.setText("领用用途：");
            userKindTitle.setTextColor(Color.BLACK);
            userKindTitle.setTextSize(15);
            useKindLinear.addView(userKindTitle);
            //领用用途-内容
            EditText useKindEdit = new EditText(getActivity());
            useKindEdit.setLayoutParams(cellRightParams);
            useKindEdit.setGravity(Gravity.LEFT|Gravity.TOP);
            useKindEdit.setHint("请输入用途");
            useKindEdit.setTag(iNum);
            useKindEdit.setTextSize(15);
            useKindEdit.setBackgroundResource(R.drawable.shape_border_darkline);
            useKindLinear.addView(useKindEdit);


            //操作面板布局
            LinearLayout moveLinear = new LinearLayout(getActivity());
            moveLinear.setLayoutParams(cellParams);
            moveLinear.setPadding(this.myFunc.dip2px(this.myContext, 25), this.myFunc.dip2px(this.myContext, 10), this.myFunc.dip2px(this.myContext, 20), this.myFunc.dip2px(this.myContext, 20));
            moveLinear.setOrientation(LinearLayout.HORIZONTAL);
            cellLinearLayout.addView(moveLinear);
            //移除按钮
            Button moveButton = new Button(getActivity());
            moveButton.setLayoutParams(cellParams);
            moveButton.setText("移除");
            moveButton.setTextColor(getResources().getColor(R.color.whiteColor));
            moveButton.setBackgroundResource(R.drawable.shape_border_darkline);
            moveButton.setTextSize(15);
            moveLinear.addView(moveButton);

            moveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    new MyDialog.Builder(myContext)
                            .setTitle("操作提示")
                            .setMessage("确认移除？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // v is the remove button. Its parent is the button panel, and
                                    // that panel's parent is the whole row, which is removed from
                                    // the container.
                                    applyListLinearLayout.removeView((LinearLayout) v.getParent().getParent());
                                }
                            }).create().show();

                }
            });

            //下面边线布局
            LinearLayout lineLinear = new LinearLayout(getActivity());
            lineLinear.setLayoutParams(mParams);
            lineLinear.setOrientation(LinearLayout.VERTICAL);
            cellLinearLayout.addView(lineLinear);


            // One-pixel divider, a 10 dp gap in the background colour, then another one-pixel
            // divider close the row.
            ActionBar.LayoutParams lineTopParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, 1);
            View lineTopView = new View(getActivity());
            lineTopView.setLayoutParams(lineTopParams);
            lineTopView.setBackgroundResource(R.color.darkLineColor);
            lineLinear.addView(lineTopView);

            //下面间隔条
            ActionBar.LayoutParams lineTitleParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, this.myFunc.dip2px(this.myContext, 10));
            View lineTitleView = new View(getActivity());
            lineTitleView.setLayoutParams(lineTitleParams);
            lineTitleView.setBackgroundResource(R.color.backColor);
            lineLinear.addView(lineTitleView);

            ActionBar.LayoutParams lineParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, 1);
            View lineView = new View(getActivity());
            lineView.setLayoutParams(lineParams);
            lineView.setBackgroundResource(R.color.darkLineColor);
            lineLinear.addView(lineView);

            // Reached only if the whole row was built without an exception; a thrown exception is
            // caught and printed below.
            iNum++;

        }catch (Exception e){
            System.out.println("add "+e);
        }
    }

    //点击物资查找事件
    public void searchOnClick(View v){
        // Gives a new ProcessBottleWaterSearch the clicked button's row tag as materialIndex
        // before opening it.
        ProcessBottleWaterSearch search = new ProcessBottleWaterSearch();
        search.materialIndex = (int) v.getTag();
        startFragment(search);
    }

    @Override
    protected boolean submitCheck() {
        // Cleared first, so rows collected by an earlier attempt are not sent again.
        ExpenseListDic.clear();
        if (!user.isLogin()) {
            return false;
        }
        // Form-level checks run in order: at least one row, a company, then an area or a
        // department according to isArea. The first failure shows its message and stops.
        if (this.applyListLinearLayout.getChildCount() == 0) {
            dropHUD.showFailText("请添加报销明细！");
            return false;
        }
        if (companySelectView.itemSelectedTitleArr().size() == 0) {
            dropHUD.showFailText("请选择公司！");
            return false;
        }
        if(isArea == 1){
            if (areaSelectView.itemSelectedTitleArr().size() == 0) {
                dropHUD.showFailText("请选择片区！");
                return false;
            }
        }else{
            if (depSelectView.itemSelectedTitleArr().size() == 0) {
                dropHUD.showFailText("请选择部门！");
                return false;
            }
        }


        LinearLayout cParent,ccSelectViewParent,ccQuantityParent,ccUseKindParent,ccMaterialNameParent;
        Button cccMaterialNameParent;
        TextView cccMaterialNumParent;
        EditText cccQuantityParent,cccUseKindParent;
        // Each row is read by child position (0 subject, 1 material, 2 number, 5 quantity, 6
        // purpose) and turned into one JSON object. The first row that fails stops the whole check
        // with a message naming its subject.
        for (int i=0;i<this.applyListLinearLayout.getChildCount();i++){
            HashMap<String, String> items = new HashMap<>();
            cParent = (LinearLayout) this.applyListLinearLayout.getChildAt(i);
            //费用科目父布局
            ccSelectViewParent = (LinearLayout) cParent.getChildAt(0);
            //费用科目选择框
            SelectView cccSelectView = (SelectView) ccSelectViewParent.getChildAt(1);
            if (cccSelectView.itemSelectedTitleArr().size() == 0) {
                dropHUD.showFailText("请选择第" + i + "条明细的报销科目！");
                return false;
            }
            items.put("ObjectName", cccSelectView.itemSelectedTitleArr().get(0));

            //物资名称父布局
            ccMaterialNameParent = (LinearLayout) cParent.getChildAt(1);
            cccMaterialNameParent = (Button) ccMaterialNameParent.getChildAt(1);
            // A button still showing the placeholder text means no material was picked for this
            // row.
            if (cccMaterialNameParent.getText().toString().equals("点击选择物资")) {
                dropHUD.showFailText("请选择"+ cccSelectView.itemSelectedTitleArr().get(0)+"的物资！");
                return false;
            }


            //物资编号父布局
            ccMaterialNameParent = (LinearLayout) cParent.getChildAt(2);
            cccMaterialNumParent = (TextView) ccMaterialNameParent.getChildAt(1);

            // For the material, only its number is sent; name, spec and unit are not.
            items.put("MaterialNum", cccMaterialNumParent.getText().toString());


            //领用数量父布局
            ccQuantityParent = (LinearLayout) cParent.getChildAt(5);
            //领用数量输入框
            cccQuantityParent = (EditText) ccQuantityParent.getChildAt(1);
            // An empty quantity or purpose stops the check; the content itself is not validated.
            if(cccQuantityParent.getText().length() == 0){
                dropHUD.showFailText("请选择" + cccSelectView.itemSelectedTitleArr().get(0) + "的数量！");
                return false;
            }

            items.put("Quantity", cccQuantityParent.getText().toString());

            //领用用途父布局
            ccUseKindParent = (LinearLayout) cParent.getChildAt(6);
            //领用用途输入框
            cccUseKindParent = (EditText) ccUseKindParent.getChildAt(1);
            if (cccUseKindParent.getText().length() == 0) {
                dropHUD.showFailText("请选择" + cccSelectView.itemSelectedTitleArr().get(0) + "的用途！");
                return false;
            }
            items.put("UseKind", cccUseKindParent.getText().toString());
            // The row's map is converted with myFunc.hashMapToJSONObject and appended; the maps
            // become the ExpenseList array at the end.
            ExpenseListDic.add(this.myFunc.hashMapToJSONObject(items));
            items.clear();

        }

        // The request gets a fixed urgency value meaning normal, the pickup date as shown, the
        // company, and DepName holding the department or area name per isArea. IsArea itself is
        // added, plus the rows as a JSON array string.
        requestDataDic.put("CriticalName","正常");
        requestDataDic.put("UseDay",this.UseDay.getText().toString());
        requestDataDic.put("CompanyName",companySelectView.itemSelectedTitleArr().get(0).toString());
        if(this.isArea == 0){
            requestDataDic.put("DepName",depSelectView.itemSelectedTitleArr().get(0).toString());
        }else{
            requestDataDic.put("DepName",areaSelectView.itemSelectedTitleArr().get(0).toString());
        }
        requestDataDic.put("IsArea", this.isArea);
        requestDataDic.put("ExpenseList", this.myFunc.listToJSONArr(ExpenseListDic).toString());
        return true;
    }

    //点击撤回按钮
    public void backBtnOnClick(View v){
        // The view tag holds the process ID. The withdrawal is sent only after the user confirms,
        // with mode BottleWater.
        final String processID = v.getTag().toString();
        new MyDialog.Builder(this.myContext)
                .setTitle("操作提示")
                .setMessage("确认提交？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        backRequest(processID,"BottleWater");
                    }
                }).create().show();
    }

    //点击重新申请按钮
    public void againBtnOnClick(View v) {
        // The view tag holds the order number, passed to the re-application screen.
        String OrderNum = v.getTag().toString();
        Bundle bundle = new Bundle();
        bundle.putString("OrderNum", OrderNum);
        startFragment(new ProcessBottleWaterAgain(), bundle);
    }

    //发起撤回请求
    public void backRequest(String processID,String mode){
        if (!myFunc.isEnableInternet(this.myContext)) {
            this.dropHUD.showNoNetworkFail();
            return;
        }
        if (loadingView.isStarting) {
            return;
        }
        // Builds its own local request values, leaving the form's inherited requestDataDic
        // untouched. It posts the withdraw action with a fixed result name and a note that the
        // user withdrew the request.
        ContentValues requestDataDic = new ContentValues();
        //身份认证
        final ContentValues rowUser = user.detail();
        requestDataDic.put("MainUrl", "https://203.0.113.10/");
        requestDataDic.put("LessUrl", "https://api.oa-service.example/");
        requestDataDic.put("Token", rowUser.getAsString("Token"));
        requestDataDic.put("ScriptPath", "api/oa/process/ProcessBackApply.php");
        requestDataDic.put("ProcessTableID",processID);
        requestDataDic.put("Mode",mode);
        requestDataDic.put("DealResultName","撤回申请");
        requestDataDic.put("DealContent","用户主动撤回申请");

        // Sent as a POST, unlike the GET fetches, and answered in backRequestDataCall.
        apiRequest.post(requestDataDic, "backRequestDataCall");
        loadingView.startAnimation();

    }

    public void backRequestDataCall(final ContentValues requestDataDic, final String returnText) {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                // Stops the animation before parsing. On Result 1 it shows the server message and
                // reloads the list, and on any other value it shows the message. A JSON parse
                // error ends without a notice, and an empty reply shows a network failure.
                loadingView.stopAnimation();
                if (returnText.length() != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (!jsonObject.has("Result")) {
                            return;
                        }
                        if (jsonObject.getInt("Result") == 1) {
                            dropHUD.showSuccessText(jsonObject.getString("Message"));
                            refreshList();
                        } else {
                            dropHUD.showFailText(jsonObject.getString("Message"));
                        }
                    } catch (JSONException e) {
                        return;
                    }finally {
                        if (loadingView.isStarting) {
                            loadingView.stopAnimation();
                        }
                    }
                } else {
                    dropHUD.showNetworkFail();
                }
            }
        });
    }
}
