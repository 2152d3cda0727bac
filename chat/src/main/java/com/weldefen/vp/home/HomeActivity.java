/*
 * Hosts the home screen and shows one of two fragments: the logged-in page when the account
 * reports both phone login and a logged-in state, otherwise the visitor page. onCreate hands the
 * launch extras to the chosen fragment as arguments. A login-state event swaps the fragments, and
 * onNewIntent passes new extras to the current fragment.
 */
package com.weldefen.vp.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.weldefen.event.EventPhoneLoginStateChanged;
import com.weldefen.data.account.AccountManager;
import com.weldefen.data.init.DataInitializer;
import com.weldefen.data.entity.GoHomePageParams;
import com.weldefen.vp.home.logged.LoggedHomeFragment;
import com.weldefen.vp.home.visitor.VisitorHomeFragment;

/**
 * 描述: 首页Activity
 */
public class HomeActivity extends BaseActivity {

    private LoggedHomeFragment loggedFragment;//已登录首页
    private VisitorHomeFragment visitorFragment;//游客模式首页
    private BaseHomeFragment currentFragment;

    /**
     * Extras of the latest intent, refreshed in onCreate and onNewIntent; null when the intent
     * carries none.
     */
    private Bundle intentExtras = null;

    private void readIntentExtras() {
        intentExtras = getIntent().getExtras();
    }

    /**
     * 打开首页
     */
    public static void start(Context context, GoHomePageParams entity) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(GoHomePageParams.GO_MAIN_PAGE_ENTITY, entity);
        ActivityUtils.startActivity(context, HomeActivity.class, bundle);
    }

    /**
     * Hides both known fragments and then shows or adds the target, so at most one of them is
     * visible. currentFragment is updated even though the transaction is committed asynchronously.
     */
    private void showFragment(BaseHomeFragment tab, Bundle intentExtras) {
        if (tab == null) {
            LogUtils.e(TAG, "addOrShowFragment fragment is null>error!");
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (visitorFragment != null && visitorFragment.isAdded()) {
            transaction.hide(visitorFragment);
        }
        if (loggedFragment != null && loggedFragment.isAdded()) {
            transaction.hide(loggedFragment);
        }
        // Null extras leave any arguments set earlier on the fragment in place; the event-driven
        // switch relies on this by passing null.
        if (intentExtras != null) {
            tab.setArguments(intentExtras);
        }
        // A fragment that was added before is shown again rather than added a second time.
        if (tab.isAdded()) {
            transaction.show(tab);
        } else {
            transaction.add(R.id.contentLayout, tab);
        }
        // Unlike commit, this does not throw if the activity has already saved its state, at the
        // cost that the change may be lost on restore.
        transaction.commitAllowingStateLoss();
        currentFragment = tab;
    }

    /*----------数据中心初始化------------*/
    private void initDataCenter() {
        DataInitializer.init(this);
    }

    /**
     * 选择首页fragment
     */
    private BaseHomeFragment chooseHomeFragment() {
        // Both checks must pass; an account that uses phone login but is not currently logged in
        // still gets the visitor page.
        if (AccountManager.getInstance().isPhoneLogin() && AccountManager.getInstance().isLoggedIn()) {
            return getLoggedFragment();
        } else {
            return getVisitorFragment();
        }
    }

    /**
     * 获取已登录fragment
     */
    private LoggedHomeFragment getLoggedFragment() {
        if (loggedFragment == null) {
            loggedFragment = new LoggedHomeFragment();
        }
        return loggedFragment;
    }

    /**
     * 获取游客fragment
     */
    private VisitorHomeFragment getVisitorFragment() {
        if (visitorFragment == null) {
            visitorFragment = new VisitorHomeFragment();
        }
        return visitorFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackType(2);
        readIntentExtras();
        setTitleBarVisible(View.GONE);
        //数据中心初始化
        initDataCenter();
        // readIntentExtras must run first so that the launch extras reach the fragment as its
        // arguments.
        showFragment(chooseHomeFragment(), intentExtras);
    }

    /**
     * EventBus Event
     * 手机登录状态变更
     */
    public void onEventMainThread(EventPhoneLoginStateChanged event) {
        LogUtils.i(TAG, "onEventMainThread EBPhoneNumberLoginStateChanged");
        Class fragmentCls;
        if (event.isLoggedIn()) {
            fragmentCls = LoggedHomeFragment.class;
        } else {
            fragmentCls = VisitorHomeFragment.class;
        }
        // Example: a logged-in event while LoggedHomeFragment is current returns here and leaves
        // the screen as it is.
        if (currentFragment != null && currentFragment.getClass() == fragmentCls) {
            LogUtils.i(TAG, "onEventMainThread EBPhoneNumberLoginStateChanged no need to switch");
            return;
        }
        BaseHomeFragment tab = null;
        if (fragmentCls == LoggedHomeFragment.class) {
            tab = getLoggedFragment();
        } else if (fragmentCls == VisitorHomeFragment.class) {
            tab = getVisitorFragment();
        }
        if (tab != null) {
            showFragment(tab, null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so readIntentExtras picks up its extras
        // instead of the launch ones.
        setIntent(intent);
        readIntentExtras();
        currentFragment.initFromBundle(intentExtras);
    }
}
