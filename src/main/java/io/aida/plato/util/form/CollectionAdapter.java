/*
 * Shows each string of a shared ObservableArrayList as one themed EditText row and writes typing
 * back into that same list, so the caller that passed the list sees every edit. Row holders push
 * text through their TextWatcher. moveItem and removeItem, called from DragDropCallback, reorder
 * or drop entries and then tell RecyclerView what changed. The list and these notifications must
 * stay in step for holder positions to be right.
 */
package io.aida.plato.util.form;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.databinding.ObservableArrayList;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.BaseViewHolder;
import io.aida.plato.base.ThemeStyler;

import java.util.Arrays;
import java.util.Collections;

// The entries of a collection field, one editable row each; edits and moves go straight into the list.
public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.EntryHolder> {

    private final Context context;
    private final ObservableArrayList<String> items;
    private final ThemeStyler themer;

    public CollectionAdapter(Context context, ObservableArrayList<String> items, OrganisationLevel level) {
        this.context = context;
        // The list is kept as given, not copied, so changes made here also fire its own change
        // callbacks.
        this.items = items;
        this.themer = new ThemeStyler(context, level);
    }

    @Override
    public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EditText entry = new EditText(context);
        entry.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        themer.applyTextBackgroundStyle(Arrays.asList(entry));
        return new EntryHolder(entry);
    }

    @Override
    public void onBindViewHolder(EntryHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Moves an entry while it is dragged.
    public void moveItem(int from, int to) {
        if (from < to) {
            // Adjacent swaps carry the entry one step at a time to match RecyclerView's single
            // move: moving from 1 to 3 turns [a, b, c, d] into [a, c, d, b].
            for (int i = from; i < to; i++) Collections.swap(items, i, i + 1);
        } else {
            for (int i = from; i > to; i--) Collections.swap(items, i, i - 1);
        }
        notifyItemMoved(from, to);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    class EntryHolder extends BaseViewHolder implements TextWatcher {
        private final EditText entry;

        EntryHolder(EditText entry) {
            super(entry);
            this.entry = entry;
        }

        void bind(int position) {
            // Detaching before setText keeps the bound text from being written back during
            // binding, and it stops a recycled row from registering this watcher twice.
            entry.removeTextChangedListener(this);
            entry.setText(items.get(position));
            entry.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A holder that is being removed reports NO_POSITION and must not write into the list.
            int position = getAdapterPosition();
            // Writing only on a real change avoids a set, and its change callback, when the text
            // already equals the stored entry.
            if (position != RecyclerView.NO_POSITION && !s.toString().equals(items.get(position))) {
                items.set(position, s.toString());
            }
        }
    }
}
