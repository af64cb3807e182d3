/*
 * Builds a pen-style panel in which sixteen color radio buttons split over two radio groups, a
 * saturation/value picker, a hue strip and a brush preview all share one current color and width.
 * initResources must run after the child views exist, since it finds them by id, wires the
 * listeners and seeds color and width from SharedPreferences. Button clicks and the public
 * callbacks onChangeSV, onChangeHue and onChangeWidth update mColor or mWidth, push the color to
 * the brush preview and notify an optional OnStyleChangedListener. On detach the current color and
 * width are written back to the same preference file.
 */
package com.ixvato.drawingtool.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.ArrayList;

public class ScrapStyleView extends LinearLayout {
	/**
	 * Number of color buttons; the init loop indexes both mColors and the color array resource up
	 * to this count, so that array must hold at least 16 entries.
	 */
	public static final int COLOR_SIZE = 16;
	public static final int GROUP_SIZE = 2;

	/**
	 * One preferences file serves the static readers and the instance writers, so values saved on
	 * detach are what the next initResources reads.
	 */
	protected final static String PREF_NAME = "PenStylePref";

	protected final static String KEY_PEN_COLOR = "key_pen_color";
	protected final static String KEY_PEN_WIDTH = "key_pen_width";

	/**
	 * Opaque red in ARGB; returned when no color has been stored yet.
	 */
	public static final int DEFAULT_PEN_COLOR = 0xFFFF0000;
	public static final float DEFAULT_PEN_WIDTH = 5.0f;

	private ArrayList<RadioGroup> mColorGroups = null;
	private ArrayList<ColorRadioButton> mColors = null;
	private ColorPickerMainView mColorView = null;
	private ColorPickerHueView mHueView = null;
	private ScrapBrushView mBrushView = null;
	private OnStyleChangedListener mStyleChangedListener = null;
	private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = null;
	private OnClickListener mOnClickListener = null;

	/**
	 * Black only until initResources replaces it with the stored color.
	 */
	private int mColor = Color.BLACK;
	private float mWidth = DEFAULT_PEN_WIDTH;

	/**
	 * Receives color changes from button clicks and the hue and saturation/value callbacks, and
	 * width changes from onChangeWidth; checking a button alone does not notify it.
	 */
	public interface OnStyleChangedListener {
		public void onColorChanged(int color);

		public void onWidthChanged(float width);
	}

	public ScrapStyleView(Context context) {
		this(context, null);
	}

	public ScrapStyleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public ScrapStyleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Every child is found by id, so this must follow inflation; initListener runs first so the
	 * listener fields are non-null when attached to the buttons. minWidth and maxWidth bound the
	 * brush preview. Because initListener resets mStyleChangedListener, a listener set before this
	 * call is dropped and must be set again afterwards.
	 */
	public void initResources(float minWidth, float maxWidth) {
		initListener();

		mColorGroups = new ArrayList<RadioGroup>();
		mColorGroups.add(findViewById(R.id.color_group_1));
		mColorGroups.add(findViewById(R.id.color_group_2));

		mColors = new ArrayList<ColorRadioButton>();
		mColors.add(findViewById(R.id.color_button_01));
		mColors.add(findViewById(R.id.color_button_02));
		mColors.add(findViewById(R.id.color_button_03));
		mColors.add(findViewById(R.id.color_button_04));
		mColors.add(findViewById(R.id.color_button_05));
		mColors.add(findViewById(R.id.color_button_06));
		mColors.add(findViewById(R.id.color_button_07));
		mColors.add(findViewById(R.id.color_button_08));
		mColors.add(findViewById(R.id.color_button_09));
		mColors.add(findViewById(R.id.color_button_10));
		mColors.add(findViewById(R.id.color_button_11));
		mColors.add(findViewById(R.id.color_button_12));
		mColors.add(findViewById(R.id.color_button_13));
		mColors.add(findViewById(R.id.color_button_14));
		mColors.add(findViewById(R.id.color_button_15));
		mColors.add(findViewById(R.id.color_button_16));

		// Entry i becomes the color of button i; an array shorter than COLOR_SIZE throws
		// ArrayIndexOutOfBoundsException in the loop.
		int[] colorList = getContext().getResources().getIntArray(
				R.array.jlib_dt_color_list);
		for (int i = 0; i < COLOR_SIZE; i++) {
			mColors.get(i).setColor(colorList[i]);
			mColors.get(i).setOnCheckedChangeListener(mCheckedChangeListener);
			mColors.get(i).setOnClickListener(mOnClickListener);
		}

		mColorView = findViewById(R.id.color_picker_view);
		mHueView = findViewById(R.id.hue_view);
		mBrushView = findViewById(R.id.brush_view);
		mColorView.setParent(this);
		mHueView.setParent(this);
		mBrushView.setParent(this);

		// The stored color seeds both pickers: the default 0xFFFF0000 converts to hue 0,
		// saturation 1, value 1, so the hue strip gets 0 and the saturation/value picker gets (0,
		// 1, 1).
		mColor = getPersistentPenColor(getContext());
		mColorView.initResources();
		mHueView.initResources();
		float[] hsv = new float[3];
		Color.RGBToHSV(Color.red(mColor), Color.green(mColor),
				Color.blue(mColor), hsv);
		mHueView.setHue(hsv[0]);
		mColorView.setHSV(hsv[0], hsv[1], hsv[2]);

		// The width range is set before initResources hands the stored width to the preview.
		mWidth = getPersistentPenWidth(getContext());
		mBrushView.setMinMaxWidth(minWidth, maxWidth);
		mBrushView.initResources(mWidth, mColor);
	}

