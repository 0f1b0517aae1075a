/*
 * Payment-request page. It loads the company list, then the departments or areas of the chosen
 * company, then the expense subjects for that department or area, and lets the user add detail
 * rows that submitCheck turns into the request. Data moves through request/callback pairs: each
 * get method sends a request that names its callback, and each callback fills a list that a
 * SelectView shares by reference. The company, department and area callbacks start the next load
 * from their finally blocks. The loadingView animation doubles as a busy flag, which is why those
 * callbacks stop it first. Photo attachments pass through selectFileClick, onActivityResult and
 * postUserFile into the image strip held in picScrollView, and each detail row has a fixed child
 * order that submitCheck reads back by index.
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
import android.util.Log;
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

/**
 * The lint check suppressed here flags repeated findViewById lookups that look copied. This page
 * looks up many ids on scrollView in a row, which is what triggers it.
 */
@SuppressLint("CutPasteId")
public class ProcessPayApplyIndex extends ProcessBaseRequest {
	/** 请求相册 */
	private static final int IMAGE_REQUEST_CODE = 3001;
	/** 请求相机 */
	private static final int CAMERA_REQUEST_CODE = 3002;
	/**
	 * The camera intent writes the full-size photo to this name in the external storage root, and
	 * the CAMERA_REQUEST_CODE branch of onActivityResult reads the same path back. The two uses
	 * must keep the same name.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";

	private Button addButton = null;
	/**
	 * Image strip of the detail row whose upload button was tapped last. postUserFile appends new
	 * pictures here. It stays null until an upload button is tapped, and its tag holds that row's
	 * iNum.
	 */
	private LinearLayout picScrollView=null;
	protected MyDateEditText applyDayEditText = null;
	private String depApiUrl;// 数据接口地址
    protected ArrayList<String> depListArr;// 部门列表
    private SelectView depSelectView;// 部门选择
	private String companyApiUrl;// 公司数据接口地址
    protected ArrayList<String> companyListArr;// 公司列表
    private SelectView companySelectView;// 公司选择
    /**
     * Expense subject names for the current department or area. Every row's subject SelectView
     * gets this same list object, so refilling it changes the choices of rows already on screen.
     * While it is empty, the add button refuses to create rows.
     */
    protected ArrayList<String> designListArr;// 费用科目列表
	/**
	 * These three flags stay true until the matching list first loads with at least one entry.
	 * That load attaches the SelectView listener and sets the default selection. Later loads only
	 * reset the selection to index 0, so the listener is attached once.
	 */
	private Boolean isInitCompanySelect;// 公司数据是否第一次加载
	private Boolean isInitDepSelect;// 部门是否第一次加载
	private Boolean isInitAreaSelect;// 片区是否第一次加载
	/**
	 * Row counter set as the tag on a row's controls and incremented after each successful
	 * addListView. Removing or clearing rows does not lower it, so tags stay distinct for the life
	 * of the page.
	 */
	private int iNum=0;
	/**
	 * 0 means attribution by department and 1 means by area. It chooses which select view is
	 * shown, which subject endpoint getBudgetDesignListData calls, and which selection is sent as
	 * DepName.
	 */
	private int isArea;// 是否按区域归属
	private RadioGroup isAreaGroup;// 按区域归属单选框
	private SelectView areaSelectView = null;
	private String areaApiUrl;// 数据接口地址
	private String areaObjectListApiUrl;// 片区对象列表数据接口地址
    protected ArrayList<String> areaListArr;// 片区列表

	/**
	 * Sets the history list adapter, the page title, the form layout and every endpoint path. It
	 * also creates the lists that setPageControl later hands to the select views, so these must
	 * exist before that runs.
	 */
	@Override
	protected void initPage() {
		// callObject points the adapter back at this page.
		adapter = new ProcessPayApplyAdapter(myContext, dataList);
		adapter.callObject = this;
		
		navigationTitle = "付款申请";
		
		layoutResource = R.layout.process_form_payapply;
		
		// listApiUrl feeds the submitted-applications list, submitApiUrl receives the form, and
		// objectApiUrl returns subjects for a department when isArea is 0.
		listApiUrl = "api/oa/process/ProcessPayApplyList.php";
		submitApiUrl = "api/oa/process/ProcessPayApplyAdd.php";
		objectApiUrl = "api/oa/process/ProcessBudgetDesignObject.php";
		
		// The department endpoint is queried with a CompanyName, and the company endpoint without
		// parameters besides the token.
		depApiUrl = "api/oa/process/ProcessBudgetDesignDep.php";
		companyApiUrl = "api/oa/process/ProcessBudgetDesign.php";
		// Created empty, so the add button reports a failure until a subject load fills it.
		designListArr = new ArrayList<String>();
		
		// 加载报销明细模块
		depListArr = new ArrayList<String>();
		companyListArr = new ArrayList<String>();
		// 默认第一次加载公司、部门
		isInitCompanySelect = true;
		// Both start true so that the first company and department loads pick the logged-in user's
		// own company and department.
		isInitDepSelect = true;
		
		// The area counterparts: areaApiUrl lists the areas of a company, and areaObjectListApiUrl
		// gives subjects for an area. getBudgetDesignListData picks it when isArea is 1.
		areaApiUrl = "api/oa/process/ProcessBudgetDesignArea.php";
		areaObjectListApiUrl = "api/oa/process/ProcessBudgetDesignObjectArea.php";
		isInitAreaSelect = true;
		areaListArr = new ArrayList<String>();
	}

