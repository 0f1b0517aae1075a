/*
 * Shows one overtime request in detail. onActivityCreated reads the ProcessID argument, may add a
 * handling button, wires pull-to-refresh and schedules the first loadData. loadData sends a GET
 * with the user's token and the ID. The reply arrives in loadDataCall, which fills the detail
 * cells, colours urgency and status and links the status row to the handling record list. The
 * loadingView animation doubles as the in-flight flag: loadData does nothing while it runs, and
 * loadDataCall's finally block stops it.
 */
package android.fly.com.flyoa.process;

import android.content.ContentValues;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myview.PullRefreshView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class ProcessOvertimeShow extends MyFragment
{
	/**
	 * Assigned in onActivityCreated before any load is scheduled, which loadDataCall's finally
	 * block relies on since it uses this without a null check.
	 */
	PullRefreshView pullRefreshView = null;
	/**
	 * Stays 0 when the arguments carry no ProcessID, and is then sent as ID 0.
	 */
	private int processID = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.process_show_overtime,container,false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		this.setNavigationTitle("申请详细");
		this.setBackButtonDefault();
		
		Bundle bundle = this.getArguments();
		if ( bundle.containsKey("ProcessID") )
		{
			// ProcessID arrives as a string, the way listOnItemClick in ProcessOvertimeIndex puts
			// it, and is parsed to an int here; a non-numeric value makes parseInt throw.
			this.processID = Integer.parseInt(bundle.getString("ProcessID"));
		}
		
		// Only the key's presence matters, not its value. loadDataCall may hide this button again
		// once the status is final.
		if ( bundle.containsKey("IsDealer") )
		{
			Button dealBtn = (Button)this.findViewById(R.id.PageRightBtn);
			dealBtn.setVisibility(View.VISIBLE);
			dealBtn.setText("处理");
			dealBtn.setTextColor(getResources().getColor(R.color.darkGrayColor));
			dealBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Bundle bundle = new Bundle();
					// The int ID is turned back into a string for the next fragment's arguments.
					bundle.putString("ProcessID", ProcessOvertimeShow.this.processID+"");
					bundle.putString("Mode","Overtime");
					ProcessOvertimeShow.this.startFragment(new ProcessDealAdd(),bundle);
				}
			});
		}
		
		this.pullRefreshView = (PullRefreshView)this.findViewById(R.id.PullRefreshView);
		this.pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener()
		{
           @Override
           public void onRefresh(PullRefreshView view)
           {
        	   // A pull reloads through refreshData after a 200 ms pause rather than at once.
        	   myHandler.postDelayed(new Runnable()
               {
                   @Override
                   public void run()
                   {
                	   refreshData();
                   }
               },200);
           }
		});
		
		// The first load is deferred by 500 ms instead of running inline.
		myHandler.postDelayed(new Runnable()
		{
		    @Override
		    public void run()
		    {
		    	loadData();
		    }
		},500);
	}
	
	@Override
	public void onFragmentManagerBackStackChanged()
	{
		super.onFragmentManagerBackStackChanged();
		// Back-stack changes fire for every fragment. Only when this one is showing again, such as
		// after returning from ProcessDealAdd, is the spinner reset and the data reloaded, so a
		// new handling result appears.
		if ( isTrueVisible() )
		{
			myHandler.postDelayed(new Runnable()
			{
			    @Override
			    public void run()
			    {
			    	pullRefreshView.finishRefresh();
			    	refreshData();
			    }
			},500);
		}
	}
	
	/**
	 * Wraps loadData for the refresh paths. When offline it also stops the pull spinner, which
	 * loadData alone does not, and any exception is swallowed.
	 */
	public void refreshData()
	{
		try
		{
			if ( !myFunc.isEnableInternet(myContext) )
			{
				dropHUD.showNoNetworkFail();
				if ( pullRefreshView != null )
				{
					pullRefreshView.finishRefresh();
				}
			}
			else
			{
				loadData();
			}
		}
		catch (Exception e)
		{
		}
	}
	
	public void loadData()
	{
		if ( !myFunc.isEnableInternet(myContext) )
		{
			dropHUD.showNoNetworkFail();
		}
		else
		{
			// isStarting stays true from just after the request is sent until loadDataCall stops
			// the animation, so a second call in that window sends nothing.
			if ( !loadingView.isStarting )
			{
				ContentValues rowUser = user.detail();
				ContentValues requestDataDic = new ContentValues();
				// Two base addresses are sent along with the script path; apiRequest decides how
				// to use them.
				requestDataDic.put("MainUrl", "https://203.0.113.10/");
				requestDataDic.put("LessUrl", "https://api.oa-service.example/");
				requestDataDic.put("ScriptPath", "api/oa/process/ProcessOvertimeShow.php");
				requestDataDic.put("Token", rowUser.getAsString("Token"));
				requestDataDic.put("ID", this.processID);
				// The callback is named by string, so renaming loadDataCall breaks the reply path.
				apiRequest.get(requestDataDic,"loadDataCall");
				loadingView.startAnimation();
			}
		}
	}
	
	public void loadDataCall(final ContentValues requestDataDic,final String returnText)
	{
		// The reply is handled in a Runnable posted to myHandler, so every view update below runs
		// on that handler's thread and not the caller's.
		myHandler.post(new Runnable()
		{
			public void run()
			{
				try
				{
					// An empty reply counts as a network failure. A reply without a Result key
					// shows nothing and only resets the spinners in finally.
					if ( returnText.length() != 0 )
					{
						JSONObject jsonObject = new JSONObject(returnText);
						if ( jsonObject.has("Result") )
						{
							if ( jsonObject.getInt("Result") == 1 )
							{
								final ContentValues rowProcess = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("RowProcess"));
								
								// Each cell is filled only when its key is present and not null;
								// otherwise the layout's own text stays.
								if ( rowProcess.getAsString("AddTime") != null )
								{
									//申请时间
									TextView addTimeTextView = (TextView)findViewById(R.id.CellAddTime);
									addTimeTextView.setText(rowProcess.getAsString("AddTime"));
								}
								
								if ( rowProcess.getAsString("FromTime") != null )
								{
									//开始时间
									TextView fromTimeTextView = (TextView)findViewById(R.id.CellFromTime);
									fromTimeTextView.setText(rowProcess.getAsString("FromTime"));
								}
								
								if ( rowProcess.getAsString("ToTime") != null )
								{
									//截止时间
									TextView toTimeTextView = (TextView)findViewById(R.id.CellToTime);
									toTimeTextView.setText(rowProcess.getAsString("ToTime"));
								}
								
								if ( rowProcess.getAsString("Hours") != null )
								{
									//小时数
									TextView hoursTextView = (TextView)findViewById(R.id.CellHours);
									// The value gets the hours suffix appended, e.g. 2.5 becomes
									// "2.5小时".
									hoursTextView.setText(rowProcess.getAsString("Hours")+"小时");
								}
								
								if ( rowProcess.getAsString("CriticalName") != null )
								{
									//紧急程度
									TextView criticalNameTextView = (TextView)findViewById(R.id.CellCriticalName);
									criticalNameTextView.setText(rowProcess.getAsString("CriticalName"));	
									
									// Critical 1, 2 and 3 map to blue, orange and red; any other
									// value keeps the default colour.
									if ( rowProcess.getAsInteger("Critical") == 1 )
									{
										criticalNameTextView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
									}
									else if ( rowProcess.getAsInteger("Critical") == 2 )
									{
										criticalNameTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
									}
									else if ( rowProcess.getAsInteger("Critical") == 3 )
									{
										criticalNameTextView.setTextColor(myContext.getResources().getColor(R.color.redColor));
									}
								}
								
								if ( rowProcess.getAsString("WorkType") != null )
								{
									//工作类型
									TextView workTypeTextView = (TextView)findViewById(R.id.CellWorkType);
									workTypeTextView.setText(rowProcess.getAsString("WorkType"));
								}
								
								if ( rowProcess.getAsString("Content") != null )
								{
									//申请说明
									TextView contentTextView = (TextView)findViewById(R.id.CellContent);
									contentTextView.setText(rowProcess.getAsString("Content"));
								}
								
								if ( rowProcess.getAsString("Mark") != null )
								{
									//备注说明
									TextView markTextView = (TextView)findViewById(R.id.CellMark);
									markTextView.setText(rowProcess.getAsString("Mark"));
								}
								
								// Status 3 (passed) and 4 (discarded) hide the handling button.
								// INVISIBLE keeps its space in the layout, unlike GONE.
								if (rowProcess.getAsString("Status") != null && (rowProcess.getAsInteger("Status") == 3 || rowProcess.getAsInteger("Status") == 4))
								{
									Button dealBtn = (Button)findViewById(R.id.PageRightBtn);
									dealBtn.setVisibility(View.INVISIBLE);
								}
								
								if ( rowProcess.getAsString("Status") != null )
								{
									TextView statusTextView = (TextView)findViewById(R.id.CellStatusName);
									// Codes map to a label and colour: 1 pending in orange, 2 in
									// progress in blue, 3 passed in green, 4 discarded in red. For
									// example, Status 2 shows 处理中 in blue. Other codes leave the
									// cell unchanged.
									if ( rowProcess.getAsInteger("Status") == 1 )
									{
										statusTextView.setText("待处理");
										statusTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
									}
									else if ( rowProcess.getAsInteger("Status") == 2 )
									{
										statusTextView.setText("处理中");
										statusTextView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
									}
									else if ( rowProcess.getAsInteger("Status") == 3 )
									{
										statusTextView.setText("已通过");
										statusTextView.setTextColor(myContext.getResources().getColor(R.color.greenColor));
									}
									else if ( rowProcess.getAsInteger("Status") == 4 )
									{
										statusTextView.setText("已废弃");
										statusTextView.setTextColor(myContext.getResources().getColor(R.color.redColor));
									}
								}
								
								// rowProcess is final, so this listener reads the ID from the
								// reply itself rather than from processID.
								if ( rowProcess.getAsString("ID") != null )
								{
									RelativeLayout cellStatusNameRow = (RelativeLayout)findViewById(R.id.CellStatusNameRow);
									cellStatusNameRow.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											Bundle bundle = new Bundle();
											bundle.putString("ProcessID", rowProcess.getAsString("ID"));
											bundle.putString("Mode","Overtime");
											ProcessOvertimeShow.this.startFragment(new ProcessDealRecordList(),bundle);
										}
									});
								}
							}
							else if ( jsonObject.getInt("Result") == -1 )
							{
								// Result -1 clears the stored user data and reruns the login check
								// through the fragment manager.
								user.clearUserDic();
								user.checkLogin(fragmentManager);
							}
							else
							{
								// Any other Result shows the server's Message text.
								dropHUD.showFailText(jsonObject.getString("Message"));
							}
						}
					}
					else
					{
						dropHUD.showNetworkFail();
					}
				}
				catch (Exception e)
				{
					// Parse or view errors are only printed; finally still resets the UI.
					System.out.println("loadDataCall Exception A:"+e);
				}
				finally
				{
					// Runs in every case, so the pull spinner closes and the animation stops even
					// after a failure; this also lets loadData send again.
					pullRefreshView.finishRefresh();					
					if ( loadingView.isStarting )
					{
						loadingView.stopAnimation();
					}
				}
			}
		});
	}
}
