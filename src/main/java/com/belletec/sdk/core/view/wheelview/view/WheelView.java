/*
 * A vertical wheel of items from a WheelAdapter: the selected item sits in the middle between two
 * lines, the others above and below it, fading out when alpha gradient is on. Dragging scrolls the
 * wheel, a fling keeps it turning through InertiaTimerTask, and on release it settles on the
 * nearest item and reports its index to the OnItemSelectedListener.
 */
package com.belletec.sdk.core.view.wheelview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.belletec.sdk.core.view.wheelview.adapter.WheelAdapter;
import com.belletec.sdk.core.view.wheelview.interfaces.IPickerViewData;
import com.belletec.sdk.core.view.wheelview.listener.OnItemSelectedListener;
import com.belletec.sdk.core.view.wheelview.timer.InertiaTimerTask;

import java.util.Timer;
import java.util.TimerTask;

public class WheelView extends View {
    /**
     * These messages are handled on the main looper by handler, which getHandler returns, so code
     * on the Timer thread can ask for a redraw or a settle by sending one.
     */
    private static final int MSG_INVALIDATE = 1000;
    private static final int MSG_SETTLE = 2000;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintLine = new Paint();
    private final GestureDetector gestureDetector;
    /**
     * Created on the first fling as a daemon thread and cancelled on detach.
     */
    private Timer timer;
    /**
     * Non-null while a fling task runs. onTouchEvent relies on this to skip settling on release
     * while the fling continues.
     */
    private TimerTask future;

