/*
 * Runs run_func.main twice on a freshly scripted H2 database and checks everything it prints to
 * standard output.
 */
package cn.com.cydanex.tms35.run;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * 启动 run_func：函数在测试载入的行上算出的结果被打印
 */
public class RunFuncTest {
	@Test
	public void printsTheResultAndTheMessagesLeftOnTheQueues() throws Exception {
		System.setProperty("jdbc.url", "jdbc:h2:mem:run_func;DB_CLOSE_DELAY=-1");
		// Schema and row are loaded before main starts its own context on the URL set just above;
		// each main call closes its own context.
		new JdbcTemplate(new DriverManagerDataSource("jdbc:h2:mem:run_func;DB_CLOSE_DELAY=-1")).execute(
				"RUNSCRIPT FROM 'classpath:schema.sql'; INSERT INTO RLV_MEM_RHIT_MC_INDEX VALUES ('U1', 'CARD', 12, 3)");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			run_func.main(new String[] { "FuncUserRelationTrigRuleUserNum", "U1", "CARD", "12L" });
			run_func.main(new String[] { "TXNID=PAY", "FuncMessagePush", "hello", "ops", "sms" });
		} finally {
			System.setOut(out);
		}
		// %n matches println's line separator: 3 is the hit count for 12L, 1 is the push result,
		// and then comes the drained message.
		assertEquals(String.format("3%n1%ntms.message.push: {push_type=sms, send_to=ops, content=hello}%n"), printed.toString());
	}
}
