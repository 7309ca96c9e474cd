/*
 * Translates a POS region code into a TMS region code using tms_mgr_region_pos. Only the first
 * four characters are looked up, but the whole code must have a length that is a positive multiple
 * of four. A missing argument, a bad length or a code with no mapping yields the empty string.
 */
package cn.com.cydanex.tms35.core.cond.func_impl;

import cn.com.cydanex.tms35.core.bean;
import cn.com.cydanex.tms35.core.cond.func;
import cn.com.cydanex.tms35.core.dao.dao_base_tmp;

import org.springframework.jdbc.support.rowset.SqlRowSet;

public class FuncPosRegionToTmsRegion implements func {
	private static final String DEFAULT_REGION = "";

	// PosRegionToTmsRegion ( POS地区代码-String )
	public Object exec(Object[] args, int offset) {
		if (args.length > offset) {
			String posRegion = (String) args[offset];
			if (posRegion != null) {
				int len = posRegion.length();
				if (len > 0 && len % 4 == 0) {
					// A 12-character code is looked up by its first four characters alone; the
					// remaining segments are never consulted.
					String tmsRegion = getTmsRegion(posRegion
							.substring(0, 4));
					if (tmsRegion != null) {
						return tmsRegion;
					}
				}
			}
		}
		return DEFAULT_REGION;
	}

	private String getTmsRegion(String posRegion) {
		SqlRowSet rs = bean
				.get(dao_base_tmp.class)
				.query("select regioncode as \"regioncode\" from tms_mgr_region_pos where pos_regioncode = ?",
						new Object[] { posRegion });
		// If several rows match, the first row returned is used.
		if (rs.next()) {
			return rs.getString("regioncode");
		}
		return null;
	}

}
