package cn.uc.gamesdk.sa.plugin.msg.log;

/**
 * 描述：统计事件。
 */
public class StatEvents {
		/** 公告显示 格式  :sg_msg_show_msgId*/
		public static final String MSG_SHOW_FORMAT = "sg_msg_show_%s";
		/** 公告关闭 格式  :sg_msg_close_msgId*/
		public static final String MSG_CLOSE_FORMAT = "sg_msg_close_%s";
		/** 公告点击 格式  :sg_msg_c_msgId*/
		public static final String MSG_CLICK_FORMAT = "sg_msg_c_%s";
		/** 下载页显示**/
		public static final String DOWNPAGE_SHOW_EVENT = "sg_9g_downpage_p";
		/** 下载页关闭 **/
		public static final String DOWNPAGE_CLOSE_EVENT = "sg_9g_downpage_x_c";
		/** 下载页点击 **/
		public static final String DOWNPAGE_CLICK_EVENT = "sg_9g_downpage_c";
		/** 下载中显示**/
		public static final String DOWNLOADING_SHOW_EVENT = "sg_9g_downloading_p";
		/** 下载中关闭 **/
		public static final String DOWNLOADING_CLOSE_EVENT = "sg_9g_downloading_x_c";
		/** 下载中点击 **/
		public static final String DOWNLOADING_CLICK_EVENT = "sg_9g_downloading_c";
		/** 下载中取消提示显示**/
		public static final String DOWNLOADING_CANCEL_SHOW_EVENT = "sg_9g_downloading_cancle_p";
		/** 确定取消 **/
		public static final String DOWNLOADING_CANCEL_YES_EVENT = "sg_9g_downloading_cancle_y_c";
		/** 继续下载 **/
		public static final String DOWNLOADING_CANCEL_NO_EVENT = "sg_9g_downloading_cancle_n_c";

		/** 调用sdk失败 **/
		public static final String INVOKE_SDK_ERROR_EVENT = "sg_9g_invoke_sdk_e";

		/** 9g安装包需要安装 **/
		public static final String NEED_INSTALL_ERROR_EVENT = "sg_9g_needinstall_e";

		/** 9g安装包需要更新 **/
		public static final String NEED_UPDATE_ERROR_EVENT = "sg_9g_needupdate_e";

		/** 下载安装包失败**/
		public static final String DOWNLOAD_ERROR_EVENT = "sg_9g_download_e";

		/** 安装9g失败**/
		public static final String INSTALL_ERROR_EVENT = "sg_9g_install_e";

		/** 安装9g成功**/
		public static final String INSTALL_SUCCESS_EVENT = "sg_9g_install_success_e";

		/** 安装成功唤起平台activity失败**/
		public static final String INSTALL_SUCCESS_INVOKE_ACTIVITY_EVENT = "sg_9g_install_success_invoke_activity_e";
		
		/** 唤起平台activity失败**/
		public static final String INVOKE_ACTIVITY_EVENT = "sg_9g_invoke_activity_e";

}
