/*
 * String codes for display types, which key the display queues and the class map.
 */
package cn.uc.gamesdk.sa.plugin.msg.display;

public class DisplayType
{
    public static final String TYPE_0 = "0";
    public static final String TYPE_1 = "1";
    public static final String TYPE_2 = "2";
    public static final String TYPE_3 = "3";
    public static final String TYPE_4 = "4";
    public static final String TYPE_5 = "5";

    /**
     * Only types 3 and 5 return true. The scanner never marks these busy, so several of their
     * messages can be shown at once.
     */
    public static final boolean isQueuedType(String type)
    {
	if (TYPE_3.equals(type) || TYPE_5.equals(type))
	    return true;
	else
	    return false;
    }
}
