/*
 * Models a work profile tile whose position comes from JSON and whose company details come from a
 * nested "company" object. Each company getter reads one value from that Company and returns it
 * unchanged. The position feeds the BaseTile ordering contract.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import org.json.JSONObject;

public final class WorkProfile extends BaseTile<WorkProfile> {

    private final Company company;
    private final int position;

    public WorkProfile(JSONObject jsonObject) {
        super(jsonObject.toString());
        JsonHelper.INSTANCE.getString2(jsonObject, "identity");
        // Falling back to an empty JSONObject means the company field is never null, so the
        // getters below can call it without checks.
        company = new Company(JsonHelper.INSTANCE.optJsonObject(jsonObject, "company", new JSONObject()));
        // A missing "position" key defaults to 0.
        position = JsonHelper.INSTANCE.optInt(jsonObject, "position", 0);
    }

    public final String getCompanyName() {
        return company.getEmail();
    }

    public final String getCompanyId() {
        return company.getLogoUrl();
    }

    public final String getCompanyUrl() {
        return company.getName();
    }

    public final String getCompanyLocation() {
        return company.getPhone();
    }

    public final String getCompanyIndustry() {
        return company.getWeb();
    }

    public final String getCompanyDescription() {
        return company.getAbout();
    }

    public final Cover2 getCompanyDetails() {
        return company.getCover();
    }

    @Override
    public int getPosition() {
        return position;
    }
}
