/*
 * Builds a form for a new material-requisition order prefilled from an earlier order, then posts
 * it to the server. When the arguments carry OrderNum, the order's detail is requested;
 * dataDetailCall keeps the header in detailInfoArr and the item rows in detailListArr, draws the
 * header and then requests the budget subject names, and budgetDesignDataListCall fills
 * designListArr and draws one editable cell per earlier item. Each cell is a vertical LinearLayout
 * whose child positions, fixed in addListView, are read back by index in submitCheck and
 * updateMaterialCell. Picking a material opens ProcessBottleWaterSearch, and when the back stack
 * changes the cell whose tag equals backIndex is refilled from materialInfo.
 */
package android.fly.com.flyoa.process;

import android.annotation.SuppressLint;
import android.app.ActionBar.LayoutParams;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.myui.MyDialog;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myview.MyDateEditText;
import android.fly.com.flyoa.myview.PopView;
import android.fly.com.flyoa.myview.SelectView;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ProcessBottleWaterAgain extends MyFragment
{
	/**
	 * Script path of the order-detail request, sent as ScriptPath by getDetailData.
	 */
	private String detailApiUrl;
	/**
	 * Subject-list script used when the order header has IsArea equal to 0.
	 */
	private String objectApiUrl;
	/**
	 * Subject-list script used when IsArea is nonzero.
	 */
	private String areaObjectListApiUrl;
	private String submitApiUrl;
	
	/**
	 * Header of the earlier order as returned in InfoArr; its CompanyName, DepName and IsArea feed
	 * the subject request, the header views and the submitted request, and a nonempty value is
	 * what lets drawDetail run.
	 */
	private ContentValues detailInfoArr;
	/**
	 * Item rows of the earlier order from ResultArr, one JSON object per row, turned into cells by
	 * drawList.
	 */
	private ArrayList<JSONObject> detailListArr;
	
	/**
	 * Subject names shown by every cell's SelectView; the add button refuses to add a cell while
	 * it is empty.
	 */
	protected ArrayList<String> designListArr;
	
	/**
	 * Material picked in the search screen, read by updateMaterialCell through the keys Name, Num,
	 * Spec and Unit; it stays null until set from outside, and while null no cell is changed.
	 */
	public ContentValues materialInfo = null;
	/**
	 * Tag of the cell that updateMaterialCell fills from materialInfo; it is compared with the tag
	 * addListView gives each cell.
	 */
	public int backIndex = 0;
	
	
	/**
	 * Number of the earlier order, taken from the fragment arguments; stays empty when the
	 * arguments have no OrderNum, in which case nothing is loaded.
	 */
	private String OrderNum = "";
	
	private Button addButton = null;
	/**
	 * Date field of the new order, found and set in drawDetail and read into UseDay by
	 * submitCheck.
	 */
	protected MyDateEditText applyDayEditText = null;
	
	/**
	 * Counter giving each new cell and its editable views a tag; it only grows, so a tag is never
	 * reused even after cells are removed.
	 */
	private int iNum = 0;
	/**
	 * Container holding the item cells; its direct children are exactly the cells addListView
	 * creates.
	 */
	protected LinearLayout applyListLinearLayout = null;
	/**
	 * Rows collected by submitCheck, one JSON object per cell, serialized into ExpenseList.
	 */
	protected ArrayList<JSONObject> ExpenseListDic = null;
	/**
	 * Parameters of the submit request; submitCheck writes the form fields and submitData adds the
	 * token and script path to the same object.
	 */
	protected ContentValues requestDataDic = null;
	protected Button submitButton = null;
	
	public String againTag = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.process_detail_expense_apply, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// The superclass is called first because the fields used below, such as myFunc, user and
		// dropHUD, belong to MyFragment.
		super.onActivityCreated(savedInstanceState);
		
		detailApiUrl = "api/oa/process/ProcessBottleWaterDetail.php";
		objectApiUrl = "api/oa/process/ProcessBudgetDesignObject.php";
		areaObjectListApiUrl = "api/oa/process/ProcessBudgetDesignObjectArea.php";
		submitApiUrl = "api/oa/process/ProcessBottleWaterAdd.php";
		
		// The collections are created here, before any request is sent, because the callbacks
		// clear and fill them.
		requestDataDic = new ContentValues();
		
		detailInfoArr = new ContentValues();
		detailListArr = new ArrayList<JSONObject>();
		
		designListArr = new ArrayList<String>();
		
		ExpenseListDic = new ArrayList<JSONObject>();

		setNavigationTitle("再建一单物资领用");
		setBackButtonDefault();
		
		Bundle bundle = getArguments();
		
		// Without an OrderNum the form stays empty and no subjects are loaded, so the add button
		// below keeps refusing new cells.
		if(bundle.containsKey("OrderNum"))
		{
			OrderNum = bundle.getString("OrderNum").toString();
			getDetailData(OrderNum);
		}
		
		// The views are looked up through the activity, so the fragment's layout must already be
		// attached.
		applyListLinearLayout = (LinearLayout)getActivity().findViewById(R.id.AddLinearLayoutDetail);
		
		addButton = (Button)getActivity().findViewById(R.id.AddButtonDetail);
		addButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// A cell cannot be built without subject names, because its SelectView lists
				// designListArr.
				if(designListArr.size() == 0)
				{
					dropHUD.showFailText("新增失败，不存在可用科目！");
					return;
				}
				
				// An empty ContentValues makes addListView build a blank cell with the first
				// subject preselected and the material button showing its placeholder text.
				addListView(new ContentValues());
			}
		});
		
		
		submitButton = (Button)getActivity().findViewById(R.id.SubmitButtonDetail);
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submitRequest();
			}
		});
	}
	
	/**
	 * Requests the earlier order's detail; the string dataDetailCall names the method below that
	 * handles the reply, so the two must stay in step.
	 */
	public void getDetailData(String OrderNum)
	{
		// With no network, a message is shown and no request is made.
		if(!myFunc.isEnableInternet(myContext))
		{
			dropHUD.showNoNetworkFail();
			return;
		}
		
		// While the loading animation runs, another request is already in flight and this call
		// does nothing; the animation is started right after the request is sent.
		if(!loadingView.isStarting)
		{
			ContentValues rowUser = user.detail();
			
			ContentValues detailDataDic = new ContentValues();
			detailDataDic.put("MainUrl", "https://203.0.113.10/");
			detailDataDic.put("LessUrl", "https://api.oa-service.example/");
			detailDataDic.put("Token", rowUser.getAsString("Token"));
			detailDataDic.put("ScriptPath", detailApiUrl);
			detailDataDic.put("OrderNum", OrderNum);
			apiRequest.get(detailDataDic, "dataDetailCall");
			
			loadingView.startAnimation();
		}
	}
	/**
	 * Handles the detail reply on myHandler so views can be updated; a reply with Result 1
	 * replaces the header and rows, Result -1 clears the user and shows the login flow, and any
	 * other Result shows the server's Message.
	 */
	public void dataDetailCall(ContentValues requestDataDic, final String returnText)
	{
		myHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// An empty reply is treated as a network failure.
					if(returnText.length() != 0)
					{
						JSONObject jsonObject = new JSONObject(returnText);
						if(jsonObject.has("Result"))
						{
							if(jsonObject.getInt("Result") == 1)
							{
								// A RowUser object in the reply refreshes the stored user data
								// before anything else is read.
								if(jsonObject.has("RowUser"))
								{
									JSONObject rowUser = jsonObject.getJSONObject("RowUser");
									user.writeUserDic(rowUser);
								}
								
								JSONObject jsonInfoObject = jsonObject.getJSONObject("InfoArr");
								JSONArray jsonListArray = jsonObject.getJSONArray("ResultArr");
								
								// Old rows are cleared before the new ones are added, so a
								// repeated reply does not duplicate cells.
								detailInfoArr.clear();
								detailInfoArr = myFunc.jsonObjectToContentValues(jsonInfoObject);
								
								detailListArr.clear();
								for(int i=0; i < jsonListArray.length(); i++)
								{
									detailListArr.add(jsonListArray.getJSONObject(i));
								}
							}
							else if(jsonObject.getInt("Result") == -1)
							{
								user.clearUserDic();
								user.checkLogin(fragmentManager);
							}
							else
							{
								dropHUD.showFailText(jsonObject.getString("Message"));
							}
						}
					}
					else
					{
						dropHUD.showNetworkFail();
					}
				}
				catch(Exception e)
				{
					// A malformed reply or a missing key lands here and is only printed; the
					// finally block still runs.
					System.out.println("budgetDesignDataListCall Exception A:" + e);
				}
				finally
				{
					// The animation must stop before getBudgetDesignListData is called, because
					// that method sends nothing while the animation is running.
					if(loadingView.isStarting)
					{
						loadingView.stopAnimation();
					}
					
					// The header is drawn and subjects are requested only when a header was
					// received, so a failed reply leaves the form unchanged.
					if(detailInfoArr.size() != 0)
					{
						drawDetail();
						getBudgetDesignListData(detailInfoArr.getAsString("DepName"));
					}
				}
			}
		});
	}
	
	/**
	 * Requests the budget subjects for the order's company and department, picking the department
	 * or area script from the header's IsArea value; the reply goes to budgetDesignDataListCall.
	 */
	public void getBudgetDesignListData(String DepName)
	{
		if(!myFunc.isEnableInternet(myContext))
		{
			dropHUD.showNoNetworkFail();
			return;
		}
		
		if(!loadingView.isStarting)
		{
			ContentValues rowUser = user.detail();
			
			ContentValues budgetDesignListDataDic = new ContentValues();
			budgetDesignListDataDic.put("MainUrl", "https://203.0.113.10/");
			budgetDesignListDataDic.put("LessUrl", "https://api.oa-service.example/");
			budgetDesignListDataDic.put("Token", rowUser.getAsString("Token"));
			budgetDesignListDataDic.put("CompanyName", detailInfoArr.getAsString("CompanyName"));
			budgetDesignListDataDic.put("DepName", DepName);
			if(detailInfoArr.getAsInteger("IsArea") == 0)
			{
				budgetDesignListDataDic.put("ScriptPath", objectApiUrl);
			}
			else
			{
				budgetDesignListDataDic.put("ScriptPath", areaObjectListApiUrl);
			}
			
			apiRequest.get(budgetDesignListDataDic, "budgetDesignDataListCall");
			
			loadingView.startAnimation();
		}
	}
	/**
	 * Handles the subject reply the same way as dataDetailCall, keeping only each entry's Name in
	 * designListArr.
	 */
	public void budgetDesignDataListCall(ContentValues requestDataDic, final String returnText)
	{
		myHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if(returnText.length() != 0)
					{
						JSONObject jsonObject = new JSONObject(returnText);
						if(jsonObject.has("Result"))
						{
							if(jsonObject.getInt("Result") == 1)
							{
								if(jsonObject.has("RowUser"))
								{
									JSONObject rowUser = jsonObject.getJSONObject("RowUser");
									user.writeUserDic(rowUser);
								}
								
								JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
								
								ArrayList<String> arrayArr = new ArrayList<String>();
								arrayArr.add("0");
								
								// The list is cleared just before refilling, so it holds only the
								// latest subjects in reply order.
								designListArr.clear();
								for(int i=0; i < jsonArray.length(); i++)
								{
									ContentValues dataCell = myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i));
									designListArr.add(dataCell.getAsString("Name"));
								}
							}
							else if(jsonObject.getInt("Result") == -1)
							{
								user.clearUserDic();
								user.checkLogin(fragmentManager);
							}
							else
							{
								dropHUD.showFailText(jsonObject.getString("Message"));
							}
						}
					}
					else
					{
						dropHUD.showNetworkFail();
					}
				}
				catch(Exception e)
				{
					System.out.println("budgetDesignDataListCall Exception A:" + e);
				}
				finally
				{
					if(loadingView.isStarting)
					{
						loadingView.stopAnimation();
					}
					
					// Cells for the earlier rows are built only when both the rows and the
					// subjects are present, because each cell's SelectView needs the subject list.
					if(detailListArr.size() != 0 && designListArr.size() != 0)
					{
						drawList();
					}
				}
			}
		});
	}
	
	/**
	 * Fills the header views from detailInfoArr and sets the date field to today; the department
	 * label reads as a department when IsArea is 0 and as an area otherwise.
	 */
	private void drawDetail()
	{
		TextView userName = (TextView)getActivity().findViewById(R.id.AgetUserName);
		userName.setText(detailInfoArr.getAsString("AgentUserName").toString());
		
		TextView companyName = (TextView)getActivity().findViewById(R.id.CompanyName);
		companyName.setText(detailInfoArr.getAsString("CompanyName").toString());
		
		TextView depNameTitle = (TextView)getActivity().findViewById(R.id.DepNameTitle);
		depNameTitle.setText(detailInfoArr.getAsInteger("IsArea") == 0 ? "所在部门：" : "所在片区：");
		
		TextView depName = (TextView)getActivity().findViewById(R.id.DepName);
		depName.setText(detailInfoArr.getAsString("DepName").toString());
		
		applyDayEditText = (MyDateEditText) getActivity().findViewById(R.id.ApplyDayEditTextView);
		applyDayEditText.setText(initDateEditText());
	}
	
	/**
	 * Builds today's date from myFunc.getNowTime by joining year, month and day with hyphens,
	 * passing month and day through myFunc.formatNumTo2W.
	 */
	protected String initDateEditText()
	{
		ContentValues nowTimeContentValues = myFunc.getNowTime();
		int nowYear = nowTimeContentValues.getAsInteger("year");
		int nowMonth = nowTimeContentValues.getAsInteger("month");
		int nowDay = nowTimeContentValues.getAsInteger("day");
		
		String nowDate = nowYear +"-"+ myFunc.formatNumTo2W(nowMonth) +"-"+ myFunc.formatNumTo2W(nowDay);
		return nowDate;
	}
	
	/**
	 * Builds one cell per earlier row, in the order the server returned them.
	 */
	public void drawList()
	{
		for(int i=0; i < detailListArr.size(); i++)
        {
        	ContentValues cellInfo = myFunc.jsonObjectToContentValues(detailListArr.get(i));
        	addListView(cellInfo);
        }
	}
	
	/**
	 * Appends one item cell to applyListLinearLayout and gives the cell and its editable views the
	 * current iNum as tag. Its children, in order, are subject 0, material name 1, material number
	 * 2, spec 3, unit 4, quantity 5, use 6, remove 7 and divider 8, and inside each of the first
	 * seven the value view is child 1. submitCheck and updateMaterialCell depend on this order.
	 */
	@SuppressLint("NewApi") private void addListView(ContentValues cellInfo)
	{
		try
		{
			LayoutParams mParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mParams.setMargins(0,myFunc.dip2px(myContext, 20),0,myFunc.dip2px(myContext, 20));
			
			LinearLayout cellLinearLayout = new LinearLayout(myContext);
			cellLinearLayout.setLayoutParams(mParams);
			cellLinearLayout.setTag(iNum);
			cellLinearLayout.setOrientation(LinearLayout.VERTICAL);
			// The cell is attached before it is filled, so if building it throws, a partly built
			// cell stays in the list and iNum is not advanced.
			applyListLinearLayout.addView(cellLinearLayout);
			
			LayoutParams cellParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			cellParams.setMargins(0, myFunc.dip2px(myContext, 10), 0, 0);
			
			// The label takes weight 1 and the value view weight 3, so in each row the value gets
			// about three quarters of the width left after margins.
			LayoutParams cellLeftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
			cellLeftParams.setMargins(0, myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 5), 0);
			
			LayoutParams cellRightParams = new LayoutParams(LayoutParams.MATCH_PARENT, myFunc.dip2px(myContext, 40), 3);
			cellRightParams.setMargins(myFunc.dip2px(myContext, 5), myFunc.dip2px(myContext, 10), 0, 0);
			
			// 经费科目
			{
				LinearLayout objectNameLinear = new LinearLayout(getActivity());
				objectNameLinear.setLayoutParams(cellParams);
				objectNameLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), 0);
				objectNameLinear.setOrientation(LinearLayout.HORIZONTAL);
				cellLinearLayout.addView(objectNameLinear);
				
				TextView objectView = new TextView(getActivity());
				objectView.setPadding(0, myFunc.dip2px(myContext, 5), myFunc.dip2px(myContext, 5), 0);
				objectView.setLayoutParams(cellLeftParams);
				objectView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				objectView.setText("费用科目：");
				objectView.setTextColor(Color.BLACK);
				objectView.setTextSize(15);
				objectNameLinear.addView(objectView);
				
				LayoutInflater sInflater = LayoutInflater.from(myContext);
				SelectView selectView = (SelectView) sInflater.inflate(R.layout.public_selectview, objectNameLinear, false);
				selectView.setLayoutParams(cellRightParams);
				// Every SelectView shares the same designListArr object, so the list must not be
				// replaced while cells exist.
				selectView.itemTitleArr = designListArr;
				selectView.itemSelectedIndexArr = new ArrayList<String>();
				
				int index = 0;
				// For a prefilled cell the selected index is the position myFunc.getListIndex
				// finds for the row's ObjectName; a new cell keeps index 0, the first subject.
				if(cellInfo.size() != 0)
				{
					index = myFunc.getListIndex(designListArr, cellInfo.getAsString("ObjectName"));
				}
				selectView.itemSelectedIndexArr.add(""+index);
				
				selectView.itemPopTitle = "请选择申请科目";
				selectView.itemPerRowBtnCount = 1;
				selectView.itemTitleMinWidth = 100;
				// The pop-up view is looked up on the fragment, so every cell's selector opens the
				// same PopView.
				selectView.itemPopView = (PopView)findViewById(R.id.PopView);
				selectView.setSingleSelect();
				selectView.reloadData();
				selectView.setTag(iNum);
				selectView.itemTitleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				
				selectView.setGravity(Gravity.TOP | Gravity.LEFT);
				objectNameLinear.addView(selectView);
			}
			
			// 物资名称
			{
				LinearLayout materialNameLinear = new LinearLayout(getActivity());
				materialNameLinear.setLayoutParams(cellParams);
				materialNameLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), 0);
				materialNameLinear.setOrientation(LinearLayout.HORIZONTAL);
				cellLinearLayout.addView(materialNameLinear);
				
				TextView materialNameTitle = new TextView(getActivity());
				materialNameTitle.setPadding(0, 0, myFunc.dip2px(myContext, 5), 0);
				materialNameTitle.setLayoutParams(cellLeftParams);
				materialNameTitle.setGravity(Gravity.RIGHT);
				materialNameTitle.setText("物资名称：");
				materialNameTitle.setTextColor(Color.BLACK);
				materialNameTitle.setTextSize(15);
				materialNameLinear.addView(materialNameTitle);
				
				Button materialNameBtn = new Button(getActivity());
				materialNameBtn.setLayoutParams(cellRightParams);
				materialNameBtn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				// The placeholder text is also the marker submitCheck uses to tell that no
				// material was chosen, so the two strings must match.
				materialNameBtn.setText("点击选择物资");
				if(cellInfo.size() != 0)
				{
					materialNameBtn.setText(cellInfo.getAsString("MaterialName"));
				}
				materialNameBtn.setTextSize(15);
				// The button's tag is the cell's tag, which searchOnClick passes on as
				// materialIndex.
				materialNameBtn.setTag(iNum);
				materialNameBtn.setBackgroundResource(R.color.backColor);
				materialNameLinear.addView(materialNameBtn);
				
				materialNameBtn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						searchOnClick(view);
					}
				});
			}
			
			// 物资编码
			{
				LinearLayout materialNumLinear = new LinearLayout(getActivity());
				materialNumLinear.setLayoutParams(cellParams);
				materialNumLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), 0);
				materialNumLinear.setOrientation(LinearLayout.HORIZONTAL);
				cellLinearLayout.addView(materialNumLinear);
				
				TextView materialNumTitle = new TextView(getActivity());
				materialNumTitle.setPadding(0, 0, myFunc.dip2px(myContext, 5), 0);
				materialNumTitle.setLayoutParams(cellLeftParams);
				materialNumTitle.setGravity(Gravity.RIGHT);
				materialNumTitle.setText("物资编号：");
				materialNumTitle.setTextColor(Color.BLACK);
				materialNumTitle.setTextSize(15);
				materialNumLinear.addView(materialNumTitle);
				
				TextView materialNumEdit = new TextView(getActivity());
				materialNumEdit.setLayoutParams(cellRightParams);
				materialNumEdit.setGravity(Gravity.TOP | Gravity.LEFT);
				materialNumEdit.setTag(iNum);
				if(cellInfo.size() != 0)
				{
					materialNumEdit.setText(cellInfo.getAsString("MaterialNum"));
				}
				materialNumEdit.setTextSize(15);
				materialNumLinear.addView(materialNumEdit);
			}
			
			// 物资规格
			{
				LinearLayout materialSpecLinear = new LinearLayout(getActivity());
				materialSpecLinear.setLayoutParams(cellParams);
				materialSpecLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), 0);
				materialSpecLinear.setOrientation(LinearLayout.HORIZONTAL);
				cellLinearLayout.addView(materialSpecLinear);
				
				TextView materialSpecTitle = new TextView(getActivity());
				materialSpecTitle.setPadding(0, 0, myFunc.dip2px(myContext, 5), 0);
				materialSpecTitle.setLayoutParams(cellLeftParams);
				materialSpecTitle.setGravity(Gravity.RIGHT);
				materialSpecTitle.setText("物资规格：");
				materialSpecTitle.setTextColor(Color.BLACK);
				materialSpecTitle.setTextSize(15);
				materialSpecLinear.addView(materialSpecTitle);
				
				TextView materialSpecText = new TextView(getActivity());
				materialSpecText.setLayoutParams(cellRightParams);
				materialSpecText.setGravity(Gravity.TOP | Gravity.LEFT);
				materialSpecText.setTag(iNum);
				if(cellInfo.size() != 0)
				{
					materialSpecText.setText(cellInfo.getAsString("MaterialSpec"));
				}
				materialSpecText.setTextSize(15);
				materialSpecLinear.addView(materialSpecText);
			}
			
			// 物资单位
			{
				LinearLayout materialUnitLinear = new LinearLayout(getActivity());
				materialUnitLinear.setLayoutParams(cellParams);
				materialUnitLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), 0);
				materialUnitLinear.setOrientation(LinearLayout.HORIZONTAL);
				cellLinearLayout.addView(materialUnitLinear);
				
				TextView materialUnitTitle = new TextView(getActivity());
				materialUnitTitle.setPadding(0, 0, myFunc.dip2px(myContext, 5), 0);
				materialUnitTitle.setLayoutParams(cellLeftParams);
				materialUnitTitle.setGravity(Gravity.RIGHT);
				materialUnitTitle.setText("物资单位：");
				materialUnitTitle.setTextColor(Color.BLACK);
				materialUnitTitle.setTextSize(15);
				materialUnitLinear.addView(materialUnitTitle);
				
				TextView materialUnitText = new TextView(getActivity());
				materialUnitText.setLayoutParams(cellRightParams);
				materialUnitText.setGravity(Gravity.TOP | Gravity.LEFT);
				materialUnitText.setTag(iNum);
				if(cellInfo.size() != 0)
				{
					materialUnitText.setText(cellInfo.getAsString("MaterialUnit"));
				}
				materialUnitText.setTextSize(15);
				materialUnitLinear.addView(materialUnitText);
			}
			
			// 领用数量
			{
				LinearLayout useQuantityLinear = new LinearLayout(getActivity());
				useQuantityLinear.setLayoutParams(cellParams);
				useQuantityLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), 0);
				useQuantityLinear.setOrientation(LinearLayout.HORIZONTAL);
				cellLinearLayout.addView(useQuantityLinear);
				
				TextView quantityTitle = new TextView(getActivity());
				quantityTitle.setPadding(0, 0, myFunc.dip2px(myContext, 5), 0);
				quantityTitle.setLayoutParams(cellLeftParams);
				quantityTitle.setGravity(Gravity.RIGHT);
				quantityTitle.setText("领用数量：");
				quantityTitle.setTextColor(Color.BLACK);
				quantityTitle.setTextSize(15);
				useQuantityLinear.addView(quantityTitle);
				
				EditText quantityEdit = new EditText(getActivity());
				quantityEdit.setLayoutParams(cellRightParams);
				quantityEdit.setGravity(Gravity.TOP | Gravity.LEFT);
				// Only digits and a decimal point can be typed into the quantity field.
				quantityEdit.setKeyListener(DigitsKeyListener.getInstance(".0123456789"));
				quantityEdit.setHint("请输入数量");
				if(cellInfo.size() != 0)
				{
					quantityEdit.setText(cellInfo.getAsString("Quantity"));
				}
				quantityEdit.setTag(iNum);
				quantityEdit.setTextSize(15);
				quantityEdit.setBackgroundResource(R.drawable.shape_border_darkline);
				useQuantityLinear.addView(quantityEdit);
			}
			
			// 领用用途
			{
				LinearLayout useKindLinear = new LinearLayout(getActivity());
				useKindLinear.setLayoutParams(cellParams);
				useKindLinear.setPadding(myFunc.dip2px(myContext, 25), myFunc.dip2px(myContext, 10), myFunc.dip2px(myContext, 20), 0);
				useKindLinear.setOrientation(LinearLayout.HORIZONTAL);
				cellLinearLayout.addView(useKindLinear);
				
				TextView userKindTitle = new TextView(getActivity());
				userKindTitle.setPadding(0, 0, myFunc.dip2px(myContext, 5), 0);
				userKindTitle.setLayoutParams(cellLeftParams);
				userKindTitle.setGravity(Gravity.RIGHT);
				userKindTitle.setText("领用用途：");
				userKindTitle.setTextColor(Color.BLACK);
				userKindTitle.setTextSize(15);
				useKindLinear.addView(userKindTitle);
				
				EditText useKindEdit = new EditText(getActivity());
				useKindEdit.setLayoutParams(cellRightParams);
				useKindEdit.setGravity(Gravity.TOP | Gravity.LEFT);
				useKindEdit.setHint("请输入用途");
				useKindEdit.setTag(iNum);
				if(cellInfo.size() != 0)
				{
					useKindEdit.setText(cellInfo.getAsString("UseKind"));
				}
				useKindEdit.setTextSize(15);
				useKindEdit.setBackgroundResource(R.drawable.shape_border_darkline);
				useKindLinear.addView(useKindEdit);
			}
			
			// 移除按钮
			{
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
				
				moveButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(final View v)
					{
						MyDialog.Builder dialogBuilder = new MyDialog.Builder(myContext);
						MyDialog dialog = dialogBuilder.setTitle("操作提示").setMessage("确认移除？")
						.setNegativeButton("取消", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						})
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								dialog.dismiss();
								// The button's parent is the remove row and that row's parent is
								// the cell, so the whole cell leaves the list; later cells keep
								// their tags.
								applyListLinearLayout.removeView((LinearLayout)v.getParent().getParent());
							}
						}).create();
						dialog.show();
					}
				});
			}
			
			// 分割线
			{
				LinearLayout lineLinear = new LinearLayout(getActivity());
				// The divider reuses the cell's 20 dp top and bottom margins and stacks a 1 px
				// line, a 10 dp band and another 1 px line.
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
			}
			
			// The counter advances only after the whole cell is built.
			iNum += 1;
		}
		catch(Exception e)
		{
			System.out.println("add "+e);
		}
	}
	
	/**
	 * Checks every cell and, when all pass, fills requestDataDic; it returns false without a
	 * message when the user is not logged in, and with a message for an empty list or the first
	 * cell that fails.
	 */
	protected boolean submitCheck()
	{
		// Clearing first keeps rows from a previous, rejected attempt out of this one.
		ExpenseListDic.clear();
		
		if(user.isLogin())
		{
			if(applyListLinearLayout.getChildCount() != 0)
			{
				for(int i=0; i < applyListLinearLayout.getChildCount(); i++)
				{
					HashMap<String, String> items = new HashMap<String, String>();
					
					LinearLayout cParent = (LinearLayout) applyListLinearLayout.getChildAt(i);
					
					//经费科目
					LinearLayout ccParent = (LinearLayout) cParent.getChildAt(0);
					SelectView cccSelectView = (SelectView) ccParent.getChildAt(1);
					// A cell with no selected subject fails the check, and its subject name is
					// used in the later messages for that cell.
					if(cccSelectView.itemSelectedTitleArr().size() == 0)
					{
						dropHUD.showFailText("请选择第"+ i +"条明细的报销科目！");
						return false;
					}
					items.put("ObjectName", cccSelectView.itemSelectedTitleArr().get(0));
					
					//物资名称
					{
						LinearLayout ccMaterialNameParent = (LinearLayout) cParent.getChildAt(1);
						Button cccMaterialNameParent = (Button) ccMaterialNameParent.getChildAt(1);
						// Comparing with the placeholder detects a cell whose material was never
						// picked from the search screen or the earlier order.
						if(cccMaterialNameParent.getText().toString().equals("点击选择物资"))
						{
							dropHUD.showFailText("请选择"+ cccSelectView.itemSelectedTitleArr().get(0) +"的物资！");
							return false;
						}
					}
					
					//物资编号
					{
						LinearLayout ccMaterialNumParent = (LinearLayout) cParent.getChildAt(2);
						TextView cccMaterialNumParent = (TextView) ccMaterialNumParent.getChildAt(1);
						// The material number is taken as shown, with no check, so it is empty
						// when the row had none.
						items.put("MaterialNum", cccMaterialNumParent.getText().toString());
					}
					
					//领用数量
					{
						LinearLayout ccQuantityParent = (LinearLayout) cParent.getChildAt(5);
						EditText cccQuantityParent = (EditText) ccQuantityParent.getChildAt(1);
						// Quantity and use are required; a cell with either left empty stops the
						// whole check.
						if(cccQuantityParent.getText().length() == 0)
						{
							dropHUD.showFailText("请选择"+ cccSelectView.itemSelectedTitleArr().get(0) +"的数量！");
							return false;
						}
						items.put("Quantity", cccQuantityParent.getText().toString());
					}
					
					//领用用途
					{
						LinearLayout ccUseKindParent = (LinearLayout) cParent.getChildAt(6);
						EditText cccUseKindParent = (EditText) ccUseKindParent.getChildAt(1);
						if(cccUseKindParent.getText().length() == 0)
						{
							dropHUD.showFailText("请填写"+ cccSelectView.itemSelectedTitleArr().get(0) +"的用途！");
							return false;
						}
						items.put("UseKind", cccUseKindParent.getText().toString());
					}
					
					ExpenseListDic.add(myFunc.hashMapToJSONObject(items));
					items.clear();
				}
				
				// The remaining fields come from the loaded header, with a fixed urgency value and
				// the date shown in the form.
				requestDataDic.put("CriticalName", "正常");
				requestDataDic.put("UseDay", applyDayEditText.getText().toString());
				requestDataDic.put("CompanyName", detailInfoArr.getAsString("CompanyName"));
				requestDataDic.put("DepName", detailInfoArr.getAsString("DepName"));
				requestDataDic.put("IsArea", detailInfoArr.getAsString("IsArea"));
				// All rows go in one field as a JSON array string.
				requestDataDic.put("ExpenseList", myFunc.listToJSONArr(ExpenseListDic).toString());
				
				return true;
			}
			else
			{
				dropHUD.showFailText("请添加报销明细！");
				return false;
			}
		}
		else 
		{
			return false;
		}
	}
	
	/**
	 * Hides the keyboard, validates the form and, only if that passes, asks for confirmation
	 * before submitData sends it.
	 */
	public void submitRequest()
	{
		try
		{
			hideKeyboard();
			if(submitCheck())
			{
				MyDialog.Builder dialogBuilder = new MyDialog.Builder(myContext);
				MyDialog dialog = dialogBuilder.setTitle("操作提示").setMessage("确认提交？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
						submitData();
					}
				}).create();
				dialog.show();
			}
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
	}
	
	/**
	 * Sends requestDataDic by POST with the user's token; the same in-flight guard as the other
	 * requests applies, and the reply goes to submitDataCall.
	 */
	public void submitData()
	{
		if(!myFunc.isEnableInternet(myContext))
		{
			dropHUD.showNoNetworkFail();
			return;
		}
		
		if(!loadingView.isStarting)
		{
			ContentValues rowUser = user.detail();
			requestDataDic.put("MainUrl", "https://203.0.113.10/");
			requestDataDic.put("LessUrl", "https://api.oa-service.example/");
			requestDataDic.put("Token", rowUser.getAsString("Token"));
			requestDataDic.put("ScriptPath", submitApiUrl);
			apiRequest.post(requestDataDic, "submitDataCall");
			
			loadingView.startAnimation();
		}
	}
	/**
	 * On Result 1 shows the server's message, calls registerBroadcast, marks the calling
	 * ProcessBottleWaterIndex with the backTag againBack and closes this fragment; any other
	 * Result shows the message and keeps the form.
	 */
	public void submitDataCall(ContentValues requestDataDic, final String returnText)
	{
		myHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// An empty reply stops the animation and reports a network failure.
				if(returnText.length() != 0)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(returnText);
						if(jsonObject.has("Result"))
						{
							if(jsonObject.getInt("Result") == 1)
							{
								if(jsonObject.has("RowUser"))
								{
									JSONObject rowUser = jsonObject.getJSONObject("RowUser");
									user.writeUserDic(rowUser);
								}
								
								dropHUD.showSuccessText(jsonObject.getString("Message"));
								registerBroadcast();
								
								((ProcessBottleWaterIndex)fromFragment).backTag = "againBack";
								closeFragment();
							}
							else
							{
								dropHUD.showFailText(jsonObject.getString("Message"));
							}
						}
					}
					catch(JSONException e)
					{
						// A reply that cannot be parsed is ignored apart from stopping the
						// animation in the finally block.
						;
					}
					finally
					{
						if(loadingView.isStarting)
						{
							loadingView.stopAnimation();
						}
					}
				}
				else
				{
					loadingView.stopAnimation();
					dropHUD.showNetworkFail();
				}
			}
		});
	}
	
	
	/**
	 * Opens the material search for the tapped cell; the button's tag becomes materialIndex so the
	 * choice can be matched back to that cell through backIndex.
	 */
	public void searchOnClick(View v)
	{
		ProcessBottleWaterSearch search = new ProcessBottleWaterSearch();
		search.materialIndex = (Integer) v.getTag();
		search.backTag = "againBack";
		startFragment(search);
	}
	
	/**
	 * When this fragment is shown again after a back-stack change, updateMaterialCell runs 500 ms
	 * later on myHandler rather than at once.
	 */
	@Override
	public void onFragmentManagerBackStackChanged()
	{
		super.onFragmentManagerBackStackChanged();
		if(isTrueVisible())
        {
			myHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					updateMaterialCell();
				}
			}, 500);
        }
	}
	
	/**
	 * Writes the name, number, spec and unit of materialInfo into the cell whose tag equals
	 * backIndex, using the fixed child positions from addListView.
	 */
	private void updateMaterialCell()
	{
		for(int i=0; i < applyListLinearLayout.getChildCount(); i++)
		{
			LinearLayout cParent = (LinearLayout) applyListLinearLayout.getChildAt(i);
			
			// Tags are unique, so at most one cell matches; if that cell was removed nothing is
			// updated.
			if((Integer)cParent.getTag() == backIndex)
			{
				// materialInfo is not cleared here, so each later back-stack change writes the
				// same values into that cell again.
				if(materialInfo != null)
				{
					//物资名称
					LinearLayout ccMaterialNameParent = (LinearLayout) cParent.getChildAt(1);
					Button cccMaterialNameParent = (Button) ccMaterialNameParent.getChildAt(1);
					cccMaterialNameParent.setText(materialInfo.getAsString("Name"));
					
					//物资编号
					LinearLayout ccMaterialNumParent = (LinearLayout) cParent.getChildAt(2);
					TextView cccMaterialNumParent = (TextView) ccMaterialNumParent.getChildAt(1);
					cccMaterialNumParent.setText(materialInfo.getAsString("Num"));
					
					//物资规格
					LinearLayout ccMaterialSpecParent = (LinearLayout) cParent.getChildAt(3);
					TextView cccMaterialSpecParent = (TextView) ccMaterialSpecParent.getChildAt(1);
					cccMaterialSpecParent.setText(materialInfo.getAsString("Spec"));
					
					//物资单位
					LinearLayout ccMaterialUnitParent = (LinearLayout) cParent.getChildAt(4);
					TextView cccMaterialUnitParent = (TextView) ccMaterialUnitParent.getChildAt(1);
					cccMaterialUnitParent.setText(materialInfo.getAsString("Unit"));
				}
			}
		}
	}
}
