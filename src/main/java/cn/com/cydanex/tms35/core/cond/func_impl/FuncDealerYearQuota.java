/*
 * Looks up a merchant's yearly amount limit for a business type and channel from the merchant
 * quota table. exec reads three parameters from offset and passes them to getDealerYearQuota.
 * Missing or blank values and an absent row return DEFAULT_QUOTA.
 */
package cn.com.cydanex.tms35.core.cond.func_impl;

import cn.com.cydanex.tms35.core.bean;
import cn.com.cydanex.tms35.core.cond.func;
import cn.com.cydanex.tms35.core.dao.dao_base_tmp;

import org.springframework.jdbc.support.rowset.SqlRowSet;

/**
 * 商户年限额
 */
public class FuncDealerYearQuota implements func {
	private static final Double DEFAULT_QUOTA = 9999999999D;

	@Override
	public Object exec(Object[] params, int offset) {
		// Merchant number, business type and channel occupy offset, offset+1 and offset+2.
		if(params.length > offset + 2) {
			String dealerNo = (String)params[offset];//商户号
			String bizType = (String)params[offset + 1];//业务类型
			String chanCode = (String)params[offset + 2];//渠道
			// A null or empty value in any of the three slots skips the query.
			if((dealerNo == null || "".equals(dealerNo)) ||
					(bizType == null || "".equals(bizType)) ||
					(chanCode == null || "".equals(chanCode))) {
				return DEFAULT_QUOTA;
			}
			return getDealerYearQuota(dealerNo, bizType, chanCode);
		}
		return DEFAULT_QUOTA;
	}

	private Double getDealerYearQuota(String dealerNo, String bizType, String chanCode) {
		SqlRowSet rs = bean.get(dao_base_tmp.class).query("select year_quota as \"year_quota\" from TMS_RUN_MERCHANT_QUOTA where mrch_no = ? and biz_type = ? and chan_code = ?",
				new Object[]{dealerNo, bizType, chanCode});
		// The first matching row is used.
		if(rs.next()) {
			return rs.getDouble("year_quota");
		}
		return DEFAULT_QUOTA;
	}

}
