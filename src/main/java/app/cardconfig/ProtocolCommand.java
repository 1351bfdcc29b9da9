/*
 * Command codes of the controller protocol, each with its numeric code. The codes skip numbers
 * such as 10 to 13 and 28, so decoding goes through fromCode rather than ordinals. Unrecognised
 * codes map to UNKNOWN, whose code is 255.
 */
package app.cardconfig;

public enum ProtocolCommand {
    /**
     * 未知命令值（自定义值）
     */
    UNKNOWN(0xff),
    /**
     * 设置硬件参数
     */
    SET_HARDWARE_PARAMETER(1),
    /**
     * 文件传输开始
     */
    FILE_START(2),
    /**
     * 文件传输数据
     */
    FILE_DATA(3),
    /**
     * 文件传输结束
     */
    FILE_END(4),
    /**
     * 查找设备
     */
    FIND_DEVICES(5),
    /**
     * 获取硬件参数
     */
    GET_HARDWARE_PARAMETER(6),
    /**
     * 设置Guid
     */
    SET_GUID(7),
    /**
     * 设置卡名
     */
    SET_CARD_NAME(8),
    /**
     * 获取屏幕参数
     */
    GET_SCREEN_PARAMETER(9),
    /**
     * 定时开关机
     */
    SET_TIME_SWITCH(14),
    /**
     * 屏幕测试
     */
    SCREEN_TEST(15),
    /**
     * 设置IP地址
     */
    SET_IP_ADDRESS(16),
    /**
     * 设置监听端口
     */
    SET_LISTEN_PORT(17),
    /**
     * 删除数据
     */
    CLEAR_DATA(18),
    /**
     * 设置屏幕参数
     */
    SET_SCREEN_PARAMETER(19),
    /**
     * 设置时间
     */
    SET_TIME(20),
    /**
     * 设置亮度
     */
    SET_LUMINANCE(21),
    /**
     * 控制显示屏重启
     */
    REBOOT(22),
    /**
     * 选择节目
     */
    CHANGE_PROGRAM_INDEX(23),
    /**
     * 初始化发送实时文件
     */
    INIT_SEND_REAL_FILE(24),
    /**
     * 向控制器发送实时文件的数据
     */
    SEND_REAL_FILE(25),
    /**
     * 数据发送完成
     */
    END_SEND_REAL_FILE(26),
    /**
     * 获取设备参数信息
     */
    GET_PARAMETERS(27),
    /**
     * 发送智能设置
     */
    SEND_SMART_SETTING(29),
    /**
     * 发送智能头信息
     */
    SEND_SMART_HEAD(30),
    /**
     * 发送智能数据
     */
    SEND_SMART_DATA(31),
    /**
     * 设置计次计时
     */
    COUNTING_TIMING(36),
    /**
     * 设置模式
     */
    SET_PLAY_MODE(38),
    /**
     * 文件下载并显示
     */
    HTTP_DOWNLOAD_FILE(44),
    /**
     * 控制器回读节目数据
     */
    READ_BACK_PROGRAM(48),
    /**
     * 设置设备锁
     */
    SET_DEVICE_LOCK(49),
    /**
     * 绑定控制器
     */
    BIND_DEVICE(51),
    /**
     * 读写存储空间
     */
    READ_WRITE_FLASH(59);

    /**
     * Set once per constant in the constructor and read only through getCode.
     */
    private int code;

    ProtocolCommand(int code) {
        this.code = code;
    }

    /**
     * 根据命令值获取对应的枚举值
     *
     * @param code 命令值
     * @return 对应的枚举值
     */
    public static ProtocolCommand fromCode(int code) {
        // Scans every constant, UNKNOWN first. A code in a gap, such as 10, and 255 itself both
        // come back as UNKNOWN, so the result alone does not tell them apart.
        for (ProtocolCommand cmd : ProtocolCommand.values()) {
            if (code == cmd.getCode()) {
                return cmd;
            }
        }
        return UNKNOWN;
    }

    /**
     * 获取命令值
     *
     * @return 命令值
     */
    public int getCode() {
        return code;
    }
}
