/*
 * Draws a square donut-style indicator: a filled center circle, an optional progress arc over a
 * track, centered text, an optional center bitmap and expanding translucent ripples behind it.
 * Construction reads styled attributes, builds the paints, decodes the center bitmap and computes
 * geometry. onMeasure and onDraw both recompute that geometry from the measured size and radius. A
 * status field chosen by setInit (0), setPressingStatus (1) and setCancelStatus (2) decides what
 * onDraw paints: ripples and the arc appear only in status 1, and setRecordProgress is ignored
 * otherwise. Ripples come from a self-reposting Runnable that adds one every rippleInterval ms,
 * while drawRipples keeps requesting frames every 20 ms while any remain.
 */
package com.pellaro.commonlib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.pellaro.commonlib.R;
import com.pellaro.commonlib.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DonutProgress extends View {

    /**
     * 已完成部分的颜色
     */
    private int finishedColor;
    /**
     * 未完成时的颜色
     */
    private int unfinishedColor;
    /**
     * 文字颜色
     */
    private int textColor;
    /**
     * 文字大小px
     */
    private float textSize;
    /**
     * 中心圆的半径
     */
    private float radius;
    /**
     * 取消状态背景色
     */
    private int cancelColor;
    /**
     * 最大值 默认60
     */
    private int max;
    /**
     * 当前进度
     */
    private float progress = 0;
    /**
     * 进度起始角度
     */
    private int startingDegree;
    /**
     * 前缀文字
     */
    private String prefixText = "";
    /**
     * 后缀文字
     */
    private String suffixText = "%";
    /**
     * 文字内容，这个跟上面那个属性互斥
     */
    private String text = null;
    /**
     * 进度条宽度
     */
    private float finishedStrokeWidth;

    /**
     * 未完成进度条宽度
     */
    private float unfinishedStrokeWidth;
    /**
     * 圆心内圆的颜色
     */
    private int innerBackgroundColor;

    /**
     * Created only when showText is true at the time initTextPaint runs; drawCenterContent reads
     * it only behind the same showText check.
     */
    protected Paint textPaint;

    private Paint finishedPaint;

    private Paint unfinishedPaint;

    private Paint backgroundPaint;

    private boolean showText;

    private RectF finishedRect = new RectF();
    private RectF unfinishedRect = new RectF();
    /**
     * Set in onMeasure to the integer radius minus three quarters of it, using integer arithmetic.
     */
    private float measureOffset;
    /**
     * 中心区域图
     */
    private int innerDrawableResId = 0;
    /**
     * 中心区域图bitmap对象
     */
    private Bitmap innerBitmap;
    /**
     * 中心圆半径加上最大的边框宽度
     */
    private float circleRadius;
    /**
     * A value of 0 falls back to the bitmap's own width; it only shifts where the bitmap is placed
     * in drawCenterContent, because the drawBitmap overload used there does not scale.
     */
    private float innerDrawableWidht;
    private float innerDrawableHeight;
    /**
     * 当前状态 默认初始状态（0 初始，1 按下，2 取消）
     */
    private int status = 0;
    /**
     * 是否显示进度
     */
    private boolean showProgress;
    /**
     * Gates log(); while false every log call does nothing.
     */
    private boolean debug = false;

    private void log(String tag, String msg) {
        if (debug) {
            Log.e(tag, msg);
        }
    }

    /* Default values defined below */
    private final int defaultFinishedColor = Color.rgb(66, 145, 241);
    private final int defaultUnfinishedColor = Color.rgb(204, 204, 204);
    private final boolean defaultShowText = true;
    private final int defaultTextColor = Color.WHITE;
    private final float defaultTextSize;
    private final int defaultSize;
    private final float defaultStrokeWidth;
    private final int defaultCancelColor = Color.RED;
    private final int defaultMax = 60;
    private final int defaultStartingDegree = 0;
    /**
     * Default factor from circleRadius to the ripples' maxRadius: a circleRadius of 110 gives 143.
     */
    private final float defaultWaveRatio = 1.3f;
    /* Default values defined above */
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: resource-based defaults come first, attributes are read before the paints are
     * built from them, the bitmap needs innerDrawableResId, and calculateParams needs the stroke
     * widths and radius.
     */
    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        defaultTextSize = DensityUtil.dpToPx(getResources(), 12.0F);
        defaultSize = (int) DensityUtil.toPx(getResources(), 300.0F);
        defaultStrokeWidth = DensityUtil.toPx(getResources(), 10.0F);

        final TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.DonutProgress,
                defStyleAttr, 0);
        readAttributes(attributes);
        // The TypedArray must not be read after recycle, so readAttributes copies every value into
        // fields first.
        attributes.recycle();

        initPaints();
        loadInnerBitmap();
        calculateParams();
    }

    /**
     * Rebuilds the paints from the current fields; each init method reuses an existing Paint
     * instead of allocating a new one.
     */
    protected void initPaints() {

        initTextPaint();

        initFinishedPaint();

        initUnfinishedPaint();

        initBackgroundPaint();
    }

    /**
     * Ids of 0 or less leave the old bitmap in place, because loadInnerBitmap only decodes
     * positive ids; drawCenterContent still skips drawing when the id is 0.
     */
    public void setInnerDrawable(int resId) {
        this.innerDrawableResId = resId;
        loadInnerBitmap();
        refresh();
    }

    /**
     * Does nothing while showText is false, so textPaint stays null until text is enabled and
     * setShowText or setTextColor calls this again.
     */
    private void initTextPaint() {
        if (showText) {
            if (textPaint == null) {
                textPaint = new TextPaint();
            }
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            textPaint.setAntiAlias(true);
        }
    }

    /**
     * The disc uses circleRadius, which already includes the stroke width, so the arcs drawn later
     * in onDraw sit on top of it.
     */
    private void drawCenterCircle(Canvas canvas) {
        canvas.drawCircle(getCircleCenterX(), getCircleCenterY(), circleRadius, backgroundPaint);
    }

    private void initFinishedPaint() {
        if (finishedPaint == null) {
            finishedPaint = new Paint();
        }
        finishedPaint.setColor(finishedColor);
        // Round caps give the finished arc rounded ends; the unfinished track keeps the default
        // butt cap.
        finishedPaint.setStrokeCap(Paint.Cap.ROUND);
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setAntiAlias(true);
        finishedPaint.setStrokeWidth(finishedStrokeWidth);
    }

    private void initUnfinishedPaint() {
        if (unfinishedPaint == null) {
            unfinishedPaint = new Paint();
        }
        unfinishedPaint.setColor(unfinishedColor);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setAntiAlias(true);
        unfinishedPaint.setStrokeWidth(unfinishedStrokeWidth);
    }

    private void initBackgroundPaint() {
        if (backgroundPaint == null) {
            backgroundPaint = new Paint();
        }
        backgroundPaint.setColor(innerBackgroundColor);
        backgroundPaint.setAntiAlias(true);
    }

    /**
     * setMax runs before setProgress because setProgress wraps the value against getMax().
     */
    protected void readAttributes(TypedArray attributes) {
        finishedColor = attributes.getColor(R.styleable.DonutProgress_donut_finished_color, defaultFinishedColor);
        unfinishedColor = attributes.getColor(R.styleable.DonutProgress_donut_unfinished_color, defaultUnfinishedColor);

        showText = attributes.getBoolean(R.styleable.DonutProgress_donut_show_text, defaultShowText);

        innerDrawableResId = attributes.getResourceId(R.styleable.DonutProgress_donut_inner_drawable, 0);
        setMax(attributes.getInt(R.styleable.DonutProgress_donut_max, defaultMax));
        setProgress(attributes.getFloat(R.styleable.DonutProgress_donut_progress, 0));

        {
            finishedStrokeWidth = attributes.getDimension(R.styleable.DonutProgress_donut_finished_stroke_width,
                    defaultStrokeWidth);
            unfinishedStrokeWidth = attributes.getDimension(R.styleable.DonutProgress_donut_unfinished_stroke_width,
                    defaultStrokeWidth);
            // The fallback 100 is a raw pixel value; getDimension returns it unconverted.
            radius = attributes.getDimension(R.styleable.DonutProgress_donut_radius,
                    100);
            cancelColor = attributes.getColor(R.styleable.DonutProgress_donut_cancel_color, defaultCancelColor);
        }

        // Text attributes are read only when showText is on; otherwise textColor and textSize stay
        // 0 and the prefix and suffix keep their field values.
        if (showText) {
            // A null string means the attribute is absent, so the field's initial value is kept.
            if (attributes.getString(R.styleable.DonutProgress_donut_prefix_text) != null) {
                prefixText = attributes.getString(R.styleable.DonutProgress_donut_prefix_text);
            }
            if (attributes.getString(R.styleable.DonutProgress_donut_suffix_text) != null) {
                suffixText = attributes.getString(R.styleable.DonutProgress_donut_suffix_text);
            }
            if (attributes.getString(R.styleable.DonutProgress_donut_text) != null) {
                text = attributes.getString(R.styleable.DonutProgress_donut_text);
            }
            textColor = attributes.getColor(R.styleable.DonutProgress_donut_text_color, defaultTextColor);
            textSize = attributes.getDimension(R.styleable.DonutProgress_donut_text_size, defaultTextSize);
        }

        startingDegree = attributes.getInt(R.styleable.DonutProgress_donut_circle_starting_degree,
                defaultStartingDegree);

        innerBackgroundColor = attributes.getColor(R.styleable.DonutProgress_donut_background_color, Color.RED);
        showProgress = attributes.getBoolean(R.styleable.DonutProgress_dount_show_progress, true);
        innerDrawableWidht = attributes.getDimension(R.styleable.DonutProgress_donut_inner_drawable_width, 0.0F);
        innerDrawableHeight = attributes.getDimension(R.styleable.DonutProgress_donut_inner_drawable_height, 0.0F);
        waveMaxRadiusRatio = attributes.getFloat(R.styleable.DonutProgress_donut_wave_max_radius_ratio, defaultWaveRatio);
    }

    /**
     * 宽高都按宽度的测量规格计算，保持正方形
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec);
        int height = measureSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
        // With radius 100 this gives 100 - 300 / 4 = 100 - 75 = 25.
        measureOffset = getCircleWidth() - getCircleWidth() * 3 / 4;
        // Recomputes the geometry now that measuredWidth and measuredHeight are known.
        calculateParams();
    }

    /**
     * Resolves one spec to a side length: EXACTLY uses the spec size, AT_MOST caps defaultSize at
     * the spec size, and UNSPECIFIED keeps defaultSize. The result is stored as both measured
     * width and height.
     */
    private int measureSize(int measureSpecSize) {
        // Decode the sizes and modes
        final int specMode = MeasureSpec.getMode(measureSpecSize);
        final int specSize = MeasureSpec.getSize(measureSpecSize);
        int size = defaultSize;

        if (specMode == MeasureSpec.EXACTLY) {
            // 全屏或者精确数值，使用父容器大小
            size = specSize;

        } else if (specMode == MeasureSpec.AT_MOST) {
            // wrap_content
            size = Math.min(size, specSize);
        }
        measuredWidth = size;
        measuredHeight = size;
        return size;
    }

    /**
     * 切换到取消状态：停止波纹，修改文字和中心圆的背景颜色，并刷新
     *
     * @param tips
     */
    public void setCancelStatus(String tips) {
        // Status 2 turns off ripple and arc drawing in onDraw, leaving only the center circle and
        // its content.
        status = 2;
        stopRipples();
        setText(tips);
        setInnerBackgroundColor(cancelColor);
        setUnFinishedBackgroundColor(cancelColor);
        refresh();
    }

    public void setInit(String tips) {
        setInit(tips, getResources().getColor(R.color.record_init_inner_circle_color));
    }

    /**
     * 切换到初始状态：停止波纹，进度归零，并刷新
     *
     * @param tips
     * @param bgColor
     */
    public void setInit(String tips, int bgColor) {
        // Progress is reset so the next press starts the arc from zero.
        status = 0;
        stopRipples();
        setText(tips);
        setInnerBackgroundColor(bgColor);
        setUnFinishedBackgroundColor(cancelColor);
        setProgress(0);
        refresh();
    }

    public void setPressingStatus(String tips) {
        setPressingStatus(tips, getResources().getColor(R.color.record_init_inner_circle_color));
    }

    /**
     * 切换到按下状态：开始波纹，并刷新
     *
     * @param tips
     * @param bgColor
     */
    public void setPressingStatus(String tips, int bgColor) {
        status = 1;
        setText(tips);
        setInnerBackgroundColor(bgColor);
        setUnFinishedBackgroundColor(cancelColor);
        // Runs after setInnerBackgroundColor because startRipples takes the ripple color from the
        // current innerBackgroundColor.
        startRipples();
        refresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Geometry is recomputed on every frame from the measured size, which also refreshes the
        // ripples' initialRadius.
        calculateParams();
        // Ripples are drawn first so the center circle covers their inner parts.
        if(status==1) {
            drawRipples(canvas);
        }
        drawCenterCircle(canvas);
        if (showProgress&&status==1) {
            drawProgress(canvas);
        }
        drawCenterContent(canvas);
    }

    private void drawProgress(Canvas canvas) {
        // The finished arc always starts at 270° (the top) and sweeps clockwise. The track starts
        // at startingDegree - 90 plus the sweep and covers the remaining 360 - sweep. With
        // startingDegree 0, max 60 and progress 15, the sweep is 90: the finished arc runs 270→360
        // and the track starts at 0 and sweeps 270.
        canvas.drawArc(finishedRect, 270, getProgressAngle(), false, finishedPaint);
        canvas.drawArc(unfinishedRect, getStartingDegree() + getProgressAngle() - 90, 360 - getProgressAngle(), false, unfinishedPaint);
    }

    private void drawCenterContent(Canvas canvas) {
        if (showText) {
            // A local copy, so the generated fallback string never overwrites the field.
            String text = this.text;
            if (text == null) {
                // Progress is a float, so 15 with the default affixes renders as "15.0%".
                text = prefixText + progress + suffixText;
            }
            if (!TextUtils.isEmpty(text)) {
                // ascent is negative, so this sum is minus the glyph height. Subtracting three
                // times it moves the baseline below the center: ascent -11 and descent 3 give -8,
                // so y = center + 24.
                float textHeight = textPaint.descent() + textPaint.ascent();
                canvas.drawText(text,
                        (getCircleCenterX()) - textPaint.measureText(text) / 2.0f,
                        (getCircleCenterY()) - (textHeight * 3),
                        textPaint);
            }
        }
        if (innerDrawableResId != 0 && innerBitmap != null) {
            float drawableWidht = (innerDrawableWidht == 0 ? innerBitmap.getWidth() : innerDrawableWidht);
            float drawableHeight = (innerDrawableHeight == 0 ? innerBitmap.getHeight() : innerDrawableHeight);

            // With text shown, the bitmap's bottom edge sits at the center above the text;
            // otherwise the bitmap is centered.
            if (showText) {
                canvas.drawBitmap(innerBitmap,
                        (getCircleCenterX()) - drawableWidht / 2.0f,
                        (getCircleCenterY()) - drawableHeight * 1.0f,
                        null);
            } else {
                canvas.drawBitmap(innerBitmap,
                        getCircleCenterX() - drawableWidht / 2.0f,
                        getCircleCenterY() - drawableHeight / 2.0f,
                        null);
            }
        }
    }


    /**
     * 中心圆的半径（取整）
     *
     * @return
     */
    private int getCircleWidth() {
        return (int) radius;
    }

    /**
     * Recycles any previous bitmap before decoding the new id; ids of 0 or less leave the current
     * bitmap untouched.
     */
    private void loadInnerBitmap() {
        if (innerDrawableResId > 0) {
            if (innerBitmap != null && !innerBitmap.isRecycled()) {
                innerBitmap.recycle();
                innerBitmap = null;
            }
            innerBitmap = BitmapFactory.decodeResource(getResources(), innerDrawableResId);
        }
    }

    /**
     * Maps progress to degrees: 15 of max 60 gives 90°.
     */
    private float getProgressAngle() {
        return getProgress() / (float) max * 360f;
    }

    /**
     * 取得圆心坐标x
     *
     * @return
     */
    private int getCircleCenterX() {
        // Integer division: a 301 px side gives a center of 150.
        return measuredWidth / 2;
    }

    private int getCircleCenterY() {
        return measuredHeight / 2;

    }

    public float getProgress() {
        return progress;
    }

    /**
     * Values above max wrap by float remainder: with max 60, 75 becomes 15, while exactly 60 stays
     * 60 (a full circle). Negative values are stored unchanged. No redraw happens here;
     * setRecordProgress adds it.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        if (this.progress > getMax()) {
            this.progress %= getMax();
        }
    }

    /**
     * Accepted only in the pressing status 1; in any other state the value is logged and dropped,
     * so a late update cannot draw over the init or cancel look.
     */
    public void setRecordProgress(float progress){
        if(status!=1){
            log("DountProgress", "setRecordProgress:"+"status is :" + status +">>"+"error!");
            return ;
        }
        setProgress(progress);
        refresh();
    }
    /**
     * 刷新界面，没改数据，只调用
     */
    private void refresh() {
        invalidate();
    }

    /**
     * 计算圆的半径和进度条所在的区域
     */
    private void calculateParams() {
        final float maxStrokeWidth = Math.max(finishedStrokeWidth, unfinishedStrokeWidth);
        circleRadius = getCircleWidth() + maxStrokeWidth;
        float halfStrokeWidth = maxStrokeWidth / 2f;
        finishedRect.set(
                getCircleCenterX() - circleRadius + halfStrokeWidth,
                getCircleCenterY() - circleRadius + halfStrokeWidth,
                getCircleCenterY() + circleRadius - halfStrokeWidth,
                getCircleCenterY() + circleRadius - halfStrokeWidth);

        unfinishedRect.set(
                getCircleCenterX() - circleRadius + halfStrokeWidth,
                getCircleCenterY() - circleRadius + halfStrokeWidth,
                getCircleCenterY() + circleRadius - halfStrokeWidth,
                getCircleCenterY() + circleRadius - halfStrokeWidth);
        setInitialRadius( (circleRadius * 8f )/ 11f);
        log("DountProgress",
                "calculateProgressParam:"
                        + circleRadius
                        + "finishedOuterRect:" + finishedRect.toString()
                        + "unfinishedOuterRect:" + unfinishedRect.toString());
    }

    /**
     * 设置中心圆的背景颜色
     *
     * @param innterBackgroundColor
     */
    public void setInnerBackgroundColor(int innterBackgroundColor) {
        // Also rebuilds backgroundPaint; no redraw happens, so callers call refresh.
        this.innerBackgroundColor = innterBackgroundColor;
        initBackgroundPaint();
    }

    public int getInnerBackgroundColor() {
        return this.innerBackgroundColor;
    }

    public int getMax() {
        return max;
    }

    /**
     * Values of 0 or less are ignored, so max stays usable as a divisor in getProgressAngle and
     * setProgress.
     */
    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
        }
    }

    public int getStartingDegree() {
        return startingDegree;
    }

    /**
     * Affects only where the unfinished track starts; the finished arc always begins at 270°.
     */
    public void setStartingDegree(int startingDegree) {
        this.startingDegree = startingDegree;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        // Only the field changes; textPaint keeps its old size until initTextPaint runs again.
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        initTextPaint();
    }

    public String getText() {
        return text;
    }

    /**
     * Non-null text replaces the generated prefix + progress + suffix string, and null brings the
     * generated string back. No redraw happens here.
     */
    public void setText(String text) {
        this.text = text;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        initTextPaint();
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }


    /**
     * The track paint takes its color from the current innerBackgroundColor, so every caller sets
     * the inner color first.
     */
    public void setUnFinishedBackgroundColor(int color){
        this.unfinishedColor=innerBackgroundColor;
        initUnfinishedPaint();
    }
    /**
     * 设置波纹颜色
     *
     * @param color
     */
    public void setColor(int color) {
        ripplePaint.setColor(color);
    }

    /**
     * Field initializers run before the constructor body, so this paint exists even though it is
     * declared below the methods that use it.
     */
    private Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 设置样式，默认为填充
     *
     * @param style
     */
    public void setStyle(Paint.Style style) {
        ripplePaint.setStyle(style);
    }

    /**
     * 初始半径
     */
    private float initialRadius = 120f;

    /**
     * 最大半径
     */
    private float maxRadius;

    /**
     * 设置最大半径
     *
     * @param maxRadius
     */
    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
    }

    /**
     * 动画时长，默认2秒
     */
    private long duration = 2000;

    /**
     * 设置当个波纹的动画时间
     *
     * @param duration
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * 越来越快/越来越慢/先慢后快等Interpolator
     */
    private Interpolator interpolator;

    /**
     * 设置一个波纹动画差值器
     *
     * @param interpolator
     */
    public void setInterpolator(Interpolator interpolator) {
        // A null interpolator falls back to a linear one, so Ripple never dereferences null.
        this.interpolator = interpolator;
        if (this.interpolator == null) {
            this.interpolator = new LinearInterpolator();
        }
    }

    /**
     * 添加涟漪的间隔（毫秒）
     */
    private int rippleInterval = 400;

    /**
     * 设置添加涟漪的间隔
     *
     * @param speed
     */
    public void setSpeed(int speed) {
        // Sets rippleInterval, which is both the Runnable's repost delay and the minimum gap
        // enforced in addRipple.
        rippleInterval = speed;
    }

    /**
     * 涟漪的最大alpha值
     */
    private int maxAlpha = 0xFF;

    /**
     * 上一次添加波纹的时间
     */
    private long lastRippleTime;

    /**
     * 是否正在运动
     */
    private boolean animating;

    /**
     * 波纹集合
     */
    private List<Ripple> ripples = new ArrayList<>();

    /**
     * 开始波纹
     */
    public void startRipples() {
        // Reapplies the ripple settings on each start so the color and maxRadius follow the
        // current inner color and circleRadius: a circleRadius of 110 with ratio 1.3 gives a
        // maxRadius of 143.
        setDuration(duration);
        setStyle(Paint.Style.FILL);
        setColor(innerBackgroundColor == 0 ? 0x5B8BB8 : innerBackgroundColor);
        setInterpolator(null);
        setMaxRadius(circleRadius * waveMaxRadiusRatio);
        // The animating flag keeps repeated calls from starting a second Runnable chain; the first
        // ripple is added synchronously by the direct run().
        if (!animating) {
            animating = true;
            // Any interpolator set before this point is replaced by a linear one.
            interpolator = new LinearInterpolator();
            rippleRunnable.run();
        }
    }

    /**
     * Clearing the flag stops the Runnable from reposting, and emptying the list stops drawRipples
     * from scheduling more frames.
     */
    public void stopRipples() {
        animating = false;
        if (ripples != null) {
            ripples.clear();
        }
        invalidate();
    }

    /**
     * Read from attributes; startRipples multiplies circleRadius by it to get maxRadius.
     */
    private float waveMaxRadiusRatio;

    private void drawRipples(Canvas canvas) {
        Iterator<Ripple> iterator = ripples.iterator();
        while (iterator.hasNext()) {
            Ripple ripple = iterator.next();
            float radius = ripple.getRadius();
            // Ripples older than duration are removed through the iterator, which allows removal
            // during iteration.
            if (System.currentTimeMillis() - ripple.startTime < duration) {
                ripplePaint.setAlpha(ripple.getAlpha());
                canvas.drawCircle(getCircleCenterX(), getCircleCenterX(), radius, ripplePaint);
            } else {
                iterator.remove();
            }
        }
        // Keeps frames coming about every 20 ms while any ripple remains.
        if (ripples.size() > 0) {
            postInvalidateDelayed(20);
        }
    }

    private void addRipple() {
        long currentTimeMillis = System.currentTimeMillis();
        // Throttles by wall-clock time: a call within rippleInterval of the last addition is
        // dropped.
        if (currentTimeMillis - lastRippleTime < rippleInterval) {
            return;
        }
        Ripple ripple = new Ripple();
        ripples.add(ripple);
        lastRippleTime = currentTimeMillis;
    }

    /**
     * While animating, adds a ripple and reposts itself every rippleInterval ms through the view's
     * handler.
     */
    private Runnable rippleRunnable = new Runnable() {
        public void run() {
            if (animating) {
                addRipple();
                postDelayed(rippleRunnable, rippleInterval);
            }
        }
    };

    public void setInitialRadius(float initialRadius) {
        this.initialRadius = initialRadius;
    }

    /**
     * Holds only its start time; radius and alpha are computed from elapsed time on each call,
     * using the view's current initialRadius, maxRadius, duration and interpolator.
     */
    private class Ripple {

        Ripple() {
        }

        private long startTime = System.currentTimeMillis();

        int getAlpha() {
            // Alpha falls as the radius grows: with linear interpolation, halfway between
            // initialRadius and maxRadius gives 255 - 127.5, cast to 127.
            float normalization = (getRadius() - initialRadius) / (maxRadius - initialRadius);
            int alpha = (int) (maxAlpha - interpolator.getInterpolation(normalization) * maxAlpha);
            return alpha;
        }

        float getRadius() {
            // Elapsed fraction of duration: 1000 ms into a 2000 ms ripple gives 0.5, so with
            // initialRadius 80 and maxRadius 143 the radius is 80 + 0.5 * 63 = 111.5.
            float normalization = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            float radius = initialRadius
                    + interpolator.getInterpolation(normalization) * (maxRadius - initialRadius);
            return radius;
        }
    }


}
