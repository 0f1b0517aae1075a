/*
 * Shows the details of one leave request, loaded from the server by ID. onActivityCreated reads
 * ProcessID and the optional IsDealer flag from the arguments, wires pull-to-refresh and schedules
 * the first loadData. loadData sends the request with the user's token and names loadDataCall as
 * the reply method, which fills the detail views from the RowProcess object. The running loading
 * animation acts as a busy flag, so a new loadData is ignored until loadDataCall's finally stops
 * it. Returning here after a back stack change reloads the record.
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

public class ProcessLeaveShow extends MyFragment
{
    PullRefreshView pullRefreshView = null;
    /**
     * Stays 0 when the arguments carry no ProcessID, and loadData then asks for ID 0.
     */
    private int processID = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.process_show_leave, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        setNavigationTitle("申请详细");

        setBackButtonDefault();

        Bundle bundle = getArguments();

        if (bundle.containsKey("ProcessID"))
        {
            // The ID arrives as a string, as the list page and the deal button build their
            // bundles, and is parsed here. A non-numeric value throws NumberFormatException.
            processID = Integer.parseInt(bundle.getString("ProcessID"));
        }

        // Only the presence of the IsDealer key matters, not its value. Without it, this page
        // never makes the right-hand button visible.
        if (bundle.containsKey("IsDealer"))
        {
            Button dealBtn = (Button)findViewById(R.id.PageRightBtn);
            dealBtn.setVisibility(View.VISIBLE);
            dealBtn.setText("处理");
            dealBtn.setTextColor(getResources().getColor(R.color.darkGrayColor));

            dealBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bundle bundle = new Bundle();
                    // The deal page gets the same ID and Mode "Leave", matching the bundle this
                    // page builds for the deal record list.
                    bundle.putString("ProcessID", String.valueOf(processID));
                    bundle.putString("Mode","Leave");
                    startFragment(new ProcessDealAdd(), bundle);
                }
            });
        }

        pullRefreshView = (PullRefreshView)findViewById(R.id.PullRefreshView);

        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener()
        {
            @Override
            public void onRefresh(PullRefreshView view)
            {
                myHandler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        refreshData();
                    }
                }, 200L);
            }
        });

        // The first load waits 500 ms after the views are set up. If a load is already in flight,
        // the loadingView check makes it a no-op.
        myHandler.postDelayed(new Runnable()
        {
            public void run()
            {
                loadData();
            }
        }, 500L);

    }

    @Override
    public void onFragmentManagerBackStackChanged()
    {
        super.onFragmentManagerBackStackChanged();

        // Reloads only when this fragment is the one actually visible, for example after a page
        // opened from here is popped. It ends any pending pull spinner and then fetches the
        // details again.
        if (isTrueVisible())
        {
            myHandler.postDelayed(new Runnable()
            {
                public void run()
                {
                    pullRefreshView.finishRefresh();
                    refreshData();
                }
            }, 500L);
        }
    }

    public void refreshData()
    {
        try
        {
            if (!myFunc.isEnableInternet(myContext))
            {
                // loadData's own no-network branch does not end the pull spinner, so refreshData
                // does that here before returning.
                dropHUD.showNoNetworkFail();

                if (pullRefreshView != null)
                {
                    pullRefreshView.finishRefresh();
                }

                return;
            }

            loadData();
        }
        catch (Exception e)
        {

        }
    }

    public void loadData()
    {
        if (!myFunc.isEnableInternet(myContext))
        {
            dropHUD.showNoNetworkFail();
            return;
        }

        // The running animation marks a request in flight. Returning here avoids a second parallel
        // request, and the in-flight reply's finally block still ends the spinner.
        if (loadingView.isStarting)
        {
            return;
        }

        ContentValues rowUser = user.detail();

        // Besides two base URLs and the script path, the request carries the session token from
        // user.detail() and the process ID.
        ContentValues requestDataDic = new ContentValues();
        requestDataDic.put("MainUrl", "https://203.0.113.10/");
        requestDataDic.put("LessUrl", "https://api.oa-service.example/");
        requestDataDic.put("ScriptPath", "api/oa/process/ProcessLeaveShow.php");
        requestDataDic.put("Token", rowUser.getAsString("Token"));
        requestDataDic.put("ID", processID);

        // The string names the method below that takes the request map and the response text, so
        // renaming loadDataCall breaks the reply path. The animation starts only after the request
        // has been issued.
        apiRequest.get(requestDataDic, "loadDataCall");
        loadingView.startAnimation();
    }

    public void loadDataCall(final ContentValues requestDataDic, final String returnText)
    {
        // All work is posted to myHandler, so the view updates below run on that handler's thread
        // whichever thread delivered the response.
        myHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // An empty reply counts as a network failure. The return still passes through
                    // finally, which ends the spinner and the animation.
                    if (returnText.length() == 0)
                    {
                        dropHUD.showNetworkFail();

                        return;
                    }

                    JSONObject jsonObject = new JSONObject(returnText);

                    // A reply without a Result key changes nothing on screen.
                    if (jsonObject.has("Result"))
                    {
                        if (jsonObject.getInt("Result") == 1)
                        {
                            // Each field below is written only when its key is present, so a reply
                            // missing a field leaves that view as it was.
                            final ContentValues rowProcess = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("RowProcess"));

                            if (rowProcess.getAsString("AddTime") != null)
                            {
                                TextView addTimeTextView = (TextView)findViewById(R.id.CellAddTime);
                                addTimeTextView.setText(rowProcess.getAsString("AddTime"));
                            }

                            if (rowProcess.getAsString("FromTime") != null)
                            {
                                TextView fromTimeTextView = (TextView)findViewById(R.id.CellFromTime);
                                fromTimeTextView.setText(rowProcess.getAsString("FromTime"));
                            }

                            if (rowProcess.getAsString("ToTime") != null)
                            {
                                TextView toTimeTextView = (TextView)findViewById(R.id.CellToTime);
                                toTimeTextView.setText(rowProcess.getAsString("ToTime"));
                            }

                            if (rowProcess.getAsString("Days") != null)
                            {
                                TextView daysTextView = (TextView)findViewById(R.id.CellDays);
                                // Days gets a unit character appended, so Days "3" shows as 3
                                // followed by that character.
                                daysTextView.setText(rowProcess.getAsString("Days") + "天");
                            }

                            if (rowProcess.getAsString("CriticalName") != null) {
                                TextView criticalNameTextView = (TextView)findViewById(R.id.CellCriticalName);
                                criticalNameTextView.setText(rowProcess.getAsString("CriticalName"));

                                // Critical 1, 2 and 3 are colored blue, orange and red; the shown
                                // text itself comes from CriticalName.
                                if (rowProcess.getAsInteger("Critical") == 1)
                                {
                                    criticalNameTextView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
                                }
                                else if (rowProcess.getAsInteger("Critical") == 2)
                                {
                                    criticalNameTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
                                }
                                else if (rowProcess.getAsInteger("Critical") == 3)
                                {
                                    criticalNameTextView.setTextColor(myContext.getResources().getColor(R.color.redColor));
                                }
                            }

                            if (rowProcess.getAsString("Content") != null)
                            {
                                TextView contentTextView = (TextView)findViewById(R.id.CellContent);
                                contentTextView.setText(rowProcess.getAsString("Content"));
                            }

                            if (rowProcess.getAsString("Mark") != null) {
                                TextView markTextView = (TextView)findViewById(R.id.CellMark);
                                markTextView.setText(rowProcess.getAsString("Mark"));
                            }

                            // Status 3 or 4 hides the deal button with INVISIBLE, which keeps its
                            // space in the layout. The string check runs first so getAsInteger is
                            // not unboxed when Status is absent.
                            if (rowProcess.getAsString("Status") != null && (rowProcess.getAsInteger("Status") == 3 || rowProcess.getAsInteger("Status") == 4))
                            {
                                Button dealBtn = (Button)findViewById(R.id.PageRightBtn);
                                dealBtn.setVisibility(View.INVISIBLE);
                            }

                            if (rowProcess.getAsString("Status") != null)
                            {
                                TextView StatusNameTextView = (TextView)findViewById(R.id.CellStatusName);

                                // Uses the same code-to-label and color mapping as the list
                                // adapters: 1 orange, 2 blue, 3 green, 4 red.
                                if (rowProcess.getAsInteger("Status") == 1)
                                {
                                    StatusNameTextView.setText("待处理");
                                    StatusNameTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
                                }
                                else if (rowProcess.getAsInteger("Status") == 2)
                                {
                                    StatusNameTextView.setText("处理中");
                                    StatusNameTextView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
                                }
                                else if (rowProcess.getAsInteger("Status") == 3)
                                {
                                    StatusNameTextView.setText("已通过");
                                    StatusNameTextView.setTextColor(myContext.getResources().getColor(R.color.greenColor));
                                }
                                else if (rowProcess.getAsInteger("Status") == 4)
                                {
                                    StatusNameTextView.setText("已废弃");
                                    StatusNameTextView.setTextColor(myContext.getResources().getColor(R.color.redColor));
                                }
                            }

                            if (rowProcess.getAsString("ID") != null)
                            {
                                RelativeLayout StatusNameRow = (RelativeLayout)findViewById(R.id.CellStatusNameRow);

                                // The listener captures rowProcess, so a tap opens the deal record
                                // list for the ID from the latest successful load.
                                StatusNameRow.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("ProcessID", rowProcess.getAsString("ID"));
                                        bundle.putString("Mode", "Leave");
                                        startFragment(new ProcessDealRecordList(), bundle);
                                    }
                                });

                            }
                        }
                        else if (jsonObject.getInt("Result") == -1)
                        {
                            // Result -1 drops the stored user data and hands control to the login
                            // check. Any other value except 1 shows the server's Message text.
                            user.clearUserDic();
                            user.checkLogin(fragmentManager);
                        }
                        else
                        {
                            dropHUD.showFailText(jsonObject.getString("Message"));
                        }

                    }
                }
                catch (Exception e)
                {
                    // Parse or lookup errors, such as malformed JSON, are only printed. The
                    // finally block still resets the refresh and loading state.
                    System.out.println("loadDataCall Exception A:" + e);
                }
                finally
                {
                    // Runs on every path, including the early return and exceptions, so the
                    // animation that loadData checks is stopped after each reply.
                    pullRefreshView.finishRefresh();

                    if (loadingView.isStarting)
                    {
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }
}
