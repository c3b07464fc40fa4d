package com.ralnevan.android.ad;

import android.app.Activity;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ImageView;

import com.ralnevan.android.ad.util.AdLog;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A view for displaying each Icon and Banner Ad.  Size of the view can be taken from
 * AdIconBannerView.getWidth/HeightPixels methods.
 */
public class AdIconBannerView extends ImageView {

    private Timer blockTimer;
    private AdUi.FrameId frameId;
    private boolean clickBlocked;
    
    public AdIconBannerView(Activity activity) {
        // A view made without a frame id uses FrameId.A.
        this(activity, AdUi.FrameId.A);
    }

    /**
     * 
     * @param activity The Activity which should contain the view.
     * @param frameId Frame to display in the view.
     */
    public AdIconBannerView(Activity activity, AdUi.FrameId frameId) {
        super(activity);
        this.frameId = frameId;
        clickBlocked = false;
    }
    
    /**
     * returns the frameId for this view
     * @return {@link AdUi.FrameId} for this view
     */
    public AdUi.FrameId getFrameId() {
        return frameId;
    }
    
    /**
     * sets the frameId for this view
     * @param frameId The frameId to use for this view.
     */
    public void setFrameId(AdUi.FrameId frameId) {
        this.frameId = frameId;
    }

    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
    
    /**
     * Helper method to get Width in pixels that each icon banner view should be
     * @param activity - The Activity which will use this object to view the view.
     * @return width of the view in pixels
     */
    public static int getWidthPixels(Activity activity) {
        // Width and height are the same 57 dp value, so the view is square.
        return dpToPixels(activity);
        
    }

    /**
     * Helper method to get Height in pixels that each icon banner view should be
     * @param activity - The Activity which will use this object to view the view.
     * @return height of the view in pixels
     */
    public static int getHeightPixels(Activity activity) {
        return dpToPixels(activity);
    }    
    
    private static int dpToPixels(Activity activity) {
        final int dp = 57;
                 
       Display display = activity.getWindowManager().getDefaultDisplay();
       DisplayMetrics displayMetrics = new DisplayMetrics();
       display.getMetrics(displayMetrics);
       // The added 0.5 rounds to the nearest pixel, e.g. at density 2.0, 57 * 2.0 + 0.5 = 114.5
       // becomes 114; at density 1.5, 85.5 + 0.5 = 86.0 becomes 86.
       int pixels = (int) (dp * displayMetrics.density + 0.5f);
       return pixels;
    }
    
    /**
     * Start Blocking clicks on the view for 'timespan' milliseconds.
     * If clicks are already being blocked and this function is called,
     * the behavior is simply to reset the timer so that the new timespan
     * is in affect.
     * @param timespan - amount of time in milliseconds to block clicks
     */
    public synchronized void startBlockingClicks(long timespan) {
        // A new call replaces the old block, so the old timer must be cancelled first or it would
        // unblock clicks early.
        if(blockTimer != null) { // already blocking, reset
            blockTimer.cancel();
            blockTimer = null;
            setClickBlocked(false);
        }
        
        try {
            Date blockEndTime= new Date(System.currentTimeMillis() + timespan);
            final Timer timer= blockTimer= new Timer();
            // Timer.schedule throws IllegalArgumentException for a negative date time and
            // IllegalStateException for a cancelled timer. An end time already in the past runs
            // the task at once.
            blockTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Runs on the timer thread, under the view's lock like startBlockingClicks, so it
                    // runs after the block is set. Cancelling its own timer lets that thread end; a
                    // block that a later call replaced is left alone.
                    synchronized (AdIconBannerView.this) {
                        timer.cancel();
                        if (blockTimer == timer) {
                            setClickBlocked(false);
                            blockTimer = null;
                        }
                    }
                }
            }, blockEndTime);
            // Set only after scheduling succeeded, so a failed schedule never leaves clicks
            // blocked with nothing to unblock them.
            setClickBlocked(true);
        } catch (IllegalStateException ise) {
            setClickBlocked(false);
            AdLog.error("AdIconBannerView", "Could not block clicks: " + ise.getMessage());
        } catch (IllegalArgumentException iae) {
            setClickBlocked(false);
            AdLog.error("AdIconBannerView", "Could not block clicks: " + iae.getMessage());
        }
    }
 
    /**
     * Read from the UI side and written from the timer thread, hence synchronized.
     */
    synchronized public boolean getClickBlocked() { return clickBlocked; }
    synchronized private void setClickBlocked(boolean clickBlocked) { this.clickBlocked = clickBlocked; }
}
