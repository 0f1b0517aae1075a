package android.fly.com.flyoa.index;

import android.fly.com.flyoa.R;
import android.fly.com.flyoa.contactbook.Contactbook;
import android.fly.com.flyoa.homepage.HomePage;
import android.fly.com.flyoa.inc.MyFunction;
import android.fly.com.flyoa.mode.User;
import android.fly.com.flyoa.myui.MyFragment;
import android.fly.com.flyoa.user.UserIndex;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * The app's start: the tab roots under a tab bar, and over them R.id.IndexPageFrameLayout, where
 * every page is pushed and the login page shows.
 */
public class Index extends FragmentActivity {
    /**
     * The array order is the tab order. Each class name is both the tab's tag and its fragment's
     * tag.
     */
    public Class<?>[] mFragmentArray = {HomePage.class, Contactbook.class, UserIndex.class};
    /**
     * Labels are matched to mFragmentArray by index, so both arrays must be the same length.
     */
    private String[] mTextArray = {"主页", "联系人", "我"};
    public TabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The size is in dp; for example, 1080 px at density 3.0 gives 360.
        MyFunction.screenWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
        MyFunction.screenHeight = (int) (displayMetrics.heightPixels / displayMetrics.density);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        for (int i = 0; i < mFragmentArray.length; i++) {
            TextView indicator = (TextView) getLayoutInflater().inflate(R.layout.index_tab, mTabHost.getTabWidget(), false);
            indicator.setText(mTextArray[i]);
            mTabHost.addTab(mTabHost.newTabSpec(mFragmentArray[i].getName()).setIndicator(indicator)
                    .setContent(new TabHost.TabContentFactory() {
                        public View createTabContent(String tag) {
                            return new View(Index.this);
                        }
                    }));
        }
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                showTab(tabId);
            }
        });
        // The listener is set after the tabs were added, so the first tab is shown here directly.
        if (mFragmentArray.length > 0) {
            showTab(mFragmentArray[0].getName());
        }

        // This runs after the tabs are set up, so the login page comes above them.
        new User(this).checkLogin(getSupportFragmentManager());
    }

    /**
     * Shows the tab root tagged tabId, adding it the first time, and hides the others; the pages
     * pushed over the tabs close, so the tab is what shows. A tab change is kept out of the back
     * stack.
     */
    private void showTab(String tabId) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // A null name with INCLUSIVE pops every back-stack entry.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Class<?> fragmentClass : mFragmentArray) {
                Fragment fragment = fragmentManager.findFragmentByTag(fragmentClass.getName());
                if (fragmentClass.getName().equals(tabId)) {
                    if (fragment == null) {
                        // Each tab class needs a public no-argument constructor.
                        transaction.add(R.id.IndexTabFrameLayout, (Fragment) fragmentClass.newInstance(), tabId);
                    } else {
                        transaction.show(fragment);
                    }
                } else if (fragment != null) {
                    transaction.hide(fragment);
                }
            }
            // This commit doesn't throw after the state is saved. Running it at once lets
            // topFragment see the new tab right away.
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            System.out.println("Index showTab Exception:" + e);
        }
    }

    /**
     * The page on top: the last back-stack entry's page, else the current tab root.
     */
    private MyFragment topFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = null;
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            // Pages pushed over the tabs must name their back-stack entry with their fragment tag,
            // or they are not found here.
            fragment = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(count - 1).getName());
        }
        if (fragment == null && mFragmentArray.length > 0) {
            // The current tab index is also the index into mFragmentArray.
            fragment = fragmentManager.findFragmentByTag(mFragmentArray[mTabHost.getCurrentTab()].getName());
        }
        // Every page must be a MyFragment, or this cast throws.
        return (MyFragment) fragment;
    }

    /**
     * The page on top gets the key first; its true means not handled, and the default follows:
     * back pops the back stack, or leaves the app at a tab root.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MyFragment topFragment = topFragment();
        // A false answer means the page handled the key, so it is consumed.
        if (topFragment != null && !topFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
