/*
 * Serves as the base for screens that share one page layout with a title bar, a content frame, a
 * loading pager and an email-state view. onCreateView sets the log tag, inflates page_base, stores
 * it as the root, binds the title-bar views and then calls the subclass's onViewReady. Subclasses
 * place their own layout into the content frame with addContentView and use the setters to adjust
 * the title bar. findView searches only the stored root, so it returns null before onCreateView.
 * The host activity must implement BackHandledInterface, which is checked in onAttach and told
 * about this fragment in every onStart. EventBus registration is left to subclasses, but
 * unregistration happens here in onDestroy.
 */
package com.nordevan.pellaro.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.listener.BackHandledInterface;
import com.nordevan.pellaro.event.email.EmailSendResultEvent;
import com.nordevan.pellaro.receiver.HeadsetReceiver;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.EmailSendStateView;
import com.nordevan.pellaro.view.LoadingPager;
import com.nordevan.pellaro.view.segmentcontrol.SegmentControl;
import com.ypy.eventbus.EventBus;

import org.apache.commons.lang3.StringUtils;

/**
 * 所有Fragment基类
 */
public abstract class BaseFragment extends FixOnDetachBugFragment implements View.OnClickListener {

    /**
     * log标记
     */
    public String tag;
    /**
     * 主体内容
     */
    protected FrameLayout contentLayout;


    /**
     * 头部布局带验证栏
     */
    protected View titleWithRegisterBar;

    //标题栏 关联
    private TextView midTextView;
    private TextView underMidTextView;
    private TextView midSmallTextView;
    private ImageView midImageView;
    private ImageView notDisturbImageView;
    private ProgressBar midProgressBar;
    private TextView leftTextView;
    private ImageView leftImageView;
    private TextView rightTextView;
    private ImageView rightImageView;
    private TextView rightLeftTextView;

    /**
     * email 状态发送View
     */
    private EmailSendStateView emailSendStateView;

    /**
     * 开启Email发送结果消息提示,默认是true.
     */
    protected boolean sendStateEnabled = true;

    public int baseIndex = 0;

    /**
     * 耳机管理
     */
    protected HeadsetReceiver headsetReceiver;
    /**
     * 根View
     */
    private View rootView;
    /**
     * 可见
     */
    protected boolean visibleFlag = true;

    /**
     * This starts as GONE in initViews and is shown only through showLoadingPager.
     */
    private LoadingPager loadingPager;

    /**
     * Clicks on this button reach onReloadClick through onClick.
     */
    private Button reloadButton;

    /**
     * The parameter is not used. Every lookup goes through findView, which reads the rootView
     * field, so onCreateView must assign rootView first. Each id must exist in page_base, because
     * a missing view would throw on the listener or visibility call that follows.
     */
    private void initViews(View rootView) {
        contentLayout = findView(R.id.contentLayout);
        underMidTextView = findView(R.id.under_mid_txt);
        leftLayout = findView(R.id.leftLayout);
        rightLayout = findView(R.id.rightLayout);
        rightLeftButton = findView(R.id.rightLeftButton);
        leftTextView = findView(R.id.leftTextView);
        leftImageView = findView(R.id.leftIv);
        rightTextView = findView(R.id.rightTextView);
        rightImageView = findView(R.id.rightIv);
        rightLeftTextView = findView(R.id.rightLeftTextView);
        midTextView = findView(R.id.midTxt);
        midSmallTextView = findView(R.id.midSmallTxt);
        segmentControl = findView(R.id.segment_control);
        midImageView = findView(R.id.midImg);
        notDisturbImageView = findView(R.id.notdisturbImg);
        midProgressBar = findView(R.id.id_pb_mid_progress_notice);
        emailSendStateView = findView(R.id.email_send_state_view);

        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        // The right area starts hidden. setRightVisibility, setRightBackground and setRightImage
        // make it visible again.
        rightLayout.setVisibility(View.GONE); //默认隐藏右边条目
        rightLeftButton.setOnClickListener(this);
        rightLeftButton.setVisibility(View.GONE); //默认隐藏右边左侧按钮
        notDisturbImageView.setOnClickListener(this);
        titleWithRegisterBar = findView(R.id.layout_title_with_register_bar);

        loadingPager = findView(R.id.loading_pager);
        loadingPager.setVisibility(View.GONE);

        reloadButton = findView(R.id.btn_reload);
        reloadButton.setOnClickListener(this);
    }

