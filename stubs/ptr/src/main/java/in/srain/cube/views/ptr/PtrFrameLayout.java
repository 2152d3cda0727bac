// Stand-in for in.srain.cube.views.ptr.PtrFrameLayout (the pull-to-refresh library with load-more, not
// served): a frame holding one content view (its child in the layout) between a header and a footer.
// A pull down, with the handler's consent, released further than PULL_DP shows the header and calls
// onRefreshBegin; a pull up, with a PtrDefaultHandler's consent, shows the footer and calls
// onLoadMoreBegin; refreshComplete hides both. While a pull is followed the content moves with it and
// its own views get the gesture cancelled.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class PtrFrameLayout extends ViewGroup {

    private static final int PULL_DP = 60;
    /** When each screen (by the key setLastUpdateTimeRelateObject gives) last finished a refresh. */
    private static final Map<String, Long> LAST_UPDATE = new HashMap<>();

    final TextView header;
    final TextView footer;
    String lastUpdateKey;
    private View content;
    private PtrHandler handler;
    private float downY;
    /** 1 while a pull down is followed, -1 a pull up, 0 none. */
    private int pull;
    /** A refresh or load-more runs until refreshComplete. */
    private boolean busy;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = bar(context, "Refreshing…");
        footer = bar(context, "Loading more…");
    }

    private static TextView bar(Context context, String text) {
        TextView bar = new TextView(context);
        bar.setText(text);
        bar.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        bar.setPadding(0, padding, 0, padding);
        bar.setVisibility(GONE);
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildCount() > 0 ? getChildAt(0) : null;
        addView(header);
        addView(footer);
    }

    public void setPtrHandler(PtrHandler handler) {
        this.handler = handler;
    }

    /** Starts a refresh as a released pull down would, once the frame's queued work has run. */
    public void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!busy) {
                    begin(true);
                }
            }
        });
    }

    /** Ends the refresh or load-more: header and footer hide, the next pull may start. */
    public final void refreshComplete() {
        if (header.getVisibility() == VISIBLE && lastUpdateKey != null) {
            LAST_UPDATE.put(lastUpdateKey, System.currentTimeMillis());
        }
        busy = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    private void begin(boolean refresh) {
        busy = true;
        if (refresh) {
            Long last = lastUpdateKey == null ? null : LAST_UPDATE.get(lastUpdateKey);
            header.setText(last == null ? "Refreshing…" : "Refreshing… (last updated " + DateFormat.format("HH:mm", last) + ")");
            header.setVisibility(VISIBLE);
            handler.onRefreshBegin(this);
        } else {
            footer.setVisibility(VISIBLE);
            ((PtrDefaultHandler) handler).onLoadMoreBegin(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pull = 0;
        }
        float dy = event.getY() - downY;
        if (action == MotionEvent.ACTION_MOVE && pull == 0 && !busy && handler != null
                && Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            if (dy > 0) {
                pull = handler.checkCanDoRefresh(this, content, header) ? 1 : 0;
            } else {
                pull = handler instanceof PtrDefaultHandler
                        && ((PtrDefaultHandler) handler).checkCanDoLoadMore(this, content, footer) ? -1 : 0;
            }
            if (pull != 0) {
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
        }
        if (pull == 0) {
            return super.dispatchTouchEvent(event);
        }
        if (content != null) {
            content.setTranslationY(action == MotionEvent.ACTION_MOVE ? dy / 2 : 0);
        }
        if (action == MotionEvent.ACTION_UP
                && dy * pull > PULL_DP * getResources().getDisplayMetrics().density) {
            begin(pull > 0);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pull = 0;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int anyHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(exactWidth, anyHeight);
        footer.measure(exactWidth, anyHeight);
        if (content != null) {
            content.measure(exactWidth, MeasureSpec.makeMeasureSpec(
                    Math.max(0, height - shown(header) - shown(footer)), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    /** The height a bar takes: none while it is hidden. */
    private static int shown(View bar) {
        return bar.getVisibility() == VISIBLE ? bar.getMeasuredHeight() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int contentTop = shown(header);
        int contentBottom = height - shown(footer);
        header.layout(0, 0, width, contentTop);
        if (content != null) {
            content.layout(0, contentTop, width, contentBottom);
        }
        footer.layout(0, contentBottom, width, height);
    }
}
