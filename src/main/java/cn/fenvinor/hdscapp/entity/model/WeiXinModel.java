/*
 * Carries the result of a WeChat login as a login type, an error code and a code string. All three
 * are given at construction and can be replaced through setters.
 */
package cn.fenvinor.hdscapp.entity.model;

public class WeiXinModel {

    private int type;//登录类型
    private int errorCode;
    private String code;

    /**
     * There is no no-argument constructor, so callers must supply the type, error code and code
     * when they create an instance.
     */
    public WeiXinModel(int type, int errorCode, String code) {
        this.type = type;
        this.errorCode = errorCode;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getType() {
        return type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setType(int type) {
        this.type = type;
    }
}
