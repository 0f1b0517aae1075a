/*
 * Builds and submits an expense reimbursement form on top of the list page from
 * ProcessBaseRequest, and handles actions on reimbursement records already in that list. Loading
 * runs as a chain of network calls. The company list comes first, then the departments or areas of
 * the chosen company, then the budget subjects of the chosen department or area. Each step is
 * started from the previous step's callback once the loading animation has stopped. The subject
 * list designListArr is shared by reference with every detail row's selector, and submitCheck
 * reads the detail rows as view trees by child position. Pictures from the gallery or camera go
 * into whichever row's picture strip picScrollView points at, and each row sends them as Base64
 * text on submit.
 */
package android.fly.com.flyoa.process;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActionBar.LayoutParams;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.myui.MyButton;
import android.fly.com.flyoa.myui.MyDialog;
import android.fly.com.flyoa.myview.MyDateEditText;
import android.fly.com.flyoa.myview.MyMulitPictureUpload;
import android.fly.com.flyoa.myview.PopView;
import android.fly.com.flyoa.myview.SelectView;
import android.fly.com.flyoa.myview.SelectViewListener;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessReimburseIndex extends ProcessBaseRequest{
	
	
	private Button addButton = null;
	/**
	 * Picture strip of the detail row whose upload button was pressed last. postUserFile appends
	 * new pictures here, so an upload button must have set it before a picture result arrives.
	 */
	private LinearLayout picScrollView = null;
	/**
	 * Apply date sent as ApplyDay. It is prefilled with today's date in setPageControl.
	 */
	protected MyDateEditText applyDayEditText = null;
	/**
	 * Number given as a tag to each input of a detail row and to its upload button, so widgets can
	 * be matched to their row. It only grows, so removing rows leaves gaps in the numbers.
	 */
	private int iNum = 0;
	
	/**
	 * The selector's titles are companyListArr itself. dataCompanyCall refills that list and then
	 * calls reloadData.
	 */
	private SelectView companySelectView;//公司选择View
	protected ArrayList<String> companyListArr;
	private String companyApiUrl;
	/**
	 * True until the first non-empty company list arrives. At that point the user's company is
	 * selected and the change listener is installed, both exactly once.
	 */
	private Boolean isInitCompanySelect;
	
	private SelectView depSelectView;//部门选择View
	protected ArrayList<String> depListArr;
	private String depApiUrl;
	
	
	private SelectView areaSelectView = null;
	private String areaApiUrl;
	protected ArrayList<String> areaListArr;
	
	/**
	 * Switches between department mode and area mode. The choice sets which selector is visible,
	 * which endpoint supplies subjects and what submit sends as DepName.
	 */
	private RadioGroup isAreaGroup;
	/**
	 * 0 means department mode and 1 means area mode. No other value is assigned in this class.
	 */
	private int isArea;

	/**
	 * Budget subject names. Every detail row's subject selector holds this same list object, so
	 * refilling it changes what all rows offer.
	 */
	protected ArrayList<String> designListArr;
	private String areaObjectListApiUrl;

	/**
	 * Same role as isInitCompanySelect, for the first non-empty department load and the first
	 * non-empty area load.
	 */
	private Boolean isInitDepSelect;
	private Boolean isInitAreaSelect;

	
	@Override
	protected void initPage() {
		// Sets the adapter, title, layout and endpoint paths, and starts every selection list
		// empty with all three first-load flags set. View wiring waits for setPageControl.
		adapter = new ProcessExpenseApplyListAdapter(myContext, dataList);
		adapter.callObject = this;
		navigationTitle = "报销申请";
		
		layoutResource = R.layout.process_form_reimburse;
		
		listApiUrl = "api/oa/process/ProcessExpenseApplyList.php";
		submitApiUrl = "api/oa/process/ProcessExpenseApplyListAdd.php";
		
		objectApiUrl = "api/oa/process/ProcessBudgetDesignObject.php";
		depApiUrl = "api/oa/process/ProcessBudgetDesignDep.php";
		areaApiUrl = "api/oa/process/ProcessBudgetDesignArea.php";
		companyApiUrl = "api/oa/process/ProcessBudgetDesign.php";
		
		areaObjectListApiUrl = "api/oa/process/ProcessBudgetDesignObjectArea.php";
		
		designListArr = new ArrayList<String>();
		depListArr = new ArrayList<String>();
		areaListArr = new ArrayList<String>();
		companyListArr = new ArrayList<String>();
		// Each flag means its callback has not yet made the first choice for the user. The flag is
		// cleared only when that list comes back non-empty.
		isInitCompanySelect = true;
		isInitDepSelect = true;
		isInitAreaSelect = true;

		
		
	}
	
	@Override
	protected void setPageControl(){
		TextView userNameTextView = (TextView)scrollView.findViewById(R.id.UserNameTextView);
		String userName = MyFunction.userDic.get("Name").toString();
		userNameTextView.setText(userName);
		// The company selector starts by showing the stored user company name. The department and
		// area selectors start with an empty string until their lists load.
		companySelectView = setSelectView(R.id.CompanyNameSelectView, "请选择所在公司", new String[]{
				user.detail().getAsString("CompanyName")
			});
		// The list object is handed over once. Later loads change its contents instead of
		// replacing it, and reloadData shows the new titles.
		companySelectView.itemTitleArr = companyListArr;
		

		depSelectView = setSelectView(R.id.DepNameSelectView, "请选择所在部门", new String[]{
				""
			});
		depSelectView.itemTitleArr = depListArr;
		
		// Department mode is the starting mode. It matches the department selector, which the
		// loading chain fills first.
		isArea = 0;
		areaSelectView = setSelectView(R.id.AreaNameSelectView, "请选择所在片区", new String[]{
				""
			});
		areaSelectView.itemTitleArr = areaListArr;


		
		isAreaGroup = (RadioGroup)scrollView.findViewById(R.id.IsAreaGroup);
		RadioButton areaRadio = (RadioButton)scrollView.findViewById(R.id.IsAreaRadio);
		RadioButton depRadio = (RadioButton)scrollView.findViewById(R.id.IsDepRadio);
		isAreaGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Changing mode throws away the old subjects and every detail row. Those rows were
				// built against the previous department or area.
				designListArr.clear();
				applyListLinearLayout.removeAllViews();
				//region 部门单选按钮选中时
	            if(depRadio.getId() == checkedId){
	            	areaSelectView.setVisibility(View.GONE);
					depSelectView.setVisibility(View.VISIBLE);
					isArea = 0;
					// While the first department load is still pending, the stored user company is
					// sent instead of the selector's choice.
					if(!isInitDepSelect){
						getDepData(companySelectView.itemSelectedTitleArr().get(0));
	            	}else{
	            		getDepData(user.detail().getAsString("CompanyName"));
	            	}
	            }
	            //endregion
	            
	          //region 片区单选按钮选中时
	            if(areaRadio.getId() == checkedId){
	            	depSelectView.setVisibility(View.GONE);
					areaSelectView.setVisibility(View.VISIBLE);
					isArea = 1;
					// Uses the selector's company once the first company list has been handled,
					// and the stored user company before then.
					if(!isInitCompanySelect){
						getAreaData(companySelectView.itemSelectedTitleArr().get(0));
	            	}else{
	            		getAreaData(user.detail().getAsString("CompanyName"));
	            	}
	            }
	            //endregion 
			}
			
		});
		
		// initDateEditText gives today's date.
		applyDayEditText = (MyDateEditText)scrollView.findViewById(R.id.ApplyDayEditText);
		applyDayEditText.setText(initDateEditText());
		
		// Container of detail rows. Its child count is the number of rows that submitCheck
		// validates and sends.
		applyListLinearLayout = (LinearLayout)scrollView.findViewById(R.id.AddLinearLayout);
		addButton = (Button)scrollView.findViewById(R.id.AddButton);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A row's subject selector draws from designListArr, so no row can be added while
				// no subjects are loaded.
				if(designListArr.size()==0){
					dropHUD.showFailText("新增失败，不存在可用科目！");
				}else{
					addListView();
				}
			}
		});
		submitButton = (Button)scrollView.findViewById(R.id.SubmitButton);


		// Starts the chain: company, then department, then subjects.
		getCompanyData();
		
	}
	

	/**
	 * Requests the company list. Nothing is sent when there is no network or when loadingView is
	 * already animating. loadingView.isStarting is the single in-flight flag checked by every
	 * request method in this class, so only one request runs at a time.
	 */
	public void getCompanyData(){
		
		if(!myFunc.isEnableInternet(myContext)){
			dropHUD.showNoNetworkFail();
		}else if(!loadingView.isStarting){
			ContentValues rowUser = user.detail();
			ContentValues companyDataDic = new ContentValues();
			companyDataDic.put("MainUrl", "https://203.0.113.10/");
			companyDataDic.put("LessUrl", "https://api.oa-server.example/");
			companyDataDic.put("Token", rowUser.getAsString("Token"));

			companyDataDic.put("ScriptPath", companyApiUrl);
			
			// The second argument names the method that receives the response, dataCompanyCall
			// below.
			apiRequest.get(companyDataDic, "dataCompanyCall");
			loadingView.startAnimation();
		}
	}
	
	/**
	 * Handles the company list response on myHandler. A Result of 1 refills companyListArr from
	 * the Name of each ResultArr entry. A Result of -1 clears the stored user and asks for login,
	 * and any other value shows Message. An empty response shows a network failure, and a response
	 * without Result changes nothing. The next step of the chain is decided in finally, which runs
	 * whichever way the parsing ended.
	 */
	public void dataCompanyCall(ContentValues requestDataDic, final String returnText){
		myHandler.post(new Runnable(){
			public void run(){
				try {
					if(returnText.length()!=0){
						JSONObject jsonObject = new JSONObject(returnText);
						if(jsonObject.has("Result")){
							if(jsonObject.getInt("Result")==1){
								
								// When the response carries RowUser, it is written back to the
								// user store before the list is read.
								if(jsonObject.has("RowUser")){
									JSONObject rowUser = jsonObject.getJSONObject("RowUser");
									user.writeUserDic(rowUser);
								}
								
								JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
								
								List<String> defaultTitleArr = new ArrayList<String>();
								defaultTitleArr.add("0");
								
								companyListArr.clear();
								for(int i=0; i<jsonArray.length(); i++){
									ContentValues row = myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i));
									String itemTitleStr =  row.getAsString("Name");
									companyListArr.add(itemTitleStr);
								}
								
							}else if(jsonObject.getInt("Result")==-1){
								user.clearUserDic();
								user.checkLogin(fragmentManager);
							}else{
								dropHUD.showFailText(jsonObject.getString("Message"));
							}
						}
					}else{
						dropHUD.showNetworkFail();
					}
				} catch (Exception e) {
					System.out.println("budgetDesignDataListCall Exception A:" + e);
				}finally{
					// The animation must stop before any follow-up request, because the get
					// methods send nothing while it runs. Calling getDepData before this line
					// would silently skip the department load.
					if(loadingView.isStarting){
						loadingView.stopAnimation();
					}
					companySelectView.reloadData();
					
					// On the first non-empty load, the user's own company is selected and the
					// listener is installed. In every other case, the department or area selector
					// is moved to its first entry.
					if(isInitCompanySelect){
						if(companyListArr.size()!=0){
							isInitCompanySelect = false;
							List<String> selectCompanyItemArr = new ArrayList<String>();
							// getListIndex finds the stored company name in companyListArr. The
							// selector takes indexes as strings, so index 2 is passed as "2".
							int index = myFunc.getListIndex(companyListArr,user.detail().getAsString("CompanyName"));
							selectCompanyItemArr.add(index+"");
							companySelectView.selectItem(selectCompanyItemArr);
							companySelectView.setSelectViewListener(new SelectViewListener(){
								// The company in effect when the listener was made. It changes
								// only when the popup closes on a different company, so it is the
								// value that Cancel restores.
								String CompanyName = companySelectView.itemSelectedTitleArr().get(0);
								@Override
								public boolean selectViewItemAllowClick(
										MyButton mybtn) {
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
									// New departments or areas, depending on isArea, are fetched
									// only when the closed popup left a different company
									// selected.
									if(!CompanyName.equals(companySelectView.itemSelectedTitleArr().get(0))){
										CompanyName = companySelectView.itemSelectedTitleArr().get(0);
										if(isArea==0){
											getDepData(CompanyName);
										}else{
											getAreaData(CompanyName);
										}
									}
								}
								@Override
								public void selectViewItemSelectedChange() {
									// Warns that changing company drops the detail rows. Cancel
									// reselects the remembered company by its index. OK moves the
									// department or area selector to its first entry and removes
									// every row.
									if(!CompanyName.equals(companySelectView.itemSelectedTitleArr().get(0))){
										new MyDialog.Builder(myContext)
										.setTitle("警告提示")
										.setMessage("切换公司将会清除现有报销明细")
										.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
									          @Override  
									          public void onClick(DialogInterface dialog, int which) {  
									        	  dialog.dismiss();
									        	  List<String> selectCompanyItemArr = new ArrayList<String>();
												  int index = myFunc.getListIndex(companyListArr,CompanyName);
												  selectCompanyItemArr.add(index+"");
												  companySelectView.selectItem(selectCompanyItemArr);
									          }  
									        })
									    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
									          @Override  
									          public void onClick(DialogInterface dialog, int which) {  
									        	  dialog.dismiss();
									        	  
									        	  List<String> selectDepArr = new ArrayList<String>();
									        	  selectDepArr.add("0");
									        	  if(isArea==1){
									        		  areaSelectView.selectItem(selectDepArr);
									        	  }else{
									        		  depSelectView.selectItem(selectDepArr);
									        	  }
												  
												  applyListLinearLayout.removeAllViews();
									          }  
									        })
									        .create().show();
									}
								}
							});
							// Continues the chain with the departments of the company just
							// selected.
							getDepData(companySelectView.itemSelectedTitleArr().get(0));
						}else{
							// An empty company list on the first load leaves the flag set, so the
							// next company load tries the first-time selection again.
							List<String> selectDepArr = new ArrayList<String>();
			        	    selectDepArr.add("0");
			        	    if(isArea==0){
			        	    	depSelectView.selectItem(selectDepArr);
			        	    }else{
			        	    	areaSelectView.selectItem(selectDepArr);
			        	    }
						}
					}else{
						List<String> selectDepArr = new ArrayList<String>();
		        	    selectDepArr.add("0");
		        	    if(isArea==0){
		        	    	depSelectView.selectItem(selectDepArr);
		        	    }else{
		        	    	areaSelectView.selectItem(selectDepArr);
		        	    }
					}
				}
			}
		});
	}

	/**
	 * Requests the departments of the named company, under the same network and in-flight checks
	 * as getCompanyData. The reply goes to dataDepCall.
	 */
	public void getDepData(String CompanyName){
		if(!myFunc.isEnableInternet(myContext)){
			dropHUD.showNoNetworkFail();
		}else if(!loadingView.isStarting){
			ContentValues rowUser = user.detail();
			ContentValues depDataDic = new ContentValues();
			depDataDic.put("MainUrl", "https://203.0.113.10/");
			depDataDic.put("LessUrl", "https://api.oa-server.example/");
			depDataDic.put("Token", rowUser.getAsString("Token"));
			depDataDic.put("CompanyName", CompanyName);
			depDataDic.put("ScriptPath", depApiUrl);
			
			apiRequest.get(depDataDic, "dataDepCall");
			loadingView.startAnimation();
		}
	}
	
	/**
	 * Parses the department list the same way dataCompanyCall parses companies, refilling
	 * depListArr. In finally it then picks a department and asks for that department's subjects.
	 */
	public void dataDepCall(ContentValues requestDataDic, final String returnText){
		myHandler.post(new Runnable(){
			public void run(){
				try {
					if(returnText.length()!=0){
						JSONObject jsonObject = new JSONObject(returnText);
						if(jsonObject.has("Result")){
							if(jsonObject.getInt("Result")==1){
								
								if(jsonObject.has("RowUser")){
									JSONObject rowUser = jsonObject.getJSONObject("RowUser");
									user.writeUserDic(rowUser);
								}
								
								JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
								
								List<String> defaultTitleArr = new ArrayList<String>();
								defaultTitleArr.add("0");
								
								depListArr.clear();
								for(int i=0; i<jsonArray.length(); i++){
									ContentValues row = myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i));
									String itemTitleStr =  row.getAsString("Name");
									depListArr.add(itemTitleStr);
								}
								
							}else if(jsonObject.getInt("Result")==-1){
								user.clearUserDic();
								user.checkLogin(fragmentManager);
							}else{
								dropHUD.showFailText(jsonObject.getString("Message"));
							}
						}
					}else{
						dropHUD.showNetworkFail();
					}
				} catch (Exception e) {
					System.out.println("budgetDesignDataListCall Exception A:" + e);
				}finally{
					if(loadingView.isStarting){
						loadingView.stopAnimation();
					}
					depSelectView.reloadData();
					
					// The first non-empty load selects the stored user department, installs the
					// listener and loads its subjects. Later loads select the first department.
					// They reload subjects only if the list is not empty, so an empty list keeps
					// the old subjects.
					if(isInitDepSelect){
						if(depListArr.size()!=0){
							isInitDepSelect = false;
							List<String> selectDepItemArr = new ArrayList<String>();
							int index = myFunc.getListIndex(depListArr,user.detail().getAsString("DepName"));
							selectDepItemArr.add(index+"");
							depSelectView.selectItem(selectDepItemArr);
							depSelectView.setSelectViewListener(new SelectViewListener(){
								// The department in effect when the listener was made. Cancel
								// restores it, and it is updated when the popup closes.
								String DepName = depSelectView.itemSelectedTitleArr().get(0);
								@Override
								public boolean selectViewItemAllowClick(
										MyButton mybtn) {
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
									// Unlike the company listener, this one requests subjects each
									// time the popup closes, even when the department did not
									// change.
									if(!DepName.equals(depSelectView.itemSelectedTitleArr().get(0))){
										DepName = depSelectView.itemSelectedTitleArr().get(0);
									}
									getBudgetDesignListData(DepName);
								}
								@Override
								public void selectViewItemSelectedChange() {
									// Confirming only clears the detail rows. The new department's
									// subjects are fetched by selectViewPopViewDidHidden.
									if(!DepName.equals(depSelectView.itemSelectedTitleArr().get(0))){
										new MyDialog.Builder(myContext)
										.setTitle("警告提示")
										.setMessage("切换部门将会清除现有报销明细")
										.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
									          @Override  
									          public void onClick(DialogInterface dialog, int which) {  
									        	  dialog.dismiss();
									        	  List<String> selectDepItemArr = new ArrayList<String>();
												  int index = myFunc.getListIndex(depListArr,DepName);
												  selectDepItemArr.add(index+"");
												  depSelectView.selectItem(selectDepItemArr);
									          }  
									        })
									    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
									          @Override  
									          public void onClick(DialogInterface dialog, int which) {  
									        	  dialog.dismiss();
											      
											      applyListLinearLayout.removeAllViews();
									          }  
									        })
									        .create().show();
									}
									
								}
							});
							getBudgetDesignListData(depSelectView.itemSelectedTitleArr().get(0));
						}else{
							List<String> selectDepArr = new ArrayList<String>();
			        	    selectDepArr.add("0");
			        	    depSelectView.selectItem(selectDepArr);
						}
					}else{
						List<String> selectDepArr = new ArrayList<String>();
		        	    selectDepArr.add("0");
		        	    depSelectView.selectItem(selectDepArr);
		        	    if(depListArr.size()!=0) getBudgetDesignListData(depSelectView.itemSelectedTitleArr().get(0));
					}
				}
			}
		});
	}
	
	/**
	 * Requests the areas of the named company under the same checks as getCompanyData. The reply
	 * goes to dataAreaCall.
	 */
	public void getAreaData(String CompanyName){
		if(!myFunc.isEnableInternet(myContext)){
			dropHUD.showNoNetworkFail();
		}else if(!loadingView.isStarting){
			ContentValues rowUser = user.detail();
			ContentValues areaDataDic = new ContentValues();
			areaDataDic.put("MainUrl", "https://203.0.113.10/");
			areaDataDic.put("LessUrl", "https://api.oa-server.example/");
			areaDataDic.put("Token", rowUser.getAsString("Token"));
			areaDataDic.put("CompanyName", CompanyName);
			areaDataDic.put("ScriptPath", areaApiUrl);
			
			apiRequest.get(areaDataDic, "dataAreaCall");
			loadingView.startAnimation();
		}
	}
	
	/**
	 * Handles the area list.
	 */
	public void dataAreaCall(ContentValues requestDataDic, final String returnText){
		myHandler.post(new Runnable(){
			public void run(){
				try {
					if(returnText.length()!=0){
						JSONObject jsonObject = new JSONObject(returnText);
						if(jsonObject.has("Result")){
							if(jsonObject.getInt("Result")==1){
								
								if(jsonObject.has("RowUser")){
									JSONObject rowUser = jsonObject.getJSONObject("RowUser");
									user.writeUserDic(rowUser);
								}
								
								JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
								
								List<String> defaultTitleArr = new ArrayList<String>();
								defaultTitleArr.add("0");
								
								areaListArr.clear();
								for(int i=0; i<jsonArray.length(); i++){
									ContentValues row = myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i));
									String itemTitleStr =  row.getAsString("Name");
									areaListArr.add(itemTitleStr);
								}
								
								// An empty list swaps the selector's titles for a single
								// placeholder entry and empties designListArr, so the add button
								// refuses new rows. A non-empty list points the selector back at
								// areaListArr.
								if(areaListArr.size()==0){
									List<String> areaTitleArr = new ArrayList<String>();
									areaTitleArr.add("暂无片区");
									areaSelectView.itemTitleArr = areaTitleArr;
									designListArr.clear();
								}else{
									areaSelectView.itemTitleArr = areaListArr;
								}
								
							}else if(jsonObject.getInt("Result")==-1){
								user.clearUserDic();
								user.checkLogin(fragmentManager);
							}else{
								dropHUD.showFailText(jsonObject.getString("Message"));
							}
						}
					}else{
						dropHUD.showNetworkFail();
					}
				} catch (Exception e) {
					System.out.println("budgetDesignDataListCall Exception A:" + e);
				}finally{
					if(loadingView.isStarting){
						loadingView.stopAnimation();
					}
					areaSelectView.reloadData();
					
					// The first non-empty load selects the first area rather than a stored one. It
					// then installs the listener and loads that area's subjects.
					if(isInitAreaSelect){
						if(areaListArr.size()!=0){
							isInitAreaSelect = false;
							List<String> selectAreaArr = new ArrayList<String>();
			        	    selectAreaArr.add("0");
			        	    areaSelectView.selectItem(selectAreaArr);
							areaSelectView.setSelectViewListener(new SelectViewListener(){
								// The area in effect when the listener was made. Cancel restores
								// it, and it is updated when the popup closes.
								String areaName = areaSelectView.itemSelectedTitleArr().get(0);
								@Override
								public boolean selectViewItemAllowClick(
										MyButton mybtn) {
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
									if(!areaName.equals(areaSelectView.itemSelectedTitleArr().get(0))){
										areaName = areaSelectView.itemSelectedTitleArr().get(0);
									}
									// As with departments, subjects are requested each time the
									// popup closes, changed or not.
									getBudgetDesignListData(areaName);
								}
								@Override
								public void selectViewItemSelectedChange() {
									// Confirming only clears the detail rows. Cancel goes back to
									// the remembered area by its index in areaListArr.
									if(!areaName.equals(areaSelectView.itemSelectedTitleArr().get(0))){
										new MyDialog.Builder(myContext)
										.setTitle("警告提示")
										.setMessage("切换片区将会清除现有报销明细")
										.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
									          @Override  
									          public void onClick(DialogInterface dialog, int which) {  
									        	  dialog.dismiss();
									        	  
									        	  List<String> selectDepItemArr = new ArrayList<String>();
									    		  int index = myFunc.getListIndex(areaListArr,areaName);
									    		  selectDepItemArr.add(index+"");
									    		  areaSelectView.selectItem(selectDepItemArr);
									          }  
									        })
									    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
									          @Override  
									          public void onClick(DialogInterface dialog, int which) {  
									        	  dialog.dismiss();
									        	  
									        	  applyListLinearLayout.removeAllViews();
									          }  
									        })
									        .create().show();
									}
									
								}
							});
							getBudgetDesignListData(areaSelectView.itemSelectedTitleArr().get(0));
						}else{
							List<String> selectAreaArr = new ArrayList<String>();
			        	    selectAreaArr.add("0");
			        	    areaSelectView.selectItem(selectAreaArr);
						}
					}else{
						List<String> selectAreaArr = new ArrayList<String>();
		        	    selectAreaArr.add("0");
		        	    areaSelectView.selectItem(selectAreaArr);
		        	    // Later loads select the first area and fetch its subjects only when the
		        	    // list is not empty.
		        	    if(areaListArr.size()!=0) getBudgetDesignListData(areaSelectView.itemSelectedTitleArr().get(0));
					}
				}
			}
		});
	}
	
	/**
	 * Requests the budget subjects for the selected company and the given name. The name is a
	 * department name when isArea is 0 and an area name when it is 1. isArea also picks the
	 * endpoint. The reply goes to budgetDesignDataListCall.
	 */
	public void getBudgetDesignListData(String DepName){
		if(!myFunc.isEnableInternet(myContext)){
			dropHUD.showNoNetworkFail();
		}else if(!loadingView.isStarting){
			ContentValues rowUser = user.detail();
			ContentValues budgetDesignListDataDic = new ContentValues();
			budgetDesignListDataDic.put("MainUrl", "https://203.0.113.10/");
			budgetDesignListDataDic.put("LessUrl", "https://api.oa-server.example/");
			budgetDesignListDataDic.put("Token", rowUser.getAsString("Token"));
			// The company is read from the selector, so a company must already be selected when
			// this runs.
			budgetDesignListDataDic.put("CompanyName", companySelectView.itemSelectedTitleArr().get(0));
			budgetDesignListDataDic.put("DepName", DepName);
			if(isArea==0){
				budgetDesignListDataDic.put("ScriptPath", objectApiUrl);
			}else{
				budgetDesignListDataDic.put("ScriptPath", areaObjectListApiUrl);
			}
			
			apiRequest.get(budgetDesignListDataDic, "budgetDesignDataListCall");
			loadingView.startAnimation();
		}
	}
	
	/**
	 * Refills designListArr with subject names. Rows built earlier hold the same list object, so
	 * they offer the new names once their selector is reloaded. This callback ends the chain and
	 * starts no further request.
	 */
	public void budgetDesignDataListCall(ContentValues requestDataDic, final String returnText){
		myHandler.post(new Runnable(){
			public void run(){
				try {
					if(returnText.length()!=0){
						JSONObject jsonObject = new JSONObject(returnText);
						if(jsonObject.has("Result")){
							if(jsonObject.getInt("Result")==1){
								
								if(jsonObject.has("RowUser")){
									JSONObject rowUser = jsonObject.getJSONObject("RowUser");
									user.writeUserDic(rowUser);
								}
								
								JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
								
								List<String> defaultTitleArr = new ArrayList<String>();
								defaultTitleArr.add("0");
								
								designListArr.clear();
								for(int i=0; i<jsonArray.length(); i++){
									ContentValues row = myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i));
									String itemTitleStr =  row.getAsString("Name");
									designListArr.add(itemTitleStr);
								}
								
							}else if(jsonObject.getInt("Result")==-1){
								user.clearUserDic();
								user.checkLogin(fragmentManager);
							}else{
								dropHUD.showFailText(jsonObject.getString("Message"));
							}
						}
					}else{
						dropHUD.showNetworkFail();
					}
				} catch (Exception e) {
					System.out.println("budgetDesignDataListCall Exception A:" + e);
				}finally{
					if(loadingView.isStarting){
						loadingView.stopAnimation();
					}
				}
			}
		});
	}

	
	/**
	 * Builds today's date from myFunc.getNowTime as year, month and day joined by hyphens, with
	 * month and day passed through formatNumTo2W. It fills both the apply date and each new row's
	 * date.
	 */
	protected String initDateEditText(){
		ContentValues nowTimeContentValues = myFunc.getNowTime();
		int nowYear = nowTimeContentValues.getAsInteger("year");
		int nowMonth = nowTimeContentValues.getAsInteger("month");
		int nowDay = nowTimeContentValues.getAsInteger("day");
		String nowDate = nowYear + "-" + myFunc.formatNumTo2W(nowMonth) + "-"
		+ myFunc.formatNumTo2W(nowDay);
		return nowDate;
	}
	
	/**
	 * Appends one detail row to applyListLinearLayout. The row is a vertical layout whose children
	 * come in a fixed order: subject, date, amount, note, payee, bank name, card number,
	 * attachments, remove button, divider. In each of the first eight lines, child 0 is the label
	 * and child 1 is the input. submitCheck reads them by those positions, so changing the order
	 * here breaks submit.
	 */
	@SuppressLint("NewApi")
	private void addListView(){
		try{
			
			// 20dp margin above and below each row. The divider block at the end reuses these
			// params.
			LayoutParams mParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			mParams.setMargins(0, myFunc.dip2px(myContext, 20), 0, myFunc.dip2px(myContext, 20));

			
			final LinearLayout cellLinearLayout = new LinearLayout(myContext);  
			cellLinearLayout.setLayoutParams(mParams);
			cellLinearLayout.setOrientation(LinearLayout.VERTICAL);
			// The row is attached to the list before its lines are built.
			applyListLinearLayout.addView(cellLinearLayout); 

			LayoutParams cellParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			cellParams.setMargins(0, myFunc.dip2px(myContext, 10), 0, 0);
			// Label params have weight 1, and input params have weight 3 and a fixed 40dp height.
			// Every line of the row reuses these same params objects.
			LayoutParams cellLeftParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1);
			cellLeftParams.setMargins(0, myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 5), 0);
			LayoutParams cellRightParams = new LayoutParams(LayoutParams.FILL_PARENT,myFunc.dip2px(myContext, 40),3);
			cellRightParams.setMargins(myFunc.dip2px(myContext, 5), myFunc.dip2px(myContext, 10), 0, 0);
			
