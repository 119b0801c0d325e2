/*
 * Describes one app feature, read from JSON or built from values: id, type, position, name, color,
 * hidden flag, icon, nested sub-features, cover and config. Features sort by position through
 * compareTo. createFragment turns the exact type string into the matching DataLoader for the
 * feature's id and level. FeatureFactory supplies an empty feature and builds the JSON text that
 * the value constructor hands to the JsonModel base, using the same keys the JSON constructor
 * reads.
 */
package io.aida.plato.models;

import kotlin.text.StringsKt;
import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.feature.Assessments;
import io.aida.plato.feature.BlogRepository;
import io.aida.plato.feature.ConnectFeed;
import io.aida.plato.feature.Events;
import io.aida.plato.feature.ExhibitorFeature;
import io.aida.plato.feature.FaqFeature;
import io.aida.plato.feature.FeatureService;
import io.aida.plato.feature.ForumRepository;
import io.aida.plato.feature.GalleryFeature;
import io.aida.plato.feature.InfoFeature;
import io.aida.plato.feature.PollsService;
import io.aida.plato.feature.PresentationFeature;
import io.aida.plato.feature.PuzzlesFeed;
import io.aida.plato.feature.Sessions;
import io.aida.plato.feature.SocialFeed;
import io.aida.plato.feature.SpeakerFeature;
import io.aida.plato.feature.SpinWheelLoader;
import io.aida.plato.feature.SurveyFeature;
import io.aida.plato.feature.TimelineItemsFeed;
import io.aida.plato.feature.WebViewsFeature;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;

