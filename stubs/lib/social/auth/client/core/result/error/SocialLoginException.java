// Stands in for the social-login SDK's SocialLoginException (an unidentified library, not served): a sign-in
// that was cancelled or failed.
package social.auth.client.core.result.error;

public class SocialLoginException extends Exception {
    public SocialLoginException(String message) {
        super(message);
    }
}