//			费用科目
			LinearLayout objectNameLinear = new LinearLayout(getActivity());
			objectNameLinear.setLayoutParams(cellParams);
			objectNameLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), 0);
			objectNameLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(objectNameLinear);
			
			TextView objectView = new TextView (getActivity());          
			objectView.setPadding(0, myFunc.dip2px(myContext, 5), myFunc.dip2px(myContext, 5), 0);
			objectView.setLayoutParams(cellLeftParams);
			objectView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			objectView.setText("费用科目：");
			objectView.setTextColor(Color.BLACK);
			objectView.setTextSize(15);
			objectNameLinear.addView(objectView);   
			
			LayoutInflater sInflater = LayoutInflater.from(myContext);
			SelectView selectView = (SelectView) sInflater.inflate(R.layout.public_selectview, objectNameLinear, false);
			selectView.setLayoutParams(cellRightParams);
			// Shares designListArr by reference and starts on index 0, so a new row shows the
			// first subject. reloadData runs after these fields are set.
			selectView.itemTitleArr = designListArr;
			selectView.itemSelectedIndexArr = new ArrayList<String>();
			selectView.itemSelectedIndexArr.add("0");
			selectView.itemPopTitle = "请选择申请名称";
			selectView.itemPerRowBtnCount = 1;
			selectView.itemTitleMinWidth = 100;
			// The selection popup uses the page's PopView.
			selectView.itemPopView = (PopView)findViewById(R.id.PopView);
			selectView.setSingleSelect();
			selectView.reloadData();
			// Each input in this row is tagged with iNum, the row's number at creation.
			selectView.setTag(iNum);
			selectView.itemTitleLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			selectView.setGravity(Gravity.TOP|Gravity.LEFT);
			objectNameLinear.addView(selectView);          

			
