/*
 * An abstract two-page fragment that puts a request form on page 0 and a paged list of past
 * requests on page 1, with the segmented header and the swipeable page view kept in step.
 * Subclasses supply the form layout, the API paths, the list adapter and the form logic through
 * the abstract hooks, and initPage runs before any view is drawn. Submitting goes from
 * submitRequest through submitCheck, a confirm dialog and submitData, then submitDataCall, which
 * on success clears the form and switches to the list. The list loads through loadList and
 * loadListCall, and each page's view is built once and cached.
 */
package android.fly.com.flyoa.process;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.myui.MyDialog;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myview.MySegColumn;
import android.fly.com.flyoa.myview.MySegColumnListener;
import android.fly.com.flyoa.myview.PageScrollView;
import android.fly.com.flyoa.myview.PageScrollViewListener;
import android.fly.com.flyoa.myview.PopView;
import android.fly.com.flyoa.myview.PullRefreshView;
import android.fly.com.flyoa.myview.SelectView;
import android.fly.com.flyoa.validations.utils.EditTextValidator;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "RtlHardcoded" })
public abstract class ProcessBaseRequest extends MyFragment {

	protected MySegColumn mySegColumn = null;
	protected PageScrollView pageScrollView = null;
	// Caches each page's content view under the key from columnSign, so swiping back reuses the
	// same form or list instead of rebuilding it.
	protected HashMap<String, View> columnSonViewDic = null;
	protected ArrayList<String> columnNameArr;

	// Form payload that subclasses fill; submitData adds the token and script path to it and posts
	// it whole.
	protected ContentValues requestDataDic;

	protected ScrollView scrollView = null;
	protected PullRefreshView pullRefreshView = null;
	// The same list object is handed to the adapter, so loadListCall changes it in place and then
	// notifies the adapter.
	protected List<ContentValues> dataList = null;

	protected ProcessBaseAdapter adapter = null;

	protected Button submitButton = null;
	protected LinearLayout applyListLinearLayout = null;

	protected ArrayList<JSONObject> ExpenseListDic = null;
	protected String[] companyDic = null;

	// Current page index, 0 for the form and 1 for the list; it is only reset on first start, so
	// the last page is kept when the view is rebuilt.
	protected Integer columnIndex;
	protected EditTextValidator editTextValidator;

	protected String navigationTitle;
	protected String objectApiUrl;
	protected String listApiUrl;
	protected String submitApiUrl;

	// Inflated for page 0 and cast to ScrollView, so its root must be a ScrollView.
	protected Integer layoutResource;

	// Called right after the form is inflated and before the submit click is wired, so it must
	// assign submitButton.
	protected abstract void setPageControl();

	protected abstract void initPage();

	protected abstract void clearInput();

	protected abstract boolean submitCheck();

	// Gets the row's "ID" through ContentValues.getAsInteger, which gives null if the row has no
	// such key.
	protected abstract void listOnItemClick(Integer ID);

