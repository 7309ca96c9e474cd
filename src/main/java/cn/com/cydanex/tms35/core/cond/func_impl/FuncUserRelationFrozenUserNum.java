/*
 * Returns the frozen-user count for a user and relation type. The table name is read from
 * rm_properties under TABLE_KEY, and risk_mem_count is then read from that table where both userid
 * and rlv_type match. It returns 0 when either argument is missing, null or blank, when the
 * property row is absent, or when no row matches.
 */
package cn.com.cydanex.tms35.core.cond.func_impl;

import cn.com.cydanex.tms35.core.bean;
import cn.com.cydanex.tms35.core.cond.func;
import cn.com.cydanex.tms35.core.dao.dao_base_tmp;

import org.springframework.jdbc.support.rowset.SqlRowSet;

/**
 * 获取当前用户关系冻结用户数，查询rm_properties指向的表
 * 
 */
public class FuncUserRelationFrozenUserNum implements func {
	private static final String TABLE_KEY = "RLV_MEM_RISK_MC_INDEX";
	// userRelationFrozenUserNum (用户metid - String, 关系 - String) 获取冻结用户数
	public Object exec(Object[] args, int offset) {
		// Two arguments are required from offset onward; with offset 0 the array needs at least
		// two elements.
		if (args.length > offset + 1) {
			String userId = (String) args[offset];
			String rlvType = (String) args[offset + 1];
			// The blank checks use trim(), so whitespace-only values are rejected, but the
			// untrimmed originals are what get bound in the query.
			if(userId != null && !"".equals(userId.trim())){
				if(rlvType != null && !"".equals(rlvType.trim())){
					String tableName = getTableName();
					if (tableName != null) {
						return getFrozenUserNum(tableName, userId, rlvType);
					}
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

	private Integer getFrozenUserNum(String tableName, String userId, String rlvType) {
		// The table name from configuration is concatenated into the SQL text; the user ID and
		// relation type are bound as parameters.
		SqlRowSet rs = bean
				.get(dao_base_tmp.class)
				.query("select risk_mem_count as \"ct\" from " + tableName + " where userid = ? and rlv_type = ?",
						new Object[] { userId, rlvType });
		// Only the first matching row is read.
		if (rs.next()) {
			return rs.getInt("ct");
		}
		return 0;
	}

}
