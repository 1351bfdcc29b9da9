/*
 * Keeps only the openid and nickname of the WeChat profile reply, both read-only.
 */
package cn.fenvinor.hdscapp.entity.model;

/**
 * The WeChat user's public profile.
 */
public class WeiXinUserInfoModel {

    private String openid;
    private String nickname;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }
}
