/*
 * Parses a poll from JSON into a timeline entry, holding its question, options, closed flag and
 * result-visibility mode. The constructor builds the option list first and then sums all option
 * votes into totalVotes once. getVotePercentage and isTopOption depend on that sum. Timeline order
 * and equality both come from the creation time, newest first. The poll matches only the filter
 * "Poll".
 */
package io.aida.plato.models;

import com.thoughtworks.live2018.R;

import java.util.Date;
import java.util.Iterator;

import io.aida.plato.functional.CollectionOps;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Poll extends JsonModel implements TimelineItem, StringMatcher {

    private final String id;
    private final String question;
    private final String featureSelectionId;
    /**
     * Sum of all option votes, set once by computeTotalVotes at the end of construction.
     */
    private int totalVotes;
    private final boolean closed;
    private final String viewResults;
    private final String identity;
    private final String notificationAuthor;
    private final Date createdAt;
    private final String questionImageUrl;
    private SectionList3 options;

    private static String typeName = "Poll";

    public static final String TYPE = typeName;

    public static String typeName() {
        return typeName;
    }

    public static final Companion Companion = new Companion(null);

    public final SectionList3 getOptions() {
        return this.options;
    }

    public final String getQuestion() {
        return this.question;
    }

    public final String getQuestionImageUrl() {
        return this.questionImageUrl;
    }

    public final boolean isClosed() {
        return this.closed;
    }

    /**
     * Results appear after voting when view_results is "after_voting", which is also the default
     * when the key is missing.
     */
    public final boolean isShowResultsAfterVoting() {
        return Intrinsics.areEqual(this.viewResults, "after_voting");
    }

    public final boolean isShowResultsAlways() {
        return Intrinsics.areEqual(this.viewResults, "always");
    }

    public final String getFeatureSelectionId() {
        return this.featureSelectionId;
    }

    public final String getIdentity() {
        return this.identity;
    }

    /**
     * Folds the options through VoteSumReducer, starting at 0. Options with 3, 5 and 4 votes give
     * 12.
     */
    private final void computeTotalVotes() {
        Object temp = CollectionOps.fold(this.options, new VoteSumReducer(), Integer.valueOf(0));
        Intrinsics.checkExpressionValueIsNotNull(temp, "Functional.reduce(pollOp…          }\n        }, 0)");
        this.totalVotes = ((Number) temp).intValue();
    }

    private final boolean hasVotes() {
        return this.totalVotes > 0;
    }

    /**
     * Returns 0.0 when the poll has no votes, which also avoids dividing by zero. Otherwise it
     * returns the option's share times 100: 3 of 12 votes gives 25.0.
     */
    public final double getVotePercentage(String pollOptionId) {
        Intrinsics.checkParameterIsNotNull(pollOptionId, "pollOptionId");
        double percentage = 0.0d;
        if (hasVotes()) {
            PollOption option = this.options.findById(pollOptionId);
            // An option id that is not in the poll stops the call with a null-pointer exception,
            // but only when votes exist.
            if (option == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                percentage = ((double) option.getVotes() / (double) this.totalVotes) * 100;
            }
        }
        return percentage;
    }

    public Poll(JSONObject jsonObject) {
        super(jsonObject.toString());

        String id = JsonHelper.INSTANCE.getString(jsonObject, "id");
        if (id == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        this.id = id;
        createdAt = JsonHelper.INSTANCE.getEpochDate(jsonObject, "time");
        notificationAuthor = JsonHelper.INSTANCE.optString(jsonObject, "notification_author", "");

        JSONArray pollOptions = JsonHelper.INSTANCE.getJsonArray(jsonObject, "poll_options");
        // Options must be built before computeTotalVotes runs at the end, or the sum would have
        // nothing to fold.
        options = new SectionList3(pollOptions);

        String question = JsonHelper.INSTANCE.getString(jsonObject, "question");
        if (question == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        this.question = question;

        questionImageUrl = JsonHelper.INSTANCE.getString(jsonObject, "question_image_url");

        String pollIdentity = JsonHelper.INSTANCE.getString(jsonObject, "identity");
        if (pollIdentity == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        this.identity = pollIdentity;

        // A missing feature selection id becomes an empty string, and a missing "is_closed" means
        // open.
        this.featureSelectionId = JsonHelper.INSTANCE.optString(jsonObject, "feature_selection_id", "");
        this.closed = JsonHelper.INSTANCE.optBoolean(jsonObject, "is_closed", false);

        JSONObject userJson = JsonHelper.INSTANCE.getJsonObject(jsonObject, "user");
        // A user object is built when present but not kept.
        if (userJson != null) {
            new User(userJson);
        }

        this.viewResults = JsonHelper.INSTANCE.optString(jsonObject, "view_results", "after_voting");
        this.computeTotalVotes();

    }

    @Override
    public String getAuthor() {
        return this.notificationAuthor;
    }

    @Override
    public Integer getIconResId() {
        return R.drawable.polls;
    }

    @Override
    public String getItemType() {
        return typeName;
    }

    @Override
    public Date getDisplayDate() {
        return getTime();
    }

    @Override
    public boolean equals(Object em) {
        // Any timeline entry, of any type, with the same time counts as equal, because the check
        // goes through compareTo.
        if (em instanceof TimelineItem) {
            return this.compareTo((TimelineItem)em) == 0;
        }

        return false;
    }

    @Override
    public String getText() {
        return this.question;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getImageUrl() {
        return this.questionImageUrl;
    }

    @Override
    public int compareTo(TimelineItem other) {
        if (Intrinsics.areEqual(getTime(), other.getTime())) {
            return 0;
        } else {
            // An earlier poll sorts after a later one, so the newest comes first.
            return getTime().before(other.getTime()) ? 1 : -1;
        }
    }

    @Override
    public boolean matches(String filter) {
        Intrinsics.checkParameterIsNotNull(filter, "filter");
        // Matches only the exact filter "Poll", case-sensitive.
        return Intrinsics.areEqual(filter, typeName);
    }

    public final Date getDate() {
        return getTime();
    }

    @Override
    public Date getTime() {
        return this.createdAt;
    }

    /**
     * Returns false when the poll has no votes. Otherwise it is true unless some option has
     * strictly more votes, so ties share the top: with 5, 5 and 2 votes, both 5s are top.
     */
    public final boolean isTopOption(PollOption option) {
        Intrinsics.checkParameterIsNotNull(option, "option");

        if (this.hasVotes()) {
            Iterator iterator = this.options.iterator();

            while(iterator.hasNext()) {
                PollOption opt = (PollOption)iterator.next();
                if (opt.getVotes() > option.getVotes()) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getTypeName() {
            return typeName;
        }

    }
}
