/*
 * Lazily creates one MsgInfoDao on first call and returns it afterwards.
 */
package cn.uc.gamesdk.sa.plugin.msg.storage;

public class MsgInfoDaoProvider {

	private static MsgInfoDao dao;

	public static MsgInfoDao getInstance() {
		if (dao == null) {
			dao = new MsgInfoDao();
		}
		return dao;
	}
}
