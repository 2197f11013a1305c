/*
 * Turns a SeekBar into a confirm gesture. onTouchEvent accepts a gesture only when it starts on
 * the thumb, lets SeekBar move the progress while dragging, and fires the listener only if the
 * release happens at the maximum. Every release or cancel resets the progress to 0, so a partial
 * slide snaps back.
 */
package com.melnedor.liblib.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Slide-to-confirm control: the thumb must be dragged from its place to the end. Releasing it
 * there calls the listener; the thumb then goes back to the start.
 */
public class SlideButton extends SeekBar {

    public interface SlideButtonListener {
        void handleSlide();
    }

    private SlideButtonListener listener;

    public SlideButton(Context context) {
        this(context, null);
    }

    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The transparent track leaves only the thumb visible.
        setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setSlideButtonListener(SlideButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves a touch on a disabled control to the views behind it.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb starts a slide.
                if (!isOnThumb(event.getX())) {
                    // Refusing ACTION_DOWN makes the view receive none of the rest of the gesture,
                    // so a tap on the track cannot jump the progress.
                    return false;
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
                // SeekBar handles the release first, so getProgress holds the final position
                // before it is checked.
                super.onTouchEvent(event);
                // A release before the end, for example at 95 out of 100, does not call the
                // listener.
                if (getProgress() >= getMax() && listener != null) {
                    listener.handleSlide();
                }
                setProgress(0);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never calls the listener.
                super.onTouchEvent(event);
                setProgress(0);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private boolean isOnThumb(float x) {
        Drawable thumb = getThumb();
        if (thumb == null) {
            // Without a thumb drawable, a touch anywhere starts a slide.
            return true;
        }
        // The thumb is drawn shifted by the left padding minus the thumb offset.
        float thumbX = x - getPaddingLeft() + getThumbOffset();
        // Example: with paddingLeft 20, thumbOffset 10 and thumb bounds 0..40, a touch at x=45
        // gives thumbX 35, which lies on the thumb; a touch at x=60 gives 50, which does not.
        return thumbX >= thumb.getBounds().left && thumbX <= thumb.getBounds().right;
    }
}
