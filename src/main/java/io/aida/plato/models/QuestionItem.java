/*
 * Parses one question from JSON and presents it through the Labeled and ComponentItem interfaces.
 * The title doubles as body and text, the creation time as publish, update and timestamp dates,
 * net votes as the component count, and the author's full name as the name. Questions order newest
 * first through compareTo, which QuestionList2 relies on when it sorts.
 */
package io.aida.plato.models;

import com.thoughtworks.live2018.R;

import java.util.Date;

import io.aida.plato.components.likes.ComponentItem;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class QuestionItem extends JsonModel implements Comparable<QuestionItem>, Labeled, ComponentItem {
	private final String id;
	private final String title;
	@NotNull
	private final User user;
	private final Date createdAt;
	private final String sessionIdentity;
	private final int netVotes;
	private final int commentCount;

	static {
		new Companion(null);
	}

	@Override
	public int compareTo(@NotNull QuestionItem other) {
		// Returns 0 for equal dates and 1 when this question is older, so sorting puts later dates
		// first; for example, a question from Monday sorts after one from Tuesday.
		return Intrinsics.areEqual(this.getPublishDate(), other.getPublishDate()) ? 0 : this.getPublishDate().before(other.getPublishDate()) ? 1 : -1;
	}
	public QuestionItem(@NotNull JSONObject jsonObject) {


		super(jsonObject.toString());
		String parsedId = JsonHelper.INSTANCE.getString(jsonObject, "id");
		// id is required; without it the constructor throws.
		if (parsedId == null) {
			Intrinsics.throwNpe();
		}

		this.id = parsedId;
		this.title = JsonHelper.INSTANCE.getString(jsonObject, "title");
		// A missing user object yields a User built from an empty JSON object, so getUser is never
		// null.
		this.user = new User(JsonHelper.INSTANCE.optJsonObject(jsonObject, "user", new JSONObject()));
		this.createdAt = JsonHelper.INSTANCE.getEpochDate(jsonObject, "time");
		this.sessionIdentity = JsonHelper.INSTANCE.optString(jsonObject, "session_identity", "");
		JsonHelper.INSTANCE.optInt(jsonObject, "up_votes", 0);


		JsonHelper.INSTANCE.optInt(jsonObject, "down_votes", 0);


		// net_votes defaults to 0 when absent.
		this.netVotes = JsonHelper.INSTANCE.optInt(jsonObject, "net_votes", 0);
		// comments defaults to an object with count 0, so a missing comments object and a missing
		// count both give a comment count of 0.
		JsonObjectBuilder defaultComments = new JsonObjectBuilder();
		defaultComments.putInt("count", 0);
		this.commentCount = JsonHelper.INSTANCE.optInt((JsonHelper.INSTANCE.optJsonObject(jsonObject, "comments", defaultComments.getJson())), "count", 0);


	}

	// ComponentItem's members, from the question's own
	@Override
	public Integer getCount() {
		return Integer.valueOf(this.netVotes);
	}

	@Override
	public String getName() {
		return getAuthorName();
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	@Override
	public String getDescription() {
		return getSubtitle();
	}

	@Override
	public Date getUpdatedAt() {
		return this.createdAt;
	}

	@NotNull
	public final String getSessionIdentity() {
		return this.sessionIdentity;
	}

	@Nullable
	public final String getUserName() {
		return getAuthorName();
	}

	@Nullable
	public String getAuthorName() {
		return this.user.getFullName();
	}


	@NotNull
	public Date getPublishDate() {
		return this.createdAt;
	}

	@Nullable
	public Integer getIconRes() {
		// Every question shows the same profile timeline icon.
		return Integer.valueOf(R.drawable.profile_timeline);
	}

	@NotNull
	public Date getTimestamp() {
		return this.getPublishDate();
	}

	@Nullable
	public String getBody() {
		return this.title;
	}

	@NotNull
	public final Date getCreatedAt() {
		return this.createdAt;
	}

	@Override
	@NotNull
	public String getType() {
		return "QUESTION";
	}

	@Nullable
	public String getSubtitle() {
		// Always null, so getDescription is null too.
		return null;
	}

	@Override
	@Nullable
	public String getImageUrl() {
		return null;
	}

	@Override
	@NotNull
	public String getId() {
		return this.id;
	}

	@Nullable
	public final String getText() {
		return this.title;
	}

	@Override
	@Nullable
	public String getLabel() {
		// The label is the question's id, not its title.
		return this.id;
	}

	public final int getCommentCount() {
		return this.commentCount;
	}

	@NotNull
	public final User getUser() {
		return this.user;
	}

	public final int getNetVotes() {
		return this.netVotes;
	}

	public static final class Companion {
		private Companion() {}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}
}