//			产生日期
			LinearLayout productDayLinear = new LinearLayout(getActivity());          
			productDayLinear.setLayoutParams(cellParams);
			productDayLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), 0);
			productDayLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(productDayLinear);   
			
			TextView productDayTextView = new TextView (getActivity());          
			productDayTextView.setLayoutParams(cellLeftParams);
			productDayTextView.setPadding(0, 0, myFunc.dip2px(myContext, 5), 0);
			productDayTextView.setGravity(Gravity.RIGHT);
			productDayTextView.setText("产生日期：");
			productDayTextView.setTextColor(Color.BLACK);
			productDayTextView.setTextSize(15);
			productDayLinear.addView(productDayTextView);    
			
			LayoutInflater dateInflater = LayoutInflater.from(myContext);
			MyDateEditText productDayEditView = (MyDateEditText) dateInflater.inflate(R.layout.public_myedit_date, productDayLinear, false);
			productDayEditView.setText(initDateEditText());
			productDayEditView.setLayoutParams(cellRightParams);
			productDayEditView.setTag(iNum);
			productDayEditView.setGravity(Gravity.TOP|Gravity.LEFT);
			productDayLinear.addView(productDayEditView);          

			
//			报销金额
			LinearLayout amountLinear = new LinearLayout(getActivity());          
			amountLinear.setLayoutParams(cellParams);
			amountLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), 0);
			amountLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(amountLinear);   
			
			TextView amountTextView = new TextView (getActivity());
			amountTextView.setPadding(0, 0, myFunc.dip2px(myContext, 5), 0);
			amountTextView.setLayoutParams(cellLeftParams);
			amountTextView.setGravity(Gravity.RIGHT);
			amountTextView.setText("报销金额：");
			amountTextView.setTextColor(Color.BLACK);
			amountTextView.setTextSize(15);
			amountLinear.addView(amountTextView);    
			
			EditText amountEdit = new EditText(getActivity());
			amountEdit.setLayoutParams(cellRightParams);
			amountEdit.setGravity(Gravity.TOP|Gravity.LEFT);
			// The key listener accepts only digits and dots. The amount is sent as typed text.
			amountEdit.setKeyListener(DigitsKeyListener.getInstance(".0123456789")); 
			amountEdit.setHint("请输入金额");
			amountEdit.setTag(iNum);
			amountEdit.setTextSize(15);
			amountEdit.setBackgroundResource(R.drawable.shape_border_darkline);
			amountLinear.addView(amountEdit);    

