/*
 * Feeds a RecyclerView with polls, each drawn as a TimelineCard from the adaptive card layout.
 * Unless the adapter is read-only, a card can publish its poll. Construction first calls load on a
 * handler created from the level. It then builds a shared styler, a PollsService given the feature
 * id, and a localized-string source. A card's status callback passes the poll's id to publishPoll:
 * success notifies the owner's listener and shows a success toast, while failure only shows an
 * error toast.
 */
package io.aida.plato.activities.admin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.components.likes.TimelineCard;
import io.aida.plato.feature.PollsService;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.Poll;
import io.aida.plato.models.PollList;
import io.aida.plato.util.ToastUtil;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PollsAdapter extends RecyclerView.Adapter<TimelineCard<Poll>> {
    private final Context context;
    /**
     * The list is kept as passed in, and the item count and bindings are read from it on every
     * call.
     */
    private final PollList polls;
    /**
     * When true, no status callback is attached, so cards from this adapter never publish.
     */
    private final boolean readOnly;
    private final OrganisationLevel level;
    private final PollApplyListener callback;
    private final LayoutInflater inflater;
    private final ThemeStyler cardFactory;
    private final PollsService pollService;
    private LocalizedStrings renderer;

    /**
     * featureId is required non-null here even though it is used only to build the poll service.
     */
    public PollsAdapter(Context context, PollList polls, boolean readOnly, OrganisationLevel level, String featureId, PollApplyListener callback) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(polls, "polls");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        this.context = context;
        this.polls = polls;
        this.readOnly = readOnly;
        this.level = level;
        this.callback = callback;
        // Runs once per adapter, before the inflater, styler or service exist. Its result is not
        // kept.
        this.level.createHandler(this.context).load();
        LayoutInflater from = LayoutInflater.from(this.context);
        Intrinsics.checkExpressionValueIsNotNull(from, "LayoutInflater.from(context)");
        this.inflater = from;
        this.cardFactory = new ThemeStyler(this.context, this.level);
        this.pollService = new PollsService(this.context, featureId, this.level);
        this.renderer = new LocalizedStrings(this.context, this.level);
    }

    /**
     * Static accessors through which the anonymous callbacks reach this adapter's private fields.
     */
    public static final PollApplyListener access$getCallback$p(PollsAdapter adapter) {
        return adapter.callback;
    }

    public static final Context access$getContext$p(PollsAdapter adapter) {
        return adapter.context;
    }

    public static final PollsService access$getPollService$p(PollsAdapter adapter) {
        return adapter.pollService;
    }

    public interface PollApplyListener {
        void apply();
    }

    @Override
    public int getItemCount() {
        return this.polls.size();
    }

    protected final LocalizedStrings getRenderer() {
        return this.renderer;
    }

    @Override
    public TimelineCard<Poll> onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        // attachToRoot is false because the RecyclerView attaches the card to the parent itself.
        View inflate = this.inflater.inflate(R.layout.adaptive_card, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "inflater.inflate(R.layou\u2026tive_card, parent, false)");
        TimelineCard<Poll> timelineCard = new TimelineCard<Poll>(inflate, this.level, this.context, this.cardFactory, false, false, true, true, true, null);
        // Set once per holder at creation. The poll to publish arrives as the callback argument,
        // not as a captured position.
        if (!this.readOnly) {
            // Tapping a card publishes that poll
            timelineCard.setStatusCallback(new ResultCallback<Poll>() {
                @Override
                public void onSuccess(Poll data) {
                    Intrinsics.checkParameterIsNotNull(data, "data");
                    PollsService service = access$getPollService$p(PollsAdapter.this);
                    String id = data.getId();
                    // A poll without an id throws here, so publishPoll is never called for it.
                    if (id == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    service.publishPoll(id, new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean published) {
                            // The owner is notified only after a successful publish, and before
                            // the success toast.
                            access$getCallback$p(PollsAdapter.this).apply();
                            ToastUtil.showSuccess(access$getContext$p(PollsAdapter.this), PollsAdapter.this.getRenderer().getString("admin.message.poll_success"));
                        }

                        @Override
                        public void onError(List<String> errors) {
                            // The error list is ignored. Only a fixed localized failure message is
                            // shown, and the listener is not called.
                            ToastUtil.showError(access$getContext$p(PollsAdapter.this), PollsAdapter.this.getRenderer().getString("admin.message.poll_failed"));
                        }
                    });
                }

                @Override
                public void onError(List<String> errors) {
                }
            });
        }
        return timelineCard;
    }

    @Override
    public void onBindViewHolder(TimelineCard<Poll> timelineCard, int i) {
        Intrinsics.checkParameterIsNotNull(timelineCard, "holder");
        // The position must be below getItemCount(). The element is null-checked, then cast to
        // Poll.
        Object obj = this.polls.get(i);
        Intrinsics.checkExpressionValueIsNotNull(obj, "polls[position]");
        Poll poll = (Poll) obj;
        // Reset first because a recycled holder may still show the poll it was last bound to.
        timelineCard.resetViews();
        timelineCard.bindItem(i, poll);
    }
}
