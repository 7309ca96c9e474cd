/*
 * Returns the frozen-user count for a terminal fingerprint ID through two queries. First, the name
 * of the data table is read from rm_properties under TABLE_KEY. Then that table's risk_mem_count
 * is read for the device. The result is an Integer, and it is 0 when the argument is missing, null
 * or empty, when the property row is absent, or when the device has no row.
 */
package cn.com.cydanex.tms35.core.cond.func_impl;

import cn.com.cydanex.tms35.core.bean;
import cn.com.cydanex.tms35.core.cond.func;
import cn.com.cydanex.tms35.core.dao.dao_base_tmp;

import org.springframework.jdbc.support.rowset.SqlRowSet;

/**
 * 获取当前终端冻结用户数，查询rm_properties指向的表
 * 
 */
public class FuncTerminalFrozenUserNum implements func {
	private static final String TABLE_KEY = "RLV_DEVICE_RISK_MC_INDEX";
	// 获取冻结用户数 ( 终端指纹ID-String )
	public Object exec(Object[] args, int offset) {
		if (args.length > offset) {
			String deviceId = (String) args[offset];
			// Only the exact empty string is rejected here; a whitespace-only ID still reaches the
			// query.
			if (deviceId != null && !"".equals(deviceId)) {
				// The property is re-read on every call; nothing is cached between calls.
				String tableName = getTableName();
				if (tableName != null) {
					return getFrozenUserNum(tableName, deviceId);
				}
			}
		}
		return 0;
	}

	private String getTableName() {
		SqlRowSet rs = bean
				.get(dao_base_tmp.class)
				.query("select param_value as \"param_value\" from rm_properties where param_key = ?",
						new Object[] { TABLE_KEY });
		if (rs.next()) {
			return rs.getString("param_value");
		}
		return null;
	}

	private Integer getFrozenUserNum(String tableName, String deviceId) {
		// SQL cannot bind identifiers, so the table name is spliced into the statement text, while
		// the device ID stays a bound parameter.
		SqlRowSet rs = bean
				.get(dao_base_tmp.class)
				.query("select risk_mem_count as \"ct\" from " + tableName + " where device_id = ?",
						new Object[] { deviceId });
		// Only the first row counts; a device with no row reports 0, the same as a missing table
		// setting.
		if (rs.next()) {
			return rs.getInt("ct");
		}
		return 0;
	}

}
