package cn.uc.gamesdk.sa.plugin.init.log;

/**
 * 描述: 统计事件
 */
public class StatEvents {
    /**
     * 应用启动(sg_app_start)
     */
    public static final String EVENT_APP_START = "sg_app_start";
    /**
     * 心跳统计
     */
    public static final String EVENT_HEARTBEAT = "sg_hb";
    /**
     * ci 创建
     */
    public static final String EVENT_CI_CREATE = "sg_ci_create";
}
