/*
 * Shows a session's questions as a scrollable list of cards and lets the attendee upvote, downvote
 * or open the replies of each one. The adapter owns the question list and the resources every row
 * shares: five tinted icons, the relative-time formatter and the agenda feature's settings. Each
 * QuestionViewHolder styles its card once, then has a question bound to it. Vote clicks go through
 * an access check, then a vote repository call, and only on success are the local vote records
 * changed and an event posted. Outside code can swap one question in place through replaceItem.
 */
package io.aida.plato.activities.agenda;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ids.ViewIds;

import com.thoughtworks.live2018.R;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.feature.QuestionVoteRepository;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.SessionVoteList;
import io.aida.plato.base.BaseViewHolder;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.AccessGuard;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.Refreshable;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.avatar.AvatarImageLoader;
import io.aida.plato.util.json.JsonObjectBuilder;
import io.aida.plato.models.App;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureConfig;
import io.aida.plato.models.ItemRecord;
import io.aida.plato.models.ItemReference;
import io.aida.plato.models.QuestionItem;
import io.aida.plato.models.QuestionList2;
import io.aida.plato.models.Session2;

import org.ocpsoft.prettytime.PrettyTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Rows come from sessionQuestions by position. All holders read the adapter's shared fields, so
 * those fields are set once in the constructor and never reassigned.
 */
public final class SessionQuestionsAdapter extends RecyclerView.Adapter<SessionQuestionsAdapter.QuestionViewHolder> {
    /**
     * Wraps the agenda feature's config. setupViews reads it to decide whether the voting and
     * reply areas of each card are shown.
     */
    private final AgendaFeatureConfig sessionInfo;
    private final Context context;
    private final OrganisationLevel level;
    private final String featureId;
    private final QuestionList2 sessionQuestions;
    /**
     * The four vote bitmaps come in pairs, outline and filled. Each card's icons are switched
     * between them to show whether the current user has voted.
     */
    private final Bitmap upvoteBitmap;
    private final Bitmap downvoteBitmap;
    private final Bitmap upvoteFilledBitmap;
    private final Bitmap downvoteFilledBitmap;
    private final Bitmap commentBitmap;
    private final Session2 session;
    private final AvatarImageLoader avatarLoader;
    private final LayoutInflater layoutInflater;
    private final PrettyTime prettyTime;
    private final ThemeStyler cardStyler;
    /**
     * The App from the level's handler. The constructor uses it only to look up the feature by
     * featureId.
     */
    private final App featureStore;

    public SessionQuestionsAdapter(Context context, OrganisationLevel level, String featureId, QuestionList2 sessionQuestions, Session2 session) {
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        this.sessionQuestions = sessionQuestions;
        this.session = session;
        this.avatarLoader = new AvatarImageLoader();
        this.layoutInflater = LayoutInflater.from(context);
        this.cardStyler = new ThemeStyler(context,level);
        // Must run before the feature lookup below, which reads this store.
        featureStore = level.createHandler(context).getApp();
        // The formatter uses the locale resolved for this context and level, so "created" times
        // read like "5 minutes ago" in that language.
        prettyTime = new PrettyTime().setLocale(AppConfig.Companion.resolveLocale(context, level));
        // The icons are loaded and tinted once here with the accent colour. All rows then reuse
        // these same Bitmap objects instead of loading their own.
        upvoteBitmap = ImageUtils.loadBitmap(context, R.drawable.upvote, cardStyler.getAccentColor());
        downvoteBitmap = ImageUtils.loadBitmap(context, R.drawable.downvote, cardStyler.getAccentColor());
        upvoteFilledBitmap = ImageUtils.loadBitmap(context, R.drawable.upvote_filled, cardStyler.getAccentColor());
        downvoteFilledBitmap = ImageUtils.loadBitmap(context, R.drawable.downvote_filled, cardStyler.getAccentColor());
        commentBitmap = ImageUtils.loadBitmap(context, R.drawable.comments, cardStyler.getAccentColor());
        // The feature is found by featureId. AgendaFeatureConfig is built from its config once, so
        // later changes to the feature do not reach an adapter that already exists.
        Feature agendaFeature = featureStore.getFeature(featureId);
        FeatureConfig config = agendaFeature.getConfig();
        sessionInfo = new AgendaFeatureConfig(config);
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // The row is inflated with attachToRoot false, because the RecyclerView adds the view to
        // its parent itself.
        View view = layoutInflater.inflate(R.layout.session_quesions_item,parent,false);
        return new QuestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int i) {
        // The holder may be recycled from another position. bindQuestion overwrites every field it
        // shows, so nothing from the earlier question stays visible.
        QuestionItem question = sessionQuestions.get(i);
        holder.bindQuestion(question);
    }