//			报销说明
			LinearLayout markLinear =  new LinearLayout(getActivity());          
			markLinear.setLayoutParams(cellParams);
			markLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), 0);
			markLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(markLinear);    
			
			TextView markTitle = new TextView(getActivity());  
			markTitle.setPadding(0, 0, myFunc.dip2px(myContext, 5), 0);
			markTitle.setLayoutParams(cellLeftParams);
			markTitle.setGravity(Gravity.RIGHT);
			markTitle.setText("报销说明：");          
			markTitle.setTextColor(Color.BLACK);          
			markTitle.setTextSize(15);          
			markLinear.addView(markTitle);
			
			EditText mark = new EditText(getActivity());
			mark.setLayoutParams(cellRightParams);
			mark.setGravity(Gravity.TOP|Gravity.LEFT);
			mark.setHint("请输入报销说明");
			mark.setTag(iNum);
			mark.setTextSize(15);
			mark.setBackgroundResource(R.drawable.shape_border_darkline);
			markLinear.addView(mark);
			
			//			领款人
			LinearLayout userNameLinear =  new LinearLayout(getActivity());          
			userNameLinear.setLayoutParams(cellParams);
			userNameLinear.setPadding(myFunc.dip2px(myContext, 40), myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), 0);
			userNameLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(userNameLinear);    
			
			TextView userNameTitle = new TextView(getActivity());  
			userNameTitle.setPadding(0, 0, myFunc.dip2px(myContext, 5), 0);
			userNameTitle.setLayoutParams(cellLeftParams);
			userNameTitle.setGravity(Gravity.RIGHT);
			userNameTitle.setText("领款人：");          
			userNameTitle.setTextColor(Color.BLACK);          
			userNameTitle.setTextSize(15);          
			userNameLinear.addView(userNameTitle);
			
			EditText userNameEditText = new EditText(getActivity());
			userNameEditText.setLayoutParams(cellRightParams);
			userNameEditText.setGravity(Gravity.TOP|Gravity.LEFT);
			userNameEditText.setHint("请输入领款人");
			// The payee is prefilled from the stored user's Name. Bank name and card number below
			// are prefilled the same way from BankName and BankNum.
			if(user.detail().getAsString("Name") != "")userNameEditText.setText(user.detail().getAsString("Name"));
			userNameEditText.setTag(iNum);
			userNameEditText.setTextSize(15);
			userNameEditText.setBackgroundResource(R.drawable.shape_border_darkline);
			userNameLinear.addView(userNameEditText);
			
			