    private int itemsVisible = 7;
    private float lineSpacingMultiplier = 1.6f;
    private boolean alphaGradient;
    /**
     * When true, indexes wrap around and clamp lets the scroll run freely.
     */
    private boolean loop;
    /**
     * Pixels scrolled away from initPosition. Positive values bring later items to the middle.
     */
    private int totalScrollY;
    /**
     * The item in the middle when totalScrollY is 0; setCurrentItem sets it and zeroes the scroll.
     */
    private int initPosition;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_INVALIDATE) {
                invalidate();
            } else if (msg.what == MSG_SETTLE) {
                settle();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both paints use 18sp text. The item height comes from paintCenter's font metrics.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        paintCenter.setTextSize(textSize);
        paintCenter.setColor(0xFF2A2A2A);
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintOuter.setTextSize(textSize);
        paintOuter.setColor(0xFFA8A8A8);
        paintOuter.setTextAlign(Paint.Align.CENTER);
        paintLine.setColor(0xFFD5D5D5);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(@NonNull MotionEvent e) {
                // Touching down cancels a running fling, so the wheel stops where it is.
                cancelFuture();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which brings later items in.
                // clamp stops the scroll at the first and last item.
                setTotalScrollY(clamp(totalScrollY + (int) distanceY));
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
                cancelFuture();
                // Each fling gets a new task with the vertical velocity, run on the timer every 5
                // ms from time 0.
                future = new InertiaTimerTask(WheelView.this, velocityY);
                if (timer == null) {
                    timer = new Timer("WheelView", true);
                }
                timer.schedule(future, 0, 5);
                return true;
            }
        });
    }

    /**
     * Keeps initPosition and the scroll, so callers follow with setCurrentItem to re-centre, as
     * TimePickerView.fitDays does.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public void setCurrentItem(int index) {
        cancelFuture();
        // Clamped to the items that exist: index 40 on 31 items gives 30. With no adapter the
        // count is 0 and the result is 0.
        initPosition = Math.max(0, Math.min(index, getItemsCount() - 1));
        // The running fling is cancelled first and the scroll is zeroed, so the chosen item sits
        // exactly in the middle.
        totalScrollY = 0;
        invalidate();
    }

    /** The item in the middle of the wheel. */
    public int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) return 0;
        // Rounds the scroll to whole rows. With row height 60, a scroll of 95 rounds to 2 rows. In
        // loop mode -1 of 12 wraps to 11; otherwise the index is clamped.
        int index = initPosition + Math.round(totalScrollY / getItemHeight());
        return loop ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
    }

    public void setItemsVisibleCount(int count) {
        // An odd count keeps one item in the middle.
        itemsVisible = count % 2 == 0 ? count + 1 : count;
        requestLayout();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        requestLayout();
    }

    public void setAlphaGradient(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
    }

    public void setCyclic(boolean cyclic) {
        loop = cyclic;
    }

    public boolean isLoop() {
        return loop;
    }

    public float getItemHeight() {
        Paint.FontMetrics fm = paintCenter.getFontMetrics();
        // For example, a font height of 24 px times 1.6 gives 38.4 px per row.
        return (fm.descent - fm.ascent) * lineSpacingMultiplier;
    }

    public int getInitPosition() {
        return initPosition;
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public int getTotalScrollY() {
        return totalScrollY;
    }

    public void setTotalScrollY(int totalScrollY) {
        this.totalScrollY = totalScrollY;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public void cancelFuture() {
        if (future != null) {
            future.cancel();
            future = null;
        }
    }

    private int clamp(int scrollY) {
        if (loop) return scrollY;
        float itemHeight = getItemHeight();
        // top lets the first item reach the middle and bottom the last. With initPosition 3,
        // height 40 and 10 items, the range is -120 to 240.
        int top = (int) (-initPosition * itemHeight);
        int bottom = (int) ((getItemsCount() - 1 - initPosition) * itemHeight);
        return Math.max(top, Math.min(scrollY, bottom));
    }

    /** Moves onto the nearest item and reports it. */
    private void settle() {
        float itemHeight = getItemHeight();
        // Snaps to whole rows, then clamps: a scroll of 95 at row height 60 becomes 120.
        totalScrollY = clamp(Math.round(Math.round(totalScrollY / itemHeight) * itemHeight));
        invalidate();
        // The listener is called on every settle, even when the item has not changed, but never
        // while the wheel has no items.
        if (onItemSelectedListener != null && getItemsCount() > 0) {
            onItemSelectedListener.onItemSelected(getCurrentItem());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first so that a fling on this ACTION_UP has already set future before
        // the check below.
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && future == null) {
            settle();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits the visible rows: 7 rows of 38.4 px ask for 268 px. The width comes from
        // the measure spec.
        int height = (int) (getItemHeight() * itemsVisible);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        int count = getItemsCount();
        if (count == 0) return;
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paintLine);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paintLine);
        // floor keeps negative scrolls right. A scroll of -50 at row height 40 gives steps -2 and
        // offset 30, which puts item initPosition-1 10 px below the middle.
        int steps = (int) Math.floor(totalScrollY / itemHeight);
        float offset = totalScrollY - steps * itemHeight;
        Paint.FontMetrics fm = paintCenter.getFontMetrics();
        // Shifts the baseline so the text is vertically centred on y.
        float baseline = -(fm.ascent + fm.descent) / 2;
        // One extra row on each side draws the rows that are partly visible while scrolling. With
        // 7 visible rows, i runs from -4 to 4.
        int half = itemsVisible / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = initPosition + steps + i;
            if (loop) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight - offset;
            // The centre paint is used for the row lying within half a row of the middle.
            boolean center = Math.abs(y - centerY) < itemHeight / 2;
            Paint paint = center ? paintCenter : paintOuter;
            int alpha = 255;
            if (alphaGradient && !center) {
                // The fade is linear with distance from the middle. With centerY 134 and height
                // 38, a row 86 px away gets alpha 127.
                alpha = (int) (255 * Math.max(0f, 1f - Math.abs(y - centerY) / (centerY + itemHeight)));
            }
            paint.setAlpha(alpha);
            canvas.drawText(itemText(adapter.getItem(index)), x, y + baseline, paint);
        }
    }

    private String itemText(Object item) {
        if (item instanceof IPickerViewData) return ((IPickerViewData) item).getPickerViewText();
        return item == null ? "" : item.toString();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the fling and ends the timer thread. The next fling creates a new Timer.
        cancelFuture();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }
}
