/*
 * Starts the Spring context, builds channel data from leading KEY=VALUE arguments, loads and calls
 * the named func with a run_env at slot 0, prints its result, then prints messages left on two JMS
 * queues.
 */
package cn.com.cydanex.tms35.run;

import cn.com.cydanex.tms35.core.bean;
import cn.com.cydanex.tms35.core.cond.func;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jms.core.JmsTemplate;

/**
 * 启动：为一次调用做规则引擎的那一部分
 * run_func [KEY=VALUE ...] 函数名 [参数 ...]，参数如 12L 作为 Long 传入，其余作为 String
 */
public class run_func {
	public static void main(String[] args) throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("tms35.xml");
		try {
			Map<String, String> channelData = new HashMap<String, String>();
			int i = 0;
			// Needs at least one argument without '=' to serve as the function name; the key ends
			// at the first '=', so A=B=C gives key A the value B=C.
			for (; args[i].contains("="); i++) {//函数名前的渠道数据
				channelData.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
			}
			func function = (func) Class.forName("cn.com.cydanex.tms35.core.cond.func_impl." + args[i]).getDeclaredConstructor().newInstance();
			Object[] params = new Object[args.length - i];
			params[0] = new run_env(channelData, System.currentTimeMillis());
			for (int j = 1; j < params.length; j++) {
				String arg = args[i + j];
				// Only digits followed by L become Long: 12L gives 12, while 12 or -1L stay
				// String.
				params[j] = arg.matches("\\d+L") ? Long.valueOf(arg.substring(0, arg.length() - 1)) : arg;
			}
			System.out.println(function.exec(params, 1));
			for (String name : new String[] { "jmsTemplate", "tmsCardWarnInfoJmsTemplate" }) {//调用留在两个队列上的消息
				JmsTemplate jmsTemplate = (JmsTemplate) bean.get(name);
				for (Object message; (message = jmsTemplate.receiveAndConvert()) != null;) {
					System.out.println(jmsTemplate.getDefaultDestinationName() + ": " + message);
				}
			}
		} finally {
			context.close();
		}
	}
}