//			银行名称
			LinearLayout bankNameLinear =  new LinearLayout(getActivity());          
			bankNameLinear.setLayoutParams(cellParams);
			bankNameLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), 0);
			bankNameLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(bankNameLinear);    
			
			TextView bankNameTitle = new TextView(getActivity());  
			bankNameTitle.setPadding(0, 0, myFunc.dip2px(myContext, 5), 0);
			bankNameTitle.setLayoutParams(cellLeftParams);
			bankNameTitle.setGravity(Gravity.RIGHT);
			bankNameTitle.setText("银行名称：");          
			bankNameTitle.setTextColor(Color.BLACK);          
			bankNameTitle.setTextSize(15);          
			bankNameLinear.addView(bankNameTitle);
			
			EditText bankNameEditText = new EditText(getActivity());
			bankNameEditText.setLayoutParams(cellRightParams);
			bankNameEditText.setGravity(Gravity.TOP|Gravity.LEFT);
			bankNameEditText.setHint("请输入银行名称");
			if(user.detail().getAsString("BankName") != "")bankNameEditText.setText(user.detail().getAsString("BankName"));
			bankNameEditText.setTag(iNum);
			bankNameEditText.setTextSize(15);
			bankNameEditText.setBackgroundResource(R.drawable.shape_border_darkline);
			bankNameLinear.addView(bankNameEditText);

