/*
 * Swaps a view's background drawable while it is pressed: touch down applies the selected resource
 * and schedules a restore of the unselected one, and touch up restores it at once.
 */
package com.jalvelia.android.common.activities.utils;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class OnTouchButtonHighlight implements View.OnTouchListener {

    private int resUnselected;
    private int resSelected;

    public OnTouchButtonHighlight(int resUnselected, int resSelected) {
        this.resUnselected = resUnselected;
        this.resSelected = resSelected;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundResource(resSelected);
                // Restore the unselected background after a short delay in case no ACTION_UP arrives
                Handler handler = new Handler();
                // The no-argument Handler posts to the calling thread's Looper, so the restore
                // runs on the UI thread; it fires after 600 ms even if the finger is still down,
                // and a later ACTION_UP simply sets the same resource again.
                handler.postDelayed(new RemoveBackgroundRunnable(v, resUnselected), 600);
                break;

            case MotionEvent.ACTION_UP:
                v.setBackgroundResource(resUnselected);
                break;

            default:
                break;
        }

        // Returning false leaves the event unconsumed, so the view's own click and press handling
        // still runs.
        return false;
    }

    /**
     * Holds the view and the resource to restore; the null check lets it be built with no view and
     * do nothing when run.
     */
    public class RemoveBackgroundRunnable implements Runnable {
        View v;
        private int resUnselected;

        public RemoveBackgroundRunnable(View v, int resUnselected) {
            this.v = v;
            this.resUnselected = resUnselected;
        }

        @Override
        public void run() {
            if (v != null)
                v.setBackgroundResource(resUnselected);
        }
    }
}
