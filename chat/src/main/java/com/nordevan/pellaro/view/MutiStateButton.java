/*
 * A Button that steps through a fixed list of states, showing per state either a text resource
 * (buttonType 0) or a background drawable (buttonType 1). A setup method stores the resource
 * arrays and draws the current state without a toast. Each switchState call then moves to the next
 * index, wrapping at the end, and redraws with an optional toast taken from stringResIds at the
 * same index. The listener receives the index and the resource id applied, and release() drops it.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Toast;

import com.nordevan.pellaro.utils.LogUtils;

/**
 * 多个状态的按钮，根据点击index变化对应的资源Id
 */
public class MutiStateButton extends Button {

    /**
     * Called from updateState before the text or background changes; set by setupWithListener,
     * replaced with null by setupStates only if never set, cleared by release().
     */
    private OnStateChangeListener stateChangeListener;

    public interface OnStateChangeListener {
        void onStateChanged(int index, int resId);
    }

    /**
     * Index into txtResIds or drawableResIds, depending on buttonType; switchState wraps it back
     * to 0 after the last entry.
     */
    private int currentIndex = 0; //当前选中的状态

    private int[] drawableResIds; //存放所有状态的资源Id的数组
    /**
     * Toast messages parallel to the state array; may be null or shorter, in which case the toast
     * for that index is skipped.
     */
    private int[] stringResIds;

    private int[] txtResIds; //存放按钮所有文字切换的资源ID
    /**
     * 0 uses txtResIds, 1 uses drawableResIds; any other value makes updateState and switchState
     * return without doing anything.
     */
    private int buttonType;

    private Context context;

    public MutiStateButton(Context context) {
        this(context, null);
    }

    public MutiStateButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MutiStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * The toast is created as LENGTH_SHORT and then cancelled after duration ms, so 1000 cuts it
     * to about one second; new Handler() binds to the calling thread's Looper, so this must run on
     * a Looper thread such as the UI thread.
     */
    private static void showToast(Context context, int stringResId, final int duration) {
        final Toast toast = Toast.makeText(context, stringResId, Toast.LENGTH_SHORT);
        toast.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }

    /**
     * Both branches do the same checks: bail out on a missing array or out-of-range index, notify
     * the listener, apply the resource, then toast only when isClickSwitich is true and
     * stringResIds has an entry at that index. With three texts and two strings, index 2 changes
     * the text but shows no toast.
     */
    private void updateState(boolean isClickSwitich) {
        LogUtils.log("MutiStateButton", "show");
        switch (buttonType) {
            case 0: {
                if (txtResIds == null || txtResIds.length <= 0) {
                    return;
                }
                if (currentIndex < 0 || currentIndex >= txtResIds.length) {
                    return;
                }
                int mutiStateTxtResId = txtResIds[currentIndex];
                if (stateChangeListener != null) {
                    stateChangeListener.onStateChanged(currentIndex, mutiStateTxtResId);
                }
                setText(mutiStateTxtResId);
                if (!isClickSwitich) {
                    return;
                }
                if (stringResIds == null) {
                    return;
                }
                if (currentIndex < 0 || currentIndex >= stringResIds.length) {
                    return;
                }
                showToast(context, stringResIds[currentIndex], 1000);
                return;
            }
            case 1: {
                if (drawableResIds == null || drawableResIds.length <= 0) {
                    return;
                }
                if (currentIndex < 0 || currentIndex >= drawableResIds.length) {
                    return;
                }
                int drawableResId = drawableResIds[currentIndex];
                if (stateChangeListener != null) {
                    stateChangeListener.onStateChanged(currentIndex, drawableResId);
                }
                setBackgroundResource(drawableResId);
                if (!isClickSwitich) {
                    return;
                }
                if (stringResIds == null) {
                    return;
                }
                if (currentIndex < 0 || currentIndex >= stringResIds.length) {
                    return;
                }
                showToast(context, stringResIds[currentIndex], 1000);
                return;
            }
            default:
                return;
        }
    }

    private void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    private void setMutiStateTxtResId(int[] txtResIds) {
        this.txtResIds = txtResIds;
    }

    private void setResStringIdArray(int[] resStringIds) {
        this.stringResIds = resStringIds;
    }

    //点击按钮切换状态
    public void switchState() {
        //动态计算状态数量
        int stateCount = 0;
        // The number of states is the length of whichever array matches buttonType, so each click
        // cycles only through that array.
        switch (buttonType) {
            case 0:
                stateCount = txtResIds != null ? txtResIds.length : 0;
                break;
            case 1:
                stateCount = drawableResIds != null ? drawableResIds.length : 0;
                break;
            default:
                break;
        }
        // With no states configured, currentIndex is left unchanged and nothing is redrawn.
        if (stateCount == 0) {
            LogUtils.log("MutiStateButton", "switchState");
            return;
        }
        // Wraps around, e.g. with 3 states the index goes 0, 1, 2, 0.
        currentIndex = (currentIndex + 1) % stateCount;
        updateState(true);
    }

    //初始化并设置按钮的资源ID,状态监听
    public void setupWithListener(int buttonType, int[] resIds, int[] resStringIds, OnStateChangeListener listener) {
        // currentIndex is not reset here, so after earlier clicks the new array is drawn at the
        // old index; if that index is beyond the new array, updateState draws nothing until the
        // next switchState.
        setButtonType(buttonType);
        switch (this.buttonType) {
            case 0:
                setMutiStateTxtResId(resIds);
                break;
            case 1:
                setMutiStateDrawableResId(resIds);
                break;
            default:
                break;
        }
        setResStringIdArray(resStringIds);
        this.stateChangeListener = listener;
        updateState(false);
    }

    //初始化并设置按钮的资源ID，无监听
    public void setupStates(int[] resIds, int[] resStringIds, int buttonType) {
        // Same as setupWithListener but resets currentIndex to 0 and leaves any existing listener
        // in place.
        setButtonType(buttonType);
        switch (this.buttonType) {
            case 0:
                this.txtResIds = resIds;
                break;
            case 1:
                this.drawableResIds = resIds;
                break;
            default:
                break;
        }
        this.stringResIds = resStringIds;
        currentIndex = 0;
        updateState(false);
    }

    //页面销毁的时候释放对外界的引用
    public void release() {
        LogUtils.log("MutiStateButton", "onDestroy");
        this.stateChangeListener = null;
    }

    /**
     * Only stores the array; nothing is redrawn until switchState or a setup method runs.
     */
    public void setMutiStateDrawableResId(int[] drawableResIds) {
        this.drawableResIds = drawableResIds;
    }
}
