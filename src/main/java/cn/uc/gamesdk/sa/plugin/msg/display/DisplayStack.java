/*
 * A Stack of MsgInfo for one display scene that holds at most one message per msgId. A side set of
 * ids is kept in step by pushMessage, popMessage and the push and pop overrides, all under the
 * stack's own monitor.
 */
package cn.uc.gamesdk.sa.plugin.msg.display;

import cn.uc.gamesdk.sa.plugin.msg.info.MsgInfo;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

/**
 * 分组展示延迟栈
 * 
 *  
 */
public class DisplayStack extends Stack
{
    private static final long serialVersionUID = 668702193029734798L;
    private int scene;
    private Set<String> messageIds;

    
    /**
     * Routed through popMessage, which returns null on an empty stack instead of throwing
     * EmptyStackException.
     */
    public Object pop() {
    	return popMessage();
    }
    
    
    /**
     * Routed through pushMessage so the duplicate check also applies to plain Stack callers.
     */
    public Object push(Object object) {
    	return pushMessage((MsgInfo) object);
    }
    
    public DisplayStack(int scene)
    {
	this.scene = scene;
	messageIds = new HashSet<String>();
    }

    /**
     * 分组(展示场景)
     * 
     * @return
     */
    public int getScene()
    {
	return scene;
    }

    /**
     * 压入消息体
     * 
     * @param msgInfo
     *        消息体。
     * @return 如果复合条件，则加入栈中，并将加入栈中的消息返回。否则返回空。
     */
    public MsgInfo pushMessage(MsgInfo msgInfo)
    {
	synchronized (this)
	{
	    if (!messageIds.contains(msgInfo.getMsgId()))
	    {
		messageIds.add(msgInfo.getMsgId());
		// super.push is called because the overridden push would call pushMessage again. It
		// returns msgInfo itself.
		return (MsgInfo) super.push(msgInfo);
	    }
	    else
	    {
		// A duplicate msgId is not pushed, and null tells the caller so.
		return null;
	    }
	}
    }

    /**
     * 弹出消息体
     * 
     * @return 压入的过的消息体
     */
    public MsgInfo popMessage()
    {
	synchronized (this)
	{
	    if (!isEmpty())
	    {
		MsgInfo current = (MsgInfo) super.pop();
		messageIds.remove(current.getMsgId());
		return current;
	    }
	    else
	    {
		return null;
	    }
	}
    };
}
