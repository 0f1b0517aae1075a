/*
 * Shows one weibo post with its comment and zan lists: the post id comes from the fragment
 * arguments, weiboLoadData and weiboLoadDataCall fetch and draw the post, and commentLoadData and
 * zanLoadData page the two ListViews in, each request naming its callback method by string. The
 * lists sit in a two-page PageScrollView inside an outer MyScrollView. Touch and scroll listeners
 * share gesture and edge flags that checkScrollStatus uses to decide whether the outer view may
 * take a gesture. The MyButtonColumn tab bar and the page view keep each other in step through
 * columnIndex. Liking and commenting post to the server and send a broadcastWeiboAdd broadcast on
 * success, and the receiver here answers it by calling refreshData.
 */
package android.fly.com.flyoa.weibo;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.imageloader.ImageLoader;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.myui.ImageButton;
import android.fly.com.flyoa.myui.MaskButton;
import android.fly.com.flyoa.myui.MyDialog;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.myui.MyScrollView;
import android.fly.com.flyoa.myui.RoundImageView;
import android.fly.com.flyoa.myview.MyButtonColumn;
import android.fly.com.flyoa.myview.MyButtonColumnListener;
import android.fly.com.flyoa.myview.PageScrollView;
import android.fly.com.flyoa.myview.PageScrollViewListener;
import android.fly.com.flyoa.myview.PullRefreshView;
import android.fly.com.flyoa.roamer.SpaceImageDetailActivity;
import android.fly.com.flyoa.roamer.SquareCenterImageView;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends MyFragment, through which myHandler, loadingView, apiRequest, dropHUD, user, myFunc,
 * myContext, mInflater and isFirstStart reach this class, since none of them is declared here.
 */
public class WeiboShow extends MyFragment {

    /**
     * Action string used both to register receiverWeiboAdd and to send the broadcasts after a
     * successful zan or comment; a broadcast with this action and a Result extra of Success makes
     * this fragment call refreshData.
     */
    public static final String broadcastWeiboAdd ="android.fly.com.flyoa.WeiboAdd";//广播广播名(用于接收服务推送传递广播)

    PullRefreshView pullRefreshView =null;         //下拉刷新控件
    private ImageLoader imageLoader;                    //图片读取器

    /**
     * The same list object is handed to commentAdapter at creation and again through setList, and
     * it is cleared in place rather than replaced, so the adapter and this field stay linked.
     */
    private List<ContentValues> commentDataList;        //键值对list容器(用于保存page展示页面数据)
    private WeiboCommentListAdapter commentAdapter =null;
    /**
     * Set to 1 in the finally of commentLoadDataCall, even after a failed reply; changeToPage
     * loads page 1 only while it is 0, and refreshData sets it back to 0 when it clears the
     * comment rows.
     */
    private int comment_IsLoadFinish =0;    //是否读取完成
    private ListView commentListView;                             //需要动态加载的page1 Activity控件变量

    private List<ContentValues> zanDataList;        //键值对list容器(用于保存page展示页面数据)
    private WeiboZanListAdapter zanAdapter =null;
    /**
     * Follows the same rules as comment_IsLoadFinish, set by zanLoadDataCall and reset by
     * refreshData.
     */
    private int zan_IsLoadFinish =0;    //是否读取完成
    private ListView zanListView;                             //需要动态加载的page2 Activity控件变量

    RelativeLayout commentAddView =null;
    /**
     * True after showAddView and false after closeAddView; closeAddView animates the panel away
     * only when this is true and the panel is VISIBLE.
     */
    public boolean commentAddViewShowStatus =false;
    EditText commentContentEditText=null;
    Button bottomView_ZanBtn,bottomView_CommentBtn;

    private MyScrollView mainScrollView;
    private PageScrollView mainPageScrollView;              //页面控件:分页滑动容器
    /**
     * Recomputed on every scroll change of mainScrollView; 1 means its content bottom is in view.
     * checkScrollStatus reads it.
     */
    private int mainScrollView_IsBottom =0;    //是否到底部
    /**
     * Shared by both lists, so whichever list fired onScroll last decides it; 1 only when that
     * list's row 0 is shown and starts exactly at the top.
     */
    private int listView_IsTop =0;            //是否到顶部
    /**
     * Written by the outer view's touch listener and by both list touch listeners; the list
     * listeners overwrite it on every touch event they receive.
     */
    private int gesture_Direction=0;                                //手势方向(0:没手势 1:下滑 2:上滑)

    /**
     * Y of the previous touch event on either list; shared by both lists and compared with the
     * current Y to pick the direction.
     */
    private int mLastY=0;                    //记录ListView 手指触摸时的坐标用户计算手势方向
    private List<String> columnNameArr;       //自定义栏目标题
    private MyButtonColumn columnButtonColumn;                      //自定义栏目(按钮组)
    /**
     * 0 is the comment tab and page, 1 the zan tab and page, matching the order of columnNameArr
     * and the positions handled in viewForPage.
     */
    private int columnIndex =0;                 //记录已选中的栏目下标

