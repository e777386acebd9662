/*
 * Routes each message either to a delay stack for its display scene or to a queue for its display
 * type, and shows queued messages on a dedicated looper thread. display() takes new messages, and
 * flushDelayed(scene) later moves one scene's stack to the heads of the queues. A low-priority
 * ScannerThread cycles over the mapped types and takes the next message from any queue not listed
 * in busyQueues. It passes that message to ShowThread, whose Handler builds the display class by
 * reflection. A busy mark is lifted by the display's ResultCallback or by a failure to show, and
 * each lift wakes the scanner.
 */
package cn.uc.gamesdk.sa.plugin.msg.display;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import cn.uc.gamesdk.sa.plugin.msg.info.MsgInfo;
import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;
import cn.uc.gamesdk.sa.plugin.msg.log.StatUtil;
import cn.uc.gamesdk.sa.plugin.root.inner.ResultCallback;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;

/**
 * Shared state: delayStacks and busyQueues are each guarded by their own monitor. The scanner
 * walks only the keys of modeClasses, which here maps just TYPE_1 to DialogDisplay.
 */
public class DisplayMessage
{
    private static final String TAG = "DisplayMessage";
    /**
     * 单例
     */
    private static DisplayMessage instance;
    /**
     * 显示方式与实际对象映射表
     */
    private HashMap<String, Class<? extends MessageDisplay>> modeClasses = new HashMap<String, Class<? extends MessageDisplay>>() {
	{
	    // 显示类型：对应类型值在DisplayType.TYPE_* 中声明
	    put(DisplayType.TYPE_1, DialogDisplay.class);
	}
    };
    /**
     * 延迟展示分组的栈
     */
    private Map<Integer, DisplayStack> delayStacks = null;
    /**
     * 显示队列
     */
    private Map<String, DisplayQueue> queues;
    /**
     * 显示方式队列是否有message正在展示
     */
    private Set<String> busyQueues;
    /**
     * 扫描线程
     */
    private ScannerThread scanner = null;

    /**
     * 展示线程
     */
    private ShowThread showThread = null;

    /**
     * 确保相关线程正在运行。
     */
    public void ensureThreadsRunning()
    {
	// Each thread is started only if it is not already running. The constructor calls this once
	// both threads exist.
	if (!showThread.isAlive())
	    showThread.start();
	if (!scanner.isAlive())
	    scanner.start();
    }

    /**
     * Builds the single instance lazily under the class lock, so the first caller also starts both
     * threads.
     */
    public static synchronized DisplayMessage getInstance()
    {
	if (instance == null)
	{
	    instance = new DisplayMessage();
	}
	return instance;
    }

    /**
     * 初始化
     */
    private DisplayMessage()
    {
	delayStacks = new HashMap<Integer, DisplayStack>();
	queues = new HashMap<String, DisplayQueue>();
	busyQueues = new HashSet<String>();
	// Creates a queue for every mapped type, so the scanner's queues.get finds one for each key it
	// visits.
	initQueues();

	scanner = new ScannerThread();
	scanner.setPriority(Thread.MIN_PRIORITY);

	showThread = new ShowThread();
	// 确保线程都启动了。
	ensureThreadsRunning();
    }

    /**
     * Re-posts every message delayed for this scene at high priority. A message whose template is
     * still missing goes back onto the stack through showMessage.
     */
    public void flushDelayed(int scene)
    {
	synchronized (delayStacks)
	{
	    if (delayStacks.containsKey(scene))
	    {
		Stack<MsgInfo> stack = delayStacks.get(scene);
		ArrayList<MsgInfo> delayList = new ArrayList<MsgInfo>();
		// The stack is drained completely before anything is re-posted, so messages that return to
		// the same stack cannot keep this loop running.
		while (!stack.isEmpty())
		{
		    delayList.add(stack.pop());
		}
		// Example: with A, B, C pushed in that order, popping gives C, B, A, and adding each to
		// the head leaves the queue as A, B, C, oldest first.
		for (MsgInfo item : delayList)
		    showMessage(item, true);
	    }
	}
    }

    /**
     * Normal priority: an immediate-scene message goes to the tail of its queue, and any other
     * message waits in its scene's stack until flushDelayed.
     */
    public void display(MsgInfo msgInfo)
    {
	showMessage(msgInfo, false);
    }

    /**
     * 将该消息插入到延迟栈中
     * 
     * @param msgInfo
     */
    private void postToDelay(MsgInfo msgInfo)
    {
	int displayScene = msgInfo.getDisplayScene();
	synchronized (delayStacks)
	{
	    DisplayStack stack = delayStacks.get(displayScene);
	    if (stack == null)
	    {
		stack = new DisplayStack(displayScene);
		delayStacks.put(displayScene, stack);
	    }
	    // A msgId already on the stack makes pushMessage return null, and the message is not added
	    // again.
	    MsgInfo pushed = stack.pushMessage(msgInfo);
	    if (pushed == null)
		MsgLog.debug(TAG, "postToDelay", "缓存中已经存在该消息:msgId=" + msgInfo.getMsgId());
	}
    }

