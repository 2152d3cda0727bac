/*
 * Provides an abstract draggable overlay window whose content comes from the subclass through
 * createView. The constructor builds the window layout params, adds the subclass root view as the
 * only child and sets a start position; show and hide then add or remove the view with the
 * WindowManager and track that in showing. Touch events drive dragging: each move's offset is
 * turned into a new position by FloatWindowManager. On release, a small total movement counts as a
 * click, and the view is then snapped to an edge position from the same manager.
 */
package com.nordevan.pellaro.view.floatwindow;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.nordevan.pellaro.utils.ExceptionUtils;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * @desc BaseFloatView 标准浮窗View，区别于故意做成一个外形奇特的view
 */

public abstract class BaseFloatView extends LinearLayout {
    private static final String TAG = "BaseFloatView";
    /**
     * Holds the application context taken in the constructor, which subclasses also use to inflate
     * their layouts and read strings.
     */
    protected Context context;
    /**
     * 浮动view类型：1，正常语音通话 2，会议/群通话 3，视频通话
     *
     */
    protected abstract int getType();
    /**
     * Set in initLayoutParams and used by show, hide and setPosition to add, remove and move this
     * view as its own window.
     */
    private WindowManager windowManager;
    /**
     * layoutParams对象
     */
    public WindowManager.LayoutParams layoutParams;
    /**
     * 点击监听器
     */
    private FloatViewClickListener clickListener;
    /**
     * 根据不同类型确定的根布局
     */
    private View rootView;
    /**
     * 根布局的宽高
     */
    public int viewWidth, viewHeight;

    /**
     * 点击和移动操作记录
     */
    private int lastX, lastY, downRawX, downRawY;
    /**
     * 触摸移动判定
     */
    private int touchSlop = 20;

    public BaseFloatView(Context context) {
        this(context, null);
    }

