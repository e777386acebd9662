/*
 * Defines two integer constants, 0 and 1, used as callback type codes.
 */
package cn.uc.gamesdk.sa.iface.open;

public class CallbackType {

	
	public final static int SDK_INIT_LISTENER = 0;
	
	public final static int PAY_INIT_LISTENER = 1;
}
