/*
 * ImageView that shows its drawable clipped to a circle or a rounded rectangle, with an optional
 * text label along the bottom edge. onDraw scales the drawable onto an offscreen bitmap, keeps it
 * only inside a shape mask from getBitmap using DST_IN, then paints the label bitmap with SRC_ATOP
 * so the label follows the clipped shape. The composite is held through a weak reference and
 * reused across draws; invalidate drops it and recycles the mask so the next draw rebuilds them.
 * Shape, corner radius and label colors come from XML attributes, and circle mode forces a square
 * size.
 */
package com.telnevio.weldefen.main.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import com.telnevio.core.utils.DensityUtils;
import com.telnevio.weldefen.main.R;

import java.lang.ref.WeakReference;

public class RoundImageViewByXfermode extends ImageView
{
    private Paint paint;
    private Context context;
    /**
     * DST_IN keeps the image only where the mask is opaque; SRC_ATOP draws the label only over
     * pixels the image already covers.
     */
    private Xfermode inXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private Xfermode atopXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

    //圆角的大小
    private int borderRadius;

    private boolean showBottomTab;
    private String bottomTabText;
    private int bottomTabBgColor;
    private int bottomTabTextColor;
    /**
     * Label height and text size are in dp, converted to pixels each time the label bitmap is
     * built.
     */
    private int bottomTabHeight = 23;
    private int bottomTabTextSize = 12;
    /**
     * 圆形或者圆角
     */
    private int type;
    /**
     * 圆形
     */
    public static final int TYPE_CIRCLE = 0;
    /**
     * 圆角
     */
    public static final int TYPE_ROUND = 1;

    /**
     * Built on first need and then reused; invalidate leaves it in place.
     */
    private Bitmap cachedBottomTabBitmap;
    /**
     * Held weakly so the garbage collector may reclaim the composite; onDraw rebuilds it when the
     * reference is empty or the bitmap was recycled.
     */
    private WeakReference<Bitmap> cachedDrawRef;
    /**
     * Shape mask, built on demand in onDraw and recycled by invalidate.
     */
    private Bitmap cachedBitmap;

    public RoundImageViewByXfermode(Context context)
    {
        // Delegates with no attributes, so the defaults apply: 10 dp radius, circle type, blue
        // label background and white label text.
        this(context, null);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public RoundImageViewByXfermode(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundImageViewByXfermode);
        borderRadius = array.getDimensionPixelSize(R.styleable.RoundImageViewByXfermode_borderRadius,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f,getResources().getDisplayMetrics()));//默认为10DP

        bottomTabText = array.getString(R.styleable.RoundImageViewByXfermode_bottom_tab_text);
        bottomTabBgColor = array.getColor(R.styleable.RoundImageViewByXfermode_bottom_tab_bg_color, Color.BLUE);
        bottomTabTextColor = array.getColor(R.styleable.RoundImageViewByXfermode_bottom_tab_text_color, Color.WHITE);


        type = array.getInt(R.styleable.RoundImageViewByXfermode_type, TYPE_CIRCLE);//默认为Circle

