/*
 * Service identifiers placed in a request's "service" field; MessageController sends MSG_LIST_GET.
 */
package cn.uc.gamesdk.sa.plugin.msg.request;

public class ServiceNames {
	public static final String MSG_LIST_GET="msg.list.get"; 
	public static final String PKG_INFO_GET="res.pkginfo.get"; //获取资源包信息
	public static final String MSG_TEMPLATE_GET="res.msgtempl.get"; //获取《模板名/展示模板》列表
}