    public BaseFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: context must be set before initLayoutParams reads it. addRootView calls
     * the abstract createView while this super constructor runs, before any subclass field
     * initializers, so subclasses must assign their fields inside createView and not give them
     * initial values in declarations.
     */
    public BaseFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context.getApplicationContext();
        initLayoutParams();
        addRootView();
        resetPosition();
    }

    /**
     * Turns a finger delta into a new window position. The size is measured lazily on the first
     * move because getPositionByOffset needs width and height, and a null or short result leaves
     * the window where it is.
     */
    private void moveByOffset(int xOffset, int yOffset) {
        if (viewWidth == 0 || viewHeight == 0) {
            measureView();
        }
        int[] position = FloatWindowManager.getInstance().getPositionByOffset(this, context, layoutParams.x,
                layoutParams.y, xOffset, yOffset, viewWidth, viewHeight);
        if (position == null || position.length < 2) {
            return;
        }
        setPosition(position[0], position[1]);
    }

    /**
     * 设置浮窗位置
     * @param x x
     * @param y y
     */
    private void setPosition(int x, int y) {
        // The new position is written to layoutParams before the update, so if updateViewLayout
        // throws because the view is not attached, the position is still kept and used by the next
        // show.
        layoutParams.x = x;
        layoutParams.y = y;
        LogUtils.log(TAG, "updateFloatViewLayoutByOffset position x=" + x + " y=" + y);
        try {
            windowManager.updateViewLayout(this, layoutParams);
        } catch (IllegalArgumentException e) {
            LogUtils.log(TAG, "BaseFloatView updateFloatViewLayout ->error");
            e.printStackTrace();
        }
    }

    private void initLayoutParams() {
        windowManager = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // The window type is picked by SDK level, with Android O as the split.
        layoutParams.type = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 2038 : 2002);
        layoutParams.format = 1;
        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath, and FLAG_NOT_TOUCH_MODAL
        // lets touches outside this small window reach the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With LEFT | TOP gravity, layoutParams.x and y are pixel offsets from the screen's
        // top-left corner, which is what the position math assumes.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.windowAnimations = android.R.style.Animation_Activity;
    }

    /**
     * If createView returns null, nothing is added and rootView stays null.
     */
    private void addRootView() {
        rootView = createView(this);
        if (rootView == null) {
            LogUtils.log(TAG, "addView rootView is null>error!");
            return;
        }
        addView(rootView);
    }

    /**
     * Starting position before any drag: the left edge, 200 pixels down.
     */
    private void resetPosition() {
        layoutParams.x = 0;
        layoutParams.y = 200;
    }

    /**
     * Uses the viewWidth and viewHeight last stored by measureView; they stay 0 until a move or an
     * outside call has measured the view.
     */
    private void moveToEdge() {
        int lastX = layoutParams.x;
        int lastY = layoutParams.y;
        int[] position = FloatWindowManager.getInstance().getEdgePosition(this, lastX, lastY, viewWidth, viewHeight);
        LogUtils.log(TAG, "moveFloatViewToEdge position x=" + position[0] + " y=" + position[1]);
        setPosition(position[0], position[1]);
    }

    /**
     * 获取整体的根布局view，这里不做限制 尽可能自由
     *
     * @param parent 额外parent 这里为this
     * @return 根布局
     */
    public abstract View createView(ViewGroup parent);

    /**
     * Returns true only when this call removed the window. It returns false when the view was not
     * showing, and an exception during removal still clears showing so a later show can try again.
     */
    public boolean hide() {
        if (!showing) {
            LogUtils.log(TAG, "show float view is hide");
            return false;
        }
        try {
            if (windowManager != null) {
                windowManager.removeView(this);
                showing = false;
                return true;
            }
        } catch (Exception e) {
            showing = false;
            LogUtils.log(TAG, ExceptionUtils.getStackTraceString(e));
        }
        return false;
    }

    /**
     * Returns true only when this call added the window. A second call while showing does nothing,
     * and a failed add leaves showing false.
     */
    public boolean show() {
        if (showing) {
            LogUtils.log(TAG, "show float view is floating");
            return false;
        }
        try {
            if (windowManager != null) {
                windowManager.addView(this, layoutParams);
                showing = true;
                return true;
            }
        } catch (Exception e) {
            LogUtils.log(TAG, ExceptionUtils.getStackTraceString(e));
            showing = false;
        }
        return false;
    }

    /**
     * UNSPECIFIED specs let the root view report its natural size, which is cached for the drag
     * and edge calculations.
     */
    public void measureView() {
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        rootView.measure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = rootView.getMeasuredWidth();
        viewHeight = rootView.getMeasuredHeight();
    }

    /**
     * 正在显示
     */
    public boolean showing = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are relative to the screen, so they do not shift as the window itself
        // moves; view-local coordinates would.
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = rawX;
                lastY = rawY;
                downRawX = rawX;
                downRawY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Offsets are incremental. For example, a down at (100, 300) and then a move to
                // (130, 310) gives an offset of (30, 10); lastX and lastY are updated so the next
                // move is measured from (130, 310).
                int xOffset = rawX - lastX;
                int yOffset = rawY - lastY;
                moveByOffset(xOffset, yOffset);
                lastX = rawX;
                lastY = rawY;
                break;
            case MotionEvent.ACTION_UP:
                // A click needs both axes to stay within touchSlop of the down point. For example,
                // a down at (100, 300) and an up at (115, 290) give 15 and 10, both at most 20, so
                // onClick fires; the snap to an edge follows in either case.
                if (Math.abs(rawX - downRawX) <= touchSlop && Math.abs(rawY - downRawY)
                        <= touchSlop && clickListener != null) {
                    clickListener.onClick();
                }
                //贴到边缘
                moveToEdge();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 点击事件
     */
    public interface FloatViewClickListener {
        void onClick();
    }

    /**
     * 设置点击事件
     * @param listener FloatViewClickListener
     */
    public void setFloatViewClickListener(FloatViewClickListener listener) {
        this.clickListener = listener;
    }

}