        Log.e("RoundImageViewByXfermod","mBottomTabText="+borderRadius+",mBottomTabText="+bottomTabText+",type="+type);
        array.recycle();
    }

    /**
     * 绘制图片底部标签
     *
     * @param text 要显示在底部标签里的文字
     * @return bottomTabBitmap 底部标签区域的位图
     */
    private Bitmap createBottomTabBitmap(String text)
    {
        //初始化Bitmap
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // Spans the whole view so it can be drawn at 0,0 over the composite; only the bottom strip
        // is painted and the rest stays transparent.
        Canvas canvas = new Canvas(bitmap);

        /* 绘制底色 */
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(bottomTabBgColor);
        bgPaint.setAntiAlias(true);

        /* 获取矩形区域 */
        RectF tabRectF = new RectF(0, getHeight() - DensityUtils.dp2px(context, (float) bottomTabHeight), getWidth(), getHeight());
        canvas.drawRect(tabRectF, bgPaint);

        /* 绘制文字 */
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(bottomTabTextColor);
        textPaint.setTextSize(DensityUtils.dp2px(context, (float) bottomTabTextSize));
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Centers the text vertically in the strip: with font top -14 and bottom 4, the offset is
        // 18/2 - 4 = 5, so the baseline sits 5 px below the strip center.
        float baseLine = tabRectF.centerY() + ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);

        canvas.drawText(text, tabRectF.centerX(), baseLine, textPaint);

        return bitmap;
    }


    /**
     * 获得圆角图片的方法
     */
    public Bitmap getBitmap()
    {
        //初始化Bitmap
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // Mask bitmap the size of the view; only the shape is opaque, which is what DST_IN clips
        // against.
        Canvas canvas = new Canvas(bitmap);

        //初始化绘制所需要的Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);//颜色随意

        if (type == TYPE_ROUND)
        {
            //绘制圆角矩形
            RectF rectF = new RectF(0, 0, getWidth(), getHeight());
            canvas.drawRoundRect(rectF, borderRadius, borderRadius, paint);
        } else //其他情况，一律按圆形处理
        {
            // Center and radius all come from the width, relying on circle mode being measured
            // square.
            canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2, paint);
        }

        return bitmap;
    }

    @Override
    public void invalidate()
    {
        // Dropping the reference and recycling the mask makes onDraw rebuild both on the next
        // pass; the label bitmap is kept.
        cachedDrawRef = null;
        if (cachedBitmap != null)
        {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }

        super.invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas)
    {
        // A cache hit goes straight to drawing; an empty reference or a recycled composite
        // triggers a rebuild.
        Bitmap cachedDraw = cachedDrawRef == null ? null : cachedDrawRef.get();
        if (cachedDraw == null || cachedDraw.isRecycled())
        {
            Drawable drawable = getDrawable();

            // With no drawable nothing is built, so nothing is drawn.
            if (drawable != null)
            {
                int dWidth = drawable.getIntrinsicWidth();
                int dHeight = drawable.getIntrinsicHeight();

                /* 初始化离屏画布（色位图） */
                cachedDraw = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas drawCanvas = new Canvas(cachedDraw);

                /* 计算图片显示时需要放大的比例 */
                float scale = 1.0f;


                // Rounded mode scales by the larger ratio so the drawable covers the whole view: a
                // 200x100 view with a 100x100 drawable scales by 2 to 200x200, and the part below
                // 100 falls outside the bitmap.
                if (type == TYPE_ROUND)
                {
                    //避免由于精度丢失造成的高度不够
                    scale = Math.max(getWidth() * 1.0f / dWidth, getHeight()
                            * 1.0f / dHeight);

                } else //圆形
                {
                    // Circle mode scales the shorter side to the width: width 120 with a 60x90
                    // drawable scales by 2 to 120x180, covering the square.
                    scale = getWidth() * 1.0f / Math.min(dWidth, dHeight);
                }

                //设置图片显示大小
                drawable.setBounds(0, 0, (int) (scale * dWidth),
                        (int) (scale * dHeight));
                drawable.draw(drawCanvas);

                /* 初始化遮罩Bitmap */
                if (cachedBitmap == null || cachedBitmap.isRecycled())
                {
                    cachedBitmap = getBitmap();
                }

                /* 属性设置 */
                paint.reset();
                // Reset first clears state left from earlier passes before the transfer mode is
                // set.
                paint.setFilterBitmap(false);
                //设置Xfermode为DST_IN
                paint.setXfermode(inXfermode);

                //绘制遮罩（在目标位置画遮罩）
                drawCanvas.drawBitmap(cachedBitmap, 0, 0, paint);

                // The label is drawn only when enabled and its text is non-empty.
                if (showBottomTab && !TextUtils.isEmpty(bottomTabText))
                {
                    if (cachedBottomTabBitmap == null || cachedBottomTabBitmap.isRecycled())
                    {
                        cachedBottomTabBitmap = createBottomTabBitmap(bottomTabText);
                    }

                    paint.setXfermode(atopXfermode);

                    /* 绘制底部标签 */
                    drawCanvas.drawBitmap(cachedBottomTabBitmap, 0, 0, paint);
                }
                paint.setXfermode(null);
                canvas.drawBitmap(cachedDraw, 0, 0, null);

                cachedDrawRef = new WeakReference(cachedDraw);
            }
        }

        // On a cache hit this is the only drawing step, using the shared paint with its transfer
        // mode cleared.
        if (cachedDraw != null)
        {
            //设置Xfermode为null（因为不确定下一次绘制是否还用到Xfermode，用完记得置null）
            paint.setXfermode(null);

            //画到整个画布上
            canvas.drawBitmap(cachedDraw, 0, 0, paint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //如果是圆形，强制宽高相等
        if (type == TYPE_CIRCLE)
        {
            // Circle mode takes the smaller measured side for both, e.g. 300x200 becomes 200x200;
            // rounded mode keeps the measured size.
            int w = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(w, w);
        }
    }

    /**
     * 是否显示底部标签
     *
     * @param show true:显示 false:不显示
     */
    public void setIfShowBottomTab(boolean show)
    {
        // Takes effect the next time the composite is rebuilt, since no redraw is requested here.
        this.showBottomTab = show;
    }
}
