// Stand-in for the Weibo SDK's access token (com.weibo.sdk.android.Oauth2AccessToken).
// isSessionValid() tells whether the token is set and not expired.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
    private final String token;
    private final long expiresAt;

    public Oauth2AccessToken(String token, String expiresInSeconds) {
        this(token, expiresAt(expiresInSeconds));
    }

    private Oauth2AccessToken(String token, long expiresAt) {
        this.token = token == null ? "" : token;
        this.expiresAt = expiresAt;
    }

    private static long expiresAt(String expiresInSeconds) {
        try {
            return System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static Oauth2AccessToken restore(String token, long expiresAt) {
        return new Oauth2AccessToken(token, expiresAt);
    }

    public String token() {
        return token;
    }

    public long expiresAt() {
        return expiresAt;
    }

    /**
     * An expiry time of 0 makes the session invalid here, while the Weibo SDK treats 0 as never
     * expiring.
     */
    public boolean isSessionValid() {
        return token.length() > 0 && System.currentTimeMillis() < expiresAt;
    }
}
