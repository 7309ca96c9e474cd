/*
 * Sends a risk warning message over JMS and returns 1 once it is sent, or 0 when too few
 * parameters are given. exec copies five string parameters starting at offset into a map, adds the
 * transaction time from the run_env in the slot before offset, and sends the map through the
 * tmsCardWarnInfoJmsTemplate bean.
 */
package cn.com.cydanex.tms35.core.cond.func_impl;

import cn.com.cydanex.tms35.core.bean;
import cn.com.cydanex.tms35.core.cond.func;
import cn.com.cydanex.tms35.run.run_env;

import java.util.HashMap;
import java.util.Map;

import org.springframework.jms.core.JmsTemplate;

/**
 * 发送风险提示信息
 */
public class FuncCardBizWarnPush implements func {

	//风控流水号
	private static final String BUSINESSSN = "businessSn";

	//卡号
	private static final String CARDNO = "cardNo";

	//骑士号
	private static final String COURIERNO = "courierNo";

	//卡类型
	private static final String CARDTYPE = "cardType";

	//规则编号
	private static final String RULECODE = "ruleCode";

	//交易时间
	private static final String TRANSDATE = "transDate";

	@Override
    public Object exec(Object[] params, int offset) {
    	// Five slots are read, offset to offset+4, plus the run_env at offset - 1, so offset must
    	// be at least 1.
    	if(params.length > offset + 4) {
    		final JmsTemplate jmsTemplate = (JmsTemplate)bean.get("tmsCardWarnInfoJmsTemplate");
    		Map<String, String> data = new HashMap<>();
    		data.put(BUSINESSSN, (String) params[offset]);
    		data.put(CARDNO, (String) params[offset + 1]);
    		data.put(COURIERNO, (String) params[offset + 2]);
    		// The fourth slot is the rule code and the fifth the card type, which is not the order
    		// the keys are declared in.
    		data.put(RULECODE, (String) params[offset + 3]);
    		data.put(CARDTYPE, (String) params[offset + 4]);
    		run_env runEnv = (run_env) params[offset - 1];
    		// The time is turned into text by string concatenation, so every map value is a
    		// String.
    		data.put(TRANSDATE, runEnv.get_txn_time() + "");
    		// convertAndSend without a destination uses the template's default destination and
    		// message converter.
    		jmsTemplate.convertAndSend(data);
    		return 1;
    	}
    	return 0;
	}


}
