/*
 * A typed ArrayList of ProfileField, built from a JSON array with one field per element, plus
 * filtered views for forms. The Object-typed contains, indexOf, lastIndexOf and remove overrides
 * give not-found results for arguments that are not a ProfileField, and otherwise pass through to
 * the ArrayList versions. Each filter method returns a new FieldList in the original order and
 * leaves this one unchanged.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;

import io.aida.plato.util.json.JsonHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public final class FieldList extends ArrayList<ProfileField> {
    public boolean containsField(ProfileField field) {
        return super.contains(field);
    }

    public int size5() {
        return super.size();
    }

    public int indexOfField(ProfileField field) {
        return super.indexOf(field);
    }

    public int lastIndexOfField(ProfileField field) {
        return super.lastIndexOf(field);
    }

    @Override
    public final boolean contains(Object x) {
        return x instanceof ProfileField ? this.containsField((ProfileField)x) : false;
    }

    @Override
    public final int indexOf(Object x) {
        return x instanceof ProfileField ? this.indexOfField((ProfileField)x) : -1;
    }

    @Override
    public final int lastIndexOf(Object x) {
        return x instanceof ProfileField ? this.lastIndexOfField((ProfileField)x) : -1;
    }

    @Override
    public final boolean remove(Object x) {
        return x instanceof ProfileField ? this.removeField((ProfileField)x) : false;
    }

    @Override
    public final int size() {
        return this.size5();
    }

    public FieldList() {
    }

    /**
     * Each element must come back from getJsonObjectAt as non-null. A null throws
     * NullPointerException and stops construction.
     */
    public FieldList(JSONArray post) {
        super();
        Intrinsics.checkParameterIsNotNull(post, "post");
        int length = post.length();

        for(int i = 0; i < length; ++i) {
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            if(object == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            this.add(new ProfileField(object));
        }

    }

    public final FieldList getFields() {
        return this;
    }

    /**
     * Gives the same result as getMandatoryVisibleFields: the fields flagged both mandatory and
     * visible.
     */
    public final FieldList getMandatoryFields() {
        return getMandatoryVisibleFields();
    }

    /**
     * Keeps fields whose registration config is visible, dropping image, home_location, about and
     * location_ids by name. The field's mandatory flag is not consulted.
     */
    public final FieldList getOptionalFields() {
        FieldList optionalFields = new FieldList();

        for(ProfileField field : this) {
            if(!field.isImage() && !field.isHomeLocation() && !field.isAbout() && !field.isLocationIds() && field.getRegistrationConfig().isVisible()) {
                optionalFields.add(field);
            }
        }

        return optionalFields;
    }

    /**
     * Works like getOptionalFields but also drops first_name, last_name and date_of_birth. For
     * example, a visible company field stays while a visible first_name does not.
     */
    public final FieldList getExtraFields() {
        FieldList extraFields = new FieldList();

        for(ProfileField field : this) {
            if(!field.isImage() && !field.isFirstName() && !field.isLastName() && !field.isDateOfBirth() && !field.isHomeLocation() && !field.isAbout() && !field.isLocationIds() && field.getRegistrationConfig().isVisible()) {
                extraFields.add(field);
            }
        }

        return extraFields;
    }

    /**
     * Checks the field's own mandatory and visible flags, not its registration config.
     */
    public final FieldList getMandatoryVisibleFields() {
        FieldList mandatoryVisibleFields = new FieldList();

        for(ProfileField field : this) {
            if(field.isMandatory() && field.isVisible()) {
                mandatoryVisibleFields.add(field);
            }
        }

        return mandatoryVisibleFields;
    }

    public boolean removeField(ProfileField field) {
        return super.remove(field);
    }
}
