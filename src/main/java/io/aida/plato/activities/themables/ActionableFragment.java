package io.aida.plato.activities.themables;

import io.aida.plato.feature.Callback;

/**
 * A fragment whose modal screen acts on what the fragment holds (e.g. the participants picked for a chat):
 * size() is the number of items it holds, load() carries out the action and reports on the callback.
 */
public interface ActionableFragment {
    int size();

    void load(Callback<Object> callback);
}
