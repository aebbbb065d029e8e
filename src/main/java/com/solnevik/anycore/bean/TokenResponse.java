/*
 * Result of the token exchange. In the example, id is sent to onLoginRsp as unique_id and
 * access_token as access_token; username is kept but not used there.
 */
package com.solnevik.anycore.bean;

/**
 * 同步token的响应
 */
public class TokenResponse {
    private String id;
    private String access_token;
    private String username;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
