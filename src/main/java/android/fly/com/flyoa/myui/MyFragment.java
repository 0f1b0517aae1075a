/*
 * Base fragment for app pages; it wires shared helpers, navigation, keyboard control, local
 * broadcasts and link routing. The first onActivityCreated captures the fragment manager, host
 * context, inflater and the APIRequest, Config and User helpers, and registers a back-stack
 * listener. Each later call only rebinds the optional views. startFragment adds pages into
 * IndexPageFrameLayout, tagging both the fragment and its back-stack entry with the class name;
 * isTrueVisible and openLinkUrl rely on that tag. isFirstStart is shared by onActivityCreated and
 * onResume, and onResume clears it after passing any LinkUrl argument to openByLinkUrl.
 */
package android.fly.com.flyoa.myui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.inc.MyHandler;
import android.fly.com.flyoa.index.Index;
import android.fly.com.flyoa.mode.APIRequest;
import android.fly.com.flyoa.mode.Config;
import android.fly.com.flyoa.mode.User;
import android.fly.com.flyoa.myview.DropHUD;
import android.fly.com.flyoa.myview.LoadingView;
import android.fly.com.flyoa.myview.MyNumKeyboard;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

public class MyFragment extends Fragment {
    /**
     * Action strings that registerBroadcast filters on; senders must use these exact values for
     * the matching hook to run.
     */
    public static final String broadcastActionUserLogin = "android.fly.com.flyoa.UserLogin";
    public static final String broadcastActionUserMessageReply = "android.fly.com.flyoa.UserMessageReply";

    public FragmentManager fragmentManager;
    /**
     * Set by startFragment on the new page to the page that opened it.
     */
    public MyFragment fromFragment = null;
    public Boolean isNeedToRefresh = false;

    public Context myContext = null;
    public LayoutInflater mInflater;
    public MyFunction myFunc = new MyFunction();
    public MyHandler myHandler = new MyHandler();

    public APIRequest apiRequest = null;
    public Config config = null;
    public User user = null;

    public DropHUD dropHUD = null;
    public LoadingView loadingView = null;
    public MyNumKeyboard myNumKeyboard = null;

    /**
     * Cleared by the first onResume, so a later onActivityCreated on the same instance skips the
     * helper setup and listener registration.
     */
    public boolean isFirstStart = true;
    /**
     * Created on the first registerBroadcast call and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = null;
    private FragmentManager.OnBackStackChangedListener onBackStackChangedListener = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            if (isFirstStart) {
                fragmentManager = getFragmentManager();
                myContext = getActivity();
                mInflater = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                apiRequest = new APIRequest(myContext, MyFragment.this);
                config = new Config(myContext);
                user = new User(myContext);

                // Kept in a field so onDestroy can remove this same listener instance.
                onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener(){
                    public void onBackStackChanged(){
                        //后退变化回调
                        MyFragment.this.onFragmentManagerBackStackChanged();
                    }
                };
                fragmentManager.addOnBackStackChangedListener(onBackStackChangedListener);
            }

            // Each view is bound only when the layout contains it; otherwise the field stays null,
            // so subclasses must null-check before use.
            if (MyFragment.this.findViewById(R.id.DropHUD) != null) {
                dropHUD = (DropHUD) findViewById(R.id.DropHUD);
            }
            if (MyFragment.this.findViewById(R.id.LoadingView) != null) {
                loadingView = (LoadingView) findViewById(R.id.LoadingView);
                loadingView.setText("数据加载中...");
            }
            if (MyFragment.this.findViewById(R.id.mynumkeyboard) != null) {
                myNumKeyboard = new MyNumKeyboard(myContext, MyFragment.this.getView());
            }
        } catch(Exception e){System.out.println(e);}
    }

    /**
     * Only a back key press is passed to onBackPressed; every other key reports not handled (true),
     * so Index does the default.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = true;
        // An ACTION_UP back key also falls through and returns true.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return onBackPressed();
            }
        }
        return isHandle;
    }
    /**
     * Subclasses override this; returning true means not handled, and Index then pops the back
     * stack or leaves the app; a page that closes itself returns false.
     */
    public boolean onBackPressed(){
        return true;
    }

