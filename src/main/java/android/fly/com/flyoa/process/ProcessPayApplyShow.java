/*
 * Shows the detail of one payment application by reading a process id from the fragment arguments,
 * fetching the record from the server and building its rows by hand from the JSON reply.
 * onActivityCreated wires the optional deal button and pull-to-refresh, then schedules loadData.
 * loadData sends a GET that names loadDataCall as its callback and starts the loading animation.
 * While that animation runs, its flag blocks further requests until loadDataCall's finally block
 * stops it. loadDataCall rebuilds the list through myHandler, sets the status label and links the
 * status row to the deal record list. Thumbnails open a full image view through imgOnClick, and
 * coming back to this fragment through the back stack reloads the data.
 */
package android.fly.com.flyoa.process;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Intent;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.imageloader.ImageLoader;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myview.PullRefreshView;
import android.fly.com.flyoa.roamer.SpaceImageDetailActivity;
import android.fly.com.flyoa.roamer.SquareCenterImageView;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The helpers used here (myFunc, myContext, myHandler, apiRequest, user, loadingView, dropHUD,
 * fragmentManager) are not declared in this class, so they come from MyFragment or above.
 */
public class ProcessPayApplyShow extends MyFragment {

	/**
	 * Stays null until onActivityCreated assigns it; only refreshData checks for null, so the
	 * other callers rely on onActivityCreated having run first.
	 */
	PullRefreshView pullRefreshView = null;

	/**
	 * Holds one block of rows per element of RowList; loadDataCall empties and refills it on every
	 * reply, including failed ones.
	 */
	private LinearLayout cellApplyList;
	private ImageLoader imageLoader;

	/**
	 * Stays 0 when the arguments carry no ProcessID; it is sent as the request's ID and passed on
	 * to the deal screen.
	 */
	private int processID = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.process_show_bottlewater, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setNavigationTitle("付款申请详细");
		setBackButtonDefault();

		Bundle bundle = this.getArguments();

		// The argument must be a decimal string: "42" gives 42, while a non-numeric value makes
		// parseInt throw before any view is set up.
		if (bundle.containsKey("ProcessID")) {
			processID = Integer.parseInt(bundle.getString("ProcessID"));
		}

		imageLoader = myFunc.getImageLoader(myContext);

		cellApplyList = (LinearLayout) findViewById(R.id.CellAppliList);

