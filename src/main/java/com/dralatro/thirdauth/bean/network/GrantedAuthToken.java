/*
 * Holds one granted authentication token with its user ids, third-party access token, expiry
 * values and app id. It is carried as the payload of ResponseAuthToken and turned into JSON by
 * AuthTokenService for token broadcasts.
 */
package com.dralatro.thirdauth.bean.network;

import java.io.Serializable;
import java.util.Locale;

public class GrantedAuthToken implements Serializable {

    /**
     * Gson writes these fields under their own names, so renaming any field changes the JSON keys
     * that receivers of token broadcasts parse.
     */
    private String uid, unionid;

    private String token;

    private String access_token;    // 三方服务token

    private long expire_in;

    private long expire_expect;

    private String app_id;

    /**
     * String fields start as "" rather than null, so they read as empty before any setter runs;
     * app_id is not set here and stays null.
     */
    public GrantedAuthToken() {
        this.uid = "";
        this.token = "";
        this.access_token = "";

        this.unionid = "";
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getApp_id() {
        return this.app_id;
    }

    public long getExpire_expect() {
        return expire_expect;
    }

    public long getExpire_in() {
        return expire_in;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setExpire_expect(long expire_expect) {
        this.expire_expect = expire_expect;
    }

    public void setExpire_in(long expire_in) {
        this.expire_in = expire_in;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    @Override
    public String toString() {
        // app_id is left out of this text; Locale.CHINA fixes how the two %d values are formatted.
        return String.format(Locale.CHINA, "uid: %s, unionid: %s, token: %s, access_token: %s, expire_in: %d, expire_expect: %d",
                getUid(), getUnionid(), getToken(), getAccess_token(), getExpire_in(), getExpire_expect());
    }
}
