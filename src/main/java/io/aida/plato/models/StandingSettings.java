package io.aida.plato.models;

// Whether the users' standings (ranks from points) are shown; they come with gamification
public final class StandingSettings {
    private final boolean enabled;

    public StandingSettings(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