    private void showMessage(MsgInfo msgInfo, boolean highPriority)
    {
	MsgLog.debug(TAG, "display", "显示消息:msgId=" + (msgInfo == null ? null : msgInfo.getMsgId()));
	if (msgInfo == null)
	    return;

	boolean isImMsg = (msgInfo.getDisplayScene() == DisplayScene.SCENE_IMMEDIATE);

	// For an immediate message a missing template triggers a blocking network update. For a
	// delayed message it starts a background update and null comes back at once.
	DisplayMode dm = DisplayModeMgr.getInstance().getDisplayMode(isImMsg, msgInfo.getTemplate());
	if (dm == null)
	{
	    // 非立即消息进行延迟显示，立即消息直接丢掉。
	    if (!isImMsg)
	    {
		MsgLog.debug(TAG, "display", "延迟消息插入:msgId=" + msgInfo.getMsgId());
		postToDelay(msgInfo);
	    }

	    return;
	}
	else
	{
	    String dt = dm.displayType;
	    DisplayQueue queue = queues.get(dt);
	    if (queue == null)
	    {
		queue = new DisplayQueue(dt);
		queues.put(dt, queue);
	    }
	    // Only flushDelayed passes true, which lets flushed messages jump ahead of immediate ones.
	    if (highPriority)
	    {
		// 消息高优先级，插入显示队列的头部。
		MsgLog.debug(TAG, "display", "延迟消息高优先插入:msgId=" + msgInfo.getMsgId());
		queue.addToHead(msgInfo);
		scanner.wakeUp();
	    }
	    else if (isImMsg)
	    {
		// 消息正常优先级，插入显示队列的尾部。
		MsgLog.debug(TAG, "display", "消息立即显示:msgId=" + msgInfo.getMsgId());
		queue.addToTail(msgInfo);
		scanner.wakeUp();
	    }
	    else
	    {
		// 消息正常优先级，延迟显示
		MsgLog.debug(TAG, "display", "延迟消息插入:msgId=" + msgInfo.getMsgId());
		// A non-immediate message is not queued here even when its template is known; it is queued
		// only when its scene is flushed.
		postToDelay(msgInfo);
	    }
	}
    }

    /**
     * 初始化队列。
     */
    private void initQueues()
    {
	for (Iterator<String> it = modeClasses.keySet().iterator(); it.hasNext();)
	{
	    String key = it.next();
	    DisplayQueue queue = new DisplayQueue(key);
	    queues.put(key, queue);
	}
    }

    /**
     * Visits the mapped types round-robin forever and starts at most one message per step.
     */
    private class ScannerThread extends Thread
    {
	/**
	 * Counts consecutive steps that started nothing. It is volatile because wakeUp resets it from
	 * other threads.
	 */
	private volatile int idleCount = 0;

	@Override
	public void run()
	{
	    // 死循环，定期扫描各个显示队列
	    for (Iterator<String> it = modeClasses.keySet().iterator();;)
	    {
		// This requires modeClasses to have at least one key. The iterator is reset before it runs
		// out, so next() always has an element.
		DisplayQueue queue = queues.get(it.next());
		String queueName = queue.getType();
		// Checking and setting the busy mark under one lock means a callback that clears it cannot
		// slip in between.
		synchronized (busyQueues)
		{
		    if (busyQueues.contains(queueName) || queue.isEmpty())
		    {
			idleCount++;
		    }
		    else
		    {
			MsgInfo current = queue.takeNext();
			// Other types stay marked busy until the display's callback, or a failure to show,
			// clears them, so only one message of that type is shown at a time.
			if (!DisplayType.isQueuedType(queueName))
			    busyQueues.add(queueName);
			showThread.show(current, queueName);
			idleCount = 0;
		    }
		}

		if (!it.hasNext())
		    it = modeClasses.keySet().iterator();

		// Example: with one queue, the second idle step makes idleCount 2, which is greater than
		// 1, so the thread waits up to 5 seconds or until wakeUp. A timeout does not reset the
		// count, so each later idle step waits again.
		if (idleCount > queues.size())
		{
		    try
		    {
			synchronized (this)
			{
			    wait(5000);
			}
		    }
		    catch (InterruptedException e)
		    {
			MsgLog.reportError(TAG, "ScannerThread", "INNER", "", e, 2);
		    }
		}

		if (!it.hasNext())
		    it = modeClasses.keySet().iterator();
	    }
	}

