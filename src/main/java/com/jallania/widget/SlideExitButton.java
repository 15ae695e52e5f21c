/*
 * attach installs a touch listener that turns the button into a draggable handle. Touch-down
 * records the start point in screen coordinates. Each move sets the view's translation, clamped to
 * the layout's bounds. On release, the button's current centre is tested against the exit mark's
 * hit rectangle to choose between unpinning and exiting, or snapping back.
 */
package com.jallania.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.kiosk.FullscreenActivity;

/**
 * A button dragged by a finger within its layout. Let go over the exit mark, it unpins and closes
 * the activity; let go anywhere else, it goes back to its place.
 */
public class SlideExitButton extends ImageButton {
    /**
     * These are raw screen coordinates. Coordinates local to the view would shift as the view is
     * translated under the finger.
     */
    private float downX, downY;

    public SlideExitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attach(final FullscreenActivity activity, final RelativeLayout layout, final ImageView iconView) {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The offset keeps the button inside the layout.
                        setTranslationX(Math.max(-getLeft(), Math.min(layout.getWidth() - getRight(), event.getRawX() - downX)));
                        setTranslationY(Math.max(-getTop(), Math.min(layout.getHeight() - getBottom(), event.getRawY() - downY)));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        Rect mark = new Rect();
                        iconView.getHitRect(mark);
                        // Only a real lift can exit; a cancel always snaps back. getX includes the
                        // translation, so the centre tested is where the button now shows.
                        if (event.getActionMasked() == MotionEvent.ACTION_UP
                                && mark.contains((int) (getX() + getWidth() / 2f), (int) (getY() + getHeight() / 2f))) {
                            // The task is unpinned before the activity is asked to exit.
                            activity.stopLockTask();
                            activity.exit();
                        } else {
                            setTranslationX(0);
                            setTranslationY(0);
                        }
                        break;
                }
                // Every event is consumed, so the button's own touch handling and any click
                // listener never see these touches.
                return true;
            }
        });
    }
}
