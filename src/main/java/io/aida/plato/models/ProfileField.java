/*
 * Describes one profile or registration form field parsed from JSON: a name, mandatory,
 * user-editable and visible flags, and a RegistrationConfig. The is... name predicates compare the
 * name with fixed keys such as "first_name" or "email". getLabel turns a handful of known names
 * into display labels and falls back to the raw name. isRequired and hasRegistrationConfig read
 * the registration config's mandatory flag, while isMandatory reads the field's own flag, and
 * FieldList filters on these flags.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.json.JsonHelper;
import org.json.JSONObject;

public final class ProfileField extends JsonModel {

    private final String name ;

    private final boolean mandatory ;

    private final boolean userEditable;

    private final boolean visible;

    private final RegistrationConfig registrationConfig;

    public final RegistrationConfig getRegistrationConfig() {
        return this.registrationConfig;
    }

    public final boolean isAbout() {
        return Intrinsics.areEqual((Object) this.name, (Object) "about");
    }

    public final boolean isCompany() {
        return Intrinsics.areEqual((Object) this.name, (Object) "company");
    }

    public final boolean isDateOfBirth() {
        return Intrinsics.areEqual((Object) this.name, (Object) "date_of_birth");
    }

    public final boolean isDesignation() {
        return Intrinsics.areEqual((Object) this.name, (Object) "designation");
    }

    public final boolean isEmail() {
        return Intrinsics.areEqual((Object) this.name, (Object) "email");
    }

    public final boolean isExternalId() {
        return Intrinsics.areEqual((Object) this.name, (Object) "external_id");
    }

    public final boolean isFirstName() {
        return Intrinsics.areEqual((Object) this.name, (Object) "first_name");
    }

    public final boolean isHomeLocation() {
        return Intrinsics.areEqual((Object) this.name, (Object) "home_location");
    }

    /**
     * Delegates to isImage, matching the name "image".
     */
    public final boolean isProfilePhoto() {
        return isImage();
    }

    public final boolean isImage() {
        return Intrinsics.areEqual((Object) this.name, (Object) "image");
    }

    public final boolean isLastName() {
        return Intrinsics.areEqual((Object) this.name, (Object) "last_name");
    }

    public final boolean isMandatory() {
        return this.mandatory;
    }

    /**
     * Returns the same value as isRequired: the registration config's mandatory flag.
     */
    public final boolean hasRegistrationConfig() {
        return this.registrationConfig.isMandatory();
    }

    public final boolean isPhone() {
        return Intrinsics.areEqual((Object) this.name, (Object) "phone");
    }

    public final boolean isLocationIds() {
        return Intrinsics.areEqual((Object) this.name, (Object) "location_ids");
    }

    public final boolean isStatus() {
        return Intrinsics.areEqual((Object) this.name, (Object) "status");
    }

    public final boolean isUserEditable() {
        return this.userEditable;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * Only first_name, last_name, email, phone, external_id, designation and company get a fixed
     * label. For example, "first_name" gives "First Name", while "about" or "date_of_birth" is
     * returned unchanged.
     */
    public final String getLabel() {
        String label;
        if(this.isFirstName()) {
            label = "First Name";
        } else if(this.isLastName()) {
            label = "Last Name";
        } else if(this.isEmail()) {
            label = "Email";
        } else if(this.isPhone()) {
            label = "Phone";
        } else if(this.isExternalId()) {
            label = "External Id";
        } else if(this.isDesignation()) {
            label = "Designation";
        } else if(this.isCompany()) {
            label = "Company";
        } else {
            label = this.name;
        }

        return label;
    }

    public final String getKey() {
        return getName();
    }

    public final boolean isRequired() {
        return this.registrationConfig.isMandatory();
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Both id and name must be present as non-null strings, or NullPointerException is thrown.
     */
    public ProfileField(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        String value = JsonHelper.INSTANCE.getString2(json, "id");
        if(value == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        value = JsonHelper.INSTANCE.getString2(json, "name");
        if(value == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        this.name = value;
        // mandatory defaults to false, while user_editable and visible default to true, so a field
        // with no flags is optional, editable and shown.
        this.mandatory = JsonHelper.INSTANCE.optBoolean(json, "mandatory", false);
        this.userEditable = JsonHelper.INSTANCE.optBoolean(json, "user_editable", true);
        this.visible = JsonHelper.INSTANCE.optBoolean(json, "visible", true);
        // A missing registration_config yields a config built from an empty object, so
        // registrationConfig is never null and callers of getRegistrationConfig need no null
        // check.
        this.registrationConfig = new RegistrationConfig(JsonHelper.INSTANCE.optJsonObject(json, "registration_config", new JSONObject()));
    }
}
