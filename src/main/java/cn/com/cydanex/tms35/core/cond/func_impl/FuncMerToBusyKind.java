/*
 * Works out a business type for the current transaction from the run_env's channel data. With no
 * merchant number it returns the channel's own BUSYKIND field. Otherwise, if the pipe-separated
 * transaction list in params[offset] is null, blank or contains the current TXNID, getBusykind
 * looks the type up by transaction id, merchant number and business code. Every other path returns
 * an empty string.
 */
package cn.com.cydanex.tms35.core.cond.func_impl;

import cn.com.cydanex.tms35.core.bean;
import cn.com.cydanex.tms35.core.cond.func;
import cn.com.cydanex.tms35.core.dao.dao_base_tmp;
import cn.com.cydanex.tms35.run.run_env;

import java.util.Map;

import org.springframework.jdbc.support.rowset.SqlRowSet;

/**
 * 获取业务类型
 */
public class FuncMerToBusyKind implements func {

	private static final String DEFAULT_BUSYKIND = "";
	private static final String NULL_STRING = "NULL";

	@Override
	public Object exec(Object[] params, int offset) {
		// The run_env is read from offset - 1 and the filter string from offset, so both slots
		// must exist.
		if (params.length > offset) {
			run_env runEnv = (run_env) params[offset - 1];
			Map<String, String> channelData = runEnv.m_channel_data;
			String txnid = channelData.get("TXNID");
			String dealerNum = channelData.get("DEALER_NUM");
			String businessCode = channelData.get("BUSINESS_CODE");
			// A merchant number that is only whitespace counts as missing.
			if(dealerNum == null || "".equals(dealerNum.trim())) {//商户号为空
				String cdBusykind = channelData.get("BUSYKIND");//获取渠道包中的业务类型字段
				return cdBusykind == null ? DEFAULT_BUSYKIND : cdBusykind;
			}

			// A blank business code is queried as the literal text NULL, so rows for merchants
			// without a code must store that text.
			if(businessCode == null || "".equals(businessCode.trim())) {
				businessCode = NULL_STRING;
			}

			String supportTxnidStr = (String)params[offset];//以竖线分割的交易代码段，若不填则默认所有的交易
			if (supportTxnidStr == null) {
				return getBusykind(txnid, dealerNum, businessCode);//不填代表所有的交易，查询数据库中的业务类型
			}
			supportTxnidStr = supportTxnidStr.trim();
			if (DEFAULT_BUSYKIND.equals(supportTxnidStr)) {
				return getBusykind(txnid, dealerNum, businessCode);//不填代表所有的交易，查询数据库中的业务类型
			}

			// E.g. filter '1001 | 1002' with TXNID 1002 splits into '1001 ' and ' 1002', and the
			// second matches after trimming.
			String[] supportTxnidArray = supportTxnidStr.split("\\|");
			for (String supportTxnid : supportTxnidArray) {//判断当前交易能否获取到业务类型
				if(supportTxnid != null && supportTxnid.trim().equals(txnid)) {
					return getBusykind(txnid, dealerNum, businessCode);//查询业务类型
				}
			}
		}
		return DEFAULT_BUSYKIND;
	}

	private String getBusykind(String txnid, String dealerNum, String businessCode) {//查询业务类型
		SqlRowSet rbs = bean.get(dao_base_tmp.class).query("select business_kind as \"business_kind\"from tms_run_bus_kind where txnid = ? and dealer_num = ? and business_code = ?",
				new Object[]{txnid, dealerNum, businessCode});
		// Only the first matching row is used.
		if(rbs.next()) {
			return rbs.getString("business_kind");
		}
		return DEFAULT_BUSYKIND;
	}
}
