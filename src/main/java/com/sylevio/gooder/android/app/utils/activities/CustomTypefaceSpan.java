/*
 * Provides a text span that measures and draws its text in one fixed typeface. That typeface is
 * chosen once at construction, either as a default typeface of a given style or by name through
 * FontCache.
 */
package com.sylevio.gooder.android.app.utils.activities;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.sylevio.gooder.android.app.font.FontCache;

public class CustomTypefaceSpan extends MetricAffectingSpan {
    private final Typeface mTypeface;

    /**
     * Loads the named {@link Typeface} through {@link FontCache}.
     */
    @Deprecated
    public CustomTypefaceSpan(Context context, String typefaceName) {
        mTypeface = FontCache.get(typefaceName, context);
    }

    /**
     * For example, Typeface.BOLD gives the platform's default bold typeface, which is what
     * ActionBarHelper passes.
     */
    public CustomTypefaceSpan(int style) {
        mTypeface = Typeface.defaultFromStyle(style);
    }

    /**
     * Applying the same typeface for measuring and for drawing keeps the measured width in line
     * with the drawn glyphs.
     */
    @Override
    public void updateMeasureState(TextPaint p) {
        applySelectedTypeface(p);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        applySelectedTypeface(textPaint);
    }

    private void applySelectedTypeface(Paint paint) {
        paint.setTypeface(mTypeface);
        // The subpixel flag is ORed into the existing flags, so other paint flags stay set.
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
