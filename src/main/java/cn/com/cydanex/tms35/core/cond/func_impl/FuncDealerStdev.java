/*
 * Returns a merchant's stored standard deviation for a channel over a statistics window from the
 * merchant statistics table. exec validates merchant number, channel and window spec, and pattern
 * splits the spec into a span and a unit letter. getDealerStdev queries the stdev column for
 * merchant, channel, span and unit. Any short, blank or malformed input, or a missing row, returns
 * 0.
 */
package cn.com.cydanex.tms35.core.cond.func_impl;

import cn.com.cydanex.tms35.core.bean;
import cn.com.cydanex.tms35.core.cond.func;
import cn.com.cydanex.tms35.core.dao.dao_base_tmp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.jdbc.support.rowset.SqlRowSet;

/**
 * 商户标准偏差
 */
public class FuncDealerStdev implements func {
	private static final Double DEFAULT_STDEV = 0D;
	/**
	 * A spec such as '#3W' yields span 3 and unit W; anything without the leading '#' or with a
	 * letter other than D, W, M or Y fails to match.
	 */
	private static final Pattern pattern = Pattern.compile("^#([1-3]*)([DWMY])$");

	@Override
	public Object exec(Object[] params, int offset) {
		if(params.length > offset + 2) {
			String dealerNo = (String)params[offset];//商户号
			String chanCode = (String)params[offset + 1];//渠道
			String stat = (String)params[offset + 2];//统计纬度
			if((dealerNo == null || "".equals(dealerNo)) ||
					(chanCode == null || "".equals(chanCode)) ||
					(stat == null || "".equals(stat))) {
				return DEFAULT_STDEV;
			}
			// Lower-case specs are upper-cased so they match the unit letters in the pattern.
			stat = stat.toUpperCase();
			Matcher matcher = pattern.matcher(stat);
			if(matcher.find()) {
				String statTime = matcher.group(1);
				String statDim = matcher.group(2);
				// A missing span, as in '#Y', is treated as 1 before parsing.
				if(statTime == null || "".equals(statTime)) {//统计之间的纬度不填，默认为1
					statTime = "1";
				}
				return getDealerStdev(dealerNo, chanCode, Integer.parseInt(statTime), statDim);
			}
		}
		return DEFAULT_STDEV;
	}

	private Double getDealerStdev(String dealerNo, String chanCode, int statTime, String statDim) {
		SqlRowSet rs = bean.get(dao_base_tmp.class).query("select stdev as \"stdev\" from TMS_RUN_MERCHANT_STATISTICS where mrch_no = ? and chan_code = ? and stat_time = ? and stat_dimension = ?",
				new Object[]{dealerNo, chanCode, statTime, statDim});
		if(rs.next()) {
			return rs.getDouble("stdev");
		}
		return DEFAULT_STDEV;
	}

}
