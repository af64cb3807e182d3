/*
 * Radio button that paints a rounded swatch of its stored color behind the normal button drawing,
 * adding a nine-patch outline while it is neither checked, pressed nor selected.
 */
package com.ixvato.drawingtool.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.ixvato.utils.SUtils;

public class ColorRadioButton extends RadioButton
{
    int                 mColor                     = Color.WHITE;
    NinePatch           mNinePatch_outline         = null;

    public ColorRadioButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initResources();
    }
    public ColorRadioButton(Context context) { this(context,null); }
    public ColorRadioButton(Context context, AttributeSet attrs)
    {
        this(context,attrs, 0);
    }

    /**
     * If decoding the outline bitmap runs out of memory, the error is caught and
     * mNinePatch_outline stays null.
     */
    protected void initResources() {
        try {
            Bitmap ninePatch_outline = BitmapFactory.decodeResource(getResources(), R.drawable.jlib_dt_bt_color_outline);
            mNinePatch_outline = new NinePatch(ninePatch_outline, ninePatch_outline.getNinePatchChunk(), "");
        }
        catch (OutOfMemoryError e) {
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Sizes scale with density: with 3 px per dip, the outline inset is (int)(3.99 + 0.5) = 4
        // px and the swatch margin is (int)(6.5) = 6 px.
        float dens = SUtils.dipToPixel(getContext(), 1);
        int outlineRadius = (int)(1.33f * dens + 0.5);
        int margin = (int)(2.0f * dens + 0.5);
        final float w = getWidth();
        final float h = getHeight();

        // Checked, pressed or selected states get only the filled swatch, inset by the margin.
        if (isChecked() || isPressed() || isSelected()) {
            RectF rect_buf = new RectF();
            rect_buf.set(margin, margin, w - margin - 0, h - margin - 0);

            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(mColor);
            canvas.drawRoundRect(rect_buf, 1.33f * dens, 1.33f * dens, p);
        }

        else {
            RectF rect_buf = new RectF();
            rect_buf.set(margin, margin, w - margin - 0, h - margin - 0);

            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(mColor);
            canvas.drawRoundRect(rect_buf, 1.33f * dens, 1.33f * dens, p);

            // Unselected buttons also get the outline
            rect_buf.set(outlineRadius, outlineRadius, w - outlineRadius - 0, h - outlineRadius - 0);
            mNinePatch_outline.draw(canvas, rect_buf);

        }
        // The button's own drawing comes last, so it sits on top of the swatch and outline.
        super.draw(canvas);

    }

    /**
     * Only stores the color; the new color appears the next time the button is drawn.
     */
    public void setColor(int color)
    {
        mColor = color;
    }

    public int getColor() { return mColor; }
}
