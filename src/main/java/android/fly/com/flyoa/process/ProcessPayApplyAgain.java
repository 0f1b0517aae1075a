/*
 * Rebuilds a new payment application from an existing order named by OrderNum. It fetches that
 * order's header and line items, then the expense subjects allowed for the order's department or
 * area, and only when both are present draws one editable card per line item. The requests chain
 * through callbacks: getDetailData leads to dataDetailCall, which draws the header and calls
 * getBudgetDesignListData, whose callback budgetDesignDataListCall calls drawList. submitCheck
 * reads each card built by addListView purely by child position, so the row order in addListView
 * and the indices in submitCheck must change together. Submitting runs submitRequest, submitCheck,
 * a confirm dialog, submitData and submitDataCall in that order.
 */
package android.fly.com.flyoa.process;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.myui.MyDialog;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myview.MyDateEditText;
import android.fly.com.flyoa.myview.MyMulitPictureUpload;
import android.fly.com.flyoa.myview.PopView;
import android.fly.com.flyoa.myview.SelectView;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the repeat payment form; myFunc, user, apiRequest, loadingView, dropHUD, myHandler,
 * myContext and fragmentManager are not declared here and come from MyFragment or its ancestors.
 */
@SuppressLint("NewApi")
public class ProcessPayApplyAgain extends MyFragment {
	/**
	 * Source order whose data seeds the form; it stays empty when the arguments carry no OrderNum,
	 * and then nothing is loaded.
	 */
	private String OrderNum = "";

	/**
	 * The script paths are set in onActivityCreated rather than here, and each request sends one
	 * as its ScriptPath value.
	 */
	private String detailApiUrl;// 详细地址URL
	private String objectApiUrl;// 对象地址URL
	/**
	 * Used instead of objectApiUrl when the order's IsArea is anything other than 0.
	 */
	private String areaObjectListApiUrl;// 对象地址URL

	private String submitApiUrl;// 提交地址URL

	/**
	 * Request codes that let onActivityResult tell a gallery pick from a camera capture.
	 */
	private static final int IMAGE_REQUEST_CODE = 3001;
	private static final int CAMERA_REQUEST_CODE = 3002;
	/**
	 * The camera writes to this fixed name on external storage and onActivityResult reads the same
	 * file back, so each capture overwrites the previous one.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";

	private Button addButton = null;// 申请明细Button
	/**
	 * Picture strip of the card whose upload button was tapped last; postUserFile adds previews
	 * here, and it is null until the first upload tap.
	 */
	private LinearLayout picScrollView = null;
	protected MyDateEditText applyDayEditText = null;// 申请时间EditText
	/**
	 * Running tag set on every widget of a card; it only ever increases, so tags stay distinct
	 * after cards are removed, but they can have gaps.
	 */
	private int iNum = 0;// 新增申请个数统计

	protected LinearLayout applyListLinearLayout = null;// 申请项目ScrollView
	/**
	 * One JSON object per card, built by submitCheck and sent as the ExpenseList field; cleared at
	 * the start of every check.
	 */
	protected ArrayList<JSONObject> ExpenseListDic = null;

	/**
	 * Rebuilt by each successful submitCheck with the form fields, then extended by submitData
	 * with connection and token keys just before posting.
	 */
	protected ContentValues requestDataDic = null;// 列表数据数组
	protected Button submitButton = null;// 提交按钮
	/**
	 * Header of the source order taken from InfoArr; while it is empty no header is drawn and the
	 * subject list is never requested.
	 */
	private ContentValues detailInfoArr;// 详细数据列表
	/**
	 * Line items of the source order in server order; each becomes one prefilled card.
	 */
	private ArrayList<JSONObject> detailListArr;// 详细数据列表

	/**
	 * Subject names offered by every card's selector; while empty, the add button refuses and
	 * drawList is not called.
	 */
	protected ArrayList<String> designListArr; // 设计项目数据列表

	public String againTag;