//			银行卡号
			LinearLayout bankNumLinear =  new LinearLayout(getActivity());          
			bankNumLinear.setLayoutParams(cellParams);
			bankNumLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), 0);
			bankNumLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(bankNumLinear);    
			
			TextView bankNumTitle = new TextView(getActivity());     
			bankNumTitle.setPadding(0, 0, myFunc.dip2px(myContext, 5), 0);
			bankNumTitle.setLayoutParams(cellLeftParams);
			bankNumTitle.setGravity(Gravity.RIGHT);
			bankNumTitle.setText("银行卡号：");          
			bankNumTitle.setTextColor(Color.BLACK);          
			bankNumTitle.setTextSize(15);          
			bankNumLinear.addView(bankNumTitle);
			
			EditText bankNumEditText = new EditText(getActivity());
			bankNumEditText.setLayoutParams(cellRightParams);
			bankNumEditText.setGravity(Gravity.TOP|Gravity.LEFT);
			bankNumEditText.setHint("请输入银行卡号");
			if(user.detail().getAsString("BankNum") != "")bankNumEditText.setText(user.detail().getAsString("BankNum"));
			bankNumEditText.setTag(iNum);
			bankNumEditText.setTextSize(15);
			bankNumEditText.setBackgroundResource(R.drawable.shape_border_darkline);
			bankNumLinear.addView(bankNumEditText);

