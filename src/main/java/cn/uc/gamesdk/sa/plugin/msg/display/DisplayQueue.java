/*
 * A LinkedList of MsgInfo that holds at most one message per msgId, tracked in a side set.
 * addToHead, addToTail, push, poll and takeNext keep that set in step with the list. Every
 * mutation happens under the queue's own monitor.
 */
package cn.uc.gamesdk.sa.plugin.msg.display;

import cn.uc.gamesdk.sa.plugin.msg.info.MsgInfo;
import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * 展示队列，同一msgId的消息在队列中只保存一份。
 */
public class DisplayQueue extends LinkedList
{

	/**
	 * Routed through takeNext so plain LinkedList callers also release the msgId.
	 */
	public Object poll() {
		return takeNext();
	}
	
	/**
	 * Unlike LinkedList.push, this appends at the tail, with the same duplicate check.
	 */
	public void push(Object o) {
		addToTail((MsgInfo) o);
	}
	private static final String TAG = "DisplayQueue";
	private static final long serialVersionUID = -864412421428464722L;
	private String type;
	private Set<String> messageIds;
	public DisplayQueue(String type)
	{
		this.type = type;
		messageIds = new HashSet<String>();
	}

	public String getType()
	{
		return type;
	}

	public void addToHead(MsgInfo msgInfo)
	{
		synchronized (this)
		{
			if (!messageIds.contains(msgInfo.getMsgId()))
			{
				messageIds.add(msgInfo.getMsgId());
				add(0, msgInfo);
			}
			else
			{
				MsgLog.debug(TAG, "pushToHead", "显示队列中已经存在msgId=" + msgInfo.getMsgId());
			}
			
		}
	}

	public void addToTail(MsgInfo msgInfo)
	{
		synchronized (this)
		{
			if (!messageIds.contains(msgInfo.getMsgId()))
			{
				messageIds.add(msgInfo.getMsgId());
				add(msgInfo);
			}
			else
			{
				MsgLog.debug(TAG, "pushToHead", "显示队列中已经存在msgId=" + msgInfo.getMsgId());
			}
			
		}
	}

	public MsgInfo takeNext()
	{
		synchronized (this)
		{
			if (!isEmpty())
			{
				// super.poll is called because the overridden poll would call takeNext again.
				MsgInfo current = (MsgInfo) super.poll();
				// Removing the id lets the same msgId be queued again after it is taken.
				messageIds.remove(current.getMsgId());
				return current;
			}
			else
			{
				return null;
			}
		}
	}
}
