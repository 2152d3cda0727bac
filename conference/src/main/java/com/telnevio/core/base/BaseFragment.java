package com.telnevio.core.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.telnevio.core.R;
import com.telnevio.core.callback.FragmentCallback;
import com.telnevio.core.callback.Marker;
import com.telnevio.core.load.LoadingPager;
import com.telnevio.core.stub.Placeholder;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.Logger;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base for pages built on page_fragment_base with a shared title bar. The host activity must
 * implement FragmentCallback, and subclasses supply initView and getPresenters.
 */
public abstract class BaseFragment extends FixOnDetachBugFragment implements View.OnClickListener, Marker {
    protected FrameLayout contentLayout;
    protected RelativeLayout baseLayout;
    protected boolean registerOnStart = true;
    protected boolean titleLight = false;
    private View rootView;
    private RelativeLayout leftLayout;
    public RelativeLayout rightLayout;
    private TextView leftTextView;
    protected TextView midTextView;
    private TextView underMidTextView;
    private ImageView leftImageView;
    private ImageView rightImageView;
    private TextView rightTextView;
    private TextView midSmallTextView;
    private ImageView midImageView;
    private LinearLayout midLayout;
    private FrameLayout midContentLayout;
    private int titleColor = 0;

    private FragmentCallback activityCallback;
    public String tag;
    LoadingPager loadingPager;
    private Handler handler;

    /**
     * Static, so it is shared by all fragments; the view created most recently overwrites it.
     */
    private static String pageName;
    private long lastTime = 0;

    public BaseFragment() {
    }

    private void releasePresenters() {
        // getPresenters may return null or an empty list; null entries are skipped.
        if (CollectionUtil.isListNotEmpty(getPresenters())) {
            for (BasePresenter presenter : getPresenters()) {
                if (presenter != null) {
                    presenter.detachView();
                }
            }
        }
    }

    private void hideLoading() {
        if (loadingPager != null) {
            loadingPager.setVisibility(View.GONE);
        }
    }

    /**
     * Requires rootView to be set. Every id looked up here must exist in the base layout, or the
     * listener calls below throw.
     */
    private void initTitleViews() {
        baseLayout = (RelativeLayout) findView(R.id.baseLayout);
        contentLayout = (FrameLayout) findView(R.id.contentLayout);
        leftLayout = (RelativeLayout) findView(R.id.leftLayout);
        rightLayout = (RelativeLayout) findView(R.id.rightLayout);
        leftTextView = (TextView) findView(R.id.leftTextView);
        leftImageView = (ImageView) findView(R.id.leftIv);
        rightTextView = (TextView) findView(R.id.rightTextView);
        rightImageView = (ImageView) findView(R.id.rightIv);
        midContentLayout = (FrameLayout) findView(R.id.layout_mid_content);
        midLayout = (LinearLayout) findView(R.id.layout_mid);
        midTextView = (TextView) findView(R.id.midTxt);
        underMidTextView = (TextView) findView(R.id.under_mid_txt);

        midSmallTextView = (TextView) findView(R.id.midSmallTxt);
        midImageView = (ImageView) findView(R.id.midImg);

        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        // The right area stays hidden until setRightText, setRightTextRes or setRightIcon shows
        // it.
        rightLayout.setVisibility(View.GONE);
        midLayout.setOnClickListener(this);
    }

    private void applyTitleStyle() {
        // Runs only once, from onCreateView, so setTitleStyle has to be called before the view is
        // created. Only the light style needs changes, since the other one is the layout as
        // inflated.
        if (this.titleLight) {
            leftTextView.setBackgroundResource(R.drawable.ic_title_bar_back_light);
            midTextView.setTextColor(getResources().getColor(R.color.white));
            underMidTextView.setTextColor(getResources().getColor(R.color.white));
            setTitleBarBackground(titleColor);
        }
    }

    protected void onBackClick() {
        // The title-bar back button takes the same path as the hardware back key: the fragment may
        // intercept it, and otherwise the host's onTabReset runs.
        if (!interceptBack() && activityCallback != null) {
            activityCallback.onTabReset();
        }
    }

