/*
 * A RecyclerView whose setAdapter lays messages out with a reversed vertical LinearLayoutManager
 * and hands that same manager to the adapter. On every scroll it passes the last visible position
 * to adapter.onScrolled. With a reversed layout, position 0 sits at the bottom, so the last
 * visible position is the highest-numbered, top-most item on screen.
 */
package io.aida.plato.components.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.components.chatkit.commons.models.Message;

/**
 * The list of a conversation's messages, newest at the bottom; scrolling up to the oldest loaded ones asks the
 * adapter's load-more listener for older messages.
 */
public class MessagesList extends RecyclerView {

    public MessagesList(Context context) {
        super(context);
    }

    public MessagesList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MessagesList(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public <MESSAGE extends Message> void setAdapter(final MessagesListAdapter<MESSAGE> adapter) {
        // The third argument, reverseLayout true, puts item 0 at the bottom of the list.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        setLayoutManager(layoutManager);
        adapter.setLayoutManager(layoutManager);
        super.setAdapter(adapter);
        // Each setAdapter call adds another scroll listener; listeners from earlier calls stay and
        // keep calling their own adapters.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                adapter.onScrolled(layoutManager.findLastVisibleItemPosition());
            }
        });
    }
}
