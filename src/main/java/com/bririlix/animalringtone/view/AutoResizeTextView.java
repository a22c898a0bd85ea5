/*
 * Resizes text during layout. After the normal layout it measures the text with a copy of the
 * paint inside the padded box. It steps the size down one pixel at a time until both the width and
 * the line height fit, and never goes below 8 px.
 */
package com.bririlix.animalringtone.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView whose text size shrinks until the text fits its box.
 */
public class AutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE_PX = 8f;

    public AutoResizeTextView(Context context) {
        super(context);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The compound padding includes any compound drawables, so the text is fitted to the space
        // those drawables leave.
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        String text = getText().toString();
        // A copy, so the trial sizes do not touch the view's paint before the final size is set.
        TextPaint paint = new TextPaint(getPaint());
        float size = getTextSize();
        // Starting from 40 px, it tries 39, 38 and so on until the text fits the width and the
        // font spacing fits the height, or the size reaches 8.
        while (size > MIN_TEXT_SIZE_PX && (paint.measureText(text) > width || paint.getFontSpacing() > height)) {
            size -= 1f;
            paint.setTextSize(size);
        }
        // Set only on a change, because setTextSize triggers a new layout, which runs this method
        // again; on that pass the text already fits, so nothing changes.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
