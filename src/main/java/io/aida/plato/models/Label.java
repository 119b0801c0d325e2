/*
 * Holds a label's name, value and two colour strings read from JSON. It supplies the text to
 * display, falling back to a localized placeholder when the value is empty.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonHelper;

public final class Label extends JsonModel {

    //region: Member variables

    private final String backgroundColor;
    private final String name;
    private final String textBackground;
    private final String value;

    //endregion

    //region: Constructor

    public Label(@NotNull JSONObject json) {
        super(json.toString());

        // name and value are read without defaults and may be null, while the two colours default
        // to empty strings.
        this.name = JsonHelper.INSTANCE.getString2(json, "name");
        this.value = JsonHelper.INSTANCE.getString2(json, "value");
        this.backgroundColor = JsonHelper.INSTANCE.optString(json, "background_color", "");
        this.textBackground = JsonHelper.INSTANCE.optString(json, "text_background", "");
    }

    //endregion

    //region: Accessors

    public final String getDisplayValue(@NotNull LocalizedStrings localiser) {
        String job_labels_no_data;
        // When StringUtils.isEmpty reports the value as empty, the localized string under
        // job.labels.no_data is shown instead. Otherwise the stored value is returned unchanged.
        if (StringUtils.isEmpty(this.value)) {
            job_labels_no_data = localiser.getString("job.labels.no_data");
        } else {
            String str = this.value;
            if (str == null) {
                throw new NullPointerException();
            }
            job_labels_no_data = str;
        }
        return job_labels_no_data;
    }

    public final String getBackgroundColor() {
        return this.backgroundColor;
    }
    public final String getName() {
        return this.name;
    }

    public final String getTitle() {
        // Returns the same name as getName.
        return getName();
    }

    public final String getTextColor() {
        // The text colour is taken from text_background.
        return getTextBackground();
    }

    public final String getTextBackground() {
        return this.textBackground;
    }

    //endregion
}
