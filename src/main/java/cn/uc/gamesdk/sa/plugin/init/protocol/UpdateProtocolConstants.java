package cn.uc.gamesdk.sa.plugin.init.protocol;

import cn.uc.gamesdk.sa.iface.protocol.model.ProtocolConstantsBase;

/**
 * 客户端服务器协议通信字段
 */
public class UpdateProtocolConstants extends ProtocolConstantsBase {

    /**
     * 更新类型键
     */
    public static final String updTypeKey = "upd_type";

    /**
     * 更新包地址键
     */
    public static final String pkgAddrKey = "pkg_addr";

    /**
     * 返回数据键
     */
    public static final String dataKey = "data";

    /**
     * 用户 ID
     */
    public static final String userIdKey = "userId";

    /**
     * 安装 ID
     */
    public static final String installIdKey = "installId";

    /**
     * 设备信息
     */
    public static final String deviceKey = "device";

    /**
     * 设备识别码
     */
    public static final String deviceIdKey = "deviceId";

    /**
     * 设备 MAC
     */
    public static final String macKey = "mac";

    /**
     * 操作系统标识
     */
    public static final String osIdKey = "osId";

    /**
     * 渠道 ID
     */
    public static final String channelIdKey = "channelId";

    /**
     * flChannelId 键
     */
    public static final String flChannelIdKey = "flChannelId";

}
