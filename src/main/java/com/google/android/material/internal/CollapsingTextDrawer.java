package com.google.android.material.internal;

import android.animation.TimeInterpolator;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.core.math.MathUtils;
import androidx.core.text.TextDirectionHeuristicsCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.resources.CancelableFontCallback;
import com.google.android.material.resources.TextAppearance;

/**
 * Draws a text that is interpolated between an expanded and a collapsed state.
 */
public final class CollapsingTextDrawer {

    /**
     * True below API 18. In that case scaled text is drawn from a bitmap instead of as text on a
     * scaled canvas.
     */
    private static final boolean USE_SCALING_TEXTURE; // draw scaled text from a bitmap
    
    private static final Paint DEBUG_DRAW_PAINT; // debug paint, never created
    
    private final View view; // view the text is drawn for
    /**
     * Set by the bounds setters. It forces calculateUsingTextSize to re-ellipsize even if the text
     * size did not change, and is cleared there once a positive width is available.
     */
    private boolean boundsChanged; // bounds changed since the last text layout
    
    private final Rect collapsedBounds;
    private final Rect expandedBounds;
    private final RectF currentBounds;
    private float expandedTextSize;
    private float collapsedTextSize;
    private ColorStateList collapsedTextColor;
    private ColorStateList expandedTextColor;
    private float currentTextSize;
    private float expandedDrawY;
    private float collapsedDrawY;
    private float currentDrawY;
    private float expandedDrawX;
    private float collapsedDrawX;
    private float currentDrawX;
    private float scale; // current scale
    private CharSequence text;
    private CharSequence textToDraw; // displayed (ellipsized) text
    /**
     * With no horizontal bits, the default branch aligns left.
     */
    private int expandedTextGravity = Gravity.CENTER_VERTICAL; // expanded gravity
    private int collapsedTextGravity = Gravity.CENTER_VERTICAL; // collapsed gravity
    private Typeface collapsedTypeface;
    private Typeface expandedTypeface;
    private Typeface currentTypeface;
    private Bitmap expandedTitleTexture; // text bitmap
    private Paint texturePaint; // bitmap paint
    private CancelableFontCallback collapsedFontCallback; // collapsed font loader
    private CancelableFontCallback expandedFontCallback; // expanded font loader
    private float expandedFraction; // expansion fraction
    private float collapsedShadowRadius;
    private float collapsedShadowDx;
    private float collapsedShadowDy;
    private ColorStateList collapsedShadowColor;
    private float expandedShadowRadius;
    private float expandedShadowDx;
    private float expandedShadowDy;
    private ColorStateList expandedShadowColor;
    private final TextPaint textPaint;
    private final TextPaint tmpPaint; // measure paint
    private TimeInterpolator positionInterpolator;
    private TimeInterpolator textSizeInterpolator;
    private float textureAscent; // text ascent of the bitmap
    private float textureDescent; // text descent of the bitmap
    private boolean isRtl; // displayed text is right-to-left
    private boolean useTexture; // draw as bitmap
    private boolean drawTitle; // bounds allow drawing
    private int[] state; // current drawable state

    public CollapsingTextDrawer(View view) {
        this.view = view;

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        tmpPaint = new TextPaint(textPaint);
        collapsedBounds = new Rect();
        expandedBounds = new Rect();
        currentBounds = new RectF();

        expandedTextSize = 15f;
        collapsedTextSize = 15f;
    }

    // Set the title to display
    public void setText(CharSequence text) {
        // A null text always passes, so it resets even when the text is already null. The
        // displayed text and bitmap are dropped so they are rebuilt.
        if (text == null || !TextUtils.equals(this.text, text)) {
            this.text = text;
            textToDraw = null;
            clearTexture();
            recalculate();
        }
    }

    private void clearTexture() {
        if (expandedTitleTexture != null) {
            expandedTitleTexture.recycle();
            expandedTitleTexture = null;
        }
    }

