/*
 * Looks up the daily amount limit for a transaction from the transaction quota table, keyed by
 * business type, risk level and auth level. exec reads and checks the parameters starting at
 * offset, then getBusinessDayQuota runs the query. Short or blank input, or a missing row, yields
 * DEFAULT_QUOTA.
 */
package cn.com.cydanex.tms35.core.cond.func_impl;

import cn.com.cydanex.tms35.core.bean;
import cn.com.cydanex.tms35.core.cond.func;
import cn.com.cydanex.tms35.core.dao.dao_base_tmp;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.support.rowset.SqlRowSet;

/**
 * 交易类型日限额
 */
public class FuncBusinessDayQuota implements func {
	/**
	 * Fallback returned whenever no limit can be looked up.
	 */
	private static final Double DEFAULT_QUOTA = 9999999999D;
	
	@Override
	public Object exec(Object[] params, int offset) {
		// Four slots are read, offset through offset+3, so with offset 1 the array needs at least
		// 5 elements.
		if(params.length > offset + 3) {
			String txnId = (String)params[offset];
			String bizType = (String)params[offset + 1];//业务类型
			String riskLevel = (String)params[offset + 2];//风险等级
			String authLevel = (String)params[offset + 3];//安全等级
			// A null or empty business type is replaced by the transaction id from the first slot,
			// so only one of the two has to be filled.
			if(StringUtils.isEmpty(bizType)) {
				bizType = txnId;
			}
			if(StringUtils.isNotEmpty(bizType) && StringUtils.isNotEmpty(riskLevel) && StringUtils.isNotEmpty(authLevel)) {
				return getBusinessDayQuota(bizType, riskLevel, authLevel);
			}
		}
		return DEFAULT_QUOTA;
	}
	
	private Double getBusinessDayQuota(String bizType, String riskLevel, String authLevel) {
		SqlRowSet rs = bean.get(dao_base_tmp.class).query("select day_quota as \"day_quota\" from TMS_RUN_TRANSACTION_QUOTA where BIZ_TYPE = ? and RISK_LEVEL = ? and AUTH_LEVEL = ?",
				new Object[]{bizType, riskLevel, authLevel});
		// Only the first matching row is used.
		if(rs.next()) {
			return rs.getDouble("day_quota");
		}
		return DEFAULT_QUOTA;
	}

}
