/*
 * Translates a POS city code into a TMS city code by looking up four-character segments in
 * tms_mgr_city_pos. Segments are tried from the end of the code toward the start, and the first
 * mapped one wins. The empty string is returned when the argument is missing or null, when the
 * length is not a positive multiple of four, or when no segment matches.
 */
package cn.com.cydanex.tms35.core.cond.func_impl;

import cn.com.cydanex.tms35.core.bean;
import cn.com.cydanex.tms35.core.cond.func;
import cn.com.cydanex.tms35.core.dao.dao_base_tmp;

import org.springframework.jdbc.support.rowset.SqlRowSet;

/**
 * table="tms_mgr_city_pos"
 * 
 * 
 */
public class FuncPosCityToTmsCity implements func {
	private static final String DEFAULT_CITY = "";

	// posCityToTmsCity ( POS城市代码-String )
	public Object exec(Object[] args, int offset) {
		if (args.length > offset) {
			String posCity = (String) args[offset];
			if (posCity != null) {
				int len = posCity.length();
				// A length of 6, for example, skips every lookup and falls through to the empty
				// default.
				if (len > 0 && len % 4 == 0) {
					String tmsCity = null;
					// For an 8-character code, i=8 looks up characters 4–7 first, then i=4 looks
					// up characters 0–3.
					for (int i = len; i > 0; i -= 4) {
						tmsCity = getTmsCity(posCity.substring(i - 4, i));
						if (tmsCity != null)
							return tmsCity;
					}
				}
			}
		}
		return DEFAULT_CITY;
	}

	private String getTmsCity(String posCity) {
		SqlRowSet rs = bean
				.get(dao_base_tmp.class)
				.query("select citycode as \"citycode\" from tms_mgr_city_pos where pos_citycode = ?",
						new Object[] { posCity });
		// Only the first row is read, and null signals "no mapping" so the loop can try the next
		// segment.
		if (rs.next()) {
			return rs.getString("citycode");
		}
		return null;
	}

}