    @Override
    public void onDestroy() {
        try {
            // If setup never ran, fragmentManager is null; the exception is swallowed and
            // super.onDestroy still runs.
            fragmentManager.removeOnBackStackChangedListener(onBackStackChangedListener);

            if (receiver != null) {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(myContext);
                localBroadcastManager.unregisterReceiver(receiver);
            }
        } catch(Exception e){}

        super.onDestroy();
    }
    public void onFragmentManagerBackStackChanged(){

    }

    /**
     * Fragment自身有isVisible函数，该函数并非准确，只能验判当前Fragment是否可见状态
     */
    public boolean isTrueVisible() {
        try {
            // Fragments are added, not replaced, so a page under a newer one still reports
            // isVisible; the back stack top decides. For example, if page A starts page B, the top
            // entry is B's class name, so A returns false.
            if (MyFragment.this.isVisible()) {
                // An empty back stack means no page has been pushed, so a visible fragment counts
                // as on top.
                if (fragmentManager.getBackStackEntryCount() == 0)
                    return true;
                else {
                    FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
                    String tag = backEntry.getName();

                    if (tag.equals(MyFragment.this.getClass().getName()))
                        return true;
                }
            }
        } catch(Exception e){}

        return false;
    }
    /**
     * getView is null before the view is created or after it is destroyed, which throws here;
     * callers in this class catch that.
     */
    public View findViewById(int resourceId) {
        return MyFragment.this.getView().findViewById(resourceId);
    }

    /**
     * 设置页面标题
     */
    public TextView setNavigationTitle(String pageTitle) {
        TextView titleView = null;
        try {
            // Returns null when the layout has no PageTitle view or the lookup throws.
            titleView = (TextView) MyFragment.this.findViewById(R.id.PageTitle);

            if (titleView != null)
                titleView.setText(pageTitle);
        } catch(Exception e){
            titleView = null;
        }
        return titleView;
    }
    /**
     * 设置页面标题，并添加一个标题旁边的小按钮
     */
    public Button setNavigationTitle(String pageTitle, String subTitle) {
        Button actionButton = null;
        try {
            actionButton = (Button) MyFragment.this.findViewById(R.id.PageActionButton);
            TextView actionTitleTextView = (TextView) MyFragment.this.findViewById(R.id.PageActionTitle);
            ImageView actionHoverImageView = (ImageView) MyFragment.this.findViewById(R.id.PageActionImage);

            // subTitle null or "up" shows the down icon with tag 0; any other value shows the up
            // icon with tag 1.
            if (subTitle == null || subTitle.equals("up")) {
                actionHoverImageView.setBackgroundResource(R.drawable.down);
                actionButton.setTag(0);
            } else {
                actionHoverImageView.setBackgroundResource(R.drawable.up);
                actionButton.setTag(1);
            }
            actionTitleTextView.setText(pageTitle);

            // With a non-null subTitle, the icon rotates 180 degrees over 400 ms and keeps its end
            // angle. When the rotation ends the tag flips: "up" goes 0 to 1, "down" goes 1 to 0,
            // and null keeps 0 with no animation.
            if (subTitle != null) {
                //Animation_Rotate
                RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(400);
                rotateAnimation.setFillAfter(true);// 设置完成后不恢复初始化
                final Button myActionButton = actionButton;
                rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        int buttonTag = Integer.parseInt(myActionButton.getTag().toString());
                        myActionButton.setTag(buttonTag == 1 ? 0 : 1);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                actionHoverImageView.startAnimation(rotateAnimation);
            }
        } catch(Exception e){
            // A missing button, title or image view throws on use, so the caller gets null.
            actionButton = null;
        }
        return actionButton;
    }

