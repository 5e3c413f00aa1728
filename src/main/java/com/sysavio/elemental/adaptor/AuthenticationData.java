/*
 * Holds a user name and API key pair; enabled() is true only when both are non-null and non-empty,
 * which decides whether message credentials win over the configured ones.
 */
package com.sysavio.elemental.adaptor;

/**
 * Class to store authentication data: user name and api key
 */
public class AuthenticationData {
    private String user;
    private String apiKey;

    public AuthenticationData() {
    }

    public AuthenticationData(String user, String apiKey) {
        this.user = user;
        this.apiKey = apiKey;
    }

    public boolean enabled() {
        return notEmpty(user) && notEmpty(apiKey);
    }

    public String getUser() {
        return user;
    }

    public String getApiKey() {
        return apiKey;
    }

    private boolean notEmpty(String str) {
        return str != null && !str.isEmpty();
    }
}
