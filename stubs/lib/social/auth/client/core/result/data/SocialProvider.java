// Stands in for the social-login SDK's SocialProvider (an unidentified library, not served): the sign-in
// providers the app offers.
package social.auth.client.core.result.data;

public enum SocialProvider {
    FACEBOOK, TWITTER, GOOGLE
}