    /**
     * Parsed from the WeiboID argument and sent as WeiboID or SearchKey_WeiboID in every request
     * here; stays 0 when the argument is absent.
     */
    private int weiboID =0;
    /**
     * Post author's id, filled by weiboLoadDataCall; before the first reply arrives the photo
     * button opens WeiboUserIndex with 0.
     */
    private int userID =0;
    /**
     * 1 asks weiboLoadDataCall to scroll down to the tab bar once; it is reset to 0 after that
     * scroll is scheduled, so refreshes do not scroll again.
     */
    private int defaultToComment =0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.weibo_show, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Lists, adapters, tab titles and the broadcast receiver are created only on the first
        // start, so rows already loaded survive a rebuilt view; the view lookups and listeners
        // below run every time because they bind to the current views.
        if (isFirstStart) {
            this.commentDataList =new ArrayList<ContentValues>();//初始化
            this.commentAdapter =new WeiboCommentListAdapter(this.myContext, this.commentDataList);
            this.commentAdapter.callObject=this;
            this.zanDataList =new ArrayList<ContentValues>();//初始化
            this.zanAdapter =new WeiboZanListAdapter(this.myContext, this.zanDataList);
            this.zanAdapter.callObject=this;
            this.imageLoader = this.myFunc.getImageLoader(this.myContext);
            this.columnIndex =0;                                            //默认选中一栏目
            this.columnNameArr =new ArrayList<String>();         //自定义栏目标题
            this.columnNameArr.add("评论");
            this.columnNameArr.add("赞");
            this.registerWeiboAddBroadcast();
        }

        this.setNavigationTitle("微博正文");
        this.setBackButtonDefault();

        // getArguments must not be null here. Both values arrive as strings, and Integer.parseInt
        // throws NumberFormatException on text that is not a whole number.
        Bundle bundle=this.getArguments();                  //获取start fragment传递过来的数据
        if (bundle.containsKey("WeiboID")) {
            this.weiboID =Integer.parseInt(bundle.getString("WeiboID"));
        }
        if (bundle.containsKey("DefaultToComment")) {
            this.defaultToComment =Integer.parseInt(bundle.getString("DefaultToComment"));
        }

