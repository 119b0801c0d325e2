package io.aida.plato.activities.navigation;

/**
 * Has no fields, so subscribers learn only that it was posted.
 */
public final class FeatureIdEvent {
    // The feature id is accepted but not kept.
    public FeatureIdEvent(String featureId) {
    }
}
