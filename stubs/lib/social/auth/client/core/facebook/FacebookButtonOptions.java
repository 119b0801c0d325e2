// Stands in for the social-login SDK's FacebookButtonOptions (an unidentified library, not served): how the
// Facebook sign-in button looks.
package social.auth.client.core.facebook;

public final class FacebookButtonOptions {
    public enum ButtonType {
        Normal
    }

    private boolean showIcon;
    private boolean showLabel;
    private boolean loggedInStateEnabled;
    private ButtonType buttonType = ButtonType.Normal;

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    public void setLoggedInStateEnabled(boolean loggedInStateEnabled) {
        this.loggedInStateEnabled = loggedInStateEnabled;
    }

    public void setButtonType(ButtonType buttonType) {
        this.buttonType = buttonType;
    }
}
