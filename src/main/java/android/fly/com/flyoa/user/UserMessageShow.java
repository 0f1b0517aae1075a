/*
 * Shows one user message on two swipeable pages: page 0 renders the message into an HTML template
 * inside a web view, and page 1 holds either the reply form or the reply already stored. A
 * segmented header and a paging scroll view keep each other in step through their listeners. Page
 * contents are built lazily and cached under a key string, so they outlive page swaps and view
 * rebuilds. Every resume fetches the message from the server, and the callback stores the message
 * and any reply JSON, which then drive both pages. Messages whose AskList contains "[" must be
 * answered with a choice, so leaving unanswered prompts first; other unanswered messages get an
 * automatic reply when the fragment is destroyed.
 */
package android.fly.com.flyoa.user;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.myui.MyButton;
import android.fly.com.flyoa.myui.MyDialog;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myui.MyWebView;
import android.fly.com.flyoa.myview.MySegColumn;
import android.fly.com.flyoa.myview.MySegColumnListener;
import android.fly.com.flyoa.myview.PageScrollView;
import android.fly.com.flyoa.myview.PageScrollViewListener;
import android.fly.com.flyoa.myview.PopView;
import android.fly.com.flyoa.myview.SelectView;
import android.fly.com.flyoa.myview.SelectViewListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherited members such as user, apiRequest, myHandler, loadingView, dropHUD, myFunc and config
 * are used throughout. The callback methods are named to apiRequest only by strings ("submitCall",
 * "loadMessageCall", "noCall"), so the compiler does not check a rename of them.
 */
public class UserMessageShow extends MyFragment {
    private MySegColumn mySegColumn = null;
    private PageScrollView pageScrollView = null;
    /**
     * Maps a columnSign key to its cached page content view, so each page is built once per first
     * start and then moved between wrappers.
     */
    private HashMap<String, View> columnSonViewDic = null;
    /**
     * Currently shown page: 0 is the message, 1 is the reply. It is returned as the default page
     * and updated on every page change.
     */
    private Integer columnIndex;
    /**
     * Tab titles; the list size (2) sets both the page count and the tab width.
     */
    private ArrayList<String> columnNameArr;

    private SelectView kindSelectView = null;
    private EditText contentEditText = null;
    private Button submitButton = null;
    /**
     * Only one of these two layouts on the reply page is visible at a time, chosen by whether
     * rowUserMessageReply is set.
     */
    private LinearLayout userMessageNoReplyLayout = null;
    private LinearLayout userMessageHasReplyLayout = null;

    /**
     * Set only when page 0 is built, and showMessage writes into it.
     */
    private MyWebView webView = null;

    /**
     * Stays 0 until set from the arguments or from a link, and is sent with every request.
     */
    private int userMessageID = 0;
    /**
     * Null until the first successful load. While it is null, checkBack closes directly and
     * onDestroy sends no auto reply.
     */
    private JSONObject rowUserMessage = null;
    /**
     * Non-null means the message is answered. It is set by the load callback when HasReply is 1,
     * or by a successful submit.
     */
    private JSONObject rowUserMessageReply = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_message_show, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The guard keeps columnIndex and the cached page views when only the fragment's view is
        // recreated, so a rebuilt screen reopens on the same page with the same content views.
        if (isFirstStart){
            columnIndex = 0;
            columnNameArr = new ArrayList<>();
            // Title order must match the page numbers used in drawColumnSonView, where 1 builds
            // the reply form and any other number builds the web view.
            columnNameArr.add("消息内容");
            columnNameArr.add("消息回复");
            columnSonViewDic = new HashMap<>();
        }

        mySegColumn = (MySegColumn) findViewById(R.id.MySegColumn);
        // The tab click is forwarded, but the handler reads the header's own selected index, not
        // itemIndex.
        mySegColumn.setMySegColumnListener(new MySegColumnListener() {
            @Override
            public void itemClick(int itemIndex) {
                mySegColumnItemClick(itemIndex);
            }
        });

