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
public final class a_2 {

    /**
     * True below API 18. In that case scaled text is drawn from a bitmap instead of as text on a
     * scaled canvas.
     */
    private static final boolean V; // draw scaled text from a bitmap
    
    private static final Paint W; // debug paint, never created
    
    private final View a_4; // view the text is drawn for
    /**
     * Set by the bounds setters. It forces d(float) to re-ellipsize even if the text size did not
     * change, and is cleared there once a positive width is available.
     */
    private boolean I; // bounds changed since the last text layout
    
    private final Rect e_3; // collapsed bounds
    private final Rect d; // expanded bounds
    private final RectF f; // current bounds
    private float i; // expanded text size
    private float j; // collapsed text size
    private ColorStateList l; // collapsed text color
    private ColorStateList k; // expanded text color
    private float G; // current text size
    private float m; // expanded draw y
    private float n; // collapsed draw y
    private float r; // current draw y
    private float o; // expanded draw x
    private float p; // collapsed draw x
    private float q; // current draw x
    private float F; // current scale
    private CharSequence x; // text
    private CharSequence y; // displayed (ellipsized) text
    /**
     * 16 is Gravity.CENTER_VERTICAL. With no horizontal bits, the default branch aligns left.
     */
    private int g = 16; // expanded gravity
    private int h = 16; // collapsed gravity
    private Typeface s; // collapsed typeface
    private Typeface t; // expanded typeface
    private Typeface u_2; // current typeface
    private Bitmap B; // text bitmap
    private Paint C; // bitmap paint
    private CancelableFontCallback w; // collapsed font loader
    private CancelableFontCallback v; // expanded font loader
    private float c_3; // expansion fraction
    private float N; // collapsed shadow radius
    private float O; // collapsed shadow dx
    private float P; // collapsed shadow dy
    private ColorStateList Q; // collapsed shadow color
    private float R; // expanded shadow radius
    private float S; // expanded shadow dx
    private float T; // expanded shadow dy
    private ColorStateList U; // expanded shadow color
    private final TextPaint J; // text paint
    private final TextPaint K; // measure paint
    private TimeInterpolator L; // position interpolator
    private TimeInterpolator M; // text size interpolator
    private float D; // text ascent of the bitmap
    private float E; // text descent of the bitmap
    private boolean z; // displayed text is right-to-left
    private boolean A; // draw as bitmap
    private boolean b_4; // bounds allow drawing
    private int[] H; // current drawable state

    public a_2(View view) {
        this.a_4 = view;

        J = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        K = new TextPaint(J);
        e_3 = new Rect();
        d = new Rect();
        f = new RectF();

        i = 15f;
        j = 15f;
    }

    // Set the title to display
    public void a(CharSequence text) {
        // A null text always passes, so it resets even when the text is already null. The
        // displayed text and bitmap are dropped so they are rebuilt.
        if (text == null || !TextUtils.equals(this.x, text)) {
            this.x = text;
            y = null;
            l();
            i();
        }
    }

    private void l() {
        if (B != null) {
            B.recycle();
            B = null;
        }
    }

