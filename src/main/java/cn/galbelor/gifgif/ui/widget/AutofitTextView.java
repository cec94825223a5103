/*
 * Draws outlined text by pairing itself with a second AutofitTextView2, outlineView, whose paint
 * strokes the glyphs. Size, typeface, colour, gravity, max-lines and padding setters forward to
 * both views. onMeasure and onLayout pass the same specs and bounds to outlineView so the two stay
 * aligned. onDraw paints an inset background rectangle, then the outline, then the normal text on
 * top, and createTextBitmap renders that stack into a scaled bitmap.
 */
package cn.galbelor.gifgif.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.utils.BitmapUtils;
import cn.galbelor.gifgif.utils.DisplayUtils;

public class AutofitTextView extends AutofitTextView2 {
    
    /**
     * Never added to a view hierarchy; this view's own methods measure, lay out and draw it by
     * hand.
     */
    public AutofitTextView2 outlineView = null;
    private Paint backgroundPaint;
    /**
     * When false, onDraw skips the outline, leaving only the background and fill text.
     */
    public boolean drawOutline = true;
    private int backgroundInset;
    public boolean autoFit = false;
    /**
     * onTouchEvent combines this flag with colorPickerMode.
     */
    public boolean interceptTouch;
    // Set by the editor; nothing here reads it.
    public boolean shakeEnabled;
    // Set by the colour picker, so touches pass through to the picker dragged over the text.
    public boolean colorPickerMode;
    
