/*
 * Base screen that puts every page inside its own page_base layout. onCreate installs that layout,
 * tints the status bar, pushes the activity on ActivityStack and finds contentLayout. After that,
 * the overridden setContentView methods add subclass views inside contentLayout instead of
 * replacing the window content. A back press goes first to the last selected BaseFragment and then
 * to the backAction rule in onTabReset. Configuration changes are passed to the registered
 * ConfigurationListener objects, and onDestroy pops the activity from the stack and drops the
 * listeners.
 */
package com.telnevio.core.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.telnevio.core.R;
import com.telnevio.core.activity.ActivityStack;
import com.telnevio.core.callback.FragmentCallback;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener, FragmentCallback {
    public String TAG = "TAG";
    public ActivityStack pageTracker;
    protected FrameLayout contentLayout;
    protected RelativeLayout baseLayout;
    /**
     * titleBarColor, statusBarDisabled and lightStatusBar are read once in onCreate, so a subclass
     * must set them before super.onCreate runs.
     */
    protected int titleBarColor = R.color.title_bar_bg;
    protected boolean statusBarDisabled = false;
    protected boolean lightStatusBar = true;
    private BaseFragment currentFragment;
    /**
     * Created lazily by getConfigListeners, so it stays null until the first add, remove or
     * configuration change.
     */
    private List<ConfigurationListener> configListeners = null;
    /**
     * 0, the default, finishes the activity on back; 1 moves the task to the background; any other
     * value makes onTabReset do nothing.
     */
    private int backAction;

    private void clearConfigListeners() {
        if (CollectionUtil.isListNotEmpty(configListeners)) {
            configListeners.clear();
        }
    }

    private List<ConfigurationListener> getConfigListeners() {
        if (configListeners == null) {
            configListeners = new ArrayList<>();
        }
        return configListeners;
    }

    private void initViews() {
        baseLayout = findViewById(R.id.baseLayout);
        contentLayout = findViewById(R.id.contentLayout);
    }

    @Override
    public void onTabReset() {
        if (backAction == 0) {
            finish();
        } else if (backAction == 1) {
            moveTaskToBack(true); // 最小化程序
        }
    }

    protected void setBackAction(int backAction) {
        this.backAction = backAction;
    }

    @Override
    public void onFragmentSelected(Fragment fragment) {
        // Only a BaseFragment replaces currentFragment; any other fragment, or null, leaves the
        // previous one in charge of back handling.
        if (fragment != null && fragment instanceof BaseFragment) {
            currentFragment = (BaseFragment) fragment;
        }
    }

    public void addConfigListener(ConfigurationListener configListener) {
        getConfigListeners().add(configListener);
    }

    protected int getLayoutId() {
        return R.layout.page_base;
    }

    public void removeConfigListener(ConfigurationListener configListener) {
        getConfigListeners().remove(configListener);
    }

    public void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // An exception thrown during dispatch is printed, and the event is reported as not
        // consumed.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // If interceptBack returns true, the press is consumed; otherwise onTabReset applies
        // backAction.
        if (currentFragment != null && currentFragment.interceptBack()) {
            return;
        }
        onTabReset();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A listener must not add or remove listeners inside its callback, because this list is
        // iterated directly.
        List<ConfigurationListener> listeners = getConfigListeners();
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (ConfigurationListener listener : listeners) {
                listener.onConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
        Logger.debug(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Calls the base setContentView because the overrides below add to contentLayout, which is
        // still null at this point.
        super.setContentView(getLayoutId());

        if (!statusBarDisabled) {
            com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(titleBarColor), 0);
            if (lightStatusBar) {
                com.jaeger.library.StatusBarUtil.setLightMode(this);
            } else {
                com.jaeger.library.StatusBarUtil.setDarkMode(this);
            }
        }

        pageTracker = ActivityStack.getInstance();
        pageTracker.pushActivity(this);

        // This runs last, and contentLayout is null until it does, so subclass setContentView
        // calls must come after super.onCreate.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pageTracker != null) {
            pageTracker.popActivity(this);
        }
        clearConfigListeners();
    }

    /**
     * Left empty without calling super, so nothing is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void setContentView(int layoutResID) {
        // The view is inflated without a parent, so its root's layout_ attributes are not applied
        // when it is added to contentLayout.
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        contentLayout.addView(view);
    }

    @Override
    public void setContentView(View view) {
        contentLayout.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentLayout.addView(view, params);
    }
}
