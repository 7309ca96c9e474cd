package cn.com.cydanex.tms35.core.cond;

/**
 * 规则条件函数：参数从 params[offset] 开始，params[offset - 1] 为交易的 run_env
 */
public interface func {
	/**
	 * Callers here pass offset 1, with run_env at params[0].
	 */
	Object exec(Object[] params, int offset);
}
