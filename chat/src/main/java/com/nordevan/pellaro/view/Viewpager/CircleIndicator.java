/*
 * Shows a row (or column) of four dot views that track a ViewPager, highlighting the dot at the
 * current page index modulo 4. setViewPager stores the pager, rebuilds the dots, registers the
 * page listener and then calls onPageSelected once by hand so a dot is lit immediately. On each
 * page change the listener resets the previously lit dot and lights the new one, with
 * selectedPosition as the shared record of which dot is lit. The DataSetObserver rebuilds the dots
 * whenever the child count is not four. setOnPageChangeListener must be called after setViewPager.
 */
package com.nordevan.pellaro.view.Viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * @className CircleIndicator
 * @description 圆点指示器
 */
public class CircleIndicator extends LinearLayout {
    private static String logTag = "CircleIndicator";
    /**
     * A value of -1 means unset; after readAttributes has run, initDefaults replaces any negative
     * size with 5dp.
     */
    private int indicatorMargin = -1;
    private int indicatorWidth = -1;
    private int indicatorHeight = -1;
    private int animatorResId = 0;
    /**
     * These defaults survive only when attrs is null; otherwise readAttributes overwrites both
     * fields and falls back to the same resources when an attribute is missing.
     */
    private int selectedDrawableResId = R.drawable.shape_test;
    private int unselectedDrawableResId = R.drawable.white_radius;
    private ViewPager viewPager;
    // 当前在viewPager的位置信息
    private int selectedPosition = -1;
    // viewPager切页累计值
    private int pageChangeCount = 0;
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            LogUtils.log(logTag, "onPageSelected->position:" + position);
            pageChangeCount++;
            // The pager may have more than four pages, so the position wraps onto the four dots;
            // for example, page 6 lights dot 2.
            int relativePosition = position % 4;
            // If the adapter is missing or empty, nothing is repainted and selectedPosition keeps
            // its old value.
            if(viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 0) {
                // ViewGroup.getChildAt returns null for an index out of range, such as the -1
                // start value, so no dot is reset on the first call.
                View currentIndicator = getChildAt(selectedPosition);
                if (selectedPosition >= 0 && null != currentIndicator) {
                    currentIndicator.setBackgroundResource(unselectedDrawableResId);
                }
                View indicator = getChildAt(relativePosition);
                if(null != indicator) {
                    indicator.setBackgroundResource(selectedDrawableResId);
                }
                // This value is recorded so the next page change knows which dot to reset.
                selectedPosition = relativePosition;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public CircleIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * addView with an explicit width and height creates LinearLayout.LayoutParams, which makes the
     * cast below valid.
     */
    private void addIndicator(int orientation, int indicatorId, int itemPosition) {
        LogUtils.log(logTag, "addIndicator");
        View indicator = new View(getContext());
        indicator.setBackgroundResource(indicatorId);
        addView(indicator, indicatorWidth, indicatorHeight);
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        // The margin goes on both sides along the layout axis, so two neighbouring dots sit 2 ×
        // indicatorMargin apart.
        if (orientation == LinearLayout.HORIZONTAL) {
            params.leftMargin = params.rightMargin = indicatorMargin;
        } else {
            params.topMargin = params.bottomMargin = indicatorMargin;
        }
        indicator.setLayoutParams(params);
    }

    private void initDefaults(Context context) {
        // Defaults run after readAttributes, so only sizes left at -1 (missing, or attrs null)
        // become 5dp.
        indicatorWidth = (indicatorWidth < 0) ? dp2px(5) : indicatorWidth;
        indicatorHeight = (indicatorHeight < 0) ? dp2px(5) : indicatorHeight;
        indicatorMargin = (indicatorMargin < 0) ? dp2px(5) : indicatorMargin;
        selectedDrawableResId = (selectedDrawableResId == 0) ? R.drawable.white_radius : selectedDrawableResId;
        // An unselected drawable of 0 falls back to the selected one, so all dots would then look
        // the same.
        unselectedDrawableResId = (unselectedDrawableResId == 0) ? selectedDrawableResId : unselectedDrawableResId;
    }

    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        initDefaults(context);
    }

    private void createIndicators() {
        LogUtils.log(logTag, "createIndicators");
        // Old dots are cleared first so that repeated calls do not stack up more than four
        // children.
        removeAllViews();
        // The dot count is fixed at 4 whatever the adapter's count.
        int count = 4;
        int currentItem = viewPager.getCurrentItem();
        int orientation = getOrientation();
        int drawableId;
        for (int i=0; i<count; i++) {
            // Only pages 0 to 3 match a dot here; for page 6 no dot is lit until setViewPager's
            // call to onPageSelected applies the modulo.
            if (currentItem == i) {
                drawableId = selectedDrawableResId;
            } else {
                drawableId = unselectedDrawableResId;
            }
            addIndicator(orientation, drawableId, i);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (null == attrs) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
        // Values are read by fixed index into the R.styleable.CircleIndicator array, so these
        // indices must follow that array's attribute order.
        indicatorWidth = typedArray.getDimensionPixelSize(8, -1);
        indicatorHeight = typedArray.getDimensionPixelSize(5, -1);
        indicatorMargin = typedArray.getDimensionPixelSize(6, -1);
        animatorResId = typedArray.getResourceId(1, 0);
        selectedDrawableResId = typedArray.getResourceId(2, R.drawable.shape_test);
        unselectedDrawableResId = typedArray.getResourceId(3, unselectedDrawableResId);
        int orientation = typedArray.getInt(7, -1);
        // Any value other than VERTICAL, including a missing one (-1), gives HORIZONTAL.
        setOrientation(orientation == VERTICAL ? VERTICAL : HORIZONTAL);
        int gravity = typedArray.getInt(4, -1);
        // A missing gravity (-1) gives CENTER.
        setGravity(gravity >= 0 ? gravity : Gravity.CENTER);
        // TypedArray must be recycled once it has been read.
        typedArray.recycle();
    }

    public int dp2px(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel; at density 2.75, 5dp becomes 13.75 + 0.5 =
        // 14.25, which is 14px.
        return (int) (dp * scale + 0.5f);
    }

    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if(viewPager == null) {
                return;
            }
            int indicatorCount = 4;
            // When four dots already exist, nothing is rebuilt, so a data change alone does not
            // reset the highlight.
            if (indicatorCount == getChildCount()) {
                return;
            }
            // 如果当前位置标志位小于4  把currentItem 置为当前的页数， 否则为-1；
            int currentItem = selectedPosition<indicatorCount?viewPager.getCurrentItem():-1;
            selectedPosition = currentItem;
            createIndicators();
        }
    };

    public DataSetObserver getDataSetObserver() {
        return dataSetObserver;
    }

    /**
     * 需要按顺序设置： {@link #setViewPager(ViewPager)} 后设置
     */
    @Deprecated
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        if (viewPager == null) {
            throw new NullPointerException("can not find Viewpager , setViewPager first");
        }
        // Removing the listener before adding it keeps the same listener from being registered
        // twice.
        viewPager.removeOnPageChangeListener(onPageChangeListener);
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (viewPager != null && viewPager.getAdapter() != null) {
            // The reset stops the forced onPageSelected below from unlighting a stale index.
            selectedPosition = -1;
            createIndicators();
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.addOnPageChangeListener(pageChangeListener);
            // The first selection is applied by hand, since the listener fires only on later page
            // changes.
            pageChangeListener.onPageSelected(viewPager.getCurrentItem());
        }
    }
}
