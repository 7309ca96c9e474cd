/*
 * Holds one transaction's channel data map, stored as given without copying, and its time in
 * milliseconds fixed at construction.
 */
package cn.com.cydanex.tms35.run;

import java.util.Map;

/**
 * 一笔交易的运行环境
 */
public class run_env {
	public Map<String, String> m_channel_data;//渠道数据
	private long m_txn_time;//交易时间（毫秒）

	public run_env(Map<String, String> channel_data, long txn_time) {
		m_channel_data = channel_data;
		m_txn_time = txn_time;
	}

	public long get_txn_time() {
		return m_txn_time;
	}
}
