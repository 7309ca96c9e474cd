/*
 * Boots the Spring context once on a named in-memory H2 database, seeds the tables the functions
 * read, and calls each function through call, which mirrors the engine's argument layout.
 * assertEquals compares boxed objects, so a Double limit and an Integer count differ even at equal
 * values. channelData is a static map shared by every test; tests that read it set their keys
 * first, and changes persist into later tests.
 */
package cn.com.cydanex.tms35.core.cond.func_impl;

import static org.junit.Assert.assertEquals;

import cn.com.cydanex.tms35.core.bean;
import cn.com.cydanex.tms35.core.cond.func;
import cn.com.cydanex.tms35.core.dao.dao_base_tmp;
import cn.com.cydanex.tms35.run.run_env;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jms.core.JmsTemplate;

/**
 * 各函数经真实上下文、按规则引擎的方式调用（params[0] 为 run_env，offset 为 1）
 */
public class FuncImplTest {
	private static ClassPathXmlApplicationContext context;
	private static JdbcTemplate jdbc;
	private static final Map<String, String> channelData = new HashMap<String, String>();

	@BeforeClass
	public static void start() {
		// Must run before the context is built on the next line; DB_CLOSE_DELAY=-1 keeps the H2
		// database alive after connections close, so the seeded rows last for the whole class.
		System.setProperty("jdbc.url", "jdbc:h2:mem:func_impl;DB_CLOSE_DELAY=-1");
		context = new ClassPathXmlApplicationContext("tms35.xml");
		// Seeding goes through the dao_base_tmp bean's JdbcTemplate, so rows land on that bean's
		// data source.
		jdbc = bean.get(dao_base_tmp.class).getJdbcTemplate();
		jdbc.execute("INSERT INTO TMS_RUN_TRANSACTION_QUOTA VALUES ('PAY', 'R1', 'A1', 100, 200)");
		jdbc.execute("INSERT INTO TMS_RUN_MERCHANT_QUOTA VALUES ('M001', 'PAY', 'WEB', 1, 2, 3, 4, 5, 6, 7)");
		// Three statistic rows for M001/WEB, told apart by count and unit: the tests expect #2M to
		// pick the first row, #M to default the count to 1 and pick the second, #d to match unit D
		// regardless of case, and #4M or an empty dimension to give 0.
		jdbc.execute("INSERT INTO TMS_RUN_MERCHANT_STATISTICS VALUES ('M001', 'WEB', 2, 'M', 10, 11, 12), ('M001', 'WEB', 1, 'M', 20, 21, 22), ('M001', 'WEB', 1, 'D', 30, 31, 32)");
		// The second row's code is the text NULL; the tests expect it to match when BUSINESS_CODE
		// is empty.
		jdbc.execute("INSERT INTO TMS_RUN_BUS_KIND VALUES ('PAY', 'M001', 'B1', 'RETAIL'), ('PAY', 'M001', 'NULL', 'NOCODE')");
		jdbc.execute("INSERT INTO TMS_MGR_CITY_POS VALUES ('0101', 'BJ'), ('0202', 'SH')");
		jdbc.execute("INSERT INTO TMS_MGR_REGION_POS VALUES ('0310', 'HB')");
		jdbc.execute("INSERT INTO RLV_DEVICE_RISK_MC_INDEX VALUES ('D1', 4)");
		jdbc.execute("INSERT INTO RLV_MEM_RISK_MC_INDEX VALUES ('U1', 'CARD', 5)");
		jdbc.execute("INSERT INTO RLV_MEM_RHIT_MC_INDEX VALUES ('U1', 'CARD', 9, 6)");
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	private static Object call(func function, Object... args) {
		Object[] params = new Object[args.length + 1];
		// A fixed transaction time makes the pushed transDate predictable; offset 1 below matches
		// run_env sitting at slot 0.
		params[0] = new run_env(channelData, 1700000000000L);
		System.arraycopy(args, 0, params, 1, args.length);
		return function.exec(params, 1);
	}

	@Test
	public void transactionTypeLimits() {
		assertEquals(100D, call(new FuncBusinessOneQuota(), "TXN", "PAY", "R1", "A1"));
		assertEquals(200D, call(new FuncBusinessDayQuota(), "TXN", "PAY", "R1", "A1"));
	}

	@Test
	public void transactionTypeLimitsTakeTxnIdForEmptyBizTypeAndDefaultOtherwise() {
		// With an empty business type, the first argument stands in for it; an empty or unknown
		// third key falls back to 9999999999D.
		assertEquals(100D, call(new FuncBusinessOneQuota(), "PAY", "", "R1", "A1"));
		assertEquals(9999999999D, call(new FuncBusinessDayQuota(), "PAY", "PAY", "", "A1"));
		assertEquals(9999999999D, call(new FuncBusinessDayQuota(), "PAY", "PAY", "R2", "A1"));
	}

	@Test
	public void merchantAmountLimits() {
		assertEquals(1D, call(new FuncDealerOneQuota(), "M001", "PAY", "WEB"));
		assertEquals(2D, call(new FuncDealerDayQuota(), "M001", "PAY", "WEB"));
		assertEquals(3D, call(new FuncDealerMonthQuota(), "M001", "PAY", "WEB"));
		assertEquals(4D, call(new FuncDealerYearQuota(), "M001", "PAY", "WEB"));
	}

	@Test
	public void merchantCountLimits() {
		assertEquals(5, call(new FuncDealerDayTimes(), "M001", "PAY", "WEB"));
		assertEquals(6, call(new FuncDealerMonthTimes(), "M001", "PAY", "WEB"));
		assertEquals(7, call(new FuncDealerYearTimes(), "M001", "PAY", "WEB"));
	}

	@Test
	public void merchantLimitsDefaultForEmptyArgumentOrNoRow() {
		// Amount limits default to 9999999999D and count limits to the Integer 999999999 when an
		// argument is empty or no row matches.
		assertEquals(9999999999D, call(new FuncDealerDayQuota(), "M001", "PAY", ""));
		assertEquals(9999999999D, call(new FuncDealerDayQuota(), "M002", "PAY", "WEB"));
		assertEquals(999999999, call(new FuncDealerDayTimes(), "", "PAY", "WEB"));
	}

	@Test
	public void merchantStatistics() {
		assertEquals(10D, call(new FuncDealerMean(), "M001", "WEB", "#2M"));
		assertEquals(11D, call(new FuncDealerMedian(), "M001", "WEB", "#2M"));
		assertEquals(12D, call(new FuncDealerStdev(), "M001", "WEB", "#2M"));
	}

	@Test
	public void statisticDimensionParsing() {
		assertEquals(20D, call(new FuncDealerMean(), "M001", "WEB", "#M"));
		assertEquals(31D, call(new FuncDealerMedian(), "M001", "WEB", "#d"));
		assertEquals(0D, call(new FuncDealerStdev(), "M001", "WEB", "#4M"));
		assertEquals(0D, call(new FuncDealerMean(), "M001", "WEB", ""));
	}

	@Test
	public void businessKind() {
		channelData.put("TXNID", "PAY");
		channelData.put("DEALER_NUM", "M001");
		channelData.put("BUSINESS_CODE", "B1");
		// The pipe-separated list must contain the channel's TXNID for the kind to be looked up.
		assertEquals("RETAIL", call(new FuncMerToBusyKind(), "PAY|REFUND"));
	}

	@Test
	public void businessKindListsAndMissingChannelData() {
		channelData.put("TXNID", "PAY");
		channelData.put("DEALER_NUM", "M001");
		channelData.put("BUSINESS_CODE", "B1");
		// BUSYKIND stays in the shared map after this test; it is what the function returns once
		// DEALER_NUM is missing.
		channelData.put("BUSYKIND", "CHANNEL");
		assertEquals("", call(new FuncMerToBusyKind(), "REFUND|QUERY"));
		assertEquals("RETAIL", call(new FuncMerToBusyKind(), ""));
		channelData.put("BUSINESS_CODE", "");
		assertEquals("NOCODE", call(new FuncMerToBusyKind(), "PAY"));
		channelData.remove("DEALER_NUM");
		assertEquals("CHANNEL", call(new FuncMerToBusyKind(), "PAY"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void messagePush() {
		assertEquals(1, call(new FuncMessagePush(), "hello", "ops", "sms"));
		// Reads the pushed map from the tms.message.push destination by name, after the function
		// returned 1.
		Map<String, String> message = (Map<String, String>) ((JmsTemplate) bean.get("jmsTemplate")).receiveAndConvert("tms.message.push");
		assertEquals("hello", message.get("content"));
		assertEquals("ops", message.get("send_to"));
		assertEquals("sms", message.get("push_type"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void cardRiskWarningPush() {
		assertEquals(1, call(new FuncCardBizWarnPush(), "SN1", "6222", "C9", "R7", "DEBIT"));
		Map<String, String> message = (Map<String, String>) ((JmsTemplate) bean.get("tmsCardWarnInfoJmsTemplate")).receiveAndConvert("tms.card.warn.info");
		assertEquals("SN1", message.get("businessSn"));
		assertEquals("6222", message.get("cardNo"));
		assertEquals("C9", message.get("courierNo"));
		assertEquals("R7", message.get("ruleCode"));
		assertEquals("DEBIT", message.get("cardType"));
		// transDate is the run_env time set in call, written as a decimal string.
		assertEquals("1700000000000", message.get("transDate"));
	}

	@Test
	public void posCity() {
		assertEquals("BJ", call(new FuncPosCityToTmsCity(), "0101"));
	}

	@Test
	public void posRegion() {
		assertEquals("HB", call(new FuncPosRegionToTmsRegion(), "03109999"));
	}

	@Test
	public void posCityIsTriedGroupByGroupFromTheLast() {
		// Four-digit groups are tried from the last one: 0202 wins over 0101, 9999 falls back to
		// 0101, and the six-digit code is expected to give an empty string.
		assertEquals("SH", call(new FuncPosCityToTmsCity(), "01010202"));
		assertEquals("BJ", call(new FuncPosCityToTmsCity(), "01019999"));
		assertEquals("", call(new FuncPosCityToTmsCity(), "010102"));
		assertEquals("", call(new FuncPosRegionToTmsRegion(), "031"));
	}

	@Test
	public void terminalFrozenUsers() {
		assertEquals(4, call(new FuncTerminalFrozenUserNum(), "D1"));
	}

	@Test
	public void relationFrozenUsers() {
		assertEquals(5, call(new FuncUserRelationFrozenUserNum(), "U1", "CARD"));
	}

	@Test
	public void relationRuleHitUsers() {
		// The third argument is passed as a Long, the type run_func builds from arguments like
		// 12L.
		assertEquals(6, call(new FuncUserRelationTrigRuleUserNum(), "U1", "CARD", 9L));
	}

	@Test
	public void riskCountIsZeroWithoutRmPropertiesRow() {
		// Removing the RM_PROPERTIES row for this table makes the count 0; the finally block puts
		// it back so terminalFrozenUsers still sees 4 whatever order the tests run in.
		jdbc.execute("DELETE FROM RM_PROPERTIES WHERE PARAM_KEY = 'RLV_DEVICE_RISK_MC_INDEX'");
		try {
			assertEquals(0, call(new FuncTerminalFrozenUserNum(), "D1"));
		} finally {
			jdbc.execute("INSERT INTO RM_PROPERTIES VALUES ('RLV_DEVICE_RISK_MC_INDEX', 'RLV_DEVICE_RISK_MC_INDEX')");
		}
	}
}
