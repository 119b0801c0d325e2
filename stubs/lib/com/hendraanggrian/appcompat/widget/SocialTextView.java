// Stands in for com.hendraanggrian.appcompat:socialview's SocialTextView (not served by the registry): each
// setText() colours the enabled #hashtags, @mentions and hyperlinks (android.util.Patterns.WEB_URL) and makes them
// clickable; a click hands the matched text to the matching listener.
package com.hendraanggrian.appcompat.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SocialTextView extends AppCompatTextView implements SocialView {
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");
    private static final Pattern MENTION = Pattern.compile("@(\\w+)");

    private boolean hashtagEnabled = true;
    private boolean mentionEnabled = true;
    private boolean hyperlinkEnabled = true;
    private int hashtagColor;
    private int mentionColor;
    private int hyperlinkColor;
    private SocialView.OnClickListener hashtagListener;
    private SocialView.OnClickListener mentionListener;
    private SocialView.OnClickListener hyperlinkListener;
    private CharSequence plainText;

    public SocialTextView(Context context) {
        this(context, null);
    }

    public SocialTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SocialTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Colours come only from the view's link colour here, and the enabled flags always start
        // true. This stub does not read the XML attributes that the socialview library takes for
        // hashtag, mention and hyperlink colours and their enabled flags.
        int linkColor = getLinkTextColors() != null ? getLinkTextColors().getDefaultColor() : getCurrentTextColor();
        hashtagColor = linkColor;
        mentionColor = linkColor;
        hyperlinkColor = linkColor;
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        plainText = text;
        super.setText(colorize(text), BufferType.SPANNABLE);
    }

    private CharSequence colorize(CharSequence text) {
        if (text == null) {
            return null;
        }
        SpannableString spannable = new SpannableString(text);
        if (hashtagEnabled) {
            span(spannable, HASHTAG, hashtagColor, hashtagListener);
        }
        if (mentionEnabled) {
            span(spannable, MENTION, mentionColor, mentionListener);
        }
        if (hyperlinkEnabled) {
            span(spannable, Patterns.WEB_URL, hyperlinkColor, hyperlinkListener);
        }
        return spannable;
    }

    private void span(SpannableString spannable, Pattern pattern, final int color, final SocialView.OnClickListener listener) {
        Matcher matcher = pattern.matcher(spannable);
        while (matcher.find()) {
            final String match = matcher.group();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onClick(SocialTextView.this, match);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void refreshSpans() {
        if (plainText != null) {
            setText(plainText);
        }
    }

    @Override
    public boolean isHashtagEnabled() {
        return hashtagEnabled;
    }

    @Override
    public void setHashtagEnabled(boolean enabled) {
        hashtagEnabled = enabled;
        refreshSpans();
    }

    @Override
    public boolean isMentionEnabled() {
        return mentionEnabled;
    }

    @Override
    public void setMentionEnabled(boolean enabled) {
        mentionEnabled = enabled;
        refreshSpans();
    }

    @Override
    public boolean isHyperlinkEnabled() {
        return hyperlinkEnabled;
    }

    @Override
    public void setHyperlinkEnabled(boolean enabled) {
        hyperlinkEnabled = enabled;
        refreshSpans();
    }

    @Override
    public int getHashtagColor() {
        return hashtagColor;
    }

    @Override
    public void setHashtagColor(int color) {
        hashtagColor = color;
        refreshSpans();
    }

    @Override
    public int getMentionColor() {
        return mentionColor;
    }

    @Override
    public void setMentionColor(int color) {
        mentionColor = color;
        refreshSpans();
    }

    @Override
    public int getHyperlinkColor() {
        return hyperlinkColor;
    }

    @Override
    public void setHyperlinkColor(int color) {
        hyperlinkColor = color;
        refreshSpans();
    }

    @Override
    public void setOnHashtagClickListener(SocialView.OnClickListener listener) {
        hashtagListener = listener;
        refreshSpans();
    }

    @Override
    public void setOnMentionClickListener(SocialView.OnClickListener listener) {
        mentionListener = listener;
        refreshSpans();
    }

    @Override
    public void setOnHyperlinkClickListener(SocialView.OnClickListener listener) {
        hyperlinkListener = listener;
        refreshSpans();
    }
}
