/*
 * Parses one location from JSON into title, address, optional coordinates, a required id and a
 * check-in flag. The query methods derive display choices from these: a map needs both
 * coordinates, details need an address, and check-in follows can_checkin.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class LocationItem extends JsonModel {
	private final String title;
	private final String address;
	private final Double lat;
	private final Double lng;
	private final boolean canCheckin;
	private final String id;


	public LocationItem(@NotNull JSONObject jsonObject) {

		super(jsonObject.toString());
		this.title = JsonHelper.INSTANCE.getString(jsonObject, "title");
		this.address = JsonHelper.INSTANCE.getString(jsonObject, "address");
		// Coordinates stay null when absent, so hasCoordinates can tell a missing value apart from
		// 0.0.
		this.lat = JsonHelper.INSTANCE.getDoubleOrNull(jsonObject, "lat");
		this.lng = JsonHelper.INSTANCE.getDoubleOrNull(jsonObject, "lng");
		String parsedId = JsonHelper.INSTANCE.getString(jsonObject, "id");
		// Without an id the constructor throws, which keeps getId non-null.
		if (parsedId == null) {
			Intrinsics.throwNpe();
		}

		this.id = parsedId;
		new LocationList3(JsonHelper.INSTANCE.getJsonArray(jsonObject, "beacons"));


		// can_checkin is false unless the JSON sets it.
		this.canCheckin = JsonHelper.INSTANCE.optBoolean(jsonObject, "can_checkin", false);
		new PostList(JsonHelper.INSTANCE.getJsonArray(jsonObject, "notifications"));


	}
	
	@Nullable
	public final Double getLat() {
		return this.lat;
	}
	
	@Nullable
	public final Double getLng() {
		return this.lng;
	}
	
	public final boolean hasAddress() {
		return StringUtils.isNotEmpty(this.address);
	}
	
	public final boolean hasCoordinates() {
		// Both lat and lng are needed; one alone does not count.
		return this.lat != null && this.lng != null;
	}
	
	@NotNull
	public final String getId() {
		return this.id;
	}
	
	@Nullable
	public final String getTitle() {
		return this.title;
	}
	
	// A location can be shown on a map when it has coordinates, and in detail when it has an address
	public final boolean canShowMap() {
		return hasCoordinates();
	}

	public final boolean canShowDetails() {
		return hasAddress();
	}

	public final boolean canCheckin() {
		return this.canCheckin;
	}
	
	@Nullable
	public final String getAddress() {
		return this.address;
	}
}
