/*
 * Holds one search string, which must be non-null at construction, and exposes it unchanged.
 */
package io.aida.plato.activities.agenda;

import kotlin.jvm.internal.Intrinsics;

public final class SearchQuery {
    private final String searchText;

    public SearchQuery(String searchText) {
        Intrinsics.checkParameterIsNotNull(searchText, "searchText");
        this.searchText = searchText;
    }

    public final String getSearchText() {
        return this.searchText;
    }
}
