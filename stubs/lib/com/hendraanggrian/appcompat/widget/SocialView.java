// Stands in for com.hendraanggrian.appcompat:socialview's SocialView (not served by the registry): a text view
// that marks #hashtags, @mentions and hyperlinks in its text and makes them clickable.
package com.hendraanggrian.appcompat.widget;

public interface SocialView {

    interface OnClickListener {
        void onClick(SocialView view, CharSequence text);
    }

    boolean isHashtagEnabled();

    void setHashtagEnabled(boolean enabled);

    boolean isMentionEnabled();

    void setMentionEnabled(boolean enabled);

    boolean isHyperlinkEnabled();

    void setHyperlinkEnabled(boolean enabled);

    int getHashtagColor();

    void setHashtagColor(int color);

    int getMentionColor();

    void setMentionColor(int color);

    int getHyperlinkColor();

    void setHyperlinkColor(int color);

    void setOnHashtagClickListener(OnClickListener listener);

    void setOnMentionClickListener(OnClickListener listener);

    void setOnHyperlinkClickListener(OnClickListener listener);
}
