/*
 * Stand-in for the LoadOtherMethod task of the modified image loader the viewer uses (no
 * repository serves it). The caller's subclass makes the bitmap in run(), from its own source,
 * and hands it back with display(); ImageLoader queues and runs it.
 */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.util.Size;
import android.widget.ImageView;

public abstract class LoadOtherMethod implements Runnable {

	/** Thrown by checkTaskNotActual when the task's result is no longer wanted. */
	public static class TaskCancelledException extends Exception {
		public TaskCancelledException(String message) {
			super(message);
		}
	}

	/** The size the bitmap should have: the ImageView's size when the task was queued. */
	protected Size targetSize;

	private ImageLoader mLoader;
	private String mUri;
	private ImageView mImageView;
	private DisplayImageOptions mOptions;
	private boolean mQueued = false;

	public LoadOtherMethod() {
	}

	void prepare(ImageLoader loader, String uri, ImageView imageView, DisplayImageOptions options, Size size) {
		mLoader = loader;
		mUri = uri;
		mImageView = imageView;
		mOptions = options;
		targetSize = size;
		mQueued = true;
	}

	/**
	 * True from displayImage queueing the task until it is removed from the queue; false when
	 * displayImage answered from the cache.
	 */
	public boolean isReady() {
		return mQueued;
	}

	/**
	 * Throws when the task was removed from the queue or its ImageView has since been bound to
	 * another URI.
	 */
	protected void checkTaskNotActual() throws TaskCancelledException {
		if (!mQueued)
			throw new TaskCancelledException("task removed from the queue: " + mUri);
		if (!mUri.equals(mLoader.getBoundUri(mImageView)))
			throw new TaskCancelledException("ImageView reused for another URI: " + mUri);
	}

	/**
	 * Caches the bitmap under the task's URI in the options' config, and shows it through the
	 * options' displayer if the ImageView still shows that URI.
	 */
	public void display(Bitmap bitmap) {
		if (mOptions.bitmapConfig != null && bitmap.getConfig() != mOptions.bitmapConfig) {
			Bitmap copy = bitmap.copy(mOptions.bitmapConfig, false);
			if (copy != null)
				bitmap = copy;
		}
		mLoader.store(mImageView.getContext(), mUri, bitmap, mOptions);
		if (mUri.equals(mLoader.getBoundUri(mImageView))) {
			if (mOptions.displayer != null)
				mOptions.displayer.display(bitmap, mImageView);
			else
				mImageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Cancels a pending run and takes the task out of the loader's queue.
	 */
	public void removeFromQueue() {
		mQueued = false;
		if (mOptions != null)
			mOptions.handler.removeCallbacks(this);
		if (mLoader != null)
			mLoader.dequeue(this);
	}

	/**
	 * Runs the task again after delayMillis, while it is still queued.
	 */
	public void reRunTaskDelayed(long delayMillis) {
		if (mQueued) {
			mOptions.handler.removeCallbacks(this);
			mOptions.handler.postDelayed(this, delayMillis);
		}
	}
}
