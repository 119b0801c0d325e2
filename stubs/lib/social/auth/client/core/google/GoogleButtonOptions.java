// Stands in for the social-login SDK's GoogleButtonOptions (an unidentified library, not served): how the
// Google sign-in button looks.
package social.auth.client.core.google;

public final class GoogleButtonOptions {
    private boolean rounded;

    public void setRounded(boolean rounded) {
        this.rounded = rounded;
    }
}