	/**
	 * 唤醒扫描线程。
	 */
	public void wakeUp()
	{
	    // The count is reset before notifying, so the woken loop does not go straight back to
	    // waiting.
	    idleCount = 0;
	    synchronized (this)
	    {
		notifyAll();
	    }
	}
    }

    /**
     * Handler 所绑定的线程同时就是展示消息的线程。
     * 
     */
    private class ShowThread extends Thread
    {
	private Handler mHandler = null;
	private Looper looper = null;
	/**
	 * Counted down once run() has made mHandler.
	 */
	private final CountDownLatch handlerReady = new CountDownLatch(1);

	/**
	 * Owns the looper that every display is built and shown on.
	 */
	public void run()
	{
	    Looper.prepare();
	    looper = Looper.myLooper();
	    mHandler = new Handler(looper) {
		@Override
		public void handleMessage(android.os.Message msg)
		{
		    MsgLog.debug(TAG, "ShowThread`handleMessage", "msg:" + msg.toString());
		    MsgInfo msgInfo = (MsgInfo) msg.obj;
		    // The queue the scanner took the message from; its busy mark is the one that must be
		    // cleared.
		    final String queueType = msg.getData().getString("queueType");
		    boolean isImMsg = (msgInfo.getDisplayScene() == DisplayScene.SCENE_IMMEDIATE);
		    // The template is looked up again because it may have changed or disappeared since the
		    // message was queued.
		    DisplayMode dm = DisplayModeMgr.getInstance().getDisplayMode(isImMsg, msgInfo.getTemplate());
		    if (dm == null)
		    {
			// If the template is gone, delayed messages return to their stack and immediate ones
			// are dropped; either way their queue is free again.
			if (!isImMsg)
			    postToDelay(msgInfo);
			synchronized (busyQueues)
			{
			    busyQueues.remove(queueType);
			    scanner.wakeUp();
			}
		    }
		    else
		    {
			// A display type with no mapped class leaves this null. The resulting exception lands
			// in the catch below, which frees the queue.
			Class<? extends MessageDisplay> displayClass = modeClasses.get(dm.displayType);
			try
			{
			    Class<?>[] paramTypes = { MsgInfo.class, Handler.class, ResultCallback.class };
			    // Passing this Handler lets the display post work back to this looper thread.
			    Object[] params = {
				    msgInfo,
				    this,
				    new ResultCallback<String>() {

					@Override
					public void onResult(Integer resultCode, String displayMode)
					{
					    // The busy mark of the queue the message came from is removed, whatever
					    // type the display reports.
					    synchronized (busyQueues)
					    {
						busyQueues.remove(queueType);
						scanner.wakeUp();
					    }
					}

				    } };
			    Constructor<? extends MessageDisplay> classConstructor = displayClass
				    .getConstructor(paramTypes);
			    MessageDisplay displayMethod = classConstructor.newInstance(params);
			    if (displayMethod != null)
			    {
				View contentView = displayMethod.getContentView();
				// A display that needs a content view but got none is closed instead of shown.
				if (contentView == null && displayMethod.needsContentView())
				{
				    MsgLog.warn(TAG, "ShowThread.run", "配置出错close此消息展示");
				    displayMethod.close();
				    return;
				}
				else
				{
				    displayMethod.show();
				}
			    }
			}
			catch (Exception e)
			{
			    MsgLog.reportError(TAG, "display", "INNER", "", e, 2);
			    synchronized (busyQueues)
			    {
				busyQueues.remove(queueType);
				scanner.wakeUp();
			    }
			}
		    }
		}
	    };
	    // Releases show() callers, which block until mHandler exists.
	    handlerReady.countDown();

	    Looper.loop();
	}

	public void quitLooper()
	{
	    if (looper != null)
	    {
		looper.quit();
		// Clearing the field makes a second quitLooper call do nothing.
		looper = null;
	    }
	}

	/**
	 * Hands the message, with the queue it came from, to the looper thread and records one stat
	 * peg per msgId. Waits first until run() has made the handler.
	 */
	public void show(MsgInfo info, String queueType)
	{

	    MsgLog.debug(TAG, "show", "");
	    if (info != null)
	    {
		Message msg = Message.obtain();
		msg.obj = info;
		msg.getData().putString("queueType", queueType);
		try
		{
		    // The latch counts only once, so after run() has made the handler every later await
		    // returns immediately. If interrupted, the error is reported and sending goes ahead.
		    handlerReady.await();
		}
		catch (InterruptedException e)
		{
		    MsgLog.reportError(TAG, "show", "INNER", "", e, 2);
		}
		mHandler.sendMessage(msg);
		// Example: msgId "42" records "sg_msg_show_42". The peg is recorded at hand-off, before
		// the handler has tried to show the message.
		StatUtil.reportPeg(String.format("sg_msg_show_%s", info.getMsgId()));
	    }

	}
    };

}