	/**
	 * Fills the form's header controls and wires the attribution radios and the add button. It
	 * ends by calling getCompanyData, which starts the company → department or area → subject
	 * loading chain.
	 */
	@Override
	protected void setPageControl() {
		TextView userNameTextView = (TextView) scrollView
				.findViewById(R.id.UserNameTextView);
		// Display name is read from the static user dictionary kept by MyFunction, not from
		// user.detail().
		String userName = MyFunction.userDic.get("Name").toString();
		userNameTextView.setText(userName);
		
		// 加载报销明细模块
		// 公司选择
		companySelectView = setSelectView(R.id.CompanyNameSelectView,
				"请选择所在公司", new String[]{user.detail().getAsString("CompanyName")});
		// itemTitleArr is given the list object itself, not a copy. When dataCompanyCall clears
		// and refills companyListArr and calls reloadData, the new names appear. The department
		// and area selects below work the same way.
		companySelectView.itemTitleArr = companyListArr;
		// 部门
		depSelectView = setSelectView(R.id.DepNameSelectView, "请选择所在部门",
				new String[]{""});
		// Department select starts with an empty title until dataDepCall fills depListArr.
		depSelectView.itemTitleArr = depListArr;// 部门
		
		// Department attribution is the starting mode, matching the first load in dataCompanyCall,
		// which requests departments.
		isArea = 0;
		areaSelectView = setSelectView(R.id.AreaNameSelectView, "请选择所在片区",
				new String[]{""});
		areaSelectView.itemTitleArr = areaListArr;
		
		isAreaGroup = (RadioGroup) scrollView.findViewById(R.id.IsAreaGroup);
		final RadioButton areaRadio = (RadioButton) scrollView
				.findViewById(R.id.IsAreaRadio);
		final RadioButton depRadio = (RadioButton) scrollView
				.findViewById(R.id.IsDepRadio);
		// Switching attribution discards the loaded subjects and every detail row, because
		// subjects depend on the department or area. It then reloads the list for the new mode.
		isAreaGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// With designListArr empty, the add button refuses new rows until the new
						// mode's subjects arrive.
						designListArr.clear();
						applyListLinearLayout.removeAllViews();
						// 点击按部门归属
						if (depRadio.getId() == checkedId) {
							// Only one of the two selects is visible at a time. submitCheck reads
							// the one that matches isArea.
							areaSelectView.setVisibility(View.GONE);
							depSelectView.setVisibility(View.VISIBLE);

							isArea = 0;
							// 第一次加载部门时使用登录用户的公司
							if (!isInitDepSelect) {
								// Once departments have loaded, the company currently selected is
								// used. Before that, the company select may have no selection, so
								// the profile's CompanyName is used.
								getDepData(companySelectView
										.itemSelectedTitleArr().get(0));
							} else {
								getDepData(user.detail().getAsString(
										"CompanyName"));
							}
						}
						// 按片区归属
						if (areaRadio.getId() == checkedId) {
							depSelectView.setVisibility(View.GONE);
							areaSelectView.setVisibility(View.VISIBLE);

							// The area branch tests isInitCompanySelect, not isInitAreaSelect.
							// Once the company list has loaded, the selected company is used;
							// before that, the profile's company is used.
							isArea = 1;
							if (!isInitCompanySelect) {
								getAreaData(companySelectView
										.itemSelectedTitleArr().get(0));
							} else {
								getAreaData(user.detail().getAsString(
										"CompanyName"));
							}
						}
					}
				});
		
		// 申请日期
		applyDayEditText = (MyDateEditText) scrollView
				.findViewById(R.id.ApplyDayEditText);
		// Apply date defaults to today in year-month-day form; see initDateEditText.
		applyDayEditText.setText(initDateEditText());
		// 添加明细
		applyListLinearLayout = (LinearLayout) scrollView
				.findViewById(R.id.AddLinearLayout);
		addButton = (Button) scrollView.findViewById(R.id.AddButton);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Subjects come from the last successful budgetDesignDataListCall. An empty list
				// means no subjects exist for the chosen department or area, or none have loaded
				// yet.
				if (designListArr.size() != 0) {
					addListView();
				} else {
					dropHUD.showFailText("新增失败，不存在该部门的费用科目！");
				}
			}
		});

		// submitButton is picked up here; the base class is expected to run submitCheck for it.
		submitButton = (Button) scrollView.findViewById(R.id.SubmitButton);
		// 获取公司信息，以显示部门信息
		getCompanyData();
	}

	// 加载公司数据
	public void getCompanyData() {
		// With no network it only shows a message. If loadingView is animating, another request is
		// treated as in flight and this call returns without sending anything.
		if (!myFunc.isEnableInternet(myContext)) {
			dropHUD.showNoNetworkFail();
		} else if (!loadingView.isStarting) {
			// The request dictionary carries the two server bases, the session Token and the
			// ScriptPath. apiRequest.get is told to hand the response to the method named
			// dataCompanyCall.
			ContentValues rowUser = user.detail();
			ContentValues companyDataDic = new ContentValues();
			companyDataDic.put("MainUrl", "https://203.0.113.10/");
			companyDataDic.put("LessUrl", "https://api.oa-service.example/");
			companyDataDic.put("Token", rowUser.getAsString("Token"));
			companyDataDic.put("ScriptPath", companyApiUrl);
			apiRequest.get(companyDataDic, "dataCompanyCall");
			// Started after the request is queued. It is the busy flag that the isStarting checks
			// in every get method test.
			loadingView.startAnimation();
		}
	}

	/**
	 * Handles the company list response on myHandler. A Result of 1 replaces companyListArr. A
	 * Result of -1 clears the stored user and shows the login. Any other Result shows the server
	 * Message. A reply with no Result key changes nothing, and an empty reply shows a network
	 * failure.
	 */
	public void dataCompanyCall(ContentValues requestDataDic, final String returnText) {
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// An empty body is treated as a network failure and not parsed.
					if (returnText.length() != 0) {
						JSONObject jsonObject = new JSONObject(returnText);
						// 返回的json语法中包含result
						if (jsonObject.has("Result")) {
							// Result 1 is success, and -1 means the session is no longer valid;
							// other values carry a Message for the user.
							if (jsonObject.getInt("Result") == 1) {
								// 是否返回更新用户信息
								if (jsonObject.has("RowUser")) {
									JSONObject rowUser = jsonObject
											.getJSONObject("RowUser");
									// The server may send back a fresh user record, which is
									// stored before the list is read.
									user.writeUserDic(rowUser);
								}
								JSONArray jsonArray = jsonObject
										.getJSONArray("ResultArr");
								List selectCompanyItemArr = new ArrayList<String>();
								selectCompanyItemArr.add("0");
								// Cleared before refilling so repeated loads do not stack
								// duplicate names.
								companyListArr.clear();
								// 得到的公司数据遍历
								for (int i = 0; i < jsonArray.length(); i++) {
									ContentValues resultDic = myFunc
											.jsonObjectToContentValues(jsonArray
													.getJSONObject(i));
									// Only each entry's Name field is kept; the select and the
									// later requests work purely with names.
									companyListArr.add(resultDic
											.getAsString("Name"));
								}
							} else if (jsonObject.getInt("Result") == -1) {
								// The user is logged out locally and asked to sign in again; the
								// list keeps its old content.
								user.clearUserDic();
								user.checkLogin(fragmentManager);
							} else {
								dropHUD.showFailText(jsonObject
										.getString("Message"));
							}
						}
					} else {
						// Network failure message for an empty response.
						dropHUD.showNetworkFail();
							}
				} catch (Exception exception) {
					// Parse errors, such as a missing ResultArr or a non-JSON body, are only
					// printed. The finally block still runs, so the page carries on with whatever
					// the list holds.
					System.out.println("budgetDesignDataListCall Exception A:"
							+ exception);

				} finally {
					// Stopping the animation must come before the chained getDepData in this
					// block. Otherwise that call would see isStarting and skip its request.
					if (loadingView.isStarting) {
						loadingView.stopAnimation();
					}
					// Redraws the select from the refilled shared list.
					companySelectView.reloadData();
					// 如果是第一次加载
					if (isInitCompanySelect
							&& companyListArr.size() != 0) {
						// Reached on the first load that returns at least one company. Clearing
						// the flag here means later loads skip this branch and do not add a second
						// listener.
						isInitCompanySelect = false;
						List selectCompanyItemArr = new ArrayList<String>();
						// 默认选中登录用户对应的公司
						int index = myFunc.getListIndex(
								companyListArr,
								user.detail().getAsString(
										"CompanyName"));
						// selectItem takes positions as strings. If getListIndex reports 2 for the
						// user's company, the list passed is ["2"].
						selectCompanyItemArr.add("" + index);
						companySelectView
								.selectItem(selectCompanyItemArr);
						// 公司选择项监听
						companySelectView
								.setSelectViewListener(new SelectViewListener() {
									// Holds the company the page last settled on. It starts as the
									// default chosen above and is the reference the callbacks
									// compare the select against.
									String CompanyName = companySelectView
											.itemSelectedTitleArr().get(0);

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
										// When the popup closes on a different company, the stored
										// name is updated. Departments or areas are then reloaded
										// for it, depending on isArea.
										if (!CompanyName
												.equals(companySelectView
														.itemSelectedTitleArr()
														.get(0))) {
											CompanyName = companySelectView
													.itemSelectedTitleArr()
													.get(0);
											// 如果是部门归属，则加载对应部门数据
											if (isArea == 0) {
												// dataDepCall then resets the department selection
												// and reloads subjects for the new company.
												getDepData(CompanyName);
											} else {
												// 加载片区数据
												getAreaData(CompanyName);
											}
										}
									}

									@Override
									public void selectViewItemSelectedChange() {
										// A change of company triggers a warning that existing
										// detail rows will be cleared. Nothing is removed unless
										// the user confirms.
										if (!CompanyName
												.equals(companySelectView
														.itemSelectedTitleArr()
														.get(0))) {
											// Title and message read "warning" and "switching
											// company will clear the existing expense details";
											// the buttons are cancel and confirm.
											new MyDialog.Builder(myContext)
													.setTitle("警告提示")
													.setMessage(
															"切换公司将会清除现有报销明细")
													.setNegativeButton(
															"取消",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																	List selectCompanyItemArr = new ArrayList<String>();
																	// Cancelling puts the select back on the stored
																	// company's position so it matches the loaded
																	// departments and rows.
																	int index = myFunc
																			.getListIndex(
																					companyListArr,
																					CompanyName);
																	selectCompanyItemArr
																			.add(""
																					+ index);
																	companySelectView
																	.selectItem(selectCompanyItemArr);
																}
															})
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();

																	// 切换公司时重置部门或片区选择
																	List selectDepArr = new ArrayList<String>();
																	// Confirming moves the department or area select
																	// back to its first entry and drops every detail
																	// row. This keeps existing rows from holding
																	// subjects of the old company.
																	selectDepArr
																			.add("0");
																	// 按片区归属
																	if (isArea == 1) {
																		areaSelectView
																				.selectItem(selectDepArr);
																	} else {
																		depSelectView
																				.selectItem(selectDepArr);
																	}
																	// 清除已有报销明细
																	applyListLinearLayout
																			.removeAllViews();
																}
															}).create().show();
										}
									}

									@Override
									public boolean selectViewItemAllowClick(
											MyButton myButton) {
										return true;
									}
								});
						// 加载对应公司的部门
						getDepData(companySelectView
								.itemSelectedTitleArr().get(0));
					} else {
						// Reached on later loads, and on a first load that came back empty. The
						// flag then stays true, so the next non-empty load still does the
						// first-load setup. The active select returns to its first entry.
						List selectDepArr = new ArrayList<String>();
						selectDepArr.add("0");
						if (isArea == 0) {
							depSelectView.selectItem(selectDepArr);
						} else {
							areaSelectView.selectItem(selectDepArr);
						}
					}
				}
			}
		});

	}

	// 加载部门数据
	public void getDepData(String CompanyName) {
		// Same network and busy checks as getCompanyData. The response goes to dataDepCall.
		if (!myFunc.isEnableInternet(myContext)) {
			dropHUD.showNoNetworkFail();
		} else if (!loadingView.isStarting) {
			ContentValues rowUser = user.detail();
			ContentValues depDataDic = new ContentValues();
			depDataDic.put("MainUrl", "https://203.0.113.10/");
			depDataDic.put("LessUrl", "https://api.oa-service.example/");
			depDataDic.put("Token", rowUser.getAsString("Token"));
			// Departments are looked up by company name, not by an id.
			depDataDic.put("CompanyName", CompanyName);
			depDataDic.put("ScriptPath", depApiUrl);
			apiRequest.get(depDataDic, "dataDepCall");
			loadingView.startAnimation();
		}
	}

	// 部门数据加载，填充到列表中
	public void dataDepCall(ContentValues requestDataDic, final String returnText) {
		// Handles the department list response with the same Result rules as dataCompanyCall. Its
		// finally block picks a department and asks for that department's subjects.
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (returnText.length() != 0) {
						JSONObject jsonObject = new JSONObject(returnText);
						// 返回的json语法中包含result
						if (jsonObject.has("Result")) {
							if (jsonObject.getInt("Result") == 1) {
								// 是否返回更新用户信息
								if (jsonObject.has("RowUser")) {
									JSONObject rowUser = jsonObject
											.getJSONObject("RowUser");
									user.writeUserDic(rowUser);
								}
								JSONArray jsonArray = jsonObject
										.getJSONArray("ResultArr");
								List selectDepItemArr = new ArrayList<String>();
								selectDepItemArr.add("0");
								// Cleared first so switching company replaces the old departments
								// instead of appending to them.
								depListArr.clear();
								// 得到的部门数据遍历
								for (int i = 0; i < jsonArray.length(); i++) {
									ContentValues resultDic = myFunc
											.jsonObjectToContentValues(jsonArray
													.getJSONObject(i));
									// Only names are kept; later requests pass the department name
									// as DepName.
									depListArr.add(resultDic
											.getAsString("Name"));
								}
							} else if (jsonObject.getInt("Result") == -1) {
								user.clearUserDic();
								user.checkLogin(fragmentManager);
							} else {
								dropHUD.showFailText(jsonObject
										.getString("Message"));
							}
						}
					} else {
						dropHUD.showNetworkFail();
					}
				} catch (Exception exception) {
					System.out.println("budgetDesignDataListCall Exception A:"
							+ exception);

				} finally {
					// Stopping the animation first lets the chained getBudgetDesignListData pass
					// its busy check.
					if (loadingView.isStarting) {
						loadingView.stopAnimation();
					}
					// Redraws the department select from the refilled shared list.
					depSelectView.reloadData();
					// 如果是第一次加载
					if (isInitDepSelect && depListArr.size() != 0) {
						// First non-empty department load selects the profile's DepName, attaches
						// the listener once, and then loads subjects for that department.
						isInitDepSelect = false;
						List selectDepItemArr = new ArrayList<String>();
						// 默认选中登录用户对应的部门
						int index = myFunc.getListIndex(depListArr, user
								.detail().getAsString("DepName"));
						// Position is passed as a string, for example index 0 becomes ["0"].
						selectDepItemArr.add("" + index);
						depSelectView.selectItem(selectDepItemArr);
						// 部门选择项监听
						depSelectView
								.setSelectViewListener(new SelectViewListener() {
									// Last settled department. Unlike the company listener, the
									// popup-close handler reloads subjects even when the name has
									// not changed.
									String DepName = depSelectView
											.itemSelectedTitleArr().get(0);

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
										// The stored name follows the select when it differs.
										if (!DepName.equals(depSelectView
												.itemSelectedTitleArr().get(0))) {
											DepName = depSelectView
													.itemSelectedTitleArr().get(
															0);
										}
										// Subjects are requested on every popup close, so
										// reopening and closing the popup refreshes them.
										getBudgetDesignListData(DepName);
									}

									@Override
									public void selectViewItemSelectedChange() {
										// A department change asks before clearing rows. Cancel
										// restores the previous department, and confirm only
										// removes the rows, leaving the new department selected.
										if (!DepName.equals(depSelectView
												.itemSelectedTitleArr().get(0))) {
											new MyDialog.Builder(myContext)
													.setTitle("警告提示")
													.setMessage(
															"切换部门将会清除现有报销明细")
													.setNegativeButton(
															"取消",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																	List selectDepItemArr = new ArrayList<String>();
																	// Index of the stored DepName, passed as a string to
																	// put the select back where it was.
																	int index = myFunc
																			.getListIndex(
																					depListArr,
																					DepName);
																	selectDepItemArr
																			.add(""
																					+ index);
																	depSelectView
																			.selectItem(selectDepItemArr);
																}
															})
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// Rows are removed so no row keeps a subject from
																	// the previous department.
																	dialog.dismiss();
																	// 清除已有报销明细
																	applyListLinearLayout
																			.removeAllViews();
																}
															}).create().show();
										}
									}

									@Override
									public boolean selectViewItemAllowClick(
											MyButton myButton) {
										return true;
									}
								});
						// 加载对应部门的费用科目
						getBudgetDesignListData(depSelectView
								.itemSelectedTitleArr().get(0));
					} else {
						// Later loads, or an empty first load: select the first department, and
						// request subjects only when at least one department exists. get(0) on an
						// empty selection would otherwise fail.
						List selectDepArr = new ArrayList<String>();
						selectDepArr.add("0");
						depSelectView.selectItem(selectDepArr);
						// Subjects are requested here only when at least one department exists.
						if (depListArr.size() != 0) getBudgetDesignListData(depSelectView.itemSelectedTitleArr().get(0));
					}
				}
			}
		});
	}

	// 加载片区数据
	public void getAreaData(String CompanyName) {
		// Area counterpart of getDepData, with the same guards. The response goes to dataAreaCall.
		if (!myFunc.isEnableInternet(myContext)) {
			dropHUD.showNoNetworkFail();
		} else if (!loadingView.isStarting) {
			ContentValues rowUser = user.detail();
			ContentValues areaDataDic = new ContentValues();
			areaDataDic.put("MainUrl", "https://203.0.113.10/");
			areaDataDic.put("LessUrl", "https://api.oa-service.example/");
			areaDataDic.put("Token", rowUser.getAsString("Token"));
			// Areas are keyed by company name, like departments.
			areaDataDic.put("CompanyName", CompanyName);
			areaDataDic.put("ScriptPath", areaApiUrl);
			apiRequest.get(areaDataDic, "dataAreaCall");
			loadingView.startAnimation();
		}
	}

	// 片区数据加载，填充到列表中
	public void dataAreaCall(ContentValues requestDataDic, final String returnText) {
		// Handles the area list response with the same Result rules. An empty area list is shown
		// as one placeholder entry.
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (returnText.length() != 0) {
						JSONObject jsonObject = new JSONObject(returnText);
						// 返回的json语法中包含result
						if (jsonObject.has("Result")) {
							if (jsonObject.getInt("Result") == 1) {
								// 是否返回更新用户信息
								if (jsonObject.has("RowUser")) {
									JSONObject rowUser = jsonObject
											.getJSONObject("RowUser");
									user.writeUserDic(rowUser);
								}
								JSONArray jsonArray = jsonObject
										.getJSONArray("ResultArr");
								List selectAreaArr = new ArrayList<String>();
								selectAreaArr.add("0");
								areaListArr.clear();
								// 得到的片区数据遍历
								for (int i = 0; i < jsonArray.length(); i++) {
									ContentValues resultDic = myFunc
											.jsonObjectToContentValues(jsonArray
													.getJSONObject(i));
									areaListArr
											.add(resultDic.getAsString("Name"));
								}
								// With no areas, the select is pointed at a one-entry list holding
								// the text for "no area", and the subjects are cleared. The add
								// button then refuses rows.
								if (areaListArr.size() == 0) {
									List areaTitleArr = new ArrayList<String>();
									areaTitleArr.add("暂无片区");
									areaSelectView.itemTitleArr = areaTitleArr;
									designListArr.clear();
								} else {
									// Points the select back at the shared areaListArr in case an
									// earlier empty load had swapped in the placeholder list.
									areaSelectView.itemTitleArr = areaListArr;
								}
							} else if (jsonObject.getInt("Result") == -1) {
								user.clearUserDic();
								user.checkLogin(fragmentManager);
							} else {
								dropHUD.showFailText(jsonObject
										.getString("Message"));
							}
						}
					} else {
						dropHUD.showNetworkFail();
					}
				} catch (Exception exception) {
					System.out.println("budgetDesignDataListCall Exception A:"
							+ exception);

				} finally {
					if (loadingView.isStarting) {
						loadingView.stopAnimation();
					}
					// The select is redrawn from whichever list was assigned above.
					areaSelectView.reloadData();
					Log.i("t2", areaListArr.size() + "");
					// 如果是第一次加载
					if (isInitAreaSelect
							&& areaListArr.size() != 0) {
						// Areas have no profile default, so the first non-empty load selects
						// position 0 before attaching the listener.
						isInitAreaSelect = false;
						List selectAreaArr = new ArrayList<String>();
						// Position 0 is the first area returned by the server.
						selectAreaArr.add("0");
						areaSelectView.selectItem(selectAreaArr);
						// 片区选择项监听
						areaSelectView
								.setSelectViewListener(new SelectViewListener() {
									// Last settled area, compared against the select the same way
									// as DepName.
									String areaName = areaSelectView
											.itemSelectedTitleArr().get(0);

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
										// The stored area follows the select before subjects are
										// reloaded.
										if (!areaName
												.equals(areaSelectView
														.itemSelectedTitleArr()
														.get(0))) {
											areaName = areaSelectView
													.itemSelectedTitleArr()
													.get(0);
										}
										// As with departments, subjects reload on every popup
										// close; the area name travels as the DepName parameter.
										getBudgetDesignListData(areaName);
									}

									@Override
									public void selectViewItemSelectedChange() {
										// An area change warns before clearing rows. Cancel
										// restores the stored area, and confirm removes the rows.
										if (!areaName
												.equals(areaSelectView
														.itemSelectedTitleArr()
														.get(0))) {
											new MyDialog.Builder(myContext)
													.setTitle("警告提示")
													.setMessage(
															"切换片区将会清除现有报销明细")
													.setNegativeButton(
															"取消",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																	List selectDepItemArr = new ArrayList<String>();
																	// Restores the select to the stored area's position
																	// in areaListArr.
																	int index = myFunc
																			.getListIndex(
																					areaListArr,
																					areaName);
																	selectDepItemArr
																			.add(""
																					+ index);
																	areaSelectView
																			.selectItem(selectDepItemArr);
																}
															})
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																	// 清除已有报销明细
																	applyListLinearLayout
																			.removeAllViews();
																}
															}).create().show();
										}
									}

									@Override
									public boolean selectViewItemAllowClick(
											MyButton myButton) {
										return true;
									}
								});
						// 加载对应片区的费用科目
						getBudgetDesignListData(areaSelectView
								.itemSelectedTitleArr().get(0));
					} else {
						// Later loads, or an empty first load: select position 0, and load
						// subjects only when real areas exist. The placeholder entry is not in
						// areaListArr, so it never triggers a request.
						List selectAreaArr = new ArrayList<String>();
						selectAreaArr.add("0");
						areaSelectView.selectItem(selectAreaArr);
						// Subjects are requested here only when areaListArr has at least one real
						// area.
						if (areaListArr.size() != 0) getBudgetDesignListData(areaSelectView.itemSelectedTitleArr().get(0));
					}
				}
			}
		});
	}

	// 加载费用科目数据
	public void getBudgetDesignListData(String DepName) {
		// Asks for the expense subjects of a department or area. The parameter carries whichever
		// name the current mode uses, and the company comes from the company select, which must
		// already have a selection. The response goes to budgetDesignDataListCall.
		if (!myFunc.isEnableInternet(myContext)) {
			dropHUD.showNoNetworkFail();
		} else if (!loadingView.isStarting) {
			ContentValues rowUser = user.detail();
			ContentValues budgetDesignListDataDic = new ContentValues();
			budgetDesignListDataDic.put("MainUrl", "https://203.0.113.10/");
			budgetDesignListDataDic.put("LessUrl", "https://api.oa-service.example/");
			budgetDesignListDataDic.put("Token", rowUser.getAsString("Token"));
			// get(0) reads the first selected company; the select is single-choice, so that is the
			// company shown.
			budgetDesignListDataDic.put("CompanyName",
					companySelectView.itemSelectedTitleArr().get(0));
			budgetDesignListDataDic.put("DepName", DepName);
			// The same DepName key is sent in both modes; only the ScriptPath tells the server
			// whether the name is a department or an area.
			if (isArea == 0) {
				budgetDesignListDataDic.put("ScriptPath", objectApiUrl);
			} else {
				budgetDesignListDataDic.put("ScriptPath", areaObjectListApiUrl);
			}
			// Busy check applies here too: if another load is animating, this request is skipped.
			apiRequest.get(budgetDesignListDataDic, "budgetDesignDataListCall");
			loadingView.startAnimation();
		}
	}

	/**
	 * Stores the subject names that every row's subject select shows. Only a Result of 1 replaces
	 * designListArr; other outcomes keep the previous entries.
	 */
	public void budgetDesignDataListCall(ContentValues requestDataDic,
			final String returnText) {

		myHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (returnText.length() != 0) {
						JSONObject jsonObject = new JSONObject(returnText);
						// 返回的json语法中包含result
						if (jsonObject.has("Result")) {
							if (jsonObject.getInt("Result") == 1) {
								// 是否返回更新用户信息
								if (jsonObject.has("RowUser")) {
									JSONObject rowUser = jsonObject
											.getJSONObject("RowUser");
									user.writeUserDic(rowUser);
								}
								JSONArray jsonArray = jsonObject
										.getJSONArray("ResultArr");
								List selectBudgetDesignArr = new ArrayList<String>();
								selectBudgetDesignArr.add("0");
								// Cleared before refilling. Rows on screen share this list, so
								// their choices change to the new names.
								designListArr.clear();
								// 得到的费用科目数据遍历
								for (int i = 0; i < jsonArray.length(); i++) {
									ContentValues resultDic = myFunc
											.jsonObjectToContentValues(jsonArray
													.getJSONObject(i));
									designListArr
											.add(resultDic.getAsString("Name"));
								}
							} else if (jsonObject.getInt("Result") == -1) {
								user.clearUserDic();
								user.checkLogin(fragmentManager);
							} else {
								dropHUD.showFailText(jsonObject
										.getString("Message"));
							}
						}
					} else {
						dropHUD.showNetworkFail();
					}
				} catch (Exception exception) {
					System.out.println("budgetDesignDataListCall Exception A:"
							+ exception);

				} finally {
					// The animation is stopped but no further request is chained; this is the end
					// of the loading sequence.
					if (loadingView.isStarting) {
						loadingView.stopAnimation();
					}
				}
			}
		});
	}

	/**
	 * Builds today's date as year, month and day joined by dashes from the parts getNowTime
	 * returns. The apply date and both dates of each row use it.
	 */
	protected String initDateEditText() {
		ContentValues nowTimeContentValues = myFunc.getNowTime();
		int nowYear = nowTimeContentValues.getAsInteger("year");
		int nowMonth = nowTimeContentValues.getAsInteger("month");
		int nowDay = nowTimeContentValues.getAsInteger("day");
		// Month and day go through formatNumTo2W before joining; the year is used as returned.
		String nowDate = nowYear + "-" + myFunc.formatNumTo2W(nowMonth) + "-"
				+ myFunc.formatNumTo2W(nowDay);
		return nowDate;
	}

	/**
	 * Builds one detail row in code and appends it to applyListLinearLayout. The row's children
	 * are, in order: subject, payment reason, account name, bank, account number, amount, payee,
	 * phone, date incurred, payment date, attachments, remove button and divider. submitCheck
	 * reads positions 0 to 10 by index, so reordering or inserting lines breaks submission.
	 */
	@SuppressLint("NewApi")
	private void addListView() {
		try {
			// LayoutParams here is ActionBar.LayoutParams, a margin-capable params class whose
			// optional third argument is a gravity. These give the row 20dp above and below, and
			// are reused for the divider.
			LayoutParams mParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mParams.setMargins(0, myFunc.dip2px(myContext, 20), 0,
					myFunc.dip2px(myContext, 20));
			// Vertical container for the whole row; the remove button deletes exactly this view.
			LinearLayout cellLinearLayout = new LinearLayout(myContext);
			cellLinearLayout.setLayoutParams(mParams);
			cellLinearLayout.setOrientation(LinearLayout.VERTICAL);
			// The row is attached before its children are built, so it appears immediately in the
			// list.
			applyListLinearLayout.addView(cellLinearLayout);

			// Shared by every field line and the remove button: full width with a 10dp top margin.
			LayoutParams cellParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			cellParams.setMargins(0, myFunc.dip2px(myContext, 10), 0, 0);

			// Label column, 80dp wide, with a 5dp gap to the input.
			LayoutParams cellLeftParams = new LayoutParams(
					myFunc.dip2px(myContext, 80), LayoutParams.WRAP_CONTENT,
					Gravity.CENTER_HORIZONTAL);
			cellLeftParams.setMargins(0, myFunc.dip2px(myContext, 10), myFunc
					.dip2px(myContext, 5), 0);

			// Input column, full remaining width and 40dp tall. One instance is set on several
			// inputs of the row.
			LayoutParams cellRightParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, myFunc.dip2px(myContext, 40),
					Gravity.LEFT);
			cellRightParams.setMargins(myFunc.dip2px(myContext, 5), myFunc
					.dip2px(myContext, 10), 0, 0);

			// 费用科目
			LinearLayout objectNameLinear = new LinearLayout(getActivity());
			// Each field line is a horizontal LinearLayout with the label at child 0 and the input
			// at child 1. submitCheck depends on that pair order.
			objectNameLinear.setLayoutParams(cellParams);
			objectNameLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc
					.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), 0);
			objectNameLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(objectNameLinear);
			// 费用科目名称显示
			TextView objectView = new TextView(getActivity());
			objectView.setPadding(0, myFunc.dip2px(myContext, 5), myFunc
					.dip2px(myContext, 5), 0);
			objectView.setLayoutParams(cellLeftParams);
			objectView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			objectView.setText("费用科目：");
			objectView.setTextColor(Color.BLACK);
			objectView.setTextSize(15);
			objectNameLinear.addView(objectView);

			LayoutInflater sInflater = LayoutInflater.from(myContext);
			// Inflated with the line as parent but not attached, so layout attributes resolve; it
			// is added explicitly further down.
			SelectView selectView = (SelectView) sInflater.inflate(
					R.layout.public_selectview, objectNameLinear, false);

			selectView.setLayoutParams(cellRightParams);
			// Shares designListArr instead of copying it, so later subject loads change this row's
			// choices too.
			selectView.itemTitleArr = designListArr;
			// The first subject is preselected, so a new row always has a subject while the list
			// is non-empty.
			selectView.itemSelectedIndexArr = new ArrayList<String>();
			selectView.itemSelectedIndexArr.add("0");
			selectView.itemPopTitle = "请选择申请名称";
			selectView.itemPerRowBtnCount = 1;
			selectView.itemTitleMinWidth = 100;
			// The popup host comes from the page layout, so every row's select opens in the same
			// PopView.
			selectView.itemPopView = (PopView) findViewById(R.id.PopView);
			selectView.setSingleSelect();
			selectView.reloadData();
			// Row number as tag; the inputs below carry the same tag.
			selectView.setTag(iNum);
			selectView.itemTitleLabel.setGravity(Gravity.LEFT
					| Gravity.CENTER_VERTICAL);
			selectView.setGravity(Gravity.LEFT | Gravity.TOP);
			objectNameLinear.addView(selectView);

			// 付款事由
			LinearLayout kindTitleLinear = new LinearLayout(getActivity());
			kindTitleLinear.setLayoutParams(cellParams);
			kindTitleLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc
					.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), 0);
			kindTitleLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(kindTitleLinear);
			// 付款事由名称显示
			TextView kindTitle = new TextView(getActivity());
			kindTitle.setPadding(0, myFunc.dip2px(myContext, 5), myFunc
					.dip2px(myContext, 5), 0);
			kindTitle.setLayoutParams(cellLeftParams);
			kindTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			kindTitle.setText("付款事由：");
			kindTitle.setTextColor(Color.BLACK);
			kindTitle.setTextSize(15);
			kindTitleLinear.addView(kindTitle);
			// 付款事由 输入框
			EditText kind = new EditText(myContext);
			kind.setLayoutParams(cellRightParams);
			// Tags on inputs mirror iNum; submitCheck locates fields by position, not by tag.
			kind.setTag(iNum);
			kind.setGravity(Gravity.TOP | Gravity.LEFT);
			kind.setHint("请输入付款事由");
			kind.setTag(iNum);
			kind.setTextSize(15);
			kind.setBackgroundResource(R.drawable.shape_border_darkline);
			kindTitleLinear.addView(kind);

			// 收款账户
			LinearLayout accountNameLinear = new LinearLayout(getActivity());
			accountNameLinear.setLayoutParams(cellParams);
			accountNameLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc
					.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), 0);
			accountNameLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(accountNameLinear);
			// 收款账户名称显示
			TextView accountNameTitle = new TextView(getActivity());
			accountNameTitle.setLayoutParams(cellLeftParams);

			accountNameTitle.setPadding(0, 0, myFunc.dip2px(myContext, 5), 0);
			accountNameTitle.setGravity(Gravity.RIGHT);
			accountNameTitle.setText("收款账户：");
			accountNameTitle.setTextColor(Color.BLACK);
			accountNameTitle.setTextSize(15);
			accountNameLinear.addView(accountNameTitle);
			// 收款账户 输入框
			EditText accountName = new EditText(myContext);
			accountName.setLayoutParams(cellRightParams);
			accountName.setTag(iNum);
			accountName.setGravity(Gravity.TOP | Gravity.LEFT);
			accountName.setHint("请输入收款账户名");
			accountName.setTag(iNum);
			accountName.setTextSize(15);
			accountName.setBackgroundResource(R.drawable.shape_border_darkline);
			accountNameLinear.addView(accountName);

			// 收款银行
			LinearLayout accountBankLinearLayout = new LinearLayout(
					getActivity());
			accountBankLinearLayout.setLayoutParams(cellParams);
			accountBankLinearLayout.setPadding(myFunc.dip2px(myContext, 25),
					myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 20),
					0);
			accountBankLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(accountBankLinearLayout);
			// 收款银行名称显示
			TextView accountBankTitle = new TextView(getActivity());
			accountBankTitle.setLayoutParams(cellLeftParams);

			accountBankTitle.setPadding(0, 0, myFunc.dip2px(myContext, 5), 0);
			accountBankTitle.setGravity(Gravity.RIGHT);
			accountBankTitle.setText("收款银行：");
			accountBankTitle.setTextColor(Color.BLACK);
			accountBankTitle.setTextSize(15);
			accountBankLinearLayout.addView(accountBankTitle);
			// 收款银行 输入框
			EditText accountBank = new EditText(myContext);
			accountBank.setLayoutParams(cellRightParams);
			accountBank.setTag(iNum);
			accountBank.setGravity(Gravity.TOP | Gravity.LEFT);
			accountBank.setHint("请输入收款开户行");
			accountBank.setTag(iNum);
			accountBank.setTextSize(15);
			accountBank.setBackgroundResource(R.drawable.shape_border_darkline);
			accountBankLinearLayout.addView(accountBank);

			// 收款账号
			LinearLayout accountNumLinearLayout = new LinearLayout(
					getActivity());
			accountNumLinearLayout.setLayoutParams(cellParams);
			accountNumLinearLayout.setPadding(myFunc.dip2px(myContext, 25),
					myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 20),
					0);
			accountNumLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(accountNumLinearLayout);
			// 收款账号名称显示
			TextView accountNumTitle = new TextView(getActivity());
			accountNumTitle.setLayoutParams(cellLeftParams);

			accountNumTitle.setPadding(0, 0, myFunc.dip2px(myContext, 5), 0);
			accountNumTitle.setGravity(Gravity.RIGHT);
			accountNumTitle.setText("收款账号：");
			accountNumTitle.setTextColor(Color.BLACK);
			accountNumTitle.setTextSize(15);
			accountNumLinearLayout.addView(accountNumTitle);
			// 收款账号 输入框
			EditText accountNum = new EditText(myContext);
			accountNum.setLayoutParams(cellRightParams);
			accountNum.setTag(iNum);
			accountNum.setGravity(Gravity.TOP | Gravity.LEFT);
			accountNum.setHint("请输入收款账号");
			accountNum.setTag(iNum);
			accountNum.setTextSize(15);
			accountNum.setBackgroundResource(R.drawable.shape_border_darkline);
			accountNumLinearLayout.addView(accountNum);

			// 付款金额
			LinearLayout amountLinear = new LinearLayout(getActivity());
			amountLinear.setLayoutParams(cellParams);
			amountLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc
					.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), 0);
			amountLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(amountLinear);
			// 付款金额显示
			TextView amountTextView = new TextView(getActivity());
			amountTextView.setPadding(0, 0, myFunc.dip2px(myContext, 5), 0);
			amountTextView.setLayoutParams(cellLeftParams);
			amountTextView.setGravity(Gravity.RIGHT);
			amountTextView.setText("付款金额：");
			amountTextView.setTextColor(Color.BLACK);
			amountTextView.setTextSize(15);
			amountLinear.addView(amountTextView);
			// 付款金额输入框
			EditText amountEdit = new EditText(getActivity());
			amountEdit.setLayoutParams(cellRightParams);
			amountEdit.setGravity(Gravity.TOP | Gravity.LEFT);
			// Only digits and the dot can be typed. The key listener filters characters, not
			// format, so a string such as "1.2.3" can be entered and is sent as typed.
			amountEdit.setKeyListener(DigitsKeyListener
					.getInstance(".0123456789"));
			amountEdit.setHint("请输入付款金额");
			amountEdit.setTag(iNum);
			amountEdit.setTextSize(15);
			amountEdit.setBackgroundResource(R.drawable.shape_border_darkline);
			amountLinear.addView(amountEdit);

			// 收款人
			LinearLayout accountUserNameLinearLayout = new LinearLayout(
					getActivity());
			accountUserNameLinearLayout.setLayoutParams(cellParams);
			accountUserNameLinearLayout.setPadding(myFunc.dip2px(myContext, 25),
					myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 20),
					0);
			accountUserNameLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(accountUserNameLinearLayout);
			// 收款人名称显示
			TextView accountUserNameTitle = new TextView(getActivity());
			accountUserNameTitle.setPadding(0, 0, myFunc.dip2px(myContext, 5),
					0);
			accountUserNameTitle.setLayoutParams(cellLeftParams);
			accountUserNameTitle.setGravity(Gravity.RIGHT);
			accountUserNameTitle.setText("收款人：");
			accountUserNameTitle.setTextColor(Color.BLACK);
			accountUserNameTitle.setTextSize(15);
			accountUserNameLinearLayout.addView(accountUserNameTitle);
			// 收款人姓名 输入框
			EditText accountUserName = new EditText(getActivity());
			accountUserName.setLayoutParams(cellRightParams);
			accountUserName.setGravity(Gravity.TOP | Gravity.LEFT);
			accountUserName.setHint("请输入收款人姓名");
			accountUserName.setTag(iNum);
			accountUserName.setTextSize(15);
			accountUserName.setBackgroundResource(R.drawable.shape_border_darkline);
			accountUserNameLinearLayout.addView(accountUserName);

			// 收款人电话
			LinearLayout accountNameMobileLinear = new LinearLayout(
					getActivity());
			accountNameMobileLinear.setLayoutParams(cellParams);
			accountNameMobileLinear.setPadding(myFunc.dip2px(myContext, 25),
					myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 20),
					0);
			accountNameMobileLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(accountNameMobileLinear);
			// 电话显示
			TextView accountNameMobileTitle = new TextView(getActivity());
			accountNameMobileTitle.setPadding(0, 0, myFunc.dip2px(myContext, 5),
					0);
			accountNameMobileTitle.setLayoutParams(cellLeftParams);
			accountNameMobileTitle.setGravity(Gravity.RIGHT);
			accountNameMobileTitle.setText("电话：");
			accountNameMobileTitle.setTextColor(Color.BLACK);
			accountNameMobileTitle.setTextSize(15);
			accountNameMobileLinear.addView(accountNameMobileTitle);
			// 电话 输入框
			EditText accountNameMobile = new EditText(getActivity());
			accountNameMobile.setLayoutParams(cellRightParams);
			accountNameMobile.setGravity(Gravity.TOP | Gravity.LEFT);
			accountNameMobile.setHint("请输入收款人电话");
			accountNameMobile.setTag(iNum);
			// Phone input uses the same digits-and-dot filter as the amount.
			accountNameMobile.setKeyListener(DigitsKeyListener
					.getInstance(".0123456789"));
			accountNameMobile.setTextSize(15);
			accountNameMobile.setBackgroundResource(R.drawable.shape_border_darkline);
			accountNameMobileLinear.addView(accountNameMobile);

			// 产生日期
			LinearLayout productDayLinear = new LinearLayout(getActivity());
			productDayLinear.setLayoutParams(cellParams);
			productDayLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc
					.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), 0);
			productDayLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(productDayLinear);
			// 产生日期显示
			TextView productDayTextView = new TextView(getActivity());
			productDayTextView.setLayoutParams(cellLeftParams);
			productDayTextView.setPadding(0, 0, myFunc.dip2px(myContext, 5), 0);
			productDayTextView.setGravity(Gravity.RIGHT);
			productDayTextView.setText("产生日期：");
			productDayTextView.setTextColor(Color.BLACK);
			productDayTextView.setTextSize(15);
			productDayLinear.addView(productDayTextView);

			LayoutInflater dateInflater = LayoutInflater.from(myContext);
			// Date inputs are inflated from the shared date layout and prefilled with today.
			MyDateEditText productDayEditView = (MyDateEditText) dateInflater
					.inflate(R.layout.public_myedit_date, productDayLinear,
							false);
			// Prefilled with today's date so the required-date check in submitCheck passes unless
			// the user clears it.
			productDayEditView.setText(initDateEditText());
			productDayEditView.setLayoutParams(cellRightParams);
			productDayEditView.setTag(iNum);
			productDayEditView.setGravity(Gravity.TOP | Gravity.LEFT);
			productDayLinear.addView(productDayEditView);
			
			// 付款日期
			LinearLayout payTimeLinear = new LinearLayout(getActivity());
			payTimeLinear.setLayoutParams(cellParams);
			payTimeLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc
					.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), 0);
			payTimeLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(payTimeLinear);
			// 付款日期显示
			TextView payTimeTitle = new TextView(getActivity());
			payTimeTitle.setLayoutParams(cellLeftParams);
			payTimeTitle.setPadding(0, 0, myFunc.dip2px(myContext, 5), 0);
			payTimeTitle.setGravity(Gravity.RIGHT);
			payTimeTitle.setText("付款日期：");
			payTimeTitle.setTextColor(Color.BLACK);
			payTimeTitle.setTextSize(15);
			payTimeLinear.addView(payTimeTitle);

			LayoutInflater payTimeInflater = LayoutInflater.from(myContext);
			MyDateEditText payTime = (MyDateEditText) payTimeInflater
					.inflate(R.layout.public_myedit_date, payTimeLinear,
							false);
			payTime.setText(initDateEditText());
			payTime.setLayoutParams(cellRightParams);
			payTime.setTag(iNum);
			payTime.setGravity(Gravity.TOP | Gravity.LEFT);
			payTimeLinear.addView(payTime);

			// 附件上传
			LinearLayout fileUploadLinear = new LinearLayout(getActivity());
			fileUploadLinear.setLayoutParams(cellParams);
			fileUploadLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc
					.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), myFunc
					.dip2px(myContext, 10));
			fileUploadLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(fileUploadLinear);
			// 附件上传显示
			TextView fileUploadTextView = new TextView(getActivity());
			fileUploadTextView.setLayoutParams(cellLeftParams);
			fileUploadTextView.setPadding(0, myFunc.dip2px(myContext, 15),
					myFunc.dip2px(myContext, 5), 0);
			fileUploadTextView.setGravity(Gravity.RIGHT);
			fileUploadTextView.setText("附件上传：");
			fileUploadTextView.setTextColor(Color.BLACK);
			fileUploadTextView.setTextSize(15);
			fileUploadLinear.addView(fileUploadTextView);

			// 附件上传 控件
			LayoutParams fileUploadRightParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
					Gravity.LEFT);

			cellRightParams.setMargins(myFunc.dip2px(myContext, 5), 0, 0, 0);

			LayoutInflater fileUploadInflater = LayoutInflater.from(myContext);
			// Attachment control. Inside it, the upload button's parent line holds a
			// HorizontalScrollView at child 1 whose child 0 is the image strip. The upload click
			// handler and submitCheck both follow that path.
			MyMulitPictureUpload fileUploadView = (MyMulitPictureUpload) fileUploadInflater
					.inflate(R.layout.public_mulit_picture_upload,
							fileUploadLinear, false);

			// Uses its own wrap-content params rather than the 40dp input params, so the strip can
			// grow to fit the thumbnails.
			fileUploadView.setLayoutParams(fileUploadRightParams);
			fileUploadView.reloadData();
			// The button carries the row number so the click handler can tell whether the target
			// row has changed.
			fileUploadView.uploadButton.setTag(iNum);
			fileUploadView.uploadButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Goes from the tapped button up to its line and across to the scroll
							// view at child 1.
							HorizontalScrollView tmpHorizontalSV = (HorizontalScrollView) ((LinearLayout) v
									.getParent()).getChildAt(1);
							// Records the tapped row's image strip before the picker opens.
							// postUserFile adds the chosen photo to this strip, and its tag is set
							// to the row number.
							if (picScrollView==null) {
								picScrollView = (LinearLayout) tmpHorizontalSV
										.getChildAt(0);
								picScrollView.setTag(v.getTag());
							} else if (v.getTag() != picScrollView.getTag()) {
								picScrollView = (LinearLayout) tmpHorizontalSV
										.getChildAt(0);
								picScrollView.setTag(v.getTag());
							}
							// Opens the gallery-or-camera chooser. The photo arrives later through
							// onActivityResult.
							selectFileClick();
						}
					});
			fileUploadView.setGravity(Gravity.TOP | Gravity.LEFT);
			fileUploadLinear.addView(fileUploadView);

			// 移除控件
			LinearLayout moveLinear = new LinearLayout(getActivity());
			moveLinear.setLayoutParams(cellParams);
			moveLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc
					.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), myFunc
					.dip2px(myContext, 20));
			moveLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(moveLinear);
			// Remove button; it sits in its own line so its grandparent is the row container.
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
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// The button's parent is moveLinear and its
											// grandparent the row, so the whole row goes. Rows
											// after it shift up, and submitCheck's row numbers
											// follow the current position.
											applyListLinearLayout
													.removeView((LinearLayout) v
															.getParent()
															.getParent());
										}
									}).create().show();
				}
			});

			// 分隔线
			LinearLayout lineLinear = new LinearLayout(getActivity());
			// Divider: a 1px dark line, a 10dp band in the background color, then another 1px
			// line.
			lineLinear.setLayoutParams(mParams);
			lineLinear.setOrientation(LinearLayout.VERTICAL);
			cellLinearLayout.addView(lineLinear);
			LayoutParams lineTopParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, 1);
			// Top rule of the divider, one pixel tall.
			View lineTopView = new View(getActivity());
			lineTopView.setLayoutParams(lineTopParams);
			lineTopView.setBackgroundResource(R.color.darkLineColor);
			lineLinear.addView(lineTopView);
			LayoutParams lineTitleParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, myFunc.dip2px(myContext, 10));
			View lineTitleView = new View(getActivity());
			lineTitleView.setLayoutParams(lineTitleParams);
			lineTitleView.setBackgroundResource(R.color.backColor);
			lineLinear.addView(lineTitleView);
			LayoutParams lineParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, 1);
			View lineView = new View(getActivity());
			lineView.setLayoutParams(lineParams);
			lineView.setBackgroundResource(R.color.darkLineColor);
			lineLinear.addView(lineView);

			// Incremented only after the whole row is built; an exception above skips it.
			iNum++;
		} catch (Exception e) {
			// Exceptions while building a row are only printed.
			System.out.println("add " + e);
		}
	}

	/**
	 * Validates the form and, when everything is filled, writes it into requestDataDic and returns
	 * true. The first missing item shows a message and returns false. If the user is not logged
	 * in, it returns false without a message.
	 */
	@Override
	protected boolean submitCheck() {
		// Cleared first so a failed attempt does not leave rows in the list for the next try.
		ExpenseListDic.clear();
		// The login check comes before every other check.
		if (user.isLogin()) {
			// At least one detail row is required; the message reads "please add expense details".
			if (applyListLinearLayout.getChildCount() == 0) {
				dropHUD.showFailText("请添加报销明细！");
			} else if (companySelectView.itemSelectedTitleArr().size() == 0) {
				dropHUD.showFailText("请选择公司！");
			} else {
				// 按区域归属
				if (isArea == 1) {
					// In area mode the area select must have a selection; in department mode the
					// department select.
					if (areaSelectView.itemSelectedTitleArr().size() == 0) {
						dropHUD.showFailText("请选择片区！");
						return false;
					}
				} else {
					// 按部门归属
					if (depSelectView.itemSelectedTitleArr().size() == 0) {
						dropHUD.showFailText("请选择部门！");
						return false;
					}
				}
				// Each row becomes one map of field names to text, converted to a JSONObject.
				// Fields are read by child position as laid out in addListView.
				for (int i = 0; i < applyListLinearLayout.getChildCount(); i++) {
					HashMap<String, String> items = new HashMap<String, String>();

					// Child i of the list is a row container built by addListView.
					LinearLayout cParent = (LinearLayout) applyListLinearLayout
							.getChildAt(i);

					LinearLayout ccObjectParent = (LinearLayout) cParent
							.getChildAt(0);
					SelectView cccSelectView = (SelectView) ccObjectParent
							.getChildAt(1);
					// Messages for this and the next field name the row by position, for example
					// the second row gives the number 2.
					if (cccSelectView.itemSelectedTitleArr().size() == 0) {
						dropHUD.showFailText("请选择第" + (i + 1) + "条明细的报销科目！");
						return false;
					} else {
						items.put("ObjectName", cccSelectView
								.itemSelectedTitleArr().get(0).toString());
					}

					LinearLayout ccKindParent = (LinearLayout) cParent
							.getChildAt(1);
					EditText cccKindParent = (EditText) ccKindParent
							.getChildAt(1);
					// An empty payment reason stops submission; later messages name the row's
					// subject instead of its number.
					if (cccKindParent.getText().length() == 0) {
						dropHUD.showFailText("请选择第" + (i + 1) + "条明细的付款事由！");
						return false;
					} else {
						items.put("Kind", cccKindParent.getText()
								.toString());
					}
					
					
					LinearLayout ccAccountNameParent = (LinearLayout) cParent
							.getChildAt(2);
					EditText cccAccountNameParent = (EditText) ccAccountNameParent
							.getChildAt(1);
					// The account name, bank and account number lines follow at positions 2 to 4,
					// each with its EditText at child 1.
					if (cccAccountNameParent.getText().length() == 0) {
						dropHUD.showFailText("请填写"
								+ cccSelectView.itemSelectedTitleArr()
										.get(0).toString() + "的收款账户！");
						return false;
					} else {
						items.put("AccountName",
								cccAccountNameParent.getText().toString());
					}

					LinearLayout ccAccountNBankParent = (LinearLayout) cParent
							.getChildAt(3);
					EditText cccAccountNBankParent = (EditText) ccAccountNBankParent
							.getChildAt(1);
					if (cccAccountNBankParent.getText().length() == 0) {
						dropHUD.showFailText("请填写"
								+ cccSelectView.itemSelectedTitleArr()
										.get(0).toString() + "的收款银行！");
						return false;
					} else {
						items.put("AccountBank", cccAccountNBankParent
								.getText().toString());
					}

					LinearLayout ccAccountNumParent = (LinearLayout) cParent
							.getChildAt(4);
					EditText cccAccountNumParent = (EditText) ccAccountNumParent
							.getChildAt(1);
					if (cccAccountNumParent.getText().length() == 0) {
						dropHUD.showFailText("请填写"
								+ cccSelectView.itemSelectedTitleArr()
										.get(0).toString() + "的收款账号！");
						return false;
					} else {
						items.put("AccountNum", cccAccountNumParent
								.getText().toString());
					}
					
					LinearLayout ccAmountParent = (LinearLayout) cParent
							.getChildAt(5);
					EditText cccAmountParent = (EditText) ccAmountParent
							.getChildAt(1);
					// The amount is checked only for being non-empty and is sent as typed text.
					if (cccAmountParent.getText().length() == 0) {
						dropHUD.showFailText("请填写"
								+ cccSelectView.itemSelectedTitleArr()
										.get(0).toString() + "的金额！");
						return false;
					} else {
						items.put("Amount", cccAmountParent.getText()
								.toString());
					}
					
					LinearLayout ccAccountUserNameParent = (LinearLayout) cParent
							.getChildAt(6);
					EditText cccAccountUserNameParent = (EditText) ccAccountUserNameParent
							.getChildAt(1);
					if (cccAccountUserNameParent.getText().length() == 0) {
						dropHUD.showFailText("请填写"
								+ cccSelectView.itemSelectedTitleArr()
										.get(0).toString() + "的付款人！");
						return false;
					} else {
						items.put("AccountUserName",
								cccAccountUserNameParent.getText().toString());
					}
					
					LinearLayout ccAccountUserMobileParent = (LinearLayout) cParent
							.getChildAt(7);
					EditText cccAccountUserMobileParent = (EditText) ccAccountUserMobileParent
							.getChildAt(1);
					if (cccAccountUserMobileParent.getText().length() == 0) {
						dropHUD.showFailText("请填写"
								+ cccSelectView.itemSelectedTitleArr()
										.get(0).toString() + "的付款人电话！");
						return false;
					} else {
						items.put("AccountUserMobile",
								cccAccountUserMobileParent.getText().toString());
					}
					
					LinearLayout ccProductDayParent = (LinearLayout) cParent
					.getChildAt(8);
					MyDateEditText cccProductDayParent = (MyDateEditText) ccProductDayParent
			.getChildAt(1);
			// Dates are checked only for being non-empty; both come prefilled with today.
			if (cccProductDayParent.getText().length() == 0) {
				dropHUD.showFailText("请选择"
						+ cccSelectView.itemSelectedTitleArr()
								.get(0).toString() + "的产生日期！");
				return false;
			} else {
				items.put("ProductDay",
						cccProductDayParent.getText().toString());
			}
			
			LinearLayout ccPayDayParent = (LinearLayout) cParent
			.getChildAt(9);
			MyDateEditText cccPayDayParent = (MyDateEditText) ccPayDayParent
	.getChildAt(1);
	if (cccPayDayParent.getText().length() == 0) {
		dropHUD.showFailText("请选择"
				+ cccSelectView.itemSelectedTitleArr()
						.get(0).toString() + "的付款日期！");
		return false;
	} else {
		items.put("PayDay",
				cccPayDayParent.getText().toString());
	}

					LinearLayout ccFileParent = (LinearLayout) cParent
							.getChildAt(10);
					LinearLayout cccFileParent = (LinearLayout) ccFileParent.getChildAt(1);
					LinearLayout ccccFileParent = (LinearLayout) cccFileParent.getChildAt(0);
					HorizontalScrollView cccccFileParent = (HorizontalScrollView) ccccFileParent.getChildAt(1);
					LinearLayout ccccccFileParent = (LinearLayout) cccccFileParent.getChildAt(0);
					// Each attached image is Base64-encoded and followed by "|". Two images give
					// "A|B|", and a row with none sends an empty FileStr.
					String bmStr = "";
					for (int j = 0; j < ccccccFileParent.getChildCount(); j++) {
						// Each strip child is a FrameLayout whose child 0 is an ImageView with a
						// bitmap drawable, as postUserFile builds it.
						Bitmap bm = ((BitmapDrawable) ((ImageView) ((FrameLayout)ccccccFileParent.getChildAt(j)).getChildAt(0)).getDrawable()).getBitmap();
						bmStr += myFunc.bitmapToBase64(bm)+"|";
					}
					// FileStr is always set, even when no photo was attached.
					items.put("FileStr", bmStr);

					// The finished row is converted to a JSONObject and queued; the list is
					// serialized as a JSON array below.
					ExpenseListDic.add(myFunc.hashMapToJSONObject(items));
					items.clear();
				}
				// The urgency field is fixed to the text for "normal"; the form offers no choice.
				requestDataDic.put("CriticalName", "正常");
				requestDataDic.put("ApplyDay", applyDayEditText.getText()
						.toString());
				// 部门和公司
				requestDataDic.put("CompanyName", companySelectView
						.itemSelectedTitleArr().get(0).toString());
				// DepName carries the department name or the area name; IsArea tells the server
				// which one it is.
				if (isArea == 0) {
					requestDataDic.put("DepName", depSelectView
							.itemSelectedTitleArr().get(0).toString());
				} else {
					requestDataDic.put("DepName", areaSelectView
							.itemSelectedTitleArr().get(0).toString());
				}
				// Attribution mode as 0 for department or 1 for area.
				requestDataDic.put("IsArea", isArea);
				// 报销明细
				requestDataDic.put("ExpenseList", myFunc
						.listToJSONArr(ExpenseListDic).toString());
				// true only after every row passed and requestDataDic was filled.
				return true;
			}
		}
		// Reached when the user is not logged in, no rows exist, or no company is selected.
		return false;
	}
	
	/**
	 * Clears only the rows and the queued details. The company, department or area selections, the
	 * apply date and iNum stay as they are.
	 */
	@Override
	protected void clearInput() {
		applyListLinearLayout.removeAllViews();
		// 清空报销明细数据
		ExpenseListDic.clear();
	}

	/**
	 * Opens the detail page of a submitted application, passing its id as a string under
	 * ProcessID.
	 */
	@Override
	protected void listOnItemClick(Integer itemID) {
		Bundle bundle = new Bundle();
		bundle.putString("ProcessID", itemID.toString());
		startFragment(new ProcessPayApplyShow(), bundle);
	}

	/**
	 * Handles the result of the gallery or camera picker started by selectFileClick. A decoded
	 * photo is compressed and added to the row recorded in picScrollView. Exceptions are caught
	 * and ignored, so a failed pick adds nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick does nothing, in either branch.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				try {
					// The gallery result gives a content Uri in the intent data; a null bitmap is
					// skipped.
					Bitmap bitmap = myFunc.getBitmapFromUri(myContext, data.getData(), true);
					if (bitmap != null) {
						bitmap = myFunc.compress(bitmap);
						postUserFile(bitmap);
					}
				} catch (Exception e) {
				}
				break;
			// Camera results come back through the file named by IMAGE_FILE_NAME rather than
			// through the intent, so storage must be available.
			case CAMERA_REQUEST_CODE:
				try {
					if (myFunc.hasSdcard()) {
						// Same path the capture intent was told to write to in selectFileClick.
						final File tempFile = new File(Environment
								.getExternalStorageDirectory(),
								IMAGE_FILE_NAME);
						Bitmap bitmap = myFunc.getBitmapFromUri(myContext, Uri.fromFile(tempFile), true);
						if (bitmap != null) {
							bitmap = myFunc.compress(bitmap);
							postUserFile(bitmap);
						}
					} else {
						dropHUD.showFailText("未找到存储卡，无法存储照片！");
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	}

	/** 选择付款附件 */
	public void selectFileClick() {
		// Offers two sources: "from album" at position 0 and "take a new one" at position 1. which
		// carries that position.
		String[] pictureSourceArr = new String[] { "从相册选择", "新拍摄一张" };
		new MyDialog.Builder(myContext)
				.setTitle("请选择图片来源？")
				.setItems(pictureSourceArr,
						new DialogInterface.OnClickListener() {
							@SuppressLint("NewApi")
							public void onClick(DialogInterface dialog,
									int which) {
								// Gallery: any image MIME type through ACTION_GET_CONTENT, with
								// the result tagged IMAGE_REQUEST_CODE.
								if (which == 0) {
									Intent intentFromGallery = new Intent();
									intentFromGallery.setType("image/*"); // 设置文件类型
									intentFromGallery
											.setAction(Intent.ACTION_GET_CONTENT);
									startActivityForResult(intentFromGallery,
											IMAGE_REQUEST_CODE);
								}
								// Camera: the capture intent is started with CAMERA_REQUEST_CODE.
								if (which == 1) {
									Intent intentFromCapture = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// 判断存储卡是否可以用，可用进行存储
									if (myFunc.hasSdcard()) {
										// The output file is set only when external storage
										// exists. Without it, onActivityResult shows the
										// no-storage message instead of reading a file.
										intentFromCapture.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(
														Environment
																.getExternalStorageDirectory(),
														IMAGE_FILE_NAME)));
									}
									// Started even without storage so the user gets the camera,
									// though the photo is not read back.
									startActivityForResult(intentFromCapture,
											CAMERA_REQUEST_CODE);
								}
								dialog.dismiss();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	// 显示付款附件图片
	@SuppressLint("NewApi")
	private void postUserFile(Bitmap photo) {
		// Adds a thumbnail with a delete button to the strip held in picScrollView. An upload
		// button must have been tapped first; otherwise the add fails inside the try and nothing
		// appears.
		if (photo != null) {
			try {
				// Wrapper is 58dp wide, a little wider than the 50dp image, so the close button
				// can sit at the corner.
				LayoutParams imgLayoutParams = new LayoutParams(
						myFunc.dip2px(myContext, 58),
						LayoutParams.WRAP_CONTENT);
				FrameLayout imgFrameLayout = new FrameLayout(myContext);
				imgFrameLayout.setLayoutParams(imgLayoutParams);
				// Appended at the end of the strip; submitCheck reads the images in this order.
				picScrollView.addView(imgFrameLayout);

				// 附件
				LayoutParams imagesParams = new LayoutParams(
						myFunc.dip2px(myContext, 50), myFunc.dip2px(myContext,
								60));
				// The image sits at the bottom of the frame, leaving room above for the close
				// button.
				imagesParams.gravity = Gravity.BOTTOM;
				ImageView imageView = new ImageView(myContext);
				imageView.setLayoutParams(imagesParams);
				imageView.setImageBitmap(photo);
				imgFrameLayout.addView(imageView);

				LayoutParams btnLayoutParams = new LayoutParams(
						myFunc.dip2px(myContext, 58),
						LayoutParams.WRAP_CONTENT);
				// Overlay layer holding the close button at the right, shifted up by 5dp through
				// negative padding.
				RelativeLayout ibtnRLayout = new RelativeLayout(myContext);
				ibtnRLayout.setPadding(0, myFunc.dip2px(myContext, -5), 0, 0);
				ibtnRLayout.setGravity(Gravity.RIGHT);
				ibtnRLayout.setLayoutParams(btnLayoutParams);
				imgFrameLayout.addView(ibtnRLayout);

				LayoutParams imgColseParams = new LayoutParams(myFunc.dip2px(
						myContext, 20), myFunc.dip2px(myContext, 20));
				Button closeBtn = new Button(myContext);
				closeBtn.setLayoutParams(imgColseParams);
				closeBtn
						.setBackgroundResource(R.drawable.sign_index_addview_btn_remove);
				ibtnRLayout.addView(closeBtn);

				// Delete asks for confirmation, then walks from the button to its RelativeLayout,
				// then the FrameLayout, then the strip. It removes the FrameLayout, so the image
				// leaves the next FileStr.
				closeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						new MyDialog.Builder(myContext)
								.setTitle("操作提示")
								.setMessage("确认删除？")
								.setNegativeButton(
										"取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										})
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// The parent chain here mirrors how this method
												// nested the views.
												RelativeLayout cParent = (RelativeLayout) v
														.getParent();
												FrameLayout ccParent = (FrameLayout) cParent
														.getParent();
												LinearLayout cccParent = (LinearLayout) ccParent
														.getParent();
												cccParent.removeView(ccParent);
											}
										}).create().show();
					}
				});
			} catch (Exception e) {
			}
		}
	}

	// 查看处理记录
	public void statusNameRowOnClick(View v) {
		// The tapped view's tag holds the process id. The record list is opened in PayApply mode.
		String processID = v.getTag().toString();
		Bundle bundle = new Bundle();
		bundle.putString("ProcessID", processID);
		bundle.putString("Mode", "PayApply");
		startFragment(new ProcessDealRecordList(), bundle);
	}

	// 重新编辑
	public void againBtnOnClick(View v) {
		// The tag holds the order number used to reopen the application for editing.
		String OrderNum = v.getTag().toString();
		Bundle bundle = new Bundle();
		bundle.putString("OrderNum", OrderNum);
		startFragment(new ProcessPayApplyAgain(), bundle);
	}

	// 撤回申请
	public void backBtnOnClick(View v) {
		// Withdraws an application after a confirmation dialog. The tag holds the process id,
		// which is passed to backRequest with mode PayApply.
		final String processID = v.getTag().toString();
		new MyDialog.Builder(myContext)
				.setTitle("操作提示")
				.setMessage("确认提交？")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Only the confirm button sends the withdrawal.
								backRequest(processID, "PayApply");
							}
						}).create().show();
	}

	// 返回栈变化时刷新列表
	@Override
	public void onFragmentManagerBackStackChanged() {
		// When the back stack changes while this page is visible, the list reloads after 300 ms.
		// Changes made on pages opened from here then show up.
		super.onFragmentManagerBackStackChanged();
		// 如果是可见页面，则执行下拉刷新控制让数据刷新
		if (isTrueVisible()) {
			// The pull-refresh state is ended before the list reloads.
			myHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullRefreshView.finishRefresh();
					refreshList();
				}
			}, 300);
		}
	}

	public void backRequest(String processID, String mode) {
		// Sends a withdrawal by POST with fixed result and content texts meaning "withdraw
		// application" and "withdrawn by the user", guarded like the other requests.
		if (!myFunc.isEnableInternet(myContext)) {
			dropHUD.showNoNetworkFail();
		} else if (!loadingView.isStarting) {
			ContentValues requestDataDic = new ContentValues();
			ContentValues rowUser = user.detail();
			requestDataDic.put("MainUrl", "https://203.0.113.10/");
			requestDataDic.put("LessUrl", "https://api.oa-service.example/");
			requestDataDic.put("Token", rowUser.getAsString("Token"));
			requestDataDic.put("ScriptPath",
					"api/oa/process/ProcessBackApply.php");
			requestDataDic.put("ProcessTableID", processID);
			requestDataDic.put("Mode", mode);
			requestDataDic.put("DealResultName", "撤回申请");
			requestDataDic.put("DealContent", "用户主动撤回申请");
			// Unlike the loads above, this goes out as POST; the reply goes to
			// backRequestDataCall.
			apiRequest.post(requestDataDic, "backRequestDataCall");
			loadingView.startAnimation();
		}
	}

	/**
	 * Handles the withdrawal reply. Result 1 shows the server Message and refreshes the list, and
	 * any other Result shows the Message as a failure. A JSON parse error shows nothing, and an
	 * empty reply shows a network failure.
	 */
	public void backRequestDataCall(ContentValues requestDataDic,
			final String returnText) {
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				// Stopped up front because this reply ends the request; the later check in finally
				// then finds it already stopped.
				loadingView.stopAnimation();
				if (returnText.length() != 0) {
					try {
						JSONObject jsonObject = new JSONObject(returnText);
						// 返回的json语法中包含result
						if (jsonObject.has("Result")) {
							// Only Result 1 refreshes the list; -1 gets no separate login handling
							// here.
							if (jsonObject.getInt("Result") == 1) {
								dropHUD.showSuccessText(jsonObject
										.getString("Message"));
								refreshList();
							} else {
								dropHUD.showFailText(jsonObject
										.getString("Message"));
							}
						}
					} catch (JSONException e) {
					} finally {
						if (loadingView.isStarting) {
							loadingView.stopAnimation();
						}
					}
				} else {
					// An empty reply is reported as a network failure.
					dropHUD.showNetworkFail();
				}
			}
		});
	}
}
