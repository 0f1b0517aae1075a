/*
 * Shows one article, fetched from the API, in a web view, with a two-step font size control and
 * buttons for the previous and next article. onActivityCreated reads ColumnID and ArticleID from
 * the arguments, sets up the controls and the web view, and tags the view 0. The first onResume
 * that sees tag 0 calls loadArticle. The reply reaches loadArticleCall, which stores rowArticle
 * and calls showArticle. showArticle records the hit count in ArticleRead, which
 * ArticleListAdapter reads to mark rows as read, and then either opens an external link or fills
 * an HTML asset template. Each loaded article sets preArticleID and nextArticleID for the
 * navigation buttons, and a failed load resets them to 0.
 */
package android.fly.com.flyoa.article;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.mode.ArticleRead;
import android.fly.com.flyoa.mode.Column;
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
public class ArticleShow extends MyFragment {
    
    /**
     * Column lookup used only to pick the navigation title.
     */
    private Column column;
    
    /**
     * Local read records; showArticle writes the server's hit count here for each article it
     * displays.
     */
    private ArticleRead articleRead;
    
    private MyWebView webView = null;
    
    private MySegColumn fontSegColumn;
    
    /**
     * A value of 0 means none: with no column the title falls back to a fixed text, and with no
     * previous or next article the button shows a message instead of loading.
     */
    private int columnID = 0;
    private int preArticleID = 0;
    private int nextArticleID = 0;
    private int articleID = 0;
    
