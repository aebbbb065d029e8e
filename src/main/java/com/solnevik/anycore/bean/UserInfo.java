/*
 * Serializable user record that AnyChannelInterface.pay fills with uid and token before giving it
 * to PayManager; per the class comment, the channel fills the other fields. access_token and token
 * are separate fields, and pay sets only token, leaving access_token null. userAccount has a
 * setter but no getter.
 */
package com.solnevik.anycore.bean;

import java.io.Serializable;

/**
 * 联运用户信息，openId、pf、pfkey、access_token 由渠道填写
 */
public class UserInfo implements Serializable {
    private String uid;
    private String openId;
    private String access_token;
    private String pf;
    private String pfkey;
    private String token;
    private String userAccount;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getPf() {
        return pf;
    }

    public void setPf(String pf) {
        this.pf = pf;
    }

    public String getPfkey() {
        return pfkey;
    }

    public void setPfkey(String pfkey) {
        this.pfkey = pfkey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }
}
