/*
 * Keeps the last context Spring hands over in a static field for the static get lookups; calling
 * get before any context is set throws NullPointerException.
 */
package cn.com.cydanex.tms35.core;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 程序的 bean 注册表，由 Spring 上下文启动时填入
 */
public class bean implements ApplicationContextAware {
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static <T> T get(Class<T> type) {
		return context.getBean(type);
	}

	public static Object get(String name) {
		return context.getBean(name);
	}
}
