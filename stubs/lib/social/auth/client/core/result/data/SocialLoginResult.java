// Stands in for the social-login SDK's SocialLoginResult (an unidentified library, not served): who signed in
// with which provider, and the provider's token for them.
package social.auth.client.core.result.data;

public final class SocialLoginResult {
    private final boolean success;
    private final SocialProvider provider;
    private final String accessToken;
    private final String userId;
    private final String secret;
    private final String email;
    private final String name;
    private final String profilePicture;

    public SocialLoginResult(boolean success, SocialProvider provider, String accessToken, String userId, String secret,
                             String email, String name, String profilePicture) {
        this.success = success;
        this.provider = provider;
        this.accessToken = accessToken;
        this.userId = userId;
        this.secret = secret;
        this.email = email;
        this.name = name;
        this.profilePicture = profilePicture;
    }

    public boolean isSuccess() {
        return success;
    }

    public SocialProvider getProvider() {
        return provider;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getSecret() {
        return secret;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getProfilePicture() {
        return profilePicture;
    }
}