    /**
     * 分段控制器
     */
    protected SegmentControl segmentControl;
    /**
     * 左边点击区域
     */
    private RelativeLayout leftLayout;
    /**
     * 右边按钮父容器
     */
    public RelativeLayout rightLayout;
    /**
     * 右边按钮左边文字或头像
     */
    private RelativeLayout rightLeftButton;

    /**
     * This is set in onAttach and used in onStart to report this fragment to the host.
     */
    private BackHandledInterface backHandledInterface;
    /**
     * 宿主Activity是否显示标题栏
     * true 显示
     * false 不显示
     */
    private boolean titleBarVisible;

    public TextView getMidTextView() {
        return midTextView;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host is read through getActivity() rather than the parameter, and attaching to an
        // activity without BackHandledInterface fails immediately.
        if (!(getActivity() instanceof BackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.backHandledInterface = (BackHandledInterface) getActivity();
        }
        // titleBarVisible stays false for hosts that are not BaseActivity, which lets
        // showEmailSendState run for them.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            titleBarVisible = ((BaseActivity) getActivity()).isTitleBarVisible();
        }
    }

    /**
     * 设置背景 可以修改背景为透明或者灰色。
     *
     * @param progress
     */
    public void setWindowAlpha(float progress) {
        // This does nothing when detached. Otherwise it enables dimming behind the window and
        // applies the given value as the window alpha.
        if (getActivity() != null) {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            lp.alpha = progress;
            getActivity().getWindow().setAttributes(lp);
        }
    }