    @Override
    public int getItemCount() {
        return sessionQuestions.size();
    }


    // A zero count is shown as empty text
    private String formatCount(Integer qty) {
        // The null test comes first so a null count is never unboxed. A null then falls to
        // String.valueOf, which returns the text "null".
        if (qty != null && qty == 0) {
            return "";
        } else {
            return String.valueOf(qty);
        }
    }

    /**
     * One card view. The click listeners are attached once, in the constructor, and read the item
     * field when they fire. A recycled holder therefore acts on whichever question was bound to it
     * last.
     */
    public final class QuestionViewHolder extends BaseViewHolder {
        private View view;
        /**
         * Set only by bindQuestion. The listeners and the repository factories dereference it, so
         * a click before the first bind would fail.
         */
        public QuestionItem item;

        /**
         * setupViews runs here rather than on each bind, because the styling and the feature
         * switches are the same for every row.
         */
        public QuestionViewHolder(View view) {
            super(view);
            this.view = view;
            setupViews();
            // Opens the replies modal for the bound question. The question and the session are
            // passed as their toString forms, together with the level and featureId.
            itemView.findViewById(ViewIds.comment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SessionQuestionCommentsModalActivity.class);
                    IntentBuilder intentBuilder = new IntentBuilder(intent);
                    intentBuilder.withLevel(level);
                    intentBuilder.putString("identity",item.getLabel());
                    intentBuilder.putString("type",item.getType());
                    intentBuilder.putString("session_question", item.toString());
                    intentBuilder.putString("session", session.toString());
                    intentBuilder.putBoolean("votable", false);
                    intentBuilder.putString("feature_id", featureId);
                    intentBuilder.apply();

                    context.startActivity(intent);
                }
            });

            // Toggles the upvote. If a stored record exists, this click removes it. If not, this
            // click adds one.
            itemView.findViewById(ViewIds.upvote).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The vote logic runs only if AccessGuard allows it, and it runs inside
                    // refresh().
                    AccessGuard.runIfAllowed(context, level, new Refreshable() {
                        @Override
                        public void refresh() {
                            // The stored record pairs the attendee identity with the item id. It
                            // is saved after a successful vote and is the record passed to
                            // removeVote when the vote is taken back.
                            JsonObjectBuilder recordBuilder = new JsonObjectBuilder();
                            recordBuilder.putString("user_id", PreferenceStore.AccessChecks.getAttendeeIdentity(context, level));
                            recordBuilder.putString("item_id", item.getId());
                            ItemRecord itemRecord = new ItemRecord(recordBuilder.getJson());

                            // Both repositories are created fresh on each click and are scoped to
                            // the featureId and the bound item's session identity.
                            SessionVoteList sessionUpvoteRepository = createUpvoteRepository(context, level);
                            QuestionVoteRepository downvoteRepository = createDownvoteRepository(context, level);

                            // Looks the vote up by item id, whereas bindQuestion and the downvote
                            // handler look votes up by label.
                            if (sessionUpvoteRepository.getVote(item.getId()) == null) {
                                // The filled icon is shown at once, before the server answers, and
                                // is reverted in onFailure. The 0.5 alpha marks the request as in
                                // flight until either callback restores it to 1.0.
                                showUpvoteFilled();
                                itemView.findViewById(ViewIds.upvote).setAlpha(0.5f);
                                // Adding an upvote goes through this repository's downVote call.
                                // Both names are used here as the code has them.
                                sessionUpvoteRepository.downVote(item, new ResultCallback<String>() {
                                    @Override
                                    public void onSuccess(String data) {
                                        itemView.findViewById(ViewIds.upvote).setAlpha(1.0f);

                                        // The local record is saved only after the server
                                        // succeeds, so a failed request leaves no stored vote
                                        // behind.
                                        sessionUpvoteRepository.saveVote(itemRecord, true);

                                        // The two votes exclude each other. A stored downvote for
                                        // the same label is removed and its icon cleared, so at
                                        // most one arrow appears filled.
                                        ItemReference downVote = (ItemReference) downvoteRepository.getVote(item.getLabel());
                                        if (downVote != null) {
                                            downvoteRepository.removeVote(downVote);
                                        }

                                        resetDownvoteIcon();
                                        showUpvoteFilled();

                                        // Posts the returned string and the item type on the
                                        // default EventBus, for any subscriber to react to the
                                        // vote.
                                        de.greenrobot.event.EventBus.getDefault().post(new PostEvent(data, item.getType()));
                                    }

                                    @Override
                                    public void onFailure(List<String> errors) {
                                        itemView.findViewById(ViewIds.upvote).setAlpha(1.0f);
                                        ToastUtil.showToast(context, "Up Vote failed");
                                        // Undoes the filled icon shown before the request.
                                        resetUpvoteIcon();
                                    }
                                });
                            } else {
                                // On the removal path the icon stays filled until the server
                                // succeeds. If removal fails, only a toast appears and the filled
                                // icon and the stored record both remain.
                                itemView.findViewById(ViewIds.upvote).setAlpha(0.5f);
                                sessionUpvoteRepository.upVote(item, new ResultCallback<String>() {
                                    @Override
                                    public void onSuccess(String postId) {
                                        itemView.findViewById(ViewIds.upvote).setAlpha(1.0f);
                                        // The record removed here is the one just built from user
                                        // and item ids, not the one stored earlier.
                                        sessionUpvoteRepository.removeVote(itemRecord);

                                        resetUpvoteIcon();
                                        de.greenrobot.event.EventBus.getDefault().post(new PostEvent(postId, item.getType()));
                                    }

                                    @Override
                                    public void onFailure(List<String> errors) {
                                        itemView.findViewById(ViewIds.upvote).setAlpha(1.0f);
                                        ToastUtil.showToast(context, "Post Removing Up Vote failed");
                                    }
                                });
                            }
                        }
                    });

                }
            });

            // Mirrors the upvote handler with the repository roles swapped. The existing vote is
            // looked up by label, and its record type is ItemReference instead of ItemRecord.
            itemView.findViewById(ViewIds.downvote).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AccessGuard.runIfAllowed(context, level, new Refreshable() {
                        @Override
                        public void refresh() {
                            JsonObjectBuilder recordBuilder = new JsonObjectBuilder();
                            recordBuilder.putString("user_id", PreferenceStore.AccessChecks.getAttendeeIdentity(context, level));
                            recordBuilder.putString("item_id", item.getId());
                            // The same user_id and item_id record as the upvote path, but typed as
                            // ItemReference, which is what the downvote repository stores.
                            ItemReference itemRecord = new ItemReference(recordBuilder.getJson());

                            QuestionVoteRepository downvoteRepository = createDownvoteRepository(context, level);
                            SessionVoteList sessionUpvoteRepository = createUpvoteRepository(context, level);


                            // No stored downvote for this label means this click adds one, again
                            // showing the filled icon before the server replies.
                            if (downvoteRepository.getVote(item.getLabel()) == null) {
                                showDownvoteFilled();
                                itemView.findViewById(ViewIds.downvote).setAlpha(0.5f);
                                // Adding a downvote goes through this repository's upVote call.
                                downvoteRepository.upVote(item, new ResultCallback<String>() {
                                    @Override
                                    public void onSuccess(String postId) {
                                        itemView.findViewById(ViewIds.downvote).setAlpha(1.0f);
                                        downvoteRepository.saveVote(itemRecord, true);

                                        // A stored upvote for the label is removed after a
                                        // successful downvote, keeping the two votes exclusive.
                                        ItemRecord upvoteRecord = (ItemRecord) sessionUpvoteRepository.getVote(item.getLabel());
                                        if (upvoteRecord != null) {
                                            sessionUpvoteRepository.removeVote(upvoteRecord);
                                        }

                                        resetUpvoteIcon();
                                        showDownvoteFilled();

                                        de.greenrobot.event.EventBus.getDefault().post(new PostEvent(postId, item.getType()));
                                    }

                                    @Override
                                    public void onFailure(List<String> errors) {
                                        itemView.findViewById(ViewIds.downvote).setAlpha(1.0f);
                                        ToastUtil.showToast(context, "Down Vote failed");
                                        // Clears the filled downvote icon shown before the request
                                        // failed.
                                        resetDownvoteIcon();
                                    }
                                });
                            } else {
                                // Removing a downvote is shown only when the server succeeds. On
                                // failure the filled icon stays and a toast is shown.
                                itemView.findViewById(ViewIds.downvote).setAlpha(0.5f);
                                downvoteRepository.downVote(item, new ResultCallback<String>() {
                                    @Override
                                    public void onSuccess(String postId) {
                                        itemView.findViewById(ViewIds.downvote).setAlpha(1.0f);
                                        downvoteRepository.removeVote(itemRecord);
                                        resetDownvoteIcon();
                                        de.greenrobot.event.EventBus.getDefault().post(new PostEvent(postId, item.getType()));
                                    }

                                    @Override
                                    public void onFailure(List<String> errors) {
                                        itemView.findViewById(ViewIds.downvote).setAlpha(1.0f);
                                        ToastUtil.showToast(context, "Post Removing Down Vote failed");
                                    }
                                });
                            }
                        }
                    });

                }
            });
        }

        /**
         * Scoped to the bound item's session identity, so item must be set before this is called.
         */
        private SessionVoteList createUpvoteRepository(Context context, OrganisationLevel level) {
            return new SessionVoteList(context, level, featureId, item.getSessionIdentity());
        }

        /**
         * Builds the downvote store for the same feature and session as the upvote store.
         */
        private QuestionVoteRepository createDownvoteRepository(Context context, OrganisationLevel level) {
            return new QuestionVoteRepository(context, level, featureId, item.getSessionIdentity());
        }

        /**
         * The card background and four text views take the theme colours. The initial vote icons
         * are the outline versions, which bindQuestion may switch to filled.
         */
        public void setupViews() {
            cardStyler.applyCardStyle((LinearLayout) view.findViewById(ViewIds.card), Arrays.asList(
                    (TextView) view.findViewById(ViewIds.created_time),
                    (TextView) view.findViewById(ViewIds.name),
                    (TextView) view.findViewById(ViewIds.question),
                    (TextView) itemView.findViewById(ViewIds.comments_count)
            ), new ArrayList<>());

            ((AspectImageView) itemView.findViewById(ViewIds.upvote)).setImageBitmap(upvoteBitmap);
            ((AspectImageView) itemView.findViewById(ViewIds.downvote)).setImageBitmap(downvoteBitmap);
            ((AspectImageView) itemView.findViewById(ViewIds.comment)).setImageBitmap(commentBitmap);

            itemView.findViewById(ViewIds.bottom_separator).setBackgroundColor(cardStyler.getPrimaryTextColor());
            itemView.findViewById(ViewIds.updown_rep_sep).setBackgroundColor(cardStyler.getPrimaryTextColor());

            // The separator between votes and replies is hidden when either area is turned off.
            // The whole bottom bar is hidden only when both are off, as checked below.
            if(!sessionInfo.isVoteQuestionsAllowed()){
                ((RelativeLayout) itemView.findViewById(ViewIds.updownvote_container)).setVisibility(View.GONE);
                itemView.findViewById(ViewIds.updown_rep_sep).setVisibility(View.GONE);
            }
            if(!sessionInfo.isReplyToQuestionsAllowed()){
                ((RelativeLayout) itemView.findViewById(ViewIds.replies_container)).setVisibility(View.GONE);
                itemView.findViewById(ViewIds.updown_rep_sep).setVisibility(View.GONE);
            }

            // With both areas off, the bar and its separator disappear. Hiding just the two
            // containers would still leave an empty bar.
            if(!sessionInfo.isReplyToQuestionsAllowed() && !sessionInfo.isVoteQuestionsAllowed()){
                ((LinearLayout)itemView.findViewById(ViewIds.bottom_bar)).setVisibility(View.GONE);
                itemView.findViewById(ViewIds.bottom_separator).setVisibility(View.GONE);
            }
        }

        /**
         * Called for every bind, including on recycled holders, so each text, visibility and icon
         * is set on every path.
         */
        public void bindQuestion(QuestionItem question) {
            this.item = question;
            // The avatar is loaded from the question author's default user fields.
            avatarLoader.loadAvatar((AvatarView) view.findViewById(ViewIds.source_image_profile),question.getUser().getDefaultUserFieldsCopy(), question.getUser().getDefaultUserFields());
            ((TextView)itemView.findViewById(ViewIds.created_time)).setText(prettyTime.format(question.getCreatedAt()));

            // Visibility is set on both branches, so a blank question stays hidden and a later
            // non-blank one is shown again.
            if(StringUtils.isNotBlank(question.getText())) {
                ((TextView) itemView.findViewById(ViewIds.question)).setVisibility(View.VISIBLE);
                ((TextView)itemView.findViewById(ViewIds.question)).setText(question.getText());
            }else{
                ((TextView) itemView.findViewById(ViewIds.question)).setVisibility(View.GONE);
            }

            ((TextView)itemView.findViewById(ViewIds.name)).setText(question.getAuthorName());

            // A zero comment count gives empty text here and an empty content description below. A
            // count of 4 is read out as "4 Comments".
            String commentTextValue = formatCount(question.getCommentCount());
            ((TextView)itemView.findViewById(ViewIds.comments_count)).setText(commentTextValue);

            if(StringUtils.isNotBlank(commentTextValue)){
                ((TextView) itemView.findViewById(ViewIds.comments_count)).setContentDescription(commentTextValue + " Comments");
            }else{
                ((TextView) itemView.findViewById(ViewIds.comments_count)).setContentDescription("");
            }

            // Net votes are shown as a number. A value of 3 is read out as "3 Up Votes".
            String upvoteTextValue = String.valueOf(question.getNetVotes());
            ((TextView)itemView.findViewById(ViewIds.upvote_count)).setText(upvoteTextValue);

            if(StringUtils.isNotBlank(upvoteTextValue)){
                ((TextView) itemView.findViewById(ViewIds.upvote_count)).setContentDescription(upvoteTextValue + " Up Votes");
            }else{
                ((TextView) itemView.findViewById(ViewIds.upvote_count)).setContentDescription("");
            }

            // The icons are refreshed from the stored vote records only when access is allowed.
            // Otherwise they keep whatever state they had before.
            AccessGuard.runIfAllowedOnly(context, level, new Refreshable() {
                @Override
                public void refresh() {
                    // A question with no label has no stored votes to find, so the icons are left
                    // as they were.
                    if (item.getLabel() == null) {
                        return;
                    }

                    // Each icon is set on both branches. A recycled holder therefore never keeps a
                    // filled arrow from the question it showed before.
                    ItemRecord upVote = (ItemRecord) createUpvoteRepository(context, level).getVote(item.getLabel());
                    if (upVote != null) {
                        showUpvoteFilled();
                    } else {
                        resetUpvoteIcon();
                    }

                    ItemReference downVote = (ItemReference) createDownvoteRepository(context, level).getVote(item.getLabel());
                    if (downVote != null) {
                        showDownvoteFilled();
                    } else {
                        resetDownvoteIcon();
                    }
                }
            });
        }

        /**
         * These four helpers only swap the icon bitmap. They do not touch alpha or stored votes.
         */
        public void resetDownvoteIcon() {
            ((AspectImageView) itemView.findViewById(ViewIds.downvote)).setImageBitmap(downvoteBitmap);
        }

        public void resetUpvoteIcon() {
            ((AspectImageView) itemView.findViewById(ViewIds.upvote)).setImageBitmap(upvoteBitmap);
        }

        public void showDownvoteFilled() {
            ((AspectImageView) itemView.findViewById(ViewIds.downvote)).setImageBitmap(downvoteFilledBitmap);
        }

        public void showUpvoteFilled() {
            ((AspectImageView) itemView.findViewById(ViewIds.upvote)).setImageBitmap(upvoteFilledBitmap);
        }

    }

    /**
     * Finds the first question with the same id, replaces it and redraws only that row. If no id
     * matches, nothing changes. For example, an updated question whose id is at position 2 sets
     * index 2 and calls notifyItemChanged(2).
     */
    public void replaceItem(QuestionItem question) {
        int index = -1;
        int position = 0;
        for (QuestionItem post : sessionQuestions) {
            // Objects.equals also matches two null ids.
            if (Objects.equals(post.getId(), question.getId())) {
                index = position;
                break;
            }
            position++;
        }
        // An index of -1 means no match, so neither the list nor the view is touched.
        if (index != -1) {
            sessionQuestions.set(index, question);
            notifyItemChanged(index);
        }
    }
}
