/*
 * Rebuilds an expense reimbursement request from an earlier order. It loads that order's header
 * and line items, then loads the subjects that the order's company and department (or area) may
 * use, then draws one editable row per earlier line item so the user can adjust and resubmit them.
 * Loading is a chain of asynchronous requests whose replies are handled on myHandler: the detail
 * reply triggers the subject request, and rows are drawn only once both sets are present. Rows are
 * built in code as nested layouts, and submitCheck later reads them back by fixed child positions,
 * so the build order in addListView and the indexes in submitCheck must match. Pictures from the
 * gallery or camera are appended to the strip of the row whose upload button was tapped last, and
 * they are encoded to Base64 only at submit time.
 */
package android.fly.com.flyoa.process;

import android.annotation.SuppressLint;
import android.app.ActionBar;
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
 * Nothing loads unless the fragment arguments contain OrderNum. Without it the subject list stays
 * empty, no rows are drawn, and the add button only shows a failure notice.
 */
@SuppressLint("NewApi")
public class ProcessExpenseApplyListAgain extends MyFragment{

	/** 传单号过来 */
	private String OrderNum = "";
	
	/** 获取单详情API */
	private String detailApiUrl;
	
	/** 获取科目API */
	private String objectApiUrl;
	
	/** 获取科目段API */
	private String areaObjectListApiUrl;
	
	/** 提交数据API */
	private String submitApiUrl;
	
	/**添加按钮 */
	private Button addButton = null;

	/**选择文件：图片 */
	private LinearLayout picScrollView = null;
	
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
	 * gallery pick from a camera shot, and ignores any other code.
	 */
	private final static int IMAGE_REQUEST_CODE=3001;  
    private final static int CAMERA_REQUEST_CODE=3002;  
	/**
	 * Fixed file name under external storage that the camera writes to and onActivityResult reads
	 * back. Every shot reuses the same file, so only the latest capture is read.
	 */
	private final static String IMAGE_FILE_NAME="faceImage.jpg";  
	
	/**申请日期*/
	protected MyDateEditText applyDayEditText = null;
	
	/**添加数量 */
	private int iNum = 0;
	
	/**拉回明细列表*/
	private ArrayList<JSONObject> detailListArr;
	
	/** 拉回数据详情 */
	private ContentValues detailInfoArr;
	
	/*插入明细效果*/
	protected LinearLayout applyListLinearLayout = null;
	
	/**申请明细*/
	protected ArrayList<JSONObject> ExpenseListDic = null;
	
	/** 提交数据 */
	protected ContentValues requestDataDic = null;
	
	/**提交按钮*/
	protected Button submitButton = null;
	
	/**科目数组*/
	protected ArrayList<String> designListArr;
	
	/**
	 * Only inflates the layout. All view lookups and listeners are set up in onActivityCreated
	 * through getActivity().findViewById, once the host activity's views exist.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.process_detail_expense_apply, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Relative script paths. Each request sends one of them as ScriptPath next to the base
		// URLs.
		detailApiUrl = "api/oa/process/ProcessExpenseApplyListDetail.php";
		objectApiUrl = "api/oa/process/ProcessBudgetDesignObject.php";
		areaObjectListApiUrl = "api/oa/process/ProcessBudgetDesignObjectArea.php";
		submitApiUrl = "api/oa/process/ProcessExpenseApplyListAdd.php";
		// The containers are created here, before any request is sent, because the reply handlers
		// clear and fill them.
		requestDataDic = new ContentValues();
		detailInfoArr = new ContentValues();
		detailListArr = new ArrayList<JSONObject>();
		designListArr = new ArrayList<String>();
		ExpenseListDic = new ArrayList<JSONObject>();
		
		setNavigationTitle("再建一单费用报销");
		
		setBackButtonDefault();
		
		// If the arguments lack OrderNum, no request is made: detailInfoArr and designListArr stay
		// empty and the add button keeps reporting that no subject is available.
		Bundle bundle = getArguments();
		
		if( bundle.containsKey("OrderNum") )
		{
			OrderNum = bundle.getString("OrderNum").toString();
			// Starts the load chain: detail reply, then subject request and reply, then drawList.
			getDetailData(OrderNum);
		}
		
		// Container that receives one child per expense row; submitCheck iterates its children in
		// on-screen order.
		applyListLinearLayout = (LinearLayout) getActivity().findViewById(R.id.AddLinearLayoutDetail);
		
		addButton = (Button) getActivity().findViewById(R.id.AddButtonDetail);
		addButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// A row's subject picker needs at least one subject name, so a blank row is
				// refused until the subject reply has filled designListArr.
				if( designListArr.size() == 0 )
				{
					dropHUD.showFailText("新增失败，不存在可用科目！");
				}
				else
				{
					// An empty ContentValues makes every cellInfo.size() check in addListView
					// false. The row therefore starts on the first subject, with the current date
					// and blank text fields.
					addListView(new ContentValues());	
				}
			}
			
		});

		submitButton = (Button) getActivity().findViewById(R.id.SubmitButtonDetail);
		submitButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Validation, the confirmation dialog and sending all happen inside submitRequest.
				submitRequest();
			}
			
		});
	}
	
	/**
	 * 获取数据
	 */
	public void getDetailData(String OrderNum)
	{
		// Without a connection only a notice is shown; nothing is queued for later.
		if( !myFunc.isEnableInternet(myContext) ) {
			dropHUD.showNoNetworkFail();
		}
		else
		{
			// A request is sent only when no loading animation is running, so a call made while
			// another request is in flight is dropped rather than queued.
			if( !loadingView.isStarting )
			{
				ContentValues rowUser = user.detail();
				ContentValues detailDataDic = new ContentValues();
				// The base URLs, the user's token and the script path are packed into the same
				// ContentValues as the request parameters.
				detailDataDic.put("MainUrl", "https://203.0.113.10/");
				detailDataDic.put("LessUrl", "https://api.oa-service.example/");
				detailDataDic.put("Token", rowUser.getAsString("Token"));
				detailDataDic.put("ScriptPath", detailApiUrl);
				detailDataDic.put("OrderNum", OrderNum);
				// The second argument is a plain string naming the reply method and matches
				// dataDetailCall, so renaming either side breaks the pairing.
				this.apiRequest.get( detailDataDic, "dataDetailCall" );
				// The animation starts after the request call and stops in the reply handler's
				// finally block. That stop is what lets the next chained request pass the
				// isStarting guard.
				loadingView.startAnimation();	
			}
		}
	}
	
