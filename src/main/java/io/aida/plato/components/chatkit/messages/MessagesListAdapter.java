/*
 * Keeps one list of rows, newest at index 0, that mixes Message objects with Date day headers.
 * Each day's messages are followed, at the next higher index, by that day's header, so the header
 * sits at the old end of its day. addToStart puts live messages at index 0, and addToEnd appends
 * older pages; both keep that order and send RecyclerView the matching insert notices. onScrolled
 * takes the last visible position and asks the load-more listener for the next page near the old
 * end. The view types decide whether a message is drawn on the outgoing or the incoming side.
 */
package io.aida.plato.components.chatkit.messages;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.components.chatkit.commons.models.Message;
import io.aida.plato.components.chatkit.utils.ShapeImageView;
import io.aida.plato.components.viewholders.ImageLoader;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The rows of a MessagesList, newest first: the messages (the current user's on the right, the others' on the
 * left with their avatar and name) and a date header before each day's first message.
 */
public class MessagesListAdapter<MESSAGE extends Message> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder; headers and
     * messages get separate holder classes.
     */
    private static final int VIEW_TYPE_DATE_HEADER = 0;
    private static final int VIEW_TYPE_INCOMING = 1;
    private static final int VIEW_TYPE_OUTGOING = 2;
    /**
     * How many rows from the old end the last visible row may be before the next page is asked
     * for.
     */
    private static final int PRELOAD_THRESHOLD = 5;

    private final String senderId;
    private final ImageLoader imageLoader;
    private final ThemeStyler themer;
    private final LocalizedStrings localiser;
    /**
     * Holds Date rows, each a midnight from startOfDay, and MESSAGE rows, with the newest row at
     * index 0.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Short time in the default locale, shown under each message.
     */
    private final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    private OnLoadMoreListener loadMoreListener;
    private LinearLayoutManager layoutManager;
    /**
     * Counts addToEnd calls, empty pages included, and is passed to the listener as the page
     * number.
     */
    private int loadedPages;
    /**
     * Row count at the last load request; -1 lets the first request through, and each later
     * request needs the count to have changed since.
     */
    private int requestedForCount = -1;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader, ThemeStyler themer, LocalizedStrings localiser) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
        this.themer = themer;
        this.localiser = localiser;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /** Adds a new message below the others, with a date header when it starts a new day. */
    public void addToStart(MESSAGE message, boolean scroll) {
        // A header is needed when the list is empty or the message falls on another day than the
        // current newest one. With rows present, latestMessage finds a message because addToEnd
        // and addToStart only add a header together with a message.
        boolean newDay = items.isEmpty() || !sameDay(message.getCreatedAt(), latestMessage().getCreatedAt());
        if (newDay) {
            // Inserted first so that, once the message goes in at 0, the header ends up at index 1
            // right after it.
            items.add(0, startOfDay(message.getCreatedAt()));
        }
        items.add(0, message);
        // Two rows are reported when a header came with the message, else one.
        notifyItemRangeInserted(0, newDay ? 2 : 1);
        if (layoutManager != null && scroll) {
            layoutManager.scrollToPosition(0);
        }
    }

    /** Adds older messages above the others; reverse when the list is oldest first. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> older = new ArrayList<>(messages);
        if (reverse) {
            java.util.Collections.reverse(older);
        }
        // oldSize is taken before the trailing header is removed, so the notices below report that
        // position as changed rather than removed.
        int oldSize = items.size();
        if (!items.isEmpty() && items.get(items.size() - 1) instanceof Date) {
            // the header of the oldest day shown so far moves above the messages of that day added now
            items.remove(items.size() - 1);
        }
        for (MESSAGE message : older) {
            Message last = oldestMessage();
            // Moving into an earlier day closes the previous day's block with its header. Example:
            // rows [m3, H2, m2, H1] and a page [m1, m0], with m1 on m2's day and m0 a day earlier,
            // become [m3, H2, m2, m1, H1, m0, H0].
            if (last != null && !sameDay(last.getCreatedAt(), message.getCreatedAt())) {
                items.add(startOfDay(last.getCreatedAt()));
            }
            items.add(message);
        }
        Message oldest = oldestMessage();
        // Adds the closing header for the oldest day; it is left out only when there are no
        // messages at all.
        if (oldest != null) {
            items.add(startOfDay(oldest.getCreatedAt()));
        }
        loadedPages++;
        if (oldSize > 0) {
            // The old last position held the removed header and now holds another row, so it is
            // reported as changed and only the rest as inserted. In the example above, position 3
            // changes and 3 rows are inserted from 4.
            notifyItemChanged(oldSize - 1);
            notifyItemRangeInserted(oldSize, items.size() - oldSize);
        } else {
            notifyDataSetChanged();
        }
    }

    void onScrolled(int lastVisiblePosition) {
        // Fires once the last visible row is within PRELOAD_THRESHOLD of the end, so with 20 rows
        // at position 14 or beyond. The count check stops repeat calls while scrolling until the
        // row count changes.
        if (loadMoreListener != null && lastVisiblePosition >= items.size() - 1 - PRELOAD_THRESHOLD
                && requestedForCount != items.size()) {
            requestedForCount = items.size();
            // Passes the pages loaded so far and the number of messages, with headers not counted.
            loadMoreListener.onLoadMore(loadedPages, countMessages());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof Date) {
            return VIEW_TYPE_DATE_HEADER;
        }
        Message message = (Message) item;
        // A message is outgoing only when its user's id equals senderId; a missing user or
        // senderId makes it incoming.
        boolean outgoing = message.getUser() != null && senderId != null && senderId.equals(message.getUser().getId());
        return outgoing ? VIEW_TYPE_OUTGOING : VIEW_TYPE_INCOMING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_DATE_HEADER) {
            TextView header = new TextView(parent.getContext());
            header.setGravity(Gravity.CENTER);
            header.setPadding(0, dp(parent, 8), 0, dp(parent, 8));
            header.setTextColor(themer.getSecondaryTextColor());
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new HeaderHolder(header);
        }
        return new MessageHolder(parent, viewType == VIEW_TYPE_OUTGOING);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        // Headers show their day relative to now at day resolution, through
        // DateUtils.getRelativeTimeSpanString.
        if (holder instanceof HeaderHolder) {
            ((TextView) holder.itemView).setText(DateUtils.getRelativeTimeSpanString(((Date) item).getTime(),
                    System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS));
        } else {
            ((MessageHolder) holder).bind((Message) item);
        }
    }

    /**
     * Returns the first Message from index 0, which is the newest, or null when there is none.
     */
    private Message latestMessage() {
        for (Object item : items) {
            if (item instanceof Message) {
                return (Message) item;
            }
        }
        return null;
    }

    /**
     * Scans from the end, so it finds the oldest message past any trailing header.
     */
    private Message oldestMessage() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof Message) {
                return (Message) items.get(i);
            }
        }
        return null;
    }

    private int countMessages() {
        int count = 0;
        for (Object item : items) {
            if (item instanceof Message) {
                count++;
            }
        }
        return count;
    }

    private static boolean sameDay(Date first, Date second) {
        // Both dates are cut to midnight in the default time zone, so any two times on the same
        // calendar day compare equal.
        return startOfDay(first).equals(startOfDay(second));
    }

    private static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static int dp(View view, int value) {
        // Converts dp to pixels, rounded; at density 2 a value of 8 becomes 16.
        return Math.round(value * view.getResources().getDisplayMetrics().density);
    }

    private static final class HeaderHolder extends RecyclerView.ViewHolder {
        HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    private final class MessageHolder extends RecyclerView.ViewHolder {
        private final boolean outgoing;
        private final ShapeImageView avatar;
        private final TextView name;
        private final TextView text;
        private final TextView time;

        MessageHolder(ViewGroup parent, boolean outgoing) {
            super(new LinearLayout(parent.getContext()));
            this.outgoing = outgoing;
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Outgoing bubbles sit at the end of the row, incoming ones at the start.
            row.setGravity(outgoing ? Gravity.END : Gravity.START);
            int padding = dp(parent, 8);
            row.setPadding(padding, padding / 2, padding, padding / 2);

            // The avatar is created for both sides but added to the row only for incoming
            // messages.
            avatar = new ShapeImageView(parent.getContext());
            if (!outgoing) {
                LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(dp(parent, 40), dp(parent, 40));
                avatarParams.rightMargin = padding;
                avatarParams.gravity = Gravity.BOTTOM;
                row.addView(avatar, avatarParams);
            }

            LinearLayout bubble = new LinearLayout(parent.getContext());
            bubble.setOrientation(LinearLayout.VERTICAL);
            bubble.setPadding(padding * 2, padding, padding * 2, padding);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(parent, 16));
            // Own messages get the accent colour with white text; others get light grey with dark
            // text.
            background.setColor(outgoing ? themer.getAccentColor() : themer.getLightGreyColor());
            bubble.setBackground(background);
            int textColor = outgoing ? Color.WHITE : themer.getDarkTextColor();

            name = new TextView(parent.getContext());
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            name.setTextColor(themer.getAccentColor());
            text = new TextView(parent.getContext());
            text.setTextColor(textColor);
            time = new TextView(parent.getContext());
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            time.setTextColor(textColor);
            time.setGravity(Gravity.END);
            if (!outgoing) {
                bubble.addView(name);
            }
            bubble.addView(text);
            bubble.addView(time, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.addView(bubble, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void bind(Message message) {
            text.setText(message.getText());
            time.setText(timeFormat.format(message.getCreatedAt()));
            // Name and avatar are filled only on incoming rows, as only those rows show them.
            if (!outgoing && message.getUser() != null) {
                name.setText(message.getUser().getFullName());
                imageLoader.loadImage(avatar, message.getUser().getPhotoUrl(), null);
            }
        }
    }
}