    /**
     * This is called at the end of onCreateView, after every base view is bound, so subclasses can
     * call the title setters and addContentView here.
     */
    public abstract void onViewReady(View rootView, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The tag is null until this line runs, so log calls made earlier in the lifecycle log
        // with a null tag.
        tag = getClass().getSimpleName();
        LogUtils.debug(tag, "onCreateView");
        View view = inflater.inflate(R.layout.page_base, null);
        rootView = view;
        initViews(view);
        // The subclass hook runs before the view is returned, which means the view is not yet
        // attached to the fragment's container.
        onViewReady(view, savedInstanceState);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Subclasses override this and call super first, so the reload button and the left area
        // keep their default handling.
        int id = v.getId();
        if (id == R.id.btn_reload) {
            LogUtils.debug(tag, "clickReload");
            onReloadClick();
        } else if (id == R.id.leftLayout) {
            // By default the left area calls handleBackPressed, which returns false here.
            // Subclasses override either method to change it.
            onLeftClick();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.warn(tag, "onDestroy");
        //EventBus注销
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.warn(tag, "onDestroyView");
    }

    /**
     * 发送邮件结果 的消息通知
     *
     * @param event EmailSendResultEvent
     */
    public void onEventMainThread(EmailSendResultEvent event) {
        LogUtils.debug(tag, "onEventMainThread EBSendEmailResult sendState="
                + event.getSendState());
        // Send state 1 shows the success animation and 2 shows the failure one. Any other value is
        // ignored.
        switch (event.getSendState()) {
            case 1: // 发送成功
                showEmailSendState(true);
                break;
            case 2: // 发送失败
                showEmailSendState(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.debug(tag, "onHiddenChanged hidden=" + hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.debug(tag, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(tag, "onResume");
    }

    @Override
    public void onStart() {
        // The host is told about this fragment before super.onStart, on every start, so returning
        // to a fragment makes it the selected one again.
        backHandledInterface.setSelectedFragment(this);
        super.onStart();
        LogUtils.debug(tag, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.debug(tag, "onStop");
    }

    //-- 以下setXXX  getXXX 都是对应 标题栏 的 控件的 操作

    /**
     * 设置左边文字资源
     */
    public void setLeftText(int resId) {
        leftTextView.setText(resId);
        // Removing the background leaves only the text in the left area.
        leftTextView.setBackgroundResource(0);
    }

    /**
     * 设置左边文字颜色
     */
    public void setLeftTextColor(int color) {
        leftTextView.setTextColor(color);
    }

    /**
     * 设置左边头像
     */
    public void setLeftImage(int resId) {
        leftLayout.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the text's space in the layout while the image is shown.
        leftTextView.setVisibility(View.INVISIBLE);
        leftImageView.setVisibility(View.VISIBLE);
        leftImageView.setImageResource(resId);
    }

    /**
     * 右边点击区域显示状态
     */
    public void setRightVisibility(int visibility) {
        rightLayout.setVisibility(visibility);
    }

    /**
     * 右边文字设置
     */
    public void setRightTextRes(int resId) {
        rightTextView.setText(resId);
    }

    /**
     * 右边文字颜色
     */
    public void setRightTextColor(int color) {
        rightTextView.setTextColor(color);
    }


    /**
     * 右边背景
     */
    public void setRightBackground(int resId) {
        // Setting a right background also makes the right area visible, so the caller needs no
        // separate visibility call.
        rightLayout.setVisibility(View.VISIBLE);
        rightTextView.setBackgroundResource(resId);
    }

    /**
     * 右边头像或图片
     */
    public void setRightImage(int resId) {
        rightLayout.setVisibility(View.VISIBLE);
        rightImageView.setImageResource(resId);
    }


    /**
     * 标题
     */
    public void setMidText(CharSequence text) {
        midTextView.setText(text);
    }

    /**
     * 标题
     */
    public void setMidTextRes(int resId) {
        midTextView.setText(resId);
    }

    /**
     * 标题颜色
     */
    protected void setMidTextColor(int color) {
        midTextView.setTextColor(color);
    }

    /**
     * 子标题颜色
     */
    protected void setUnderMidTextColor(int color) {
        underMidTextView.setTextColor(color);
    }

    /**
     * 进度条
     */
    public void setProgressVisibility(int visibility) {
        midProgressBar.setVisibility(visibility);
    }

    /**
     * 中间图标显示
     */
    public void setMidImageVisibility(int visibility) {
        midImageView.setVisibility(visibility);
    }

    /**
     * 中间图标显示
     */
    public void setMidImageRes(int resId) {
        midImageView.setImageResource(resId);
    }

    /**
     * 右边文字设置
     */
    public void setRightText(String text) {
        rightTextView.setText(text);
    }

    /**
     * 免打扰设置
     */
    public void setNotDisturbVisibility(int visible) {
        notDisturbImageView.setVisibility(visible);
    }

    /**
     * 左边按钮设置隐藏
     */
    public void setLeftVisibility(int visibility) {
        leftLayout.setVisibility(visibility);
    }

    /**
     * 左边点击处理
     */
    protected void onLeftClick() {
        handleBackPressed();
    }

    /**
     * 统一处理返回
     *
     * @return true = 已处理 flase = 未处理
     */
    public boolean handleBackPressed() {
        return false;
    }

    /**
     * 重新加载回调函数
     */
    public void onReloadClick() {

    }
    //------下面处理群名称截取 并且显示群的人数---------

    /**
     * 传入群名 并设置群名称 对群名称长度截取
     */
    public void updateGroupName(String groupName, int groupMemberCount) {
        // The starting limit is 9 characters, and the available width is the title view's maximum
        // width.
        updateGroupNameMember(groupName, groupMemberCount);
    }

    /**
     * 更新群名称和群人数
     */
    private void updateGroupNameMember(String groupName, int groupMemberCount) {
        LogUtils.debug(tag, "updateGroupNameMember");
        // StringUtils.isEmpty treats null and "" alike. In both cases the title is left unchanged.
        if (StringUtils.isEmpty(groupName)) {
            LogUtils.warn(tag, "groupName ->error");
        } else {
            //需要进行截取才显示
            groupName = truncateGroupName(groupName, 9, groupMemberCount,
                    midTextView.getMaxWidth());
            setMidText(groupName);
        }
    }

    /**
     * 截取群名称: 长度超过subsize时截取前subsize个字符并加"...", 再附加"(群人数)"。
     * 若结果宽度超过中间文字能显示的最大宽度, 则减小subsize重新截取。
     *
     * @param groupName            群名称
     * @param subsize              截取长度
     * @param groupMemberCount     群人数
     * @param maxWidthMidTextWidth 中间文字最大宽度
     * @return the string
     */
    private String truncateGroupName(String groupName, int subsize, int groupMemberCount,
                                     int maxWidthMidTextWidth) {
        LogUtils.debug(tag, "subStringGroupName groupName = " + groupName + " subsize ="
                + subsize + " groupMemberCount =" + groupMemberCount + " maxWidth ="
                + maxWidthMidTextWidth);
        // Each call builds the text for one limit and measures it. On failure it recurses with a
        // limit smaller by one.
        String nameStr = "";
        if (groupName.length() > subsize) {
            // For example, "ABCDEFGHIJKL" with 5 members and a limit of 9 gives "ABCDEFGHI...(5)".
            // If that is too wide, the next call tries "ABCDEFGH...(5)".
            nameStr = groupName.substring(0, subsize) + "...";
        } else {
            nameStr = groupName;
        }
        // The member count is always appended, so it is never cut even when the name is.
        nameStr = nameStr + "(" + groupMemberCount + ")";
        // The width is measured in pixels with the title view's paint, the same units as
        // getMaxWidth.
        int nameStrLenth = (int) (getMidTextView().getPaint().measureText(nameStr));
        if (checkGroupNameFits(maxWidthMidTextWidth, nameStrLenth)) {
            // 不用截取
            LogUtils.debug(tag, "subStringGroupName groupName -> ok");
            return nameStr;
        } else {
            // 需要截取 传入要截取的长度
            LogUtils.debug(tag, "subStringGroupName groupName -> error");
            // A name no longer than the limit is not shortened until the limit drops below its
            // length, so several calls can measure the same text.
            return truncateGroupName(groupName, --subsize, groupMemberCount, maxWidthMidTextWidth);
        }
    }

    /**
     * 判断群名称宽度是否小于最大宽度
     *
     * @param midTextMaxSize the TextView max size
     * @param groupNameSize  the group name size
     * @return the boolean
     */
    private boolean checkGroupNameFits(int midTextMaxSize, int groupNameSize) {
        LogUtils.debug(tag, "checkGroupNameRight midTextMaxSize = " + midTextMaxSize
                + "  groupNameSize =" + groupNameSize);
        // The check is strict, so text exactly as wide as the maximum counts as not fitting and
        // triggers another cut.
        if (midTextMaxSize > groupNameSize) {
            return true;
        } else {
            return false;
        }
    }

    public void setTitleBackgroundColor(int color) {
        findView(R.id.layout_title).setBackgroundColor(color);
    }

    /**
     * 设置loading
     */
    protected void showProgressDialogOnWhite(String message) {
        // Both progress helpers skip work when the activity is gone or finishing. This one passes
        // state 1 to the loading pager and showProgressDialogIfAlive passes state 3.
        if (getActivity() == null || getActivity().isFinishing()) {
            LogUtils.debug(tag, "showProgressDialog isFinishing");
            return;
        }
        //LoadingPager显示加载状态
        showLoadingPager(1, message);
    }

    /**
     * 判断界面是否finish 来处理PROGRESSDIALOG
     */
    protected void showProgressDialogIfAlive(String message) {
        if (getActivity() == null || getActivity().isFinishing()) {
            LogUtils.debug(tag, "showProgressDialog isFinishing");
            return;
        }
        //LoadingPager显示加载状态
        showLoadingPager(3, message);
    }

    private void showLoadingPager(int requestState, String message) {
        // The state is set before the pager is made visible, so it does not first appear in its
        // previous state.
        loadingPager.showState(requestState, message);
        loadingPager.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭loading
     */
    protected void dismissProgressDialog() {
        // When the activity is finishing, the pager is left as it is.
        if (getActivity() == null || getActivity().isFinishing()) {
            LogUtils.debug(tag, "dismissProgressDialog isFinishing");
            return;
        }
        loadingPager.setVisibility(View.GONE);
    }

    /**
     * emailSendStateView的显示状态
     *
     * @param success the send state
     */
    protected void showEmailSendState(boolean success) {
        // The animation plays only if the host shows no title bar, the subclass has not turned off
        // sendStateEnabled, and the title bar with the register strip is visible.
        if (!titleBarVisible && sendStateEnabled && titleWithRegisterBar.getVisibility() == View.VISIBLE) {
            emailSendStateView.setSendSuccessed(success);
            emailSendStateView.startAnim();
        }
    }


    /**
     * 显示toast
     */
    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    /**
     * 显示toast
     */
    public void showToastRes(int msgId) {
        // getString needs an attached activity, so the call is skipped when detached. showToast
        // itself has no such guard.
        if (getActivity() != null) {
            showToast(getString(msgId));
        }
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException where the result
     * is assigned. Each call searches the view tree again.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        ///findViewById没有做重复调用处理
        if (rootView != null) {
            return (T) rootView.findViewById(id);
        }
        return null;
    }

    /**
     * 设置View的显示状态, view为空时忽略
     */
    protected void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }


    /**
     * 加载内容
     */
    public void addContentView(int layoutRes) {
        // The layout is inflated without a parent and appended to contentLayout, so every call
        // adds another child rather than replacing the previous one.
        View view = LayoutInflater.from(getActivity()).inflate(layoutRes, null);
        contentLayout.addView(view);
    }

    /**
     * 设置头部
     */
    public void setTitleWithRegisterBarVisibility(int visible) {
        findView(R.id.layout_title_with_register_bar).setVisibility(visible);
    }

    /**
     * 设置底色
     */
    public void setContentBackgroundResource(int res) {
        contentLayout.setBackgroundResource(res);
    }

    /**
     * 设置底色
     */
    public void setContentBackground(int colorResId) {
        contentLayout.setBackgroundResource(colorResId);
    }

    /**
     * show progress dialog
     *
     * @param resId the res id
     */
    protected void showProgressDialogRes(int resId) {
        // The string is resolved first, so this needs an attached fragment even though the helper
        // it calls checks for a finishing activity.
        showProgressDialogIfAlive(getString(resId));
    }

    /**
     * 设置标题下方文字
     *
     * @param text the text
     */
    public void setUnderMidText(String text) {
        // Setting the text also makes the line under the title visible.
        underMidTextView.setVisibility(View.VISIBLE);
        underMidTextView.setText(text);
    }

    /**
     * Register headset receiver.
     */
    protected void registerHeadsetReceiver() {
        // The receiver is registered on the host activity for headset plug events and must be
        // unregistered on that same activity with unregisterHeadsetReceiver.
        headsetReceiver = new HeadsetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        getActivity().registerReceiver(headsetReceiver, intentFilter);
    }

    /**
     * Unregister headset receiver.
     */
    protected void unregisterHeadsetReceiver() {
        // Without a prior register call the field is null and nothing is unregistered.
        if (headsetReceiver != null) {
            getActivity().unregisterReceiver(headsetReceiver);
        }
    }

    /** Hook for loading data when the fragment first becomes visible; subclasses override it. */
    public void lazyLoad() {
    }
}
