/*
 * Holds a feature tree parsed from JSON, where each feature may carry sub-features, and answers
 * lookups and filtered views over it. Both filled constructors sort the entries by Feature's own
 * ordering, while flatten and the empty constructor keep insertion order. Lookups by id walk the
 * whole tree through flatten, whereas lookups by type look only one level below the top. The
 * visible view filters by a fixed whitelist of type names and the hidden flag, and withMoreGroup
 * builds on it to cap the list at five entries. The Object-typed contains, indexOf, lastIndexOf
 * and remove reject non-Feature arguments before touching the list.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.util.functional.Functional;
import io.aida.plato.functional.Predicate;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public final class FeatureList extends ArrayList<Feature> {

	static {
		new Companion(null);
	}
	
	public FeatureList() {
		super();
	}

	public FeatureList(@NotNull Collection<Feature> collection) {
		super(collection);
		// Sorting here means every list made from a filtered selection comes back ordered,
		// whatever order the source had.
		Collections.sort(this);
	}

	public FeatureList(@NotNull JSONArray features) {
		super();
		int size = features.length();
		for (int i = 0; i < size; i++) {
			JSONObject jsonObject = JsonHelper.INSTANCE.getJsonObjectAt(features, i);
			// A null or non-object element aborts the parse with an exception.
			if (jsonObject == null) {
				Intrinsics.throwNpe();
			}
			add(new Feature(jsonObject));
		}
		Collections.sort(this);
	}
	
	
	
	@Nullable public final Feature findById(@NotNull final String featureId) {
		// Searches depth first, parent before children, so when two features share an id the one
		// met first in that walk wins; the result is null if none matches.
		for (final Feature feature : flatten()) {
			if (Intrinsics.areEqual(feature.getId(), featureId)) {
				return feature;
			}
		}
		return null;
	}

	@Nullable
	public final Feature getFeature(String featureId) {
		return findById(featureId);
	}

	/**
	 * Checks each top-level feature, then its direct sub-features, before moving on; deeper levels
	 * are never searched, and the result is null when nothing matches.
	 */
	public final Feature findByName(@NotNull String featureName) {
		for (final Feature feature : this) {
			if (Intrinsics.areEqual(feature.getType(), featureName)) {
				return feature;
			} else {
				for (final Feature subFeature : feature.getSubFeatures()) {
					if (Intrinsics.areEqual(subFeature.getType(), featureName)) {
						return subFeature;
					}
				}
			}
		}
		return null;
	}
	
	@NotNull
	public final FeatureList flatten() {
		FeatureList flattenList = new FeatureList();
		for (final Feature feature : this) {
			addFlattened(flattenList, feature);
		}
		return flattenList;
	}
	
	/**
	 * Appends the feature and then each descendant recursively, giving a pre-order list.
	 */
	private final void addFlattened(FeatureList featureList, Feature feature) {
		featureList.add(feature);
		for (final Feature subFeature : feature.getSubFeatures()) {
			addFlattened(featureList, subFeature);
		}
	}
	
	@NotNull
	public final FeatureList withMoreGroup(@NotNull final LocalizedStrings localiser) {
		// Starts from the visible, sorted features, so hidden features and unlisted types never
		// count toward the limit.
		FeatureList list = getVisibleFeatures();
		// With more than five visible features, keep the first four and group the rest under "more"
		if (list.size() > 5) {
			// For example, seven visible features give the first four plus a group feature holding
			// the other three, five entries in all; exactly five visible features are returned
			// unchanged.
			FeatureList tempList = new FeatureList(list.subList(0, 4));
			FeatureList groupFeatures = new FeatureList(list.subList(4, list.size()));
			// The group wraps the remaining features and carries the label looked up under
			// feature_groups.labels.more; its URL config names FeatureGroup with empty Android
			// URLs.
			Feature groupFeature = new Feature("more", 4, "FeatureGroup", localiser.getString("feature_groups.labels.more"), groupFeatures, "", new UrlConfig(this.buildUrlJson("FeatureGroup", "", "")), false, new FeatureConfig(new JSONObject()));
			FeatureList resultList = tempList;
			// Appended after the sorting constructor has run, so the group always sits last
			// whatever its own ordering.
			resultList.add(groupFeature);
			list = resultList;
		} 
		return list;
	}
	
	/**
	 * Produces a JSON object with name, default_android_url and selected_android_url keys, the
	 * shape UrlConfig is built from here.
	 */
	@NotNull private final JSONObject buildUrlJson(String name, String defaultAndroidUrl, String selectedAndroidUrl) {
		JsonObjectBuilder objectBuilder = new JsonObjectBuilder();
		objectBuilder.putString("name", name);
		objectBuilder.putString("default_android_url", defaultAndroidUrl);
		objectBuilder.putString("selected_android_url", selectedAndroidUrl);
		return objectBuilder.getJson();
	}
	
	@NotNull
	public final FeatureList getVisibleFeatures() {
		final List tempList = Functional.select((Collection)this, new Predicate<Feature>() {
			@Override
			public final boolean test(Feature input) {
				Intrinsics.checkParameterIsNotNull(input, "input");
				// Keeps a feature only when it is not hidden and its type appears in featureNames,
				// so a new feature type stays out of this view until it is added to that list.
				return !(input.isHidden() || !FeatureList.getFeatureNames().contains(input.getType()));
			}
		});
		Intrinsics.checkExpressionValueIsNotNull(tempList, "Functional.select(this, \u2026\n            }\n        })");
		final FeatureList result = new FeatureList((Collection)tempList);
		return result;
	}

	@NotNull
	public final FeatureList getFlaggedFeatures() {
		final List tempList = Functional.select((Collection)this, new Predicate<Feature>() {
			@Override
			public final boolean test(Feature input) {
				Intrinsics.checkParameterIsNotNull(input, "input");
				// Keeps features whose type is listed in pollFeatureNames, which holds only Polls.
				return FeatureList.getPollFeatureNames().contains(input.getType());
			}
		});
		Intrinsics.checkExpressionValueIsNotNull(tempList, "Functional.select(this, \u2026\n            }\n        })");
		final FeatureList result = new FeatureList((Collection)tempList);
		return result;
	}

	@NotNull
	public final FeatureList getPollFeatures() {
		final List tempList = Functional.select((Collection)this, new Predicate<Feature>() {
			@Override
			public final boolean test(Feature input) {
				Intrinsics.checkParameterIsNotNull(input, "input");
				// Keeps exactly the features whose hidden flag is set.
				return input.isHidden();
			}
		});
		Intrinsics.checkExpressionValueIsNotNull(tempList, "Functional.select(this, \u2026\n            }\n        })");
		final FeatureList result = new FeatureList((Collection)tempList);
		return result;
	}

	/**
	 * Whitelist of type names that getVisibleFeatures accepts; matching uses equals, so it is
	 * exact and case-sensitive.
	 */
	private static final List<String> featureNames = Arrays.asList("Timeline", "Agenda", "EventCalendar", "Connect", "Speakers", "Organisations", "Blogs", "Faqs", "Gallery", "Sponsors", "Exhibitors", "Polls", "Social", "WebViews", "Info", "FeatureGroup", "Profile", "Spinwheel", "GreatHunt", "Assessments", "Surveys", "Leaderboard", "Presentations", "LearningModule", "Workforce", "Challenges", "Puzzle", "Forum", "Showcase", "ContainerMyEvents", "ContainerProfile", "Attendance", "Assistant", "MyNotifications", "CountdownTimer", "MyContacts", "MyCalendar", "OfflineContacts", "Chats");
	@NotNull
	public static final List getFeatureNames() {
		return featureNames;
	}

	private static final List<String> pollFeatureNames = Arrays.asList("Polls");
	@NotNull
	public static final List getPollFeatureNames() {
		return pollFeatureNames;
	}

	// Standings show with the leaderboard
	public final boolean isStandingEnabled() {
		// findByName searches only the top level and direct sub-features, and ignores the hidden
		// flag.
		return findByName("Leaderboard") != null;
	}

	public boolean containsFeature(Feature element) {
		return super.contains(element);
	}

	public int indexOfFeature(Feature element) {
		return super.indexOf(element);
	}

	public int lastIndexOfFeature(Feature element) {
		return super.lastIndexOf(element);
	}

	public final boolean contains(final Object element) {
		// Arguments that are not Feature instances, null included, return false without consulting
		// the backing list.
		if (!(element instanceof Feature)) {
			return false;
		}
		return containsFeature((Feature) element);
	}

	public int count() {
		return super.size();
	}

	public final int indexOf(final Object element) {
		if (!(element instanceof Feature)) {
			return -1;
		}
		return indexOfFeature((Feature) element);
	}

	public final int lastIndexOf(final Object element) {
		if (!(element instanceof Feature)) {
			return -1;
		}
		return lastIndexOfFeature((Feature) element);
	}

	public boolean removeFeature(Feature element) {
		return super.remove(element);
	}

	public final boolean remove(final Object element) {
		if (!(element instanceof Feature)) {
			return false;
		}
		return removeFeature((Feature) element);
	}

	@Override
	public final int size() {
		// count reads ArrayList's own size, so routing size through it does not call back into
		// this override.
		return count();
	}


	public static final class Companion {
		private Companion() {}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}
}
