/*
 * Parses one section from JSON: its columns as a RecordList, a section type and a column count.
 * The raw JSON is kept in the JsonModel base.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class Section3 extends JsonModel {
    private final int sectionType;

    public final int getSectionType() {
        return this.sectionType;
    }

    private final int columnCount;

    public final int getColumnCount() {
        return this.columnCount;
    }

    private final RecordList columns;

    public final RecordList getColumns() {
        return this.columns;
    }

    public Section3(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.columns = new RecordList(JsonHelper.INSTANCE.getJsonArray(json, "columns"));
        // section_type defaults to 0 and column_count to 4 when missing. column_count is read
        // apart from the columns array, so it need not match how many columns were parsed.
        this.sectionType = JsonHelper.INSTANCE.optInt(json, "section_type", 0);
        this.columnCount = JsonHelper.INSTANCE.optInt(json, "column_count", 4);
    }
}
