package com.brararen.deeme.models.network;

/**
 * OAuth2 token pair; the field names are the JSON keys.
 */
public class AuthToken {
    public String access_token;
    public String refresh_token;

    public AuthToken() {
    }

    /**
     * Value of the Authorization header. Never null, even without a token.
     */
    public String getAuthHeader() {
        return "Bearer " + access_token;
    }
}
