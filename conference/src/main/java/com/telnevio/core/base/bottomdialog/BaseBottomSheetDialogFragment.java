/*
 * Builds a bottom sheet page on a shared shell layout that has a title bar with left, middle and
 * right areas over a content frame that subclasses fill. onCreateView registers the fragment with
 * EventBus, inflates the shell and keeps it as rootView, looks up its views, applies the light
 * title style, then calls onViewReady so the subclass can add its own content. Clicks on the right
 * and middle areas go to overridable hooks. On resume the keyboard is hidden after a short delay.
 * On destroy, the presenters from getReleasables are detached and the EventBus registration is
 * removed.
 */
package com.telnevio.core.base.bottomdialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnevio.core.R;
import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.callback.Marker;
import com.telnevio.core.event.BaseEvent;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.Logger;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseBottomSheetDialogFragment extends MyBottomSheetDialogFragment implements View.OnClickListener, Marker {

    /**
     * Set to the concrete class's simple name in onCreateView and used as the log tag, so it is
     * null for any log call made before that.
     */
    public String tag;

    protected FrameLayout contentLayout;
    /**
     * Read only once, by applyTitleStyle inside onCreateView, so a subclass must set it before the
     * view is created for it to take effect.
     */
    protected boolean lightTitleBar = false;
    /**
     * No code in this class assigns this field. Its value is handed to setTitleBackground only
     * when lightTitleBar is true.
     */
    private int titleBackgroundRes = 0;
    protected RelativeLayout baseLayout;

    public RelativeLayout rightLayout;
    protected TextView midTextView;
    private TextView underMidTextView;
    private TextView midSmallTextView;
    private ImageView midImageView;
    private RelativeLayout leftLayout;

    private TextView leftTextView;
    private ImageView leftImageView;

    private TextView rightTextView;
    private ImageView rightImageView;

    private LinearLayout midLayout;
    private FrameLayout midContentLayout;
    /**
     * If set, pending callbacks and messages on this handler are removed in onDestroyView.
     */
    private Handler handler;
    private View rootView;
    /**
     * Static, so it is shared by every instance. The most recent onCreateView overwrites it with
     * that page's getPageName.
     */
    private static String pageName;

    /**
     * Calls getReleasables twice, so that method should return the same list each time. Null
     * entries are skipped and each remaining presenter is detached from its view.
     */
    private void releaseResources() {
        if (CollectionUtil.isListNotEmpty(getReleasables())) {
            for (BasePresenter releasable : getReleasables()) {
                if (releasable != null) {
                    releasable.detachView();
                }
            }
        }
    }

    /**
     * Every lookup goes through findView, which returns null until rootView is assigned. This must
     * run after onCreateView stores the inflated shell, or the listener calls below throw. The
     * right area starts hidden, so a subclass has to make it visible itself.
     */
    private void initViews() {
        baseLayout = (RelativeLayout) findView(R.id.baseLayout);
        contentLayout = (FrameLayout) findView(R.id.contentLayout);
        setContentBackground(R.color.transparent);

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
        rightLayout.setVisibility(View.GONE);

        midLayout.setOnClickListener(this);
    }

    /**
     * Does nothing unless lightTitleBar is set. It switches the back icon and both title texts to
     * light variants and applies titleBackgroundRes.
     */
    private void applyTitleStyle() {
        if (lightTitleBar) {
            leftTextView.setBackgroundResource(R.drawable.ic_title_bar_back_light);
            midTextView.setTextColor(getResources().getColor(R.color.white));
            underMidTextView.setTextColor(getResources().getColor(R.color.white));
            setTitleBackground(titleBackgroundRes);
        }
    }

    public abstract void onViewReady(View rootView, Bundle savedInstanceState);

    /**
     * Returns null before onCreateView has inflated the shell, and also when the id is not in the
     * shell.
     */
    protected View findView(int viewId) {

        if(rootView != null) {
            return rootView.findViewById(viewId);
        } else {
            return null;
        }
    }

    public void setContentBackground(int id) {
        contentLayout.setBackgroundResource(id);
    }

    /**
     * Inflates with no parent, so the layout_ attributes on the layout's root are dropped and the
     * frame's default layout params are used instead.
     */
    public void addContentView(int layoutId) {
        View view = LayoutInflater.from(getActivity()).inflate(layoutId, null);
        contentLayout.addView(view);
    }

    public void setTitleBackground(int id) {
        findView(R.id.layout_title).setBackgroundResource(id);
    }

    public void setTitleBarVisibility(int visibility) {
        findView(R.id.layout_title_with_register_bar).setVisibility(visibility);
    }

    protected void onMidClick() {
    }

    protected void onRightClick() {
    }

    /**
     * Each non-null presenter in this list gets detachView in onDestroy. An empty or null list
     * skips that step.
     */
    protected abstract List<BasePresenter> getReleasables();

    protected String getPageName() {
        return "";
    }

    private long lastClickTime = 0;

    /**
     * Hides the keyboard only when the activity has a focused view with a window token. Any
     * exception, such as the one thrown when the fragment is no longer attached and getActivity is
     * null, is printed and swallowed.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.leftLayout) {
            if (id == R.id.rightLayout) {
                onRightClick();
            } else if (id == R.id.layout_mid) {
                onMidClick();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The guard matters because EventBus throws when the same subscriber is registered twice.
        // onCreateView can run again for one instance while the earlier registration is still in
        // place, since unregister happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        tag = this.getClass().getSimpleName();

        View rootView =  inflater.inflate(R.layout.page_fragment_base, null);
        this.rootView = rootView;

        initViews();
        applyTitleStyle();
        // Runs last, so the subclass sees every shell view already found and the title style
        // already applied.
        onViewReady(this.rootView, savedInstanceState);

        pageName = getPageName();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(tag, "onDestroy");
        releaseResources();

        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log(tag, "onDestroyView");

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Subscribe
    public void onEventMainThread(BaseEvent event) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.log(tag, "onHiddenChanged hidden=" + hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log(tag, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(tag, "onResume");

        // 延迟300ms关闭键盘
        getActivity().getWindow().getDecorView().postDelayed(new HideKeyboardTask(this), 300);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(tag, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.log(tag, "onStop");
    }
}
