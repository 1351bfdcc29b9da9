/*
 * Holds the fields of a WeChat token reply under the reply's own names. Getters expose the token,
 * the refresh token, the openid and the error code, while expires_in, scope and errmsg show only
 * in toString.
 */
package cn.fenvinor.hdscapp.entity.model;

/**
 * A WeChat token reply. The token check answers with errcode only, where 0 means the token is
 * valid.
 */
public class WeiXinTokenModel {

    private String access_token;
    private int expires_in;
    private String refresh_token;
    private String openid;
    private String scope;
    private int errcode;
    private String errmsg;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getOpenid() {
        return openid;
    }

    /**
     * Stays 0 when a reply has no errcode, so a full token reply also reads as 0.
     */
    public int getErrcode() {
        return errcode;
    }

    @Override
    public String toString() {
        // Prints every field, the tokens included.
        return "WeiXinTokenModel{" +
                "access_token='" + access_token + '\'' +
                ", expires_in=" + expires_in +
                ", refresh_token='" + refresh_token + '\'' +
                ", openid='" + openid + '\'' +
                ", scope='" + scope + '\'' +
                ", errcode=" + errcode +
                ", errmsg='" + errmsg + '\'' +
                '}';
    }
}
