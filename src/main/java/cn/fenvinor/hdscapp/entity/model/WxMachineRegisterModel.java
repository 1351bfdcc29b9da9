/*
 * Plain public-field record of a machine registration linked to a WeChat OpenId, holding the
 * machine id, model and status information.
 */
package cn.fenvinor.hdscapp.entity.model;

public class WxMachineRegisterModel {
    public String machineId;//机器身份Id
    public String wechatOpenid;//微信OpenId
    public String system;//机器型号
    public String information;//机器状态信息

    /**
     * Prints each field inside single quotes, and a null field shows as the text null.
     */
    @Override
    public String toString() {
        return "WxMachineRegisterModel{" +
                "machineId='" + machineId + '\'' +
                ", wechatOpenid='" + wechatOpenid + '\'' +
                ", system='" + system + '\'' +
                ", information='" + information + '\'' +
                '}';
    }
}
