/*
 * A fragment that shows one handbook's title and content in a WebView, with a two-choice font-size
 * control. onActivityCreated reads the handbook ID, builds the font control and configures the
 * WebView; onResume fetches the handbook once, using the WebView's tag as a loaded flag.
 * loadHandbookCall stores the returned RowHandbook, and showHandbook fills a bundled HTML template
 * with the font size, screen-derived widths, the title and the content. Changing the font size
 * saves it to config and redraws from the stored rowHandbook without fetching again.
 */
package android.fly.com.flyoa.user;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myui.MyWebView;
import android.fly.com.flyoa.myview.MySegColumn;
import android.fly.com.flyoa.myview.MySegColumnListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")

public class UserHandbookShow extends MyFragment{ private MyWebView webView = null;
 private MySegColumn fontSegColumn;
 /**
  * Set from the arguments or by openByLinkUrl, and reset to 0 when a load fails.
  */
 private int handbookID = 0;
 /**
  * Null until a load succeeds; showHandbook reads it, so a font change before then ends in its
  * catch block and shows the failure text.
  */
 private JSONObject rowHandbook;

 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { super.onCreateView(inflater, container, savedInstanceState);
  return inflater.inflate(R.layout.handbook_show, container, false); }

 public void onActivityCreated(Bundle savedInstanceState) { super.onActivityCreated(savedInstanceState);
  fontSegColumn = (MySegColumn) findViewById(R.id.FontSegColumn);
  setNavigationTitle("手册内容");
  setBackButtonDefault();
  Button backBtn = (Button) findViewById(R.id.PageLeftBtn);
  backBtn.setVisibility(View.VISIBLE);
  backBtn.setOnClickListener(new View.OnClickListener() {
   public void onClick(View arg0) { checkBack(); } });
  // HandbookID arrives as a string, as put by UserHandbookList, and is parsed to an int.
  Bundle bundle = getArguments(); if (bundle.containsKey("HandbookID")) { handbookID = Integer.parseInt(bundle.getString("HandbookID")); }
  // This needs fontSegColumn, found above, and config to be ready.
  drawBottomView();
  webView = (MyWebView) findViewById(R.id.WebView);
  webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
  WebSettings webSettings = webView.getSettings();
  webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
  webSettings.setBuiltInZoomControls(true);
  webSettings.setUseWideViewPort(true);
  webSettings.setJavaScriptEnabled(true);
  webSettings.setSupportZoom(true);  
  webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
  webView.setZoomControlHidden();
  // Every link the page tries to open goes to openLinkUrl; returning true stops the WebView from
  // loading it itself.
  webView.setWebViewClient(new WebViewClient() { public boolean shouldOverrideUrlLoading(WebView view, String url) { openLinkUrl(url);
    return true;  }  }); 
  webView.setWebChromeClient(new WebChromeClient() { public void onProgressChanged(WebView view, int newProgress) { super.onProgressChanged(view, newProgress);
    if(newProgress == 100){ loadingView.stopAnimation(); } }  } ); 
  // tag 0: handbook not loaded yet, 1: loaded
  webView.setTag(0);  }

 public void onResume() { super.onResume();  
  // The tag is compared as the string "0"; it becomes 1 after the first request, so later resumes
  // skip the fetch.
  if ( webView.getTag().toString().equals("0") ){ loadHandbook();
   webView.setTag(1); }
  webView.onResume(); }

 public void onPause() { super.onPause();
  webView.onPause(); }
  
 public boolean onBackPressed() {  checkBack(); return false; }

 /**
  * An empty page is loaded to clear the WebView before the fragment closes.
  */
 public void checkBack() { webView.loadDataWithBaseURL( "http://203.0.113.10/" , "", null , "UTF-8" , null); closeFragment(); }
  
 public void drawBottomView() { ContentValues rowConfig = config.detail(); List<String> itemTitleArr = new ArrayList<String>();
  itemTitleArr.add("中"); itemTitleArr.add("大");
  fontSegColumn.itemTitleArr = itemTitleArr;
  fontSegColumn.setDefault(1);
  // A stored size of 14 selects index 0; any other value selects index 1.
  fontSegColumn.itemSelectedIndex = rowConfig.getAsInteger("FontSize") == 14 ? 0 : 1;
  fontSegColumn.itemHeight = 26; fontSegColumn.itemWidth = 30; fontSegColumn.reloadData();
  fontSegColumn.setMySegColumnListener( new MySegColumnListener() { public void itemClick(int itemIndex) {
    ContentValues updateDic = new ContentValues();
    // Index 0 saves 14 and any other saves 16, then the page is rebuilt from the already loaded
    // handbook.
    if (itemIndex == 0){ updateDic.put("FontSize" , 14); } else{ updateDic.put("FontSize" , 16); }
    config.change( updateDic );
    showHandbook(); } } ); }
 
