/*
 * Starts the server once for the class and drives the servlets in two ways. Over HTTP, a passing
 * run leaves the body empty and each servlet's progress lines go to the captured console. The
 * helpers are also called directly on the test thread, where no call has imported anything, so the
 * levels they begin belong to the test. Each test completes those levels in finally, because the
 * thread-local context would otherwise carry them into later tests on the same thread. The
 * expected strings pin each servlet's exact report wording, so rewording a message breaks these
 * tests.
 */
package com.ibm.websphere.workarea.fvt.servlets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import appserver.AppServer;

import com.ibm.websphere.workarea.UserWorkArea;
import com.ibm.websphere.workarea.WorkAreaPartitionManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.naming.InitialContext;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the servlets in the stand-in server on a free port, as a user would, and calls their
 * helpers from the test thread, whose work area context no call has imported.
 */
public class WorkAreaFvtServletsTest {
	/**
	 * Shared by every test; started in startServer and stopped after the last test.
	 */
	static Server server;

	static ByteArrayOutputStream console = new ByteArrayOutputStream();

	/**
	 * The same argument array Servlet1 passes. Its arrays are the servlets' static arrays, so a
	 * change to values_2 is seen here too.
	 */
	static Object[] setUp = { "WorkAreaTest-1", "WorkAreaTest-2", WorkAreaFvtServlet2.keys_1, WorkAreaFvtServlet2.values_1,
			WorkAreaFvtServlet2.keys_2, WorkAreaFvtServlet2.values_2 };

	static String[] WA2_keys = WorkAreaFvtServlet2.WA2_keys;

	static String[] WA2_values = WorkAreaFvtServlet2.WA2_values;

