/*
 * Draws the image inside a chat-bubble outline with rounded corners and a triangular arrow on the
 * left or right side. Every way of setting the image ends in a Bitmap held in bitmap. updateShader
 * wraps that bitmap in a clamped BitmapShader on an anti-aliased Paint, and updateMatrix scales
 * and centres the shader so it covers the whole view. onDraw fills a Path built by buildLeftBubble
 * or buildRightBubble with that paint, so nothing appears until a bitmap exists, and each size
 * change rebuilds the matrix. The bubble geometry comes from XML attributes read once in the
 * constructor, with dp defaults.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.nordevan.pellaro.R;

/**
 * chatroom's bubble image view
 *
 */
public class BubbleImageView extends ImageView {

    /**
     * Field initialisers run after the ImageView constructor body, so getContext() is already
     * available to dpToPx here; readAttributes then replaces these defaults with any XML values.
     */
    private int cornerRadius = dpToPx(10);

    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    /**
     * This is the vertical position of the arrow base, measured from the view's top edge rather
     * than from the padded rectangle that onDraw passes to the path builders.
     */
    private int arrowY = dpToPx(40);
    private int bitmapHeight;
    private int bitmapWidth;
    private Bitmap bitmap;
    private BitmapShader shader;
    private Paint paint;
    /**
     * A value of 0 draws the arrow on the left; any other value draws it on the right.
     */
    private int direction = 0;
    private Matrix matrix;
    /**
     * arrowSpan is the vertical length of the arrow's base, and arrowInset is how far the bubble
     * body sits in from the arrow-side edge, which makes it the arrow's depth.
     */
    private int arrowSpan = dpToPx(20);
    private int arrowInset = dpToPx(20);
    private Rect bounds;
    /**
     * Moves the arrow tip up from arrowY by this many pixels; with 0 the tip is level with the top
     * of the base.
     */
    private int arrowOffset = 0;

    private int dpToPx(int dp) {
        // Converts with the display density and truncates the result; for example, 10 dp at
        // density 2.0 gives 20 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    public BubbleImageView(Context context) {
        super(context);
        readAttributes(null);
    }

    /**
     * obtain a bitmap given a drawable
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable hands back its own bitmap. Any other drawable is rasterised into a new
        // bitmap.
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                // A ColorDrawable has no intrinsic size, so one pixel holds its colour; the
                // clamped shader then spreads that pixel over the whole bubble.
                bitmap = Bitmap.createBitmap(1, 1, bitmapConfig);
            } else {
                // Create an empty bitmap
                bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), bitmapConfig);
            }

            // Create our canvas to retrieve the bitmap
            Canvas canvas = new Canvas(bitmap);
            // A drawable paints only inside its bounds, so the bounds must match the target
            // bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

            // draw it
            drawable.draw(canvas);

            return bitmap;
        } catch (OutOfMemoryError e) {
            // Returning null leaves bitmap null, so updateShader returns early and the previous
            // paint stays in place.
            return null;
        }
    }

    /**
     * sets up the shader, preparing it to be drawn
     */
    private void updateShader() {
        if (bitmap == null) {
            return;
        }

        // CLAMP repeats the edge pixels wherever the scaled image does not reach.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // create the paint
        paint = new Paint();
        paint.setAntiAlias(true); // smooth edges
        paint.setShader(shader); // set the shader so the bitmap can be shown

        // The sizes are cached for updateMatrix, which has to run after shader is assigned because
        // it ends by setting the shader's local matrix.
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();
        // update the shader and shader matrix
        updateMatrix();

        // redraw the view
        invalidate();
    }

    private void readAttributes(AttributeSet attributeSet) {
        // Without attributes, the dp defaults from the field initialisers remain.
        if (attributeSet == null)
            return;
        // The styleable indexes map as follows: 0 is the corner radius, 1 the span, 2 the
        // direction, 3 the offset, 4 the arrow Y and 5 the inset. Any value that is absent keeps
        // its current default, and the array must be recycled after use.
        TypedArray array = getContext().obtainStyledAttributes(attributeSet, R.styleable.BubbleImageView);
        cornerRadius = (int) array.getDimension(0, cornerRadius);
        arrowSpan = (int) array.getDimension(1, arrowSpan);
        arrowOffset = (int) array.getDimension(3, arrowOffset);
        arrowY = (int) array.getDimension(4, arrowY);
        arrowInset = (int) array.getDimension(5, arrowInset);
        direction = array.getInt(2, direction);
        array.recycle();
    }

