/*
 * Runs a SQL query with positional arguments through the inherited JdbcTemplate and returns a
 * disconnected SqlRowSet.
 */
package cn.com.cydanex.tms35.core.dao;

import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.support.rowset.SqlRowSet;

/**
 * 配置的数据源上的 DAO
 */
public class dao_base_tmp extends JdbcDaoSupport {
	public SqlRowSet query(String sql, Object[] args) {
		return getJdbcTemplate().queryForRowSet(sql, args);
	}
}
