/*
 * Returns how many users under a relation type triggered a given rule. A rm_properties lookup
 * under TABLE_KEY names the data table, and rhit_mem_count is read where userid, rlv_type and
 * ruleid all match. The result is 0 when any of the three arguments is missing, null or blank,
 * when the property row is absent, or when no row matches.
 */
package cn.com.cydanex.tms35.core.cond.func_impl;

import cn.com.cydanex.tms35.core.bean;
import cn.com.cydanex.tms35.core.cond.func;
import cn.com.cydanex.tms35.core.dao.dao_base_tmp;

import org.springframework.jdbc.support.rowset.SqlRowSet;

/**
 * 获取当前用户当前关系触发规则用户数，查询rm_properties指向的表
 * 
 */
public class FuncUserRelationTrigRuleUserNum implements func {
	private static final String TABLE_KEY = "RLV_MEM_RHIT_MC_INDEX";
	// userRelationTrigRuleUserNum ( 用户metid - String, 关系 - String, 规则id - Long ) 获取触发规则用户数
	public Object exec(Object[] args, int offset) {
		// Three arguments are required from offset onward; with offset 2 the array needs at least
		// five elements.
		if (args.length > offset + 2) {
			String userId = (String) args[offset];
			String rlvType = (String) args[offset + 1];
			// The third argument must be a Long; a boxed Integer here throws ClassCastException
			// rather than returning 0.
			Long ruleId = (Long) args[offset + 2];
			// The user and relation checks trim before testing for emptiness, but the values are
			// passed on untrimmed.
			if(userId != null && !"".equals(userId.trim())){
				if(rlvType != null && !"".equals(rlvType.trim())){
					if(ruleId != null){
						String tableName = getTableName();
						if (tableName != null) {
							return getTrigRuleUserNum(tableName, userId, rlvType, ruleId);
						}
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

	private Integer getTrigRuleUserNum(String tableName, String userId, String rlvType,Long ruleId) {
		// Only the table name is concatenated into the SQL text, while all three filter values are
		// bound parameters.
		SqlRowSet rs = bean
				.get(dao_base_tmp.class)
				.query("select rhit_mem_count as \"ct\" from " + tableName + " where userid = ? and rlv_type = ? and ruleid = ?",
						new Object[] { userId, rlvType, ruleId });
		// If more than one row matches, only the first row's count is returned.
		if (rs.next()) {
			return rs.getInt("ct");
		}
		return 0;
	}

}
