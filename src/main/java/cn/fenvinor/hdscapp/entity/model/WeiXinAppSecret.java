package cn.fenvinor.hdscapp.entity.model;

/**
 * The server's reply to the WeChat app secret request; the secret is in data.
 */
public class WeiXinAppSecret {

    private int error_code;
    private Data data;

    public int getError_code() {
        return error_code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String appId;
        private String appSecret;

        public String getAppId() {
            return appId;
        }

        public String getAppSecret() {
            return appSecret;
        }
    }
}