    /**
     * Builds the bitmap at most once per text, at the expanded state. calculateOffsets(0f) gives
     * scale 1 when the size interpolator maps 0 to 0, so setInterpolatedTextSize does not re-enter
     * this method.
     */
    private void ensureExpandedTexture() {

        if (expandedTitleTexture != null || expandedBounds.isEmpty() || TextUtils.isEmpty(textToDraw)) {
            return;
        }

        calculateOffsets(0f);
        textureAscent = textPaint.ascent();
        textureDescent = textPaint.descent();
        final int w = Math.round(textPaint.measureText(textToDraw, 0, textToDraw.length()));
        // Ascent is negative: ascent -14 and descent 4 give a height of 18 px.
        final int h = Math.round(textureDescent - textureAscent);

        // Bitmap.createBitmap throws for a zero size.
        if (w <= 0 || h <= 0) {
            return; // If the width or height are not positive, return
        }

        expandedTitleTexture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(expandedTitleTexture);
        // Baseline at h - descent, so descenders fit inside the bitmap.
        c.drawText(textToDraw, 0, textToDraw.length(), 0, h - textPaint.descent(), textPaint);

        if (texturePaint == null) {
            texturePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
    }

    private static boolean rectEquals(Rect rect, int left, int top, int right, int bottom) {
        // True when the rect already has exactly these edges.
        return !(rect.left != left || rect.top != top || rect.right != right || rect.bottom != bottom);
    }

    // Set the expanded bounds
    public void setExpandedBounds(int left, int top, int right, int bottom) {

        // Only a real change marks a relayout and recomputes drawability.
        if (!rectEquals(expandedBounds, left, top, right, bottom)) {
            expandedBounds.set(left, top, right, bottom);
            boundsChanged = true;
            onBoundsChanged();
        }
    }


    public void setExpandedBounds(Rect bounds) {
        setExpandedBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    // Set the collapsed bounds
    public void setCollapsedBounds(int left, int top, int right, int bottom) {

        if (!rectEquals(collapsedBounds, left, top, right, bottom)) {
            collapsedBounds.set(left, top, right, bottom);
            boundsChanged = true;
            onBoundsChanged();
        }
    }

    public void setCollapsedBounds(Rect bounds) {
        setCollapsedBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    void onBoundsChanged() {
        // Drawing is allowed only when both bounds have positive width and height.
        drawTitle = collapsedBounds.width() > 0 && collapsedBounds.height() > 0 &&
                expandedBounds.width() > 0 && expandedBounds.height() > 0;
    }

    // Set the expanded text gravity value
    public void setExpandedTextGravity(int gravity) {
        if (expandedTextGravity != gravity) {
            expandedTextGravity = gravity;
            recalculate();
        }
    }

    public void setExpandedTextSize(float textSize) {
        if (expandedTextSize != textSize) {
            expandedTextSize = textSize;
            recalculate();
        }
    }

    // Set the collapsed text gravity value
    public void setCollapsedTextGravity(int gravity) {
        if (collapsedTextGravity != gravity) {
            collapsedTextGravity = gravity;
            recalculate();
        }
    }

    public void setCollapsedTextColor(ColorStateList textColor) {
        if (collapsedTextColor != textColor) {
            collapsedTextColor = textColor;
            recalculate();
        }
    }

    public void setExpandedTextColor(ColorStateList textColor) {
        if (expandedTextColor != textColor) {
            expandedTextColor = textColor;
            recalculate();
        }
    }

    private boolean setCollapsedTypefaceInternal(Typeface typeface) {
        if (collapsedFontCallback != null) {
            collapsedFontCallback.cancel();
        }
        if (collapsedTypeface != typeface) {
            collapsedTypeface = typeface;
            return true;
        }
        return false;
    }

    private boolean setExpandedTypefaceInternal(Typeface typeface) {
        if (expandedFontCallback != null) {
            expandedFontCallback.cancel();
        }
        if (expandedTypeface != typeface) {
            expandedTypeface = typeface;
            return true;
        }
        return false;
    }

    public void setTypefaces(Typeface typeface) {
        // Both calls run before the check, so both typefaces are set; with || inline, the expanded
        // one could be skipped.
        boolean collapsedFontChanged = setCollapsedTypefaceInternal(typeface);
        boolean expandedFontChanged = setExpandedTypefaceInternal(typeface);

        if (collapsedFontChanged || expandedFontChanged) {
            recalculate();
        }
    }

    public void setExpansionFraction(float fraction) {
        fraction = MathUtils.clamp(fraction, 0f, 1f);

        // Unchanged fractions skip recalculation.
        if (fraction != expandedFraction) {
            expandedFraction = fraction;
            calculateCurrentOffsets();
        }
    }

    public final boolean isStateful() {
        return (collapsedTextColor != null && collapsedTextColor.isStateful()) ||
                (expandedTextColor != null && expandedTextColor.isStateful());
    }

    public float getExpansionFraction() {
        return expandedFraction;
    }

    private void calculateCurrentOffsets() {
        calculateOffsets(expandedFraction);
    }

    private void calculateOffsets(final float fraction) {
        interpolateBounds(fraction);
        // Each value goes from its expanded value (start) to its collapsed value (end). Positions
        // use positionInterpolator, size uses textSizeInterpolator, and the shadow uses none.
        currentDrawX = lerp(expandedDrawX, collapsedDrawX, fraction, positionInterpolator);
        currentDrawY = lerp(expandedDrawY, collapsedDrawY, fraction, positionInterpolator);

        setInterpolatedTextSize(lerp(expandedTextSize, collapsedTextSize, fraction, textSizeInterpolator));

        // Compares references: two distinct lists with equal colors still take the blend path,
        // with the same result.
        if (collapsedTextColor != expandedTextColor) {
            // If the collapsed and expanded text colors are different, blend them based on the fraction
            textPaint.setColor(blendColors(getCurrentExpandedTextColor(), getCurrentCollapsedTextColor(), fraction));
        } else {
            textPaint.setColor(getCurrentCollapsedTextColor());
        }

        textPaint.setShadowLayer(
                lerp(expandedShadowRadius, collapsedShadowRadius, fraction, null),
                lerp(expandedShadowDx, collapsedShadowDx, fraction, null),
                lerp(expandedShadowDy, collapsedShadowDy, fraction, null),
                blendColors(
                        getCurrentColor(expandedShadowColor),
                        getCurrentColor(collapsedShadowColor),
                        fraction));

        ViewCompat.postInvalidateOnAnimation(view);
    }

    public int getCurrentCollapsedTextColor() {
        return getCurrentColor(collapsedTextColor);
    }

    private int getCurrentExpandedTextColor() {
        return getCurrentColor(expandedTextColor);
    }

    private void interpolateBounds(float fraction) {
        currentBounds.left =
                lerp(expandedBounds.left, collapsedBounds.left, fraction, positionInterpolator);
        // Top follows the draw y values, not the bounds tops.
        currentBounds.top = lerp(expandedDrawY, collapsedDrawY, fraction, positionInterpolator);
        currentBounds.right =
                lerp(expandedBounds.right, collapsedBounds.right, fraction, positionInterpolator);
        currentBounds.bottom =
                lerp(expandedBounds.bottom, collapsedBounds.bottom, fraction, positionInterpolator);
    }

    /**
     * Measures with the collapsed settings, then the expanded ones. calculateUsingTextSize
     * re-ellipsizes at each size, so widths match the shown text. Restores the current size at the end.
     */
    private void calculateBaseOffsets() {
        final float currentTextSize = this.currentTextSize;

        // Calculate the collapsed positions using the collapsed text size
        calculateUsingTextSize(collapsedTextSize);

        final float width =
                textToDraw != null
                        ? textPaint.measureText(textToDraw, 0, textToDraw.length())
                        : 0;

        final int collapsedAbsGravity = GravityCompat.getAbsoluteGravity(collapsedTextGravity,
                isRtl ? ViewCompat.LAYOUT_DIRECTION_RTL : ViewCompat.LAYOUT_DIRECTION_LTR);

        switch (collapsedAbsGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM:
                collapsedDrawY = collapsedBounds.bottom;
                break;
            case Gravity.TOP:
                // Ascent is negative, so the baseline sits |ascent| below the top.
                collapsedDrawY = collapsedBounds.top - textPaint.ascent();
                break;
            case Gravity.CENTER_VERTICAL:
            default:
                float textHeight = textPaint.descent() - textPaint.ascent();
                // For ascent -20 and descent 5: height 25, offset 7.5, so the baseline is centerY
                // + 7.5.
                float textOffset = (textHeight / 2) - textPaint.descent();
                collapsedDrawY = collapsedBounds.centerY() + textOffset;
                break;
        }

        switch (collapsedAbsGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                collapsedDrawX = collapsedBounds.centerX() - (width / 2);
                break;
            case Gravity.RIGHT:
                collapsedDrawX = collapsedBounds.right - width;
                break;
            case Gravity.LEFT:
            default:
                collapsedDrawX = collapsedBounds.left;
                break;
        }

        // Now we can calculate the expanded positions, using the same logic
        calculateUsingTextSize(expandedTextSize);

        final float width2 =
                textToDraw != null
                        ? textPaint.measureText(textToDraw, 0, textToDraw.length())
                        : 0;

        final int expandedAbsGravity = GravityCompat.getAbsoluteGravity(expandedTextGravity,
                isRtl ? ViewCompat.LAYOUT_DIRECTION_RTL : ViewCompat.LAYOUT_DIRECTION_LTR);
        switch (expandedAbsGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM:
                expandedDrawY = expandedBounds.bottom;
                break;
            case Gravity.TOP:
                expandedDrawY = expandedBounds.top - textPaint.ascent();
                break;
            case Gravity.CENTER_VERTICAL:
            default:
                float textHeight = textPaint.descent() - textPaint.ascent();
                float textOffset = (textHeight / 2) - textPaint.descent();
                expandedDrawY = expandedBounds.centerY() + textOffset;
                break;
        }

        switch (expandedAbsGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                expandedDrawX = expandedBounds.centerX() - (width2 / 2);
                break;
            case Gravity.RIGHT:
                expandedDrawX = expandedBounds.right - width2;
                break;
            case Gravity.LEFT:
            default:
                expandedDrawX = expandedBounds.left;
                break;
        }

        // Positions changed, so the cached bitmap is dropped and rebuilt on demand.
        clearTexture();
        // Now reset the text size back to the original
        setInterpolatedTextSize(currentTextSize);
    }

    // Set the interpolator used for the text AND bounds positioning
    public void setPositionInterpolator(TimeInterpolator interpolator) {
        positionInterpolator = interpolator;
        recalculate();
    }

    public void setTextSizeInterpolator(TimeInterpolator interpolator) {
        textSizeInterpolator = interpolator;
        recalculate();
    }

    public void recalculate() {

        // Skipped until the view has a size; positions depend on the bounds.
        if (view.getHeight() <= 0 || view.getWidth() <= 0) {
            return;
        }

        calculateBaseOffsets();
        calculateCurrentOffsets();
    }

    private void setInterpolatedTextSize(float textSize) {
        calculateUsingTextSize(textSize);
        // Bitmap drawing only applies when USE_SCALING_TEXTURE is set and the text is scaled.
        useTexture = USE_SCALING_TEXTURE && scale != 1f;

        if (useTexture) {
            // If we've already scaled the text size, create the bitmap and draw from that
            ensureExpandedTexture();
        }

        ViewCompat.postInvalidateOnAnimation(view);
    }

    private void calculateUsingTextSize(float textSize) {

        if (text == null) {
            return;
        }

        float availableWidth;
        float newTextSize;
        boolean updateText = false;

        final float collapsedWidth = collapsedBounds.width();
        final float expandedWidth = expandedBounds.width();

        // Within 0.001 of the collapsed size: collapsed typeface and no scaling.
        if (isClose(textSize, collapsedTextSize)) {
            newTextSize = collapsedTextSize;
            scale = 1f;

            if (currentTypeface != collapsedTypeface) {
                currentTypeface = collapsedTypeface;
                updateText = true;
            }

            availableWidth = collapsedWidth;
        } else {
            newTextSize = expandedTextSize;

            if (currentTypeface != expandedTypeface) {
                currentTypeface = expandedTypeface;
                updateText = true;
            }

            if (isClose(textSize, expandedTextSize)) {
                scale = 1f;
            } else {
                // The canvas is scaled instead of the font: expanded 20 and requested 15 give a
                // scale of 0.75.
                scale = textSize / expandedTextSize;
            }

            // Example: expanded width 400, sizes 20 and 15 give ratio 0.75 and a scaled width of
            // 300. With a collapsed width of 250, the available width is min(333.3, 400), and
            // 333.3 shrinks to 250.
            final float textSizeRatio = collapsedTextSize / expandedTextSize;
            final float scaledDownWidth = expandedWidth * textSizeRatio;

            if (scaledDownWidth > collapsedWidth) {
                // If the scaled down size is larger than the actual collapsed width, we need to
                // cap the available width so that when the expanded text scales down, it matches
                // the collapsed width
                availableWidth = Math.min(collapsedWidth / textSizeRatio, expandedWidth);
            } else {
                availableWidth = expandedWidth;
            }
        }

        if (availableWidth > 0) {
            updateText = currentTextSize != newTextSize || boundsChanged || updateText;
            currentTextSize = newTextSize;
            boundsChanged = false;
        }

        // Re-ellipsized when no text has been built yet, or when size, typeface or bounds changed.
        if (textToDraw == null || updateText) {

            textPaint.setTextSize(currentTextSize);
            textPaint.setTypeface(currentTypeface);

            // Use linear text scaling if we're scaling the text down from expanded to collapsed
            textPaint.setLinearText(scale != 1f);

            final CharSequence title =
                    TextUtils.ellipsize(text, textPaint, availableWidth, TextUtils.TruncateAt.END);

            if (!TextUtils.equals(title, textToDraw)) {
                textToDraw = title;
                // RTL detection is redone only when the displayed text changes.
                isRtl = calculateIsRtl(textToDraw);
            }
        }
    }

    // Returns true if the text is detected as right-to-left
    private boolean calculateIsRtl(CharSequence text) {
        final boolean isRtl =
                ViewCompat.getLayoutDirection(view)
                        == ViewCompat.LAYOUT_DIRECTION_RTL;
        return (isRtl ? TextDirectionHeuristicsCompat.FIRSTSTRONG_RTL : TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR)
                .isRtl(text, 0, text.length());
    }

    public void draw(Canvas canvas) {

        // Every return restores to saveCount, so scaling never leaks into the caller's canvas.
        final int saveCount = canvas.save();

        if (textToDraw == null || !drawTitle) {
            canvas.restoreToCount(saveCount);
            return;
        }
        float drawX = currentDrawX;
        float drawY = currentDrawY;
        final boolean drawTexture = useTexture && expandedTitleTexture != null;

        final float ascent;

        if (drawTexture) {
            // The bitmap path uses the ascent measured when the bitmap was built, times the scale.
            ascent = textureAscent * scale;
        } else {
            ascent = textPaint.ascent() * scale;
        }

        if (drawTexture) {
            // A bitmap draws from its top-left, so y moves from the baseline up by the scaled,
            // negative ascent.
            drawY += ascent;
        }

        if (scale != 1f) {
            // Scaling about the draw point keeps the text origin fixed.
            canvas.scale(scale, scale, drawX, drawY);
        }

        if (drawTexture) {
            canvas.drawBitmap(expandedTitleTexture, drawX, drawY, texturePaint);
            canvas.restoreToCount(saveCount);
            return;
        }

        canvas.drawText(textToDraw, 0, textToDraw.length(), drawX, drawY, textPaint);

        canvas.restoreToCount(saveCount);
    }

    private int getCurrentColor(ColorStateList colorList) {
        // A null list gives 0, a fully transparent color. With a state set, the state's color is
        // used, with 0 as fallback.
        if (colorList == null) {
            return 0;
        }
        if (state != null) {
            return colorList.getColorForState(state, 0);
        }
        return colorList.getDefaultColor();
    }

    // Apply the collapsed text appearance
    public void setCollapsedTextAppearance(int resId) {
        TextAppearance textAppearance = new TextAppearance(view.getContext(), resId);

        // Only non-null or non-zero values override the current ones; shadow values are always
        // taken.
        if (textAppearance.textColor != null) {
            collapsedTextColor = textAppearance.textColor;
        }
        if (textAppearance.textSize != 0) {
            collapsedTextSize = textAppearance.textSize;
        }
        if (textAppearance.shadowColor != null) {
            collapsedShadowColor = textAppearance.shadowColor;
        }
        collapsedShadowDx = textAppearance.shadowDx;
        collapsedShadowDy = textAppearance.shadowDy;
        collapsedShadowRadius = textAppearance.shadowRadius;

        if (collapsedFontCallback != null) {
            collapsedFontCallback.cancel();
        }

        collapsedFontCallback = new CancelableFontCallback(
                new CancelableFontCallback.ApplyFont() {
                    @Override
                    public void apply(Typeface font) {
                        CollapsingTextDrawer.this.setCollapsedTypeface(font);
                    }
                },
                textAppearance.getFallbackFont());
        // The font can arrive later through the callback, which reapplies it and relays out.
        textAppearance.getFontAsync(view.getContext(), collapsedFontCallback);

        recalculate();
    }

    public void setCollapsedTypeface(Typeface typeface) {
        if (setCollapsedTypefaceInternal(typeface)) {
            recalculate();
        }
    }

    public final boolean setState(final int[] state) {
        // Returns true only when a text color is stateful, meaning the new state can change the
        // drawing.
        this.state = state;

        if (isStateful()) {
            recalculate();
            return true;
        }

        return false;
    }

    public void getCollapsedTextActualBounds(RectF bounds) {
        final boolean isRtl = calculateIsRtl(text);
        // Uses the full, unellipsized text at collapsed size. RTL text is anchored to the right
        // edge.
        bounds.left = !isRtl ? collapsedBounds.left : collapsedBounds.right - calculateCollapsedTextWidth();
        bounds.top = collapsedBounds.top;
        bounds.right = !isRtl ? bounds.left + calculateCollapsedTextWidth() : collapsedBounds.right;
        bounds.bottom = collapsedBounds.top + getCollapsedTextHeight();
    }

    public ColorStateList getCollapsedTextColor() {
        return collapsedTextColor;
    }

    public float calculateCollapsedTextWidth() {
        if (text == null) {
            return 0f;
        }
        // Measures with tmpPaint so textPaint's current size and typeface stay untouched.
        getTextPaintCollapsed(tmpPaint);
        return tmpPaint.measureText(text, 0, text.length());
    }

    public float getCollapsedTextHeight() {
        getTextPaintCollapsed(tmpPaint);
        return -tmpPaint.ascent();
    }

    public float getExpandedTextHeight() {
        getTextPaintExpanded(tmpPaint);
        return -tmpPaint.ascent();
    }

    private void getTextPaintCollapsed(TextPaint paint) {
        paint.setTextSize(collapsedTextSize);
        paint.setTypeface(collapsedTypeface);
    }

    private void getTextPaintExpanded(TextPaint paint) {
        paint.setTextSize(expandedTextSize);
        paint.setTypeface(expandedTypeface);
    }

    private static boolean isClose(float value, float targetValue) {
        // Float sizes count as equal within 0.001.
        return Math.abs(value - targetValue) < 0.001f;
    }

    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float a = (Color.alpha(color1) * inverseRatio) + (Color.alpha(color2) * ratio);
        float r = (Color.red(color1) * inverseRatio) + (Color.red(color2) * ratio);
        float g = (Color.green(color1) * inverseRatio) + (Color.green(color2) * ratio);
        float b = (Color.blue(color1) * inverseRatio) + (Color.blue(color2) * ratio);
        // Channels are truncated: alpha 255 and 0 at ratio 0.5 give 127. Ratio 0 yields color1.
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    private static float lerp(
            float startValue, float endValue, float fraction, TimeInterpolator interpolator) {
        if (interpolator != null) {
            fraction = interpolator.getInterpolation(fraction);
        }
        return AnimationUtils.lerp(startValue, endValue, fraction);
    }

    static {
        USE_SCALING_TEXTURE = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;

        DEBUG_DRAW_PAINT = null;
        if (DEBUG_DRAW_PAINT != null) {
            DEBUG_DRAW_PAINT.setAntiAlias(true);
            DEBUG_DRAW_PAINT.setColor(Color.MAGENTA);
        }
    }
}