	/**
	 * Reply handler for the detail request; all parsing and drawing is posted to myHandler. Result
	 * 1 stores InfoArr in detailInfoArr and the ResultArr items in detailListArr. Result -1 clears
	 * the stored user and runs the login check, and any other Result shows Message.
	 */
	public void dataDetailCall( ContentValues requestDataDic, final String returnText )
	{
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				try
				{
					// An empty reply text is treated as a network failure.
					if( returnText.length() != 0 )
					{
						JSONObject jsonObject = new JSONObject(returnText);
						if( jsonObject.has("Result") )
						{
							if( jsonObject.getInt("Result") == 1 )
							{
								// When the reply carries RowUser, the stored user record is
								// refreshed from it before the data is used.
								if( jsonObject.has("RowUser") ) {
									JSONObject rowUser = jsonObject.getJSONObject("RowUser");
									user.writeUserDic(rowUser);
								}
								
								JSONObject jsonInfoObject = jsonObject.getJSONObject("InfoArr");
								JSONArray jsonListArray = jsonObject.getJSONArray("ResultArr");
								// detailInfoArr is replaced by a new ContentValues built from
								// InfoArr, so keys from an earlier reply do not survive.
								detailInfoArr.clear();
								detailInfoArr = myFunc.jsonObjectToContentValues(jsonInfoObject);
								
								// Line items are kept as raw JSONObjects and are converted to
								// ContentValues one at a time in drawList.
								detailListArr.clear();
								for ( int i = 0; i < jsonListArray.length(); i++ ){
									detailListArr.add(jsonListArray.getJSONObject(i));
								}
								// Returning here still runs the finally block below, which is
								// where drawing and the next request happen. The error branches
								// reach the same finally block.
								return;
							}
							else if ( jsonObject.getInt("Result") == -1 )
							{
								user.clearUserDic();
								user.checkLogin(fragmentManager);
							}
							else
							{
								dropHUD.showFailText( jsonObject.getString("Message") );
							}
						}
					}
					else
					{
						dropHUD.showNetworkFail();
					}
				}
				catch ( Exception e)
				{
					// Any parse failure, such as a missing InfoArr or ResultArr key, ends up here.
					// detailInfoArr may then still be empty, which stops the chain in finally.
					System.out.println("budgetDesignDataListCall Exception A:" + e);
				}
				finally
				{
					// The animation must be stopped before getBudgetDesignListData runs, because
					// that method skips its request while isStarting is true.
					if( loadingView.isStarting ) {
						loadingView.stopAnimation();
					}
					
					// Drawing and the subject request depend only on detailInfoArr being
					// non-empty, so any reply that filled it continues the chain.
					if( detailInfoArr.size() != 0 )
					{
						drawDetail();
						// The DepName from the detail is the department or area whose subjects are
						// fetched.
						getBudgetDesignListData(detailInfoArr.getAsString("DepName"));
					}
				}
			}
		});
	}
	
	/**
	 * 获取科目数据
	 */
	public void getBudgetDesignListData(String DepName)
	{
		if( !myFunc.isEnableInternet(myContext) ) {
			dropHUD.showNoNetworkFail();
		}
		else
		{
			if( !loadingView.isStarting )
			{
				// Same request shape as getDetailData, with company and department as parameters
				// instead of the order number.
				ContentValues rowUser = user.detail();
				ContentValues budgetDesignListDataDic = new ContentValues();
				budgetDesignListDataDic.put("MainUrl", "https://203.0.113.10/");
				budgetDesignListDataDic.put("LessUrl", "https://api.oa-service.example/");
				budgetDesignListDataDic.put("Token", rowUser.getAsString("Token"));
				// CompanyName and IsArea come from detailInfoArr, so this method needs the detail
				// reply to have been stored first.
				budgetDesignListDataDic.put("CompanyName", detailInfoArr.getAsString("CompanyName"));
				budgetDesignListDataDic.put("DepName", DepName );
				
				// IsArea 0 selects the department subject script, and any other value selects the
				// area subject script. drawDetail uses the same test to choose between the
				// department and area labels.
				if( detailInfoArr.getAsInteger("IsArea") == 0 )
				{
					budgetDesignListDataDic.put("ScriptPath", objectApiUrl);	
				}
				else
				{
					budgetDesignListDataDic.put("ScriptPath", areaObjectListApiUrl);
				}
				// The reply goes by name to budgetDesignDataListCall.
				this.apiRequest.get( budgetDesignListDataDic, "budgetDesignDataListCall" );
				loadingView.startAnimation();	
			}
		}
	}
		
	/**
	 * Reply handler for the subject request. On Result 1 it replaces designListArr with the Name
	 * of each ResultArr item, in server order. The other Result codes are handled as in
	 * dataDetailCall.
	 */
	public void budgetDesignDataListCall( ContentValues requestDataDic, final String returnText )
	{
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				try
				{
					if( returnText.length() != 0 )
					{
						JSONObject jsonObject = new JSONObject(returnText);
						if( jsonObject.has("Result") )
						{
							if( jsonObject.getInt("Result") == 1 )
							{
								if( jsonObject.has("RowUser") ) {
									JSONObject rowUser = jsonObject.getJSONObject("RowUser");
									user.writeUserDic(rowUser);
								}
								
								JSONArray jsonArray = jsonObject.getJSONArray("ResultArr");
								
								ArrayList<String> itemLabelIndex = new ArrayList<String>();
								itemLabelIndex.add("0");
								
								// Cleared before refilling so that repeated replies do not
								// duplicate names. The index a row's picker stores refers to a
								// position in this list.
								designListArr.clear();
								
								for( int i = 0; i < jsonArray.length(); i++ )
								{
									ContentValues tmpItemDic = myFunc.jsonObjectToContentValues(jsonArray.getJSONObject(i));
									// Only the Name field of each subject is kept, and a row's
									// chosen subject is later sent by name.
									designListArr.add(tmpItemDic.getAsString("Name"));
								}
								// As in dataDetailCall, the finally block still runs after this
								// return and draws the rows.
								return;
							}
							else if ( jsonObject.getInt("Result") == -1 )
							{
								user.clearUserDic();
								user.checkLogin(fragmentManager);
							}
							else
							{
								dropHUD.showFailText( jsonObject.getString("Message") );
							}
						}
					}
					else
					{
						dropHUD.showNetworkFail();
					}
				}
				catch ( Exception e)
				{
					System.out.println("budgetDesignDataListCall Exception A:" + e);
				}
				finally
				{
					if( loadingView.isStarting ) {
						loadingView.stopAnimation();
					}
					
					// Rows are drawn only when both the earlier line items and the subject names
					// are present. With three detail rows and five subjects, for example, drawList
					// adds three rows whose pickers each list all five names. An order with no
					// line items draws nothing, leaving the add button for manual rows.
					if( detailListArr.size() != 0 && designListArr.size() != 0 )
					{
						drawList();
					}
				}
			}
		});
	}
	
	/**
	 * 画视图
	 */
	private void drawDetail()
	{
		// Fills the fixed header views from detailInfoArr. Each key read here must exist in
		// InfoArr, since getAsString returns null for a missing key and the toString call would
		// then throw.
		TextView userName = (TextView) getActivity().findViewById(R.id.AgetUserName);
		userName.setText(detailInfoArr.getAsString("AgentUserName").toString());
		
		TextView companyName = (TextView) getActivity().findViewById(R.id.CompanyName);
		companyName.setText(detailInfoArr.getAsString("CompanyName").toString());
		
		
		TextView depNameTitle = (TextView) getActivity().findViewById(R.id.DepNameTitle);
		// The label depends on IsArea: 0 gives the department label, anything else the area label.
		depNameTitle.setText( detailInfoArr.getAsInteger("IsArea") == 0 ? "所在部门：" : "所在片区：" );
		
		TextView depName = (TextView) getActivity().findViewById(R.id.DepName);
		depName.setText(detailInfoArr.getAsString("DepName").toString());
		
		// applyDayEditText is assigned only here, so submitCheck depends on drawDetail having run.
		// It starts at the current date, not at the earlier order's date.
		applyDayEditText = (MyDateEditText) getActivity().findViewById(R.id.ApplyDayEditTextView);
		applyDayEditText.setText(initDateEditText());
	}
	
	/**
	 * 初始化时间
	 */
	protected String initDateEditText()
	{
		// Reads year, month and day from myFunc.getNowTime and joins them with hyphens as
		// year-month-day, passing month and day through formatNumTo2W. Used for the header apply
		// day and for each new row's date.
		ContentValues nowTimeContentValues = myFunc.getNowTime();
		int nowYear = nowTimeContentValues.getAsInteger("year");
		int nowMonth = nowTimeContentValues.getAsInteger("month");
		int nowDay = nowTimeContentValues.getAsInteger("day");
		String nowDate = nowYear + "-" + myFunc.formatNumTo2W(nowMonth) + "-" + myFunc.formatNumTo2W(nowDay);
		
		return nowDate;
	}
	
	/**
	 * 画列表
	 */
	public void drawList()
	{
		// Adds one row per earlier line item, in the order the server returned them; the converted
		// ContentValues prefills that row.
		for( int i = 0; i < detailListArr.size(); i++ )
		{	
			ContentValues cellInfo = myFunc.jsonObjectToContentValues(detailListArr.get(i));
			addListView(cellInfo);
		}
	}
	
	/**
	 * Builds one expense row and appends it to applyListLinearLayout. The row is a vertical layout
	 * whose children, in order, are the subject, date, amount, note, payee, bank name, bank
	 * number, attachment and remove lines, followed by a separator block. Each field line holds
	 * its label at child 0 and its input at child 1. submitCheck reads them back by these
	 * positions, so inserting or reordering lines here needs the same change there.
	 */
	@SuppressLint("NewApi") 
	private void addListView(ContentValues cellInfo)  
    {
		try  
        {
			// 20dp top and bottom margins separate consecutive rows.
			ActionBar.LayoutParams mParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);  
            mParams.setMargins(0, myFunc.dip2px(myContext, 20f), 0, myFunc.dip2px(myContext, 20f));
            LinearLayout cellLinearLayout = new LinearLayout(myContext);
            cellLinearLayout.setLayoutParams(mParams);
            cellLinearLayout.setOrientation(LinearLayout.VERTICAL);		
            applyListLinearLayout.addView(cellLinearLayout);

            
            ActionBar.LayoutParams cellParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);  
            cellParams.setMargins(0, myFunc.dip2px(myContext, 10f), 0, 0);
            
            // Labels take weight 1 against the inputs' weight 3 inside each horizontal line,
            // giving the input the larger share. The same params objects are reused by every line
            // of this row.
            ActionBar.LayoutParams cellLeftParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, 1);  
            cellLeftParams.setMargins(0, myFunc.dip2px(myContext, 10f), myFunc.dip2px(myContext, 5f), 0);
			
            ActionBar.LayoutParams cellRightParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, myFunc.dip2px(myContext, 40f), 3);  
            cellRightParams.setMargins(myFunc.dip2px(myContext, 5f), myFunc.dip2px(myContext, 10f), 0, 0);
			
			//费用科目
            LinearLayout objectNameLinear = new LinearLayout(getActivity());
            objectNameLinear.setLayoutParams(cellParams);
            objectNameLinear.setPadding(myFunc.dip2px(myContext, 25f), myFunc.dip2px(myContext, 10f), myFunc.dip2px(myContext, 20f), 0);
            objectNameLinear.setOrientation(LinearLayout.HORIZONTAL);
            cellLinearLayout.addView(objectNameLinear);
			
            TextView objectView = new TextView(getActivity());
            objectView.setPadding(0, myFunc.dip2px(myContext, 5f), myFunc.dip2px(myContext, 5f), 0);
            objectView.setLayoutParams(cellLeftParams);
            objectView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            objectView.setText("费用科目：");
            objectView.setTextColor(Color.BLACK);
            objectView.setTextSize(15);
            objectNameLinear.addView(objectView);
            
            LayoutInflater sInflater = LayoutInflater.from(myContext);
            // Inflated with attachToRoot false, so the picker can take cellRightParams before it
            // is added explicitly below.
            final SelectView selectView = (SelectView) sInflater.inflate(R.layout.public_selectview, objectNameLinear, false);  
        	selectView.setLayoutParams(cellRightParams);
        	// Every row's picker is given this same designListArr object rather than a separate
        	// list.
        	selectView.itemTitleArr = designListArr;
            selectView.itemSelectedIndexArr = new ArrayList<String>();
            selectView.itemPopTitle = "请选择申请科目";
            selectView.itemPerRowBtnCount = 1;
            selectView.itemTitleMinWidth = 100;
            
            // A blank row keeps index 0, the first subject name. A prefilled row uses the index
            // getListIndex returns for its stored ObjectName.
            int objectIndex = 0;
            if( cellInfo.size() != 0 )
            {
            	objectIndex = myFunc.getListIndex(designListArr, cellInfo.getAsString("ObjectName"));
            }
            // The selection is stored as a string index, which is the form itemSelectedIndexArr
            // holds.
            selectView.itemSelectedIndexArr.add( String.valueOf(objectIndex) );
            
            // All row pickers share the one PopView found in the fragment's layout.
            selectView.itemPopView = (PopView) findViewById(R.id.PopView);
            selectView.setSingleSelect();
            selectView.reloadData();
            // Every view of the row is tagged with the current iNum, giving the row a number that
            // distinguishes it from the others. The upload click relies on its button's tag.
            selectView.setTag(iNum);
            selectView.itemTitleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            selectView.setGravity(Gravity.TOP | Gravity.LEFT);
            objectNameLinear.addView(selectView);

            
            //产生日期
            LinearLayout productDayLinear = new LinearLayout(getActivity());
            productDayLinear.setLayoutParams(cellParams);
            productDayLinear.setPadding(myFunc.dip2px(myContext, 25f), myFunc.dip2px(myContext, 10f), myFunc.dip2px(myContext, 20f), 0);
            productDayLinear.setOrientation(LinearLayout.HORIZONTAL);
            cellLinearLayout.addView(productDayLinear);
            
            TextView productDayTextView = new TextView(getActivity());
            productDayTextView.setLayoutParams(cellLeftParams);
            productDayTextView.setPadding(0, 0, myFunc.dip2px(myContext, 5f), 0);
            productDayTextView.setGravity(Gravity.RIGHT);
            productDayTextView.setText("产生日期：");
            productDayTextView.setTextColor(Color.BLACK);
            productDayTextView.setTextSize(15);
            productDayLinear.addView(productDayTextView);
            
            LayoutInflater dateInflater = LayoutInflater.from(myContext);
            final MyDateEditText productDayEditView = (MyDateEditText) dateInflater.inflate(R.layout.public_myedit_date, productDayLinear, false);
            // New and prefilled rows alike start with the current date; the earlier line item's
            // date is not copied.
            productDayEditView.setText(initDateEditText());
            productDayEditView.setLayoutParams(cellRightParams);
            productDayEditView.setTag(iNum);
            productDayEditView.setGravity(Gravity.TOP | Gravity.LEFT);
            productDayLinear.addView(productDayEditView);
            
            
            
            
            //报销金额
            LinearLayout amountLinear = new LinearLayout(getActivity());
            amountLinear.setLayoutParams(cellParams);
            amountLinear.setPadding(myFunc.dip2px(myContext, 25f), myFunc.dip2px(myContext, 10f), myFunc.dip2px(myContext, 20f), 0);
            amountLinear.setOrientation(LinearLayout.HORIZONTAL);
            cellLinearLayout.addView(amountLinear);
            
            TextView amountTextView = new TextView(getActivity());
            amountTextView.setPadding(0, 0, myFunc.dip2px(myContext, 5f), 0);
            amountTextView.setLayoutParams(cellLeftParams);
            amountTextView.setGravity(Gravity.RIGHT);
            amountTextView.setText("报销金额：");
            amountTextView.setTextColor(Color.BLACK);
            amountTextView.setTextSize(15);
            amountLinear.addView(amountTextView);
            
            EditText amountEdit = new EditText(getActivity());
            amountEdit.setLayoutParams(cellRightParams);
            amountEdit.setGravity(Gravity.TOP | Gravity.LEFT);
            // Only digits and the decimal point can be typed; submitCheck checks only that the
            // text is non-empty.
            amountEdit.setKeyListener(DigitsKeyListener.getInstance(".0123456789"));
            amountEdit.setHint("请输入金额");
            amountEdit.setTag( iNum );
            amountEdit.setTextSize(15);
            if( cellInfo.size() != 0 )
            {
            	// The stored amount is read as a Float and printed with Float.toString, so 100
            	// shows as 100.0 and 12.5 as 12.5.
            	amountEdit.setText(cellInfo.getAsFloat("Amount").toString());
            }
            amountEdit.setBackgroundResource(R.drawable.shape_border_darkline);
            amountLinear.addView(amountEdit);
            
            //报销说明
            LinearLayout markLinear = new LinearLayout(getActivity());
            markLinear.setLayoutParams(cellParams);
            markLinear.setPadding(myFunc.dip2px(myContext, 25f), myFunc.dip2px(myContext, 10f), myFunc.dip2px(myContext, 20f), 0);
            markLinear.setOrientation(LinearLayout.HORIZONTAL);
            cellLinearLayout.addView(markLinear);
            
            TextView markTitle = new TextView(getActivity());
            markTitle.setPadding(0, 0, myFunc.dip2px(myContext, 5f), 0);
            markTitle.setLayoutParams(cellLeftParams);
            markTitle.setGravity(Gravity.RIGHT);
            markTitle.setText("报销说明：");
            markTitle.setTextColor(Color.BLACK);
            markTitle.setTextSize(15);
            markLinear.addView(markTitle);
            
            EditText mark = new EditText(getActivity());
            mark.setLayoutParams(cellRightParams);
            mark.setGravity(Gravity.TOP | Gravity.LEFT);
            mark.setHint("请输入报销说明");
            mark.setTag( iNum );
            mark.setTextSize(15);
            if( cellInfo.size() != 0 )
            {
            	// If a prefilled row lacks Mark, getAsString returns null and toString throws. The
            	// catch below then absorbs it, leaving the partly built row attached and iNum not
            	// advanced.
            	mark.setText(cellInfo.getAsString("Mark").toString());	
            }
            mark.setBackgroundResource(R.drawable.shape_border_darkline);
            markLinear.addView(mark);
            
            //领款人
            LinearLayout userNameLinear = new LinearLayout(getActivity());
            userNameLinear.setLayoutParams(cellParams);
            userNameLinear.setPadding(myFunc.dip2px(myContext, 40f), myFunc.dip2px(myContext, 10f), myFunc.dip2px(myContext, 20f), 0);
            userNameLinear.setOrientation(LinearLayout.HORIZONTAL);
            cellLinearLayout.addView(userNameLinear);
            
            TextView userNameTitle = new TextView(getActivity());
            userNameTitle.setPadding(0, 0, myFunc.dip2px(myContext, 5f), 0);
            userNameTitle.setLayoutParams(cellLeftParams);
            userNameTitle.setGravity(Gravity.RIGHT);
            userNameTitle.setText("领款人：");
            userNameTitle.setTextColor(Color.BLACK);
            userNameTitle.setTextSize(15);
            userNameLinear.addView(userNameTitle);
            
            EditText userNameEditText = new EditText(getActivity());
            userNameEditText.setLayoutParams(cellRightParams);
            userNameEditText.setGravity(Gravity.TOP | Gravity.LEFT);
            userNameEditText.setHint("请输入领款人");
            if( cellInfo.size() != 0 )
            {
            	// Payee, bank name and bank number are copied as plain strings from the earlier
            	// line item.
            	userNameEditText.setText(cellInfo.getAsString("UserName"));	
            }
            userNameEditText.setTag( iNum );
            userNameEditText.setTextSize(15);
            userNameEditText.setBackgroundResource(R.drawable.shape_border_darkline);
            userNameLinear.addView(userNameEditText);
            
            //银行名称
            LinearLayout bankNameLinear = new LinearLayout(getActivity());
            bankNameLinear.setLayoutParams(cellParams);
            bankNameLinear.setPadding(myFunc.dip2px(myContext, 25f), myFunc.dip2px(myContext, 10f), myFunc.dip2px(myContext, 20f), 0);
            bankNameLinear.setOrientation(LinearLayout.HORIZONTAL);
            cellLinearLayout.addView(bankNameLinear);
            
            TextView bankNameTitle = new TextView(getActivity());
            bankNameTitle.setPadding(0, 0, myFunc.dip2px(myContext, 5f), 0);
            bankNameTitle.setLayoutParams(cellLeftParams);
            bankNameTitle.setGravity(Gravity.RIGHT);
            bankNameTitle.setText("银行名称：");
            bankNameTitle.setTextColor(Color.BLACK);
            bankNameTitle.setTextSize(15);
            bankNameLinear.addView(bankNameTitle);
            
            EditText bankNameEditText = new EditText(getActivity());
            bankNameEditText.setLayoutParams(cellRightParams);
            bankNameEditText.setGravity(Gravity.TOP | Gravity.LEFT);
            bankNameEditText.setHint("请输入银行名称");
            if( cellInfo.size() != 0 )
            {
            	bankNameEditText.setText(cellInfo.getAsString("UserBankName"));	
            }
            bankNameEditText.setTag( iNum );
            bankNameEditText.setTextSize(15);
            bankNameEditText.setBackgroundResource(R.drawable.shape_border_darkline);
            bankNameLinear.addView(bankNameEditText);
            
            //银行卡号
            LinearLayout bankNumLinear = new LinearLayout(getActivity());
            bankNumLinear.setLayoutParams(cellParams);
            bankNumLinear.setPadding(myFunc.dip2px(myContext, 25f), myFunc.dip2px(myContext, 10f), myFunc.dip2px(myContext, 20f), 0);
            bankNumLinear.setOrientation(LinearLayout.HORIZONTAL);
            cellLinearLayout.addView(bankNumLinear);
            
            TextView bankNumTitle = new TextView(getActivity());
            bankNumTitle.setPadding(0, 0, myFunc.dip2px(myContext, 5f), 0);
            bankNumTitle.setLayoutParams(cellLeftParams);
            bankNumTitle.setGravity(Gravity.RIGHT);
            bankNumTitle.setText("银行卡号：");
            bankNumTitle.setTextColor(Color.BLACK);
            bankNumTitle.setTextSize(15);
            bankNumLinear.addView(bankNumTitle);
            
            EditText bankNumEditText = new EditText(getActivity());
            bankNumEditText.setLayoutParams(cellRightParams);
            bankNumEditText.setGravity(Gravity.TOP | Gravity.LEFT);
            bankNumEditText.setHint("请输入银行卡号");
            if( cellInfo.size() != 0 )
            {
            	bankNumEditText.setText(cellInfo.getAsString("UserBankNum"));	
            }
            bankNumEditText.setTag( iNum );
            bankNumEditText.setTextSize(15);
            bankNumEditText.setBackgroundResource(R.drawable.shape_border_darkline);
            bankNumLinear.addView(bankNumEditText);
            
            //附件上传                
            LinearLayout fileUploadLinear = new LinearLayout(getActivity());
            fileUploadLinear.setLayoutParams(cellParams);
            fileUploadLinear.setPadding(myFunc.dip2px(myContext, 25f), myFunc.dip2px(myContext, 10f), myFunc.dip2px(myContext, 20f), myFunc.dip2px(myContext, 10f));
            fileUploadLinear.setOrientation(LinearLayout.HORIZONTAL);
            cellLinearLayout.addView(fileUploadLinear);
            
            TextView fileUploadTextView = new TextView(getActivity());
            fileUploadTextView.setLayoutParams(cellLeftParams);
            fileUploadTextView.setPadding(0, myFunc.dip2px(myContext, 15f), myFunc.dip2px(myContext, 5f), 0);
            fileUploadTextView.setGravity(Gravity.RIGHT);
            fileUploadTextView.setText("附件上传：");
            fileUploadTextView.setTextColor(Color.BLACK);
            fileUploadTextView.setTextSize(15);
            fileUploadLinear.addView(fileUploadTextView);
            
            ActionBar.LayoutParams fileUploadRightParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, 3);  
            cellRightParams.setMargins(myFunc.dip2px(myContext, 5f), 0, 0, 0);
            
            LayoutInflater fileUploadInflater = LayoutInflater.from(myContext);
            // The upload widget's internal layout is relied on twice. The upload button's parent
            // holds a HorizontalScrollView at child 1, whose child 0 is the picture strip, and
            // submitCheck walks down to that same strip from the widget.
            final MyMulitPictureUpload fileUploadView = (MyMulitPictureUpload) fileUploadInflater.inflate(R.layout.public_mulit_picture_upload, fileUploadLinear, false);
            fileUploadView.setLayoutParams(fileUploadRightParams);
            fileUploadView.reloadData();
            // The button's tag is the row number, used below to notice when the user switches to
            // another row's upload button.
            fileUploadView.uploadButton.setTag(iNum);
            fileUploadView.uploadButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// Finds this row's picture strip through the button's parent and records it in
					// picScrollView, the shared target that postUserFile appends to. A later
					// gallery or camera result therefore lands in the row whose button was tapped
					// last.
					LinearLayout tmpLinearLayout = (LinearLayout) view.getParent();
					HorizontalScrollView tmpHorizontalSV = (HorizontalScrollView) tmpLinearLayout.getChildAt(1);
					
				    if( picScrollView == null )
				    {
				    	picScrollView = (LinearLayout) tmpHorizontalSV.getChildAt(0);
				    	picScrollView.setTag(view.getTag());
				    }
				    else
				    {
				    	// When the tapped button's tag differs from the tag stored on the current
				    	// strip, the target moves to this row's strip and takes the new tag.
				    	if( view.getTag() != picScrollView.getTag() )
				    	{
				    		picScrollView = (LinearLayout) tmpHorizontalSV.getChildAt(0);
					    	picScrollView.setTag(view.getTag());	
				    	}
				    }
				    // selectFileClick only opens the chooser; the picture arrives later through
				    // onActivityResult.
				    selectFileClick();
				}
            });
            
            fileUploadView.setGravity(Gravity.TOP | Gravity.LEFT);
            fileUploadLinear.addView(fileUploadView);
            
            
            //移除按钮     
            LinearLayout moveLinear = new LinearLayout(getActivity());
            moveLinear.setLayoutParams(cellParams);
            moveLinear.setPadding(myFunc.dip2px(myContext, 25f), myFunc.dip2px(myContext, 10f), myFunc.dip2px(myContext, 20f), myFunc.dip2px(myContext, 20f));
            moveLinear.setOrientation(LinearLayout.HORIZONTAL);
            cellLinearLayout.addView(moveLinear); 	

            // The remove line is the row's ninth child, after the eight field lines that
            // submitCheck reads.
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
							// v.getParent() is the remove line, and its parent is the whole row.
							// The row is removed with everything in it, pictures included. iNum is
							// not decremented, so later rows still get new numbers.
							applyListLinearLayout.removeView( (LinearLayout)(v.getParent().getParent()) );
						}
					})
					.create().show();
				}
            });
            
           
            // Separator block: a 1px dark line, a 10dp band in the background color and another
            // 1px dark line. It is the row's last child and is not read by submitCheck.
            LinearLayout lineLinear = new LinearLayout(getActivity());
            lineLinear.setLayoutParams(mParams);
            lineLinear.setOrientation(LinearLayout.VERTICAL);
            cellLinearLayout.addView(lineLinear); 
            
            
            ActionBar.LayoutParams lineTopParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, 1);
            View lineTopView = new View(getActivity());  
            lineTopView.setLayoutParams(lineTopParams); 
            lineTopView.setBackgroundResource(R.color.darkLineColor);
            lineLinear.addView(lineTopView);
            
            ActionBar.LayoutParams lineTitleParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, myFunc.dip2px(myContext, 10f));
            View lineTitleView = new View(getActivity());  
            lineTitleView.setLayoutParams(lineTitleParams); 
            lineTitleView.setBackgroundResource(R.color.backColor);
            lineLinear.addView(lineTitleView);
            
            ActionBar.LayoutParams lineParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, 1);
            View lineView = new View(getActivity());  
            lineView.setLayoutParams(lineParams); 
            lineView.setBackgroundResource(R.color.darkLineColor);
            lineLinear.addView(lineView); 
            
            // Incremented only when the whole row was built. An exception anywhere above skips
            // this step and goes to the catch, which only prints the error.
            iNum++;
        }  
        catch(Exception e)  
        {  
            System.out.println("add "+e);
        } 
    } 
	
	public void selectFileClick()
	{
		// Option 0 opens a picker for any image type with ACTION_GET_CONTENT, and option 1 opens
		// the camera. The two request codes let onActivityResult tell them apart.
		String[] pictureSourceArr = new String[] {"从相册选择", "新拍摄一张"};  
		new MyDialog.Builder(myContext)
		.setTitle("请选择图片来源？")
		.setItems(pictureSourceArr, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if( which == 0 )
				{
					Intent intentFromGallery = new Intent();  
					intentFromGallery.setType("image/*");   
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);   
					startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);  
				}
				if( which == 1 )
				{
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    
					if (myFunc.hasSdcard())   
					{    
						// With storage present, the camera is told to write the picture to
						// IMAGE_FILE_NAME under external storage, the file the camera branch of
						// onActivityResult reads. Without storage the camera is still launched,
						// but no output file is set.
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME)));    
					}
					startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);    
				}
				dialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)    
	{  
		super.onActivityResult(requestCode, resultCode, data);
		
        // Any result other than RESULT_CANCELED is processed, so RESULT_OK and any custom result
        // code both go through.
        if(resultCode != android.app.Activity.RESULT_CANCELED){  
           
        	switch (requestCode) {    
            
	        case IMAGE_REQUEST_CODE:    
	            try {
	            	  // The picked image's URI comes from data.getData(). The Bitmap is loaded
	            	  // through myFunc.getBitmapFromUri, passed through myFunc.compress and then
	            	  // shown. Any exception here is swallowed and no picture is added.
	            	  Bitmap bitmap = myFunc.getBitmapFromUri(myContext, data.getData(), true); 
	                  if( bitmap != null ) {
	                	  bitmap = myFunc.compress(bitmap);
	                      postUserFile(bitmap);	
	                  }
	            } catch (Exception e) {    
	            }    
	
	            break;  
            
	        case CAMERA_REQUEST_CODE:    
	            // 从sd中获取图片    
	            try {    
	
	                // The camera result is read from the fixed file rather than from the returned
	                // Intent, matching the EXTRA_OUTPUT set in selectFileClick.
	                if (myFunc.hasSdcard())    
	                {    
	                    File tempFile = new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME);    
	                    Bitmap bitmap = myFunc.getBitmapFromUri(myContext, Uri.fromFile(tempFile), true); 
	                    if( bitmap != null ) {
	                    	bitmap = myFunc.compress(bitmap);
	                        postUserFile(bitmap);	
	                    }
	                }
	                else  
	                {    
	                    dropHUD.showFailText("未找到存储卡，无法存储照片！");    
	                }
	            } catch (Exception e) {    
	            }  
	
	            break;  
	        }
        }
	}
	
	/**
	 * Appends one thumbnail to picScrollView, the strip set by the last upload-button tap. Each
	 * thumbnail is a FrameLayout whose child 0 is the ImageView that submitCheck reads, and whose
	 * child 1 is a RelativeLayout holding a remove button.
	 */
	@SuppressLint("NewApi")
	private void postUserFile( final Bitmap photo )
	{
		try
		{
			if( photo != null )
			{ 
				ActionBar.LayoutParams imgLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);  
				final FrameLayout imgFrameLayout = new FrameLayout( myContext );
				imgFrameLayout.setLayoutParams( imgLayoutParams );
				picScrollView.addView( imgFrameLayout );

				// Thumbnails are 50 by 60 dp and sit at the bottom of their frame. The 58 dp
				// button holder with a -5 dp top padding places the 20 dp remove button at the
				// upper right, over the image.
				ActionBar.LayoutParams imagesParams = new ActionBar.LayoutParams( myFunc.dip2px(myContext, 50f), myFunc.dip2px(myContext, 60f) );  
				imagesParams.gravity = Gravity.BOTTOM;
				ImageView imageView = new ImageView( myContext );
				imageView.setLayoutParams( imagesParams );
				imageView.setImageBitmap( photo );
				imgFrameLayout.addView( imageView );

				ActionBar.LayoutParams btnLayoutParams = new ActionBar.LayoutParams( myFunc.dip2px(myContext, 58f), ActionBar.LayoutParams.WRAP_CONTENT );  

				RelativeLayout ibtnRLayout = new RelativeLayout( myContext );
				ibtnRLayout.setPadding( 0, myFunc.dip2px(myContext, -5f), 0, 0 );
				ibtnRLayout.setGravity( Gravity.RIGHT );
				ibtnRLayout.setLayoutParams( btnLayoutParams );
				imgFrameLayout.addView( ibtnRLayout );

				ActionBar.LayoutParams imgColseParams = new ActionBar.LayoutParams(  myFunc.dip2px(myContext, 20f), myFunc.dip2px(myContext, 20f) );  
				final Button closeBtn = new Button( myContext );
				closeBtn.setLayoutParams( imgColseParams );
				closeBtn.setBackgroundResource( R.drawable.sign_index_addview_btn_remove );
				ibtnRLayout.addView( closeBtn );

				closeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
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
								// Walks up from the button to the thumbnail frame and its strip,
								// then removes just that frame, so the picture is no longer
								// encoded at submit.
								RelativeLayout cParent = (RelativeLayout) view.getParent();
								FrameLayout ccParent = (FrameLayout) cParent.getParent();
								LinearLayout cccParent = (LinearLayout) ccParent.getParent();
								cccParent.removeView(ccParent);
							}
						})
						.create().show();
					}
				});
			}  
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * 效验提交的数据
	 * @return
	 */
	protected boolean submitCheck()
	{	
		// Reads every row back from the view tree, checks that each field is filled, and on
		// success rebuilds requestDataDic for submitData. ExpenseListDic is cleared first because
		// an earlier failed check may have left partial rows in it.
		ExpenseListDic.clear();
		
		// When no user is logged in, the check fails without a message.
		if( user.isLogin() )
		{
			if( applyListLinearLayout.getChildCount() != 0 )
			{
				// Rows are read in on-screen order. The first empty field shows a notice naming
				// that row's subject and stops the whole check.
				for( int i = 0; i < applyListLinearLayout.getChildCount(); i++ )
				{
					HashMap<String, String> items = new HashMap<String, String>();
					
					LinearLayout cParent = (LinearLayout) applyListLinearLayout.getChildAt(i);
					LinearLayout ccObjectParent = (LinearLayout) cParent.getChildAt(0);
					// Each field is found by position. Row child 0 holds the subject picker at its
					// own child 1, child 1 the date, 2 the amount, 3 the note, 4 the payee, 5 the
					// bank name, 6 the bank number and 7 the attachment widget, matching the order
					// addListView builds them.
					SelectView cccSelectView = (SelectView) ccObjectParent.getChildAt(1);
					if( cccSelectView.itemSelectedTitleArr().size() == 0 )
					{
						dropHUD.showFailText( "请选择第"+i+"条明细的报销科目！" );
						return false;
					}
					else
					{
						// Only the first selected title is used, since the pickers are set to
						// single selection.
						items.put("ObjectName", cccSelectView.itemSelectedTitleArr().get(0));
					}
					
					
					LinearLayout ccDateParent = (LinearLayout) cParent.getChildAt(1);
					MyDateEditText cccDateView = (MyDateEditText) ccDateParent.getChildAt(1);
					if( cccDateView.getText().length() == 0 )
					{
						dropHUD.showFailText( "请选择" + cccSelectView.itemSelectedTitleArr().get(0) + "的产生日期！" );
						return false;
					}
					else
					{
						items.put("ProductDay", cccDateView.getText().toString());	
					}
					
					
					LinearLayout ccAmountParent = (LinearLayout) cParent.getChildAt(2);
					EditText cccAmountView = (EditText) ccAmountParent.getChildAt(1);
					if( cccAmountView.getText().length() == 0 )
					{
						dropHUD.showFailText( "请填写" + cccSelectView.itemSelectedTitleArr().get(0) + "的金额！" );
						return false;
					}
					else
					{
						items.put("Amount", cccAmountView.getText().toString());	
					}
					
					
					LinearLayout ccMarkParent = (LinearLayout) cParent.getChildAt(3);
					EditText cccMarkParent = (EditText) ccMarkParent.getChildAt(1);
					if( cccMarkParent.getText().length() == 0 )
					{
						dropHUD.showFailText( "请填写" + cccSelectView.itemSelectedTitleArr().get(0) + "的报销说明！" );
						return false;
					}
					else
					{
						items.put("Mark", cccMarkParent.getText().toString());	
					}
						
			
					LinearLayout ccUserNameParent = (LinearLayout) cParent.getChildAt(4);
					EditText cccUserNameView = (EditText) ccUserNameParent.getChildAt(1);
					if( cccUserNameView.getText().length() == 0 )
					{
						dropHUD.showFailText( "请填写" + cccSelectView.itemSelectedTitleArr().get(0) + "的领用人！" );
						return false;
					}
					else
					{
						items.put("UserName", cccUserNameView.getText().toString());	
					}
					
					
					LinearLayout ccBankNameParent = (LinearLayout) cParent.getChildAt(5);
					EditText cccBankNameView = (EditText) ccBankNameParent.getChildAt(1);
					if( cccBankNameView.getText().length() == 0 )
					{
						dropHUD.showFailText( "请填写" + cccSelectView.itemSelectedTitleArr().get(0) + "的银行名称！" );
						return false;
					}
					else
					{
						items.put("UserBankName", cccBankNameView.getText().toString());	
					}
					
					
					
					LinearLayout ccBankNumParent = (LinearLayout) cParent.getChildAt(6);
					EditText cccBankNumView = (EditText) ccBankNumParent.getChildAt(1);
					if( cccBankNumView.getText().length() == 0 )
					{
						dropHUD.showFailText( "请填写" + cccSelectView.itemSelectedTitleArr().get(0) + "的卡号！" );
						return false;
					}
					else
					{
						items.put("UserBankNum", cccBankNumView.getText().toString());	
					}
					
					
					// The pictures are reached through the widget's internal path: the widget, its
					// child 0, that layout's HorizontalScrollView at child 1, then the strip at
					// its child 0. This is the same strip the upload-button click stores in
					// picScrollView.
					LinearLayout ccFileParent = (LinearLayout) cParent.getChildAt(7);
					LinearLayout cccFileParent = (LinearLayout) ccFileParent.getChildAt(1);
					LinearLayout ccccFileParent = (LinearLayout) cccFileParent.getChildAt(0);
					HorizontalScrollView cccccFileParent = (HorizontalScrollView) ccccFileParent.getChildAt(1);
					LinearLayout ccccccFileParent = (LinearLayout) cccccFileParent.getChildAt(0);		
						
					// Each picture's Bitmap is encoded with myFunc.bitmapToBase64 and followed by
					// a bar. Two pictures give A|B| with a trailing bar, and a row with no
					// pictures gives an empty string.
					String bmStr = "";
					for (int j = 0; j < ccccccFileParent.getChildCount(); j++)
					{
						FrameLayout imgParent = (FrameLayout) ccccccFileParent.getChildAt(j);
						ImageView imgView = (ImageView) imgParent.getChildAt(0);
						Bitmap bm = ((BitmapDrawable) imgView.getDrawable()).getBitmap();
						bmStr += myFunc.bitmapToBase64(bm) + "|";
					}
					
					items.put("FileStr", bmStr );
					
					// The row's HashMap is converted to a JSONObject and collected; a new map is
					// created for every row.
					ExpenseListDic.add( myFunc.hashMapToJSONObject(items) );
					items.clear();
				}
				
				// Built only after every row has passed, so a failed check never replaces earlier
				// request data. CriticalName is a fixed value and the apply day comes from the
				// header date. Company, IsArea and department come from the loaded detail, not
				// from any input.
				requestDataDic = new ContentValues();
				requestDataDic.put("CriticalName", "正常");
				requestDataDic.put("ApplyDay", applyDayEditText.getText().toString());
				requestDataDic.put("CompanyName", detailInfoArr.getAsString("CompanyName").toString());
				requestDataDic.put("IsArea", detailInfoArr.getAsString("IsArea").toString());
				requestDataDic.put("DepName", detailInfoArr.getAsString("DepName").toString());
				// ExpenseList carries all rows as a single JSON array string.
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
	 * 提交数据
	 */
	public void submitRequest()
	{
		try
		{
			hideKeyboard();
			// Validation runs before the confirmation dialog, so the dialog appears only when
			// every row is complete, and data is sent only after the user confirms.
			if( submitCheck() )
			{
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
						submitData();
					}
				})
				.create().show();
			}
		}
		catch( Exception e )
		{
			System.out.println(e);
		}
	}
	
	public void submitData()
	{
		// submitData relies on requestDataDic as rebuilt by submitCheck; it only adds the base
		// URLs, token and script path before posting.
		if( !myFunc.isEnableInternet(myContext) ) {
			dropHUD.showNoNetworkFail();
		}
		else
		{
			// As with the loading requests, a submit is ignored while the animation runs, so
			// confirming again while the first post is in flight sends nothing more.
			if( !loadingView.isStarting )
			{
				ContentValues rowUser = user.detail();
				requestDataDic.put("MainUrl", "https://203.0.113.10/");
				requestDataDic.put("LessUrl", "https://api.oa-service.example/");
				requestDataDic.put("Token", rowUser.getAsString("Token"));
				requestDataDic.put("ScriptPath", submitApiUrl);
				// Sent with apiRequest.post; the reply goes by name to submitDataCall.
				this.apiRequest.post( requestDataDic, "submitDataCall" );
				loadingView.startAnimation();	
			}
		}
	}
	
	/**
	 * On Result 1 it refreshes the user record, shows the server message, calls registerBroadcast
	 * and closes this fragment. Unlike the two loading handlers, any other Result, -1 included,
	 * only shows the message.
	 */
	public void submitDataCall(final ContentValues requestDataDic, final String returnText)
	{
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				// An empty reply stops the animation directly and reports a network failure; the
				// finally block below covers only the non-empty case.
				if( returnText.length() != 0 )
				{
					try
					{
						JSONObject jsonObject = new JSONObject(returnText);
						if( jsonObject.has("Result") )
						{
							if( jsonObject.getInt("Result") == 1 )
							{
								if( jsonObject.has("RowUser") ) {
									JSONObject rowUser = jsonObject.getJSONObject("RowUser");
									user.writeUserDic(rowUser);
								}
								
								dropHUD.showSuccessText(jsonObject.getString("Message"));	
								registerBroadcast();
								closeFragment();
							}
							else
							{
								dropHUD.showFailText( jsonObject.getString("Message") );
							}
						}
					}
					catch ( JSONException e)
					{
					}
					finally
					{
						// The animation is stopped in every non-empty case, parse errors included,
						// so a later submit is not blocked by the isStarting guard.
						if( loadingView.isStarting ) {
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
}