//			 附件上传
			LinearLayout  fileUploadLinear = new  LinearLayout(getActivity());
			fileUploadLinear.setLayoutParams(cellParams);
			fileUploadLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10));
			fileUploadLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(fileUploadLinear);  
			
			TextView fileUploadTextView = new  TextView (getActivity());
			fileUploadTextView.setLayoutParams(cellLeftParams);
			fileUploadTextView.setPadding(0, myFunc.dip2px(myContext, 15), myFunc.dip2px(myContext, 5), 0);
			fileUploadTextView.setGravity(Gravity.RIGHT);
			fileUploadTextView.setText("附件上传：");          
			fileUploadTextView.setTextColor(Color.BLACK);
			fileUploadTextView.setTextSize(15);
			fileUploadLinear.addView(fileUploadTextView);

			
			LayoutParams fileUploadRightParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,3);
			cellRightParams.setMargins(myFunc.dip2px(myContext, 5), 0, 0, 0);
			LayoutInflater fileUploadInflater = LayoutInflater.from(myContext);
			// The upload view's inner layout is relied on later. Its button sits in a layout whose
			// child 1 is a HorizontalScrollView, and that view holds the picture strip at child 0.
			MyMulitPictureUpload fileUploadView = (MyMulitPictureUpload)fileUploadInflater.inflate(R.layout.public_mulit_picture_upload,fileUploadLinear , false);
			fileUploadView.setLayoutParams(fileUploadRightParams);
			fileUploadView.reloadData();
			fileUploadView.uploadButton.setTag(iNum);
			fileUploadView.uploadButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view){
					// Finds this row's picture strip from the pressed button and makes it
					// picScrollView, so the next chosen picture is added to this row. The strip's
					// tag records which row's button set it, and the strip is fetched again when a
					// button from another row is pressed.
					LinearLayout hPicUploadParent = (LinearLayout)view.getParent();
					HorizontalScrollView tmpHorizontalSV = (HorizontalScrollView)hPicUploadParent.getChildAt(1);
					
					if(null == picScrollView){
						picScrollView =  (LinearLayout)tmpHorizontalSV.getChildAt(0);
						picScrollView.setTag(view.getTag());
					}else if(view.getTag() != picScrollView.getTag()){
						picScrollView =  (LinearLayout)tmpHorizontalSV.getChildAt(0);
						picScrollView.setTag(view.getTag());
					}
					
					// The picture arrives later, in onActivityResult.
					selectFileClick();
				}
			});
			fileUploadView.setGravity(Gravity.TOP|Gravity.LEFT);
			fileUploadLinear.addView(fileUploadView);

			//移除按钮
			LinearLayout moveLinear = new LinearLayout(getActivity());  
			moveLinear.setLayoutParams(cellParams);
			moveLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 20));
			moveLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(moveLinear); 
			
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
			        	  
			        	  // The button sits in moveLinear, whose parent is the whole row. Removing
			        	  // that parent drops every line of the row, its pictures included.
			        	  LinearLayout  subLinear = (LinearLayout)v.getParent();
			        	  LinearLayout tmpLinearLayout = (LinearLayout)subLinear.getParent();
			        	  applyListLinearLayout.removeView(tmpLinearLayout);  
			          }  
			        })  
			        .create().show();  
			        
			        
			    }  
			  });
			
			
			// Divider: a 1px line, a 10dp band in the background color, then another 1px line.
			LinearLayout lineLinear = new LinearLayout(getActivity());  
			lineLinear.setLayoutParams(mParams);
			lineLinear.setOrientation(LinearLayout.VERTICAL);
			cellLinearLayout.addView(lineLinear); 

			LayoutParams lineTopParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 1);
			View lineTopView = new View(getActivity());
			lineTopView.setLayoutParams(lineTopParams);
			lineTopView.setBackgroundResource(R.color.darkLineColor);
			lineLinear.addView(lineTopView); 

			LayoutParams lineTitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, myFunc.dip2px(myContext, 10));
			View lineTitleView = new View(getActivity());
			lineTitleView.setLayoutParams(lineTitleParams);
			lineTitleView.setBackgroundResource(R.color.backColor);
			lineLinear.addView(lineTitleView);   
			
			LayoutParams lineParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 1);
			View lineView = new View(getActivity());
			lineView.setLayoutParams(lineParams);
			lineView.setBackgroundResource(R.color.darkLineColor);
			lineLinear.addView(lineView);   
			
			// Incremented only after the whole row has been built.
			iNum++;
			
		}catch (Exception e){
			System.out.println("add " + e);
		}
	}

	/**
	 * Validates the form. When every part is filled, it copies the form into requestDataDic and
	 * returns true. Any missing part shows a message and returns false. Checks run in this order:
	 * logged in, at least one detail row, a company, a department or area according to isArea,
	 * then each row field by field. When the user is not logged in, it returns false without a
	 * message.
	 */
	@Override
	protected boolean submitCheck() {
//		检查表单输入
		boolean returnBool = false;
		// Cleared first, so a second submit attempt does not carry rows from an earlier one.
		ExpenseListDic.clear();
		if(user.isLogin()){
			if(applyListLinearLayout.getChildCount() == 0){
				dropHUD.showFailText("请添加报销明细！");
			}else{
				if(companySelectView.itemSelectedTitleArr().size() == 0 ){
					dropHUD.showFailText("请选择公司！");
				}else{
					if(isArea==1){
						if(areaSelectView.itemSelectedTitleArr().size() == 0){
							dropHUD.showFailText("请选择片区！");
							return false;
						}
					}else{
						if(depSelectView.itemSelectedTitleArr().size() == 0){
							dropHUD.showFailText("请选择部门！");
							return false;
						}
					}
					// Reads each row by child position as laid out in addListView. Child 1 of each
					// line is its input.
					for (int i = 0; i < applyListLinearLayout.getChildCount(); i++) {
						HashMap<String, String> items = new HashMap<String, String>();
						LinearLayout cParent = (LinearLayout)applyListLinearLayout.getChildAt(i);
//						费用科目
						LinearLayout ccObjectParent = (LinearLayout)cParent.getChildAt(0);
						SelectView cccSelectView = (SelectView)ccObjectParent.getChildAt(1);
						if(0 == cccSelectView.itemSelectedTitleArr().size()){
							dropHUD.showFailText("请选择第" + i + "条明细的报销科目！");
							return false;
						}else{
							items.put("ObjectName", cccSelectView.itemSelectedTitleArr().get(0));
						}
//						产生日期
						LinearLayout ccDateParent = (LinearLayout)cParent.getChildAt(1);
						MyDateEditText cccDateView = (MyDateEditText)ccDateParent.getChildAt(1);
						// Each text field is checked only for being empty, and its text is stored
						// unchanged.
						if(0 == cccDateView.getText().length()){
							dropHUD.showFailText("请选择" + cccSelectView.itemSelectedTitleArr().get(0) + "的产生日期！");
							return false;
						}else{
							items.put("ProductDay", cccDateView.getText().toString());
						}
//						申请金额
						LinearLayout ccAmountParent = (LinearLayout)cParent.getChildAt(2);
						EditText cccAmountView = (EditText)ccAmountParent.getChildAt(1);
						if(0 == cccAmountView.getText().length()){
							dropHUD.showFailText("请填写" + cccSelectView.itemSelectedTitleArr().get(0) + "的金额！");
							return false;
						}else{
							items.put("Amount", cccAmountView.getText().toString());
						}
						
//						报销说明
						LinearLayout ccMarkParent = (LinearLayout)cParent.getChildAt(3);
						EditText cccMarkParent = (EditText)ccMarkParent.getChildAt(1);
						if(0 == cccMarkParent.getText().length()){
							dropHUD.showFailText("请填写"+cccSelectView.itemSelectedTitleArr().get(0)+"的报销说明！");
							return false;
						}else{
							items.put("Mark", cccMarkParent.getText().toString());
						}
//						领款人

						LinearLayout ccUserNameParent = (LinearLayout)cParent.getChildAt(4);
						EditText cccUserNameView = (EditText)ccUserNameParent.getChildAt(1);
						if(0 == cccUserNameView.getText().length()){
							dropHUD.showFailText("请填写" + cccSelectView.itemSelectedTitleArr().get(0) + "的领用人！");
							return false;
						}else{
							items.put("UserName", cccUserNameView.getText().toString());
						}
	
//						银行名称
						LinearLayout ccBankNameParent = (LinearLayout)cParent.getChildAt(5);
						EditText cccBankNameView = (EditText)ccBankNameParent.getChildAt(1);
						if(0 == cccBankNameView.getText().length()){
							dropHUD.showFailText("请填写" + cccSelectView.itemSelectedTitleArr().get(0) + "的银行名称！");
							return false;
						}else{
							items.put("UserBankName", cccBankNameView.getText().toString());
						}
						
//						银行卡号

						LinearLayout ccBankNumParent = (LinearLayout)cParent.getChildAt(6);
						EditText cccBankNumView = (EditText)ccBankNumParent.getChildAt(1);
						if(0 == cccBankNumView.getText().length()){
							dropHUD.showFailText("请填写" + cccSelectView.itemSelectedTitleArr().get(0) + "的卡号！");
							return false;
						}else{
							items.put("UserBankNum", cccBankNumView.getText().toString());
						}
						
//						附件
						LinearLayout ccFileParent = (LinearLayout)cParent.getChildAt(7);
						// Walks into the upload view: its layout at child 0, that layout's
						// HorizontalScrollView at child 1, and the picture strip inside it.
						LinearLayout cccFileParent = (LinearLayout)ccFileParent.getChildAt(1);
						LinearLayout ccccFileParent = (LinearLayout)cccFileParent.getChildAt(0);
						HorizontalScrollView cccccFileParent = (HorizontalScrollView)ccccFileParent.getChildAt(1);
						LinearLayout ccccccFileParentT = (LinearLayout)cccccFileParent.getChildAt(0);
						
						// Each picture frame holds its ImageView at child 0, as postUserFile
						// builds it. Each bitmap becomes Base64 followed by "|", so two pictures
						// give "A|B|" and no pictures give an empty FileStr.
						String bmStr = "";
						for (int j = 0; j < ccccccFileParentT.getChildCount(); j++) {
							FrameLayout tmpFrameLayout = (FrameLayout)ccccccFileParentT.getChildAt(j);
							ImageView tmpImageView = (ImageView)tmpFrameLayout.getChildAt(0);
							Bitmap bm = ((BitmapDrawable)tmpImageView.getDrawable()).getBitmap();
							bmStr += myFunc.bitmapToBase64(bm) + "|";
						}
						items.put("FileStr", bmStr);
						
						// The row map is turned into a JSON object before the map is cleared.
						ExpenseListDic.add(myFunc.hashMapToJSONObject(items));
						items.clear();
					}
					// Every reimbursement from this form is sent with the same fixed urgency name.
					requestDataDic.put("CriticalName", "正常");
//					申请日期
					requestDataDic.put("ApplyDay", applyDayEditText.getText().toString());
					
//					公司
					requestDataDic.put("CompanyName", companySelectView.itemSelectedTitleArr().get(0).toString());
					// IsArea tells the server whether DepName holds a department name or an area
					// name.
					requestDataDic.put("IsArea", isArea);
					if(isArea==0){
						requestDataDic.put("DepName", depSelectView.itemSelectedTitleArr().get(0).toString());
					}else{
						requestDataDic.put("DepName", areaSelectView.itemSelectedTitleArr().get(0).toString());
					}
					// All rows go out as one JSON array string under ExpenseList.
					requestDataDic.put("ExpenseList", myFunc.listToJSONArr(ExpenseListDic).toString());

					returnBool = true;	

				}
					
			}
		}
		
		return returnBool;
	}

	@Override
	protected void clearInput() {
		// Removes every detail row and the collected row list. The selectors and the apply date
		// keep their values.
		applyListLinearLayout.removeAllViews();
		ExpenseListDic.clear();
	}
	
	// 返回图片
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Adds a picked or newly taken picture to the current row's strip, and returns at once on
		// a cancelled result. A gallery result carries the image Uri in data. A camera result is
		// read from IMAGE_FILE_NAME under external storage, the file that selectFileClick asked
		// the camera to write. Each bitmap is compressed before postUserFile shows it, and
		// exceptions are caught without any message.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_CANCELED) return;
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			try {
				Uri uri = data.getData();
	//			返回图片
				Bitmap bitmap = myFunc.getBitmapFromUri(myContext, uri, true);
				if(null != bitmap){
					bitmap = myFunc.compress(bitmap);
					postUserFile(bitmap);
				}

			} catch (Exception e) {
	
			}
			break;
		case CAMERA_REQUEST_CODE:
			try {
				if (myFunc.hasSdcard()) {
					File tempFile = new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME);
							Uri uri = Uri.fromFile(tempFile);
					Bitmap bitmap = myFunc.getBitmapFromUri(myContext, uri, true);
					if(null != bitmap){
						bitmap = myFunc.compress(bitmap);
						postUserFile(bitmap);
					}
				} else {
					dropHUD.showFailText("未找到存储卡，无法存储照片！");
				}
			} catch (Exception e) {
	
			}
			break;
		case 0:
			break;
		default:
			break;
		}
	}

	//选择上传文件类型
	public void selectFileClick(){
		// Lets the user choose the picture source. Item 0 opens the gallery for any image type,
		// and item 1 opens the camera. The request code sent with each choice decides the branch
		// taken in onActivityResult.
		String[] pictureSourceArr = new String[] { "从相册选择", "新拍摄一张" };
		new MyDialog.Builder(myContext)  
        .setTitle("请选择图片来源？")  
		.setItems(pictureSourceArr, new DialogInterface.OnClickListener() {  
		@Override  
		public void onClick(DialogInterface dialog, int which) {  
			// The 'which' argument contains the index position 
			// of the selected item 
			if(which==0){
				//启动系统相册 
				Intent intentFromGallery = new Intent(); 
				// 设置文件类型 
				intentFromGallery.setType("image/*");
				intentFromGallery.setAction(Intent.ACTION_GET_CONTENT); 
				startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE); 
			}
			if(which==1){
	//			打开系统照像功能 
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera is told to write to the fixed file only when myFunc.hasSdcard is
				// true. onActivityResult checks the same condition before reading that file.
				if (myFunc.hasSdcard()) {
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME)));
				}
				startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE); 
			}
			dialog.dismiss(); 
		}  
		})
	    .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	          @Override  
	          public void onClick(DialogInterface dialog, int which) {  
	        	  dialog.dismiss();
	          }
	    })
		.create().show();
		
	}  
	
	/**
	 * Request codes matched in onActivityResult. The file name is the camera output file in the
	 * external storage root, and every photo reuses it.
	 */
	private static final int IMAGE_REQUEST_CODE = 3001;
	private static final int CAMERA_REQUEST_CODE = 3002;
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	
	@SuppressLint("NewApi")
	private void postUserFile(final Bitmap photo){
		if(photo!=null){
			try {
				
				LayoutParams imgLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				FrameLayout imgFrameLayout = new FrameLayout(myContext);
				imgFrameLayout.setLayoutParams(imgLayoutParams);
				picScrollView.addView(imgFrameLayout); 
				
				LayoutParams imagesParams = new LayoutParams(
						myFunc.dip2px(myContext, 50),myFunc.dip2px(myContext, 60)); 
				imagesParams.gravity = Gravity.BOTTOM;
				ImageView imageView = new ImageView(myContext);  
				imageView.setLayoutParams(imagesParams);
				imageView.setImageBitmap(photo);
				imgFrameLayout.addView(imageView); 

				
				//上下文按钮容器
				LayoutParams btnLayoutParams = new LayoutParams(myFunc.dip2px(myContext, 58),LayoutParams.WRAP_CONTENT);
				RelativeLayout ibtnRLayout = new RelativeLayout(myContext);
				// The negative top padding lifts the delete button by 5dp within its layout.
				ibtnRLayout.setPadding(0, myFunc.dip2px(myContext, -5), 0, 0);
				ibtnRLayout.setGravity(Gravity.RIGHT);
				ibtnRLayout.setLayoutParams(btnLayoutParams);
				imgFrameLayout.addView(ibtnRLayout); 
				
				
				//删除图片按钮

				LayoutParams imgColseParams = new LayoutParams(myFunc.dip2px(myContext, 20),myFunc.dip2px(myContext, 20));   
				Button closeBtn = new Button(myContext);
				closeBtn.setLayoutParams(imgColseParams);
				closeBtn.setBackgroundResource(R.drawable.sign_index_addview_btn_remove);
				ibtnRLayout.addView(closeBtn); 

				closeBtn.setOnClickListener(new View.OnClickListener(){
					public void onClick(final View v){
						new MyDialog.Builder(myContext)  
				        .setTitle("操作提示")  
				        .setMessage("确认删除？")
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
				        	  // Climbs from the button to its layout, then to the picture frame,
				        	  // then to the strip, and removes the frame. The picture is then no
				        	  // longer sent by submitCheck.
				        	  RelativeLayout cParent = (RelativeLayout)v.getParent();
				        	  FrameLayout ccParent = (FrameLayout)cParent.getParent();
				        	  LinearLayout cccParent = (LinearLayout)ccParent.getParent();
				        	  cccParent.removeView(ccParent); 
				          }  
				        })  
				        .create().show();
					}
				});
				
			} catch (Exception e) {
			}
		}
	}

	public void statusNameRowOnClick(View v){
		// The clicked view's tag carries the process ID. It opens the handling record list in
		// Reimburse mode.
		String ProcessID = v.getTag().toString();
		Bundle bundle = new Bundle();
		bundle.putString("ProcessID", ProcessID);
		bundle.putString("Mode", "Reimburse");
		startFragment(new ProcessDealRecordList(),bundle);
	}
	
	@Override	
	protected void listOnItemClick(Integer itemID){
		// Opens the detail page for the tapped list item, passing its ID as ProcessID.
		Bundle bundle = new Bundle();
		bundle.putString("ProcessID", itemID.toString());
		startFragment(new ProcessExpenseApplyListShow(),bundle);
	}
	
	public void backBtnOnClick(View v){
		// Asks for confirmation, then withdraws the process whose ID is in the view's tag.
		final String ProcessID = v.getTag().toString();
		new MyDialog.Builder(myContext)  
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
        	  backRequest(ProcessID,"Reimburse");
          }  
        })  
        .create().show();
	}
	
	public void againBtnOnClick(View v){
		// Passes the order number from the clicked view's tag to ProcessExpenseApplyListAgain.
		String OrderNum = v.getTag().toString();
		Bundle bundle = new Bundle();
		bundle.putString("OrderNum", OrderNum);
		startFragment(new ProcessExpenseApplyListAgain(),bundle);
	}

	
	@Override
	public void onFragmentManagerBackStackChanged(){
		// When this page is visible again after the back stack changes, it waits 300 ms, ends any
		// pull-to-refresh state, then reloads the list.
		super.onFragmentManagerBackStackChanged();
		if(isTrueVisible() == true){
			myHandler.postDelayed(new Runnable(){
				@Override
				public void run(){
					pullRefreshView.finishRefresh();
					refreshList();
				}
			},300);
		}
	}
	
	public void backRequest(String ProcessTableID,String Mode){
		
		// Posts a withdrawal for the given process with a fixed result name and content. Nothing
		// is sent with no network or while another request is running.
		if(!myFunc.isEnableInternet(myContext)){
			dropHUD.showNoNetworkFail();
		}else if(!loadingView.isStarting){
			// Local map, separate from the requestDataDic field that submitCheck fills.
			ContentValues requestDataDic = new ContentValues();
			ContentValues rowUser = user.detail();
			requestDataDic.put("MainUrl", "https://203.0.113.10/");
			requestDataDic.put("LessUrl", "https://api.oa-server.example/");
			requestDataDic.put("Token", rowUser.getAsString("Token"));

			requestDataDic.put("ScriptPath", "api/oa/process/ProcessBackApply.php");
			requestDataDic.put("ProcessTableID", ProcessTableID);
			requestDataDic.put("Mode", Mode);
			requestDataDic.put("DealResultName", "撤回申请");
			requestDataDic.put("DealContent", "用户主动撤回申请");
			
			apiRequest.post(requestDataDic, "backRequestDataCall");
			loadingView.startAnimation();
		}
	}
	public void backRequestDataCall(ContentValues requestDataDic, final String returnText){
		myHandler.post(new Runnable(){
			public void run(){
				// Stops the animation before parsing. Result 1 shows the message and refreshes the
				// list so the withdrawn record's state is reloaded. Any other Result only shows
				// Message; -1 is not treated as a logout here.
				loadingView.stopAnimation();
				if(returnText.length()!=0){
					try {
						JSONObject jsonObject = new JSONObject(returnText);
						if(jsonObject.has("Result")){
							if(jsonObject.getInt("Result")==1){
								dropHUD.showSuccessText(jsonObject.getString("Message"));
								refreshList();
							}else{
								dropHUD.showFailText(jsonObject.getString("Message"));
							}
						}
					} catch (JSONException e) {
					}finally{
						if(loadingView.isStarting){
							loadingView.stopAnimation();
						}
					}
				}else{
					dropHUD.showNetworkFail();
				}
			}
		});
	}
	

}
