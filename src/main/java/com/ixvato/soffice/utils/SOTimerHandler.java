package com.ixvato.soffice.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A repeating timer on the main thread's Handler: schedule runs the task after a delay and then
 * every period until cancel. A task may cancel its own timer from run.
 */
public class SOTimerHandler extends Handler {
	protected SOTimerHandlerTask mTask;
	protected long mPeriod;
	protected boolean mCancelled = false;

	protected Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (mCancelled)
				return;
			mTask.run();
			if (!mCancelled)
				postDelayed(this, mPeriod);
		}
	};

	public SOTimerHandler() {
		super(Looper.getMainLooper());
	}

	/**
	 * Replaces any task scheduled before.
	 */
	public void schedule(SOTimerHandlerTask task, long delay, long period) {
		removeCallbacks(mTick);
		mTask = task;
		mPeriod = period;
		mCancelled = false;
		postDelayed(mTick, delay);
	}

	public void cancel() {
		mCancelled = true;
		removeCallbacks(mTick);
	}
}
