/*
 * Builds a message map from three consecutive string arguments (content, recipient, push type) and
 * sends it through the Spring JmsTemplate bean's default destination. It returns 1 once the
 * message is handed to convertAndSend, and 0 without sending when fewer than three arguments
 * follow the offset.
 */
package cn.com.cydanex.tms35.core.cond.func_impl;

import cn.com.cydanex.tms35.core.bean;
import cn.com.cydanex.tms35.core.cond.func;

import java.util.HashMap;
import java.util.Map;

import org.springframework.jms.core.JmsTemplate;

/**
 * 消息推送
 * 
 * 
 */
public class FuncMessagePush implements func {
	private static final String CONTENT = "content";
	private static final String SEND_TO = "send_to";
	private static final String PUSH_TYPE = "push_type";
	// msgPush( 消息字符串-String,接收人-String,消息接收类型-String )
	public Object exec(Object[] args, int offset) {
		// Three arguments must exist from offset onward; with offset 1 the array needs at least
		// four elements.
		if (args.length > offset + 2) {
			JmsTemplate jmsTemplate = (JmsTemplate) bean.get("jmsTemplate");
			Map<String, String> messageBody = new HashMap<String, String>();
			messageBody.put(CONTENT, (String) args[offset]);
			messageBody.put(SEND_TO, (String) args[offset + 1]);
			messageBody.put(PUSH_TYPE, (String) args[offset + 2]);
			// The plain map goes to the template's message converter, so the destination must be
			// configured on the template bean.
			jmsTemplate.convertAndSend(messageBody);
			return 1;
		}
		return 0;
	}

}