		// Only the presence of the IsDealer key matters; its value is never read.
		if (bundle.containsKey("IsDealer")) {
			Button dealBtn = (Button) findViewById(R.id.PageRightBtn);
			dealBtn.setVisibility(View.VISIBLE);
			dealBtn.setText("处理");
			dealBtn.setTextColor(getResources().getColor(R.color.darkGrayColor));
			dealBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The id is read when the button is clicked and turned into text by
					// concatenation, so 42 becomes "42", the same string form the arguments used.
					bundle.putString("ProcessID", processID + "");
					bundle.putString("Mode", "PayApply");

					startFragment(new ProcessDealAdd(), bundle);

				}
			});
		}

		pullRefreshView = (PullRefreshView) findViewById(R.id.PullRefreshView);
		// A pull waits 200 ms and then goes through refreshData, which also closes the spinner
		// when there is no network.
		pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
			@Override
			public void onRefresh(final PullRefreshView view) {
				// 刷新操作
				myHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshData();
					}
				}, 200);
			}
		});

		// 读取最新资料
		myHandler.postDelayed(new Runnable() {
			// The first load waits 500 ms and calls loadData directly, so when offline it shows
			// the no-network message without touching the pull view.
			@Override
			public void run() {
				loadData();
			}
		}, 500);
	}

	@Override
	public void onFragmentManagerBackStackChanged() {
		super.onFragmentManagerBackStackChanged();
		// The visibility check limits reloads to when this fragment is actually on screen again,
		// for example after the deal screen pushed from the button is popped.
		if (this.isTrueVisible()) {
			// 读取最新资料
			myHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The spinner is closed first because, if loadData returns early on its
					// in-flight guard, nothing else would close it.
					pullRefreshView.finishRefresh();
					refreshData();
				}
			}, 500);
		}
	}

	public void refreshData() {
		try {

			// Unlike calling loadData directly, this path also ends a running pull-to-refresh when
			// offline. Any exception in this method is swallowed.
			if (myFunc.isEnableInternet(myContext) == false) {
				dropHUD.showNoNetworkFail();
				if (pullRefreshView != null) {
					pullRefreshView.finishRefresh();
				}
				return;
			}

			// 读取最新资料
			loadData();
		} catch (Exception e) {
		}
	}

	public void loadData() {
		/**
		 * 读取申请详细
		 */

		if (myFunc.isEnableInternet(myContext) == false) {
			dropHUD.showNoNetworkFail();
			return;
		}
		// The loading animation's running flag serves as the in-flight guard, so a refresh that
		// arrives while a request is pending does nothing.
		if (loadingView.isStarting == true) {
			return;
		}

		// The token comes from the stored user record and goes with every request; the server's
		// reply of -1 is what clears it below.
		ContentValues rowUser = user.detail();

		ContentValues requestDataDic = new ContentValues();
		requestDataDic.put("MainUrl", "https://203.0.113.10/");
		requestDataDic.put("LessUrl", "https://api.oa-service.example/");
		requestDataDic.put("ScriptPath", "api/oa/process/ProcessPayApplyShow.php");
		requestDataDic.put("Token", rowUser.getAsString("Token"));
		// Sent as an int; with no ProcessID argument this is 0.
		requestDataDic.put("ID", processID);

		// The second argument is the name of the method below; keep the two in step if either is
		// renamed.
		apiRequest.get(requestDataDic, "loadDataCall");

		// Started only after the request is issued; its isStarting flag stays set until the
		// finally block in loadDataCall stops it.
		loadingView.startAnimation();
	}

	@SuppressLint("NewApi")
	public void loadDataCall(final ContentValues requestDataDic, final String returnText) {
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Cleared before any checks, so a failed or rejected reply leaves the list
					// empty rather than showing stale rows.
					cellApplyList.removeAllViews();

					// An empty reply is the network-failure case; the finally block still ends the
					// refresh and animation.
					if (returnText.length() == 0) {
						// 网络故障
						dropHUD.showNetworkFail();
						return;
					}
					JSONObject jsonObject = new JSONObject(returnText);

					// A reply with no Result key is dropped silently, leaving the empty list.
					if (jsonObject.has("Result") == false) {
						return;
					}
					// 认证错误
					if (jsonObject.getInt("Result") == -1) {
						// Result -1 clears the stored user and hands over to the login check; no
						// rows are drawn.
						user.clearUserDic();
						user.checkLogin(fragmentManager);
						return;
					}
					// 请求错误
					if (jsonObject.getInt("Result") != 1) {
						// Any Result other than 1 or -1 shows the server's Message text.
						dropHUD.showFailText(jsonObject.getString("Message"));
						return;
					}
					// 流程
					final ContentValues rowProcess = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("RowProcess"));

					// Each element of RowList becomes one block of label/value rows followed by a
					// separator.
					JSONArray jsonArray = jsonObject.getJSONArray("RowList");

					for (int iNum = 0; iNum < jsonArray.length(); iNum++) {
						ContentValues rowList = myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(iNum));

						// One params object is shared by every row container in this element,
						// giving each a 5 dp top margin.
						ActionBar.LayoutParams mParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
						mParams.setMargins(0, myFunc.dip2px(myContext, 5), 0, 0);

						ActionBar.LayoutParams cellLeftParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, 1);
						ActionBar.LayoutParams cellRightParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT);

						// Each field is optional: a missing key or a JSON null is skipped, so a
						// block has only the rows its data carries. The blocks below follow the
						// same pattern.
						if (rowList.getAsString("ObjectName") != null) {
							LinearLayout objectNameLinear = new LinearLayout(getActivity());
							// Only this first row gets 10 dp of top padding; the later rows have 0
							// top and 10 dp bottom, so the spacing between rows comes from the
							// bottom padding.
							objectNameLinear
									.setPadding(myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10));
							objectNameLinear.setLayoutParams(mParams);
							objectNameLinear.setOrientation(LinearLayout.HORIZONTAL);
							cellApplyList.addView(objectNameLinear);

							TextView objectNameTitle = new TextView(getActivity());
							objectNameTitle.setLayoutParams(cellLeftParams);
							objectNameTitle.setGravity(Gravity.LEFT);
							objectNameTitle.setText("报销科目：");
							objectNameTitle.setTextColor(Color.BLACK);
							objectNameTitle.setTextSize(14);
							objectNameLinear.addView(objectNameTitle);

							TextView objectName = new TextView(getActivity());
							objectName.setLayoutParams(cellRightParams);
							// Adding the flags equals OR-ing them because their bits do not
							// overlap: TOP (48) + RIGHT (5) = 53.
							objectName.setGravity(Gravity.TOP + Gravity.RIGHT);
							objectName.setTextSize(14);
							objectName.setTextColor(Color.GRAY);
							objectName.setText(rowList.getAsString("ObjectName"));
							objectNameLinear.addView(objectName);
						}

						if (rowList.getAsString("Kind") != null) {
							LinearLayout kindLinear = new LinearLayout(getActivity());
							kindLinear
									.setPadding(myFunc.dip2px(myContext, 20), 0, myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10));
							kindLinear.setLayoutParams(mParams);
							kindLinear.setOrientation(LinearLayout.HORIZONTAL);
							cellApplyList.addView(kindLinear);

							TextView kindTitle = new TextView(getActivity());
							kindTitle.setLayoutParams(cellLeftParams);
							kindTitle.setGravity(Gravity.LEFT);
							kindTitle.setText("付款事由：");
							kindTitle.setTextColor(Color.BLACK);
							kindTitle.setTextSize(14);
							kindLinear.addView(kindTitle);

							TextView kind = new TextView(getActivity());
							kind.setLayoutParams(cellRightParams);
							kind.setGravity(Gravity.TOP + Gravity.RIGHT);
							kind.setTextSize(14);
							kind.setTextColor(Color.GRAY);
							kind.setText(rowList.getAsString("Kind"));
							kindLinear.addView(kind);
						}

						if (rowList.getAsString("AccountName") != null) {
							LinearLayout accountNameLinear = new LinearLayout(getActivity());
							accountNameLinear
									.setPadding(myFunc.dip2px(myContext, 20), 0, myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10));
							accountNameLinear.setLayoutParams(mParams);
							accountNameLinear.setOrientation(LinearLayout.HORIZONTAL);
							cellApplyList.addView(accountNameLinear);

							TextView accountNameTitle = new TextView(getActivity());
							accountNameTitle.setLayoutParams(cellLeftParams);
							accountNameTitle.setGravity(Gravity.LEFT);
							accountNameTitle.setText("收款账户：");
							accountNameTitle.setTextColor(Color.BLACK);
							accountNameTitle.setTextSize(14);
							accountNameLinear.addView(accountNameTitle);

							TextView accountName = new TextView(getActivity());
							accountName.setLayoutParams(cellRightParams);
							accountName.setGravity(Gravity.TOP + Gravity.RIGHT);
							accountName.setTextSize(14);
							accountName.setTextColor(Color.GRAY);
							accountName.setText(rowList.getAsString("AccountName"));
							accountNameLinear.addView(accountName);
						}

						if (rowList.getAsString("AccountBank") != null) {
							LinearLayout accountBankLinear = new LinearLayout(getActivity());
							accountBankLinear
									.setPadding(myFunc.dip2px(myContext, 20), 0, myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10));
							accountBankLinear.setLayoutParams(mParams);
							accountBankLinear.setOrientation(LinearLayout.HORIZONTAL);
							cellApplyList.addView(accountBankLinear);

							TextView accountBankTitle = new TextView(getActivity());
							accountBankTitle.setLayoutParams(cellLeftParams);
							accountBankTitle.setGravity(Gravity.LEFT);
							accountBankTitle.setText("收款银行：");
							accountBankTitle.setTextColor(Color.BLACK);
							accountBankTitle.setTextSize(14);
							accountBankLinear.addView(accountBankTitle);

							TextView accountBank = new TextView(getActivity());
							accountBank.setLayoutParams(cellRightParams);
							accountBank.setGravity(Gravity.TOP + Gravity.RIGHT);
							accountBank.setTextSize(14);
							accountBank.setTextColor(Color.GRAY);
							accountBank.setText(rowList.getAsString("AccountBank"));
							accountBankLinear.addView(accountBank);
						}

						if (rowList.getAsString("AccountNum") != null) {
							LinearLayout accountNumLinear = new LinearLayout(getActivity());
							accountNumLinear
									.setPadding(myFunc.dip2px(myContext, 20), 0, myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10));
							accountNumLinear.setLayoutParams(mParams);
							accountNumLinear.setOrientation(LinearLayout.HORIZONTAL);
							cellApplyList.addView(accountNumLinear);

							TextView accountNumTitle = new TextView(getActivity());
							accountNumTitle.setLayoutParams(cellLeftParams);
							accountNumTitle.setGravity(Gravity.LEFT);
							accountNumTitle.setText("收款账号：");
							accountNumTitle.setTextColor(Color.BLACK);
							accountNumTitle.setTextSize(14);
							accountNumLinear.addView(accountNumTitle);

							TextView accountNum = new TextView(getActivity());
							accountNum.setLayoutParams(cellRightParams);
							accountNum.setGravity(Gravity.TOP + Gravity.RIGHT);
							accountNum.setTextSize(14);
							accountNum.setTextColor(Color.GRAY);
							accountNum.setText(rowList.getAsString("AccountNum"));
							accountNumLinear.addView(accountNum);
						}

						if (rowList.getAsString("Amount") != null) {
							LinearLayout amountLinear = new LinearLayout(getActivity());
							amountLinear.setPadding(myFunc.dip2px(myContext, 20), 0, myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10));
							amountLinear.setLayoutParams(mParams);
							amountLinear.setOrientation(LinearLayout.HORIZONTAL);
							cellApplyList.addView(amountLinear);

							TextView amountTitle = new TextView(getActivity());
							amountTitle.setLayoutParams(cellLeftParams);
							amountTitle.setGravity(Gravity.LEFT);
							amountTitle.setText("付款金额：");
							amountTitle.setTextColor(Color.BLACK);
							amountTitle.setTextSize(14);
							amountLinear.addView(amountTitle);

							TextView amount = new TextView(getActivity());
							amount.setLayoutParams(cellRightParams);
							amount.setGravity(Gravity.TOP + Gravity.RIGHT);
							amount.setTextSize(14);
							amount.setTextColor(Color.GRAY);
							// A unit suffix is appended to the raw string, so an Amount of "1500"
							// shows as "1500 元".
							amount.setText(rowList.getAsString("Amount") + " 元");
							amountLinear.addView(amount);
						}

						if (rowList.getAsString("AccountUserName") != null) {
							LinearLayout accountUserNameLinear = new LinearLayout(getActivity());
							accountUserNameLinear
									.setPadding(myFunc.dip2px(myContext, 20), 0, myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10));
							accountUserNameLinear.setLayoutParams(mParams);
							accountUserNameLinear.setOrientation(LinearLayout.HORIZONTAL);
							cellApplyList.addView(accountUserNameLinear);

							TextView accountUserNameTitle = new TextView(getActivity());
							accountUserNameTitle.setLayoutParams(cellLeftParams);
							accountUserNameTitle.setGravity(Gravity.LEFT);
							accountUserNameTitle.setText("收款人：");
							accountUserNameTitle.setTextColor(Color.BLACK);
							accountUserNameTitle.setTextSize(14);
							accountUserNameLinear.addView(accountUserNameTitle);

							TextView accountUserName = new TextView(getActivity());
							accountUserName.setLayoutParams(cellRightParams);
							accountUserName.setGravity(Gravity.TOP + Gravity.RIGHT);
							accountUserName.setTextSize(14);
							accountUserName.setTextColor(Color.GRAY);
							accountUserName.setText(rowList.getAsString("AccountUserName"));
							accountUserNameLinear.addView(accountUserName);
						}

						if (rowList.getAsString("AccountUserMobile") != null) {
							LinearLayout accountUserMobileLinear = new LinearLayout(getActivity());
							accountUserMobileLinear
									.setPadding(myFunc.dip2px(myContext, 20), 0, myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10));
							accountUserMobileLinear.setLayoutParams(mParams);
							accountUserMobileLinear.setOrientation(LinearLayout.HORIZONTAL);
							cellApplyList.addView(accountUserMobileLinear);

							TextView accountUserMobileTitle = new TextView(getActivity());
							accountUserMobileTitle.setLayoutParams(cellLeftParams);
							accountUserMobileTitle.setGravity(Gravity.LEFT);
							accountUserMobileTitle.setText("收款人电话：");
							accountUserMobileTitle.setTextColor(Color.BLACK);
							accountUserMobileTitle.setTextSize(14);
							accountUserMobileLinear.addView(accountUserMobileTitle);

							TextView accountUserMobile = new TextView(getActivity());
							accountUserMobile.setLayoutParams(cellRightParams);
							accountUserMobile.setGravity(Gravity.TOP + Gravity.RIGHT);
							accountUserMobile.setTextSize(14);
							accountUserMobile.setTextColor(Color.GRAY);
							accountUserMobile.setText(rowList.getAsString("AccountUserMobile"));
							accountUserMobileLinear.addView(accountUserMobile);
						}

						if (rowList.getAsString("ProductTime") != null) {
							LinearLayout productTimeLinear = new LinearLayout(getActivity());
							productTimeLinear
									.setPadding(myFunc.dip2px(myContext, 20), 0, myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10));
							productTimeLinear.setLayoutParams(mParams);
							productTimeLinear.setOrientation(LinearLayout.HORIZONTAL);
							cellApplyList.addView(productTimeLinear);

							TextView productTimeTitle = new TextView(getActivity());
							productTimeTitle.setLayoutParams(cellLeftParams);
							productTimeTitle.setGravity(Gravity.LEFT);
							productTimeTitle.setText("产生时间：");
							productTimeTitle.setTextColor(Color.BLACK);
							productTimeTitle.setTextSize(14);
							productTimeLinear.addView(productTimeTitle);

							TextView productTime = new TextView(getActivity());
							productTime.setLayoutParams(cellRightParams);
							productTime.setGravity(Gravity.TOP + Gravity.RIGHT);
							productTime.setTextSize(14);
							productTime.setTextColor(Color.GRAY);
							productTime.setText(rowList.getAsString("ProductTime"));
							productTimeLinear.addView(productTime);
						}

						if (rowList.getAsString("PayTime") != null) {
							LinearLayout payTimeLinear = new LinearLayout(getActivity());
							payTimeLinear.setPadding(myFunc.dip2px(myContext, 20), 0, myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10));
							payTimeLinear.setLayoutParams(mParams);
							payTimeLinear.setOrientation(LinearLayout.HORIZONTAL);
							cellApplyList.addView(payTimeLinear);

							TextView payTimeTitle = new TextView(getActivity());
							payTimeTitle.setLayoutParams(cellLeftParams);
							payTimeTitle.setGravity(Gravity.LEFT);
							payTimeTitle.setText("付款时间：");
							payTimeTitle.setTextColor(Color.BLACK);
							payTimeTitle.setTextSize(14);
							payTimeLinear.addView(payTimeTitle);

							TextView payTime = new TextView(getActivity());
							payTime.setLayoutParams(cellRightParams);
							payTime.setGravity(Gravity.TOP + Gravity.RIGHT);
							payTime.setTextSize(14);
							payTime.setTextColor(Color.GRAY);
							payTime.setText(rowList.getAsString("PayTime"));
							payTimeLinear.addView(payTime);
						}

						// Both null and an empty string skip the attachment row entirely.
						if (rowList.getAsString("FileUrl") != null && rowList.getAsString("FileUrl").length() != 0) {
							// The bar is escaped because split takes a regex; "a.jpg|b.jpg" gives
							// two names and two thumbnails.
							String[] fileUrls = rowList.getAsString("FileUrl").split("\\|");

							// A value made only of bars, such as "||", splits into an empty array,
							// because split drops trailing empty strings; this check then skips
							// the row.
							if (fileUrls.length != 0) {
								LinearLayout fileLinear = new LinearLayout(myContext);
								fileLinear
										.setPadding(myFunc.dip2px(myContext, 20), 0, myFunc.dip2px(myContext, 20), myFunc.dip2px(myContext, 10));
								fileLinear.setLayoutParams(mParams);
								fileLinear.setOrientation(LinearLayout.HORIZONTAL);

								cellApplyList.addView(fileLinear);

								for (int jNum = 0; jNum < fileUrls.length; jNum++) {

									// Declared final inside the loop so each click listener
									// captures its own URL rather than the last one.
									final String imgUrl = "http://203.0.113.10/" + fileUrls[jNum];

									// The 68 dp wide cell minus its 10 dp right padding leaves
									// exactly the 58 dp needed by the 58×58 image, which spaces
									// the thumbnails apart.
									ActionBar.LayoutParams defaultLayoutParams = new ActionBar.LayoutParams(myFunc.dip2px(myContext, 68),
											myFunc.dip2px(myContext, 58));
									LinearLayout defaultLayout = new LinearLayout(myContext);
									defaultLayout.setLayoutParams(defaultLayoutParams);
									defaultLayout.setPadding(0, 0, myFunc.dip2px(myContext, 10), 0);
									fileLinear.addView(defaultLayout);

									// 图片
									ActionBar.LayoutParams fileTitleParams = new ActionBar.LayoutParams(myFunc.dip2px(myContext, 58),
											myFunc.dip2px(myContext, 58));
									SquareCenterImageView fileView = new SquareCenterImageView(myContext);
									fileView.setLayoutParams(fileTitleParams);
									defaultLayout.addView(fileView);
									imageLoader.displayImage(fileView, imgUrl, R.drawable.image_default);
									fileView.setScaleType(ImageView.ScaleType.CENTER_CROP);

									fileView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The URL is stored as the view's tag at click time
											// because imgOnClick reads it back from the tag.
											v.setTag(imgUrl);
											imgOnClick(v);
										}
									});
								}
							}
						}

						// The separator is a 1 px dark line, a 10 dp gap in the background colour,
						// and another 1 px dark line.
						LinearLayout lineLinear = new LinearLayout(getActivity());
						lineLinear.setLayoutParams(mParams);
						lineLinear.setOrientation(LinearLayout.VERTICAL);
						cellApplyList.addView(lineLinear);

						ActionBar.LayoutParams lineTopParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, 1);
						View lineTopView = new View(getActivity());
						lineTopView.setLayoutParams(lineTopParams);
						lineTopView.setBackgroundResource(R.color.darkLineColor);
						lineLinear.addView(lineTopView);

						ActionBar.LayoutParams lineTitleParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, myFunc.dip2px(
								myContext, 10));
						View lineTitleView = new View(getActivity());
						lineTitleView.setLayoutParams(lineTitleParams);
						lineTitleView.setBackgroundResource(R.color.backColor);
						lineLinear.addView(lineTitleView);

						ActionBar.LayoutParams lineParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, 1);
						View lineView = new View(getActivity());
						lineView.setLayoutParams(lineParams);
						lineView.setBackgroundResource(R.color.darkLineColor);
						lineLinear.addView(lineView);
					}

					// Statuses 3 and 4 hide the deal button even when IsDealer showed it.
					// INVISIBLE keeps its space in the header. A missing Status throws here, and
					// the catch skips the label and link below.
					if (rowProcess.getAsInteger("Status").intValue() == 3 || rowProcess.getAsInteger("Status").intValue() == 4) {
						Button dealBtn = (Button) findViewById(R.id.PageRightBtn);
						dealBtn.setVisibility(View.INVISIBLE);
					}

					// Only the values 1 to 4 set a text and colour; any other value leaves the
					// label as the layout defined it.
					if (rowProcess.getAsString("Status") != null) {
						TextView statusTextView = (TextView) findViewById(R.id.CellStatusName);

						if (rowProcess.getAsInteger("Status").intValue() == 1) {
							statusTextView.setText("待处理");
							statusTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
						} else if (rowProcess.getAsInteger("Status").intValue() == 2) {
							statusTextView.setText("处理中");
							statusTextView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
						} else if (rowProcess.getAsInteger("Status").intValue() == 3) {
							statusTextView.setText("已通过");
							statusTextView.setTextColor(myContext.getResources().getColor(R.color.greenColor));
						} else if (rowProcess.getAsInteger("Status").intValue() == 4) {
							statusTextView.setText("已废弃");
							statusTextView.setTextColor(myContext.getResources().getColor(R.color.redColor));
						}
					}

					// The click handler reads the id from rowProcess, which is final so the
					// listener can capture it.
					if (rowProcess.getAsString("ID") != null) {
						RelativeLayout cellStatusNameRow = (RelativeLayout) findViewById(R.id.CellStatusNameRow);
						cellStatusNameRow.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putString("ProcessID", rowProcess.getAsString("ID"));
								bundle.putString("Mode", "PayApply");
								startFragment(new ProcessDealRecordList(), bundle);
							}
						});
					}

				} catch (Exception e) {
					// Exceptions are only printed to standard output; the user sees whatever rows
					// were added before the failure.
					System.out.println("loadDataCall Exception A:" + e);
				} finally {
					// Runs after every return in the try as well, so the spinner and animation
					// never stay on. Stopping the animation also clears the flag that loadData
					// checks.
					pullRefreshView.finishRefresh();

					if (loadingView.isStarting == true) {
						loadingView.stopAnimation();
					}
				}
			}
		});
	}

	/**
	 * Expects a SquareCenterImageView whose tag holds the full image URL; the click listener above
	 * sets both before calling.
	 */
	public void imgOnClick(View v) {

		SquareCenterImageView imageView = (SquareCenterImageView) v;
		// A view without a tag would throw here, so callers must set the tag first.
		String imgUrl = v.getTag().toString();

		Intent intent = new Intent();
		intent.setClass(myContext, SpaceImageDetailActivity.class);
		// 参数传递
		int[] location = new int[2];
		// The array is filled with the view's x and y on screen and sent as separate extras,
		// together with the view's current width and height.
		imageView.getLocationOnScreen(location);
		intent.putExtra("locationX", location[0]);
		intent.putExtra("locationY", location[1]);

		intent.putExtra("width", imageView.getWidth());
		intent.putExtra("height", imageView.getHeight());
		intent.putExtra("imgUrl", imgUrl);

		// Started from the fragment, so the result goes through the hosting activity; no result is
		// expected back.
		this.startActivity(intent);
	}

}
