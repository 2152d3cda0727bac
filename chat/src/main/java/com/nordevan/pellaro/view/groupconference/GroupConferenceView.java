/*
 * Hosts a group call panel: a five-column member grid, a call timer, and call-all, mute,
 * audio-route and split buttons that each forward user actions to one ConferenceClickListener. The
 * panel slides vertically by animating its own top margin, which requires its parent to give it
 * LinearLayout.LayoutParams. callState records whether the panel is expanded (0) or collapsed (1),
 * and the split button's click and drag handlers both read and update it. Callers push state in
 * through setters for members, button states, the mute switch and the audio route, and drive the
 * timer with startCountTime, getTime and stopCountTime. A hold-to-talk bubble is shown by the mute
 * button until it is dismissed, and that dismissal is persisted.
 */
package com.nordevan.pellaro.view.groupconference;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.BubbleStyle;
import com.cpiz.android.bubbleview.BubbleTextView;
import com.pellaro.commonlib.anim.AnimatorUtils;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.dao.domain.GroupUserRelate;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.AttendHandUpConferenceButton;
import com.nordevan.pellaro.view.decoration.GridSpacingDecoration;

import java.util.List;

/**
 * 视讯会议视图
 */

public class GroupConferenceView extends RelativeLayout {
    /**
     * Tag passed to LogUtils for the log lines in this view.
     */
    private final String logTag = "GroupConferenceView";
    /**
     * Kept so the hold-to-talk bubble layout can be inflated later, outside the constructor.
     */
    private Context mContext;
    private RecyclerView mRecyclerViewMembers;
    private Chronometer mTvConferenceTime;
    private AttendHandUpConferenceButton mBtCallAll;
    private ImageButton mIbConferenceShrink;
    private ConferenceMuteButton mBtConferenceQuiet;
    private ImageButton mBtConferenceVoiceChange;
    private LinearLayout mLlConferenceOperationBar;
    private View mViewMemberDivider;
    /**
     * Used for both the grid column count and the spacing decoration, so the two stay in step.
     */
    private final int spanCount = 5;

    /**
     * 0 means expanded at top margin 0 and 1 means collapsed to getHalfViewEndY; it is set by
     * expandMembers, collapseMembers and a completed drag.
     */
    private int callState = 0;
    private GroupConferenceAdapter mGroupConferenceAdapter;
    /**
     * Nullable; each forwarding site checks for null before calling.
     */
    private ConferenceClickListener mConferenceListener;//回调

    public GroupConferenceView(Context context) {
        this(context, null);
    }

