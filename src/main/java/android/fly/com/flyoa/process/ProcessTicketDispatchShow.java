/*
 * Shows one ticket dispatch request read from the server. onActivityCreated takes ProcessID and
 * the IsDealer flag from the fragment arguments, wires the pull-to-refresh view and schedules the
 * first loadData. loadData sends the ID with the user's token and names loadDataCall as the
 * callback. On myHandler, loadDataCall parses RowProcess, writes each present field into its cell,
 * colours the criticality and status labels, and sets the status row to open the dealing records.
 * Coming back to this fragment through the back stack, such as after ProcessDealAdd, reloads the
 * data. The loading animation also acts as a guard against overlapping requests.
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

public class ProcessTicketDispatchShow extends MyFragment {

    /**
     * Set in onActivityCreated before the first load is scheduled, so the reply handler can end
     * its refresh.
     */
    PullRefreshView pullRefreshView = null;
    /**
     * Stays 0 if the arguments carry no ProcessID, and 0 is then sent as the ID.
     */
    private int processID;

    public ProcessTicketDispatchShow() {
        processID = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.process_show_ticketdispatch, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setNavigationTitle("申请详细");
        setBackButtonDefault();

        Bundle bundle = getArguments();
        // ProcessID arrives as a string (ProcessTicketDispatchIndex passes itemID.toString()); a
        // non-numeric value makes parseInt throw here.
        if (bundle.containsKey("ProcessID")) {
            this.processID = Integer.parseInt(bundle.getString("ProcessID"));
        }
        // Only the presence of IsDealer matters; its value is never read.
        if (bundle.containsKey("IsDealer")) {
            final Button dealBtn = (Button) findViewById(R.id.PageRightBtn);
            dealBtn.setVisibility(View.VISIBLE);
            dealBtn.setText("处理");
            dealBtn.setTextColor(getResources().getColor(R.color.darkGrayColor));
            dealBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ProcessID", processID +"" );
                    bundle.putString("Mode", "TicketDispatch");
                    startFragment(new ProcessDealAdd(),  bundle);
                }
            });
        }

        pullRefreshView = (PullRefreshView) findViewById(R.id.PullRefreshView);
        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView view) {
                // Short delay before reloading after a pull; refreshData ends the pull itself when
                // offline.
                myHandler.postDelayed(new Runnable() {
                    public void run() {
                        refreshData();
                    }
                }, 200);
            }
        });

        // The first load waits 500 ms after the activity is created.
        myHandler.postDelayed(new Runnable() {
            public void run() {
                loadData();
            }
        }, 500);
    }

    @Override
    public void onFragmentManagerBackStackChanged() {
        super.onFragmentManagerBackStackChanged();
        // Reloads only when this fragment is the one actually on screen, so back-stack changes
        // made while another fragment is on top are ignored; any running pull is ended first.
        if (isTrueVisible()) {
            myHandler.postDelayed(new Runnable() {
                public void run() {
                    pullRefreshView.finishRefresh();
                    refreshData();
                }
            }, 500);
        }
    }

    public void refreshData() {
        // Any exception from the network check or from loadData is caught and ignored here.
        try {
            if (!myFunc.isEnableInternet(myContext)) {
                dropHUD.showNoNetworkFail();
                if (pullRefreshView != null) {
                    pullRefreshView.finishRefresh();
                }
            } else {
                loadData();
            }

        } catch (Exception e) {
        }
    }

    public void loadData() {

        if (!myFunc.isEnableInternet(myContext)) {
            dropHUD.showNoNetworkFail();
        } else {
            // A running loading animation means a request is still in flight, so this call is
            // dropped rather than sent twice; loadDataCall stops the animation once the reply is
            // handled.
            if (!loadingView.isStarting) {
                final ContentValues rowUser = user.detail();

                ContentValues requestDataDic = new ContentValues();
                requestDataDic.put("MainUrl", "https://203.0.113.10/");
                requestDataDic.put("LessUrl", "https://api.office-app.example/");
                requestDataDic.put("ScriptPath", "api/oa/process/ProcessTicketDispatchShow.php");
                requestDataDic.put("Token", rowUser.getAsString("Token"));

                // Sent as an int, unlike the string IDs used in fragment arguments.
                requestDataDic.put("ID", processID);

                // loadDataCall must keep this exact name and its (ContentValues, String)
                // parameters, since it is given only by name.
                apiRequest.get(requestDataDic, "loadDataCall");
                loadingView.startAnimation();
            }
        }
    }

    public void loadDataCall(ContentValues requestDataDic, final String returnText) {
        myHandler.post(new Runnable() {
            public void run() {
                try {
                    if (returnText.length() != 0) {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result")) {
                            if (jsonObject.getInt("Result") == 1) {
                                // Each cell is written only when its key is present, so a missing
                                // field leaves that cell's layout text in place.
                                final ContentValues rowProcess = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("RowProcess"));
                                TextView textView;

                                if (rowProcess.getAsString("AddTime") != null) {
                                    textView = (TextView) findViewById(R.id.CellAddTime);
                                    textView.setText(rowProcess.getAsString("AddTime"));
                                }

                                if (rowProcess.getAsString("ToMemberName") != null) {
                                    textView = (TextView) findViewById(R.id.CellToMemberName);
                                    textView.setText(rowProcess.getAsString("ToMemberName"));
                                }
                                if (rowProcess.getAsString("ToMemberMobile") != null) {
                                    textView = (TextView) findViewById(R.id.CellToMemberMobile);
                                    textView.setText(rowProcess.getAsString("ToMemberMobile"));
                                }
                                if (rowProcess.getAsString("GoodsName") != null) {
                                    textView = (TextView) findViewById(R.id.CellGoodsName);
                                    textView.setText(rowProcess.getAsString("GoodsName"));
                                }
                                if (rowProcess.getAsString("Quantity") != null) {
                                    textView = (TextView) findViewById(R.id.CellQuantity);
                                    // A unit character is appended to the number, so a quantity of
                                    // 5 shows as 5 followed by that unit.
                                    textView.setText(rowProcess.getAsString("Quantity") + "张");
                                }

                                if (rowProcess.getAsString("CriticalName") != null) {
                                    textView = (TextView) findViewById(R.id.CellCriticalName);
                                    textView.setText(rowProcess.getAsString("CriticalName"));
                                    // Critical values 1, 2 and 3 map to blue, orange and red; any
                                    // other value keeps the layout's colour.
                                    if (rowProcess.getAsInteger("Critical") == 1) {
                                        textView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
                                    } else if (rowProcess.getAsInteger("Critical") == 2) {
                                        textView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
                                    } else if (rowProcess.getAsInteger("Critical") == 3) {
                                        textView.setTextColor(myContext.getResources().getColor(R.color.redColor));
                                    }
                                }

                                if (rowProcess.getAsString("Content") != null) {
                                    textView = (TextView) findViewById(R.id.CellContent);
                                    textView.setText(rowProcess.getAsString("Content"));
                                }
                                if (rowProcess.getAsString("Mark") != null) {
                                    textView = (TextView) findViewById(R.id.CellMark);
                                    textView.setText(rowProcess.getAsString("Mark"));
                                }

                                // For status 3 or 4 the deal button is hidden whether or not
                                // IsDealer showed it; INVISIBLE keeps its space in the layout.
                                if (rowProcess.getAsString("Status") != null && (rowProcess.getAsInteger("Status") == 3 || rowProcess.getAsInteger("Status") == 4)) {
                                    Button dealBtn = (Button)findViewById(R.id.PageRightBtn);
                                    dealBtn.setVisibility(View.INVISIBLE);
                                }

                                if (rowProcess.getAsString("Status") != null) {
                                    textView = (TextView) findViewById(R.id.CellStatusName);
                                    // Statuses 1 to 4 each get a fixed label and colour (orange,
                                    // blue, green, red), the same mapping used in
                                    // ProcessVisitAdapter; other values leave the cell as it was.
                                    if (rowProcess.getAsInteger("Status") == 1) {
                                        textView.setText("待处理");
                                        textView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
                                    } else if (rowProcess.getAsInteger("Status") == 2) {
                                        textView.setText("处理中");
                                        textView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
                                    } else if (rowProcess.getAsInteger("Status") == 3) {
                                        textView.setText("已通过");
                                        textView.setTextColor(myContext.getResources().getColor(R.color.greenColor));
                                    } else if (rowProcess.getAsInteger("Status") == 4) {
                                        textView.setText("已废弃");
                                        textView.setTextColor(myContext.getResources().getColor(R.color.redColor));
                                    }
                                }

                                // The listener is attached only once an ID is known, and it uses
                                // the ID from the reply rather than processID.
                                if (rowProcess.getAsString("ID") != null) {
                                    RelativeLayout cellStatusNameRow = (RelativeLayout)findViewById(R.id.CellStatusNameRow);
                                    cellStatusNameRow.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("ProcessID", rowProcess.getAsString("ID"));
                                            bundle.putString("Mode", "TicketDispatch");
                                            startFragment(new ProcessDealRecordList(), bundle);
                                        }
                                    });
                                }

                            } else if (jsonObject.getInt("Result") == -1) {
                                // Result -1 clears the stored user and runs the login check. Other
                                // non-1 results show Message, and a reply without Result changes
                                // no view.
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else {
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                        }
                    } else {
                        // An empty reply counts as a network failure.
                        dropHUD.showNetworkFail();
                    }
                } catch (Exception e) {
                    System.out.println("loadDataCall Exception A:" + e);
                } finally {
                    // Runs on every outcome so the pull and the loadData guard are always
                    // released, which lets the next loadData send.
                    pullRefreshView.finishRefresh();
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }

}