 public void loadHandbook() { loadingView.startAnimation();
  ContentValues rowUser = user.detail();
  ContentValues requestDataDic = new ContentValues();
  requestDataDic.put("MainUrl", "https://203.0.113.10/");
  requestDataDic.put("LessUrl", "https://api.handbook-service.example/");
  requestDataDic.put("ScriptPath", "api/oa/handbook/UserHandbookShow.php");
  requestDataDic.put("Token", rowUser.getAsString("Token"));
  requestDataDic.put("HandbookID", handbookID);
  // The callback is looked up by the string "loadHandbookCall", so renaming that method breaks the
  // response handling.
  apiRequest.get(requestDataDic, "loadHandbookCall"); }

 public void loadHandbookCall(final ContentValues requestDataDic, final String returnText) { myHandler.post(new Runnable () { public void run() { 
  try {
   if (returnText.length() != 0) { JSONObject jsonObject = new JSONObject(returnText);
    if (jsonObject.has("Result")) {
     if (jsonObject.getInt("Result") == 1) {
      rowHandbook = jsonObject.getJSONObject("RowHandbook");
      showHandbook();
     } else if (jsonObject.getInt("Result") == -1) { user.clearUserDic();
      user.checkLogin(fragmentManager);
     } else { 
      // A failed load resets handbookID to 0 and stops the animation, which would otherwise wait
      // for page progress to reach 100.
      handbookID = 0;
      dropHUD.showFailText( jsonObject.getString("Message") ); 
      loadingView.stopAnimation();
     } } }
   else { 
    handbookID = 0;
    loadingView.stopAnimation();
    dropHUD.showNetworkFail(); } }
  catch (Exception e) { } } } ); }
 
 public void showHandbook() { try{ String templeteHTML = myFunc.getAsset(myContext, "Doc/HandbookShow.html");
  ContentValues rowConfig = config.detail();
  
  // Every "#Content{font-size...}" rule, up to its closing brace, is rewritten; size 16 gets a
  // 26px line height and any other size 24px, so 14 gives "#Content{font-size:14px;
  // line-height:24px;}".
  if ( rowConfig.getAsInteger("FontSize") == 16 ){ templeteHTML = templeteHTML.replaceAll("#Content\\{font-size[^\\}]*?\\}", "#Content{font-size:" + rowConfig.getAsInteger("FontSize") + "px; line-height:26px;}"); }
  else { templeteHTML = templeteHTML.replaceAll("#Content\\{font-size[^\\}]*?\\}", "#Content{font-size:" + rowConfig.getAsInteger("FontSize") + "px; line-height:24px;}"); }
  // The widths are doubles turned to text; with screenWidth 1010 the image width is (1010 - 10) *
  // 0.96 = "960.0" and the frame height below is 960.0 * 0.75 = "720.0".
  templeteHTML = templeteHTML.replace("<!--MaxImageWidth-->", (MyFunction.screenWidth - 10)*0.96 + "");
  templeteHTML = templeteHTML.replace("<!--RecoFrameHeight-->", ((MyFunction.screenWidth - 10)*0.96)*0.75 + "");
  
  // The title is HTML-encoded before insertion, while Content is inserted as HTML unchanged.
  templeteHTML = templeteHTML.replace("<!--Title-->", TextUtils.htmlEncode(rowHandbook.getString("Title")));
  templeteHTML = templeteHTML.replace("<!--Content-->", rowHandbook.getString("Content"));
  
  webView.loadDataWithBaseURL( "http://203.0.113.10/" , templeteHTML, null , "UTF-8" , null); }
  catch (Exception e2) { dropHUD.showFailText("手册读取错误，请向我们反馈错误"); } }

 /**
  * Only the ID field is updated here from the link data; no request is sent by this method.
  */
 public void openByLinkUrl(JSONObject linkDic) { super.openByLinkUrl(linkDic);
  try { if (linkDic.has("HandbookID")) { handbookID = linkDic.getInt("HandbookID"); } }
  catch (Exception e) { System.out.println("openByLinkUrl Exception:" + e); } } }
