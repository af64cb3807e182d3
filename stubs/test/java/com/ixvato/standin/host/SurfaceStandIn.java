// Stands in for the device's surface behind the viewer's SOfficeView: Robolectric never calls a
// SurfaceView's SurfaceHolder.Callback and its holder gives no canvas to draw on.
package com.ixvato.standin.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.ixvato.soffice.SOfficeFragment;
import com.ixvato.soffice.SOfficeView;

import java.lang.reflect.Field;

/**
 * Brings up the surface of a viewer fragment's SOfficeView the way a device does once the view is
 * laid out: surfaceCreated, then surfaceChanged with the view's size. The surface is a bitmap of
 * that size, so what the view draws there can be looked at.
 */
public class SurfaceStandIn implements SurfaceHolder {
	private final Bitmap mFrame;

	private SurfaceStandIn(int width, int height) {
		mFrame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Call again after the viewer restarts: a device gives the view a new surface each time it
	 * becomes visible.
	 */
	public static SurfaceStandIn surfaceUp(SOfficeFragment fragment) {
		SOfficeView view = find(fragment.getView());
		if (view == null || view.getWidth() == 0 || view.getHeight() == 0)
			throw new IllegalStateException("no laid-out SOfficeView in " + fragment);
		SurfaceStandIn surface = new SurfaceStandIn(view.getWidth(), view.getHeight());
		try {
			// The view keeps the holder it got when it was built; it now draws into this surface.
			Field holder = SOfficeView.class.getDeclaredField("mSurfaceHolder");
			holder.setAccessible(true);
			holder.set(view, surface);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		view.surfaceCreated(surface);
		view.surfaceChanged(surface, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		return surface;
	}

	/** What the view last drew on this surface. */
	public Bitmap getFrame() {
		return mFrame;
	}

	private static SOfficeView find(View v) {
		if (v instanceof SOfficeView && v.isShown())
			return (SOfficeView) v;
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				SOfficeView found = find(group.getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Override
	public Canvas lockCanvas() {
		return new Canvas(mFrame);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		Canvas canvas = new Canvas(mFrame);
		if (dirty != null)
			canvas.clipRect(dirty);
		return canvas;
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
	}

	@Override
	public Rect getSurfaceFrame() {
		return new Rect(0, 0, mFrame.getWidth(), mFrame.getHeight());
	}

	@Override
	public Surface getSurface() {
		return null;
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}
}
