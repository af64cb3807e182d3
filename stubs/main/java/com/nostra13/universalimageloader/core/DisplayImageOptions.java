/*
 * Stand-in for the image-loader library's DisplayImageOptions (the viewer uses a modified loader
 * that no repository serves): how ImageLoader caches and shows one image, and where and when it
 * runs the caller's task. Only the builder methods the viewer calls.
 */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.os.Handler;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public final class DisplayImageOptions {
	final FadeInBitmapDisplayer displayer;
	final boolean cacheInMemory;
	final boolean cacheOnDisc;
	final Bitmap.Config bitmapConfig;
	final Handler handler;
	final int delayBeforeLoading;

	private DisplayImageOptions(Builder builder) {
		displayer = builder.displayer;
		cacheInMemory = builder.cacheInMemory;
		cacheOnDisc = builder.cacheOnDisc;
		bitmapConfig = builder.bitmapConfig;
		handler = builder.handler;
		delayBeforeLoading = builder.delayBeforeLoading;
	}

	public static class Builder {
		private FadeInBitmapDisplayer displayer;
		private boolean cacheInMemory;
		private boolean cacheOnDisc;
		private Bitmap.Config bitmapConfig;
		private Handler handler;
		private int delayBeforeLoading;

		/** Shows loaded bitmaps; without one they are set as they are. */
		public Builder displayer(FadeInBitmapDisplayer displayer) {
			this.displayer = displayer;
			return this;
		}

		public Builder cacheInMemory(boolean cacheInMemory) {
			this.cacheInMemory = cacheInMemory;
			return this;
		}

		/** Keeps bitmaps as files in the app's cache folder, so they outlive the process. */
		public Builder cacheOnDisc(boolean cacheOnDisc) {
			this.cacheOnDisc = cacheOnDisc;
			return this;
		}

		/** Bitmaps are kept and shown in this config. */
		public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
			this.bitmapConfig = bitmapConfig;
			return this;
		}

		/** The handler that runs the caller's task. */
		public Builder handler(Handler handler) {
			this.handler = handler;
			return this;
		}

		/** Milliseconds between displayImage and the task's run. */
		public Builder delayBeforeLoading(int delayInMillis) {
			this.delayBeforeLoading = delayInMillis;
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