    public AutofitTextView(Context context) {
        super(context);
        // Assigned only after super() returns, so any overridden setter that runs inside the
        // superclass constructor finds outlineView null. That is why those setters check for null.
        outlineView = new AutofitTextView2(context);
        initOutline(context, null, 0);
    }
    
    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlineView = new AutofitTextView2(context, attrs);
        initOutline(context, attrs, 0);
    }
    
    public AutofitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        outlineView = new AutofitTextView2(context, attrs, defStyle);
        initOutline(context, attrs, defStyle);
    }
    
    private void initOutline(Context context, AttributeSet attrs, int defStyle) {
        TextPaint p = outlineView.getPaint();
        // The stroke width is a twelfth of the text size; for example, 36px text gives a 3px
        // outline.
        p.setStrokeWidth(getTextSize() / 12);
        p.setStyle(Paint.Style.STROKE);
        outlineView.setTextColor(
            context.getResources().getColor(R.color.edit_text_outline_color1));
        outlineView.setGravity(getGravity());
        backgroundInset = DisplayUtils.dpToPx(3);
        backgroundPaint = new Paint();
        // Colour 0 is fully transparent, so no background shows until setPaintColor sets one.
        backgroundPaint.setColor(0);
        setEllipsize(TextUtils.TruncateAt.END);
        outlineView.setEllipsize(TextUtils.TruncateAt.END);
    }
    
    /**
     * Pads all four sides of both views by i.
     */
    public void setPadding(int i) {
        super.setPadding(i, i, i, i);
        if (outlineView != null) {
            outlineView.setPadding(i, i, i, i);
        }
    }
    
    /**
     * Treats a bare size as pixels, whereas TextView reads it as sp.
     */
    @Override
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
    
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (outlineView != null) {
            outlineView.setTextSize(unit, size);
            // The stroke is size / 12 in the caller's unit number; with COMPLEX_UNIT_PX, 24 gives
            // 2px.
            outlineView.getPaint().setStrokeWidth(size / 12);
        }
        
    }
    
    /**
     * Sets the inherited enabled field on both views to the same value.
     */
    public void setAutoFitEnabled(boolean enabled) {
        outlineView.enabled = enabled;
        this.enabled = enabled;
    }
    
    @Override
    public void invalidate() {
        // Also redraws the outline, so changes to either view show up together.
        super.invalidate();
        if (outlineView != null) {
            outlineView.invalidate();
        }
    }
    
    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        if (outlineView != null) {
            outlineView.setMaxLines(maxlines);
        }
        
    }
    
    public void setTextSizeDP(float size) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        if (outlineView != null) {
            outlineView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            // Reads getTextSize() after the call, which is the converted pixel size. For example,
            // 12dp at density 3 is 36px, giving a 3px stroke.
            outlineView.getPaint().setStrokeWidth(getTextSize() / 12);
        }
        
    }
    
    @Override
    public void setTypeface(Typeface typeface) {
        super.setTypeface(typeface);
        if (outlineView != null) {
            outlineView.setTypeface(typeface);
        }
    }
    
    /**
     * Takes colour resource ids, while setStroke below takes colour values.
     */
    public void setTextColors(int textColorRes, int textColorOutlineRes) {
        super.setTextColor(getContext().getResources().getColor(textColorRes));
        if (outlineView != null) {
            outlineView.setTextColor(getContext().getResources().getColor(textColorOutlineRes));
        }
    }
    
    public void setStroke(int textColor, int textColorOutline) {
        super.setTextColor(textColor);
        if (outlineView != null) {
            outlineView.setTextColor(textColorOutline);
        }
    }
    
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        outlineView.setLayoutParams(params);
    }
    
    /**
     * Only this String overload copies the text straight away. Other setText calls reach
     * outlineView through the check in onMeasure.
     */
    public void setText(String text) {
        super.setText(text);
        if (outlineView != null) outlineView.setText(getText());
    }
    
    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);
        if (outlineView != null) outlineView.setGravity(gravity);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final CharSequence s = outlineView.getText();
        // Copies the text over when outlineView has none or a different one, then schedules a
        // redraw so both views show the new text.
        if (s == null || !s.equals(getText())) {
            outlineView.setText(getText());
            postInvalidate();
        }
        // Uses the same specs as this view, so both measure to the same size for the same content.
        outlineView.measure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Gets this view's bounds so that its drawn size matches.
        outlineView.layout(l, t, r, b);
        
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Fills the view inset by backgroundInset on every side. For example, a 200x100 view with a
        // 9px inset fills x 9..191 and y 9..91.
        canvas.drawRect(backgroundInset,
            backgroundInset,
            getWidth() - backgroundInset,
            getHeight() - backgroundInset,
            backgroundPaint);
        // The order matters: the stroke is drawn first, and the fill text drawn by super.onDraw
        // covers its inner part, so only the border stays visible.
        if (drawOutline) outlineView.draw(canvas);
        super.onDraw(canvas);
    }
    
    /**
     * Sets the background colour used by onDraw and createTextBitmap, then redraws.
     */
    public void setPaintColor(int color) {
        if (backgroundPaint != null) backgroundPaint.setColor(color);
        invalidate();
    }
    
    /**
     * Returns the background paint colour, which is 0 until setPaintColor is called.
     */
    public int getBackgroudColor() {
        return backgroundPaint.getColor();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In colorPickerMode no event is taken. Otherwise, when interceptTouch is false, every event
        // is consumed without TextView's handling; when it is true, TextView decides.
        return !colorPickerMode && (!interceptTouch || super.onTouchEvent(event));
    }
    
    /**
     * The view must be laid out first, because Bitmap.createBitmap rejects a width or height of
     * zero. The whole bitmap is filled with the background colour, then draw runs onDraw, which
     * adds the inset rectangle, outline and text. The result is passed with scale to
     * BitmapUtils.scaleFromCenter and returned. ARGB_8888 takes 4 bytes per pixel, so a large view
     * can raise OutOfMemoryError.
     */
    public Bitmap createTextBitmap(float scale) throws OutOfMemoryError {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0,
            0,
            getWidth(),
            getHeight(),
            backgroundPaint);
        draw(canvas);
        return BitmapUtils.scaleFromCenter(bitmap, scale);
    }
}
