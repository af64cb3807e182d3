/*
 * Stand-in for the image-loader library's ImageLoader, in the modified form the viewer uses
 * (displayImage with a sixth LoadOtherMethod argument), which no repository serves. The caller's
 * task makes the bitmap; this class binds each ImageView to the URI it should show, answers from
 * its memory cache (and disc cache when asked) by URI, and otherwise queues the task on the
 * options' handler after the options' delay.
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.util.Size;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ImageLoader {
	private static final String DISC_CACHE_FOLDER = "image-loader";

	private static ImageLoader sInstance;

	/** Bitmaps by URI, bounded by an eighth of the heap (sizes in KB). */
	private final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String uri, Bitmap bitmap) {
			return Math.max(1, bitmap.getByteCount() / 1024);
		}
	};

	/** The URI each ImageView was last asked to show. */
	private final Map<ImageView, String> mBindings = new WeakHashMap<ImageView, String>();

	/** Tasks queued by displayImage and not yet removed. */
	private final Set<LoadOtherMethod> mQueue = new HashSet<LoadOtherMethod>();

	public static synchronized ImageLoader getInstance() {
		if (sInstance == null)
			sInstance = new ImageLoader();
		return sInstance;
	}

	protected ImageLoader() {
	}

	/**
	 * Binds imageView to uri. A cached bitmap is shown at once and the task is not queued;
	 * otherwise the task is queued and runs on options.handler after options.delayBeforeLoading.
	 * The task then reports ready until it is removed from the queue. listener and
	 * progressListener hold the full library's listeners, which this stand-in does not have; its
	 * only caller passes null for both.
	 */
	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
			Object listener, Object progressListener, LoadOtherMethod task) {
		mBindings.put(imageView, uri);

		Bitmap cached = getCached(imageView.getContext(), uri, options);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}

		task.prepare(this, uri, imageView, options, getTargetSize(imageView));
		mQueue.add(task);
		options.handler.postDelayed(task, options.delayBeforeLoading);
	}

	/**
	 * Drops every queued task, so none runs or reruns.
	 */
	public void stop() {
		for (LoadOtherMethod task : new ArrayList<LoadOtherMethod>(mQueue)) {
			task.removeFromQueue();
		}
	}

	String getBoundUri(ImageView imageView) {
		return mBindings.get(imageView);
	}

	void dequeue(LoadOtherMethod task) {
		mQueue.remove(task);
	}

	/**
	 * The view's size; before layout its layout parameters, then the screen.
	 */
	private static Size getTargetSize(ImageView imageView) {
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		DisplayMetrics dm = imageView.getResources().getDisplayMetrics();
		int width = imageView.getWidth();
		if (width <= 0 && lp != null)
			width = lp.width;
		if (width <= 0)
			width = dm.widthPixels;
		int height = imageView.getHeight();
		if (height <= 0 && lp != null)
			height = lp.height;
		if (height <= 0)
			height = dm.heightPixels;
		return new Size(width, height);
	}

	private Bitmap getCached(Context context, String uri, DisplayImageOptions options) {
		Bitmap bitmap = options.cacheInMemory ? mMemoryCache.get(uri) : null;
		if (bitmap == null && options.cacheOnDisc) {
			File file = getDiscFile(context, uri);
			if (file.exists()) {
				BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
				if (options.bitmapConfig != null)
					decodeOptions.inPreferredConfig = options.bitmapConfig;
				bitmap = BitmapFactory.decodeFile(file.getPath(), decodeOptions);
				if (bitmap != null && options.cacheInMemory)
					mMemoryCache.put(uri, bitmap);
			}
		}
		return bitmap;
	}

	void store(Context context, String uri, Bitmap bitmap, DisplayImageOptions options) {
		if (options.cacheInMemory)
			mMemoryCache.put(uri, bitmap);
		if (options.cacheOnDisc) {
			File file = getDiscFile(context, uri);
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				file.delete();
			}
		}
	}

	private static File getDiscFile(Context context, String uri) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes(StandardCharsets.UTF_8));
			String name = String.format("%032x", new BigInteger(1, digest));
			return new File(new File(context.getCacheDir(), DISC_CACHE_FOLDER), name + ".png");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