    /**
     * Builds the bitmap at most once per text, at the expanded state. c(0f) gives scale 1 when the
     * size interpolator maps 0 to 0, so f() does not re-enter m().
     */
    private void m() {

        if (B != null || d.isEmpty() || TextUtils.isEmpty(y)) {
            return;
        }

        c(0f);
        D = J.ascent();
        E = J.descent();
        final int w = Math.round(J.measureText(y, 0, y.length()));
        // Ascent is negative: ascent -14 and descent 4 give a height of 18 px.
        final int h = Math.round(E - D);

        // Bitmap.createBitmap throws for a zero size.
        if (w <= 0 || h <= 0) {
            return; // If the width or height are not positive, return
        }

        B = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(B);
        // Baseline at h - descent, so descenders fit inside the bitmap.
        c.drawText(y, 0, y.length(), 0, h - J.descent(), J);

        if (C == null) {
            C = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
    }

    private static boolean a(Rect rect, int left, int top, int right, int bottom) {
        // True when the rect already has exactly these edges.
        return !(rect.left != left || rect.top != top || rect.right != right || rect.bottom != bottom);
    }

    // Set the expanded bounds
    public void b(int left, int top, int right, int bottom) {

        // Only a real change marks a relayout and recomputes drawability.
        if (!a(d, left, top, right, bottom)) {
            d.set(left, top, right, bottom);
            I = true;
            h();
        }
    }


    public void b(Rect bounds) {
        b(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    // Set the collapsed bounds
    public void a(int left, int top, int right, int bottom) {

        if (!a(e_3, left, top, right, bottom)) {
            e_3.set(left, top, right, bottom);
            I = true;
            h();
        }
    }

    public void a(Rect bounds) {
        a(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    void h() {
        // Drawing is allowed only when both bounds have positive width and height.
        b_4 = e_3.width() > 0 && e_3.height() > 0 &&
                d.width() > 0 && d.height() > 0;
    }

    // Set the expanded text gravity value
    public void c(int gravity) {
        if (g != gravity) {
            g = gravity;
            i();
        }
    }

    public void a(float textSize) {
        if (i != textSize) {
            i = textSize;
            i();
        }
    }

    // Set the collapsed text gravity value
    public void b(int gravity) {
        if (h != gravity) {
            h = gravity;
            i();
        }
    }

    public void a(ColorStateList textColor) {
        if (l != textColor) {
            l = textColor;
            i();
        }
    }

    public void b(ColorStateList textColor) {
        if (k != textColor) {
            k = textColor;
            i();
        }
    }

    private boolean c(Typeface typeface) {
        if (w != null) {
            w.cancel();
        }
        if (s != typeface) {
            s = typeface;
            return true;
        }
        return false;
    }

    private boolean d(Typeface typeface) {
        if (v != null) {
            v.cancel();
        }
        if (t != typeface) {
            t = typeface;
            return true;
        }
        return false;
    }

    public void b(Typeface typeface) {
        // Both calls run before the check, so both typefaces are set; with || inline, the expanded
        // one could be skipped.
        boolean collapsedFontChanged = c(typeface);
        boolean expandedFontChanged = d(typeface);

        if (collapsedFontChanged || expandedFontChanged) {
            i();
        }
    }

    public void b(float fraction) {
        fraction = MathUtils.clamp(fraction, 0f, 1f);

        // Unchanged fractions skip recalculation.
        if (fraction != c_3) {
            c_3 = fraction;
            k();
        }
    }

    public final boolean g() {
        return (l != null && l.isStateful()) ||
                (k != null && k.isStateful());
    }

    public float f() {
        return c_3;
    }

    private void k() {
        c(c_3);
    }

    private void c(final float fraction) {
        e(fraction);
        // Each value goes from its expanded value (start) to its collapsed value (end). Positions
        // use L, size uses M, and the shadow uses no interpolator.
        q = a(o, p, fraction, L);
        r = a(m, n, fraction, L);

        f(a(i, j, fraction, M));

        // Compares references: two distinct lists with equal colors still take the blend path,
        // with the same result.
        if (l != k) {
            // If the collapsed and expanded text colors are different, blend them based on the fraction
            J.setColor(a(n(), d(), fraction));
        } else {
            J.setColor(d());
        }

        J.setShadowLayer(
                a(R, N, fraction, null),
                a(S, O, fraction, null),
                a(T, P, fraction, null),
                a(
                        c(U),
                        c(Q),
                        fraction));

        ViewCompat.postInvalidateOnAnimation(a_4);
    }

    public int d() {
        return c(l);
    }

    private int n() {
        return c(k);
    }

    private void e(float fraction) {
        f.left =
                a(d.left, e_3.left, fraction, L);
        // Top follows the draw y values, not the bounds tops.
        f.top = a(m, n, fraction, L);
        f.right =
                a(d.right, e_3.right, fraction, L);
        f.bottom =
                a(d.bottom, e_3.bottom, fraction, L);
    }

    /**
     * Measures with the collapsed settings, then the expanded ones. d() re-ellipsizes at each
     * size, so widths match the shown text. Restores the current size at the end.
     */
    private void j() {
        final float currentTextSize = G;

        // Calculate the collapsed positions using the collapsed text size
        d(j);

        final float width =
                y != null
                        ? J.measureText(y, 0, y.length())
                        : 0;

        final int collapsedAbsGravity = GravityCompat.getAbsoluteGravity(h, z ? 1 : 0);

        switch (collapsedAbsGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM:
                n = e_3.bottom;
                break;
            case Gravity.TOP:
                // Ascent is negative, so the baseline sits |ascent| below the top.
                n = e_3.top - J.ascent();
                break;
            case Gravity.CENTER_VERTICAL:
            default:
                float textHeight = J.descent() - J.ascent();
                // For ascent -20 and descent 5: height 25, offset 7.5, so the baseline is centerY
                // + 7.5.
                float textOffset = (textHeight / 2) - J.descent();
                n = e_3.centerY() + textOffset;
                break;
        }

        switch (collapsedAbsGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                p = e_3.centerX() - (width / 2);
                break;
            case Gravity.RIGHT:
                p = e_3.right - width;
                break;
            case Gravity.LEFT:
            default:
                p = e_3.left;
                break;
        }

        // Now we can calculate the expanded positions, using the same logic
        d(i);

        final float width2 =
                y != null
                        ? J.measureText(y, 0, y.length())
                        : 0;

        final int expandedAbsGravity = GravityCompat.getAbsoluteGravity(g, z ? 1 : 0);
        switch (expandedAbsGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM:
                m = d.bottom;
                break;
            case Gravity.TOP:
                m = d.top - J.ascent();
                break;
            case Gravity.CENTER_VERTICAL:
            default:
                float textHeight = J.descent() - J.ascent();
                float textOffset = (textHeight / 2) - J.descent();
                m = d.centerY() + textOffset;
                break;
        }

        switch (expandedAbsGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                o = d.centerX() - (width2 / 2);
                break;
            case Gravity.RIGHT:
                o = d.right - width2;
                break;
            case Gravity.LEFT:
            default:
                o = d.left;
                break;
        }

        // Positions changed, so the cached bitmap is dropped and rebuilt on demand.
        l();
        // Now reset the text size back to the original
        f(currentTextSize);
    }

    // Set the interpolator used for the text AND bounds positioning
    public void a(TimeInterpolator interpolator) {
        L = interpolator;
        i();
    }

    public void b(TimeInterpolator interpolator) {
        M = interpolator;
        i();
    }

    public void i() {

        // Skipped until the view has a size; positions depend on the bounds.
        if (a_4.getHeight() <= 0 || a_4.getWidth() <= 0) {
            return;
        }

        j();
        k();
    }

    private void f(float textSize) {
        d(textSize);
        // Bitmap drawing only applies when V is set and the text is scaled.
        A = V && F != 1f;

        if (A) {
            // If we've already scaled the text size, create the bitmap and draw from that
            m();
        }

        ViewCompat.postInvalidateOnAnimation(a_4);
    }

    private void d(float textSize) {

        if (x == null) {
            return;
        }

        float availableWidth;
        float newTextSize;
        boolean updateText = false;

        final float collapsedWidth = e_3.width();
        final float expandedWidth = d.width();

        // Within 0.001 of the collapsed size: collapsed typeface and no scaling.
        if (a(textSize, j)) {
            newTextSize = j;
            F = 1f;

            if (u_2 != s) {
                u_2 = s;
                updateText = true;
            }

            availableWidth = collapsedWidth;
        } else {
            newTextSize = i;

            if (u_2 != t) {
                u_2 = t;
                updateText = true;
            }

            if (a(textSize, i)) {
                F = 1f;
            } else {
                // The canvas is scaled instead of the font: expanded 20 and requested 15 give F =
                // 0.75.
                F = textSize / i;
            }

            // Example: expanded width 400, sizes 20 and 15 give ratio 0.75 and a scaled width of
            // 300. With a collapsed width of 250, the available width is min(333.3, 400), and
            // 333.3 shrinks to 250.
            final float textSizeRatio = j / i;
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
            updateText = G != newTextSize || I || updateText;
            G = newTextSize;
            I = false;
        }

        // Re-ellipsized when no text has been built yet, or when size, typeface or bounds changed.
        if (y == null || updateText) {

            J.setTextSize(G);
            J.setTypeface(u_2);

            // Use linear text scaling if we're scaling the text down from expanded to collapsed
            J.setLinearText(F != 1f);

            final CharSequence title =
                    TextUtils.ellipsize(x, J, availableWidth, TextUtils.TruncateAt.END);

            if (!TextUtils.equals(title, y)) {
                y = title;
                // RTL detection is redone only when the displayed text changes.
                z = b(y);
            }
        }
    }

    // Returns true if the text is detected as right-to-left
    private boolean b(CharSequence text) {
        // layout direction 1 is right-to-left
        final boolean isRtl =
                ViewCompat.getLayoutDirection(a_4)
                        == 1;
        return (isRtl ? TextDirectionHeuristicsCompat.FIRSTSTRONG_RTL : TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR)
                .isRtl(text, 0, text.length());
    }

    public void a(Canvas canvas) {

        // Every return restores to saveCount, so scaling never leaks into the caller's canvas.
        final int saveCount = canvas.save();

        if (y == null || !b_4) {
            canvas.restoreToCount(saveCount);
            return;
        }
        float drawX = q;
        float drawY = r;
        final boolean drawTexture = A && B != null;

        final float ascent;

        if (drawTexture) {
            // The bitmap path uses the ascent measured when the bitmap was built, scaled by F.
            ascent = D * F;
        } else {
            ascent = J.ascent() * F;
            J.descent();
        }

        if (drawTexture) {
            // A bitmap draws from its top-left, so y moves from the baseline up by the scaled,
            // negative ascent.
            drawY += ascent;
        }

        if (F != 1f) {
            // Scaling about the draw point keeps the text origin fixed.
            canvas.scale(F, F, drawX, drawY);
        }

        if (drawTexture) {
            canvas.drawBitmap(B, drawX, drawY, C);
            canvas.restoreToCount(saveCount);
            return;
        }

        canvas.drawText(y, 0, y.length(), drawX, drawY, J);

        canvas.restoreToCount(saveCount);
    }

    private int c(ColorStateList colorList) {
        // A null list gives 0, a fully transparent color. With a state set, the state's color is
        // used, with 0 as fallback.
        if (colorList == null) {
            return 0;
        }
        if (H != null) {
            return colorList.getColorForState(H, 0);
        }
        return colorList.getDefaultColor();
    }

    // Apply the collapsed text appearance
    public void a(int resId) {
        TextAppearance textAppearance = new TextAppearance(a_4.getContext(), resId);

        // Only non-null or non-zero values override the current ones; shadow values are always
        // taken.
        if (textAppearance.textColor != null) {
            l = textAppearance.textColor;
        }
        if (textAppearance.textSize != 0) {
            j = textAppearance.textSize;
        }
        if (textAppearance.shadowColor != null) {
            Q = textAppearance.shadowColor;
        }
        O = textAppearance.shadowDx;
        P = textAppearance.shadowDy;
        N = textAppearance.shadowRadius;

        if (w != null) {
            w.cancel();
        }

        w = new CancelableFontCallback(
                new CancelableFontCallback.ApplyFont() {
                    @Override
                    public void apply(Typeface font) {
                        a_2.this.a(font);
                    }
                },
                textAppearance.getFallbackFont());
        // The font can arrive later through the callback, which reapplies it and relays out.
        textAppearance.getFontAsync(a_4.getContext(), w);

        i();
    }

    public void a(Typeface typeface) {
        if (c(typeface)) {
            i();
        }
    }

    public final boolean a(final int[] state) {
        // Returns true only when a text color is stateful, meaning the new state can change the
        // drawing.
        H = state;

        if (g()) {
            i();
            return true;
        }

        return false;
    }

    public void a(RectF bounds) {
        final boolean isRtl = b(x);
        // Uses the full, unellipsized text at collapsed size. RTL text is anchored to the right
        // edge.
        bounds.left = !isRtl ? e_3.left : e_3.right - a();
        bounds.top = e_3.top;
        bounds.right = !isRtl ? bounds.left + a() : e_3.right;
        bounds.bottom = e_3.top + c();
    }

    public ColorStateList b() {
        return l;
    }

    public float a() {
        if (x == null) {
            return 0f;
        }
        // Measures with K so J's current size and typeface stay untouched.
        a(K);
        return K.measureText(x, 0, x.length());
    }

    public float c() {
        a(K);
        return -K.ascent();
    }

    public float e() {
        b(K);
        return -K.ascent();
    }

    private void a(TextPaint paint) {
        paint.setTextSize(j);
        paint.setTypeface(s);
    }

    private void b(TextPaint paint) {
        paint.setTextSize(i);
        paint.setTypeface(t);
    }

    private static boolean a(float value, float targetValue) {
        // Float sizes count as equal within 0.001.
        return Math.abs(value - targetValue) < 0.001f;
    }

    private static int a(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float a = (Color.alpha(color1) * inverseRatio) + (Color.alpha(color2) * ratio);
        float r = (Color.red(color1) * inverseRatio) + (Color.red(color2) * ratio);
        float g = (Color.green(color1) * inverseRatio) + (Color.green(color2) * ratio);
        float b = (Color.blue(color1) * inverseRatio) + (Color.blue(color2) * ratio);
        // Channels are truncated: alpha 255 and 0 at ratio 0.5 give 127. Ratio 0 yields color1.
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    private static float a(
            float startValue, float endValue, float fraction, TimeInterpolator interpolator) {
        if (interpolator != null) {
            fraction = interpolator.getInterpolation(fraction);
        }
        return AnimationUtils.lerp(startValue, endValue, fraction);
    }

    static {
        V = Build.VERSION.SDK_INT < 18;

        W = null;
        if (W != null) {
            W.setAntiAlias(true);
            W.setColor(Color.MAGENTA);
        }
    }
}
