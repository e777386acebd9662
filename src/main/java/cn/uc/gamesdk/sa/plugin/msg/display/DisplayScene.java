/*
 * Integer codes for display scenes, used as delay-stack keys. SCENE_IMMEDIATE (100) is the only
 * scene that skips the delay stacks and goes straight to a display queue. The two list methods
 * give fixed groupings of these codes, and addScenesInRange collects them by reflection.
 */
package cn.uc.gamesdk.sa.plugin.msg.display;

import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DisplayScene
{
    private static final String TAG = "DisplayScene";
    public static final int SCENE_1 = 1;
    public static final int SCENE_2 = 2;
    public static final int SCENE_4 = 4;
    /**
     * 立即显示，来一条展示一条，不进行缓存。
     */
    public static final int SCENE_IMMEDIATE = 100;
    public static final int SCENE_101 = 101;

    public static final int RESUME = 301;

    /**
     * 生成默认展示点。 以便于后续处理。
     * 
     * @return
     */
    public static List<Integer> listDefaultScenes()
    {
	// Returns a new list of 2, 100, 4 and 301, in that order.
	List<Integer> list = new ArrayList<Integer>();
	list.add(SCENE_2);
	list.add(SCENE_IMMEDIATE);
	list.add(SCENE_4);
	list.add(RESUME);
	return list;
    }

    /**
     * 生成默认点之外的展示点。
     * 
     * @return
     */
    public static List<Integer> listAlternateScenes()
    {
	// Returns a new list of 1 and 101.
	List<Integer> list = new ArrayList<Integer>();
	list.add(SCENE_1);
	list.add(SCENE_101);
	return list;
    }

    /**
     * Adds every int field whose value lies strictly between min and max. Example: min 0 and max
     * 200 add 1, 2, 4, 100 and 101, in the order getDeclaredFields gives.
     */
    private static void addScenesInRange(List<Integer> list, int min, int max)
    {
	Field[] fields = DisplayScene.class.getDeclaredFields();
	for (Field field : fields)
	{
	    if (field.getType() == int.class)
	    {
		try
		{
		    // The fields are static, so the object argument is ignored.
		    int value = field.getInt(DisplayScene.class);
		    if (value > min && value < max)
		    {
			list.add(value);
		    }
		}
		catch (Exception e)
		{
		    MsgLog.reportError(TAG, "generateList", "INNER", "", e, 2);
		}
	    }
	}
    }

}
