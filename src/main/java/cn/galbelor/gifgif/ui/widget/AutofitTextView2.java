/*
 * Sets this TextView's text to the largest pixel size that fits its content area. It
 * binary-searches sizes between minTextSize and maxTextSize and lays out the text with a
 * StaticLayout at each candidate. Resizing runs after text, size, caps and typeface changes, but
 * only while the public enabled flag is true, which it is not by default. resizeText refreshes the
 * shared textPaint, availableWidth and availableRect just before each search. The chosen size is
 * applied with setTextSize, followed by centred gravity.
 */
package cn.galbelor.gifgif.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * A TextView which shrinks its text size to fit its available width and height.
 */

public class AutofitTextView2 extends AppCompatTextView {

    private interface SizeTester {
        /**
         * @param suggestedSize  Size of text to be tested
         * @param availableSpace available space in which text must fit
         * @return an integer < 0 if after applying {@code suggestedSize} to
         *         text, it takes less space than {@code availableSpace}, > 0
         *         otherwise
         */
        public int checkFits(int suggestedSize, RectF availableSpace);
    }

    // Value of getMaxLines() meaning there is no line limit
    private static final int UNLIMITED = -1;

    private final RectF availableRect = new RectF();

    private TextPaint textPaint = new TextPaint(getPaint());

    // Default constructor override
    public AutofitTextView2(Context context) {
        this(context, null, android.R.attr.textViewStyle);
    }

    public AutofitTextView2(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutofitTextView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Only the character ending a line decides: a line ending in a space or hyphen counts as a
     * break between words, and nextLineChar is ignored.
     */
    public boolean isWordBreak(char lineEndChar,char nextLineChar)
    {
        return lineEndChar == ' ' || lineEndChar == '-';
    }
    @Override
    public void setAllCaps(boolean allCaps) {
        super.setAllCaps(allCaps);
        resizeText();
    }

    // Custom typeface method
    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        resizeText();
    }

    // Custom max text size method
    public void setMaxTextSize(float size) {
        // New limits take effect at the next resize; setting them does not resize the text by
        // itself.
        maxTextSize = size;
    }

    // Custom min text size method
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    // Custom line spacing multiplier method
    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        // Kept so the StaticLayout used for measuring uses the same spacing as the displayed text.
        spacingMultiplier = mult;
        spacingAdd = add;
    }

    private float maxTextSize = 500;

    private float spacingMultiplier = 1.0f;

    private float spacingAdd = 0.0f;

    public float minTextSize = 0;

    // Add Autofit functionality
    public boolean enabled = false;

    private int availableWidth;

    private final SizeTester sizeTester = new SizeTester() {
        final RectF textRect = new RectF();

        @SuppressWarnings("deprecation")
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public int checkFits(final int suggestedSize, final RectF availableSpace) {
            textPaint.setTextSize(suggestedSize);
            // The text is measured as it is displayed, with any transformation such as all-caps
            // applied, at the candidate size.
            final TransformationMethod method = getTransformationMethod();
            String text;
            if (method != null) {
                text = method.getTransformation(getText(), AutofitTextView2.this).toString();
            } else {
                text = getText().toString();
            }

            final StaticLayout layout = new StaticLayout(text, textPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, spacingMultiplier, spacingAdd,
                    true);

            // Return early if we have more lines
            if (getMaxLines() != UNLIMITED && layout.getLineCount() > getMaxLines()) {
                return 1;
            }
            textRect.bottom = layout.getHeight();
            int lines = layout.getLineCount();
            int maxLineWidth = -1;
            for(int line = 0; line < lines; line++){
                int lineEndIndex = layout.getLineEnd(line);
                // Until the view has been sized once, any layout that wraps a line at a character
                // other than a space or hyphen is rejected, which pushes the search toward sizes
                // that keep words whole. After onSizeChanged this check is off.
                if(!sized && line < lines - 1 && lineEndIndex > 0 ){
                    char lineEndChar = text.charAt(lineEndIndex - 1);
                    char nextLineChar = text.charAt(lineEndIndex);
                    if(!isWordBreak(lineEndChar,nextLineChar)){
                        return 1;
                    }
                }
                //找出宽度最宽的行
                if (maxLineWidth < (layout.getLineRight(line) - layout.getLineLeft(line)))
                    maxLineWidth = ((int)layout.getLineRight(line) - (int)layout.getLineLeft(line));
            }

            // The text box is the widest line by the full layout height, placed at the origin, so
            // it fits only when both are within availableRect. This tester returns only -1 or 1,
            // never 0.
            textRect.right = maxLineWidth;
            Log.d("text", "textRect.bottom =" + textRect.bottom + "textRect.right =" + textRect.right);
            textRect.offsetTo(0, 0);
            return availableSpace.contains(textRect) ? -1 : 1;
        }
    };

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        resizeText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        sized = true;
        resizeText();
    }

    boolean sized;

    private void resizeText() {
        if (enabled) {
            final int startSize = (int) minTextSize;

            final int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
            availableWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
            // Before measurement the width is zero or less, so nothing is resized. A fresh
            // TextPaint copies the current paint so that typeface and style changes are measured.
            if(availableWidth>0) {
                textPaint = new TextPaint(getPaint());
                availableRect.right = availableWidth;
                availableRect.bottom = heightLimit;
                setTextSizeToFit(startSize);
            }
        }
    }

    private void setTextSizeToFit(final int start) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, binarySearchSize(start, (int) maxTextSize, sizeTester, availableRect));
        setGravity(Gravity.CENTER);
    }

    private int binarySearchSize(int start, final int end, final SizeTester sizeTester, final RectF availableSpace) {
        int lastBest = start;
        int high = end - 1;
        int low = start;
        int mid;
        while (low <= high) {
            // Addition binds tighter than >>>, so this is (low + high) / 2, computed with an
            // unsigned shift that stays non-negative if the sum overflows int.
            mid = low + high >>> 1;
            final int midValCmp = sizeTester.checkFits(mid, availableSpace);
            // Trace with start 0 and end 500: high starts at 499 and mid at 249. If 249 fits,
            // lastBest becomes 0 and low becomes 250; if it does not, high and lastBest both
            // become 248. The loop ends when low passes high, and lastBest is returned.
            if (midValCmp < 0) {
                lastBest = low;
                low = mid + 1;
            } else if (midValCmp > 0) {
                high = mid - 1;
                lastBest = high;
            } else {
                return mid;
            }
        }
        return lastBest;
    }
}