    /**
     * Updates the matrix for the shader, based on the current size of the
     * view.
     */
    private void updateMatrix() {
        final float scale;
        float dx = 0;
        float dy = 0;

        matrix = new Matrix();
        matrix.set(null);

        // The full view size is used here, with padding ignored.
        bounds = new Rect(0, 0, getRight() - getLeft(), getBottom() - getTop());

        // Compares aspect ratios by cross-multiplying, which avoids a division. Example: a 100x50
        // bitmap in a 200x200 view gives 20000 > 10000, so scale = 200/50 = 4 and dx = (200 − 400)
        // × 0.5 = −100, which crops the sides evenly.
        if (bitmapWidth * bounds.height() > bounds.width() * bitmapHeight) {
            scale = (float) bounds.height() / (float) bitmapHeight;
            dx = (bounds.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = (float) bounds.width() / (float) bitmapWidth;
            dy = (bounds.height() - bitmapHeight * scale) * 0.5f;
        }

        // Create the matrix, used for scaling
        matrix.setScale(scale, scale);
        // Adds 0.5 and truncates to reach a whole pixel. Truncation moves toward zero, so a dx of
        // −100 becomes −99.
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        // apply matrix
        shader.setLocalMatrix(matrix);
    }

    /**
     * Appends a path that runs from the top-left along the top edge and the top-right arc, then
     * down the side at rect.right − arrowInset to arrowY. It goes out to the tip at rect.right and
     * back in at arrowY + arrowSpan, then continues down through the bottom and left arcs before
     * closing.
     */
    public void buildRightBubble(RectF rect, Path path) {
        path.moveTo(cornerRadius, rect.top);
        path.lineTo(rect.width(), rect.top);
        path.arcTo(new RectF(rect.right - (2 * cornerRadius) - arrowInset, rect.top, rect.right - arrowInset, 2 * cornerRadius + rect.top), 270, 90);
        path.lineTo(rect.right - arrowInset, arrowY);
        path.lineTo(rect.right, arrowY - arrowOffset);
        path.lineTo(rect.right - arrowInset, arrowY + arrowSpan);
        path.lineTo(rect.right - arrowInset, rect.height() - cornerRadius);
        path.arcTo(new RectF(rect.right - (2 * cornerRadius) - arrowInset, rect.bottom - (2 * cornerRadius), rect.right - arrowInset, rect.bottom), 0, 90);
        path.lineTo(rect.left, rect.bottom);
        path.arcTo(new RectF(rect.left, rect.bottom - (2 * cornerRadius), 2 * cornerRadius + rect.left, rect.bottom), 90, 90);
        path.lineTo(rect.left, rect.top);
        path.arcTo(new RectF(rect.left, rect.top, 2 * cornerRadius + rect.left, 2 * cornerRadius + rect.top), 180, 90);
        path.close();
    }

    /**
     * Mirrors the right bubble: the body's left edge sits at rect.left + arrowInset, and going up
     * that side the path leaves at arrowY + arrowSpan, reaches the tip at rect.left, and returns
     * at arrowY.
     */
    public void buildLeftBubble(RectF rect, Path path) {
        path.moveTo(cornerRadius + arrowInset, rect.top);
        path.lineTo(rect.width(), rect.top);
        path.arcTo(new RectF(rect.right - (2 * cornerRadius), rect.top, rect.right, 2 * cornerRadius + rect.top), 270, 90);
        path.lineTo(rect.right, rect.top);
        path.arcTo(new RectF(rect.right - (2 * cornerRadius), rect.bottom - (2 * cornerRadius), rect.right, rect.bottom), 0, 90);
        path.lineTo(rect.left + arrowInset, rect.bottom);
        path.arcTo(new RectF(rect.left + arrowInset, rect.bottom - (2 * cornerRadius), 2 * cornerRadius + rect.left + arrowInset, rect.bottom), 90, 90);
        path.lineTo(rect.left + arrowInset, arrowY + arrowSpan);
        path.lineTo(rect.left, arrowY - arrowOffset);
        path.lineTo(rect.left + arrowInset, arrowY);
        path.lineTo(rect.left + arrowInset, rect.top);
        path.arcTo(new RectF(rect.left + arrowInset, rect.top, 2 * cornerRadius + rect.left + arrowInset, 2 * cornerRadius + rect.top), 180, 90);
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // do nothing when drawable is null
        if (getDrawable() == null) {
            return;
        }

        // This is the padded content area in view-local coordinates.
        RectF rect = new RectF(getPaddingLeft(), getPaddingTop(), getRight() - getLeft() - getPaddingRight(), getBottom() - getTop() - getPaddingBottom());

        Path path = new Path();

        if (direction == 0)
            buildLeftBubble(rect, path);
        else buildRightBubble(rect, path);
        // paint exists only after a bitmap has passed through updateShader; until then the bubble
        // is not drawn.
        if (paint != null) {
            canvas.drawPath(path, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The shader matrix depends on the view size, so the shader is rebuilt whenever the size
        // changes.
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        // load the bitmap
        bitmap = bm;

        // re-update the shader
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // super resolves the resource into the ImageView's drawable, which is then read back and
        // rasterised.
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }
}