    /**
     * The last successfully fetched article; showArticle renders from it again on a font change
     * without making a new request.
     */
    private JSONObject rowArticle;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.article_show, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Models are created only when isFirstStart is true; later view recreations keep the
        // existing instances.
        if (isFirstStart) {
            column = new Column(myContext);
            articleRead = new ArticleRead(myContext);
        }
        fontSegColumn = (MySegColumn)findViewById(R.id.FontSegColumn);
        // At this point columnID has not been read from the arguments yet, so this gives the
        // fallback title; onResume calls loadPageTitle again with the parsed ID.
        loadPageTitle();
        setBackButtonDefault();
        Button backBtn = (Button)findViewById(R.id.PageLeftBtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkBack();
            }
        });
        Bundle bundle = getArguments();
        // Arguments arrive as strings and are parsed to int; a value that is not numeric throws
        // NumberFormatException.
        if (bundle.containsKey("ColumnID")) {
            columnID = Integer.parseInt(bundle.getString("ColumnID"));
        }
        if (bundle.containsKey("ArticleID")) {
            articleID = Integer.parseInt(bundle.getString("ArticleID"));
        }
        drawBottomView();
        webView = (MyWebView)findViewById(R.id.WebView);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true); 
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setZoomControlHidden();
        // Every navigation attempt inside the page is passed to openLinkUrl, and returning true
        // stops the web view from loading that URL itself.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openLinkUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The loading animation started in loadArticle stops only once the page reports
                // 100 percent.
                if (newProgress == 100) {
                    loadingView.stopAnimation();
                }
            }
        }); 
        // Tag 0 means the article has not been loaded yet
        webView.setTag(0);
    }
    
    public void onResume() {
        super.onResume();
        // The tag check makes the fetch happen once, on the first resume after setup, rather than
        // each time the fragment returns from pause.
        if (webView.getTag().toString().equals("0")) {
            loadPageTitle();
            loadArticle();
            webView.setTag(1);
        }
        webView.onResume();
    }
    
    public void onPause() {
        super.onPause();
        webView.onPause();
    }
    
    public boolean onBackPressed() {
        checkBack();
        return false;
    }
    
    public void checkBack() {
        // Blanks the web view's content before the fragment is closed.
        webView.loadDataWithBaseURL("http://203.0.113.10/", "", null, "UTF-8", null);
        closeFragment();
    }
    
    public void loadPageTitle() {
        ContentValues rowColumn = column.detail(columnID);
        if (rowColumn != null) {
            setNavigationTitle(rowColumn.getAsString("Name"));
        } else {
            setNavigationTitle("文章内容");
        }
    }
    
    public void drawBottomView() {
        ContentValues rowConfig = config.detail();
        List<String> itemTitleArr = new ArrayList<String>();
        itemTitleArr.add("中");
        itemTitleArr.add("大");
        fontSegColumn.itemTitleArr = itemTitleArr;
        fontSegColumn.setDefault(1);
        // A stored FontSize of 14 selects index 0 and any other value selects index 1, which
        // matches itemClick writing 14 for index 0 and 16 otherwise.
        fontSegColumn.itemSelectedIndex = rowConfig.getAsInteger("FontSize")==14?0:1;
        fontSegColumn.itemHeight = 26.0f;
        fontSegColumn.itemWidth = 30.0f;
        fontSegColumn.reloadData();
        fontSegColumn.setMySegColumnListener(new MySegColumnListener() {
            public void itemClick(int itemIndex) {
                ContentValues updateDic = new ContentValues();
                if (itemIndex == 0) {
                    updateDic.put("FontSize", 14);
                } else {
                    updateDic.put("FontSize", 16);
                }
                // The choice is saved to config before rendering again, because showArticle reads
                // FontSize from config rather than from this listener.
                config.change(updateDic);
                showArticle();
            }
        });
        Button preButton = (Button)findViewById(R.id.BtnPre);
        preButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                preButtonClick(v);
            }
        });
        Button nextButton = (Button)findViewById(R.id.BtnNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nextButtonClick(v);
            }
        });
    }
    
    public void preButtonClick(View view) {
        // Clicks are ignored while a load is animating, so a second request cannot start in the
        // middle of a load.
        if (!loadingView.isStarting) {
            if (preArticleID == 0) {
                dropHUD.showFailText("已经没有上一篇了");
            } else {
                // articleID must be set before loadArticle, because the request reads this field.
                articleID = preArticleID;
                loadArticle();
            }
        }
    }
    
    public void nextButtonClick(View view) {
        if (!loadingView.isStarting) {
            if (nextArticleID == 0) {
                dropHUD.showFailText("已经没有下一篇了");
            } else {
                articleID = nextArticleID;
                loadArticle();
            }
        }
    }
    
    public void loadArticle() {
        loadingView.startAnimation();
        ContentValues rowUser = user.detail();
        ContentValues requestDataDic = new ContentValues();
        requestDataDic.put("MainUrl", "https://203.0.113.10/");
        requestDataDic.put("LessUrl", "https://api.newsportal.example/");
        requestDataDic.put("ScriptPath", "api/article/ArticleShow.php");
        requestDataDic.put("Token", rowUser.getAsString("Token"));
        requestDataDic.put("ArticleID", articleID);
        // The callback name passed here must match loadArticleCall's method name.
        apiRequest.get(requestDataDic, "loadArticleCall");
    }
    
    public void loadArticleCall(ContentValues requestDataDic, final String returnText) {
        // All handling of the reply, including UI changes, runs through myHandler.
        myHandler.post(new Runnable() {
            public void run() { 
                try {
                    if (returnText.length()!=0) {
                        JSONObject jsonObject = new JSONObject(returnText);
                        // A Result of 1 shows the article, -1 clears the stored user and runs the
                        // login check, and any other value resets the IDs and shows the server's
                        // Message; JSON without a Result key is ignored.
                        if (jsonObject.has("Result")) {
                            if (jsonObject.getInt("Result")==1) {
                                rowArticle = jsonObject.getJSONObject("RowArticle");
                                showArticle();
                            } else if (jsonObject.getInt("Result")==-1) {
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else {
                                preArticleID = 0;
                                nextArticleID = 0;
                                articleID = 0;
                                dropHUD.showFailText(jsonObject.getString("Message"));
                                loadingView.stopAnimation();
                            }
                        }
                    } else {
                        // An empty reply is treated as a network failure, and the IDs are reset so
                        // the navigation buttons report that no neighbor exists.
                        preArticleID = 0;
                        nextArticleID = 0;
                        articleID = 0;
                        loadingView.stopAnimation();
                        dropHUD.showNetworkFail();
                    }
                } catch (Exception e) {
                    loadingView.stopAnimation();
                    dropHUD.showFailText("文章读取错误，请向我们反馈错误");
                }
            }
        });
    }
    
    public void showArticle() {
        try {
            ContentValues rowArticleRead = articleRead.detail(articleID);
            ContentValues readDic = new ContentValues();
            readDic.put("Hits", rowArticle.getInt("Hits"));
            // The first view of an article adds a record and later views update it; both store the
            // server's Hits value.
            if (rowArticleRead == null) {
                readDic.put("ArticleID", articleID);
                articleRead.add(readDic);
            } else {
                articleRead.change(readDic, articleID);
            }
            if (rowArticle.getString("LinkUrl").contains("http://") || rowArticle.getString("LinkUrl").contains("https://")) {
                loadingView.stopAnimation();
                openLinkUrl(rowArticle.getString("LinkUrl"));
                myHandler.postDelayed(new Runnable(){
                    public void run() {
                        closeFragment();
                    }
                }, 1000);
            } else {
                String templeteHTML = myFunc.getAsset(myContext,"Doc/ArticleShow.html");
                ContentValues rowConfig = config.detail();
                if (rowConfig.getAsInteger("FontSize") == 16) {
                    // Rewrites every "#Content{font-size...}" rule up to its closing brace; for
                    // example, FontSize 14 gives "#Content{font-size:14px; line-height:24px;}",
                    // and only 16 gets a line height of 26px.
                    templeteHTML = templeteHTML.replaceAll("#Content\\{font-size[^\\}]*?\\}", "#Content{font-size:"+rowConfig.getAsInteger("FontSize")+"px; line-height:26px;}");
                } else {
                    templeteHTML = templeteHTML.replaceAll("#Content\\{font-size[^\\}]*?\\}", "#Content{font-size:"+rowConfig.getAsInteger("FontSize")+"px; line-height:24px;}");
                }
                // Worked example: with screenWidth 510, the maximum image width is (510-10)*0.96 =
                // 480.0, and the frame height below is 480.0*0.75 = 360.0, both inserted as double
                // strings.
                templeteHTML = templeteHTML.replace("<!--MaxImageWidth-->", ((MyFunction.screenWidth-10)*0.96)+"");
                templeteHTML = templeteHTML.replace("<!--RecoFrameHeight-->",  ((MyFunction.screenWidth-10)*0.96*0.75)+"");
                // Plain text fields are HTML-escaped, while Content below is inserted as raw HTML.
                templeteHTML = templeteHTML.replace("<!--Title-->", TextUtils.htmlEncode(rowArticle.getString("Title")));
                templeteHTML = templeteHTML.replace("<!--Author-->", TextUtils.htmlEncode(rowArticle.getString("Author")));
                templeteHTML = templeteHTML.replace("<!--AddTime-->", TextUtils.htmlEncode(myFunc.timeToDate(rowArticle.getString("AddTime"))));
                templeteHTML = templeteHTML.replace("<!--Hits-->", TextUtils.htmlEncode(rowArticle.getString("Hits")));
                templeteHTML = templeteHTML.replace("<!--Content-->", rowArticle.getString("Content"));
                webView.loadDataWithBaseURL("http://203.0.113.10/", templeteHTML, null, "UTF-8", null);
                // The neighbor IDs are updated only after the page is loaded; a missing key throws
                // into the catch and leaves the old values in place.
                preArticleID = rowArticle.getInt("PreArticleID");
                nextArticleID = rowArticle.getInt("NextArticleID");
            }
        } catch (Exception e) {
            dropHUD.showFailText("文章读取错误，请向我们反馈错误");
        }
    }
    
    
    /**
     * Takes ColumnID and ArticleID from a link payload; loadPageTitle and loadArticle read these
     * fields when they next run.
     */
    public void openByLinkUrl(JSONObject linkDic) {
        super.openByLinkUrl(linkDic);
        try {
            if (linkDic.has("ColumnID")) {
                columnID = linkDic.getInt("ColumnID");
            }
            if (linkDic.has("ArticleID")) {
                articleID = linkDic.getInt("ArticleID");
            }
        } catch (Exception e) {
            System.out.println("openByLinkUrl Exception:"+e);
        }
    }
}
