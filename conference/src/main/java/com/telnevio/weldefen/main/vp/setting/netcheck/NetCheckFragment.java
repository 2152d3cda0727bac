/*
 * Shows the network check page and owns its views. initView inflates the layout, binds the
 * checking panel and the result panel, asks the presenter for the starting state, then wires the
 * two buttons. The fragment does not decide what to show. NetCheckPresenter drives it through a
 * NetCheckViewCallback, which reads the package-private view fields directly, so those fields must
 * be bound before any presenter call reaches the view. Only one of the two panels is visible at a
 * time.
 */
package com.telnevio.weldefen.main.vp.setting.netcheck;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnevio.core.base.BaseFragment;
import com.telnevio.core.base.BasePresenter;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.widget.NetCheckProgress;

import java.util.ArrayList;
import java.util.List;

public class NetCheckFragment extends BaseFragment {
    // 两个关键 View
    private LinearLayout checkingLayout;
    /**
     * showCheckingLayout toggles the checking panel and the result panel as a pair.
     */
    private LinearLayout resultLayout;
    // 检测过程总体进度
    NetCheckProgress progressView;
    // 网络检测步骤提示
    TextView stepText;
    // 描述
    TextView descriptionText;
    // 开始检测
    private RelativeLayout startCheckLayout;
    /**
     * The label and the spinning icon inside the start area. While a check runs, the label is
     * hidden and the icon spins.
     */
    private TextView startCheckText;
    private ImageView progressIcon;

    // "开始检测"按钮旋转动画
    private ObjectAnimator rotateAnimator;

    // 检测结果图标
    ImageView resultIcon;
    // 检测结果描述
    TextView resultTitle, resultSubtitle;

    // 详细检测结果显示
    TextView permissionText, connectedText, pingText, dnsText;
    // 重新检测
    private Button recheckButton;

    /**
     * getPresenter creates this lazily, so it stays null until that method first runs. The click
     * listeners and loadInitialState all go through getPresenter.
     */
    private NetCheckPresenter presenter;

    /**
     * The order matters: views must be bound before loadInitialState, because the presenter writes
     * to them through the view callback straight away.
     */
    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // 初始化View
        initViews();

        // 载入初始状态
        loadInitialState();

        // 绑定点击事件监听器
        bindClickListeners();
    }

    /**
     * The content view must be added before the findView calls, or there is nothing for them to
     * find.
     */
    private void initViews() {
        setMidTitleRes(R.string.network_settings);
        addContentView(R.layout.page_net_check);
        bindCheckingViews();
        bindResultViews();
    }

    private void bindCheckingViews() {
        checkingLayout = (LinearLayout) findView(R.id.layout_net_checking);
        progressView = (NetCheckProgress) findView(R.id.net_check_progress);
        stepText = (TextView) findView(R.id.tv_check_step);
        descriptionText = (TextView) findView(R.id.tv_check_description);
        startCheckLayout = (RelativeLayout) findView(R.id.layout_start_check);
        startCheckText = (TextView) findView(R.id.tv_start_check);
        progressIcon = (ImageView) findView(R.id.check_net_progress);
    }

    private void bindResultViews() {
        resultLayout = (LinearLayout) findView(R.id.layout_net_check_result);
        resultIcon = (ImageView) findView(R.id.iv_check_net);
        resultTitle = (TextView) findView(R.id.tv_check_net_title);
        resultSubtitle = (TextView) findView(R.id.tv_check_net_sub_title);
        permissionText = (TextView) findView(R.id.tv_net_permission);
        connectedText = (TextView) findView(R.id.tv_net_connected);
        pingText = (TextView) findView(R.id.tv_ping_server);
        dnsText = (TextView) findView(R.id.tv_dns);
        recheckButton = (Button) findView(R.id.btn_recheck);
    }

    /**
     * Shows the checking panel with progress at zero, the spinner off and the starting prompt
     * texts.
     */
    private void loadInitialState() {
        getPresenter().showInitialState();
    }

    /**
     * Both listeners ignore rapid repeat taps through FastClickUtils.
     */
    private void bindClickListeners() {
        startCheckLayout.setOnClickListener(new StartCheckClickListener(this));
        recheckButton.setOnClickListener(new RecheckClickListener(this));
    }

    /**
     * 设置检测进度是否在旋转<br>
     * 检测结束后隐藏进度View<br>
     *
     * @param isChecking true表示正在检测网络
     * @link showCheckingLayout()
     */
    void setStartCheckState(boolean isChecking) {
        // The start area is unclickable while a check runs, so a second tap cannot start another
        // run. It becomes clickable again when the state is reset with false.
        if (isChecking) {
            startCheckLayout.setClickable(false);
            startCheckText.setVisibility(View.GONE);
        } else {
            startCheckText.setVisibility(View.VISIBLE);
            startCheckLayout.setClickable(true);
        }
        setProgressRotating(isChecking);
    }

    /**
     * Visibility and animation follow the same flag: the icon is either visible and spinning, or
     * gone and cancelled.
     */
    private void setProgressRotating(boolean isRotating) {
        progressIcon.setVisibility(isRotating ? View.VISIBLE : View.GONE);
        if (isRotating) {
            getRotateAnimator().start();
        } else {
            getRotateAnimator().cancel();
        }
    }

    /**
     * Built on first use and then reused. It turns once per 1000 ms at constant speed and repeats
     * until it is cancelled.
     */
    private ObjectAnimator getRotateAnimator() {
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(progressIcon, "rotation", 0f, 360f);
            rotateAnimator.setDuration(1000);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        return rotateAnimator;
    }

    /**
     * true shows the checking panel and hides the results; false does the reverse.
     */
    void showCheckingLayout(boolean isShow) {
        checkingLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        resultLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    public static NetCheckFragment newInstance() {
        return new NetCheckFragment();
    }

    /**
     * Returns a one-element list holding the presenter field as it stands; it does not call
     * getPresenter.
     */
    @Override
    protected List<BasePresenter> getPresenters() {
        List<BasePresenter> list = new ArrayList<>();
        list.add(presenter);
        return list;
    }

    /**
     * The first call builds the presenter with a NetCheckViewCallback bound to this fragment, and
     * later calls return that same instance.
     */
    final NetCheckPresenter getPresenter() {
        if (presenter == null) {
            presenter = new NetCheckPresenter(new NetCheckViewCallback(this));
        }
        return presenter;
    }

    /**
     * Releases the checker before the base class tears down, but only if a presenter was ever
     * created.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.releaseTaskManager();
        }
        super.onDestroy();
    }
}
