package io.aida.plato.activities.navigation;

/**
 * Has no fields, so subscribers cannot tell which feature it concerns.
 */
public final class ReadNotificationEvent {
    // The feature id is accepted but not kept.
    public ReadNotificationEvent(String featureId) {
    }
}
