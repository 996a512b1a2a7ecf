package com.miralor.p3ads;

import android.os.Handler;

/**
 * Counts seconds in 250 ms steps and sends message 1 to the handler when the timeout is reached.
 */
class TimeoutThread implements Runnable {
    private static final int FORCED_TICK_TIME = 10; // in seconds
    private static final long ONE_SECOND = 1000;
    /**
     * Ticks compare with a strict greater-than, so a second is counted after 1250 ms of sleep, not
     * 1000, and the rest carries over to the next second.
     */
    private static final long SLEEP_TIME = 250;

    /**
     * This is only set before the thread starts. The flags below are written from other threads,
     * so they are volatile.
     */
    public int mTimeoutInSeconds;
    private int mSeconds;
    private volatile boolean mResetTimer;
    private volatile boolean mContinue;
    private volatile boolean mForcedTick;
    private Handler mHandler;
    private long accumulated;
    
    public TimeoutThread(Handler handler, int timeoutInSeconds) {
        this.mTimeoutInSeconds = timeoutInSeconds;
        this.mSeconds = 0;
        this.mResetTimer = false;
        this.mContinue = true;
        this.mHandler = handler;
        this.mForcedTick = false;
        this.accumulated = 0;
    }
    
    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted() && mContinue) {
                try {
                	// wait for a quarter of a second
					Thread.sleep(SLEEP_TIME);
					accumulated += SLEEP_TIME;
					// do we have a second?
					if (accumulated > ONE_SECOND){
						accumulated -= ONE_SECOND;
						this.mSeconds++;
					}
					// send timeout message if we are at normal timeout or we are using forced updates
					// and we have been at it for long enough time.
					boolean sendTimetick =  (this.mSeconds >= this.mTimeoutInSeconds
							|| ( this.mSeconds > FORCED_TICK_TIME && this.mForcedTick));
					// A timeout of zero or less never sends a message, but the counter is still
					// reset.
					if (sendTimetick && this.mTimeoutInSeconds > 0)
						this.mHandler.sendEmptyMessage(P3Ads.MSG_TIMER_EXPIRED);
					
					if ( sendTimetick || this.mResetTimer ) {
						this.mSeconds = 0;
						// on an explicit reset also drop the time that has been accumulated
						if ( mResetTimer ) {
							accumulated = 0;
						}
						this.mResetTimer = false;
					}
				} catch (InterruptedException e) {
					// sleep clears the interrupt; setting it again ends the loop
					Thread.currentThread().interrupt();
				} catch (Exception e) {
				}
        }
    }
    
    public void stopAtNextStep() {
        this.mContinue = false;
    }
    
    public void resetTimer() {
        this.mResetTimer = true;
    }
    
    public void setForcedTick(boolean value){
		mForcedTick = value;
	}
}
