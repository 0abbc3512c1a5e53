// Stand-in for the Weibo SDK's access token (com.weibo.sdk.android, obfuscated name b_2).
// a() tells whether the token is set and not expired.
package com.weibo.sdk.android;

public class b_2 {
    private final String token;
    private final long expiresAt;

    public b_2(String token, String expiresInSeconds) {
        this(token, expiresAt(expiresInSeconds));
    }

    private b_2(String token, long expiresAt) {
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

    public static b_2 restore(String token, long expiresAt) {
        return new b_2(token, expiresAt);
    }

    public String token() {
        return token;
    }

    public long expiresAt() {
        return expiresAt;
    }

    public boolean a() {
        return token.length() > 0 && System.currentTimeMillis() < expiresAt;
    }
}