    public GroupConferenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: the views must be inflated before the grid and the listeners are attached to
     * them.
     */
    public GroupConferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews(context);
        setupRecyclerView();
        setupListeners();
    }

    private void initViews(Context context) {
        // Inflates with this layout as parent and attaches the result, so the views found below
        // are children of this panel.
        View view = View.inflate(context, R.layout.view_group_conference_pop, this);
        mRecyclerViewMembers = view.findViewById(R.id.id_rlv_conference_member);
        mTvConferenceTime = view.findViewById(R.id.id_tv_conference_time);
        mBtCallAll = view.findViewById(R.id.id_bt_conference_call_all);
        mIbConferenceShrink = view.findViewById(R.id.id_ib_conference_split);
        mBtConferenceQuiet = view.findViewById(R.id.cmb_conference_quiet);
        mBtConferenceVoiceChange = view.findViewById(R.id.id_bt_conference_voice_change);
        mLlConferenceOperationBar = view.findViewById(R.id.ll_confe_operation_bar);
        mViewMemberDivider = view.findViewById(R.id.id_view_member_divider);
    }

    private void setupRecyclerView() {
        mRecyclerViewMembers.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        if (mGroupConferenceAdapter == null) {
            mGroupConferenceAdapter = new GroupConferenceAdapter(getContext());
        }
        mRecyclerViewMembers.setAdapter(mGroupConferenceAdapter);
        // getDimension already returns pixels, so whatever the variable name says, the value
        // passed on is in pixels, truncated to int.
        int spacingInDp = (int) getResources().getDimension(R.dimen.dimen_25_dip);
        // Called once from the constructor; each call adds another decoration, so repeating it
        // would stack the spacing.
        mRecyclerViewMembers.addItemDecoration(new GridSpacingDecoration(spanCount, spacingInDp, false));
    }

    private float getCallButtonStartY() {
        return mLlConferenceOperationBar.getY();
    }

    private float getMemberDivderY() {
        return mViewMemberDivider.getY();
    }

    /**
     * The negated divider position plus 10 px. With the divider at y=400 inside the panel, the
     * collapsed top margin is -390, which leaves the divider 10 px below where the panel's top
     * sits at margin 0.
     */
    private float getHalfViewEndY() {
        return -getMemberDivderY() + 10;
    }

    private float getThisStartY() {
        return getY();
    }

    private int getThisMeasureHeight() {
        return getMeasuredHeight();
    }

    private int getThisShowHeight() {
        return getHeight();
    }

    /**
     * Animates the top margin rather than a translation, from startY to endY. The drag code passes
     * a duration of 0 so a position is applied at once, and after layout getY reports the new
     * position as the current offset. The cast requires the parent to give this view
     * LinearLayout.LayoutParams.
     */
    private void animateYPosition(float startY, float endY, long duration) {
        AnimatorUtils.startFloatAnimator(this, "jdoe", startY, endY, duration, null, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float currentYPosition = (float) valueAnimator.getAnimatedValue();
                LinearLayout.LayoutParams marginLayoutParams =
                        (LinearLayout.LayoutParams) getLayoutParams();
                marginLayoutParams.setMargins(marginLayoutParams.leftMargin, (int) currentYPosition, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
                // Reassigning the params requests a layout, which is what makes the new margin
                // take effect on each frame.
                setLayoutParams(marginLayoutParams);
            }
        });
    }

    private void setupListeners() {
        mBtCallAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConferenceListener != null) {
                    mConferenceListener.onCallAllClick(mBtCallAll.getState());
                }
            }
        });
        mIbConferenceShrink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConferenceListener != null) {
                    mConferenceListener.onSplitClick();
                }
                // Toggles from the current state: a collapsed panel expands and any other state
                // collapses. This listener also runs after a short tap on the handle that the
                // touch listener below did not consume.
                if (callState == 1) {
                    expandMembers();
                } else {
                    collapseMembers();
                }
            }
        });
        mBtConferenceQuiet.setMuteButtonTouchListener(new ConferenceMuteButton.MuteButtonTouchListener() {
            @Override
            public void onTap() {
                if (mConferenceListener != null) {
                    mConferenceListener.onMuteClick();
                }
            }

            @Override
            public void onLongPressStart() {
                if (mConferenceListener != null) {
                    mConferenceListener.onMuteLongPressStart();
                }
            }

            @Override
            public void onLongPressEnd() {
                if (mConferenceListener != null) {
                    mConferenceListener.onMuteLongPressEnd();
                }
            }
        });

        mBtConferenceVoiceChange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConferenceListener != null) {
                    mConferenceListener.onVoiceChangeClick();
                }
            }
        });

        // Handles dragging on the same split button. Returning false lets a short tap fall through
        // to the click listener above, and returning true swallows the click after a real drag.
        mIbConferenceShrink.setOnTouchListener(new OnTouchListener() {
            private float touchDownY = 0;
            private float touchDownRawY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        LogUtils.info(logTag, "onTouch ACTION_DOWN:Y:" + event.getY());
                        touchDownY = event.getY();
                        touchDownRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        LogUtils.info(logTag, "onTouch ACTION_MOVE:Y:" + event.getY());
                        float moveY = event.getY();
                        // The new panel top is the current position plus the finger's travel
                        // within the button. Example: panel at 0, down at 40, move at 10 gives
                        // -30.
                        float endY = getThisStartY() + moveY - touchDownY;
                        LogUtils.info(logTag, "onTouch ACTION_MOVE:getCallButtonStartY()=" + getCallButtonStartY() + " endY=" + endY);
                        // Only positions strictly between the operation bar's negated Y and 0 are
                        // applied. With the bar at y=300, -30 is applied, but -300 and +5 are not.
                        if (endY < 0 && endY > -getCallButtonStartY()) {
                            animateYPosition(getThisStartY(),
                                    getThisStartY() + moveY - touchDownY, 0);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        LogUtils.info(logTag, "onTouch ACTION_UP:Y:" + event.getY());
                        // Raw screen coordinates measure the whole gesture's travel, unaffected by
                        // the panel moving under the finger.
                        float actionYOffset = event.getRawY() - touchDownRawY;
                        // A panel resting exactly at either drag limit is left alone and the event
                        // falls through, so the click listener toggles it instead.
                        if (getThisStartY() == 0||(getThisStartY() == -getCallButtonStartY())) {
                            return false;
                        }
                        float goEndY = 0;
                        // Any upward travel snaps to collapsed, and downward or zero travel snaps
                        // to expanded, over 100 ms.
                        if (actionYOffset < 0) {
                            goEndY = getHalfViewEndY();
                        }
                        animateYPosition(getThisStartY(), goEndY, 100);
                        // More than 3 px counts as a drag: the state is updated to match the snap
                        // and the click is consumed. Smaller movement still snaps but lets the
                        // click listener run.
                        if (Math.abs(actionYOffset) > 3) {
                            LogUtils.info(logTag, "onTouch ACTION_UP:perform move!");
                            callState = actionYOffset < 0 ? 1 : 0;
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        LogUtils.info(logTag, "onTouch ACTION_CANCEL:Y:" + event.getY());
                        break;
                }
                return false;
            }
        });

        mRecyclerViewMembers.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Refreshes every item when a touch starts on the grid; returning false
                        // leaves scrolling and item clicks to the RecyclerView.
                        mGroupConferenceAdapter.refreshAll();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN the listener alone decides interception. If it returns true, the whole
        // gesture goes to this panel and the child buttons and grid get none of it. Other actions,
        // and the case with no listener, use the default behaviour.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mConferenceListener != null) {
                    return mConferenceListener.onInterceptTouch();
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 展开
     */
    public void expandMembers() {
        // The panel is made visible before the state check, so calling this on an already expanded
        // panel still shows it without animating.
        setVisibility(View.VISIBLE);
        float targetStartY = getThisStartY();//起始位置Y坐标
        float goEndY = 0;//到达位置,设置成视图的0位置
        int viewHeight = getHeight();
        //已经展开
        if (callState == 0) {
            return;
        }
        animateYPosition(targetStartY, goEndY, 200);
        callState = 0;
    }

    /**
     * 折叠
     */
    public void collapseMembers() {
        // Unlike expandMembers there is no early return, so collapsing an already collapsed panel
        // re-runs the animation from its current position.
        float targetStartY = getThisStartY();//起始位置Y坐标
        float goEndY = getHalfViewEndY();
        animateYPosition(targetStartY, goEndY, 200);
        callState = 1;

    }

    /**
     * 只刷新数据，不销毁适配器
     */
    public synchronized void notifyMembersChanged() {
        // Both notify methods lock on this view instance, so calls from different threads do not
        // overlap.
        if (mGroupConferenceAdapter == null) {
            LogUtils.info(logTag, "notifyDataSetChangedRecyclerView:mGroupConferenceAdapter is null>error!");
            return;
        }
        mGroupConferenceAdapter.refreshAll();
    }

    /**
     * 刷新RecyclerViewItem 指定更新
     */
    public synchronized void notifyItemChanged(int position) {
        if (mGroupConferenceAdapter == null) {
            LogUtils.info(logTag, "notifyDataSetChangedRecyclerView:mGroupConferenceAdapter is null>error!");
            return;
        }
        // The position is passed straight to the adapter with no range check here.
        mGroupConferenceAdapter.refreshItem(position);
    }

    /**
     * 开始计时
     * 参数-计时起点，如果为0，则使用系统当前时间，否则用该时间点
     */
    public void startCountTime(long initTime) {
        LogUtils.debug("test", "startCountTime lastEndTime=" + initTime);
        // 0 starts counting from now, at 00:00. Any other value is taken as a base in the
        // SystemClock.elapsedRealtime timebase, such as a value returned earlier by getTime, so
        // the count resumes. Example: a base 60000 ms before now shows 01:00.
        if (initTime == 0) {
            mTvConferenceTime.setBase(SystemClock.elapsedRealtime());
        } else {
            mTvConferenceTime.setBase(initTime);
        }
        mTvConferenceTime.start();
    }

    /**
     * 停止计时
     */
    public void stopCountTime() {
        LogUtils.debug("test", "stopCountTime");
        // Resetting the base to now before stopping leaves the display at zero rather than at the
        // last elapsed time.
        mTvConferenceTime.setBase(SystemClock.elapsedRealtime());
        mTvConferenceTime.stop();
    }

    /**
     * 静音提示
     */
    BubblePopupWindow holdToTalkBubble = null;

    /**
     * Builds the bubble once and reuses it. It closes when touched, but not when the user touches
     * outside it. Its dismiss listener records the tip as shown in SessionConfig, and
     * setQuietSwitch checks that record before showing the tip.
     */
    public void showHoldToTalkTip() {
        if (holdToTalkBubble == null) {
            View touchView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.view_remind_hold_to_talk, null);
            BubbleTextView bubbleView = touchView.findViewById(R.id.bubble_remind_hold_to_talk);
            holdToTalkBubble = new BubblePopupWindow(touchView, bubbleView);
            holdToTalkBubble.setCancelOnTouch(true);
            holdToTalkBubble.setCancelOnTouchOutside(false);
            holdToTalkBubble.setDismissListener(new BubblePopupWindow.DismissListener() {
                @Override
                public void onDismiss() {
                    SessionConfig.setHoldToTalkTipShown(VanishApplication.getAppContext(), true);
                }
            });
        }
        if (!holdToTalkBubble.isShowing()) {
            // The tip is shown only while the mute button is visible; otherwise the call does
            // nothing and is not retried. Posting to the button queues the display after pending
            // work on its thread, so the arrow is placed against the button's laid-out position.
            if (mBtConferenceQuiet != null && mBtConferenceQuiet.isShown()) {
                mBtConferenceQuiet.post(new Runnable() {
                    @Override
                    public void run() {
                        holdToTalkBubble.showArrowTo(mBtConferenceQuiet, BubbleStyle.ArrowDirection.Up);
                    }
                });
            }
        }
    }

    public void hideHoldToTalkTip() {
        if (holdToTalkBubble != null && holdToTalkBubble.isShowing()) {
            holdToTalkBubble.dismiss();
        }
    }

    /**
     * 获取计时起点
     */
    public long getTime() {
        // Returns the chronometer base in elapsedRealtime terms; after stopCountTime it equals the
        // moment the timer stopped.
        return mTvConferenceTime.getBase();
    }

    public void setConferenceClickListener(ConferenceClickListener listener) {
        this.mConferenceListener = listener;
    }

    public void setItemClickListener(GroupConferenceAdapter.OnItemClickListener clickListener) {
        // Without an adapter, the listener is dropped and only a log line is written.
        if (mGroupConferenceAdapter == null) {
            LogUtils.info(logTag, "setmRecyclerViewData:mGroupConferenceAdapter is null>error!");
            return;
        }
        mGroupConferenceAdapter.setOnItemClickListener(clickListener);
    }

    /**
     * 设置RecyclerView数据源
     */
    public void setRecyclerViewData(List<GroupUserRelate> list) {
        if (mGroupConferenceAdapter == null) {
            LogUtils.info(logTag, "setmRecyclerViewData:mGroupConferenceAdapter is null>error!");
            return;
        }
        mGroupConferenceAdapter.setData(list);
    }

    /**
     * 设置可用状态属性
     */
    public void setCallAllButtonEnable(boolean enable) {
        mBtCallAll.setEnabled(enable);
    }

    /**
     * 设置接入按钮状态
     */
    public void setCallAllButtonState(int state, boolean isSomeOneTalking) {
        // Always re-enables the button, then maps to three button states. State 1 gives 2 when
        // someone is talking and 1 otherwise; any other value gives 0. Examples: (1, true) gives
        // 2, and (3, false) gives 0.
        setCallAllButtonEnable(true);
        if (1 == state) {
            if (isSomeOneTalking) {
                mBtCallAll.setState(2);
            } else {
                mBtCallAll.setState(1);
            }
        } else {
            mBtCallAll.setState(0);
        }
    }

    /**
     * 设置静音开关,true为打开，false为关闭
     */
    public void setQuietSwitch(boolean isOn, boolean hasTalker) {
        // Long press on the mute button is allowed only while the switch is on, so hold-to-talk
        // callbacks arrive only in that state.
        mBtConferenceQuiet.setLongClickEnable(isOn);
        if (isOn) {
            mBtConferenceQuiet.setInnerDrawableResId(R.drawable.ting_selected);
            if (!SessionConfig.isHoldToTalkTipShown(VanishApplication.getAppContext())) {
                showHoldToTalkTip();
            }
        } else {
            // When the switch is off, the icon shows whether anyone is talking: ting when there is
            // a talker, ting_disable when there is none.
            if (hasTalker) {
                mBtConferenceQuiet.setInnerDrawableResId(R.drawable.ting);
            } else {
                mBtConferenceQuiet.setInnerDrawableResId(R.drawable.ting_disable);
            }
            hideHoldToTalkTip();
        }
    }

    /**
     * 设置音频在免提效果
     */
    public void setVoiceToSpeaker(boolean isOn) {
        // This setter, setVoiceToPhone and the last route setter all write the same button's
        // background, so whichever call comes last decides the icon.
        if (isOn) {
            mBtConferenceVoiceChange.setBackgroundResource(R.drawable.handfree_selected);
        } else {
            mBtConferenceVoiceChange.setBackgroundResource(R.drawable.handfree_selected_disable);
        }
    }

    /**
     * 设置音频在手机效果
     */
    public void setVoiceToPhone(boolean isOn) {
        if (isOn) {
            mBtConferenceVoiceChange.setBackgroundResource(R.drawable.handfree);
        } else {
            mBtConferenceVoiceChange.setBackgroundResource(R.drawable.handfree_disable);
        }
    }

    /**
     * 设置音频在车载效果
     */
    public void setVoiceToBmw(boolean isOn) {
        mBtConferenceVoiceChange.setBackgroundResource(R.drawable.bluetooth);
    }

    /**
     * 视讯会议交互回调
     */
    public interface ConferenceClickListener {
        /**
         * 点击接入按钮
         */
        void onCallAllClick(int btState);

        /**
         * 点击折叠按钮
         */
        void onSplitClick();

        /**
         * 点击免提
         */
        void onVoiceChangeClick();

        /**
         * 点击麦克风开关
         */
        void onMuteClick();

        /**
         * Relayed from the mute button once a hold passes 500 ms, and only while
         * setQuietSwitch(true, …) has enabled long press.
         */
        void onMuteLongPressStart();

        /**
         * Relayed on release or cancel, and only after an onLongPressStart has fired for that
         * press.
         */
        void onMuteLongPressEnd();

        /**
         * 是否拦截触摸
         */
        boolean onInterceptTouch();
    }

}
