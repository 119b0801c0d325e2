/*
 * Has no data; NavigationActivity posts it on the EventBus to request a rate prompt.
 */
package io.aida.plato.activities.navigation;

public final class RatePromptEvent {
}
