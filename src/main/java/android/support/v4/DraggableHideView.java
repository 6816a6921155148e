/*
 * Keeps a floating icon in a window-manager overlay that the user can drag. ACTION_DOWN shows the
 * normal drawable and records where the finger landed inside the view. ACTION_MOVE moves the
 * window so that grab point stays under the finger, and ACTION_UP sets x to 0 at the current
 * height. A one-shot timer, started in the constructor and again after each release, posts to a
 * main-thread handler that swaps in the hidden drawable unless a press is in progress. A release
 * that moved less than 5 pixels on both axes goes to the registered click listener.
 */
package android.support.v4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class DraggableHideView extends ImageView {
    private boolean hideScheduled;

    public DraggableHideView(Context context) {
        super(context);
        scheduleHide();
    }

    // Switches to the hidden icon three seconds later unless the view is being pressed.
    private void scheduleHide() {
        // While a hide is pending, further calls return at once. So releases within the three
        // seconds do not stack timers or restart the countdown, and the hide happens three seconds
        // after the first schedule.
        if (!hideScheduled) {
            this.hideScheduled = true;
            // The delayed task runs on this executor's thread, not the main thread, which is why
            // it changes the view through hideHandler.
            ScheduledExecutorService timer = Executors.newScheduledThreadPool(1);
            timer.schedule(new Runnable() {
                public final void run() {
                    // Cleared before posting so that the next release can schedule again.
                    DraggableHideView.this.hideScheduled = false;
                    hideHandler.sendEmptyMessage(0);
                }
            }, 3000, TimeUnit.MILLISECONDS);
            timer.shutdown(); // the scheduled run still happens; then the thread ends
        }
    }

    private WindowManager windowManager = ((WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
    /**
     * Holds the same LayoutParams object that SdkManager.layoutParams refers to, so the x and y
     * written below change that shared object before each updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams = SdkManager.layoutParams;
    private Handler hideHandler = new Handler(Looper.getMainLooper()) {
        public final void handleMessage(Message message) {
            if (!pressed) {
                DraggableHideView.this.setImageResource(ResourceUtils.getIdentifier(getContext(), "drawable", "cx_user_center_hide"));
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        Rect visibleFrame = new Rect();
        getWindowVisibleDisplayFrame(visibleFrame);
        int statusBarHeight = visibleFrame.top;
        rawX = motionEvent.getRawX();
        // The visible frame's top is subtracted so y is measured from below the status bar. For
        // example, a raw Y of 300 with a frame top of 60 gives 240.
        adjustedRawY = (motionEvent.getRawY() - statusBarHeight);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                DraggableHideView.this.setImageResource(ResourceUtils.getIdentifier(getContext(), "drawable", "cx_user_center_nomal"));
                // getX and getY are relative to the view, and the move step subtracts them from
                // the raw position. A raw x of 500 grabbed 20 pixels into the icon puts the window
                // at x 480, keeping the grab point under the finger.
                touchOffsetX = motionEvent.getX();
                touchOffsetY = motionEvent.getY();
                downRawX = DraggableHideView.this.rawX;
                downRawY = DraggableHideView.this.adjustedRawY;
                break;
            case MotionEvent.ACTION_UP:
                boolean moved = false;
                pressed = false;
                // A release within 5 pixels of the press point counts as a click.
                if (Math.abs(DraggableHideView.this.rawX - DraggableHideView.this.downRawX) >= 5.0F || Math.abs(DraggableHideView.this.adjustedRawY - DraggableHideView.this.downRawY) >= 5.0F) {
                    moved = true;
                }
                // The drop snaps x to 0 whatever the drag's x was, and keeps only the vertical
                // position.
                layoutParams.x = 0;
                layoutParams.y = ((int) (adjustedRawY - touchOffsetY));
                windowManager.updateViewLayout(this, layoutParams);
                scheduleHide();
                // The click fires only after the window has been repositioned and the hide
                // rescheduled.
                if (!moved && clickListener != null) {
                    clickListener.onClick(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                layoutParams.x = ((int) (rawX - touchOffsetX));
                layoutParams.y = ((int) (adjustedRawY - touchOffsetY));
                windowManager.updateViewLayout(this, layoutParams);
                break;
            default:
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

    private float touchOffsetX;
    private float touchOffsetY;
    private float rawX;
    private float adjustedRawY;
    private float downRawX;
    private float downRawY;
    private OnClickListener clickListener;
    private boolean pressed;

    public final void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