	// Looks inside scrollView, so it only works once page 0 has been built, for example from
	// setPageControl. The picker is single-select and starts on index 0, which is the first entry
	// of items.
	protected SelectView setSelectView(Integer selectViewId, String popTitle,
			String[] items) {
		SelectView selectView = (SelectView) scrollView
				.findViewById(selectViewId);
		selectView.itemTitleArr = myFunc.strArrToList(items);
		selectView.itemSelectedIndexArr = new ArrayList<String>();
		selectView.itemSelectedIndexArr.add("0");
		selectView.itemPopTitle = popTitle;
		selectView.itemPerRowBtnCount = 1;
		selectView.itemTitleMinWidth = 100;
		selectView.itemPopView = (PopView) findViewById(R.id.PopView);
		selectView.setSingleSelect();
		selectView.reloadData();
		selectView.itemTitleLabel.setGravity(Gravity.LEFT
				| Gravity.CENTER_VERTICAL);
		return selectView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.process_request_index, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs before the fields are read below, so values it sets, such as navigationTitle, are
		// in place for setNavigationTitle and the page builders.
		initPage();
		if (isFirstStart) {
			columnIndex = 0;
			columnNameArr = new ArrayList<String>();
			columnNameArr.add("我要申请");
			columnNameArr.add("查看审批");
			columnSonViewDic = new HashMap<String, View>();
			requestDataDic = new ContentValues();
			ExpenseListDic = new ArrayList<JSONObject>();
			// The first entry acts as a placeholder, so it sits at index 0, the index
			// setSelectView selects by default.
			companyDic = new String[] { "请选择公司", "贵阳公司", "兴义公司", "凯里公司",
					"毕节公司", "总公司", "朗洁公司", "德盛公司", "苗老爹公司", "董事会", "世晟公司" };
		}
		mySegColumn = (MySegColumn) findViewById(R.id.MySegColumn);
		mySegColumn.setMySegColumnListener(new MySegColumnListener() {
			@Override
			public void itemClick(int itemIndex) {
				mySegColumnItemClick(itemIndex);
			}
		});
		this.setNavigationTitle(navigationTitle);
		this.setBackButtonDefault();
		this.drawTopView();
		this.drawPageScrollView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void drawTopView() {
		mySegColumn.setDefault(2);
		mySegColumn.itemTitleArr = columnNameArr;
		mySegColumn.itemSelectedIndex = columnIndex;
		// Splits the screen width minus a 40-pixel margin evenly across the tabs, so a 1080-pixel
		// screen with two tabs gives 520 per tab.
		mySegColumn.itemWidth = (MyFunction.screenWidth - 40)
				/ columnNameArr.size();
		mySegColumn.reloadData();
	}

	public void mySegColumnItemClick(int itemIndex) {
		// Compares against the column's own selected index rather than itemIndex, and only scrolls
		// when the page differs.
		if (pageScrollView.nowPage != mySegColumn.itemSelectedIndex) {
			pageScrollView.selectPage(mySegColumn.itemSelectedIndex);
		}
	}

	public void drawPageScrollView() {
		pageScrollView = (PageScrollView) findViewById(R.id.PageScrollView);
		pageScrollView
				.setPageScrollViewListener(new PageScrollViewListener() {
					@Override
					public int autoScrollSeconds() {
						return 0;
					}

					@Override
					public boolean showPageControll() {
						return false;
					}

					@Override
					public int defaultPage() {
						return columnIndex;
					}

					@Override
					public int totalPage() {
						return columnNameArr.size();
					}

					@Override
					public void changeToPage(int page) {
						// Only pushes the selection back to the header when it differs, so the
						// header and the page view don't keep re-selecting each other.
						if (mySegColumn.itemSelectedIndex != page) {
							mySegColumn.selectItem(page);
						}
						columnIndex = page;
						if (page == 1) {
							// The list fetches its first page the first time the list page is
							// shown, and later visits reuse what is loaded.
							if (adapter.isFirstLoad()) {
								loadList(1);
							}
						}
					}

					@Override
					public void changeViewTag(View view, int fromTag, int toTag) {
						try {
							String columnSign = columnSign(toTag);
							if (columnSonViewDic.containsKey(columnSign) == false) {
								columnSonViewDic.put(columnSign,
										drawColumnSonView(toTag));
							}
							// A cached view may still be attached to another container, and
							// Android refuses to add a view that already has a parent. It is
							// therefore detached first and then placed into the recycled
							// container. Any exception here is printed and otherwise ignored.
							LinearLayout linearLayout = (LinearLayout) view;
							linearLayout.removeAllViews();
							LinearLayout parentLayout = (LinearLayout) columnSonViewDic
									.get(columnSign).getParent();
							if (parentLayout != null) {
								parentLayout.removeView(columnSonViewDic
										.get(columnSign));
							}
							linearLayout.addView(columnSonViewDic
									.get(columnSign));
							hideKeyboard();
						} catch (Exception e) {
							System.out.println(e);
						}
					}

					@Override
					public View viewForPage(int page) {
						String columnSign = columnSign(page);
						if (columnSonViewDic.containsKey(columnSign) == false) {
							columnSonViewDic.put(columnSign,
									drawColumnSonView(page));
						}
						// Wraps the cached view in a fresh container and detaches it from any
						// earlier parent first, for the same reason as in changeViewTag.
						LinearLayout linearLayout = (LinearLayout) mInflater
								.inflate(R.layout.public_linearlayout, null,
										false);
						LinearLayout parentLayout = (LinearLayout) columnSonViewDic
								.get(columnSign).getParent();
						if (parentLayout != null) {
							parentLayout.removeView(columnSonViewDic
									.get(columnSign));
						}
						linearLayout.addView(columnSonViewDic.get(columnSign));
						return linearLayout;
					}
				});
		pageScrollView.reloadData();
	}

	// Tag 0 builds the form and any other tag builds the pull-to-refresh list. The results are
	// cached by the callers, so each branch normally runs once per page.
	public View drawColumnSonView(int tag) {
		if (tag == 0) {
			scrollView = (ScrollView) mInflater.inflate(layoutResource, null,
					false);
			scrollView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			scrollView.setTag(tag);
			setPageControl();
			submitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitRequest();
				}
			});
			return scrollView;
		} else {
			pullRefreshView = (PullRefreshView) mInflater.inflate(
					R.layout.public_pullrefreshview, null, false);
			pullRefreshView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			pullRefreshView.setTag(tag);
			// A new list is created and bound to the adapter here, so dataList stays null until
			// the list page has been built.
			dataList = new ArrayList<ContentValues>();
			ListView listView = (ListView) pullRefreshView
					.findViewById(R.id.ListView);
			listView.setAdapter(adapter);
			adapter.setList(dataList);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					ContentValues rowContentValues = adapter
							.getItem(arg2);
					if (rowContentValues != null) {
						listOnItemClick(rowContentValues.getAsInteger("ID"));
					}
				}
			});

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Requests the next page once the last visible row reaches the end of the
					// loaded rows. For example, a first visible row of 3 with 2 visible rows and 5
					// rows in total gives 3 + 2 >= 5. Repeated scroll events don't send duplicate
					// requests while one is running, because loadList returns early while the
					// loading animation is active.
					if (totalItemCount > 1) {
						if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
							if (adapter.hasNextPage()) {
								loadNextPage();
							}
						}
					}
				}
			});

			// set pull refresh listener
			pullRefreshView
					.setRefreshListener(new PullRefreshView.RefreshListener() {
						@Override
						public void onRefresh(final PullRefreshView pullToRefreshView) {
							// The reload is delayed by 200 ms after the pull gesture.
							myHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									refreshList();
								}
							}, 200);
						}
					});
			return pullRefreshView;
		}
	}

	public String columnSign(int index) {
		return "Process_" + index;
	}

	public void submitRequest() {
		try {
			hideKeyboard();
			// A failed subclass check stops submission before the dialog is shown, so the subclass
			// is responsible for telling the user what is wrong.
			if (submitCheck() == false) {
				return;
			}
			MyDialog myDialog = new MyDialog.Builder(myContext)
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
							}).create();
			myDialog.show();
		} catch (Exception e) {
			System.out.println(e);
		}

	}

	public void submitData() {
		if (myFunc.isEnableInternet(myContext) == false) {
			dropHUD.showNoNetworkFail();
			return;
		}
		// An active loading animation marks a request in flight, so a second tap can't send a
		// duplicate.
		if (loadingView.isStarting) {
			return;
		}

		final ContentValues rowUser = user.detail();
		requestDataDic.put("MainUrl", "https://203.0.113.10/");
		requestDataDic.put("LessUrl", "https://api.oa-backend.example/");
		requestDataDic.put("Token", rowUser.getAsString("Token"));
		requestDataDic.put("ScriptPath", submitApiUrl);
		// The second argument names the method that receives the response, which is submitDataCall
		// below.
		apiRequest.post(requestDataDic, "submitDataCall");
		loadingView.startAnimation();
	}

	public void submitDataCall(ContentValues requestDataDic,
			final String returnText) {
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				loadingView.stopAnimation();
				// An empty response means the request failed, and the user sees a network error. A
				// response without "Result" is ignored without any message.
				if (returnText.length() == 0) {
					dropHUD.showNetworkFail();
					return;
				}
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(returnText);
					if (jsonObject.has("Result") == false) {
						return;
					}
					int Result = jsonObject.getInt("Result");
					if (Result != 1) {
						dropHUD.showFailText(jsonObject.getString("Message"));
						return;
					}
					if (jsonObject.has("RowUser")) {
						JSONObject rowUser = jsonObject.getJSONObject(
								"RowUser");
						user.writeUserDic(rowUser);
					}
					dropHUD.showSuccessText(jsonObject.getString("Message"));
					clearInput();
					// Clears the adapter's paging data before moving to the list page, where
					// changeToPage loads page 1 whenever the adapter reports a first load.
					adapter.pageArr = null;
					mySegColumn.selectItem(1);
					pageScrollView.selectPage(1);
				} catch (JSONException e) {
					return;
				}
			}
		});
	}

	public void refreshList() {
		try {
			if (myFunc.isEnableInternet(myContext) == false) {
				dropHUD.showNoNetworkFail();
				if (pullRefreshView != null) {
					// Ends the pull indicator here as well, otherwise it would keep spinning when
					// there is no network.
					pullRefreshView.finishRefresh();
				}
				return;
			}
			loadList(1);
		} catch (Exception e) {
		}
	}

	public void loadNextPage() {
		try {
			if (adapter.hasNextPage()) {
				loadList(adapter.getNextPage());
			}
		} catch (Exception e) {
		}
	}

	public void loadList(int page) {
		if (myFunc.isEnableInternet(myContext) == false) {
			dropHUD.showNoNetworkFail();
			return;
		}
		if (loadingView.isStarting) {
			// While another request is running, the pull indicator is stopped and this load is
			// skipped instead of being queued.
			if (pullRefreshView != null) {
				pullRefreshView.finishRefresh();
			}
			return;
		}
		final ContentValues rowUser = user.detail();
		// A local map that shadows the form's requestDataDic field, so the form data isn't sent
		// with list queries. Pages are fetched 5 rows at a time.
		ContentValues requestDataDic = new ContentValues();
		requestDataDic.put("MainUrl", "https://203.0.113.10/");
		requestDataDic.put("LessUrl", "https://api.oa-backend.example/");
		requestDataDic.put("ScriptPath", listApiUrl);
		requestDataDic.put("Token", rowUser.getAsString("Token"));
		requestDataDic.put("Page", page);
		requestDataDic.put("PageSize", 5);
		apiRequest.get(requestDataDic, "loadListCall");
		loadingView.startAnimation();
	}

	public void loadListCall(ContentValues requestDataDic, final String returnText) {
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (returnText.length() != 0) {
						JSONObject jsonObject = new JSONObject(returnText);
						if (jsonObject.has("Result")) {
							int Result = jsonObject.getInt("Result");
							if (Result == 1) {
								if (jsonObject.has("RowUser")) {
									JSONObject rowUser = jsonObject
											.getJSONObject("RowUser");
									user.writeUserDic(rowUser);
								}
								JSONArray jsonArray = jsonObject
										.getJSONArray("ResultArr");
								adapter.pageArr = myFunc
										.jsonObjectToContentValues(jsonObject
												.getJSONObject("PageArr"));
								// Checked after pageArr is replaced from the response's "PageArr".
								// Page 1 replaces the rows, which covers pull-to-refresh, and
								// later pages are merged in through checkAndWriteToArr.
								if (adapter.getThisPage() == 1) {
									dataList.clear();
									for (int i = 0; i < jsonArray.length(); i++) {
										dataList.add(myFunc
												.jsonObjectToContentValues(jsonArray
														.getJSONObject(i)));
									}
								} else {
									for (int i = 0; i < jsonArray.length(); i++) {
										adapter.checkAndWriteToArr(dataList,
												myFunc.jsonObjectToContentValues(jsonArray
														.getJSONObject(i)));
									}
								}
								adapter.setList(dataList);
								adapter.notifyDataSetChanged();
							} else if (Result == -1) {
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
				} catch (Exception e) {
					System.out.println("loadListCall Exception A:" + e);
				} finally {
					// Runs on every outcome, including parse errors, so the pull indicator and the
					// loading animation are always stopped.
					pullRefreshView.finishRefresh();
					if (loadingView.isStarting) {
						loadingView.stopAnimation();
					}
				}
			}
		});
	}
}