    public void hideSoftInput(View view, Context context) {
        if (view != null && context != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 2);
        } else {
            Logger.error(this.tag, "hideSoftInputFromWindow:hide this error!!" + (view == null));
        }

    }

    /**
     * Shows the soft keyboard for the view when it is hidden, hides it when it is shown (used by
     * the SMS code page: opened on entry, closed once the code is complete).
     */
    public void toggleSoftInput(View view, Context context) {
        if (view != null && context != null) {
            view.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            Logger.error(this.tag, "toggleSoftInput: view or context is null>error!");
        }
    }

    public abstract void initView(View view, Bundle savedInstanceState);

    public void showKeyboard(EditText editText, Context context) {
        try {
            Handler handler = this.getHandler();
            ShowKeyboardTask task = new ShowKeyboardTask(this, context, editText);
            // Runs 500 ms later on this fragment's handler, so onDestroyView cancels a pending
            // show. Any failure to post is ignored.
            handler.postDelayed(task, 500);
        } catch (Exception e) {
            ;
        }
    }

    public void setMidTitle(CharSequence text) {
        midContentLayout.setVisibility(View.GONE);
        midTextView.setText(text);
    }

    public void setRightText(String rightText) {
        rightLayout.setVisibility(View.VISIBLE);
        rightImageView.setVisibility(View.GONE);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(rightText);
        rightTextView.setBackgroundResource(0);
    }

    protected void showLoading(String text, boolean hideKeyboard) {
        if (this.loadingPager == null) {
            this.loadingPager = new LoadingPager(this.getActivity());
        }

        // A single pager is attached to the activity's decor view and reused. This needs a live
        // activity.
        if (this.loadingPager.getParent() == null) {
            ((ViewGroup) this.getActivity().getWindow().getDecorView()).addView(this.loadingPager);
        }

        this.loadingPager.setVisibility(View.VISIBLE);
        this.loadingPager.showState(1, text, hideKeyboard);
    }

    public void setRightClickable(boolean rightClickable) {
        rightLayout.setClickable(rightClickable);
    }

    /**
     * backgroundColor is passed to setBackgroundResource, so it is a resource id, not a colour
     * value.
     */
    public void setTitleStyle(boolean titleLight, int backgroundColor) {
        this.titleLight = titleLight;
        this.titleColor = backgroundColor;
    }

    protected void onMidClick() {
    }

    public void showLoadingDialog(String text) {
        this.showLoading(text, false);
    }

    /**
     * Returns null until onCreateView sets rootView, so title helpers that call it before then
     * throw.
     */
    protected <T extends View> T findView(int viewId) {
        return this.rootView != null ? (T) this.rootView.findViewById(viewId) : null;
    }

    protected void onRightClick() {
    }

    public void showToast(String text) {
        ToastUtils.show(text);
    }

    protected abstract List<BasePresenter> getPresenters();

    public void setContentBackground(int resId) {
        this.contentLayout.setBackgroundResource(resId);
    }

    protected String getPageName() {
        return "";
    }

    public void addContentView(int viewId) {
        View view = LayoutInflater.from(this.getActivity()).inflate(viewId, null);
        this.contentLayout.addView(view);
    }

    public Handler getHandler() {
        if (this.handler == null) {
            // The handler is bound to the looper of the thread that calls this first, so that
            // first call must come from a thread with a looper.
            this.handler = new Handler();
        }

        return this.handler;
    }

    public void setLeftIcon(int resId) {
        leftLayout.setVisibility(View.VISIBLE);
        leftTextView.setVisibility(View.INVISIBLE);
        leftImageView.setVisibility(View.VISIBLE);
        leftImageView.setImageResource(resId);
    }

    public void dismissLoading() {
        this.hideLoading();
    }

    public void setMidTitleRes(int resId) {
        midContentLayout.setVisibility(View.GONE);
        midTextView.setText(resId);
    }

    public void hideKeyboardCompat() {
        try {
            // Goes through the application instance, which is null outside the main process; the
            // catch below absorbs that case.
            InputMethodManager manager = (InputMethodManager) BaseApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (this.getActivity() != null && manager.isActive() && this.getActivity().getCurrentFocus() != null && this.getActivity().getCurrentFocus() != null) {
                View focusView = this.getActivity().getCurrentFocus();
                if (focusView.getWindowToken() != null) {
                    manager.hideSoftInputFromWindow(focusView.getWindowToken(), 2);
                }

                // Touch-mode focus is turned off while focus is cleared, so this view does not
                // take focus back right away. It is turned on again afterwards.
                focusView.setFocusableInTouchMode(false);
                focusView.clearFocus();
                focusView.setFocusableInTouchMode(true);
            }
        } catch (Exception e) {
            ;
        }

    }

    public void setRightIcon(int resId) {
        rightLayout.setVisibility(View.VISIBLE);
        rightTextView.setVisibility(View.GONE);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setImageResource(resId);
    }

    public void hideInputMethod() {
        try {
            InputMethodManager manager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (this.getActivity().getCurrentFocus() != null && this.getActivity().getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(this.getActivity().getCurrentFocus().getWindowToken(), 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setRightTextColor(int color) {
        rightTextView.setTextColor(color);
    }

    public void setRightTextRes(int textRes) {
        rightLayout.setVisibility(View.VISIBLE);
        rightImageView.setVisibility(View.GONE);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(textRes);
        rightTextView.setBackgroundResource(0);
    }

    public boolean isLoading() {
        // Returns false when the pager was never created.
        return this.loadingPager == null ? false : this.loadingPager.isLoadingShown();
    }

    public void setTitleBarBackground(int resId) {
        this.findView(R.id.layout_title).setBackgroundResource(resId);
    }

    public boolean interceptBack() {
        return false;
    }

    public void setTitleBarVisibility(int visibility) {
        this.findView(R.id.layout_title_with_register_bar).setVisibility(visibility);
    }

    public void showToastRes(int resId) {
        if (this.getActivity() != null) {
            this.showToast(this.getString(resId));
        }

    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that does not implement FragmentCallback fails at once with
        // ClassCastException.
        if (!(getActivity() instanceof FragmentCallback)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.activityCallback = (FragmentCallback) getActivity();
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.leftLayout) {
            this.onBackClick();
        } else if (id == R.id.rightLayout) {
            this.onRightClick();
        } else if (id == R.id.layout_mid) {
            this.onMidClick();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView can run again when the view is recreated, and registering the same
        // subscriber twice throws in EventBus. Registration lasts until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            // 将这个BaseFragment作为一个观察者
            EventBus.getDefault().register(this);
        }

        tag = this.getClass().getSimpleName();

        View view = inflater.inflate(R.layout.page_fragment_base, null);
        this.rootView = view;
        initTitleViews();
        // The title style needs the title views found first. initView runs after it, so subclasses
        // can override title settings.
        applyTitleStyle();
        this.initView(view, savedInstanceState);
        BaseFragment.pageName = this.getPageName();
        return view;
    }

    public void onDestroy() {
        super.onDestroy();
        Logger.debug(tag, "onDestroy");
        this.releasePresenters();

        // 取消事件的订阅
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug(tag, "onDestroyView");
        if (this.handler != null) {
            // Drops every pending task on the handler, including keyboard shows from showKeyboard.
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    @Subscribe
    public void onEventMainThread(Placeholder event) {
        // 自己在各自的子类中实现
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug(tag, "onHiddenChanged hidden=" + hidden);
    }

    public void onPause() {
        super.onPause();
        Logger.debug(tag, "onPause");
    }

    public void onResume() {
        super.onResume();
        Logger.debug(tag, "onResume");

        // This is posted on the decor view, not on the fragment handler, so onDestroyView does not
        // cancel it.
        getActivity().getWindow().getDecorView().postDelayed(new FragmentHideKeyboardTask(this), 300);

    }

    public void onStart() {
        // The host is told before super.onStart. With registerOnStart false, the host's back
        // handling never consults this fragment.
        if (this.registerOnStart && this.activityCallback != null) {
            this.activityCallback.onFragmentSelected(this);
        }

        super.onStart();
        Logger.debug(tag, "onStart");
    }

    public void onStop() {
        super.onStop();
        Logger.debug(tag, "onStop");
    }
}