	/**
	 * 리스너 설정
	 */
	private void initListener() {
		mStyleChangedListener = null;

		// Fires on both check and uncheck, but only checks act. It syncs the pickers to the
		// button's color but, unlike the click listener, neither updates the brush nor notifies.
		mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				ViewParent currentGroup = buttonView.getParent();

				if (isChecked) {
					ColorRadioButton currentColorButton = (ColorRadioButton) buttonView;
					// Skips the HSV conversion when the checked button already matches mColor.
					if (mColor != currentColorButton.getColor()) {
						mColor = currentColorButton.getColor();
						float[] hsv = new float[3];
						Color.RGBToHSV(Color.red(mColor), Color.green(mColor),
								Color.blue(mColor), hsv);
						mHueView.setHue(hsv[0]);
						mColorView.setHSV(hsv[0], hsv[1], hsv[2]);
					}

					// Each RadioGroup only enforces a single check within itself, so clearing
					// every other group keeps at most one of the sixteen buttons checked across
					// both groups.
					for (RadioGroup group : mColorGroups) {
						if (group == currentGroup) {
							continue;
						}

						group.clearCheck();
					}
				}
			}
		};

		// A RadioButton toggles before its click listener runs, so by now the check listener has
		// usually set mColor to this button's color; the brush update and notification below are
		// then the part that still happens.
		mOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ColorRadioButton colorButton = (ColorRadioButton) v;

				// Clicking an already checked radio button leaves it checked, so re-clicking the
				// current color still refreshes the brush and notifies again.
				if (colorButton.isChecked()) {
					if (mColor != colorButton.getColor()) {
						mColor = colorButton.getColor();

						float[] hsv = new float[3];
						Color.RGBToHSV(Color.red(mColor), Color.green(mColor),
								Color.blue(mColor), hsv);
						mHueView.setHue(hsv[0]);
						mColorView.setHSV(hsv[0], hsv[1], hsv[2]);
					}

					mBrushView.setColor(mColor);

					if (mStyleChangedListener != null) {
						mStyleChangedListener.onColorChanged(mColor);
					}
				}
			}
		};
	}

	public void setOnStyleChangedListener(OnStyleChangedListener listener) {
		mStyleChangedListener = listener;
	}

	/**
	 * 채도, 명도값이 바뀌었을 때
	 */
	public void onChangeSV(float s, float v) {
		// Combines the new saturation and value with the hue strip's current hue; for example, hue
		// 0, s 1, v 1 gives opaque red 0xFFFF0000. Unlike onChangeHue, nothing is pushed back to a
		// child picker.
		float[] hsv = new float[3];
		hsv[0] = mHueView.getH();
		hsv[1] = s;
		hsv[2] = v;
		mColor = Color.HSVToColor(hsv);

		mBrushView.setColor(mColor);
		if (mStyleChangedListener != null) {
			mStyleChangedListener.onColorChanged(mColor);
		}
	}

	/**
	 * 색상이 바뀌었을 때
	 */
	public void onChangeHue(float h) {
		// Keeps the picker's saturation and value and swaps in the new hue, then calls setHSV so
		// that picker reflects it; for example, h 240 with s 1, v 1 yields opaque blue 0xFF0000FF.
		float[] hsv = new float[3];
		hsv[0] = h;
		hsv[1] = mColorView.getS();
		hsv[2] = mColorView.getV();
		mColor = Color.HSVToColor(hsv);

		mColorView.setHSV(h, hsv[1], hsv[2]);
		mBrushView.setColor(mColor);
		if (mStyleChangedListener != null) {
			mStyleChangedListener.onColorChanged(mColor);
		}
	}

	/**
	 * 펜 굵기가 바뀌었을 때
	 */
	public void onChangeWidth(float width) {
		// Only stores and notifies; the brush preview is not updated here.
		mWidth = width;
		if (mStyleChangedListener != null) {
			mStyleChangedListener.onWidthChanged(mWidth);
		}
	}

	public void setPersistentPenColor(Context context, int color) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread; its boolean result is ignored.
		pref.edit().putInt(KEY_PEN_COLOR, color).commit();
	}

	public void setPersistentPenWidth(Context context, float width) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		pref.edit().putFloat(KEY_PEN_WIDTH, width).commit();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Saving on detach is what carries the last color and width into the next initResources;
		// values chosen in a view that is never detached are not stored.
		setPersistentPenColor(getContext(), mColor);
		setPersistentPenWidth(getContext(), mWidth);

		super.onDetachedFromWindow();
	}

	/**
	 * 사용자가 선택한 색을 반환한다.
	 */
	public int getPenColor() {
		return mColor;
	}

	/**
	 * 사용자가 선택한 굵기를 반환한다.
	 */
	public float getPenWidth() {
		return mWidth;
	}

	/**
	 * Static, so callers can read the stored style without a view; it falls back to the DEFAULT_
	 * constants when nothing has been stored.
	 */
	public static int getPersistentPenColor(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return pref.getInt(KEY_PEN_COLOR, DEFAULT_PEN_COLOR);
	}

	public static float getPersistentPenWidth(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return pref.getFloat(KEY_PEN_WIDTH, DEFAULT_PEN_WIDTH);
	}
}