	@BeforeClass
	public static void startServer() throws Exception {
		// AppServer reads this with Integer.getInteger("port", 9080). With 0, Jetty picks a free
		// port, which get reads back from the connector.
		System.setProperty("port", "0");
		server = AppServer.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/**
	 * GETs the servlet and returns the body; what the servlets print meanwhile is in console.
	 */
	static String get(String servlet) throws Exception {
		// Cleared first so console holds only this request's output.
		console.reset();
		PrintStream out = System.out;
		// System.setOut affects the whole process, so println calls on the server's request
		// threads land in console as well; autoflush keeps them from waiting in a buffer.
		System.setOut(new PrintStream(console, true));
		try {
			URL url = new URL("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/servlet/com.ibm.websphere.workarea.fvt.servlets." + servlet);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// The status check sits inside the try, so System.out is restored even when this
			// assertion fails.
			assertEquals(200, connection.getResponseCode());
			return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			System.setOut(out);
		}
	}

	@Test
	public void wholeRunFromServlet1Passes() throws Exception {
		// An empty body means no servlet wrote a report. The three exit markers show every servlet
		// returned, and the absence of "fail" shows Servlet1 printed no setup errors.
		assertEquals("", get("WorkAreaFvtServlet1"));
		String printed = console.toString();
		assertTrue(printed, printed.contains("< Servlet3") && printed.contains("< Servlet2") && printed.contains("< Servlet1"));
		assertFalse(printed, printed.contains("fail"));

		// A context value Servlet2 doesn't expect: its report, written after Servlet3 returns, reaches the body.
		String six = WorkAreaFvtServlet2.values_2[3];
		WorkAreaFvtServlet2.values_2[3] = "0";
		try {
			String body = get("WorkAreaFvtServlet1");
			assertTrue(body, body.contains("Servlet3: variation") && body.contains("Servlet2: variation 1"));
		} finally {
			WorkAreaFvtServlet2.values_2[3] = six;
		}
	}

	@Test
	public void servlet2WithNoCallerReportsFailTable() throws Exception {
		// Requested directly, Servlet2 is called with no levels open, so the UserWorkArea has no
		// name and the report shows the FAIL case.
		String body = get("WorkAreaFvtServlet2");
		assertTrue(body, body.contains("FAIL") && body.contains("ERROR 1.1: profileName is null but should be = WorkAreaTest-2"));
		// Partition reports start at par1, matching the "par" + (i + 1) naming.
		assertTrue(body, body.contains("verifyCurrentWorkAreaPartitionSettings() on par1:") && !body.contains("on par0"));
	}

	@Test
	public void servlet3WithNoCallerReportsFailTable() throws Exception {
		String body = get("WorkAreaFvtServlet3");
		assertTrue(body, body.contains("FAIL") && body.contains("Errors 1 in verifyCurrentWorkAreaSetting()"));
		assertTrue(body, body.contains("verifyCurrentWorkAreaPartitionSettings() on par1:") && !body.contains("on par0"));
	}

	@Test
	public void servlet2SetsUpAndCleansUpTwoLevels() {
		WorkAreaFvtServlet2 servlet = new WorkAreaFvtServlet2();
		assertEquals("true", servlet.setUpWorkArea(setUp));
		// setUpWorkArea leaves two levels open with "WorkAreaTest-2" on top, holding exactly
		// WA2_keys with WA2_values.
		assertEquals("true", servlet.verifyCurrentWorkAreaSetting("WorkAreaTest-2", WA2_keys, WA2_values));
		assertEquals("true", servlet.cleanUpWorkArea());
		// The first cleanup completed both levels, so a second complete finds no open level,
		// throws NotOriginator, and the helper reports it as an unexpected exception.
		assertTrue(servlet.cleanUpWorkArea().startsWith("ERROR 1: Not expected exception occurred"));
	}

	@Test
	public void servlet3SetsUpAndCleansUpTwoLevels() {
		WorkAreaFvtServlet3 servlet = new WorkAreaFvtServlet3();
		assertEquals("true", servlet.setUpWorkArea(setUp));
		assertEquals("true", servlet.verifyCurrentWorkAreaSetting("WorkAreaTest-2", WA2_keys, WA2_values));
		assertEquals("true", servlet.cleanUpWorkArea());
		assertTrue(servlet.cleanUpWorkArea().startsWith("ERROR 1: Not expected exception occurred"));
	}

	@Test
	public void verifyCurrentWorkAreaSettingReportsEachDifference() {
		WorkAreaFvtServlet2 servlet2 = new WorkAreaFvtServlet2();
		WorkAreaFvtServlet3 servlet3 = new WorkAreaFvtServlet3();
		// Cloned so the shared WA2_values stays intact. As the expected message shows, the stored
		// value at index 5 is 66, so "0" there produces exactly one value mismatch.
		String[] wrongValues = WA2_values.clone();
		wrongValues[5] = "0";
		servlet2.setUpWorkArea(setUp);
		try {
			String result = servlet2.verifyCurrentWorkAreaSetting("WorkAreaTest-1", WA2_keys, WA2_values);
			assertTrue(result, result.contains("ERROR 1.2: profileName not consistent") && !result.contains("ERROR 3"));
			// Dropping the last key passes 5 keys against the 6 held, which the report gives as
			// keys.length 6 and currentKeys.length 5. A length mismatch must produce no per-key
			// ERROR 4- lines.
			result = servlet2.verifyCurrentWorkAreaSetting("WorkAreaTest-2", Arrays.copyOf(WA2_keys, 5), WA2_values);
			assertTrue(result, result.contains("keys.length= 6\t currentKeys.length=5") && !result.contains("ERROR 4-"));
			result = servlet2.verifyCurrentWorkAreaSetting("WorkAreaTest-2", WA2_keys, wrongValues);
			// The two servlets word this line differently ([5] here, [i] in Servlet3), and each
			// assertion pins its own wording.
			assertTrue(result, result.startsWith("\t ERROR 4-5:userWorkArea.get(currentKeys[5])=66  currentValues[5])=0"));

			result = servlet3.verifyCurrentWorkAreaSetting("WorkAreaTest-1", WA2_keys, WA2_values);
			assertTrue(result, result.contains("ERROR 1: profileName not consistent") && !result.contains("ERROR 3"));
			result = servlet3.verifyCurrentWorkAreaSetting("WorkAreaTest-2", Arrays.copyOf(WA2_keys, 5), WA2_values);
			assertTrue(result, result.contains("keys.length= 6\t currentKeys.length=5") && !result.contains("ERROR 4-"));
			result = servlet3.verifyCurrentWorkAreaSetting("WorkAreaTest-2", WA2_keys, wrongValues);
			assertTrue(result, result.startsWith("\t ERROR 4-5:userWorkArea.get(currentKeys[i])=66  currentValues[i])=0"));
		} finally {
			// Only servlet2 began levels, and they must be completed so the next test on this
			// thread starts empty.
			servlet2.cleanUpWorkArea();
		}
	}

	@Test
	public void verifyCurrentWorkAreaPartitionSettingsReportsEachDifference() throws Exception {
		WorkAreaFvtServlet2 servlet2 = new WorkAreaFvtServlet2();
		WorkAreaFvtServlet3 servlet3 = new WorkAreaFvtServlet3();
		String[] wrongValues = WA2_values.clone();
		wrongValues[5] = "0";
		// Looked up from the test thread, which works because AppServer bound the manager in the
		// JNDI both threads see.
		WorkAreaPartitionManager manager = (WorkAreaPartitionManager) new InitialContext().lookup("java:comp/websphere/WorkAreaPartitionManager");
		UserWorkArea par2 = manager.getWorkAreaPartition("par2");
		par2.begin("WorkAreaTest-2");
		try {
			for (int i = 0; i < WA2_keys.length; i++) {
				par2.set(WA2_keys[i], WA2_values[i]);
			}
			// The last argument 2 selects par2, which the reports name as pars[1]: index = number
			// - 1.
			String result = servlet2.verifyCurrentWorkAreaPartitionSettings("WorkAreaTest-1", WA2_keys, WA2_values, 2);
			assertTrue(result, result.contains("ERROR 2: profileName not consistent on par2") && !result.contains("ERROR 4"));
			result = servlet2.verifyCurrentWorkAreaPartitionSettings("WorkAreaTest-2", Arrays.copyOf(WA2_keys, 5), WA2_values, 2);
			assertTrue(result, result.contains("ERROR 4: keys.length != currentKeys.length on par2") && !result.contains("ERROR 5-"));
			result = servlet2.verifyCurrentWorkAreaPartitionSettings("WorkAreaTest-2", WA2_keys, wrongValues, 2);
			assertTrue(result, result.startsWith("\t ERROR 5-5:pars[1].get(currentKeys[5])=66  currentValues[5]=0"));

			result = servlet3.verifyCurrentWorkAreaPartitionSettings("WorkAreaTest-1", WA2_keys, WA2_values, 2);
			assertTrue(result, result.contains("ERROR 2: profileName not consistent on par2") && !result.contains("ERROR 4"));
			result = servlet3.verifyCurrentWorkAreaPartitionSettings("WorkAreaTest-2", Arrays.copyOf(WA2_keys, 5), WA2_values, 2);
			assertTrue(result, result.contains("ERROR 4: keys.length != currentKeys.length on par2") && !result.contains("ERROR 5-"));
			result = servlet3.verifyCurrentWorkAreaPartitionSettings("WorkAreaTest-2", WA2_keys, wrongValues, 2);
			assertTrue(result, result.startsWith("\t ERROR 5-5:pars[1].get(currentKeys[5])=66  currentValues[5])=0"));
		} finally {
			// Completes the one level begun on par2 so it does not leak into later tests.
			par2.complete();
		}
	}

	@Test
	public void lookupsFindTheNamesTheServerBound() {
		// Each helper returns "true" only when the names AppServer bound under java:comp/websphere
		// resolve, here from the test thread.
		assertEquals("true", new WorkAreaFvtServlet2().getUserWorkArea());
		assertEquals("true", new WorkAreaFvtServlet2().getWorkAreaPartitions());
		assertEquals("true", new WorkAreaFvtServlet3().getUserWorkArea());
		assertEquals("true", new WorkAreaFvtServlet3().getWorkAreaPartitions());
	}

	@Test
	public void combineStringArrayKeepsOrderAndDuplicates() {
		String[] expected = { "b", "a", "a", "c" };
		// The arrays are joined in argument order, keeping the duplicate "a"; an empty array in
		// either position adds nothing. {b,a} + {} + {a,c} gives {b,a,a,c}.
		assertArrayEquals(expected, new WorkAreaFvtServlet2().combineStringArray(new String[] { "b", "a" }, new String[] {}, new String[] { "a", "c" }));
		assertArrayEquals(expected, new WorkAreaFvtServlet3().combineStringArray(new String[] { "b", "a" }, new String[] { "a", "c" }, new String[] {}));
	}
}
