/*
 * Plain holder for a login authorize code and a union user account string, read and written only
 * through its getters and setters.
 */
package com.solnevik.anycore.bean;

public class LoginResponse {
    private String authorizeCode;
    private String unionUserAccount ;

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public void setAuthorizeCode(String authorizeCode) {
        this.authorizeCode = authorizeCode;
    }

    public String getUnionUserAccount() {
        return unionUserAccount;
    }

    public void setUnionUserAccount(String unionUserAccount) {
        this.unionUserAccount = unionUserAccount;
    }
}