        setNavigationTitle("消息阅读");
        Button backBtn = (Button) findViewById(R.id.PageLeftBtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBack();
            }
        });

        // getArguments is used without a null check. UserMessageID arrives as a string, and
        // Integer.parseInt throws NumberFormatException on a non-numeric value.
        Bundle bundle = getArguments();
        if (bundle.containsKey("UserMessageID")) {
            userMessageID = Integer.parseInt(bundle.getString("UserMessageID"));
        }

        // The header is set up before the pages, so both start on columnIndex.
        drawTopView();
        drawPageScrollView();
    }

    @Override
    public void onDestroy() {
        // The keyboard is hidden while contentEditText still has a window token.
        hiddenKeyboard();

        try {
            // 询问式消息 ， 回复后才进行已阅处理
            if (rowUserMessage != null && rowUserMessageReply == null){
                // An AskList without "[" means no question, so leaving counts as reading and a
                // fixed reply text is posted on the user's behalf.
                if (!rowUserMessage.getString("AskList").contains("[")){
                    // 非询问式消息，自动提交一条回复
                    ContentValues rowUser = user.detail();
                    ContentValues requestDataDic = new ContentValues();
                    requestDataDic.put("MainUrl", "https://203.0.113.10/");
                    requestDataDic.put("LessUrl", "https://api.service.example/");
                    requestDataDic.put("ScriptPath", "api/user/MessageReplyAdd.php");
                    requestDataDic.put("Token", rowUser.getAsString("Token"));
                    requestDataDic.put("UserMessageID", userMessageID);
                    requestDataDic.put("Reply", "自动回复");

                    // 不做处理，非必须成功才可进行
                    loadingView.startAnimation();
                    apiRequest.post(requestDataDic, "noCall");

                    // 只有非询问式消息，才发送通知处理
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The 500 ms delayed broadcast tells listeners the message was
                            // replied, without waiting for the "noCall" post to finish or checking
                            // its result.
                            Intent intent = new Intent();
                            intent.setAction("android.fly.com.flyoa.UserMessageReply");
                            intent.putExtra("Result", "Success");
                            sendBroadcast(intent);
                        }},500);
                }
            }
        }catch (JSONException e){
            // A missing AskList key lands here. Then no auto reply is sent, but super.onDestroy
            // still runs.
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloading on every resume refreshes both pages when the user comes back to this
        // fragment.
        loadMessage();
    }

    @Override
    public boolean onBackPressed(){
        // Closing is decided inside checkBack, which may first show a dialog.
        checkBack();
        return false;
    }

    /**
     * There are three outcomes: no loaded message or an existing reply closes at once; an
     * unanswered ask message asks for confirmation; any other message closes. If AskList is
     * missing, the JSONException is caught and the fragment stays open.
     */
    public void checkBack(){
        // 询问式消息 ， 回复后才进行已读处理
        if (rowUserMessage != null && rowUserMessageReply == null){
            try {
                if (rowUserMessage.getString("AskList").contains("[")){
                    new MyDialog.Builder(myContext).setTitle("操作提示")
                            .setMessage("您尚未回复该消息，确认返回吗？")
                            .setNegativeButton("回复", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The "回复" button scrolls to the reply form (page 1) instead
                                    // of closing.
                                    pageScrollView.selectPage(1);
                                }
                            }).setPositiveButton("返回", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog,int which) {
                            dialog.dismiss();
                            closeFragment();
                        }
                    }).create().show();
                }else {
                    closeFragment();
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }else{
            closeFragment();
        }
    }

    @Override
    public void onFragmentManagerBackStackChanged() {
        super.onFragmentManagerBackStackChanged();
    }

    public void drawTopView(){
        mySegColumn.setDefault(2);
        mySegColumn.itemTitleArr = columnNameArr;
        mySegColumn.itemSelectedIndex = columnIndex;
        // Screen width minus 40 is split evenly over the tabs. For example, a width of 1080 gives
        // (1080-40)/2 = 520 per tab.
        mySegColumn.itemWidth = (MyFunction.screenWidth-40)/columnNameArr.size();

        mySegColumn.reloadData();
    }
    public void mySegColumnItemClick(int itemIndex){
        // The scroll view moves only when its page differs from the header's selection, so a
        // repeat tap does nothing.
        if (pageScrollView.nowPage != mySegColumn.itemSelectedIndex){
            pageScrollView.selectPage(mySegColumn.itemSelectedIndex);
        }
    }

    public void drawPageScrollView(){
        pageScrollView = (PageScrollView) findViewById(R.id.PageScrollView);
        pageScrollView.setPageScrollViewListener(new PageScrollViewListener() {
            @Override
            public View viewForPage(int page) {
                // Content is created once per page key; the wrapper returned below is new on every
                // call.
                String columnSign = columnSign(page);

                if (!columnSonViewDic.containsKey(columnSign)) {
                    columnSonViewDic.put(columnSign, drawColumnSonView(page));
                }

                LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.public_linearlayout, null, false);

                LinearLayout parentLayout;
                // A cached view can still sit in an earlier wrapper, and Android's addView throws
                // IllegalStateException for a child that already has a parent, so it is detached
                // first. The cast assumes that parent is always one of these LinearLayout
                // wrappers.
                parentLayout = (LinearLayout) columnSonViewDic.get(columnSign).getParent();
                if (parentLayout != null)
                    parentLayout.removeView(columnSonViewDic.get(columnSign));

                linearLayout.addView(columnSonViewDic.get(columnSign));

                return linearLayout;
            }

            @Override
            public int totalPage() {
                return columnNameArr.size();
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
            public void changeViewTag(View view, int fromTag, int toTag) {
                // Reuses an existing wrapper for another page: it is emptied and the cached
                // content for toTag is moved in. Any exception is only printed.
                try {
                    String columnSign = columnSign(toTag);

                    if (!columnSonViewDic.containsKey(columnSign)) {
                        columnSonViewDic.put(columnSign, drawColumnSonView(toTag));
                    }

                    LinearLayout linearLayout = (LinearLayout) view;
                    linearLayout.removeAllViews();

                    LinearLayout parentLayout;
                    parentLayout = (LinearLayout) columnSonViewDic.get(columnSign).getParent();
                    if (parentLayout != null)
                        parentLayout.removeView(columnSonViewDic.get(columnSign));

                    linearLayout.addView(columnSonViewDic.get(columnSign));

                } catch (Exception e) {
                    System.out.println(e);
                }
            }

            @Override
            public void changeToPage(int page) {
                // Keeps the header in step with swipes. Storing columnIndex lets a rebuilt scroll
                // view return to this page through defaultPage.
                if (mySegColumn.itemSelectedIndex != page)
                    mySegColumn.selectItem(page);

                columnIndex = page;
            }

            @Override
            public int autoScrollSeconds() {
                return 0;
            }
        });
        pageScrollView.reloadData();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public View drawColumnSonView(int tag){
        View view;
        if (tag == 1){
            ScrollView submitScrollView = (ScrollView) mInflater.inflate(R.layout.user_message_show_submit, null, false);
            view = submitScrollView;
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            view.setTag(tag);

            userMessageNoReplyLayout = (LinearLayout) submitScrollView.findViewById(R.id.UserMessageNoReplyLayout);
            userMessageHasReplyLayout = (LinearLayout) submitScrollView.findViewById(R.id.UserMessageHasReplyLayout);

            kindSelectView = (SelectView) submitScrollView.findViewById(R.id.KindSelectView);
            // One empty placeholder choice is shown until showMessageReply loads the real AskList
            // choices after the message arrives.
            kindSelectView.itemTitleArr = myFunc.strArrToList(new String[]{""});
            kindSelectView.itemPopTitle = "请选择";
            kindSelectView.itemPerRowBtnCount = 1;
            kindSelectView.itemTitleMinWidth = 100;
            // The PopView is looked up in the fragment's root view, not in submitScrollView, since
            // the popup belongs to the whole screen.
            kindSelectView.itemPopView = (PopView) findViewById(R.id.PopView);
            kindSelectView.setSingleSelect();
            kindSelectView.reloadData();
            kindSelectView.itemTitleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            kindSelectView.setSelectViewListener(new SelectViewListener() {
                @Override
                public boolean selectViewItemAllowClick(MyButton btn) {
                    return true;
                }

                @Override
                public void selectViewItemSelectedChange() {}

                // The keyboard is closed before the choice popup opens, so it does not cover it.
                @Override
                public void selectViewPopViewWillShow() {hiddenKeyboard();}

                @Override
                public void selectViewPopViewDidShow() {}

                @Override
                public void selectViewPopViewWillHidden() {}

                @Override
                public void selectViewPopViewDidHidden() {}
            });

            contentEditText = (EditText) submitScrollView.findViewById(R.id.Content);

            submitButton = (Button) submitScrollView.findViewById(R.id.SubmitButton);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitButtonClick();
                }
            });
        }else {
            webView = (MyWebView) mInflater.inflate(R.layout.public_mywebview, null, false);
            view = webView;
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            view.setTag(tag);

            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            WebSettings webSettings = webView.getSettings();
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            webView.setZoomControlHidden();

            webView.setWebViewClient(new WebViewClient(){

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link navigation goes to openLinkUrl, and returning true keeps the web
                    // view from loading it itself.
                    openLinkUrl(url);
                    return true;
                }
            });

            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // On a successful load, the animation started by loadMessage is stopped only
                    // here, once the page reaches 100%, not in loadMessageCall.
                    if (newProgress == 100)
                        loadingView.stopAnimation();
                }
            });

            // The tag is reset to 0 whatever page number built this view.
            webView.setTag(0);
        }
        return view;
    }

    // 列表标志
    public String columnSign(int index){
        // For example, page 1 gives the key "UserMessageShow_1".
        return "UserMessageShow_" + index;
    }

    public void hiddenKeyboard(){
        InputMethodManager imm = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This does nothing until the reply page is built, because contentEditText stays null
        // before that.
        if (contentEditText != null) {
            imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
            contentEditText.clearFocus();
        }
    }
    public void clearInput(){
        // Assumes the reply page exists; it is called only after a successful submit from that
        // page.
        contentEditText.setText("");
    }

    public void submitButtonClick(){
        try {
            hiddenKeyboard();

            // The request is sent only from the dialog's confirm button. Any exception while the
            // dialog is built is swallowed.
            new MyDialog.Builder(myContext)
                    .setTitle("操作提示")
                    .setMessage("消息回复不可更改，确认提交吗？")
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,int which) {
                                    dialog.dismiss();

                                    ContentValues rowUser = user.detail();
                                    ContentValues requestDataDic = new ContentValues();
                                    requestDataDic.put("MainUrl", "https://203.0.113.10/");
                                    requestDataDic.put("LessUrl", "https://api.service.example/");
                                    requestDataDic.put("ScriptPath", "api/user/MessageReplyAdd.php");
                                    requestDataDic.put("Token", rowUser.getAsString("Token"));
                                    requestDataDic.put("UserMessageID", userMessageID);
                                    try {
                                        // Only ask messages send AskChoose, as the selected titles
                                        // in a JSON array string. Reply is always sent, even when
                                        // empty, because no check is made here.
                                        if (rowUserMessage != null && rowUserMessage.getString("AskList").contains("["))
                                            requestDataDic.put("AskChoose", myFunc.listToJSONArr(kindSelectView.itemSelectedTitleArr()).toString());
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    requestDataDic.put("Reply", contentEditText.getText().toString());

                                    loadingView.startAnimation();
                                    // The response arrives in submitCall.
                                    apiRequest.post(requestDataDic, "submitCall");
                                }
                            }).create().show();
        }catch (Exception e){
        }
    }

    // 提交回调
    public void submitCall(final ContentValues requestDataDic, final String returnText){
        // The work is posted to myHandler because it touches views. An empty returnText counts as
        // a network failure. Result 1 is success, -1 clears the stored user and asks for login
        // again, and any other value shows the server's Message. A body that fails to parse is
        // dropped with no message.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                loadingView.stopAnimation();

                if (returnText.length() != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result")) {
                            if (jsonObject.getInt("Result") == 1) {
                                // The server may send refreshed user data, which replaces the
                                // stored user details.
                                if (jsonObject.has("RowUser")) {
                                    JSONObject rowUser = jsonObject.getJSONObject("RowUser");
                                    user.writeUserDic(rowUser);
                                }

                                // If RowUserMessageReply is missing, getJSONObject throws and the
                                // remaining steps, including the broadcast, are skipped.
                                rowUserMessageReply = jsonObject.getJSONObject("RowUserMessageReply");
                                dropHUD.showSuccessText(jsonObject.getString("Message"));

                                clearInput();
                                // Switches the reply page to its answered layout with the new
                                // reply.
                                showMessageReply();

                                // 发送通知消息，成功才显示已回复
                                Intent intent = new Intent();
                                intent.setAction("android.fly.com.flyoa.UserMessageReply");
                                intent.putExtra("Result", "Success");
                                sendBroadcast(intent);
                            } else if (jsonObject.getInt("Result") == -1) {
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else {
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                        }
                    } catch (JSONException e) {
                    }
                } else {
                    dropHUD.showNetworkFail();
                }
            }});
    }

    // 装载消息
    public void loadMessage(){
        // The spinner is stopped later, by the web view at 100% progress or by the callback's
        // failure branches.
        loadingView.startAnimation();

        ContentValues rowUser = user.detail();
        ContentValues requestDataDic = new ContentValues();
        requestDataDic.put("MainUrl", "https://203.0.113.10/");
        requestDataDic.put("LessUrl", "https://api.service.example/");
        requestDataDic.put("ScriptPath", "api/user/MessageShow.php");
        requestDataDic.put("Token", rowUser.getAsString("Token"));
        requestDataDic.put("UserMessageID", userMessageID);

        apiRequest.get(requestDataDic, "loadMessageCall");
    }
    // 装载消息 回调
    public void loadMessageCall(final ContentValues requestDataDic, final String returnText){
        // On Result 1 the message is stored, and the reply only when HasReply is 1. Otherwise
        // rowUserMessageReply keeps any value it already had. A missing HasReply key throws, and
        // the catch below skips both show calls.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (returnText.length() != 0) {
                        JSONObject jsonObject = new JSONObject(returnText);
                        if (jsonObject.has("Result")) {
                            if (jsonObject.getInt("Result") == 1) {
                                rowUserMessage = jsonObject.getJSONObject("RowUserMessage");
                                if (jsonObject.getInt("HasReply") == 1)
                                    rowUserMessageReply = jsonObject.getJSONObject("RowUserMessageReply");

                                // showMessage runs before showMessageReply; both read
                                // rowUserMessage, which has just been set.
                                showMessage();
                                showMessageReply();
                            } else if (jsonObject.getInt("Result") == -1) {
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else {
                                dropHUD.showFailText(jsonObject.getString("Message"));
                                loadingView.stopAnimation();
                            }
                        }
                    } else {
                        loadingView.stopAnimation();
                        dropHUD.showNetworkFail();
                    }
                }catch (Exception e){
                    System.out.println("loadMessageCall:" + e);
                }
            }});
    }

    // 显示消息内容
    public void showMessage(){
        try {
            // The asset template is filled by replacing placeholder comments and one CSS rule.
            String templeteHTML = myFunc.getAsset(myContext, "Doc/MessageShow.html");
            final ContentValues rowConfig = config.detail();
            // Each "#Content{font-size...}" rule is rewritten with the configured size: 16px gets
            // line-height 26px and other sizes get 24px. For example, FontSize 14 gives
            // "#Content{font-size:14px; line-height:24px;}". A missing FontSize throws inside
            // getAsInteger's unboxing and is caught below.
            if (rowConfig.getAsInteger("FontSize") == 16)
                templeteHTML = templeteHTML.replaceAll("#Content\\{font-size[^\\}]*?\\}", "#Content{font-size:" + rowConfig.getAsInteger("FontSize") + "px; line-height:26px;}");
            else
                templeteHTML = templeteHTML.replaceAll("#Content\\{font-size[^\\}]*?\\}", "#Content{font-size:" + rowConfig.getAsInteger("FontSize") + "px; line-height:24px;}");

            // Images are capped at 95% of the screen width. For example, a width of 1080 writes
            // "1026.0", since Double.toString keeps the decimal.
            templeteHTML = templeteHTML.replace("<!--MaxImageWidth-->",Double.toString(MyFunction.screenWidth*(0.95)));
            // 视频显示高度
            templeteHTML = templeteHTML.replace("<!--RecoFrameHeight-->",Double.toString((MyFunction.screenWidth-10)*0.96*0.75));

            // Title, Inputer and AddTime are HTML-encoded, while Content below is inserted as it
            // is, so its own markup renders.
            templeteHTML = templeteHTML.replace("<!--Title-->", TextUtils.htmlEncode(rowUserMessage.getString("Title")));
            templeteHTML = templeteHTML.replace("<!--Inputer-->", TextUtils.htmlEncode(rowUserMessage.getString("Inputer")));
            templeteHTML = templeteHTML.replace("<!--AddTime-->", TextUtils.htmlEncode(myFunc.timeToDate(rowUserMessage.getString("AddTime"))));
            templeteHTML = templeteHTML.replace("<!--Content-->", rowUserMessage.getString("Content"));

            // The base URL resolves relative image and link paths in Content against that host.
            webView.loadDataWithBaseURL("http://203.0.113.10/", templeteHTML, null, "UTF-8", null);
        }catch (Exception e){
            // Any failure lands here, including a null webView when page 0 has not been built yet,
            // and shows a generic error.
            System.out.println("showMessage:" + e);
            dropHUD.showFailText("消息读取错误，请向我们反馈错误");
        }
    }

    // 显示消息回复
    public void showMessageReply(){
        try {
            // Returns if the reply page has not been built, because its layouts and select view
            // would still be null.
            if (kindSelectView == null) return;

            if (rowUserMessageReply != null){
                userMessageNoReplyLayout.setVisibility(View.GONE);
                userMessageHasReplyLayout.setVisibility(View.VISIBLE);

                // The question and chosen answers show only when both the message's AskList and
                // the reply's AskChoose look like arrays. For example, choices ["A","B"] display
                // as "A，B".
                if (rowUserMessage != null && rowUserMessage.getString("AskList").contains("[") && rowUserMessageReply.getString("AskChoose").contains("[")) {
                    userMessageHasReplyLayout.findViewById(R.id.ReplyAskTitleAndChooseLayout).setVisibility(View.VISIBLE);
                    ((TextView) userMessageHasReplyLayout.findViewById(R.id.ReplyAskTitle)).setText(rowUserMessage.getString("AskTitle"));
                    ((TextView) userMessageHasReplyLayout.findViewById(R.id.ReplyAskChoose)).setText(myFunc.joinArr(myFunc.jsonArrToList(new JSONArray(rowUserMessageReply.getString("AskChoose"))), "，"));
                } else {
                    userMessageHasReplyLayout.findViewById(R.id.ReplyAskTitleAndChooseLayout).setVisibility(View.GONE);
                }

                ((TextView) userMessageHasReplyLayout.findViewById(R.id.ReplyAddTime)).setText(rowUserMessageReply.getString("AddTime"));
                ((TextView) userMessageHasReplyLayout.findViewById(R.id.Reply)).setText(rowUserMessageReply.getString("Reply"));
                // An answered message needs no choice list, so the select setup below is skipped.
                return;
            }else {
                userMessageNoReplyLayout.setVisibility(View.VISIBLE);
                userMessageHasReplyLayout.setVisibility(View.GONE);
                // This assumes rowUserMessage is loaded. A null value throws, and the catch below
                // shows the error.
                if (!rowUserMessage.getString("AskList").contains("[")){
                    userMessageNoReplyLayout.findViewById(R.id.KindSelectViewLinearLayout).setVisibility(View.GONE);
                    return;
                } else {
                    userMessageNoReplyLayout.findViewById(R.id.KindSelectViewLinearLayout).setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){
            System.out.println("showMessageReply:" + e);
            dropHUD.showFailText("消息读取错误，请向我们反馈错误");
            return;
        }

        try {
            // 询问式消息
            kindSelectView.itemPopTitle = rowUserMessage.getString("AskTitle");
            kindSelectView.itemTitleArr = myFunc.jsonArrToList(new JSONArray(rowUserMessage.getString("AskList")));
            if (rowUserMessage.getString("AskType").equals("Radio"))
                kindSelectView.setSingleSelect();
            else
                kindSelectView.setMultSelect();

            kindSelectView.reloadData();
        }catch (Exception e){}
    }

    // 启动参数处理
    @Override
    public void openByLinkUrl(JSONObject linkDic){
        super.openByLinkUrl(linkDic);

        try{
            if (linkDic.has("UserMessageID")) {
                // When present, the link's integer UserMessageID replaces the one read from the
                // arguments, and loadMessage sends it on the next request.
                userMessageID = linkDic.getInt("UserMessageID");
            }
        }catch (Exception e){
            System.out.println("openByLinkUrl Exception:" + e);
        }
    }
}