import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Feature extends JsonModel implements Comparable<Feature> {

    /**
     * The one shared factory, made through the marker constructor because FeatureFactory's
     * no-argument constructor is private.
     */
    public static final FeatureFactory FACTORY = new FeatureFactory(null);
    /**
     * Passed to every loader that createFragment builds. The value constructor rejects null and
     * the empty feature uses a blank id, so only the JSON constructor can leave it null.
     */
    private final String id;
    /**
     * Sort key for compareTo; buildJson writes it as "position".
     */
    private final int position;
    /**
     * Read from "feature_type" and matched exactly, case included, by isType and so by
     * createFragment.
     */
    private final String type;
    private final String name;
    /**
     * Nested features; buildJson casts each element to Feature and writes it into "sub_features".
     */
    private final FeatureList subFeatures;
    private final String color;
    private final Cover2 cover;
    /**
     * isIconType compares its name without regard to case, and buildJson re-parses its string form
     * as JSON.
     */
    private final UrlConfig icon;
    private final boolean hidden;

    /**
     * Lets FeatureFactory.empty reach the private no-argument constructor; the marker value is
     * ignored.
     */
    public Feature(DefaultConstructorMarker marker) {
        this();
    }

  /**
   * Filled from the "config" key by the JSON constructor; buildJson does not write it, so it is
   * absent from the value constructor's base JSON.
   */
  private final FeatureConfig config;


    /**
     * Empty feature: blank strings, position 0, not hidden. Icon, config, sub-features and cover
     * are built from empty JSON, so their getters return objects rather than null.
     */
    private Feature() {
        super("");
        this.id = "";
        this.position = 0;
        this.type = "";
        this.name = "";
        this.color = "";
        this.hidden = false;
        this.icon = new UrlConfig(new JSONObject());
        this.config = new FeatureConfig(new JSONObject());
        this.subFeatures = new FeatureList(new JSONArray());
        this.cover = new Cover2(new JSONArray());
    }

    /**

     Function name: Feature
     Function description: construct the feature object
     Input parameters: id -> String, the feature id
     position -> int, the position
     type -> String, the type of feature
     name -> String, the name of the feature
     subFeatures -> FeatureList, a list of the sub feautes
     color -> String, the color
     icon -> UrlConfig, the icon
     hidden -> a boolean to determine if the feature is hidden
     featureConfig -> FeatureConfig, the feature configuration
     Output parameters: None
     */
    public Feature(String id, int position, String type, String name, FeatureList subFeatures, String color,
                   UrlConfig icon, boolean hidden, FeatureConfig featureConfig) {
        // The base JSON is rebuilt from the arguments inside the super call, before the Kotlin
        // null checks below. A null icon or subFeatures therefore fails inside buildJson,
        // surfacing as a RuntimeException, before any check runs.
        super(FeatureFactory.toJson(FACTORY, id, position, type, name, color, hidden, icon, subFeatures).toString());
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(subFeatures, "subFeatures");
        Intrinsics.checkParameterIsNotNull(color, "color");
        Intrinsics.checkParameterIsNotNull(icon, "icon");
        Intrinsics.checkParameterIsNotNull(featureConfig, "featureConfig");
        this.id = id;
        this.position = position;
        this.type = type;
        this.name = name;
        this.subFeatures = subFeatures;
        this.color = color;
        this.icon = icon;
        this.hidden = hidden;
        this.config = featureConfig;
        // This path takes no cover argument, so the cover always starts from an empty array.
        this.cover = new Cover2(new JSONArray());

    }


    //region Getters

    /**

     Function name: getId
     Function description: getter for the id
     Input parameters: None
     Output parameters: String, the feature id
     */
    public final String getId() {
        return this.id;
    }

    /**

     Function name: getType
     Function description: getter for the type
     Input parameters: None
     Output parameters: String -> type, the feature type
     */
    public final String getType() {
        return this.type;
    }

    /**

     Function name: getName
     Function description: a getter for the feature name
     Input parameters: None
     Output parameters: String, the feature name
     */
    public final String getName() {
        return this.name;
    }

    /**

     Function name: getSubFeatures
     Function description: getter for the subfeatures
     Input parameters: None
     Output parameters: FeatureList -> the subfeatures list
     */
    public final FeatureList getSubFeatures() {
        return this.subFeatures;
    }

    /**

     Function name: getColor
     Function description: a getter for the color
     Input parameters: None
     Output parameters: String -> the feature color
     */
    public final String getColor() {
        return this.color;
    }

    /**

     Function name: hasCover
     Function description: a flag to determine if there is a cover or not
     Input parameters: None
     Output parameters: boolean -> is cover empty or not?
     */
    public final boolean hasCover() {
        // Just the inverse of Cover2.isEmptyCover; what counts as empty is decided in Cover2.
        return !this.cover.isEmptyCover();
    }

    /**

     Function name: isHidden
     Function description: a flag to indicate if the feature is hidden or not
     Input parameters: None
     Output parameters: boolean -> is hidden or not
     */
    public final boolean isHidden() {
        return this.hidden;
    }

    /**

     Function name: getIcon
     Function description: a getter for the icon
     Input parameters: None
     Output parameters: UrlConfig -> the icon
     */
    public final UrlConfig getIcon() {
        return this.icon;
    }

    @Override
    public final int compareTo(Feature another) {
        Intrinsics.checkParameterIsNotNull(another, "another");
        // Ascending by position. Positions 3 and 7 give -4, so the position-3 feature sorts first;
        // equal positions give 0.
        return this.position - another.position;
    }

    public final FeatureConfig getConfig() {
        return this.config;
    }

    public final Cover2 getCover() {
        return this.cover;
    }

    //endregion


    /**

     Function name: createFragment
     Function description: createFragment a data loader based on the type of feature
     Input parameters: context -> Context
     level -> level
     Output parameters: DataLoader<?> -> return a data loader
     */
    public final DataLoader<?> createFragment(Context context, OrganisationLevel level) {
        // The type is tested against a fixed chain of names in order, using the exact,
        // case-sensitive isType. Every loader built gets the same context, this feature's id and
        // the level.
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");

        // Each branch re-reads id and calls throwNpe when it is null, so a JSON-built feature with
        // a null id throws a NullPointerException instead of returning a loader.
        if (this.isType("Info")) {

            String id = this.id;

            if (id != null) {
                return new InfoFeature(context, id, level);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }

        } else {

            if (this.isType("Timeline")) {

                String id = this.id;

                if (id != null) {
                    return new TimelineItemsFeed(context, id, level);
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }

            } else {

                if (this.isType("Blogs")) {

                    String id = this.id;

                    if (id != null) {
                        return new BlogRepository(context, id, level);
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                } else {

                    if (this.isType("Faqs")) {

                        String id = this.id;

                        if (id != null) {
                            return new FaqFeature(context, id, level);
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }

                    } else {

                        if (this.isType("Gallery")) {

                            String id = this.id;

                            if (id != null) {
                                return new GalleryFeature(context, id, level);
                            } else {
                                Intrinsics.throwNpe();
                                throw null;
                            }

                        } else {

                            // The "Sponsors" type is served by the general FeatureService loader.
                            if (this.isType("Sponsors")) {

                                String id = this.id;

                                if (id != null) {
                                    return new FeatureService(context, id, level);
                                } else {
                                    Intrinsics.throwNpe();
                                    throw null;
                                }

                            } else {

                                if (this.isType("Exhibitors")) {

                                    String id = this.id;

                                    if (id != null) {
                                        return new ExhibitorFeature(context, id, level);
                                    } else {
                                        Intrinsics.throwNpe();
                                        throw null;
                                    }

                                } else {

                                    if (this.isType("Polls")) {

                                        String id = this.id;

                                        if (id != null) {
                                            return new PollsService(context, id, level);
                                        } else {
                                            Intrinsics.throwNpe();
                                            throw null;
                                        }

                                    } else {

                                        if (this.isType("WebViews")) {

                                            String id = this.id;

                                            if (id != null) {
                                                return new WebViewsFeature(context, id, level);
                                            } else {
                                                Intrinsics.throwNpe();
                                                throw null;
                                            }

                                        } else {

                                            // "Profile" and "FeatureGroup" have no loader here and
                                            // return null, as do unmatched types further down, so
                                            // callers must handle a null result.
                                            if (this.isType("Profile")) {

                                                return null;

                                            } else {

                                                if (this.isType("FeatureGroup")) {
                                                    return null;
                                                } else {

                                                    // "Agenda" maps to Sessions, and "EventCalendar"
                                                    // just below maps to Events.
                                                    if (this.isType("Agenda")) {

                                                        String id = this.id;

                                                        if (id != null) {
                                                            return new Sessions(context, id, level);
                                                        } else {
                                                            Intrinsics.throwNpe();
                                                            throw null;
                                                        }

                                                    } else {

                                                        if (this.isType("EventCalendar")) {

                                                            String id = this.id;

                                                            if (id != null) {
                                                                return new Events(context, id, level);
                                                            } else {
                                                                Intrinsics.throwNpe();
                                                                throw null;
                                                            }

                                                        } else {

                                                            if (this.isType("Connect")) {

                                                                String id = this.id;

                                                                if (id != null) {
                                                                    return new ConnectFeed(context, id, level);
                                                                } else {
                                                                    Intrinsics.throwNpe();
                                                                    throw null;
                                                                }

                                                            } else {

                                                                if (this.isType("Speakers")) {

                                                                    String id = this.id;

                                                                    if (id != null) {
                                                                        return new SpeakerFeature(context, id, level);
                                                                    } else {
                                                                        Intrinsics.throwNpe();
                                                                        throw null;
                                                                    }

                                                                } else {

                                                                    // The match is exact, so only "Spinwheel" reaches
                                                                    // this loader; "SpinWheel" falls through to the
                                                                    // final null.
                                                                    if (this.isType("Spinwheel")) {

                                                                        String id = this.id;

                                                                        if (id != null) {
                                                                            return new SpinWheelLoader(context, id, level);
                                                                        } else {
                                                                            Intrinsics.throwNpe();
                                                                            throw null;
                                                                        }

                                                                    } else {

                                                                        if (this.isType("Assessments")) {

                                                                            String id = this.id;

                                                                            if (id != null) {
                                                                                return new Assessments(context, id, level);
                                                                            } else {
                                                                                Intrinsics.throwNpe();
                                                                                throw null;
                                                                            }

                                                                        } else {

                                                                            if (this.isType("Surveys")) {

                                                                                String id = this.id;

                                                                                if (id != null) {
                                                                                    return new SurveyFeature(context, id, level);
                                                                                } else {
                                                                                    Intrinsics.throwNpe();
                                                                                    throw null;
                                                                                }

                                                                            } else {

                                                                                if (this.isType("Social")) {

                                                                                    String id = this.id;

                                                                                    if (id != null) {
                                                                                        return new SocialFeed(context, id, level);
                                                                                    } else {
                                                                                        Intrinsics.throwNpe();
                                                                                        throw null;
                                                                                    }

                                                                                } else {

                                                                                    if (this.isType("Presentations")) {

                                                                                        String id = this.id;

                                                                                        if (id != null) {
                                                                                            return new PresentationFeature(context, id, level);
                                                                                        } else {
                                                                                            Intrinsics.throwNpe();
                                                                                            throw null;
                                                                                        }


                                                                                    } else {

                                                                                        if (this.isType("Forum")) {

                                                                                            String id = this.id;

                                                                                            if (id != null) {
                                                                                                return new ForumRepository(context, id, level);
                                                                                            } else {
                                                                                                Intrinsics.throwNpe();
                                                                                                throw null;
                                                                                            }


                                                                                        } else {

                                                                                            if (this.isType("Puzzle")) {

                                                                                                String id = this.id;

                                                                                                if (id != null) {
                                                                                                    return new PuzzlesFeed(context, id, level);
                                                                                                } else {
                                                                                                    Intrinsics.throwNpe();
                                                                                                    throw null;
                                                                                                }

                                                                                            } else {
                                                                                                // Any other type returns null, including the blank
                                                                                                // type of the empty feature.
                                                                                                return null;
                                                                                            }

                                                                                        }

                                                                                    }

                                                                                }

                                                                            }

                                                                        }

                                                                    }

                                                                }

                                                            }

                                                        }

                                                    }

                                                }

                                            }

                                        }

                                    }

                                }

                            }

                        }

                    }

                }

            }

        }
    }

    /**

     Function name: isType
     Function description: a function that determines if the type is of type x or nto
     Input parameters: type -> String, a string type to compare with
     Output parameters: boolean -> true if the type is of the same type or not
     */
    public final boolean isOfType(String type) {
        // Forwards to isType, so it uses the same exact, case-sensitive comparison.
        return isType(type);
    }

    public final boolean isType(String type) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        // areEqual copes with a null field, so a feature whose type is null returns false here
        // instead of throwing.
        return Intrinsics.areEqual((Object) this.type, (Object) type);
    }

    /**

     Function name: isIconType
     Function description: a method to compare the icon name with type
     Input parameters: type -> String, the type to compare with
     Output parameters: boolean -> the result of comparing the icon name with the input type
     */
    public final boolean isIconType(String type) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        // Unlike isType, this ignores case: an icon named "Home" matches "home". A null icon name
        // gives false.
        return StringsKt.equals(this.icon.getName(), type, true);
    }


    /**
     * Builds the shared empty feature and the base JSON for the value constructor. Only the
     * FACTORY instance is created, through the marker constructor.
     */
    public static final class FeatureFactory {

        public final Feature empty() {
            return new Feature((DefaultConstructorMarker) null);
        }

        /**
         * A static bridge into buildJson. The value constructor must build its base JSON inside
         * the super call, before the instance exists, so it calls this with FACTORY.
         */
        public static final JSONObject toJson(FeatureFactory factory, String id, int position, String type, String name,
                                              String color, boolean hidden, UrlConfig icon, FeatureList subFeatures) {
            return factory.buildJson(id, position, type, name, color, hidden, icon, subFeatures);
        }

        private FeatureFactory() {
        }

        /**
         * Writes the keys that the JSON constructor reads back, so a value-built feature can be
         * rebuilt from its JSON text. Config and cover are not written, so a rebuilt feature gets
         * them from empty input.
         */
        private final JSONObject buildJson(String id, int position, String type, String name, String color,
                                           boolean hidden, UrlConfig icon, FeatureList subFeatures) {
            try {

                JsonObjectBuilder objectBuilder = new JsonObjectBuilder();
                objectBuilder.putString("id", id);
                objectBuilder.putInt("position", position);
                objectBuilder.putString("feature_type", type);
                objectBuilder.putString("name", name);
                objectBuilder.putString("color", color);
                objectBuilder.putBoolean("hidden", Boolean.valueOf(hidden));


                // The icon's string form is parsed back into a JSONObject, so it must be valid
                // JSON text; a parse error is rethrown below.
                objectBuilder.putObject("icon", new JSONObject(icon.toString()));

                JsonArrayBuilder arrayBuilder = new JsonArrayBuilder();

                // Each sub-feature is written by parsing its own JSON text, so whole nested trees
                // are copied, in list order.
                Iterator iterator = subFeatures.iterator();

                while (iterator.hasNext()) {
                    JsonModel fm = (Feature) iterator.next();

                    arrayBuilder.addObject(new JSONObject(fm.toString()));

                }

                objectBuilder.putArray("sub_features", arrayBuilder.getArray());
                return objectBuilder.getJson();

            } catch (Exception e) {
                // Any failure, whether a checked JSON exception or a runtime one, surfaces as an
                // unchecked RuntimeException that wraps the cause.
                throw new RuntimeException(e);
            }
        }

        public FeatureFactory(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**

     Function name: Feature
     Function description: create the feature object from json
     Input parameters: json -> JSONObject
     Output parameters: None
     */
    public Feature(JSONObject json) {
        // As in the other constructors, super calls json.toString before the null check, so a null
        // json fails there first.
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.id = JsonHelper.INSTANCE.getString2(json, "id");
        // position defaults to 0 and hidden to false when missing. icon and config fall back to
        // empty objects, so those two are never built from null.
        this.position = JsonHelper.INSTANCE.optInt(json, "position", 0);
        this.type = JsonHelper.INSTANCE.getString2(json, "feature_type");
        this.name = JsonHelper.INSTANCE.getString2(json, "name");
        this.color = JsonHelper.INSTANCE.getString2(json, "color");
        this.hidden = JsonHelper.INSTANCE.optBoolean(json, "hidden", false);
        this.subFeatures = new FeatureList(JsonHelper.INSTANCE.getJsonArray(json, "sub_features"));
        this.cover = new Cover2(JsonHelper.INSTANCE.getJsonArray(json, "cover"));
        this.icon = new UrlConfig(JsonHelper.INSTANCE.optJsonObject(json, "icon", new JSONObject()));
        this.config = new FeatureConfig(JsonHelper.INSTANCE.optJsonObject(json, "config", new JSONObject()));
    }
}
