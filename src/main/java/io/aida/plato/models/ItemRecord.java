/*
 * Parses a flagged record from JSON, keeping the raw text in the parent and exposing item_id as
 * the record's required item id.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class ItemRecord extends FlaggedItem {
	private final String itemId;

	public ItemRecord(@NotNull JSONObject jsonObject) {
		super(jsonObject.toString());
		JsonHelper.INSTANCE.getString(jsonObject, "user_id");

		String parsedItemId = JsonHelper.INSTANCE.getString(jsonObject, "item_id");
		// Without item_id the constructor throws.
		if (parsedItemId == null) {
			Intrinsics.throwNpe();
		}
		this.itemId = parsedItemId;
	}

	@Override
	@NotNull
	public String getItemId() {
		return this.itemId;
	}
}
