/*
 * Stand-in for the image-loader library's FadeInBitmapDisplayer (the viewer uses a modified
 * loader that no repository serves): sets the bitmap on the ImageView and fades it in.
 */
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public class FadeInBitmapDisplayer {
	private final int mDurationMillis;

	public FadeInBitmapDisplayer(int durationMillis) {
		mDurationMillis = durationMillis;
	}

	public void display(Bitmap bitmap, ImageView imageView) {
		imageView.setImageBitmap(bitmap);
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(mDurationMillis);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		imageView.startAnimation(fadeIn);
	}
}