        this.pullRefreshView =(PullRefreshView)this.findViewById(R.id.PullRefreshView);
        this.columnButtonColumn =(MyButtonColumn) findViewById(R.id.ColumnButtonColumn);
        this.mainScrollView=(MyScrollView) this.findViewById(R.id.mainScrollView);
        this.commentAddView=(RelativeLayout)findViewById(R.id.WeiboComment_AddView);
        this.commentContentEditText=(EditText)findViewById(R.id.WeiboComment_AddView_EditText);
        this.bottomView_ZanBtn=(Button)findViewById(R.id.WeiboShow_BottomView_ZanBtn);
        this.bottomView_ZanBtn.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              weiboZanBtnOnClick();
                                                          }
                                                      }
        );
        this.bottomView_CommentBtn=(Button)findViewById(R.id.WeiboShow_BottomView_CommentBtn);
        this.bottomView_CommentBtn.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              showAddView();
                                                          }
                                                      }
        );

        ImageButton commentView_CloseBtn =(ImageButton)findViewById(R.id.WeiboComment_AddView_Btn_Close);
        commentView_CloseBtn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        closeAddView();
                                                    }
                                                }
        );
        ImageButton commentView_SubmitBtn =(ImageButton)findViewById(R.id.WeiboComment_AddView_Btn_Submit);
        commentView_SubmitBtn.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         submitBtnClick();
                                                     }
                                                 }
        );
        MaskButton userPhotoBtn =(MaskButton)findViewById(R.id.WeiboShow_UserPhotoButton);
        // The listener reads the userID field at click time, not when it is set, so it uses
        // whatever value weiboLoadDataCall last stored.
        userPhotoBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Bundle bundle=new Bundle();
                                                bundle.putString("UserID",userID+"");
                                                startFragment(new WeiboUserIndex(),bundle);
                                            }
                                        }
        );

        // Each list is inflated with no parent; the PageScrollView pages receive it later through
        // viewForPage and changeViewTag.
        this.commentListView=(ListView)this.mInflater.inflate(R.layout.public_listview, null, false);
        this. commentListView.setBackgroundColor(this.myContext.getResources().getColor(R.color.backColor));
        this.commentListView.setAdapter(this.commentAdapter);
        this. commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            }
        });
        this.commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Requests the next page once the last row is in view. Example: 10 rows, first
                // visible 4, 6 visible, so 4 + 6 >= 10 fires. totalItemCount > 1 keeps an empty or
                // one-row list from paging. Repeat calls while a page is still loading are dropped
                // by the isStarting check in commentLoadData.
                if ((totalItemCount > 1) && ((firstVisibleItem + visibleItemCount) >= totalItemCount) &&   (commentAdapter.hasNextPage())) {
                    commentLoadNextPage();
                }
                //判断ListView是否在顶部
                listView_IsTop =0;
                // A first row that is partly scrolled off, with a top below 0, leaves
                // listView_IsTop at 0.
                if (firstVisibleItem == 0)  {
                    View firstVisibleItemView = commentListView.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        listView_IsTop =1;
                    }
                }
            }

        });

        this.zanListView=(ListView)this.mInflater.inflate(R.layout.public_listview, null, false);
        this. zanListView.setBackgroundColor(this.myContext.getResources().getColor(R.color.backColor));
        this.zanListView.setAdapter(this.zanAdapter);
        this. zanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            }
        });
        this.zanListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Same paging rule as the comment list, using zanAdapter and zanLoadNextPage.
                if ((totalItemCount > 1) && ((firstVisibleItem + visibleItemCount) >= totalItemCount) &&   (zanAdapter.hasNextPage())) {
                    zanLoadNextPage();
                }
                //判断ListView是否在顶部
                listView_IsTop =0;
                if (firstVisibleItem == 0)  {
                    View firstVisibleItemView = zanListView.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        listView_IsTop =1;
                    }
                }
            }

        });

        this.mainScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On the outer view a finger lift sets direction 1 and a finger press sets 2; move
                // events leave the direction as it is.
                if(event.getAction()==MotionEvent.ACTION_UP){
                    gesture_Direction=1;
                }
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    gesture_Direction=2;
                }
                return false;  //不拦截事件
            }
        });
        this.mainScrollView.setScrollViewListener(new MyScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                View childView = mainScrollView.getChildAt(0);
                // Bottom test, for example with content 2000 px tall and a 1200 px viewport: at
                // scrollY 800, 2000 <= 800 + 1200, so IsBottom becomes 1; at scrollY 790 it stays
                // 0.
                if (childView != null && childView.getMeasuredHeight() <= mainScrollView.getScrollY() + mainScrollView.getHeight()) {
                    mainScrollView_IsBottom =1;
                } else {
                    mainScrollView_IsBottom =0;
                }
                checkScrollStatus();
            }
        });
        this.commentListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A finger moving up the screen, with a smaller Y than the last event, gives
                // direction 1, and an equal or larger Y gives 2. Example: last Y 300, now 280,
                // gives 1. Because mLastY is shared, the first event after switching lists
                // compares against the other list's last Y.
                int y=(int)event.getY();
                if(y>=mLastY){
                    gesture_Direction=2;
                }else{
                    gesture_Direction=1;
                }
                mLastY=y;
                checkScrollStatus();
                return false;  //不拦截事件
            }
        });
        this.zanListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int y=(int)event.getY();
                if(y>=mLastY){
                    gesture_Direction=2;
                }else{
                    gesture_Direction=1;
                }
                mLastY=y;
                checkScrollStatus();
                return false;  //不拦截事件
            }
        });
        this.pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView view) {

                // The reload starts 200 ms after the pull is detected; refreshData or the load
                // callbacks call finishRefresh to close the header.
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                },200);
            }
        });

        if (isFirstStart) {
            this.drawColumnView();
            this.drawPageView();
        }

        // The post and comment page 1 load 500 ms after setup. weiboLoadData does not start
        // loadingView, so the isStarting check does not block commentLoadData when it runs right
        // after it.
        myHandler.postDelayed(new Runnable(){
            public void run(){
                weiboLoadData();
                commentLoadData(1);
            }
        },500);
    }

    //========================================================ListView 手势操作
    public void checkScrollStatus(){
        // Tells mainScrollView whether it may intercept the gesture. Direction 1 with the outer
        // view at its bottom: the list keeps the gesture (true); before the bottom, the outer view
        // may scroll first. Direction 2 with the list at its top: the outer view may take over;
        // otherwise the list keeps scrolling. Direction 0 changes nothing.
        if(this.gesture_Direction==1){
            if(this.mainScrollView_IsBottom ==1){
                this.mainScrollView.requestDisallowInterceptTouchEvent(true);
            }else{
                this.mainScrollView.requestDisallowInterceptTouchEvent(false);
            }

        }
        if(this.gesture_Direction==2){
            if(this.listView_IsTop ==1){
                this.mainScrollView.requestDisallowInterceptTouchEvent(false);
            }else{
                this.mainScrollView.requestDisallowInterceptTouchEvent(true);
            }
        }
    }
    //=======================================================用户点击头像
    public void userPhotoOnClick(View view){
        // The view's tag must hold the user id; a view without a tag gives null from getTag, and
        // toString then throws.
        String userID=view.getTag().toString();
        Bundle bundle=new Bundle();
        bundle.putString("UserID",userID);
        startFragment(new WeiboUserIndex(),bundle);
    }
    //=======================================================columnButtonColumn栏目
    public void drawColumnView(){
        // Pushes the selected index and titles into the tab bar before reloadData redraws it;
        // weiboLoadDataCall calls this again after rewriting columnNameArr with the counts.
        this.columnButtonColumn.itemSelectedIndex=this.columnIndex;
        this.columnButtonColumn.itemTitleArr=this.columnNameArr;  //自定义标题
        this.columnButtonColumn.setDefault(1);
        this.columnButtonColumn.itemFontColor=getResources().getColorStateList(R.color.selector_btn_darkgray);
        this.columnButtonColumn.itemMoveImage= R.drawable.selector_btn_orange_bottomline;  //背景
        this.columnButtonColumn.reloadData();

        if(this.columnButtonColumn.myButtonColumnListener==null) {//(防止重复设置)
            this.columnButtonColumn.setMyButtonColumnListener(new MyButtonColumnListener() {

                @Override
                public void itemClick(int itemIndex) {
                    // The page moves only when it differs from the tapped tab, so tapping the
                    // current tab does nothing; changeToPage then updates columnIndex and loads
                    // data if needed.
                    if(mainPageScrollView.nowPage!= columnButtonColumn.itemSelectedIndex){
                        mainPageScrollView.selectPage(columnButtonColumn.itemSelectedIndex);
                    }
                }
            });
        }
    }
    //=======================================================panViewGroup
    public void drawPageView(){
        //下面代码主要用来计算屏幕剩余高度
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the platform has no status_bar_height dimension, which
        // leaves the height at 0.
        int resourceId = getResources().getIdentifier("status_bar_height","dimen","android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId); //状态栏高度
        }
        View pageScrollViewRelativeLayout= this.findViewById(R.id.PageScrollViewRelativeLayout);
        ViewGroup.LayoutParams lp=pageScrollViewRelativeLayout.getLayoutParams();
        // Page area height: screenHeight minus 128 is converted by myFunc.dip2px, then the status
        // bar's pixel height is subtracted. Example: a screenHeight of 640 passes 512 to dip2px.
        lp.height=myFunc.dip2px(myContext, MyFunction.screenHeight-128)-statusBarHeight;
        pageScrollViewRelativeLayout.setLayoutParams(lp);

        this.mainPageScrollView =(PageScrollView)this.findViewById(R.id.PageScrollView);
        this.mainPageScrollView.setPageScrollViewListener(new PageScrollViewListener() {
            @Override
            public View viewForPage(int position) {
                // Each page gets a new LinearLayout holding one of the two shared lists; a
                // position other than 0 or 1 comes back empty.
                LinearLayout view= (LinearLayout) mInflater.inflate(R.layout.public_linearlayout, null, false);
                if(position==0){
                    view.addView(commentListView);
                }else if(position==1){
                    view.addView(zanListView);
                }
                return view;
            }

            @Override
            public int totalPage() {
                // Page count follows columnNameArr, which holds two titles both after setup and
                // after each rebuild in weiboLoadDataCall.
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
            public int autoScrollSeconds() {
                return 0;
            }

            @Override
            public void changeToPage(int position) {
                // 自动切换到 index 页时
                if(columnButtonColumn.itemSelectedIndex!=position){
                    columnButtonColumn.selectItem(position);
                }
                columnIndex =position;
                // Lazy load: a page's list is fetched from page 1 the first time it is shown, or
                // again after refreshData has cleared it.
                if(columnIndex ==0 && comment_IsLoadFinish ==0){
                    commentLoadData(1);
                }
                if(columnIndex ==1 && zan_IsLoadFinish ==0){
                    zanLoadData(1);
                }
            }

            @Override
            public void changeViewTag(View view, int oldPosition, int newPosition){
                try{
                    // A page container is being reused for another position, so it is emptied and
                    // given the list for newPosition. A View can have only one parent, so the list
                    // is detached from its current container first, because addView throws
                    // IllegalStateException on a view that already has one. A parent that is not a
                    // LinearLayout fails the cast and ends in the catch.
                    LinearLayout myView=(LinearLayout) view;
                    myView.removeAllViews();
                    if (newPosition==0) {
                        LinearLayout parentLayout=( LinearLayout)commentListView.getParent();
                        if(parentLayout!=null){parentLayout.removeView(commentListView);}
                        myView.addView(commentListView);
                    }else if(newPosition==1){
                        LinearLayout parentLayout=( LinearLayout)zanListView.getParent();
                        if(parentLayout!=null){parentLayout.removeView(zanListView);}
                        myView.addView(zanListView);
                    }
                }catch (Exception e){
                    System.out.println(e);
                }
            }

        });
        this.mainPageScrollView.reloadData();
    }

    @Override
    public void onFragmentManagerBackStackChanged() {
        super.onFragmentManagerBackStackChanged();
        if(this.isTrueVisible()){
            myHandler.postDelayed(new Runnable(){
                public void run() {

                }
            },500);
        }
    }
    //===================================================================广播推送
    private BroadcastReceiver receiverWeiboAdd = null;
    //注册广播
    public void registerWeiboAddBroadcast(){
        try{
            // The null check keeps a second call from registering another receiver; it is called
            // only on the first start and unregistered in onDestroy.
            if(this.receiverWeiboAdd == null){
                this.receiverWeiboAdd = new BroadcastReceiver(){
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if(intent.getAction().equals(broadcastWeiboAdd)){
                            receiveBroadcastWeibo(context,intent);
                        }
                    }

                };
                LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(myContext);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(broadcastWeiboAdd);
                localBroadcastManager.registerReceiver(receiverWeiboAdd,intentFilter);
            }
        }catch(Exception e){}
    }

    @Override
    public void onDestroy() {
        if(this.receiverWeiboAdd != null){
            // Unregisters through the same LocalBroadcastManager singleton used for registration,
            // so the receiver does not outlive the fragment.
            LocalBroadcastManager.getInstance(myContext).unregisterReceiver(receiverWeiboAdd);
        }
        super.onDestroy();
    }

    //处理广播
    protected void receiveBroadcastWeibo(Context context, Intent intent) {
        // Only a Result extra equal to Success causes a reload. A missing extra gives null, so
        // equals throws; the catch prints the stack trace and nothing reloads.
        String result=intent.getStringExtra("Result");
        try {

            if(result.equals("Success")){
                System.out.println("微博数据更新");
                refreshData();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
	//========================================================刷新数据
    public void refreshData(){
        try{
            // With no connection the pull header is closed at once, because no callback will
            // arrive to close it.
            if(!this.myFunc.isEnableInternet(this.myContext)){
                this.dropHUD.showNoNetworkFail();
                if(this.pullRefreshView!=null){this.pullRefreshView.finishRefresh();}
            }else{//刷新列表
                // The post reloads together with page 1 of the visible tab. The hidden tab's rows
                // are cleared and its load flag reset, so changeToPage fetches it again when the
                // user swipes to it.
                weiboLoadData();
                if(this.columnIndex==0) {
                    this.commentLoadData(1);

                    this.zanDataList.clear();
                    this.zan_IsLoadFinish =0;
                }else{
                    this.zanLoadData(1);

                    this.commentDataList.clear();
                    this.comment_IsLoadFinish =0;
                }
            }

        }catch(Exception e){

        }
    }
    //==========================================================加载微博内容
    public void weiboLoadData(){
        if(!this.myFunc.isEnableInternet(this.myContext)){
            this.dropHUD.showNoNetworkFail();
        }else{
            // Skipped while loadingView is running; this method does not start loadingView itself.
            if(!this.loadingView.isStarting){

                ContentValues rowUser=this.user.detail();
                ContentValues requestDataDic=new ContentValues();
                requestDataDic.put("MainUrl", "https://203.0.113.10/");   //主域名
                requestDataDic.put("LessUrl", "https://api.oa-service.example/");   //短域名
                requestDataDic.put("ScriptPath", "api/oa/weibo/WeiboShow.php");
                requestDataDic.put("Token", rowUser.getAsString("Token"));
                requestDataDic.put("WeiboID", this.weiboID);

                // The second argument is the name of the callback method below; keep it identical
                // to weiboLoadDataCall when renaming either one.
                this.apiRequest.get(requestDataDic, "weiboLoadDataCall");


            }
        }
    }

    public void weiboLoadDataCall(final ContentValues requestDataDic,final String returnText) {
        // The reply is handled in a Runnable posted to myHandler, and views are touched only
        // inside it.
        this.myHandler.post(new Runnable() {

            @Override
            public void run() {
                try{
                    // Empty reply text counts as a network failure. JSON without a Result key
                    // shows nothing but still runs the finally block.
                    if(returnText.length()!=0){
                        JSONObject jsonObj=new JSONObject(returnText);
                        if(jsonObj.has("Result")){
                            if(jsonObj.getInt("Result")==1){//Result:1 读取成功

                                // Each RowWeibo field is optional: a view is updated only when its
                                // key is present, so a missing key leaves the previous text in
                                // place.
                                ContentValues rowWeibo=myFunc.jsonObjectToContentValues(jsonObj.getJSONObject("RowWeibo"));
                                // A photo path of 10 characters or fewer counts as absent; a
                                // longer one is appended to a fixed image host prefix.
                                if(rowWeibo.getAsString("UserPhoto")!=null && rowWeibo.getAsString("UserPhoto").length()>10){
                                    RoundImageView userPhoto=(RoundImageView)findViewById(R.id.WeiboShow_UserPhotoImage);
                                    userPhoto.setVisibility(View.VISIBLE);
                                    imageLoader.displayImage(userPhoto, "http://203.0.113.10/"+rowWeibo.getAsString("UserPhoto"), R.drawable.image_default);
                                }
                                if(rowWeibo.getAsString("Name")!=null){
                                    TextView userName=(TextView)findViewById(R.id.WeiboShow_UserNameTextView);
                                    userName.setText(rowWeibo.getAsString("Name"));
                                }
                                if(rowWeibo.getAsString("AddTime")!=null){
                                    TextView addTime=(TextView)findViewById(R.id.WeiboShow_AddTimeTextView);
                                    addTime.setText(rowWeibo.getAsString("AddTime"));
                                }
                                if(rowWeibo.getAsString("Content")!=null){
                                    TextView content=(TextView)findViewById(R.id.WeiboShow_ContentTextView);
                                    content.setText(rowWeibo.getAsString("Content"));
                                }
                                if(rowWeibo.getAsString("UserID")!=null){
                                    // Read again on every load, so the photo button follows the
                                    // latest reply.
                                    userID=rowWeibo.getAsInteger("UserID");
                                }
                                final SquareCenterImageView image=(SquareCenterImageView)findViewById(R.id.WeiboShow_Image);
                                // Uses the same more-than-10-characters rule as the avatar;
                                // otherwise the image is set to GONE so it takes no space.
                                if(rowWeibo.getAsString("Photo")!=null && rowWeibo.getAsString("Photo").length()>10){
                                    final String imgUrl="http://203.0.113.10/"+rowWeibo.getAsString("Photo");
                                    image.setVisibility(View.VISIBLE);
                                    imageLoader.displayImage(image, "http://203.0.113.10/"+rowWeibo.getAsString("Photo"), R.drawable.image_default);
                                    image.setVisibility(View.VISIBLE);
                                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    image.setOnClickListener(new View.OnClickListener() {
                                                                 @Override
                                                                 public void onClick(View v) {
                                                                     // The URL is stored in the tag because imgOnClick
                                                                     // reads it back from there.
                                                                     v.setTag(imgUrl);
                                                                     imgOnClick(v);
                                                                 }
                                                             }
                                    );
                                }else{
                                    image.setVisibility(View.GONE);
                                }
                                // Counts are appended after two spaces. Example: CommentCount 5
                                // makes the comment title its label, two spaces, then 5. A missing
                                // count leaves the bare label.
                                String commentCount="";
                                String zanCount="";
                                if(rowWeibo.getAsString("CommentCount")!=null) {
                                    commentCount="  "+rowWeibo.getAsString("CommentCount");
                                }
                                if(rowWeibo.getAsString("ZanCount")!=null) {
                                    zanCount="  "+rowWeibo.getAsString("ZanCount");
                                }
                                // The tab bar holds this same list, so it is rebuilt in place and
                                // drawColumnView redraws the titles; it still holds two entries,
                                // so the page count does not change.
                                columnNameArr.clear();
                                columnNameArr.add("评论"+commentCount);
                                columnNameArr.add("赞"+zanCount);
                                drawColumnView();

                                // Presence is checked first because ContentValues.getAsBoolean
                                // returns null for a missing key, and unboxing that null in the
                                // condition would throw.
                                if(rowWeibo.getAsString("IsZaned")!=null&&rowWeibo.getAsBoolean("IsZaned")){
                                    bottomView_ZanBtn.setSelected(true);
                                }else{
                                    bottomView_ZanBtn.setSelected(false);
                                }
                                if(rowWeibo.getAsString("IsCommented")!=null&&rowWeibo.getAsBoolean("IsCommented")){
                                    bottomView_CommentBtn.setSelected(true);
                                }else{
                                    bottomView_CommentBtn.setSelected(false);
                                }

                                //====滚动到评论
                                if(defaultToComment ==1){//默认打开评论
                                    // Delayed 200 ms so the tab bar has a laid-out position. The
                                    // scroll jumps to columnButtonColumn's top, then
                                    // smooth-scrolls by the top of ColumnButtonColumnView; any
                                    // failure, such as a missing view, is ignored.
                                    myHandler.postDelayed(new Runnable(){
                                        public void run(){
                                            try{
                                                View columnButtonColumnView=findViewById(R.id.ColumnButtonColumnView);

                                                mainScrollView.scrollTo(0,columnButtonColumn.getTop());
                                                mainScrollView.smoothScrollBy(0,columnButtonColumnView.getTop());
                                            }catch(Exception e){
                                            }
                                        }
                                    },200);
                                    defaultToComment =0;
                                }

                            }else if(jsonObj.getInt("Result")==-1){//未登录
                                // Result -1 clears the stored user data and hands fragmentManager
                                // to checkLogin; any other Result shows the server's Message.
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            }else{
                                dropHUD.showFailText(jsonObj.getString("Message"));
                            }
                        }
                    }else{
                        dropHUD.showNetworkFail();
                    }

                }catch(Exception e){
                    System.out.println("loadDataCall Exception A:"+e);
                }finally {
                    // Runs on every outcome: closes the pull header and stops loadingView if it is
                    // running.
                    pullRefreshView.finishRefresh();
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }

	//==========================================================分页:评论
    public void commentLoadNextPage(){
        try{
            // The next page number comes from commentAdapter, into which commentLoadDataCall
            // writes each reply's PageArr.
            if(commentAdapter.hasNextPage()){
                this.commentLoadData(commentAdapter.getNextPage());
            }
        }catch (Exception e){
        }
    }
    //加载评论
    public void commentLoadData(int page){
        if(!this.myFunc.isEnableInternet(this.myContext)){
            this.dropHUD.showNoNetworkFail();
        }else{
            // A request made while loadingView runs is dropped with no retry; this keeps repeated
            // onScroll calls at the end of the list from sending the same page twice.
            if(!this.loadingView.isStarting){

                ContentValues rowUser=this.user.detail();
                ContentValues requestDataDic=new ContentValues();
                requestDataDic.put("MainUrl", "https://203.0.113.10/");   //主域名
                requestDataDic.put("LessUrl", "https://api.oa-service.example/");   //短域名
                requestDataDic.put("ScriptPath", "api/oa/weibo/WeiboCommentList.php");
                requestDataDic.put("Token", rowUser.getAsString("Token"));
                requestDataDic.put("Page", page);
                // Ten rows per page, for both comments and zan.
                requestDataDic.put("PageSize", 10);
                requestDataDic.put("SearchKey_WeiboID", this.weiboID);

                this.apiRequest.get(requestDataDic, "commentLoadDataCall");

                // The animation starts after the request is queued; commentLoadDataCall's finally
                // stops it.
                this.loadingView.startAnimation();
            }
        }
    }

    public void commentLoadDataCall(final ContentValues requestDataDic,final String returnText) {
        this.myHandler.post(new Runnable() {

            @Override
            public void run() {
                try{
                    if(returnText.length()!=0){
                        JSONObject jsonObj=new JSONObject(returnText);
                        if(jsonObj.has("Result")){
                            if(jsonObj.getInt("Result")==1){//Result:1 读取成功
                                JSONArray resultArr=jsonObj.getJSONArray("ResultArr");
                                commentAdapter.pageArr=myFunc.jsonObjectToContentValues(jsonObj.getJSONObject("PageArr"));

                                // A page-1 reply, from the first load or a refresh, replaces the
                                // rows; later pages add to them. The page number is read from the
                                // PageArr stored just above.
                                if(commentAdapter.getThisPage()==1){
                                    commentDataList.clear();
                                }
                                for(int i=0;i< resultArr.length();i++){
                                    ContentValues row=myFunc.jsonObjectToContentValues(resultArr.getJSONObject(i));
                                    // Each row goes through the adapter's checkAndWriteToArr
                                    // rather than a plain add.
                                    commentAdapter.checkAndWriteToArr(commentDataList,row);
                                }
                                commentAdapter.setList(commentDataList);
                                commentAdapter.notifyDataSetChanged();//刷新
                            }else if(jsonObj.getInt("Result")==-1){//未登录
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            }else{
                                dropHUD.showFailText(jsonObj.getString("Message"));
                            }
                        }
                    }else{
                        dropHUD.showNetworkFail();
                    }

                }catch(Exception e){
                    System.out.println("loadDataCall Exception A:"+e);
                }finally {
                    pullRefreshView.finishRefresh();
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                    // Marked loaded even when the request failed, so changeToPage does not retry
                    // it; only refreshData resets the flag.
                    comment_IsLoadFinish =1;
                }
            }
        });
    }
	//==========================================================分页:赞
    public void zanLoadNextPage(){
        try{
            if(zanAdapter.hasNextPage()){
                // The next page number comes from zanAdapter, which zanLoadDataCall updates with
                // each reply's PageArr.
                zanLoadData(zanAdapter.getNextPage());
            }
        }catch (Exception e){

        }
    }
    //加载数据
    public void zanLoadData(int page){
        if(!this.myFunc.isEnableInternet(this.myContext)){
            this.dropHUD.showNoNetworkFail();
        }else{
            // Same drop-while-loading rule as commentLoadData.
            if(!this.loadingView.isStarting){

                ContentValues rowUser=this.user.detail();
                ContentValues requestDataDic=new ContentValues();
                requestDataDic.put("MainUrl", "https://203.0.113.10/");   //主域名
                requestDataDic.put("LessUrl", "https://api.oa-service.example/");   //短域名
                requestDataDic.put("ScriptPath", "api/oa/weibo/WeiboZanList.php");
                requestDataDic.put("Token", rowUser.getAsString("Token"));
                requestDataDic.put("Page", page);
                requestDataDic.put("PageSize", 10);
                requestDataDic.put("SearchKey_WeiboID", this.weiboID);

                this.apiRequest.get(requestDataDic, "zanLoadDataCall");

                this.loadingView.startAnimation();
            }
        }
    }

    public void zanLoadDataCall(final ContentValues requestDataDic,final String returnText) {
        this.myHandler.post(new Runnable() {

            @Override
            public void run() {
                try{
                    if(returnText.length()!=0){
                        JSONObject jsonObj=new JSONObject(returnText);
                        if(jsonObj.has("Result")){
                            if(jsonObj.getInt("Result")==1){//Result:1 读取成功
                                JSONArray resultArr=jsonObj.getJSONArray("ResultArr");
                                zanAdapter.pageArr=myFunc.jsonObjectToContentValues(jsonObj.getJSONObject("PageArr"));

                                // Same page-1 replace rule as the comment list.
                                if(zanAdapter.getThisPage()==1){
                                    zanDataList.clear();
                                }
                                for(int i=0;i< resultArr.length();i++){
                                    ContentValues row=myFunc.jsonObjectToContentValues(resultArr.getJSONObject(i));
                                    zanAdapter.checkAndWriteToArr(zanDataList,row);
                                }
                                zanAdapter.setList(zanDataList);
                                zanAdapter.notifyDataSetChanged();//刷新
                            }else if(jsonObj.getInt("Result")==-1){//未登录
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            }else{
                                dropHUD.showFailText(jsonObj.getString("Message"));
                            }
                        }
                    }else{
                        dropHUD.showNetworkFail();
                    }

                }catch(Exception e){
                    System.out.println("loadDataCall Exception A:"+e);
                }finally {
                    pullRefreshView.finishRefresh();
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                    // Set on every outcome, as with comment_IsLoadFinish.
                    zan_IsLoadFinish =1;
                }
            }
        });
    }
    //点赞
    public void weiboZanBtnOnClick(){
        // A user who is not logged in gets no response to the tap. Unlike the list loads, this
        // sends even while loadingView runs and does not check the network first.
        if(this.user.isLogin()){
            try{
                ContentValues rowUser=this.user.detail();
                ContentValues requestDataDic=new ContentValues();
                requestDataDic.put("MainUrl", "https://203.0.113.10/");   //主域名
                requestDataDic.put("LessUrl", "https://api.oa-service.example/");   //短域名
                requestDataDic.put("ScriptPath", "api/oa/weibo/WeiboZan.php");
                requestDataDic.put("Token", rowUser.getAsString("Token"));
                // WeiboID is sent as a string here, while the load requests put the int.
                requestDataDic.put("WeiboID", this.weiboID+"");

                this.apiRequest.post(requestDataDic, "weiboZanBtnOnClickCall");

                this.loadingView.startAnimation();
            }catch(Exception e){

            }
        }
    }

    public void weiboZanBtnOnClickCall(final ContentValues requestDataDic,final String returnText) {
        this.myHandler.post(new Runnable() {
            @Override
            public void run() {
                // The animation is stopped before anything is parsed, so every path, including an
                // unreadable reply, ends it.
                loadingView.stopAnimation();
                if(returnText.length()!=0){
                    try{
                        JSONObject jsonObj=new JSONObject(returnText);
                        if(jsonObj.has("Result")){
                            if(jsonObj.getInt("Result")==1){//Result:1 读取成功
                                // The broadcast goes out only when the reply contains RowWeibo; it
                                // carries Result Success and the raw reply as ResultStr. The zan
                                // button's selected state is not set here; it follows IsZaned the
                                // next time weiboLoadDataCall runs.
                                if(jsonObj.has("RowWeibo")){
                                    Intent intent=new Intent();
                                    intent.setAction(broadcastWeiboAdd);
                                    intent.putExtra("Result", "Success");

                                    intent.putExtra("ResultStr", returnText);//json string
                                    sendBroadcast(intent);
                                }

                            }else if(jsonObj.getInt("Result")==-1){//未登录
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            }else{
                                dropHUD.showFailText(jsonObj.getString("Message"));
                            }
                        }
                    }catch(JSONException e){

                    }
                }else{
                    dropHUD.showNetworkFail();
                }

            }
        });
    }

	//==========================================================评论操作
    public void submitBtnClick(){
        if(this.user.isLogin()){
            // Empty text shows a prompt and focuses the field; otherwise a confirm dialog appears,
            // and only its positive button calls submitComment. A user who is not logged in gets
            // no response.
            if(this.commentContentEditText.getText().length()==0){
                this.dropHUD.showFailText("请输入评论内容！");
                commentContentEditText.requestFocus();
            }else {
                MyDialog dialog =new MyDialog.Builder(myContext)
                        .setTitle("操作提示")
                        .setMessage("确认提交？")
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        submitComment();
                                    }
                                })
                        .create();
                dialog.show();
            }
        }
    }
    //提交评论
    public void submitComment(){
        if(!this.myFunc.isEnableInternet(this.myContext)){
            this.dropHUD.showNoNetworkFail();
        }else{
            if(!this.loadingView.isStarting){

                ContentValues rowUser=this.user.detail();
                ContentValues requestDataDic=new ContentValues();
                requestDataDic.put("MainUrl", "https://203.0.113.10/");   //主域名
                requestDataDic.put("LessUrl", "https://api.oa-service.example/");   //短域名
                requestDataDic.put("ScriptPath", "api/oa/weibo/WeiboCommentAdd.php");
                requestDataDic.put("Token", rowUser.getAsString("Token"));
                // The text is sent as typed, with no trimming, so text made only of spaces passes
                // the length check in submitBtnClick.
                requestDataDic.put("Content", this.commentContentEditText.getText().toString());
                requestDataDic.put("WeiboID", this.weiboID);

                this.apiRequest.post(requestDataDic, "submitDataCall");

                this.loadingView.startAnimation();
            }
        }
    }

    public void submitDataCall(final ContentValues requestDataDic,final String returnText) {
        this.myHandler.post(new Runnable() {

            @Override
            public void run() {
                try{
                    if(returnText.length()!=0){
                        JSONObject jsonObj=new JSONObject(returnText);
                        if(jsonObj.has("Result")){
                            if(jsonObj.getInt("Result")==1){//Result:1 提交成功
                                // loadingView is stopped before refreshData because
                                // commentLoadData and zanLoadData drop requests while it runs;
                                // without this the reload would be skipped.
                                loadingView.stopAnimation();

                                // The field is cleared and the panel closed only on success, so a
                                // failed submit keeps the typed text.
                                commentContentEditText.setText("");

                                closeAddView();
                                refreshData();

                                // Sends the same Success broadcast as a successful zan, with the
                                // raw reply as ResultStr.
                                Intent intent=new Intent();
                                intent.setAction(broadcastWeiboAdd);
                                intent.putExtra("Result", "Success");

                                intent.putExtra("ResultStr", returnText);//json string
                                sendBroadcast(intent);
                            }else if(jsonObj.getInt("Result")==-1){//未登录
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            }else{
                                dropHUD.showFailText(jsonObj.getString("Message"));
                            }
                        }
                    }else{
                        dropHUD.showNetworkFail();
                    }

                }catch(Exception e){
                    System.out.println("submitDataCall Exception A:"+e);
                }finally {
                    pullRefreshView.finishRefresh();
                    if (loadingView.isStarting) {
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }
    //==========================================================评论view操作
    public void showAddView(){
        try{
            // Slides the panel in only when it is hidden; when it is already visible, only the
            // flag is set.
            int visibility=this.commentAddView.getVisibility();
            if (visibility==View.GONE || visibility==View.INVISIBLE) {
                commentAddViewAnimation(0);
            }

            this.commentAddViewShowStatus =true;
        } catch (Exception e) {
            System.out.println("showView Exception:" + e);
        }
    }

    public void closeAddView(){
        try {
            int visibility=this.commentAddView.getVisibility();
            if (visibility==View.VISIBLE && this.commentAddViewShowStatus) {
                commentAddViewAnimation(1);
            }
            this.commentAddViewShowStatus =false;
            // The keyboard is hidden in every case, even when no animation runs.
            hideKeyboard();
        } catch (Exception e) {
            System.out.println("hideView Exception:" + e);
        }
    }

    public void commentAddViewAnimation(final int moveKind){
        try {
            //屏幕动画计算
            float kbHeight=this.commentAddView.getHeight();
            float fromY=0;
            float toY=0;
            if(moveKind==1){//收起
                fromY=0; toY=kbHeight;
            }else{//弹起
                fromY=kbHeight; toY=0;
            }
            TranslateAnimation translateAnim = new TranslateAnimation(0,0,fromY,toY);
            translateAnim.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationEnd(Animation arg0) {
                    try{
                        commentAddView.clearAnimation();
                        // Visibility changes only when the slide ends; fillAfter holds the end
                        // position until clearAnimation runs here.
                        if(moveKind==1){//收起
                            commentAddView.setVisibility(View.INVISIBLE);
                        }else{
                            commentAddView.setVisibility(View.VISIBLE);
                        }
                    }catch(Exception e){
                    }
                }
                @Override
                public void onAnimationRepeat(Animation arg0) { }
                @Override
                public void onAnimationStart(Animation arg0) { }
            });
            AnimationSet animationSet = new AnimationSet(true);
            // Plays once and lasts 200 ms.
            translateAnim.setDuration(200);
            translateAnim.setRepeatCount(0);
            translateAnim.setFillAfter(true);
            translateAnim.setFillEnabled(true);
            animationSet.addAnimation(translateAnim);

            commentAddView.startAnimation(animationSet);
        } catch (Exception e) {
            System.out.println("keyboardAnimation Exception:" + e);
        }
    }

    public void imgOnClick(View sender){
        SquareCenterImageView image=(SquareCenterImageView)sender;
        // The tag must carry the image URL; the image listener in weiboLoadDataCall sets it just
        // before calling this method.
        final String imgUrl=sender.getTag().toString();

        Intent intent=new Intent();
        intent.setClass(this.myContext, SpaceImageDetailActivity.class);

        //坐标信息
        int[] location = new int[2];
        // getLocationOnScreen fills the x and y of the image's top-left corner; these, the image's
        // width and height, and the URL go to SpaceImageDetailActivity.
        image.getLocationOnScreen(location);

        intent.putExtra("locationX",location[0]);
        intent.putExtra("locationY",location[1]);
        intent.putExtra("width",image.getWidth());
        intent.putExtra("height",image.getHeight());
        intent.putExtra("imgUrl", imgUrl);

        this.startActivity(intent);
    }
}
