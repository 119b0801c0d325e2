package io.aida.plato.feature;

// A store of a feature's data: the feature loaders (one stored blob) and the record stores (user records).
public interface BaseFeatureRepository<T> {

    // Fetches pages of a list without storing them.
    interface RemoteFetcher<T> extends io.aida.plato.content.base.RemoteFetcher<T> {
    }

    T save(T item);

    default T getCached() {
        throw new UnsupportedOperationException(getClass().getName() + " keeps no single stored item");
    }

    default void load(ResultCallback<T> callback) {
        throw new UnsupportedOperationException(getClass().getName() + " does not fetch a single item");
    }

    default T update(String json) {
        throw new UnsupportedOperationException(getClass().getName() + " keeps no single stored item");
    }
}
