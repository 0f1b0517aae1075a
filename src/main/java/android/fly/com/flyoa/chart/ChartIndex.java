/*
 * Shows three web-based report tabs with a tab strip on top and a swipeable pager below, keeping
 * both on the same index through columnIndex. Each tab's page is a WebView built lazily, cached
 * under a sign like "Column_0", and moved between the pager's wrapper layouts as pages are
 * recycled. A WebView's tag is 1 until its page finishes loading and 2 after, so only unfinished
 * tabs are reloaded when selected. The tab names, URLs and cache are built only on first start and
 * reused on later creations.
 */
package android.fly.com.flyoa.chart;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.mode.APIRequest;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myview.MyButtonColumn;
import android.fly.com.flyoa.myview.MyButtonColumnListener;
import android.fly.com.flyoa.myview.PageScrollView;
import android.fly.com.flyoa.myview.PageScrollViewListener;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class ChartIndex extends MyFragment
{
	//表视图
	private int columnIndex=0;
	/**
	 * Parallel to columnUrlArr by index, so tab i's title and URL share position i; its size is
	 * the pager's page count.
	 */
	private List<String> columnNameArr;
	private List<String> columnUrlArr;
	/**
	 * One WebView per tab, keyed by columnSignByColumnIndex, so a tab's page and its loaded
	 * content survive pager recycling.
	 */
	private HashMap<String, android.webkit.WebView> columnSonViewDic;
	//控件
	private MyButtonColumn columnButtonColumn;
	private PageScrollView mainPageScrollView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.chart_index, container,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// On later creations the old lists, cache and selected index are kept, so the view is
		// redrawn at the same tab.
		if (isFirstStart)
		{
			columnIndex=0;
			
			columnNameArr=new ArrayList<String>();
			columnUrlArr=new ArrayList<String>();
			columnSonViewDic=new HashMap<String, android.webkit.WebView>();

			columnNameArr.add("水站销量");
			columnNameArr.add("片区销量");
			columnNameArr.add("公司销量");
			
			ContentValues rowUser=user.detail();
			
			// The user's token goes in the query string; the URL is passed through
			// APIRequest.serverUrl only when it is loaded.
			columnUrlArr.add("https://203.0.113.10/api/oa/chart/ChartStation.php?Token="+rowUser.getAsString("Token"));
			columnUrlArr.add("https://203.0.113.10/api/oa/chart/ChartStationArea.php?Token="+rowUser.getAsString("Token"));
			columnUrlArr.add("https://203.0.113.10/api/oa/chart/ChartCompany.php?Token="+rowUser.getAsString("Token"));
		}
		
		columnButtonColumn=(MyButtonColumn)this.findViewById(R.id.ColumnButtonColumn);
		mainPageScrollView=(PageScrollView)this.findViewById(R.id.PageScrollView);
		
		this.setNavigationTitle("统计报表");
		this.setBackButtonDefault();
		
		this.drawColumnView();
		this.drawMainPageScrollView();
	}
	
	@Override
	public void onFragmentManagerBackStackChanged()
	{
		super.onFragmentManagerBackStackChanged();
		
		// Stops a loading animation half a second after this fragment becomes visible again; any
		// failure is ignored.
		if (isTrueVisible())
		{
			myHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						if (loadingView.isStarting)
							loadingView.stopAnimation();
					} catch (Exception e) {}
				}
			},500);
		}
	}
	/**绘制表视图*/
	public void drawColumnView()
	{
		columnButtonColumn.itemSelectedIndex=columnIndex;
		columnButtonColumn.itemTitleArr=columnNameArr;
		columnButtonColumn.setDefault(2);
		// Splits the screen width evenly over three tabs, e.g. 1080 pixels gives 360 per tab.
		columnButtonColumn.itemWidth=(MyFunction.screenWidth+0)/3;
		columnButtonColumn.itemSpace=0;
		columnButtonColumn.itemMoveImage=R.drawable.column_selected_line;
		columnButtonColumn.reloadData();
		
		// The listener is attached only once, so redrawing after re-creation does not register it
		// again.
		if (columnButtonColumn.myButtonColumnListener==null)
		{
			columnButtonColumn.setMyButtonColumnListener(new MyButtonColumnListener()
			{
				@Override
				public void itemClick(int itemIndex)
				{
					if (mainPageScrollView.nowPage!=columnButtonColumn.itemSelectedIndex)
						mainPageScrollView.selectPage(columnButtonColumn.itemSelectedIndex);
				}
			});
		}
	}
	/**绘制页面选择器*/
	public void drawMainPageScrollView()
	{
		mainPageScrollView.setPageScrollViewListener(new PageScrollViewListener()
		{
			@Override
			public int totalPage()
			{
				return columnNameArr.size();
			}
			
			@Override
			public int defaultPage()
			{
				return columnIndex;
			}
			
			@Override
			public void changeToPage(int page)
			{
				// Syncs the tab strip only when it differs, since selecting it could otherwise
				// trigger another page change.
				if (columnButtonColumn.itemSelectedIndex!=page)
					columnButtonColumn.selectItem(page);
				
				columnIndex=page;
				
				try
				{
					String selectedColumnSign=columnSignByColumnIndex(page);
					WebView myWebView=columnSonViewDic.get(selectedColumnSign);
					
					if (myWebView!=null)
					{
						// Tag 1 means the page never finished loading, so it is loaded now; tag 2
						// pages keep what they show.
						if ((int)myWebView.getTag()==1)
							myWebView.loadUrl(APIRequest.serverUrl(columnUrlArr.get(page).toString()));
					}
				} catch (Exception e) {}
			}
			
			@Override
			public void changeViewTag(View view,int oldTag, int newTag)
			{
				try
				{
					String selectedColumnSign=columnSignByColumnIndex(newTag);
					
					// The pager is reusing this container for another page, so the cached WebView
					// for the new index is created if needed.
					if (!columnSonViewDic.containsKey(selectedColumnSign))
						columnSonViewDic.put(selectedColumnSign, drawColumnSonView(newTag));
					
					LinearLayout linearLayout=(LinearLayout)view;
					linearLayout.removeAllViews();
					
					// A view can have only one parent, so the cached WebView is detached from its
					// old wrapper before being added here.
					LinearLayout parentLayout=(LinearLayout)columnSonViewDic.get(selectedColumnSign).getParent();
					if (parentLayout!=null)
						parentLayout.removeView(columnSonViewDic.get(selectedColumnSign));
					
					linearLayout.addView(columnSonViewDic.get(selectedColumnSign));
				}
				catch (Exception e) {System.out.println(e);}
			}
			
			@Override
			public View viewForPage(int page)
			{
				String selectedColumnSign=columnSignByColumnIndex(page);
				
				if (!columnSonViewDic.containsKey(selectedColumnSign))
					columnSonViewDic.put(selectedColumnSign, drawColumnSonView(page));
				
				// A fresh wrapper is returned each time while the WebView inside it comes from the
				// cache.
				LinearLayout linearLayout=(LinearLayout)mInflater.inflate(R.layout.public_linearlayout, null, false);
				
				LinearLayout parentLayout=(LinearLayout)columnSonViewDic.get(selectedColumnSign).getParent();
				if (parentLayout!=null)
					parentLayout.removeView(columnSonViewDic.get(selectedColumnSign));
				linearLayout.addView(columnSonViewDic.get(selectedColumnSign));
				
				return linearLayout;
			}
			
			@Override
			public int autoScrollSeconds()
			{
				return 0;
			}
			
			@Override
			public boolean showPageControll()
			{
				return false;
			}
		});
		
		mainPageScrollView.reloadData();
	}
	/**表视图子视图*/
	@SuppressLint("SetJavaScriptEnabled")
	public WebView drawColumnSonView(int tag)
	{
		WebView myWebView = (WebView)mInflater.inflate(R.layout.public_webview, null, false);
		myWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// Tag 1 marks a page not yet loaded; onPageFinished sets it to 2.
		myWebView.setTag(1);
		
		WebSettings webSettings=myWebView.getSettings();
		
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		
		myWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Follows links inside this WebView instead of handing them to another app.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				
				if (loadingView.isStarting)
					loadingView.stopAnimation();
				
				view.setTag(2);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				loadingView.startAnimation();
			}
		});
		
		myHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Loads only if this tab is still the selected one after 200 ms; other tabs keep
				// tag 1 and load when changeToPage selects them.
				if (tag==columnIndex)
				{
					myWebView.loadUrl(APIRequest.serverUrl(columnUrlArr.get(tag).toString()));
				}
			}
		},200);
		
		return myWebView;
	}
	/**获取当前列标识*/
	public String currentColumnSign()
	{
		return columnSignByColumnIndex(columnIndex);
	}
	/**根据列索引获取标识*/
	public String columnSignByColumnIndex(int index)
	{
		// Index 2 gives "Column_2", the cache key for the third tab.
		return "Column_"+index;
	}
}
