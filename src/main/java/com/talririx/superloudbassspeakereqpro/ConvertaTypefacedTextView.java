/*
 * Is a TextView that loads a font from the app assets when its layout sets the typeface attribute
 * of the TypefacedTextView styleable. In the layout editor preview, isInEditMode is true, so no
 * asset lookup is attempted.
 */
package com.talririx.superloudbassspeakereqpro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ConvertaTypefacedTextView extends TextView {

    public ConvertaTypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
            // Read before recycle() because the array cannot be used afterwards. If it is unset,
            // the default typeface stays.
            final String typefaceAssetPath = styledAttrs.getString(R.styleable.TypefacedTextView_typeface);

            styledAttrs.recycle();
            if (typefaceAssetPath != null) {
                // The path is relative to the assets root, and a new Typeface is created for each
                // inflated view. The call throws if the path names no readable font.
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), typefaceAssetPath);
                setTypeface(typeface);
            }
        }
    }
}
