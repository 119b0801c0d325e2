/*
 * Text view that turns links in its text into clickable spans through the auto-link mask and then
 * dispatches taps on those spans itself. onTouchEvent maps the touch point to a character offset
 * and looks for a ClickableSpan there. Depending on the action code, it either selects that span's
 * text or runs its click. Because setText clears the movement method after every update, the spans
 * are reached only through this touch handling.
 */
package io.aida.plato.components;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.jvm.internal.Intrinsics;

public final class LinkifyTextView extends AppCompatTextView {

    private final void setupAutoLink() {
        setAutoLinkMask(15);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        CharSequence value = getText();
        if (!(value instanceof Spannable)) {
            return false;
        }
        int action = event.getAction();
        // Only action codes 0 and 1 are handled; any other action returns false without calling
        // the superclass.
        if (!(action == 1 || action == 0)) {
            return false;
        }
        // Converts view coordinates to layout coordinates; for example, a touch at x 50 with 12px
        // left padding and no scroll gives 38.
        int x = ((int) event.getX()) - getTotalPaddingLeft() + getScrollX();
        int y = ((int) event.getY()) - getTotalPaddingTop() + getScrollY();
        Layout layout = getLayout();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        ClickableSpan[] spans = ((Spannable) value).getSpans(offset, offset, ClickableSpan.class);
        // On code 0 the span's text is selected as feedback, and on code 1 its onClick runs;
        // either way the event is consumed. With no span at the offset, the touch falls through.
        if (!(spans.length == 0)) {
            if (action == 1) {
                spans[0].onClick(this);
            }
            else if (action == 0) {
                Selection.setSelection((Spannable) value, ((Spannable) value).getSpanStart(spans[0]), ((Spannable) value).getSpanEnd(spans[0]));
            }
            return true;
        }
        return false;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(type, "type");
        super.setText(text, type);
        // Runs after super.setText, so any movement method installed while the text was set is
        // removed.
        setMovementMethod(null);
    }

    public LinkifyTextView(Context context) {
        super(context);
        setupAutoLink();
    }

    public LinkifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAutoLink();
    }

    public LinkifyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAutoLink();
    }
}
