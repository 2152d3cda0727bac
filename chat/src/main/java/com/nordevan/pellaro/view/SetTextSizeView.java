/*
 * Draws a horizontal track with evenly spaced tick marks and a bitmap thumb, and lets the user
 * pick a tick by tapping it or by dragging the thumb. onSizeChanged computes the tick positions
 * into points, which onDraw and every touch lookup rely on, so size must be known before the first
 * draw. Touch events move the selection in mCurrentIndex and report indexes to
 * OnPointResultListener. Optional FontSampleData entries put sample text above the first tick, the
 * last tick and the standard entry's position.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.model.font.FontSampleData;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置文字大小，带滑块的滑轮
 */
public class SetTextSizeView extends View {
    /**
     * Receives a tick index while dragging near a tick, and the current index on release and on
     * cancel.
     */
    private OnPointResultListener onPointResultListener;
    private TextPaint mPaint;//画字体的画笔
    private Paint mLinePaint;//画线的画笔
    private Paint mIndicatorPaint;//滑块的画笔
    private Paint mCirclePaint;//圆形填充画笔
    private Bitmap mCircle;//滑块图片
    private int mDefaultLineColor = Color.rgb(33, 33, 33);//线的颜色

    private int mDefaultLineWidth;//默认的线宽

    /**
     * Used only as the getInteger fallback, so without that attribute mSegmentCount keeps its
     * initial 4.
     */
    private int mDefaultSegmentCount = 5;//默认的线分段点

    private int mDefaultPaddingX;

    private int mDefaultIndicatorColor = Color.WHITE;

    /**
     * Number of gaps between ticks, so points holds mSegmentCount + 1 entries.
     */
    private int mSegmentCount = 4;
    FontSampleData smallTextSampleData;
    FontSampleData standardTextSampleData;

    FontSampleData maxTextSampleData;
    private int mViewWidth;//View的总宽度

    private int mViewHeight;//View的高度

    private int mSegmentWidth;//每小段线之间的间距
    private int mDefaultIndex = 1;//默认的起始点序号

    /**
     * Index into points; it starts at the second tick and changes only through touch release or
     * setCurrentProgress.
     */
    private int mCurrentIndex = mDefaultIndex;//当前选中的起始点

    /**
     * Refilled by onSizeChanged with one Point per tick, all on the same y as centerY.
     */
    private List<Point> points = new ArrayList<>();
    int centerY = 0;//线居中时，起始点的Y坐标
    private float dragX = 0;//拖动时滑块的X坐标
    float dragStartX = 0;//按下时的X坐标
    private int mLineColor;
    private int mIndicatorColor;
    private int mHalfTickHeight;
    private boolean isDragging = false;
    private float mThumbX;
    private float mThumbY;
    private int mLineWidth;
    private int mPaddingX;
    /**
     * Last tick index found during a move, or -1 when the finger is not within 30 px of any tick.
     */
    int index = 0;


    public SetTextSizeView(Context context) {
        this(context, null);
    }

    public SetTextSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    /**
     * Rounds to the nearest pixel, e.g. 35 dp at density 2.0 gives 70.5, which truncates to 70.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * The index from the TypedArray selects which field to set, and the current default is used
     * when the attribute has no value.
     */
    private void applyAttribute(int attr, TypedArray a) {
        if (attr == 2) {
            mLineColor = a.getColor(attr, mDefaultLineColor);
        } else if (attr == 0) {
            mIndicatorColor = a.getColor(attr, mDefaultIndicatorColor);
        } else if (attr == 3) {
            mLineWidth = a.getDimensionPixelSize(attr, mDefaultLineWidth);
        } else if (attr == 1) {
            mPaddingX = a.getDimensionPixelSize(attr, mDefaultPaddingX);
        } else if (attr == 4) {
            mSegmentCount = a.getInteger(attr, mDefaultSegmentCount);
        }
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        // Defaults are set before the attributes are read so that any attribute that is absent
        // keeps these values.
        mDefaultLineWidth = dpToPx(context, 2);
        mDefaultPaddingX = dpToPx(context, 35);
        mLineColor = Color.rgb(33, 33, 33);
        mLineWidth = dpToPx(context, 2);
        mIndicatorColor = Color.WHITE;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SetTextSizeView);
        final int indexCount = a.getIndexCount();
        // getIndexCount covers only the attributes actually present, so absent ones are never
        // passed to applyAttribute.
        for (int i = 0; i < indexCount; ++i) {
            int attr = a.getIndex(i);
            applyAttribute(attr, a);
        }
        a.recycle();

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(mLineColor);
        mLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mLinePaint.setStrokeWidth(mLineWidth);

        mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndicatorPaint.setColor(mIndicatorColor);
        mIndicatorPaint.setStrokeWidth(2);
        mIndicatorPaint.setStyle(Paint.Style.STROKE);
        // Software rendering is used so that the shadow layer set on the next line is drawn for
        // non-text shapes.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mIndicatorPaint.setShadowLayer(2, 0, 0, Color.rgb(33, 33, 33));
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setColor(Color.WHITE);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mPaint = new TextPaint();
        mPaint.setColor(0xff333333);
        mPaint.setAntiAlias(true);
        loadThumbBitmap();
    }

    /**
     * Recycles any earlier thumb bitmap before decoding the resource again, so repeated calls do
     * not hold two bitmaps.
     */
    private void loadThumbBitmap() {
        if (mCircle != null && !mCircle.isRecycled()) {
            mCircle.recycle();
            mCircle = null;
        }
        mCircle = BitmapFactory.decodeResource(getResources(), R.drawable.icon_select_text_size_view);
    }

    /**
     * draw thumb
     *
     * @param canvas 画布对象
     */
    private void drawThumb(Canvas canvas) {
        // Offsets by half the bitmap size so the bitmap is centred on (mThumbX, mThumbY).
        canvas.drawBitmap(mCircle, mThumbX - (mCircle.getWidth() / 2), mThumbY - (mCircle.getHeight() / 2f), null);
    }

    /**
     * Draws a vertical tick at each point and at most one label per tick; because the branches are
     * chained, index 0 always uses the small sample, and a standard sample at the last index hides
     * the max sample.
     */
    private void drawTicks(Canvas canvas) {
        for (int i = 0; i <= mSegmentCount; i++) {
            if (i == 0) {

                if (smallTextSampleData != null) {
                    mPaint.setTextSize(smallTextSampleData.getTextSize());
                    // The label baseline sits above the track, e.g. centerY 120, half tick 15
                    // (15/2 = 7) and padding 70 give 120 - 7 - 25 - 70 = 18.
                    canvas.drawText(smallTextSampleData.getSampleText(), points.get(i).x - (mPaint.measureText(smallTextSampleData.getSampleText())) / 2, centerY - mHalfTickHeight / 2 - 25 - mPaddingX, mPaint);
                }
            } else if ((standardTextSampleData != null) && (standardTextSampleData.getPosition() == i)) {
                mPaint.setTextSize(standardTextSampleData.getTextSize());
                canvas.drawText(standardTextSampleData.getSampleText(), points.get(i).x - (mPaint.measureText(standardTextSampleData.getSampleText())) / 2,
                        centerY - mHalfTickHeight / 2 - 25 - mPaddingX, mPaint);
            } else if ((i == mSegmentCount) && (maxTextSampleData != null)) {
                mPaint.setTextSize(maxTextSampleData.getTextSize());
                canvas.drawText(maxTextSampleData.getSampleText(), points.get(i).x - (mPaint.measureText(maxTextSampleData.getSampleText())) / 2, centerY - mHalfTickHeight / 2 - 25 - mPaddingX, mPaint);
            }
            // Each tick spans mHalfTickHeight above and below the track.
            canvas.drawLine(points.get(i).x, centerY - mHalfTickHeight, points.get(i).x, centerY
                    + mHalfTickHeight, mLinePaint);

        }

    }

    /**
     * A press starts a drag only if it lands within mPaddingX pixels of the selected tick.
     */
    private boolean isNearCurrentPoint(float touchX) {
        return Math.abs(points.get(mCurrentIndex).x - touchX) < mPaddingX;
    }

    /**
     * Tap lookup: selects the first tick within 30 px and returns it, or returns null and leaves
     * the selection unchanged.
     */
    private Point findPointAt(float touchX) {
        for (int i = 0; i < points.size(); ++i) {
            Point p = points.get(i);
            if (Math.abs(p.x - touchX) < 30) {
                mCurrentIndex = i;
                return p;
            }
        }
        return null;
    }

    /**
     * Release lookup after a drag: it snaps to the tick within half a segment, e.g. with segment
     * width 215 the limit is 107, so x 390 selects the tick at 285.
     */
    private Point findPointNearX(float touchX) {
        for (int i = 0; i < points.size(); ++i) {
            Point p = points.get(i);
            if (Math.abs(p.x - touchX) < mSegmentWidth / 2) {
                mCurrentIndex = i;
                return p;
            }
        }
        return null;
    }

    /**
     * Same 30 px test as findPointAt, but it only reports the index and does not change the
     * selection.
     */
    private int indexNearX(float touchX) {
        for (int i = 0; i < points.size(); ++i) {
            Point p = points.get(i);
            if (Math.abs(p.x - touchX) < 30) {
                return i;
            }
        }
        return -1;
    }

    public int getCurrentProgress() {
        return mCurrentIndex;
    }


    public FontSampleData getmMaxTextSampleData() {
        return this.maxTextSampleData;
    }

    public FontSampleData getmSmallTextSampleData() {
        return this.smallTextSampleData;
    }

    public FontSampleData getmStandardTextSampleData() {
        return this.standardTextSampleData;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Relies on onSizeChanged having filled points; the track runs from the first tick to the
        // last.
        canvas.drawLine(points.get(0).x, centerY, points.get(points.size() - 1).x, centerY, mLinePaint);//画背景线
        drawTicks(canvas);
        float thumbX;
        if (isDragging) {
            // While dragging, the thumb follows the finger but is clamped to the track ends, e.g.
            // with padding 70 a dragX of 40 is drawn at 70.
            if (dragX < mPaddingX) {
                dragX = mPaddingX;
            }
            if (dragX > mViewWidth - mPaddingX) {
                dragX = mViewWidth - mPaddingX;
            }
            thumbX = dragX;
        } else {
            // When not dragging, the thumb snaps to the selected tick.
            thumbX = points.get(mCurrentIndex).x;
        }
        mThumbX = thumbX;
        drawThumb(canvas);


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewHeight = h;
        mViewWidth = w;
        //视图的中心
        centerY = (mViewHeight / 2) + 20;
        mThumbY = centerY;
        //画刻度线的一半
        mHalfTickHeight = 15;
        // Integer division, e.g. width 1000, padding 70 and 4 segments give (1000 - 140) / 4 =
        // 215.
        mSegmentWidth = (mViewWidth - 2 * mPaddingX) / mSegmentCount;

        points.clear();
        for (int i = 0; i <= mSegmentCount; ++i) {
            // The end ticks are pulled 2 px inward, so with the numbers above the x values are 72,
            // 285, 500, 715 and 928.
            int xOpt = 0;
            if (i == 0) {
                xOpt = 2;
            } else {
                if (i == mSegmentCount) {
                    xOpt = -2;
                }
            }
            points.add(new Point(mPaddingX + xOpt + mSegmentWidth * i, centerY));
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                dragStartX = event.getX();
                // The press position is kept so that release can tell a tap from a slide.
                isDragging = isNearCurrentPoint(dragStartX);
                break;
            }
            case MotionEvent.ACTION_UP: {
                dragX = 0;
                float x = event.getX();
                boolean handled = false;
                if (isDragging) {
                    // The release x is clamped to the track first, so a finger past either end
                    // still snaps to the nearest end tick.
                    Point pp = findPointNearX(Math.max(mPaddingX, Math.min(x, mViewWidth - mPaddingX)));
                    if (pp != null) {
                        handled = true;
                    }
                } else {
                    // Without a drag, a release counts as a tap only if the finger moved less than
                    // 30 px since the press.
                    float dx = dragStartX - x;
                    if (Math.abs(dx) < 30.0f) {
                        Point pp = findPointAt(x);
                        if (pp != null) {
                            handled = true;
                        }
                    }
                }
                if (handled) {
                    invalidate();
                }
                // The listener is notified on every release, even when the selection did not
                // change.
                if (onPointResultListener != null) {
                    onPointResultListener.onPointResult(mCurrentIndex);
                }

                dragStartX = 0;
                isDragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isDragging) {
                    dragX = event.getX();
                    // Previews the tick under the finger to the listener without committing it to
                    // mCurrentIndex.
                    index = indexNearX(dragX);
                    if ((index >= 0) && (onPointResultListener != null)) {
                        onPointResultListener.onPointResult(index);
                    }

                    invalidate();
                }
                // The move is consumed here; the other cases also return true, so this view keeps
                // receiving the whole gesture.
                return true;
            }
            // On cancel a drag is dropped and the thumb redraws at the previously selected tick.
            case MotionEvent.ACTION_CANCEL: {
                if (isDragging) {
                    isDragging = false;
                    dragX = 0;
                    invalidate();
                    if (onPointResultListener != null) {
                        onPointResultListener.onPointResult(mCurrentIndex);
                    }
                }
                dragStartX = 0;
                return true;
            }
            default: {
                return true;
            }
        }
        return true;
    }

    /**
     * Only stores the value without redrawing; onDraw indexes points with it, so it must lie
     * within 0..mSegmentCount.
     */
    public void setCurrentProgress(int currentProgress) {
        this.mCurrentIndex = currentProgress;
    }


    public void setOnPointResultListener(OnPointResultListener onPointResultListener) {
        this.onPointResultListener = onPointResultListener;
    }

    public void setmMaxTextSampleData(FontSampleData sampleData) {
        this.maxTextSampleData = sampleData;
    }

    public void setmSmallTextSampleData(FontSampleData sampleData) {
        this.smallTextSampleData = sampleData;
    }

    public void setmStandardTextSampleData(FontSampleData sampleData) {
        this.standardTextSampleData = sampleData;
    }

    /**
     * Called with a tick index from 0 to mSegmentCount.
     */
    public interface OnPointResultListener {
        void onPointResult(int index);
    }

}
