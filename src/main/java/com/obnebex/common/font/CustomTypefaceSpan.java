package com.obnebex.common.font;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

/**
 *
 * Span that applies a typeface loaded from the application's font assets
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {
    /**
     * LRU cache for typefaces used
     */
    private static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(12);

    /**
     * Actual typeface applied to the text
     */
    private Typeface typeface;

    /**
     * Create a new span for the font file with the given name
     *
     * @param context Context used to reach the application's assets.
     * @param fontName font file name under the "fonts" assets folder
     */
    public CustomTypefaceSpan(Context context, String fontName) {
        // One cache is shared by all spans and keyed by file name alone, and it keeps at most 12
        // typefaces.
        typeface = CustomTypefaceSpan.typefaceCache.get(fontName);

        if (typeface == null)
        {
            // Two spans built at once for an uncached name may each load the file, and the later
            // put wins.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format("fonts/%s", fontName));
            CustomTypefaceSpan.typefaceCache.put(fontName, typeface);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTypeface(typeface);
        // The measure pass applies the same typeface and flag, so measured and drawn widths agree.
        ds.setFlags(ds.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
