/*
 * Shows the details of one punishment-type process request and, for a dealer, offers a button to
 * handle it. onActivityCreated reads the process ID and dealer flag from the arguments, wires the
 * pull-to-refresh, and schedules loadData after 500 ms. refreshData and a back-stack change also
 * lead to loadData. loadData sends a GET with the user's token and the ID, and loadDataCall takes
 * the JSON reply on myHandler, fills the detail rows, colours the critical level and status, and
 * hides the deal button for statuses 3 and 4. The loading animation doubles as a busy flag:
 * loadData skips while it runs, and loadDataCall stops it in its finally block.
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

public class ProcessPunishShow extends MyFragment {
    /**
     * Assigned in onActivityCreated, so callbacks that run after it, such as loadDataCall's
     * finally block, can use it.
     */
    PullRefreshView pullRefreshView = null;
    /**
     * Stays 0 when the arguments carry no ProcessID, and is then sent to the server as ID 0.
     */
    private int processID = 0;

    public ProcessPunishShow() {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.process_show_punish, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setNavigationTitle("申请详细");
        this.setBackButtonDefault();

        Bundle bundle = this.getArguments();
        // ProcessID arrives as a string and must be a decimal integer, since Integer.parseInt
        // throws NumberFormatException otherwise.
        if(bundle.containsKey("ProcessID")) {
            this.processID = Integer.parseInt(bundle.getString("ProcessID"));
        }

        // Only the presence of the IsDealer key matters, not its value. The right-hand page button
        // then becomes a deal button that opens ProcessDealAdd in Punish mode for this process.
        if(bundle.containsKey("IsDealer")) {
            Button dealBtn = (Button) this.findViewById(R.id.PageRightBtn);
            dealBtn.setVisibility(View.VISIBLE);
            dealBtn.setText("处理");
            dealBtn.setTextColor(this.getResources().getColor(R.color.darkGrayColor));
            dealBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // processID is read at click time and turned back into the string form the
                    // arguments use.
                    bundle.putString("ProcessID", processID + "");
                    bundle.putString("Mode", "Punish");
                    startFragment(new ProcessDealAdd(), bundle);
                }
            });
        }

        this.pullRefreshView = (PullRefreshView) this.findViewById(R.id.PullRefreshView);
        // A pull gesture triggers refreshData after 200 ms on myHandler rather than at once.
        this.pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView view) {
                myHandler.postDelayed(new Runnable() {
                    public void run() {
                        refreshData();
                    }
                }, 200);
            }
        });

        // The first load is deferred 500 ms and goes through loadData, not refreshData, so the
        // pull indicator is not touched when offline.
        myHandler.postDelayed(new Runnable() {
            public void run() {
                loadData();
            }
        }, 500);
    }

    /**
     * Reloads when the back stack changes and isTrueVisible reports this fragment as showing, for
     * example when a fragment pushed from here is popped, so changes made there appear here.
     */
    public void onFragmentManagerBackStackChanged() {
        super.onFragmentManagerBackStackChanged();
        if (this.isTrueVisible()) {
            myHandler.postDelayed(new Runnable() {
                public void run() {
                    // Ends any pull gesture in progress before reloading.
                    pullRefreshView.finishRefresh();
                    refreshData();
                }
            }, 500);
        }
    }

    /**
     * Same network check as loadData, but when offline it also ends the pull refresh, which
     * loadData does not do. Exceptions are caught and dropped.
     */
    public void refreshData() {
        try {
            if (myFunc.isEnableInternet(myContext) == false) {
                dropHUD.showNoNetworkFail();
                if (this.pullRefreshView != null) {
                    this.pullRefreshView.finishRefresh();
                }
                return;
            }

            loadData();

        } catch (Exception e) {

        }
    }

    public void loadData() {
        // Offline: shows the no-network notice and sends nothing.
        if (myFunc.isEnableInternet(myContext) == false) {
            dropHUD.showNoNetworkFail();
            return;
        }

        // A running loading animation means a request is already out, so a second call does
        // nothing until loadDataCall's finally block stops it.
        if (!this.loadingView.isStarting) {
            // The token comes from the stored user record, and ID is the processID taken from the
            // arguments.
            ContentValues rowUser = user.detail();
            ContentValues requestDataDic = new ContentValues();
            requestDataDic.put("MainUrl", "https://203.0.113.10/");
            requestDataDic.put("LessUrl", "https://api.office.example/");
            requestDataDic.put("ScriptPath", "api/oa/process/ProcessPunishShow.php");
            requestDataDic.put("Token", rowUser.getAsString("Token"));
            requestDataDic.put("ID", this.processID);

            // The string equals the name of loadDataCall below, which gets this same request
            // dictionary and the reply text. The animation starts right after the request is
            // issued.
            apiRequest.get(requestDataDic, "loadDataCall");
            loadingView.startAnimation();
        }
    }

    /**
     * Posts all work to myHandler so views are touched from the handler's thread. Every exit path,
     * including the early returns and any exception, passes through the finally block, which ends
     * the pull refresh and stops the loading animation so loadData can run again.
     */
    public void loadDataCall(final ContentValues requestDataDic, final String returnText) {
        myHandler.post(new Runnable() {
            public void run() {
                try {
                    // An empty reply is treated as a network failure.
                    if (returnText.length() == 0) {
                        dropHUD.showNetworkFail();
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(returnText);
                    // A reply without Result is ignored without a notice; only the finally block
                    // runs.
                    if(jsonObject.has("Result") == false) {
                        return;
                    }

                    if (jsonObject.getInt("Result") == 1) {
                        // rowProcess is final so the status row listener below can read its ID
                        // when clicked.
                        final ContentValues rowProcess = myFunc.jsonObjectToContentValues(jsonObject.getJSONObject("RowProcess"));

                        // Each row is filled only when its key is present and not null, so a
                        // missing field keeps the layout's text.
                        if (rowProcess.getAsString("AddTime") != null) {
                            TextView addTimeTextView = (TextView) findViewById(R.id.CellAddTime);
                            addTimeTextView.setText(rowProcess.getAsString("AddTime"));
                        }

                        if (rowProcess.getAsString("Title") != null) {
                            TextView titleTextView = (TextView) findViewById(R.id.CellTitle);
                            titleTextView.setText(rowProcess.getAsString("Title"));
                        }

                        if (rowProcess.getAsString("PunishUserName") != null) {
                            TextView punishUserNameTextView = (TextView) findViewById(R.id.CellPunishUserName);
                            punishUserNameTextView.setText(rowProcess.getAsString("PunishUserName"));
                        }

                        if (rowProcess.getAsString("DisorderTime") != null) {
                            TextView disorderTimeTextView = (TextView) findViewById(R.id.CellDisorderTime);
                            disorderTimeTextView.setText(rowProcess.getAsString("DisorderTime"));
                        }

                        if (rowProcess.getAsString("CriticalName") != null) {
                            TextView criticalNameTextView = (TextView) findViewById(R.id.CellCriticalName);
                            criticalNameTextView.setText(rowProcess.getAsString("CriticalName"));
                            // Critical values 1, 2 and 3 map to blue, orange and red, and other
                            // values keep the layout colour. Critical must be present whenever
                            // CriticalName is, since intValue is called on it.
                            if (rowProcess.getAsInteger("Critical").intValue() == 1) {
                                criticalNameTextView.setTextColor(myContext.getResources().getColor(R.color.blueColor));
                            } else if (rowProcess.getAsInteger("Critical").intValue() == 2) {
                                criticalNameTextView.setTextColor(myContext.getResources().getColor(R.color.orangeColor));
                            } else if (rowProcess.getAsInteger("Critical").intValue() == 3) {
                                criticalNameTextView.setTextColor(myContext.getResources().getColor(R.color.redColor));
                            }
                        }

                        if (rowProcess.getAsString("Property") != null) {
                            TextView propertyTextView = (TextView) findViewById(R.id.CellProperty);
                            propertyTextView.setText(rowProcess.getAsString("Property"));
                        }

                        if (rowProcess.getAsString("Content") != null) {
                            TextView contentTextView = (TextView) findViewById(R.id.CellContent);
                            contentTextView.setText(rowProcess.getAsString("Content"));
                        }

                        if (rowProcess.getAsString("Mark") != null) {
                            TextView markTextView = (TextView) findViewById(R.id.CellMark);
                            markTextView.setText(rowProcess.getAsString("Mark"));
                        }

                        // For Status 3 or 4 (approved or discarded) the deal button is hidden.
                        // INVISIBLE keeps its space in the title bar.
                        if (rowProcess.getAsInteger("Status").intValue() == 3 || rowProcess.getAsInteger("Status").intValue() == 4) {
                            Button dealBtn = (Button) findViewById(R.id.PageRightBtn);
                            dealBtn.setVisibility(View.INVISIBLE);
                        }

                        if (rowProcess.getAsString("Status") != null) {
                            TextView statusTextView = (TextView) findViewById(R.id.CellStatusName);
                            // Status values 1 to 4 give pending, in progress, approved and
                            // discarded in orange, blue, green and red. Any other value leaves the
                            // row unchanged.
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

                        // Tapping the status row opens ProcessDealRecordList for this process in
                        // Punish mode, using the ID from the reply rather than processID.
                        if (rowProcess.getAsString("ID") != null) {
                            RelativeLayout cellStatusNameRow = (RelativeLayout) findViewById(R.id.CellStatusNameRow);
                            cellStatusNameRow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ProcessID", rowProcess.getAsString("ID"));
                                    bundle.putString("Mode", "Punish");
                                    startFragment(new ProcessDealRecordList(), bundle);
                                }
                            });
                        }

                        return;
                    } else if (jsonObject.getInt("Result") == -1) {
                        user.clearUserDic();
                        user.checkLogin(fragmentManager);
                        return;
                    } else {
                        // Any other Result shows the server's Message text.
                        dropHUD.showFailText(jsonObject.getString("Message"));
                    }

                } catch (Exception e) {
                    // JSON parse errors and missing keys land here and are only printed.
                    System.out.println("loadDataCall Exception A:" + e);
                } finally {
                    pullRefreshView.finishRefresh();
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }
}