	// 创建界面
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 关联到布局文件
		return inflater.inflate(R.layout.process_detail_pay_apply, container,
				false);
	}

	/**
	 * Runs after the layout exists, because views are looked up through getActivity(); it sets
	 * script paths and state, starts loading the source order when one is given, and wires the add
	 * and submit buttons.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 各ApiUrl赋值
		detailApiUrl = "api/oa/process/ProcessPayApplyDetail.php";
		objectApiUrl = "api/oa/process/ProcessBudgetDesignObject.php";
		areaObjectListApiUrl = "api/oa/process/ProcessBudgetDesignObjectArea.php";
		submitApiUrl = "api/oa/process/ProcessPayApplyAdd.php";

		// 变量初始化
		requestDataDic = new ContentValues();
		// The collections are created before getDetailData runs, so its callback and the button
		// handlers always find them non-null.
		detailInfoArr = new ContentValues();
		detailListArr = new ArrayList<JSONObject>();
		designListArr = new ArrayList<String>();

		ExpenseListDic = new ArrayList<JSONObject>();

		// 设置标题
		setNavigationTitle("再建一单付款申请");
		// 设置按钮
		setBackButtonDefault();

		// 获取传入参数
		Bundle bundle = getArguments();
		// Without OrderNum no request is made: the header stays blank, no subjects load, and the
		// add button keeps refusing.
		if (bundle.containsKey("OrderNum")) {
			OrderNum = bundle.getString("OrderNum").toString();

			getDetailData(OrderNum);// 获取详细数据
		}

		// 动态申请项目ListView
		applyListLinearLayout = (LinearLayout) getActivity().findViewById(
				R.id.AddLinearLayoutDetail);

		// 新增申请项目按钮
		addButton = (Button) getActivity().findViewById(R.id.AddButtonDetail);
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A blank card needs at least one subject, since its selector preselects index 0
				// of designListArr.
				if (designListArr.size() == 0) {
					dropHUD.showFailText("新增失败，不存在可用科目！");
				} else {
					// An empty ContentValues makes addListView leave every text field blank; the
					// date fields start at today either way.
					addListView(new ContentValues());
				}
			}
		});

		// 提交按扭
		submitButton = (Button) getActivity()
				.findViewById(R.id.SubmitButtonDetail);
		// 点击事件
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 提交前数据检测&请求
				submitRequest();
			}
		});

	}

	/**
	 * Sends the detail request unless the device is offline or loadingView is already running; in
	 * that second case the call does nothing and nothing retries it.
	 */
	public void getDetailData(final String OrderNum) {
		// 无网络提示
		if (!myFunc.isEnableInternet(myContext)) {
			dropHUD.showNoNetworkFail();
		} else {
			// loadingView未开始时，进行异步请求
			if (!loadingView.isStarting) {
				// 从User类获取当前账号UserId,Token简单数据
				ContentValues rowUser = user.detail();
				// 准备请求数据
				ContentValues detailDataDic = new ContentValues();
				// Every request carries the same four keys, MainUrl, LessUrl, Token and
				// ScriptPath, plus its own parameters; getBudgetDesignListData and submitData set
				// the same four.
				detailDataDic.put("MainUrl", "https://203.0.113.10/");
				detailDataDic.put("LessUrl", "https://api.oa-service.example/");
				detailDataDic.put("Token", rowUser.getAsString("Token"));
				detailDataDic.put("ScriptPath", detailApiUrl);
				// The get call that follows passes the reply handler by the string
				// "dataDetailCall", which matches the callback method defined below.
				detailDataDic.put("OrderNum", OrderNum);

				// 异步请求方法
				apiRequest.get(detailDataDic, "dataDetailCall");

				// 开始等待动画
				loadingView.startAnimation();

			}
		}
	}

	// 网络请求结果回调方法
	public void dataDetailCall(ContentValues requestDataDic,
			final String returnText) {
		// Posts to myHandler so parsing and drawing run on the handler's thread. Result 1 is
		// success, -1 clears the stored user and asks for login, and any other value shows the
		// server Message; a reply without Result shows nothing.
		myHandler.post(new Runnable() {
			public void run() {
				try {

					// 判断是否有返回数据
					if (returnText.length() != 0) {
						// 声明JSON对象
						JSONObject jsonObject = new JSONObject(returnText);
						// 判断是否有Result栏位
						if (jsonObject.has("Result")) {
							if (jsonObject.getInt("Result") == 1) {
								// 写入用户数据
								if (jsonObject.has("RowUser")) {
									JSONObject rowUser = jsonObject
											.getJSONObject("RowUser");
									// 写入/更新用户数据
									user.writeUserDic(rowUser);
								}
								// 声明JSON数组
								JSONObject jsonInfoObject = jsonObject
										.getJSONObject("InfoArr");
								// InfoArr and ResultArr are both required; if either is missing,
								// the JSON exception skips the rest and the finally block runs
								// with detailInfoArr unchanged, which is empty on a first load.
								JSONArray jsonListArray = jsonObject
										.getJSONArray("ResultArr");

								// 获取列表数组前清空列表
								detailInfoArr.clear();
								// The clear above empties the old object, and the field then
								// points to a fresh ContentValues built from InfoArr.
								detailInfoArr = myFunc
										.jsonObjectToContentValues(jsonInfoObject);

								// 获取列表数组前清空列表
								detailListArr.clear();
								// Copies ResultArr in order; an empty array leaves detailListArr
								// empty, so budgetDesignDataListCall later draws no cards.
								for (int i = 0; i < jsonListArray.length(); i++) {
									detailListArr.add(jsonListArray
											.getJSONObject(i));
								}

							} else if (jsonObject.getInt("Result") == -1) {
								// 清空用户数据
								user.clearUserDic();
								// 验证登录
								user.checkLogin(fragmentManager);
							} else {
								dropHUD.showFailText(jsonObject
										.getString("Message"));
							}
						}
					} else {
						dropHUD.showNetworkFail();
					}
				} catch (Exception e) {
					System.out.println("budgetDesignDataListCall Exception A:"
							+ e);
				} finally {
					// The animation is stopped before the follow-up request below, because
					// getBudgetDesignListData skips its request while loadingView.isStarting is
					// true.
					if (loadingView.isStarting) {
						// 停止等待动画
						loadingView.stopAnimation();
					}

					// Header drawing and the subject request follow only when InfoArr was loaded;
					// every failure path on a first load leaves detailInfoArr empty and stops
					// here.
					if (detailInfoArr.size() != 0) {
						// 绘制申请详细
						drawDetail();

						// The department name from the header decides which subjects come back;
						// IsArea, read inside the method, chooses the script.
						getBudgetDesignListData(detailInfoArr
								.getAsString("DepName"));
					}
				}
			}
		});
	}

	/**
	 * DepName is passed in, but CompanyName and IsArea are read from detailInfoArr, so this is
	 * only meaningful after dataDetailCall has filled it.
	 */
	public void getBudgetDesignListData(final String DepName) {
		// 无网络提示
		if (!myFunc.isEnableInternet(myContext)) {
			dropHUD.showNoNetworkFail();
		} else {
			// loadingView未开始时，进行异步请求
			if (!loadingView.isStarting) {
				// 从User类获取当前账号UserId,Token简单数据
				ContentValues rowUser = user.detail();
				// 准备请求数据
				ContentValues budgetDesignListDataDic = new ContentValues();
				budgetDesignListDataDic.put("MainUrl", "https://203.0.113.10/");
				budgetDesignListDataDic.put("LessUrl", "https://api.oa-service.example/");
				budgetDesignListDataDic.put("Token", rowUser.getAsString("Token"));
				budgetDesignListDataDic.put("CompanyName",
						detailInfoArr.getAsString("CompanyName"));
				budgetDesignListDataDic.put("DepName", DepName);
				// IsArea 0 requests the department subject list; any other value requests the area
				// list.
				if (detailInfoArr.getAsInteger("IsArea") == 0) {
					budgetDesignListDataDic.put("ScriptPath", objectApiUrl);
				} else {
					budgetDesignListDataDic
							.put("ScriptPath", areaObjectListApiUrl);
				}
				// 异步请求方法
				apiRequest.get(budgetDesignListDataDic,
						"budgetDesignDataListCall");

				// 开始等待动画
				loadingView.startAnimation();
			}
		}
	}

	// 网络请求结果回调方法
	public void budgetDesignDataListCall(ContentValues requestDataDic,
			final String returnText) {
		// Same reply handling as dataDetailCall, on myHandler's thread, with the same meanings for
		// Result 1, -1 and other values.
		myHandler.post(new Runnable() {
			public void run() {
				try {
					// 判断是否有返回数据
					if (returnText.length() != 0) {
						// 声明JSON对象
						JSONObject jsonObject = new JSONObject(returnText);
						// 判断是否有Result栏位
						if (jsonObject.has("Result")) {
							if (jsonObject.getInt("Result") == 1) {
								// 写入用户数据
								if (jsonObject.has("RowUser")) {
									JSONObject rowUser = jsonObject
											.getJSONObject("RowUser");
									// 写入/更新用户数据
									user.writeUserDic(rowUser);
								}
								// 声明JSON数组
								JSONArray jsonArray = jsonObject
										.getJSONArray("ResultArr");
								ArrayList<String> lineStrArr = new ArrayList<String>();
								lineStrArr.add("0");
								// Cleared before filling so a repeated reply cannot duplicate
								// names; only each item's Name is kept, in server order, which is
								// also the order every selector shows.
								designListArr.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									designListArr.add(myFunc
											.jsonObjectToContentValues(
													jsonArray.getJSONObject(i))
											.getAsString("Name"));
								}

							} else if (jsonObject.getInt("Result") == -1) {
								// 清空用户数据
								user.clearUserDic();
								// 验证登录
								user.checkLogin(fragmentManager);
							} else {
								dropHUD.showFailText(jsonObject
										.getString("Message"));
							}
						}
					} else {
						dropHUD.showNetworkFail();
					}
				} catch (Exception e) {
					System.out.println("budgetDesignDataListCall Exception A:"
							+ e);
				} finally {
					if (loadingView.isStarting) {
						// 停止等待动画
						loadingView.stopAnimation();
					}

					// Cards are drawn only when both line items and subjects exist; with no
					// subjects, the source lines are not drawn at all and the add button refuses
					// too.
					if (detailListArr.size() != 0
							&& designListArr.size() != 0) {
						drawList();
					}
				}
			}
		});
	}

	// 绘制申请详细
	private void drawDetail() {
		// Fills the read-only header from detailInfoArr and resets the apply date to today; it
		// expects AgentUserName, CompanyName, DepName and IsArea to be present.
		TextView userName = (TextView) getActivity().findViewById(
				R.id.AgetUserName);
		userName.setText(detailInfoArr.getAsString("AgentUserName").toString());

		TextView companyName = (TextView) getActivity().findViewById(
				R.id.CompanyName);
		companyName.setText(detailInfoArr.getAsString("CompanyName").toString());

		TextView depNameTitle = (TextView) getActivity().findViewById(
				R.id.DepNameTitle);
		// The label uses department wording when IsArea is 0 and area wording otherwise, matching
		// the script choice in getBudgetDesignListData.
		depNameTitle.setText((detailInfoArr.getAsInteger("IsArea") == 0 ? "所在部门："
				: "所在片区："));

		TextView depName = (TextView) getActivity().findViewById(R.id.DepName);
		depName.setText(detailInfoArr.getAsString("DepName").toString());

		// applyDayEditText is assigned only here; cards can exist only after this runs, because
		// subjects are requested after drawDetail, and submitCheck relies on that order.
		applyDayEditText = (MyDateEditText) getActivity().findViewById(
				R.id.ApplyDayEditTextView);
		applyDayEditText.setText(initDateEditText());
	}

	// 初始化时间赋值
	protected String initDateEditText() {
		// Builds today's date from myFunc.getNowTime as year, month and day joined by hyphens,
		// with month and day passed through formatNumTo2W.
		ContentValues nowTimeContentValues = myFunc.getNowTime();
		int nowYear = nowTimeContentValues.getAsInteger("year");
		int nowMonth = nowTimeContentValues.getAsInteger("month");
		int nowDay = nowTimeContentValues.getAsInteger("day");
		String nowDate = nowYear + "-" + myFunc.formatNumTo2W(nowMonth) + "-"
				+ myFunc.formatNumTo2W(nowDay);
		return nowDate;
	}

	// 绘制申请项目列表
	public void drawList() {

		// One card per detail line in server order; addListView appends after any existing cards,
		// so calling drawList a second time would duplicate them.
		for (int i = 0; i < detailListArr.size(); i++) {
			// The JSON line is converted so addListView can read ObjectName, Kind, AccountName,
			// AccountBank, AccountNum, Amount, AccountUserName and AccountUserMobile from it.
			ContentValues cellInfo = myFunc.jsonObjectToContentValues(detailListArr
					.get(i));
			addListView(cellInfo);
		}
	}

	// ListView动态添加方法
	@SuppressLint("NewApi")
	private void addListView(ContentValues cellInfo) {
		// Card children in order: subject, reason, account name, bank, account number, amount,
		// payee, phone, occurrence date, pay date, attachments, remove button, divider. Each field
		// row holds its label at child 0 and its input at child 1, and submitCheck reads them by
		// these indices. Any exception is printed and iNum is left unchanged.
		try {
			// 主框架
			ActionBar.LayoutParams mParams = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.WRAP_CONTENT);
			// 20dp above and below each card; the same mParams object is reused for the divider
			// block at the end of the card.
			mParams.setMargins(0, myFunc.dip2px(myContext, 20), 0,
					myFunc.dip2px(myContext, 20));

			LinearLayout cellLinearLayout = new LinearLayout(myContext);
			cellLinearLayout.setLayoutParams(mParams);
			cellLinearLayout.setOrientation(LinearLayout.VERTICAL);
			// The card joins the list first and is filled afterwards, so rows appear in the order
			// they are added below.
			applyListLinearLayout.addView(cellLinearLayout);

			ActionBar.LayoutParams cellParams = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.WRAP_CONTENT);
			// cellParams is shared by every row and the remove button, giving each the same 10dp
			// top margin.
			cellParams.setMargins(0, myFunc.dip2px(myContext, 10), 0, 0);

			// Shared by every label, with a fixed 80dp width so the inputs of all rows start at
			// the same place.
			ActionBar.LayoutParams cellLeftParams = new ActionBar.LayoutParams(
					myFunc.dip2px(myContext, 80),
					ActionBar.LayoutParams.WRAP_CONTENT, 1);
			cellLeftParams.setMargins(0, myFunc.dip2px(myContext, 10), myFunc
					.dip2px(myContext, 5), 0);
			// Shared by every input field: full width, fixed 40dp height and a 5dp gap from the
			// label.
			ActionBar.LayoutParams cellRightParams = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					myFunc.dip2px(myContext, 40), 3);
			cellRightParams.setMargins(myFunc.dip2px(myContext, 5), myFunc
					.dip2px(myContext, 10), 0, 0);

			// 申请项目标识、选择框
			LinearLayout objectNameLinear = new LinearLayout(getActivity());
			// Row 0, the subject row; submitCheck expects the SelectView at child 1.
			objectNameLinear.setLayoutParams(cellParams);

			objectNameLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc
					.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), 0);
			objectNameLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(objectNameLinear);

			TextView objectView = new TextView(getActivity());
			objectView.setPadding(0, myFunc.dip2px(myContext, 5), myFunc
					.dip2px(myContext, 5), 0);
			objectView.setLayoutParams(cellLeftParams);
			objectView.setGravity(Gravity.RIGHT
					| Gravity.CENTER_VERTICAL);
			objectView.setText("费用科目：");
			objectView.setTextColor(Color.BLACK);
			objectView.setTextSize(15);
			objectNameLinear.addView(objectView);

			// 设计项目选择按钮
			LayoutInflater sInflater = LayoutInflater.from(myContext);
			// Inflated with the row as parent only for layout parameters; the false flag leaves
			// attaching to the addView call below.
			SelectView selectView = (SelectView) sInflater.inflate(
					R.layout.public_selectview, objectNameLinear, false);
			selectView.setLayoutParams(cellRightParams);
			// Every card's selector is given this same designListArr object, not a copy.
			selectView.itemTitleArr = designListArr;

			selectView.itemSelectedIndexArr = new ArrayList<String>();
			// Preselection is by index: 0, the first subject, for a new card, otherwise the
			// position that myFunc.getListIndex gives for the line's ObjectName; if it returns 2,
			// the stored entry is the string "2".
			int index = 0;
			if (cellInfo.size() != 0)
				index = myFunc.getListIndex(designListArr,
						cellInfo.getAsString("ObjectName"));
			selectView.itemSelectedIndexArr.add(index + "");
			selectView.itemPopTitle = "请选择申请名称";
			selectView.itemPerRowBtnCount = 1;
			selectView.itemTitleMinWidth = 100;
			selectView.itemPopView = (PopView) findViewById(R.id.PopView);
			selectView.setSingleSelect();
			selectView.reloadData();
			// Tags the selector with the card number, as every input below is tagged.
			selectView.setTag(iNum);
			selectView.itemTitleLabel.setGravity(Gravity.LEFT
					| Gravity.CENTER_VERTICAL);
			selectView.setGravity(Gravity.LEFT | Gravity.TOP);
			objectNameLinear.addView(selectView);

			// 付款事由
			LinearLayout kindTitleLinear = new LinearLayout(getActivity());
			// Row 1, payment reason, with its EditText at child 1.
			kindTitleLinear.setLayoutParams(cellParams);
			kindTitleLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc
					.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), 0);
			kindTitleLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(kindTitleLinear);

			TextView kindTitle = new TextView(getActivity());
			kindTitle.setPadding(0, myFunc.dip2px(myContext, 5), myFunc
					.dip2px(myContext, 5), 0);
			kindTitle.setLayoutParams(cellLeftParams);
			kindTitle.setGravity(Gravity.RIGHT
					| Gravity.CENTER_VERTICAL);
			kindTitle.setText("付款事由：");
			kindTitle.setTextColor(Color.BLACK);
			kindTitle.setTextSize(15);
			kindTitleLinear.addView(kindTitle);

			EditText kind = new EditText(myContext);
			kind.setLayoutParams(cellRightParams);
			kind.setTag(iNum);
			kind.setGravity(Gravity.LEFT | Gravity.TOP);
			kind.setHint("请输入付款事由");
			// Only cards built from a source line are prefilled; the same rule applies to each
			// text field below.
			if (cellInfo.size() != 0) {
				kind.setText(cellInfo.getAsString("Kind"));
			}
			kind.setTag(iNum);
			kind.setTextSize(15);
			kind.setBackgroundResource(R.drawable.shape_border_darkline);
			kindTitleLinear.addView(kind);

			// 收款账户
			LinearLayout accountNameLinear = new LinearLayout(getActivity());
			// Row 2, account name.
			accountNameLinear.setLayoutParams(cellParams);
			accountNameLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc
					.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), 0);
			accountNameLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(accountNameLinear);

			TextView accountNameTitle = new TextView(getActivity());
			accountNameTitle.setLayoutParams(cellLeftParams);
			accountNameTitle.setPadding(0, 0,
					myFunc.dip2px(myContext, 5), 0);
			accountNameTitle.setGravity(Gravity.RIGHT);
			accountNameTitle.setText("收款账户：");
			accountNameTitle.setTextColor(Color.BLACK);
			accountNameTitle.setTextSize(15);
			accountNameLinear.addView(accountNameTitle);

			EditText accountName = new EditText(myContext);
			accountName.setLayoutParams(cellRightParams);
			accountName.setTag(iNum);
			accountName.setGravity(Gravity.LEFT | Gravity.TOP);
			accountName.setHint("请输入收款账户名");
			if (cellInfo.size() != 0) {
				accountName.setText(cellInfo.getAsString("AccountName"));
			}
			accountName.setTag(iNum);
			accountName.setTextSize(15);
			accountName.setBackgroundResource(R.drawable.shape_border_darkline);
			accountNameLinear.addView(accountName);

			// 收款银行
			LinearLayout accountBankLinearLayout = new LinearLayout(
					getActivity());
			// Row 3, receiving bank.
			accountBankLinearLayout.setLayoutParams(cellParams);

			accountBankLinearLayout.setPadding(
					myFunc.dip2px(myContext, 25), myFunc.dip2px(myContext, 10),
					myFunc.dip2px(myContext, 20), 0);
			accountBankLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(accountBankLinearLayout);

			TextView accountBankTitle = new TextView(getActivity());
			accountBankTitle.setLayoutParams(cellLeftParams);
			accountBankTitle.setPadding(0, 0,
					myFunc.dip2px(myContext, 5), 0);
			accountBankTitle.setGravity(Gravity.RIGHT);
			accountBankTitle.setText("收款银行：");
			accountBankTitle.setTextColor(Color.BLACK);
			accountBankTitle.setTextSize(15);
			accountBankLinearLayout.addView(accountBankTitle);

			EditText accountBank = new EditText(myContext);
			accountBank.setLayoutParams(cellRightParams);
			accountBank.setTag(iNum);
			accountBank.setGravity(Gravity.LEFT | Gravity.TOP);
			accountBank.setHint("请输入收款开户行");
			if (cellInfo.size() != 0) {
				accountBank.setText(cellInfo.getAsString("AccountBank"));
			}
			accountBank.setTag(iNum);
			accountBank.setTextSize(15);
			accountBank.setBackgroundResource(R.drawable.shape_border_darkline);
			accountBankLinearLayout.addView(accountBank);

			// 收款账号
			LinearLayout accountNumLinearLayout = new LinearLayout(
					getActivity());
			// Row 4, account number.
			accountNumLinearLayout.setLayoutParams(cellParams);

			accountNumLinearLayout.setPadding(
					myFunc.dip2px(myContext, 25), myFunc.dip2px(myContext, 10),
					myFunc.dip2px(myContext, 20), 0);
			accountNumLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(accountNumLinearLayout);

			TextView accountNumTitle = new TextView(getActivity());
			accountNumTitle.setLayoutParams(cellLeftParams);
			accountNumTitle.setPadding(0, 0, myFunc
					.dip2px(myContext, 5), 0);
			accountNumTitle.setGravity(Gravity.RIGHT);
			accountNumTitle.setText("收款账号：");
			accountNumTitle.setTextColor(Color.BLACK);
			accountNumTitle.setTextSize(15);
			accountNumLinearLayout.addView(accountNumTitle);

			EditText accountNum = new EditText(myContext);
			accountNum.setLayoutParams(cellRightParams);
			accountNum.setTag(iNum);
			accountNum.setGravity(Gravity.LEFT | Gravity.TOP);
			accountNum.setHint("请输入收款账号");
			if (cellInfo.size() != 0) {
				accountNum.setText(cellInfo.getAsString("AccountNum"));
			}
			accountNum.setTag(iNum);
			accountNum.setTextSize(15);
			accountNum.setBackgroundResource(R.drawable.shape_border_darkline);
			accountNumLinearLayout.addView(accountNum);

			// 金额
			LinearLayout amountLinear = new LinearLayout(getActivity());
			// Row 5, amount.
			amountLinear.setLayoutParams(cellParams);
			amountLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc
					.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), 0);
			amountLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(amountLinear);

			TextView amountTextView = new TextView(getActivity());
			amountTextView.setPadding(0, 0, myFunc
					.dip2px(myContext, 5), 0);
			amountTextView.setLayoutParams(cellLeftParams);
			amountTextView.setGravity(Gravity.RIGHT);
			amountTextView.setText("付款金额：");
			amountTextView.setTextColor(Color.BLACK);
			amountTextView.setTextSize(15);
			amountLinear.addView(amountTextView);

			EditText amountEdit = new EditText(getActivity());
			amountEdit.setLayoutParams(cellRightParams);
			amountEdit.setGravity(Gravity.LEFT | Gravity.TOP);
			// Only digits and '.' can be typed, so no sign or thousands separator can be entered.
			amountEdit.setKeyListener(DigitsKeyListener
					.getInstance(".0123456789"));
			amountEdit.setHint("请输入付款金额");
			if (cellInfo.size() != 0) {
				amountEdit.setText(cellInfo.getAsString("Amount"));
			}
			amountEdit.setTag(iNum);
			amountEdit.setTextSize(15);
			amountEdit.setBackgroundResource(R.drawable.shape_border_darkline);
			amountLinear.addView(amountEdit);

			// 收款人姓名
			LinearLayout accountUserNameLinearLayout = new LinearLayout(
					getActivity());
			// Row 6, payee name.
			accountUserNameLinearLayout.setLayoutParams(cellParams);

			accountUserNameLinearLayout.setPadding(
					myFunc.dip2px(myContext, 25), myFunc.dip2px(myContext, 10),
					myFunc.dip2px(myContext, 20), 0);
			accountUserNameLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(accountUserNameLinearLayout);

			TextView accountUserNameTitle = new TextView(getActivity());
			accountUserNameTitle.setPadding(0, 0, myFunc
					.dip2px(myContext, 5), 0);
			accountUserNameTitle.setLayoutParams(cellLeftParams);
			accountUserNameTitle.setGravity(Gravity.RIGHT);
			accountUserNameTitle.setText("收款人：");
			accountUserNameTitle.setTextColor(Color.BLACK);
			accountUserNameTitle.setTextSize(15);
			accountUserNameLinearLayout.addView(accountUserNameTitle);

			EditText accountUserName = new EditText(getActivity());
			accountUserName.setLayoutParams(cellRightParams);
			accountUserName.setGravity(Gravity.LEFT | Gravity.TOP);
			accountUserName.setHint("请输入收款人姓名");
			if (cellInfo.size() != 0) {
				accountUserName.setText(cellInfo.getAsString("AccountUserName"));
			}
			accountUserName.setTag(iNum);
			accountUserName.setTextSize(15);
			accountUserName
					.setBackgroundResource(R.drawable.shape_border_darkline);
			accountUserNameLinearLayout.addView(accountUserName);

			// 电话
			LinearLayout accountNameMobileLinear = new LinearLayout(
					getActivity());
			// Row 7, payee phone.
			accountNameMobileLinear.setLayoutParams(cellParams);
			accountNameMobileLinear.setPadding(
					myFunc.dip2px(myContext, 25), myFunc.dip2px(myContext, 10),
					myFunc.dip2px(myContext, 20), 0);
			accountNameMobileLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(accountNameMobileLinear);

			TextView accountNameMobileTitle = new TextView(getActivity());
			accountNameMobileTitle.setPadding(0, 0, myFunc
					.dip2px(myContext, 5), 0);
			accountNameMobileTitle.setLayoutParams(cellLeftParams);
			accountNameMobileTitle.setGravity(Gravity.RIGHT);
			accountNameMobileTitle.setText("电话：");
			accountNameMobileTitle.setTextColor(Color.BLACK);
			accountNameMobileTitle.setTextSize(15);
			accountNameMobileLinear.addView(accountNameMobileTitle);

			EditText accountNameMobile = new EditText(getActivity());
			accountNameMobile.setLayoutParams(cellRightParams);
			accountNameMobile.setGravity(Gravity.LEFT | Gravity.TOP);
			accountNameMobile.setHint("请输入收款人电话");
			if (cellInfo.size() != 0) {
				accountNameMobile
						.setText(cellInfo.getAsString("AccountUserMobile"));
			}
			accountNameMobile.setTag(iNum);
			// Same digits-and-dot filter as the amount, so '+', spaces or dashes cannot be typed.
			accountNameMobile.setKeyListener(DigitsKeyListener
					.getInstance(".0123456789"));
			accountNameMobile.setTextSize(15);
			accountNameMobile
					.setBackgroundResource(R.drawable.shape_border_darkline);
			accountNameMobileLinear.addView(accountNameMobile);

			// 产生时间
			LinearLayout productDayLinear = new LinearLayout(getActivity());
			// Row 8, occurrence date.
			productDayLinear.setLayoutParams(cellParams);
			productDayLinear.setPadding(myFunc.dip2px(myContext, 25),
					myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 20),
					0);
			productDayLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(productDayLinear);

			TextView productDayTextView = new TextView(getActivity());
			productDayTextView.setLayoutParams(cellLeftParams);
			productDayTextView.setPadding(0, 0, myFunc
					.dip2px(myContext, 5), 0);
			productDayTextView.setGravity(Gravity.RIGHT);
			productDayTextView.setText("产生日期：");
			productDayTextView.setTextColor(Color.BLACK);
			productDayTextView.setTextSize(15);
			productDayLinear.addView(productDayTextView);

			LayoutInflater dateInflater = LayoutInflater.from(myContext);
			MyDateEditText productDayEditView = (MyDateEditText) dateInflater
					.inflate(R.layout.public_myedit_date, productDayLinear,
							false);
			// Starts at today's date and does not read cellInfo, even for cards built from a
			// source line.
			productDayEditView.setText(initDateEditText());
			productDayEditView.setLayoutParams(cellRightParams);
			productDayEditView.setTag(iNum);
			productDayEditView.setGravity(Gravity.LEFT | Gravity.TOP);
			productDayLinear.addView(productDayEditView);

			// 付款日期
			LinearLayout payTimeLinear = new LinearLayout(getActivity());
			// Row 9, pay date, which also starts at today.
			payTimeLinear.setLayoutParams(cellParams);

			payTimeLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc
					.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), 0);
			payTimeLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(payTimeLinear);

			TextView payTimeTitle = new TextView(getActivity());
			payTimeTitle.setLayoutParams(cellLeftParams);

			payTimeTitle.setPadding(0, 0, myFunc
					.dip2px(myContext, 5), 0);
			payTimeTitle.setGravity(Gravity.RIGHT);
			payTimeTitle.setText("付款日期：");
			payTimeTitle.setTextColor(Color.BLACK);
			payTimeTitle.setTextSize(15);
			payTimeLinear.addView(payTimeTitle);

			LayoutInflater payTimeInflater = LayoutInflater.from(myContext);
			MyDateEditText payTime = (MyDateEditText) payTimeInflater.inflate(
					R.layout.public_myedit_date, payTimeLinear, false);
			payTime.setText(initDateEditText());
			payTime.setLayoutParams(cellRightParams);
			payTime.setTag(iNum);
			payTime.setGravity(Gravity.LEFT | Gravity.TOP);
			payTimeLinear.addView(payTime);

			// 附件上传
			LinearLayout fileUploadLinear = new LinearLayout(getActivity());
			// Row 10, attachments; submitCheck walks from this row down to the picture strip.
			fileUploadLinear.setLayoutParams(cellParams);
			fileUploadLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc
					.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), myFunc
					.dip2px(myContext, 10));
			fileUploadLinear.setOrientation(LinearLayout.HORIZONTAL);
			cellLinearLayout.addView(fileUploadLinear);

			TextView fileUploadTextView = new TextView(getActivity());
			fileUploadTextView.setLayoutParams(cellLeftParams);
			fileUploadTextView.setPadding(0, myFunc
					.dip2px(myContext, 15),
					myFunc.dip2px(myContext, 5), 0);

			fileUploadTextView.setGravity(Gravity.RIGHT);
			fileUploadTextView.setText("附件上传：");
			fileUploadTextView.setTextColor(Color.BLACK);
			fileUploadTextView.setTextSize(15);
			fileUploadLinear.addView(fileUploadTextView);

			ActionBar.LayoutParams fileUploadRightParams = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.WRAP_CONTENT, 3);
			fileUploadRightParams.setMargins(myFunc.dip2px(myContext, 5),
					0, 0, 0);

			LayoutInflater fileUploadInflater = LayoutInflater
					.from(myContext);
			// The click handler below assumes the upload button's parent LinearLayout holds a
			// HorizontalScrollView at child 1, whose child 0 is the LinearLayout picture strip.
			MyMulitPictureUpload fileUploadView = (MyMulitPictureUpload) fileUploadInflater
					.inflate(R.layout.public_mulit_picture_upload,
							fileUploadLinear, false);
			fileUploadView.setLayoutParams(fileUploadRightParams);
			// 初始化界面
			fileUploadView.reloadData();
			// 给上传图片按钮赋值
			fileUploadView.uploadButton.setTag(iNum);
			// 选择文件
			fileUploadView.uploadButton
					.setOnClickListener(new View.OnClickListener() {
						// Points picScrollView at this card's strip before opening the picker,
						// because the photo returns later through onActivityResult and
						// postUserFile only knows picScrollView. After an upload to card 0,
						// tapping card 2's button finds tag 2 differs from 0 and retargets.
						public void onClick(View v) {
							HorizontalScrollView tmpHorizontalSV = (HorizontalScrollView) ((LinearLayout) v
									.getParent()).getChildAt(1);
							if (picScrollView == null) {
								picScrollView = (LinearLayout) tmpHorizontalSV
										.getChildAt(0);
								picScrollView.setTag(v.getTag());
							} else if (v.getTag() != picScrollView.getTag()) {
								picScrollView = (LinearLayout) tmpHorizontalSV
										.getChildAt(0);
								picScrollView.setTag(v.getTag());
							}
							selectFileClick();
						}
					});
			fileUploadView.setGravity(Gravity.LEFT | Gravity.TOP);
			fileUploadLinear.addView(fileUploadView);

			// 移除
			LinearLayout moveLinear = new LinearLayout(getActivity());
			// Row 11, the remove button; submitCheck stops reading at row 10, so this row and the
			// divider are never read.
			moveLinear.setLayoutParams(cellParams);
			moveLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc
					.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), myFunc
					.dip2px(myContext, 20));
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
				// v's parent is the button row and its parent is the card, so confirming removes
				// the whole card with its photos; iNum is not lowered.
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
									})
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											applyListLinearLayout
													.removeView((LinearLayout) v
															.getParent()
															.getParent());
										}
									}).create().show();
				}
			});

			// 分割线
			LinearLayout lineLinear = new LinearLayout(getActivity());
			// Divider made of a 1px line, a 10dp band in the background color and another 1px
			// line; the line heights are raw pixels, not dp.
			lineLinear.setLayoutParams(mParams);
			lineLinear.setOrientation(LinearLayout.VERTICAL);
			cellLinearLayout.addView(lineLinear);

			ActionBar.LayoutParams lineTopParams = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.WRAP_CONTENT, 1);

			View lineTopView = new View(getActivity());
			lineTopView.setLayoutParams(lineTopParams);
			lineTopView.setBackgroundResource(R.color.darkLineColor);
			lineLinear.addView(lineTopView);

			ActionBar.LayoutParams lineTitleParams = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.WRAP_CONTENT,
					myFunc.dip2px(myContext, 10));

			View lineTitleView = new View(getActivity());
			lineTitleView.setLayoutParams(lineTitleParams);
			lineTitleView.setBackgroundResource(R.color.backColor);
			lineLinear.addView(lineTitleView);

			ActionBar.LayoutParams lineParams = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.WRAP_CONTENT, 1);

			View lineView = new View(getActivity());
			lineView.setLayoutParams(lineParams);
			lineView.setBackgroundResource(R.color.darkLineColor);
			lineLinear.addView(lineView);

			// Counted only after the whole card is built, so if building fails midway the next
			// card gets the same tag.
			iNum++;

		} catch (Exception e) {
			System.out.println("add " + e);
		}

	}

	// 选择图片
	public void selectFileClick() {
		// Offers two sources: item 0 opens the gallery and item 1 the camera, each with its own
		// request code for onActivityResult.
		String[] pictureSourceArr = new String[] { "从相册选择", "新拍摄一张" };

		new MyDialog.Builder(myContext).setTitle("请选择图片来源？")
				.setItems(pictureSourceArr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (which == 0) {
							// Asks for any image type through ACTION_GET_CONTENT, so the result's
							// data carries the picked content URI.
							Intent intentFromGallery = new Intent();
							// 设置文件类型
							intentFromGallery.setType("image/*");
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);

							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
						}
						if (which == 1) {
							// 调用系统相机相关函数
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断SD卡是否可用
							if (myFunc.hasSdcard()) {
								// The camera is given an output file only when storage is present;
								// without it the capture still starts, but onActivityResult then
								// shows the missing-storage message.
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT, Uri
												.fromFile(new File(Environment
														.getExternalStorageDirectory(),
														IMAGE_FILE_NAME)));
							}
							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
						}
						// Dismissed after the launch; a which value other than 0 or 1 only closes
						// the dialog.
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * Anything except RESULT_CANCELED is processed; exceptions in either branch are swallowed, so
	 * a failed decode just adds no preview.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 结果码不等于取消时候
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				try {
					// 从返回数据中直接获取图片URI
					Uri uri = data.getData();
					// The decoded bitmap is compressed before postUserFile, and the compressed
					// bitmap is what submitCheck later encodes.
					Bitmap bitmap = myFunc.getBitmapFromUri(myContext,
							uri, true);
					if (bitmap != null) {
						bitmap = myFunc.compress(bitmap);
						postUserFile(bitmap);
					}

				} catch (Exception e) {
				}
				break;
			case CAMERA_REQUEST_CODE:
				try {
					// 调用相机拍摄
					if (myFunc.hasSdcard()) {
						// Reads the fixed capture file rather than data, since the camera was told
						// to write there.
						File tempFile = new File(Environment
								.getExternalStorageDirectory(), IMAGE_FILE_NAME);
						Uri uri = Uri.fromFile(tempFile);
						Bitmap bitmap = myFunc.getBitmapFromUri(myContext, uri,
								true);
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

	// 获取上传图片,显示预览
	@SuppressLint("NewApi")
	private void postUserFile(Bitmap photo) {
		// Appends one preview frame to picScrollView: child 0 is the 50x60dp image and child 1 a
		// layout holding the close button. It needs picScrollView set by an upload tap; the
		// exception is caught, so nothing is shown otherwise.
		if (photo != null) {
			try {
				ActionBar.LayoutParams imgLayoutParams = new ActionBar.LayoutParams(
						ActionBar.LayoutParams.WRAP_CONTENT,
						ActionBar.LayoutParams.WRAP_CONTENT);
				FrameLayout imgFrameLayout = new FrameLayout(myContext);
				imgFrameLayout.setLayoutParams(imgLayoutParams);
				picScrollView.addView(imgFrameLayout);

				ActionBar.LayoutParams imagesParams = new ActionBar.LayoutParams(
						myFunc.dip2px(myContext, 50),
						myFunc.dip2px(myContext, 60));
				imagesParams.gravity = Gravity.BOTTOM;
				ImageView imageView = new ImageView(myContext);
				imageView.setLayoutParams(imagesParams);
				imageView.setImageBitmap(photo);
				// The ImageView must stay child 0 of the frame, since submitCheck reads each
				// photo's bitmap from child 0.
				imgFrameLayout.addView(imageView);

				ActionBar.LayoutParams btnLayoutParams = new ActionBar.LayoutParams(
						myFunc.dip2px(myContext, 58),
						ActionBar.LayoutParams.WRAP_CONTENT);
				RelativeLayout ibtnRLayout = new RelativeLayout(myContext);
				// Negative top padding of 5dp lifts the close button slightly above the image's
				// top edge.
				ibtnRLayout.setPadding(0, myFunc
						.dip2px(myContext, -5), 0, 0);
				ibtnRLayout.setGravity(Gravity.RIGHT);
				ibtnRLayout.setLayoutParams(btnLayoutParams);
				imgFrameLayout.addView(ibtnRLayout);

				// 移除按钮
				ActionBar.LayoutParams imgColseParams = new ActionBar.LayoutParams(
						myFunc.dip2px(myContext, 20),
						myFunc.dip2px(myContext, 20));
				Button closeBtn = new Button(myContext);
				closeBtn.setLayoutParams(imgColseParams);
				closeBtn.setBackgroundResource(R.drawable.sign_index_addview_btn_remove);
				ibtnRLayout.addView(closeBtn);
				closeBtn.setOnClickListener(new View.OnClickListener() {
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
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// Climbs from the button to its RelativeLayout, then
												// to the frame, then to the strip, and removes the
												// frame, so the photo is no longer sent.
												RelativeLayout cParent = (RelativeLayout) v
														.getParent();
												FrameLayout ccParent = (FrameLayout) cParent
														.getParent();
												LinearLayout cccParent = (LinearLayout) ccParent
														.getParent();
												cccParent
														.removeView(ccParent);
											}
										}).create().show();
					}
				});
			} catch (Exception e) {
			}
		}

	}

	// 提交检测
	protected boolean submitCheck() {
		// 声明数据列表数组
		ExpenseListDic.clear();

		// 判断用户是否登录
		if (user.isLogin()) {
			// Each card is read by position and the walk stops at the first empty field, showing
			// its message and returning false. When the user is not logged in, it returns false
			// with no message.
			if (applyListLinearLayout.getChildCount() != 0) {
				// 遍历申请项目列表
				for (int i = 0; i < applyListLinearLayout.getChildCount(); i++) {
					// A fresh map per card, turned into one JSON object for ExpenseListDic.
					HashMap<String, String> items = new HashMap<String, String>();
					//i层位置 父布局
					LinearLayout cParent = (LinearLayout) applyListLinearLayout
							.getChildAt(i);
					//i层位置   成员父布局
					LinearLayout ccObjectParent = (LinearLayout) cParent
							.getChildAt(0);
					//成员父布局里面的成员
					SelectView cccSelectView = (SelectView) ccObjectParent
							.getChildAt(1);
					//成员里面的成员的选项
					if (cccSelectView.itemSelectedTitleArr().size() == 0) {
						dropHUD.showFailText("请选择第" + i + "条明细的报销科目！");
						return false;
					} else {
						// Only the first selected title is used as the subject; the later messages
						// name the card by this subject.
						items.put("ObjectName", cccSelectView
								.itemSelectedTitleArr().get(0));
					}
					//i层位置  付款事由父布局
					LinearLayout ccKindParent = (LinearLayout) cParent
							.getChildAt(1);
					//付款事由父布局编辑框
					EditText cccKindParent = (EditText) ccKindParent
							.getChildAt(1);
					// Only emptiness is checked here and for every field below; the text is
					// otherwise sent as typed.
					if (cccKindParent.getText().length() == 0) {
						dropHUD.showFailText("请选择第" + i + "条明细的付款事由！");
						return false;
					} else {
						items.put("Kind", cccKindParent.getText().toString());
					}
					// i层位置 收款账户
					LinearLayout ccAccountNameParent = (LinearLayout) cParent
							.getChildAt(2);
					EditText cccAccountNameParent = (EditText) ccAccountNameParent
							.getChildAt(1);
					if (cccAccountNameParent.getText().length() == 0) {
						dropHUD.showFailText("请填写"
								+ cccSelectView.itemSelectedTitleArr().get(0)
								+ "的收款账户！");
						return false;
					} else {
						items.put("AccountName", cccAccountNameParent.getText()
								.toString());
					}
					//i层位置  收款银行
					LinearLayout ccAccountNBankParent = (LinearLayout) cParent
							.getChildAt(3);
					EditText cccAccountNBankParent = (EditText) ccAccountNBankParent
							.getChildAt(1);
					if (cccAccountNBankParent.getText().length() == 0) {
						dropHUD.showFailText("请填写"
								+ cccSelectView.itemSelectedTitleArr().get(0)
								+ "的收款银行！");
						return false;
					} else {
						items.put("AccountBank", cccAccountNBankParent
								.getText().toString());
					}
					//i层位置  收款账号
					LinearLayout ccAccountNumParent = (LinearLayout) cParent
							.getChildAt(4);
					EditText cccAccountNumParent = (EditText) ccAccountNumParent
							.getChildAt(1);
					if (cccAccountNumParent.getText().length() == 0) {
						dropHUD.showFailText("请填写"
								+ cccSelectView.itemSelectedTitleArr().get(0)
								+ "的收款账号！");
						return false;
					} else {
						items.put("AccountNum", cccAccountNumParent.getText()
								.toString());
					}
					//i层位置  金额
					LinearLayout ccAmountParent = (LinearLayout) cParent
							.getChildAt(5);
					EditText cccAmountParent = (EditText) ccAmountParent
							.getChildAt(1);
					if (cccAmountParent.getText().length() == 0) {
						dropHUD.showFailText("请填写"
								+ cccSelectView.itemSelectedTitleArr().get(0)
								+ "的金额！");
						return false;
					} else {
						items.put("Amount", cccAmountParent.getText()
								.toString());
					}

					// i层位置 收款人姓名
					LinearLayout ccAccountUserNameParent = (LinearLayout) cParent
							.getChildAt(6);
					EditText cccAccountUserNameParent = (EditText) ccAccountUserNameParent
							.getChildAt(1);
					if (cccAccountUserNameParent.getText().length() == 0) {
						dropHUD.showFailText("请填写"
								+ cccSelectView.itemSelectedTitleArr().get(0)
								+ "的付款人！");
						return false;
					} else {
						items.put("AccountUserName",
								cccAccountUserNameParent.getText().toString());
					}
					//i层位置  电话
					LinearLayout ccAccountUserMobileParent = (LinearLayout) cParent
							.getChildAt(7);
					EditText cccAccountUserMobileParent = (EditText) ccAccountUserMobileParent
							.getChildAt(1);
					if (cccAccountUserMobileParent.getText().length() == 0) {
						dropHUD.showFailText("请填写"
								+ cccSelectView.itemSelectedTitleArr().get(0)
								+ "的付款人电话！");
						return false;
					} else {
						items.put("AccountUserMobile",
								cccAccountUserMobileParent.getText().toString());
					}
					//i层位置  产生日期
					LinearLayout ccProductDayParent = (LinearLayout) cParent
							.getChildAt(8);
					MyDateEditText cccProductDayParent = (MyDateEditText) ccProductDayParent
							.getChildAt(1);
					if (cccProductDayParent.getText().length() == 0) {
						dropHUD.showFailText("请选择"
								+ cccSelectView.itemSelectedTitleArr().get(0)
								+ "的产生日期！");
						return false;
					} else {
						items.put("ProductDay", cccProductDayParent.getText()
								.toString());
					}
					//i层位置  付款日期
					LinearLayout ccPayDayParent = (LinearLayout) cParent
							.getChildAt(9);
					MyDateEditText cccPayDayParent = (MyDateEditText) ccPayDayParent
							.getChildAt(1);
					if (cccPayDayParent.getText().length() == 0) {
						dropHUD.showFailText("请选择"
								+ cccSelectView.itemSelectedTitleArr().get(0)
								+ "的付款日期！");
						return false;
					} else {
						items.put("PayDay", cccPayDayParent.getText()
								.toString());
					}

					// i层位置 附件上传
					LinearLayout ccFileParent = (LinearLayout) cParent
							.getChildAt(10);
					// Path from the row to the strip: upload view at child 1, its LinearLayout at
					// child 0, the HorizontalScrollView at child 1, then the strip at child 0; it
					// must match the path in the upload click handler.
					LinearLayout cccFileParent = (LinearLayout) ccFileParent
							.getChildAt(1);
					LinearLayout ccccFileParent = (LinearLayout) cccFileParent
							.getChildAt(0);
					HorizontalScrollView cccccFileParent = (HorizontalScrollView) ccccFileParent
							.getChildAt(1);
					LinearLayout ccccccFileParent = (LinearLayout) cccccFileParent
							.getChildAt(0);

					String bmStr = "";
					// Each preview's bitmap is encoded with bitmapToBase64 and followed by '|':
					// two photos give "X|Y|", none gives an empty string.
					for (int j = 0; j < ccccccFileParent.getChildCount(); j++) {

						Bitmap bm = ((BitmapDrawable) ((ImageView) ((FrameLayout) ccccccFileParent
								.getChildAt(j)).getChildAt(0)).getDrawable())
								.getBitmap();
						bmStr += myFunc.bitmapToBase64(bm) + "|";
					}

					items.put("FileStr", bmStr);

					ExpenseListDic.add(myFunc.hashMapToJSONObject(items));
					items.clear();
				}

				// 准备POST数据
				requestDataDic = new ContentValues();
				// 默认正常状态
				requestDataDic.put("CriticalName", "正常");

				// Apart from ApplyDay, these header fields come from the source order, not user
				// input; CriticalName above is set to the normal value on every submit.
				requestDataDic.put("ApplyDay", applyDayEditText.getText()
						.toString());// 申请时间

				requestDataDic.put("CompanyName", detailInfoArr
						.getAsString("CompanyName").toString());
				requestDataDic.put("IsArea", detailInfoArr.getAsString("IsArea")
						.toString());
				requestDataDic.put("DepName", detailInfoArr
						.getAsString("DepName").toString());

				// All cards travel as one JSON array string under ExpenseList.
				requestDataDic.put("ExpenseList",
						myFunc.listToJSONArr(ExpenseListDic).toString());

				// 表单检测成功，返回True
				return true;
			} else {
				dropHUD.showFailText("请添加报销明细！");
				return false;
			}

		} else {
			return false;
		}
	}

	// 提交数据
	public void submitRequest() {
		// Validation runs before the confirm dialog, so errors appear without a prompt; only the
		// positive button calls submitData, and exceptions are printed.
		try {
			// 隐藏键盘
			hideKeyboard();

			// 表单检测
			if (submitCheck()) {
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
										submitData();
									}
								}).create().show();
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	// 提交数据请求
	public void submitData() {
		// 无网络提示
		if (!myFunc.isEnableInternet(myContext)) {
			// Relies on requestDataDic from the submitCheck run just before; if loadingView is
			// already running, the confirmed submit is dropped silently.
			dropHUD.showNoNetworkFail();
		} else {
			// loadingView未开始时，进行异步请求
			if (!loadingView.isStarting) {
				// 从缓存全局类获取当前账号UserId,Token简单数据
				ContentValues rowUser = user.detail();

				requestDataDic.put("MainUrl", "https://203.0.113.10/");
				requestDataDic.put("LessUrl", "https://api.oa-service.example/");
				requestDataDic.put("Token", rowUser.getAsString("Token"));
				requestDataDic.put("ScriptPath", submitApiUrl);

				// Posted rather than fetched, with the reply routed by name to submitDataCall.
				apiRequest.post(requestDataDic, "submitDataCall");
				// 开始等待动画
				loadingView.startAnimation();
			}
		}
	}

	// 网络请求结果回调方法
	public void submitDataCall(final ContentValues requestDataDic,
			final String returnText) {
		// Unlike the two load callbacks, a Result of -1 is not handled separately: every non-1
		// result only shows the Message, and a reply without Result shows nothing.
		myHandler.post(new Runnable() {
			public void run() {
				// 判断是否有返回数据
				if (returnText.length() != 0) {
					try {
						// 声明JSON对象
						JSONObject jsonObject = new JSONObject(returnText);
						// 判断是否有Result栏位
						if (jsonObject.has("Result")) {
							if (jsonObject.getInt("Result") == 1) {
								// 写入用户数据
								if (jsonObject.has("RowUser")) {
									JSONObject rowUser = jsonObject
											.getJSONObject("RowUser");
									// 写入/更新用户数据
									user.writeUserDic(rowUser);
								}
								// On success the message is shown, a broadcast lets other screens
								// refresh, and the fragment closes.
								dropHUD.showSuccessText(jsonObject
										.getString("Message"));
								// 提交成功,广播刷新列表
								registerBroadcast();
								// 关闭当前页
								closeFragment();
							} else {
								dropHUD.showFailText(jsonObject
										.getString("Message"));
							}
						}
					} catch (JSONException e) {

					} finally {
						// Stops the animation for non-empty replies, including ones that fail to
						// parse.
						if (loadingView.isStarting) {
							// 停止等待动画
							loadingView.stopAnimation();
						}
					}
				} else {
					// An empty reply ends the animation here without checking isStarting, then
					// shows the network failure.
					loadingView.stopAnimation();
					dropHUD.showNetworkFail();
				}
			}
		});
	}
}