    /**
     * 设置默认返回按钮
     */
    public Button setBackButtonDefault() {
        Button btnPageLeft = null;
        try {
            btnPageLeft = (Button) MyFragment.this.findViewById(R.id.PageLeftBtn);
            btnPageLeft.setVisibility(View.VISIBLE);
            // The click closes the page with the animated pop.
            btnPageLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyFragment.this.closeFragment();
                }
            });
        } catch(Exception e){
            btnPageLeft = null;
        }
        return btnPageLeft;
    }

    public void showKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput toggles instead of forcing, so calling this while the keyboard is
            // shown can hide it.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception e) {}
    }
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses this fragment's window token; with no view the call throws and is ignored.
            imm.hideSoftInputFromWindow(MyFragment.this.getView().getWindowToken(), 0);
        } catch (Exception e) {}
    }

    public void registerBroadcast() {
        try {
            // Repeated calls register only once per instance.
            if (receiver == null) {
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();

                        // Dispatches by action to the overridable hooks; any other action is
                        // ignored.
                        if (action.equals(broadcastActionUserLogin)) {
                            MyFragment.this.receiveBroadcastUserLogin(context, intent);
                        } else if (action.equals(broadcastActionUserMessageReply)) {
                            MyFragment.this.receiveBroadcastUserMessageReply(context, intent);
                        }
                    }
                };

                // LocalBroadcastManager delivers only within this process. Every registered page,
                // including the sender, receives a matching broadcast.
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(myContext);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(broadcastActionUserLogin);
                intentFilter.addAction(broadcastActionUserMessageReply);
                lbm.registerReceiver(receiver, intentFilter);
            }
        } catch (Exception e) {}
    }

    /**
     * Empty hooks that subclasses override; they run only after registerBroadcast.
     */
    protected void receiveBroadcastUserLogin(Context context, Intent intent){ }
    protected void receiveBroadcastUserMessageReply(Context context, Intent intent){ }

    public void sendBroadcast(Intent intent) {
        try {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(myContext);
            lbm.sendBroadcast(intent);
        } catch (Exception e) {}
    }

    /**
     * 启动新的Fragment
     */
    public void startFragment(MyFragment toFragment) {
        // Default: slide animation (kind 1), no arguments, and no second copy of the same class.
        startFragment(toFragment, null, 1, false);
    }
    public void startFragment(MyFragment toFragment, Bundle binder) {
        startFragment(toFragment, binder, 1, false);
    }
    public void startFragment(MyFragment toFragment, Bundle binder, Integer animation_Kind, Boolean isAllowRepeat) {
        try{
            // Skips the start when a fragment tagged with the same class name already exists,
            // unless isAllowRepeat is true.
            if(fragmentManager.findFragmentByTag(toFragment.getClass().getName()) == null || isAllowRepeat) {
                if (binder != null)
                    toFragment.setArguments(binder);

                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // Kind 2 uses the bottom enter/exit animations; every other value uses the side
                // slide.
                if (animation_Kind == 2) {
                    transaction.setCustomAnimations(
                            R.anim.bottom_enter, R.anim.bottom_exit,
                            R.anim.bottom_enter, R.anim.bottom_exit
                    );
                } else {
                    transaction.setCustomAnimations(
                            R.anim.anim_enter, R.anim.back_exit,
                            R.anim.anim_enter, R.anim.back_exit
                    );
                }
                toFragment.fromFragment = MyFragment.this;
                // The back-stack entry name matches the tag, which isTrueVisible compares against.
                transaction.addToBackStack(toFragment.getClass().getName());
                // add keeps the previous page beneath the new one instead of replacing it.
                transaction.add(R.id.IndexPageFrameLayout, toFragment, toFragment.getClass().getName());
                // Allows committing even after the activity state has been saved.
                transaction.commitAllowingStateLoss();
            }
        } catch(Exception e){
            System.out.println("startFragment Exception" + e);
        }
    }

    public void closeFragment(){
        closeFragment(true);
    }
    public void closeFragment(Boolean isAnim) {
        // Hides the keyboard first, while this page's window token is still available.
        hideKeyboard();
        try{
            if (!isAnim) {
                // Without animation, this fragment is removed in its own transaction and then the
                // back stack is popped synchronously.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(MyFragment.this);
                transaction.commitAllowingStateLoss();
                fragmentManager.popBackStackImmediate();
            } else {
                // popBackStack runs asynchronously and pops the top entry, which is this page only
                // when it was the last one started.
                fragmentManager.popBackStack();
            }
        } catch(Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            if (isFirstStart) {
                isFirstStart = false;
                // With no arguments this is null; the exception is swallowed and nothing opens.
                Bundle bundle = this.getArguments();
                if (bundle.containsKey("LinkUrl")) {
                    // LinkUrl holds the JSON text stored by openLinkUrl, which is parsed here and
                    // handed to the page's openByLinkUrl.
                    JSONObject linkUrlDic = new JSONObject(bundle.getString("LinkUrl"));
                    openByLinkUrl(linkUrlDic);
                }
            }
        } catch (Exception e) {}
    }

    public void openLinkUrl(String linkUrl) {
        try {
            System.out.println(linkUrl);
            // A link containing "http" but not "ontroller" opens in an external viewer. A URL
            // carrying a controller JSON is routed inside the app.
            if (linkUrl.indexOf("http") != -1 && linkUrl.contains("ontroller") == false) {
                Uri uri = Uri.parse(linkUrl);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            } else {
                // Backslashes are stripped unless the text contains a literal backslash-n
                // sequence.
                if (linkUrl.indexOf("\\n") == -1) {
                    linkUrl = linkUrl.replace("\\", "");
                }
                // Decodes braces and quotes and capitalises every "controller", including any
                // inside values. For example, %7B%22controller%22:%22Foo%22%7D becomes
                // {"Controller":"Foo"}.
                linkUrl = linkUrl
                        .replace("%7B", "{")
                        .replace("%22", "\"").replace("&quot;", "\"")
                        .replace("%7D", "}")
                        .replace("controller", "Controller");

                // Keeps the text from the first opening brace through the last closing brace.
                // Without a brace, substring throws and the catch logs it.
                linkUrl = linkUrl.substring(linkUrl.indexOf("{"), linkUrl.lastIndexOf("}")+1);//截取花括号内的JSON
                JSONObject dic = new JSONObject(linkUrl);
                final Class<?> targetClass = myFunc.findClass(dic.getString("Controller"));

                if (myContext != null) {
                    // The host activity is expected to be Index; any other host makes the cast
                    // throw.
                    Index index = (Index) myContext;

                    // A target equal to the host activity class opens nothing.
                    if (targetClass.equals(index.getClass())) {
                        return;
                    }
                    // A target that is one of Index's tab classes switches to that tab instead of
                    // pushing a new page.
                    for(int i=0; i<index.mFragmentArray.length; i++) {
                        if (targetClass.equals(index.mFragmentArray[i])) {
                            index.mTabHost.setCurrentTab(i);

                            // The lookup runs 500 ms later, and the tab root is then found by its
                            // class-name tag. If none exists, the link is dropped.
                            myHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        if (fragmentManager != null) {
                                            // The tab root is tagged with its class name.
                                            MyFragment myFragment = (MyFragment) fragmentManager.findFragmentByTag(targetClass.getName());
                                            if (myFragment != null) {
                                                myFragment.openByLinkUrl(dic);
                                                return;
                                            }
                                        }
                                    }catch(Exception e){}
                                }
                            }, 500);

                            return;
                        }
                    }
                }

                // Otherwise a new instance is created with a no-argument constructor and started
                // with the JSON. Its first onResume passes the JSON to openByLinkUrl.
                Bundle bd = new Bundle();
                bd.putString("LinkUrl", linkUrl);
                MyFragment myFragment = (MyFragment) targetClass.newInstance();
                startFragment(myFragment, bd);
            }
        } catch (Exception e) {
            System.out.println("openLinkUrl Exception"+e);
        }
    }

    /**
     * Hook that receives the parsed link JSON, from onResume or from the tab path in openLinkUrl;
     * the default does nothing.
     */
    public void openByLinkUrl(JSONObject linkUrlDic) {}
}
