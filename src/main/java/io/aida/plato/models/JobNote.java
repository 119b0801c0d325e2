/*
 * Builds a job note from JSON: the embedded job and transition, a required item id, an optional
 * signature path, and the local database id and pending state stored in the FlaggedItem parent.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.json.JsonHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class JobNote extends FlaggedItem {
	private final Job job;
	private final WorkflowTransition jobTransition;
	private final String signaturePath;
	private final String itemId;

	public JobNote(@NotNull JSONObject jsonObject) {
		super(jsonObject.toString());
		// Missing job or job_transition objects are parsed from an empty JSON object rather than
		// left null.
		this.job = new Job(JsonHelper.INSTANCE.optJsonObject(jsonObject, "job", new JSONObject()));
		this.jobTransition = new WorkflowTransition(JsonHelper.INSTANCE.optJsonObject(jsonObject, "job_transition", new JSONObject()));
		String parsedItemId = JsonHelper.INSTANCE.getString(jsonObject, "item_id");
		if (parsedItemId == null) {
			Intrinsics.throwNpe();
		}
		this.itemId = parsedItemId;
		this.signaturePath = JsonHelper.INSTANCE.getString(jsonObject, "signature_path");
		// database_id defaults to -1 when absent; dirty defaults to 1, so a note without that
		// field counts as flagged, and any value other than 1 clears the flag.
		this.setLocalId(JsonHelper.INSTANCE.optLong(jsonObject, "database_id", -1L));
		this.setFlagged(JsonHelper.INSTANCE.optInt(jsonObject, "dirty", 1) == 1);
	}

	@NotNull
	// A log not yet sent to the server
	public final boolean isPending() {
		return isFlagged();
	}

	public final Job getJob() {
		return this.job;
	}

	@NotNull
	public final WorkflowTransition getJobTransition() {
		return this.jobTransition;
	}

	@Nullable
	public final String getSignaturePath() {
		return this.signaturePath;
	}

	@Override
	@NotNull
	public String getItemId() {
		return this.itemId;
	}
}
