/*
 * Fills a TextView with HTML text from the item config and makes its links clickable through the
 * message actions. setHtmlText parses the markup. linkifySpan replaces each URLSpan with a
 * ClickableSpan over the same range and flags; its click reports a statistic and runs a
 * ShowUrlAction for the link's address. The display handle found for the view supplies the message
 * passed to that action, and it closes the window when the action asks to.
 */
package cn.uc.gamesdk.sa.plugin.msg.adjust;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import cn.uc.gamesdk.sa.plugin.msg.action.ShowUrlAction;
import cn.uc.gamesdk.sa.plugin.msg.info.MsgInfo;
import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;
import cn.uc.gamesdk.sa.plugin.msg.log.StatUtil;
import cn.uc.gamesdk.sa.plugin.utils.common.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *<p>
 * <b> textview 属性调整类</b><br/>
 *<pre>
 * 功能描述
 * textview相关属性设置
 * </pre>
 */

public class TextViewAdjust extends ViewAdjust {
    
    private static final String TAG = "TextViewAdjust";
    
    @Override
    protected boolean adjustSpecifyAttr(JSONObject config) {
        // optString gives an empty string for a missing key. An empty text leaves the view
        // unchanged, and binding still succeeds.
        String text = config.optString("text");
        setHtmlText(text);
        
        return true;
    }
    
    protected void setHtmlText(String text) {
        if (StringUtil.isNotEmpty(text)) {
            CharSequence sequence = Html.fromHtml(text);
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
            URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
            for (URLSpan span : urls) {
                linkifySpan(strBuilder, span);
            }
            // set the text into the text view
            TextView tv = (TextView) view;
            // change text to clickable text
            tv.setText(strBuilder);
            // Without LinkMovementMethod, the TextView would not deliver touches to the clickable
            // spans.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
        
    }
    
    public void linkifySpan(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        
        // Captured once when the span is built, so every click on this link uses the message known
        // at bind time.
        final MsgInfo msgInfo = displayHandle == null ? null : displayHandle.getMsgInfo();
        
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                StatUtil.reportPeg(String.format("sg_msg_c_%s", msgInfo == null ? "0" : msgInfo.getMsgId()));
                String url = span.getURL();
                JSONObject openJsonObject = new JSONObject();
                try {
                    openJsonObject.put("url", url);
                } catch (JSONException e) {
                    // If put fails, the action gets no url and its execute opens nothing.
                    MsgLog.reportError(TAG, "handleLink", "json", "", e, 2);
                }
                // A null msgInfo means closeAfterClick defaults to false and the click is not
                // marked in storage. A msgInfo comes with its display handle, which closes the
                // window when the action asks to.
                ShowUrlAction action = new ShowUrlAction(openJsonObject, msgInfo);
                if (action.executeAndCheckClose()) {
                    displayHandle.close();
                }
            }
        };
        
        strBuilder.setSpan(clickable, start, end, flags);
        
        // Removing the original URLSpan leaves only the custom span, so a click goes through
        // ShowUrlAction rather than the default URL handling.
        strBuilder.removeSpan(span);
    }
}
