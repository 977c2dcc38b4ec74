/*
 * Runs a server-side functional test of WorkArea contexts against a context that arrives already
 * populated, collecting every failure as text instead of stopping at the first one. doGet checks
 * the imported keys on the UserWorkArea and on partitions par1 to par5. It then checks that
 * changes by a non-originator are rejected, nests two local contexts, and includes
 * WorkAreaFvtServlet3 to check what comes back. Last, it tests how property modes limit set and
 * remove. The verify helpers look up the static userWorkArea and the per-instance pars array on
 * first use, so they must run before either is touched directly. Each helper returns "true" or an
 * error text, and doGet writes an HTML FAIL page only when errors were collected.
 */
package com.ibm.websphere.workarea.fvt.servlets;

import com.ibm.websphere.workarea.NotOriginator;
import com.ibm.websphere.workarea.PropertyFixed;
import com.ibm.websphere.workarea.PropertyModeType;
import com.ibm.websphere.workarea.PropertyReadOnly;
import com.ibm.websphere.workarea.UserWorkArea;
import com.ibm.websphere.workarea.WorkAreaPartitionManager;

import java.io.IOException;
import java.io.PrintWriter;

import javax.naming.InitialContext;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkAreaFvtServlet2 extends HttpServlet {
	static UserWorkArea currentWA = null;

	/**
	 * Filled by getUserWorkArea the first time a verify or set-up method finds it null. Because it
	 * is static, every instance of this servlet shares it afterwards.
	 */
	static UserWorkArea userWorkArea = null;

	/**
	 * Static like userWorkArea. A failed lookup in getWorkAreaPartitions keeps whatever value the
	 * field held before.
	 */
	static WorkAreaPartitionManager manager = null;

	/*
	 * In this test scenario, there are totally five partitions, But only four of these really used, the last one is only used as comparison stuff.
	 */
	private int totPars = 4;

	/**
	 * Slot i holds the partition named "par" + (i + 1), so pars[4] is par5. Loops bounded by
	 * totPars reach par1 to par4 only, and par5 is reached by index 4 or by loops that run to
	 * totPars + 1.
	 */
	private UserWorkArea[] pars = new UserWorkArea[totPars + 1];

	static String[] keys_1 = { "one", "two", "three", "four" };
	static String[] values_1 = { "1", "2", "3", "4" };
	static String[] keys_1_fixed = { keys_1[2], keys_1[3] };
	static String[] values_1_fixed = { values_1[2], values_1[3] };

	/**
	 * Shares "one" and "three" with keys_1, so both key sets write those two keys.
	 */
	static String[] keys_2 = { "one", "three", "five", "six" };
	static String[] values_2 = { "11", "33", "55", "66" };

	/*
	 * Keys and values the imported WA2 context is expected to hold.
	 */
	static String[] WA2_keys = { keys_1[0], keys_1[1], keys_1[2], keys_1[3], keys_2[2], keys_2[3] };
	/**
	 * Paired by index with WA2_keys: "one" and "three" hold the keys_2 values "11" and "33", "two"
	 * and "four" keep the keys_1 values "2" and "4", and "five" and "six" hold "55" and "66".
	 */
	static String[] WA2_values = { values_2[0], values_1[1], values_2[1], values_1[3], values_2[2], values_2[3] };

	/**
	 * Mode per WA2_keys index. Variation 5 in doGet expects "three" to read back as
	 * fixed_readonly, which is index 2 here.
	 */
	static PropertyModeType[] WA2_mode = { PropertyModeType.normal, PropertyModeType.read_only, PropertyModeType.fixed_readonly,
			PropertyModeType.fixed_readonly, PropertyModeType.fixed_normal, PropertyModeType.fixed_readonly };

	static String[] keys_3 = { "A", "B", "C", "D" };
	static String[] values_3 = { "a", "b", "c", "d" };

	static String[] keys_4 = { "E", "F", "G", "H" };
	static String[] values_4 = { "e", "f", "g", "h" };

	/**
	 * In every set loop below, the key at position i gets mode[i], and positions past 3 fall back
	 * to mode[0]. For example, keys_3 yields A normal, B read_only, C fixed_normal and D
	 * fixed_readonly.
	 */
	static PropertyModeType[] mode = { PropertyModeType.normal, PropertyModeType.read_only, PropertyModeType.fixed_normal,
			PropertyModeType.fixed_readonly };
	
	static PropertyModeType[] mode_fixed = { PropertyModeType.fixed_normal, PropertyModeType.fixed_readonly };

	static String[] keys_10 = { "1000", "2000", "3000", "4000" };
	static String[] keys_5 = { "I", "J", "K", "L" };
	static String[] keys_6 = { "M", "N", "O", "P" };
	static String[] keys_7 = { "Q", "R", "S", "T" };
	static String[] keys_8 = { "U", "V", "W", "X" };
	static String[] keys_9 = { "1111", "2222", "3333", "4444" };

	static String[] values_10 = { "1000", "2000", "3000", "4000" };
	static String[] values_5 = { "I", "J", "K", "L" };
	static String[] values_6 = { "M", "N", "O", "P" };
	static String[] values_7 = { "Q", "R", "S", "T" };
	static String[] values_8 = { "U", "V", "W", "X" };
	static String[] values_9 = { "1111", "2222", "3333", "4444" };
    
	static String[] failReport = new String[20 * 7];

	static int index = 0;

	/**
	 * Runs the WorkArea variations against the imported context and includes WorkAreaFvtServlet3.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		System.out.println("> Servlet2");
		// initialized for convenience
		String[] keys_user1 = WA2_keys;
		String[] values_user1 = WA2_values;

		String userProfileName2 = "WorkAreaTest-2";
		String userProfileName1 = "WorkAreaTest-1";
		String serverProfileName1 = "WorkAreaTest-server-1";
		String serverProfileName2 = "WorkAreaTest-server-2";

		// A key absent from the imported context, used only to probe whether set and remove are
		// rejected.
		String invalidKey = "tempKey";
		String invalidValue = "tempValue";
		String serverResp = null;
		// The 1-based number of the partition called last in the set and remove probes, so a catch
		// block can tell which call threw.
		int par_int = 1;

		String modifiedValue_general = "MODIFIED";
		String testPass = "true";
		// finalErrors gathers every message, and failedVariation gathers variation numbers, which
		// can repeat, for example "1 1 " when two partition checks fail.
		String finalErrors = "";
		String failedVariation = "";

		try {
			/*
			 * First, we verify the current WorkArea's setting
			 */

			serverResp = verifyCurrentWorkAreaSetting(userProfileName2, keys_user1, values_user1);

			if (!serverResp.equals("true")) {
				failedVariation = failedVariation + "1 ";
				finalErrors = finalErrors + "Errors 1 in verifyCurrentWorkAreaSetting() : \n " + serverResp;
			}

			for (int i = 0; i < totPars; i++) {

				// The first call that finds its slot empty looks up all five partitions at once.
				// The later calls reuse the filled array.
				serverResp = verifyCurrentWorkAreaPartitionSettings(userProfileName2, keys_user1, values_user1, i + 1);

				if (!serverResp.equals("true")) {
					failedVariation = failedVariation + "1 ";
					finalErrors = finalErrors + "Errors 1 in verifyCurrentWorkAreaPartitionSettings() on par" + (i + 1) + ": \n " + serverResp;
				}
			}
			// verify par5
			serverResp = verifyCurrentWorkAreaPartitionSettings(userProfileName1, combineStringArray(keys_user1, new String[] { "toBeRemoved1",
					"toBeRemoved2" }, new String[] {}), combineStringArray(values_user1, new String[] { "tmp1", "tmp2" }, new String[] {}), 5);
			if (!serverResp.equals("true")) {
				failedVariation = failedVariation + "1 ";
				finalErrors = finalErrors + "Errors 1 in verifyCurrentWorkAreaPartitionSettings() on par5: \n " + serverResp;
			}
			// This call sits outside any inner try, so an exception here jumps to the ERROR 98
			// handler and skips every later variation.
			pars[4].remove("toBeRemoved1");

			/*
			 * Variation 2: set, remove and complete issued by a non-originator must throw NotOriginator.
			 */

			// try to set a invalid key
			try {

				// A set on the imported UserWorkArea must throw NotOriginator. Reaching the next
				// line means the call was accepted.
				userWorkArea.set(invalidKey, invalidValue);

				testPass = "false";
				finalErrors = finalErrors + "ERROR 2: NotOriginator Exception didn't occur as expected \n";
			} catch (NotOriginator e) {
				// success
			} catch (Exception e) {
				testPass = "false";
				finalErrors = finalErrors + "ERROR 3: Not expected exception occurred: " + e + "\n";
				finalErrors = finalErrors + "\t key=" + invalidKey + "\n";
				// Diagnostic details for an unexpected exception. A null from get here would
				// itself throw inside the catch and reach the outer handler.
				finalErrors = finalErrors + "\t get(key)=" + userWorkArea.get(invalidKey) + "\n";
				finalErrors = finalErrors + "\t getMode(key).value()=" + userWorkArea.getMode(invalidKey).value() + "\n";
				e.printStackTrace();
			}

			// try to invoke set() using partition
			try {
				// The only passing outcome is that par1 to par3 accept the set and par4 throws
				// NotOriginator. For example, if pars[1] throws, par_int is 2 and ERROR 4.5 is
				// recorded.
				par_int = 1;
				pars[0].set(invalidKey, invalidValue);
				par_int = 2;
				pars[1].set(invalidKey, invalidValue);
				par_int = 3;
				pars[2].set(invalidKey, invalidValue);
				par_int = 4;
				pars[3].set(invalidKey, invalidValue);

				testPass = "false";
				finalErrors = finalErrors + "ERROR 4: NotOriginator Exception didn't occur as expected on par4 \n";
			} catch (NotOriginator e) {
				if (par_int == 4) {
					// success
				} else {
					testPass = "false";
					finalErrors = finalErrors + "ERROR 4.5: Not expected exception occurred: " + e + " on par" + par_int + " \n";
					finalErrors = finalErrors + "\t key=" + invalidKey + "\n";
					// par_int is 1-based, so par_int - 1 indexes the partition that threw.
					finalErrors = finalErrors + "\t get(key)=" + pars[par_int - 1].get(invalidKey) + "\n";
					finalErrors = finalErrors + "\t getMode(key).value()=" + pars[par_int - 1].getMode(invalidKey).value() + "\n";
					e.printStackTrace();
				}
			} catch (Exception e) {
				testPass = "false";
				finalErrors = finalErrors + "ERROR 5: Not expected exception occurred: " + e + " on par" + par_int + " \n";
				finalErrors = finalErrors + "\t key=" + invalidKey + "\n";
				finalErrors = finalErrors + "\t get(key)=" + pars[par_int - 1].get(invalidKey) + "\n";
				finalErrors = finalErrors + "\t getMode(key).value()=" + pars[par_int - 1].getMode(invalidKey).value() + "\n";

				e.printStackTrace();
			}

			// try to invoke remove() directly on WorkArea
			try {
				userWorkArea.remove(invalidKey);

				testPass = "false";
				finalErrors = finalErrors + "ERROR 6: NotOriginator Exception didn't occur as expected \n";
			} catch (NotOriginator e) {
				// success
			} catch (Exception e) {
				testPass = "false";
				finalErrors = finalErrors + "ERROR 7: Not expected exception occurred: " + e + "\n";
				e.printStackTrace();
			}

			// try to invoke remove() using Partition
			try {
				// Same outcome rule as the set probe: par1 to par3 must accept the remove, which
				// also takes tempKey out of them again, and par4 must throw NotOriginator.
				par_int = 1;
				pars[0].remove(invalidKey);
				par_int = 2;
				pars[1].remove(invalidKey);
				par_int = 3;
				pars[2].remove(invalidKey);
				par_int = 4;
				pars[3].remove(invalidKey);

				testPass = "false";
				finalErrors = finalErrors + "ERROR 8: NotOriginator Exception didn't occur as expected on par" + par_int + " \n";
			} catch (NotOriginator e) {
				if (par_int == 4) {
					// success
				} else {
					testPass = "false";
					finalErrors = finalErrors + "ERROR 4.5: Not expected exception occurred: " + e + " on par" + par_int + " \n";
					finalErrors = finalErrors + "\t key=" + invalidKey + "\n";
					finalErrors = finalErrors + "\t get(key)=" + pars[par_int - 1].get(invalidKey) + "\n";
					finalErrors = finalErrors + "\t getMode(key).value()=" + pars[par_int - 1].getMode(invalidKey).value() + "\n";
					e.printStackTrace();
				}
			} catch (Exception e) {
				testPass = "false";
				finalErrors = finalErrors + "ERROR 9: Not expected exception occurred: " + e + " on par" + par_int + "\n";
				e.printStackTrace();
			}

			// try to invoke complete() directly on WorkArea
			try {
				// complete on the imported context must throw NotOriginator.
				userWorkArea.complete();

				testPass = "false";
				finalErrors = finalErrors + "ERROR 10: NotOriginator Exception didn't occur as expected \n";
			} catch (NotOriginator e) {
				// success
			} catch (Exception e) {
				testPass = "false";
				finalErrors = finalErrors + "ERROR 11: Not expected exception occurred: " + e + "\n";
				e.printStackTrace();
			}

			// try to invoke complete() using Partition
			for (int i = 0; i < totPars; i++) {
				// Each partition gets its own try, so one wrong result does not hide the checks
				// for the remaining partitions.
				try {
					pars[i].complete();

					testPass = "false";
					finalErrors = finalErrors + "ERROR 12: NotOriginator Exception didn't occur as expected on par" + (i + 1) + " \n";
				} catch (NotOriginator e) {
					// success
				} catch (Exception e) {
					testPass = "false";
					finalErrors = finalErrors + "ERROR 13: Not expected exception occurred: " + e + " on par" + (i + 1) + "\n";
					e.printStackTrace();
				}
			}

			// testPass marks whether the variation just run failed. It is reset here so the next
			// variation starts clean, and the variation number goes into failedVariation.
			if (testPass.equals("false")) {
				testPass = "true";
				failedVariation = failedVariation + "2 ";
			}

			// Create a client nested UserWorkAreas
			userWorkArea.begin(serverProfileName1);

			for (int i = 0; i < totPars; i++) {
				pars[i].begin(serverProfileName1);
			}

			String[] keys_test = keys_3;
			String[] values_test = values_3;

			for (int i = 0; i < keys_test.length; i++) {
				// keys_3 and keys_4 both have exactly mode.length entries, so the else branch is
				// not taken for these key sets.
				if (i < mode.length) {
					userWorkArea.set(keys_test[i], values_test[i], mode[i]);
					// The bound totPars + 1 makes j reach 4, so par5 also receives each key.
					for (int j = 0; j < totPars + 1; j++) {
						pars[j].set(keys_test[i], values_test[i], mode[i]);
					}
				} else {
					userWorkArea.set(keys_test[i], values_test[i], mode[0]);
					for (int j = 0; j < totPars + 1; j++) {
						pars[j].set(keys_test[i], values_test[i], mode[0]);
					}
				}
			}

			// Begin another UserWorkArea which is nested
			userWorkArea.begin(serverProfileName2);
			// Create a client nested Partition
			for (int i = 0; i < totPars; i++) {
				pars[i].begin(serverProfileName2);
			}

			// now set property using new userWorkArea and Partiton
			keys_test = keys_4;
			values_test = values_4;

			for (int i = 0; i < keys_test.length; i++) {
				if (i < mode.length) {
					userWorkArea.set(keys_test[i], values_test[i], mode[i]);
					for (int j = 0; j < totPars + 1; j++) {
						pars[j].set(keys_test[i], values_test[i], mode[i]);
					}
				} else {
					userWorkArea.set(keys_test[i], values_test[i], mode[0]);
					for (int j = 0; j < totPars + 1; j++) {
						pars[j].set(keys_test[i], values_test[i], mode[0]);
					}
				}
			}

			/*
			 * Now, verify the profile names and values seen through the nested UserWorkArea and each partition.
			 */

			// the most nested profile name should be seen by userWorkArea and each partition
			if (!userWorkArea.getName().equals(serverProfileName2)) {
				testPass = "false";
				finalErrors = finalErrors + "ERROR 14: the profile name of the most nested imported UserWorkArea is not same as client \n";
			}

			for (int i = 0; i < totPars; i++) {

				if (!pars[i].getName().equals(serverProfileName2)) {
					testPass = "false";
					finalErrors = finalErrors + "ERROR 15: the profile name of the most nested imported is not same as client on par" + (i + 1)
							+ " \n";
				}
			}

			// verify the values calculated from partition and UserWorkArea, respectively are correct

			String[] keys_client_all = combineStringArray(keys_user1, keys_3, keys_4);
			String[] values_client_all = combineStringArray(values_user1, values_3, values_4);

			for (int i = 0; i < keys_client_all.length; i++) {
				if (!userWorkArea.get(keys_client_all[i]).equals(values_client_all[i])) {
					testPass = "false";
					finalErrors = finalErrors + "ERROR 16-" + i + ":" + "!userWorkArea.get(currentKeys[" + i + "]).equals(currentValues[" + i
							+ "])  \n";
				}
			}
			for (int i = 0; i < totPars; i++) {
				for (int j = 0; j < keys_client_all.length; j++) {
					// get on a key that is missing returns whatever the API gives. If that is
					// null, equals throws and the outer handler records ERROR 98.
					if (!pars[i].get(keys_client_all[j]).equals(values_client_all[j])) {
						testPass = "false";
						finalErrors = finalErrors + "ERROR 17-" + j + ":" + "!pars[" + j + "].get(currentKeys[" + j
								+ "]).equals(currentValues[" + j + "])  \n";
					}
				}
			}

			// verify the corresponding values on client side are correct
			for (int i = 0; i < keys_user1.length; i++) {
				if (!userWorkArea.get(keys_user1[i]).equals(values_user1[i])) {
					testPass = "false";
					finalErrors = finalErrors + "ERROR 18-" + i + ":" + "!userWorkArea.get(keys_client_all[" + i
							+ "]).equals(keys_client_all[" + i + "])  \n";
				}
			}

			for (int i = 0; i < keys_user1.length; i++) {
				for (int j = 0; j < totPars; j++) {
					if (!pars[j].get(keys_user1[i]).equals(values_user1[i])) {
						testPass = "false";
						finalErrors = finalErrors + "ERROR 19-" + i + ":" + "!pars[" + j + "].get(keys_client_all[" + i + "]).equals("
								+ "keys_client_all[" + i + "])  \n";
					}
				}

			}

			if (testPass.equals("false")) {
				testPass = "true";
				failedVariation = failedVariation + "3 ";
			}

			// locate Servlet3 and include it
			RequestDispatcher rd = getServletContext().getRequestDispatcher("/servlet/com.ibm.websphere.workarea.fvt.servlets.WorkAreaFvtServlet3");

			System.out.println(" Servlet2: going to do a RequestDispatcher.include() to Servlet3");
			rd.include(req, resp);
			System.out.println(" Servlet2: did a RequestDispatcher.include() to Servlet3");

			// expected partition settings once Servlet3 has added its keys
			String[] keys_local = { "I", "J", "K", "L" };
			String[] values_local = { "I", "J", "K", "L" };

			// 18 entries: the 14 keys of keys_client_all followed by I, J, K and L.
			String[] keys_correct = combineStringArray(keys_client_all, keys_local, new String[] {});
			String[] values_correct = combineStringArray(values_client_all, values_local, new String[] {});

			serverResp = verifyCurrentWorkAreaSetting(serverProfileName2, keys_client_all, values_client_all);
			if (!serverResp.equals("true")) {
				testPass = "false";
				finalErrors = finalErrors + "Errors 21 in verifyCurrentWorkAreaSetting(), context returned from remote call : \n " + serverResp;
			}

			for (int j = 0; j < totPars - 1; j++) {
				serverResp = verifyCurrentWorkAreaPartitionSettings(serverProfileName2, keys_correct, values_correct, j + 1);
				if (!serverResp.equals("true")) {
					testPass = "false";
					finalErrors = finalErrors
							+ "Errors 23 in verifyCurrentWorkAreaPartitionSettings(), context wasn't returned from remote call on par" + (j + 1)
							+ " : \n " + serverResp;
				}

			}
			serverResp = verifyCurrentWorkAreaPartitionSettings(serverProfileName2, keys_client_all, values_client_all, 4);
			if (!serverResp.equals("true")) {
				testPass = "false";
				finalErrors = finalErrors + "Errors 24 in verifyCurrentWorkAreaSetting(), context returned from remote call on par4 : \n "
						+ serverResp;
			}

			// verify par5
			serverResp = verifyCurrentWorkAreaPartitionSettings(userProfileName1, keys_correct, values_correct, 5);
			if (!serverResp.equals("true")) {
				testPass = "false";
				finalErrors = finalErrors
						+ "Errors 25.5 in verifyCurrentWorkAreaPartitionSettings(), context wasn't returned from remote call on par5 : \n "
						+ serverResp;
			}

			// end both nested contexts
			userWorkArea.complete();
			userWorkArea.complete();

			// par5 is left out because it was never begun.
			for (int j = 0; j < totPars; j++) {
				pars[j].complete();
				pars[j].complete();
			}
			// after completing, the original settings should be back
			serverResp = verifyCurrentWorkAreaSetting(userProfileName2, WA2_keys, WA2_values);
			if (!serverResp.equals("true")) {
				testPass = "false";
				finalErrors = finalErrors + "Errors 26 in verifyCurrentWorkAreaSetting() : \n " + serverResp;
			}

			for (int i = 0; i < totPars; i++) {
				serverResp = verifyCurrentWorkAreaPartitionSettings(userProfileName2, WA2_keys, WA2_values, i + 1);
				if (!serverResp.equals("true")) {
					testPass = "false";
					finalErrors = finalErrors + "Errors 27 in verifyCurrentWorkAreaSetting() on par" + (i + 1) + ": \n " + serverResp;
				}
			}

			// repeat the NotOriginator checks on the restored context
			try {
				// Variation 4 repeats the variation 2 probes on the restored imported context,
				// with the same expected outcomes.
				userWorkArea.set(invalidKey, invalidValue);

				testPass = "false";
				finalErrors = finalErrors + "ERROR 28: NotOriginator Exception didn't occur as expected \n";
			} catch (NotOriginator e) {
				// success
			} catch (Exception e) {
				testPass = "false";
				finalErrors = finalErrors + "ERROR 29: Not expected exception occurred: " + e + "\n";
				finalErrors = finalErrors + "\t key=" + invalidKey + "\n";
				finalErrors = finalErrors + "\t get(key)=" + userWorkArea.get(invalidKey) + "\n";
				finalErrors = finalErrors + "\t getMode(key).value()=" + userWorkArea.getMode(invalidKey).value() + "\n";
				e.printStackTrace();
			}

			try {
				par_int = 1;
				pars[0].set(invalidKey, invalidValue);
				par_int = 2;
				pars[1].set(invalidKey, invalidValue);
				par_int = 3;
				pars[2].set(invalidKey, invalidValue);
				par_int = 4;
				pars[3].set(invalidKey, invalidValue);

				testPass = "false";
				finalErrors = finalErrors + "ERROR 30: NotOriginator Exception didn't occur as expected on par4 \n";
			} catch (NotOriginator e) {
				if (par_int == 4) {
					// success
				} else {
					testPass = "false";
					finalErrors = finalErrors + "ERROR 31: Not expected exception occurred: " + e + " on par" + par_int + " \n";
					finalErrors = finalErrors + "\t key=" + invalidKey + "\n";
					finalErrors = finalErrors + "\t get(key)=" + pars[par_int - 1].get(invalidKey) + "\n";
					finalErrors = finalErrors + "\t getMode(key).value()=" + pars[par_int - 1].getMode(invalidKey).value() + "\n";
					e.printStackTrace();
				}
			} catch (Exception e) {
				testPass = "false";
				finalErrors = finalErrors + "ERROR 32: Not expected exception occurred: " + e + " on par" + par_int + " \n";
				finalErrors = finalErrors + "\t key=" + invalidKey + "\n";
				finalErrors = finalErrors + "\t get(key)=" + pars[par_int - 1].get(invalidKey) + "\n";
				finalErrors = finalErrors + "\t getMode(key).value()=" + pars[par_int - 1].getMode(invalidKey).value() + "\n";
				e.printStackTrace();
			}

			try {
				userWorkArea.remove(invalidKey);

				testPass = "false";
				finalErrors = finalErrors + "ERROR 33: NotOriginator Exception didn't occur as expected \n";
			} catch (NotOriginator e) {
				// success
			} catch (Exception e) {
				testPass = "false";
				finalErrors = finalErrors + "ERROR 34: Not expected exception occurred: " + e + "\n";
				e.printStackTrace();
			}

			try {
				par_int = 1;
				pars[0].remove(invalidKey);
				par_int = 2;
				pars[1].remove(invalidKey);
				par_int = 3;
				pars[2].remove(invalidKey);
				par_int = 4;
				pars[3].remove(invalidKey);

				testPass = "false";
				finalErrors = finalErrors + "ERROR 35: NotOriginator Exception didn't occur as expected on par" + par_int + " \n";
			} catch (NotOriginator e) {
				if (par_int == 4) {
					// success
				} else {
					testPass = "false";
					finalErrors = finalErrors + "ERROR 36: Not expected exception occurred: " + e + " on par" + par_int + " \n";
					finalErrors = finalErrors + "\t key=" + invalidKey + "\n";
					finalErrors = finalErrors + "\t get(key)=" + pars[par_int - 1].get(invalidKey) + "\n";
					finalErrors = finalErrors + "\t getMode(key).value()=" + pars[par_int - 1].getMode(invalidKey).value() + "\n";
					e.printStackTrace();
				}
			} catch (Exception e) {
				testPass = "false";
				finalErrors = finalErrors + "ERROR 37: Not expected exception occurred: " + e + " on par" + par_int + "\n";
				e.printStackTrace();
			}

			try {
				userWorkArea.complete();

				testPass = "false";
				finalErrors = finalErrors + "ERROR 38: NotOriginator Exception didn't occur as expected \n";
			} catch (NotOriginator e) {
				// success
			} catch (Exception e) {
				testPass = "false";
				finalErrors = finalErrors + "ERROR 39: Not expected exception occurred: " + e + "\n";
				e.printStackTrace();
			}

			for (int i = 0; i < totPars; i++) {
				try {
					pars[i].complete();

					testPass = "false";
					finalErrors = finalErrors + "ERROR 40: NotOriginator Exception didn't occur as expected on par" + (i + 1) + " \n";
				} catch (NotOriginator e) {
					// success
				} catch (Exception e) {
					testPass = "false";
					finalErrors = finalErrors + "ERROR 41: Not expected exception occurred: " + e + " on par" + (i + 1) + "\n";
					e.printStackTrace();
				}
			}

			// Errors 21 to 27 above also set testPass, so a failure there is reported under
			// variation 4 as well.
			if (testPass.equals("false")) {
				testPass = "true";
				failedVariation = failedVariation + "4 ";
			}

			/* Variation 5: mode rules on the imported keys inside a nested context. */
			int errorsBeforeVariation5 = finalErrors.length();

			// One begin per work area, matched by the single complete calls after this variation.
			userWorkArea.begin(serverProfileName1);

			for (int i = 0; i < totPars; i++) {
				pars[i].begin(serverProfileName1);
			}

			try {
				keys_user1 = WA2_keys;

				/* First, for key = keys_user1[0],  ........*/
				try {
					// "one" is imported in normal mode. Removing it inside the nested context is
					// expected to hide it.
					userWorkArea.remove(keys_user1[0]);
				} catch (Exception e) {
					e.printStackTrace();
					finalErrors = finalErrors + "ERROR 42: Not expected exception occurred: " + e + "\n";
				}

				for (int i = 0; i < totPars; i++) {
					try {
						pars[i].remove(keys_user1[0]);
					} catch (Exception e) {
						e.printStackTrace();
						finalErrors = finalErrors + "ERROR 43: Not expected exception occurred on par" + (i + 1) + ": " + e + "\n";
					}
				}

				// After the remove, get must return null, and getMode must still report normal for
				// the absent key.
				if (!(userWorkArea.get(keys_user1[0]) == null) || !(userWorkArea.getMode(keys_user1[0]).value() == mode[0].value())) {
					finalErrors = finalErrors + "ERROR 44: remove a key set on WA2 didn't make the same key on WA1 un-visible \n";
				}

				for (int i = 0; i < totPars; i++) {

					if (!(pars[i].get(keys_user1[0]) == null) || !(pars[i].getMode(keys_user1[0]).value() == mode[0].value())) {
						finalErrors = finalErrors + "ERROR 45: remove a key set on WA2 didn't make the same key on WA1 un-visible" + " on par"
								+ (i + 1) + " \n";
					}
				}

				// setting keys_user1[0] to "MODIFIED"
				userWorkArea.set(keys_user1[0], modifiedValue_general);
				for (int i = 0; i < totPars; i++) {
					pars[i].set(keys_user1[0], modifiedValue_general);
				}

				if (!userWorkArea.get(keys_user1[0]).equals(modifiedValue_general)) {
					finalErrors = finalErrors + "ERROR 46: value not modified under normal mode \n";
				}

				for (int i = 0; i < totPars; i++) {
					if (!pars[i].get(keys_user1[0]).equals(modifiedValue_general)) {
						finalErrors = finalErrors + "ERROR 47: value not modified under normal mode" + " on par" + (i + 1) + " \n";
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				finalErrors = finalErrors + "ERROR 48: Not expected exception occurred: " + e + "\n";
			}

			/* Second, for key = keys_user1[1],  ........*/
			try {

				// "two" is imported read_only, so a plain set must throw PropertyReadOnly.
				userWorkArea.set(keys_user1[1], modifiedValue_general);
				finalErrors = finalErrors + "ERROR 49: we shouldn't be able to modify the value under read-only mode \n";
			} catch (PropertyReadOnly e) {

				// success
			} catch (Exception e) {
				e.printStackTrace();
				finalErrors = finalErrors + "ERROR 50: Not expected exception occurred: " + e + "\n";
			}

			for (int i = 0; i < totPars; i++) {
				try {
					pars[i].set(keys_user1[1], modifiedValue_general);
					finalErrors = finalErrors + "ERROR 51: we shouldn't be able to modify the value under read-only mode on par" + (i + 1) + " \n";
				} catch (PropertyReadOnly e) {

					// success
				} catch (Exception e) {
					e.printStackTrace();
					finalErrors = finalErrors + "ERROR 52: Not expected exception occurred: " + e + " on par" + (i + 1) + "\n";
				}
			}

			// A null value is tolerated here. Only a non-null value other than the original "2"
			// counts as a change.
			if (!(userWorkArea.get(keys_user1[1]) == null) && !(userWorkArea.get(keys_user1[1]).equals(values_1[1]))) {
				finalErrors = finalErrors + "ERROR 53: value has been changed under read-only mode \n";
			}

			for (int i = 0; i < totPars; i++) {
				if (!(pars[i].get(keys_user1[1]) == null) && !(pars[i].get(keys_user1[1]).equals(values_1[1]))) {
					finalErrors = finalErrors + "ERROR 54: value has been changed under read-only mode on par" + (i + 1) + " \n";
				}
			}

			// remove keys_user1[1] and let's redefine it
			try {
				// Removing the read-only key inside the nested context is expected to succeed.
				// Only an exception is recorded as an error.
				userWorkArea.remove(keys_user1[1]);
			} catch (Exception e) {
				e.printStackTrace();
				finalErrors = finalErrors + "ERROR 55: Not expected exception occurred: " + e + "\n";
			}

			for (int i = 0; i < totPars; i++) {
				try {
					pars[i].remove(keys_user1[1]);
				} catch (Exception e) {
					e.printStackTrace();
					finalErrors = finalErrors + "ERROR 56: Not expected exception occurred: " + e + " on par" + (i + 1) + "\n";
				}
			}
			// Redefines "two" as normal. The following steps repeat remove then set for read_only
			// and fixed_normal, and each remove is needed first because the previous definition
			// may be read-only.
			try {
				userWorkArea.set(keys_user1[1], modifiedValue_general, mode[0]);

			} catch (Exception e) {
				e.printStackTrace();
				finalErrors = finalErrors + "ERROR 57: Not expected exception occurred: " + e + "\n";
			}

			for (int i = 0; i < totPars; i++) {
				try {
					pars[i].set(keys_user1[1], modifiedValue_general, mode[0]);

				} catch (Exception e) {
					e.printStackTrace();
					finalErrors = finalErrors + "ERROR 58: Not expected exception occurred: " + e + " on par" + (i + 1) + "\n";
				}
			}

			if (!(userWorkArea.get(keys_user1[1]) == null) && (!(userWorkArea.get(keys_user1[1]).equals(modifiedValue_general))
					|| !(userWorkArea.getMode(keys_user1[1]).value() == mode[0].value()))) {
				finalErrors = finalErrors + "ERROR 59: value has been changed under read-only mode \n";
			}

			for (int i = 0; i < totPars; i++) {
				if (!(pars[i].get(keys_user1[1]) == null) && (!(pars[i].get(keys_user1[1]).equals(modifiedValue_general))
						|| !(pars[i].getMode(keys_user1[1]).value() == mode[0].value()))) {
					finalErrors = finalErrors + "ERROR 60: value has been changed under read-only mode on par" + (i + 1) + " \n";
				}
			}

			// remove keys_user1[1] and let's redefine it
			try {
				userWorkArea.remove(keys_user1[1]);
			} catch (Exception e) {
				e.printStackTrace();
				finalErrors = finalErrors + "ERROR 61: Not expected exception occurred: " + e + "\n";
			}

			for (int i = 0; i < totPars; i++) {
				try {
					pars[i].remove(keys_user1[1]);
				} catch (Exception e) {
					e.printStackTrace();
					finalErrors = finalErrors + "ERROR 62: Not expected exception occurred: " + e + " on par" + (i + 1) + "\n";
				}
			}
			try {
				// After this read_only definition, a plain set would throw, which is why the next
				// redefinition removes the key first.
				userWorkArea.set(keys_user1[1], modifiedValue_general, mode[1]);

			} catch (Exception e) {
				e.printStackTrace();
				finalErrors = finalErrors + "ERROR 63: Not expected exception occurred: " + e + "\n";
			}

			for (int i = 0; i < totPars; i++) {
				try {
					pars[i].set(keys_user1[1], modifiedValue_general, mode[1]);

				} catch (Exception e) {
					e.printStackTrace();
					finalErrors = finalErrors + "ERROR 64: Not expected exception occurred: " + e + " on par" + (i + 1) + "\n";
				}
			}

			if (!(userWorkArea.get(keys_user1[1]) == null) && (!(userWorkArea.get(keys_user1[1]).equals(modifiedValue_general))
					|| !(userWorkArea.getMode(keys_user1[1]).value() == mode[1].value()))) {
				finalErrors = finalErrors + "ERROR 65: value has been changed under read-only mode \n";
			}

			for (int i = 0; i < totPars; i++) {
				if (!(pars[i].get(keys_user1[1]) == null) && (!(pars[i].get(keys_user1[1]).equals(modifiedValue_general))
						|| !(pars[i].getMode(keys_user1[1]).value() == mode[1].value()))) {
					finalErrors = finalErrors + "ERROR 66: value has been changed under read-only mode on par" + (i + 1) + " \n";
				}
			}

			// remove keys_user1[1] and let's redefine it
			try {
				userWorkArea.remove(keys_user1[1]);
			} catch (Exception e) {
				e.printStackTrace();
				finalErrors = finalErrors + "ERROR 67: Not expected exception occurred: " + e + "\n";
			}

			for (int i = 0; i < totPars; i++) {
				try {
					pars[i].remove(keys_user1[1]);
				} catch (Exception e) {
					e.printStackTrace();
					finalErrors = finalErrors + "ERROR 68: Not expected exception occurred: " + e + " on par" + (i + 1) + "\n";
				}
			}

			try {
				// fixed_normal is the last definition on purpose: the remove that follows must
				// fail because the key is now fixed.
				userWorkArea.set(keys_user1[1], modifiedValue_general, mode[2]);

			} catch (Exception e) {
				e.printStackTrace();
				finalErrors = finalErrors + "ERROR 69: Not expected exception occurred: " + e + "\n";
			}

			for (int i = 0; i < totPars; i++) {
				try {
					pars[i].set(keys_user1[1], modifiedValue_general, mode[2]);

				} catch (Exception e) {
					e.printStackTrace();
					finalErrors = finalErrors + "ERROR 70: Not expected exception occurred: " + e + " on par" + (i + 1) + "\n";
				}
			}

			if (!(userWorkArea.get(keys_user1[1]) == null) && (!(userWorkArea.get(keys_user1[1]).equals(modifiedValue_general))
					|| !(userWorkArea.getMode(keys_user1[1]).value() == mode[2].value()))) {
				finalErrors = finalErrors + "ERROR 71: value has been changed under read-only mode \n";
			}

			for (int i = 0; i < totPars; i++) {
				if (!(pars[i].get(keys_user1[1]) == null) && (!(pars[i].get(keys_user1[1]).equals(modifiedValue_general))
						|| !(pars[i].getMode(keys_user1[1]).value() == mode[2].value()))) {
					finalErrors = finalErrors + "ERROR 72: value has been changed under read-only mode on par" + (i + 1) + " \n";
				}
			}

			try {
				// Must throw PropertyFixed. Reaching the next line means the fixed key was
				// removed.
				userWorkArea.remove(keys_user1[1]);
				finalErrors = finalErrors + "ERROR 73: we shouldn't be able to remove this key" + "\n";
			} catch (PropertyFixed e) {

				// success
			} catch (Exception e) {
				e.printStackTrace();
				finalErrors = finalErrors + "ERROR 74: Not expected exception occurred: " + e + "\n";
			}

			for (int i = 0; i < totPars; i++) {
				try {
					pars[i].remove(keys_user1[1]);
					finalErrors = finalErrors + "ERROR 75: we shouldn't be able to remove this key: " + keys_user1[1] + ",  on par" + (i + 1)
							+ "\n";
				} catch (PropertyFixed e) {

					// success
				} catch (Exception e) {
					e.printStackTrace();
					finalErrors = finalErrors + "ERROR 76: Not expected exception occurred: " + e + " on par" + (i + 1) + "\n";
				}
			}

			/* Next, for key = keys_user1[2],  ........*/

			try {

				// "three" is imported fixed_readonly, so a plain set must throw PropertyReadOnly.
				userWorkArea.set(keys_user1[2], modifiedValue_general);
				finalErrors = finalErrors + "ERROR 77: we shouldn't be able to modify the value under read-only mode \n";
			} catch (PropertyReadOnly e) {

				// success
			} catch (Exception e) {
				e.printStackTrace();
				finalErrors = finalErrors + "ERROR 78: Not expected exception occurred: " + e + "\n";
			}

			for (int i = 0; i < totPars; i++) {
				try {
					pars[i].set(keys_user1[2], modifiedValue_general);
					finalErrors = finalErrors + "ERROR 79: we shouldn't be able to modify the value under read-only mode on par" + (i + 1) + " \n";
				} catch (PropertyReadOnly e) {

					// success
				} catch (Exception e) {
					e.printStackTrace();
					finalErrors = finalErrors + "ERROR 80: Not expected exception occurred: " + e + " on par" + (i + 1) + "\n";
				}
			}

			try {
				// Either a PropertyFixed or a silent success is accepted here. The value and mode
				// check after these calls decides the result.
				userWorkArea.remove(keys_user1[2]);
			} catch (PropertyFixed e) {

				// success
			} catch (Exception e) {
				e.printStackTrace();
				finalErrors = finalErrors + "ERROR 81: Not expected exception occurred: " + e + "\n";
			}

			for (int i = 0; i < totPars; i++) {
				try {
					pars[i].remove(keys_user1[2]);
				} catch (PropertyFixed e) {

					// success
				} catch (Exception e) {
					e.printStackTrace();
					finalErrors = finalErrors + "ERROR 82: Not expected exception occurred: " + e + " on par" + (i + 1) + "\n";
				}
			}

			// The key must still read "33" with mode fixed_readonly (mode[3]). A null from get
			// would throw and end the run through ERROR 98.
			if (!(userWorkArea.get(keys_user1[2]).equals(values_2[1]))
					|| !(userWorkArea.getMode(keys_user1[2]).value() == mode[3].value())) {
				finalErrors = finalErrors + "ERROR 83: The setting on this key is not right \n";
			}

			for (int i = 0; i < totPars; i++) {
				if (!(pars[i].get(keys_user1[2]).equals(values_2[1]))
						|| !(pars[i].getMode(keys_user1[2]).value() == mode[3].value())) {
					finalErrors = finalErrors + "ERROR 84: The setting on this key is not right on par" + (i + 1) + " \n";
				}
			}

			/* Next, for key = keys_user1[3],  ........*/

			try {

				// "four" is also imported fixed_readonly, so both set and remove must be rejected.
				userWorkArea.set(keys_user1[3], modifiedValue_general);
				finalErrors = finalErrors + "ERROR 85: we shouldn't be able to modify the value under fixed read-only mode \n";
			} catch (PropertyReadOnly e) {

				// success
			} catch (Exception e) {
				e.printStackTrace();
				finalErrors = finalErrors + "ERROR 86: Not expected exception occurred: " + e + "\n";
			}

			for (int i = 0; i < totPars; i++) {
				try {
					pars[i].set(keys_user1[3], modifiedValue_general);
					finalErrors = finalErrors + "ERROR 87: we shouldn't be able to modify the value under fixed read-only mode " + " on par"
							+ (i + 1) + "\n";
				} catch (PropertyReadOnly e) {

					// success
				} catch (Exception e) {
					e.printStackTrace();
					finalErrors = finalErrors + "ERROR 88: Not expected exception occurred: " + e + " on par" + (i + 1) + "\n";
				}
			}

			try {
				// Must throw PropertyFixed.
				userWorkArea.remove(keys_user1[3]);
				finalErrors = finalErrors + "ERROR 89: we shouldn't be able to remove a key set on parent userWorkArea \n";
			} catch (PropertyFixed e) {

				// success
			} catch (Exception e) {
				e.printStackTrace();
				finalErrors = finalErrors + "ERROR 90 Not expected exception occurred: " + e + "\n";
			}

			for (int i = 0; i < totPars; i++) {
				try {
					pars[i].remove(keys_user1[3]);
					finalErrors = finalErrors + "ERROR 91: we shouldn't be able to remove a key set on parent WorkArea on par" + (i + 1) + " \n";
				} catch (PropertyFixed e) {

					// success
				} catch (Exception e) {
					e.printStackTrace();
					finalErrors = finalErrors + "ERROR 92 Not expected exception occurred: " + e + " on par" + (i + 1) + "\n";
				}
			}

			if (testPass.equals("false") || finalErrors.length() > errorsBeforeVariation5) {
				testPass = "true";
				failedVariation = failedVariation + "5 ";
			}

			/* end the nested context; the original settings should be back, as in variation 1 */

			userWorkArea.complete();

			for (int j = 0; j < totPars; j++) {
				pars[j].complete();
			}

			// Failures of this restore check are filed under variation 1, like the opening checks.
			serverResp = verifyCurrentWorkAreaSetting(userProfileName2, WA2_keys, WA2_values);
			if (!serverResp.equals("true")) {
				failedVariation = failedVariation + "1 ";
				finalErrors = finalErrors + "Errors 93 in verifyCurrentWorkAreaSetting() : \n " + serverResp;
			}

			for (int i = 0; i < totPars; i++) {
				serverResp = verifyCurrentWorkAreaPartitionSettings(userProfileName2, WA2_keys, WA2_values, i + 1);
				if (!serverResp.equals("true")) {
					failedVariation = failedVariation + "1 ";
					finalErrors = finalErrors + "Errors 94 in verifyCurrentWorkAreaSetting() on par" + (i + 1) + " : \n " + serverResp;
				}
			}

			String[] keys_local_3 = { "A", "B", "C", "D" };
			String[] values_local_3 = { "a", "b", "c", "d" };

			try {
				// Only par4 begins a nested context here. par1 to par3 receive the sets below in
				// their current context.
				userWorkArea.begin(serverProfileName1);

				// only the last partition par4 begins a nested context
				pars[3].begin(serverProfileName1);
				for (int i = 0; i < keys_local_3.length; i++) {
					if (i < mode.length) {
						userWorkArea.set(keys_local_3[i], values_local_3[i], mode[i]);

						// j stops before 4, so par5 does not receive A to D.
						for (int j = 0; j < totPars; j++) {
							pars[j].set(keys_local_3[i], values_local_3[i], mode[i]);
						}
					} else {
						userWorkArea.set(keys_local_3[i], values_local_3[i], mode[0]);
						for (int j = 0; j < totPars; j++) {
							pars[j].set(keys_local_3[i], values_local_3[i], mode[0]);
						}
					}
				}

				// 10 entries: the six WA2 keys followed by A to D.
				String[] keys_correct_5 = combineStringArray(WA2_keys, keys_local_3,
						new String[] {});
				String[] values_correct_5 = combineStringArray(WA2_values,
						values_local_3, new String[] {});

				// verify the local settings merged with the imported ones

				for (int j = 0; j < totPars - 1; j++) {
					// par1 to par3 keep the imported name WorkAreaTest-2 while also showing A to
					// D.
					serverResp = verifyCurrentWorkAreaPartitionSettings(userProfileName2, keys_correct_5, values_correct_5, j + 1);

					if (!serverResp.equals("true")) {
						finalErrors = finalErrors + "Errors 95: in verifyCurrentWorkAreaSetting() on par" + (j + 1) + " : \n " + serverResp;
					}

				}

				// par4 is expected to report its nested profile, serverProfileName1.
				serverResp = verifyCurrentWorkAreaPartitionSettings(serverProfileName1, keys_correct_5, values_correct_5, 4);
				if (!serverResp.equals("true")) {
					finalErrors = finalErrors + "Errors 96: in verifyCurrentWorkAreaSetting() on par4: \n " + serverResp;
				}
			} catch (Exception e) {
				// ERROR 97, like errors 95 and 96, adds no variation number because
				// failedVariation is not updated after this point.
				finalErrors = finalErrors + "ERROR 97: Not expected exception occurred: " + e + "\n";
				e.printStackTrace();
			}

		} catch (Exception e) {

			finalErrors = finalErrors + "ERROR 98: Not expected exception occurred: " + e + "\n";
			e.printStackTrace();
		}

		// Nothing is written by this servlet when no errors were collected.
		if (!finalErrors.equals("")) {
			// For example, a failure in variations 2 and 5 gives "Servlet2: variation 2 5 fail"
			// followed by every collected message.
			String errMsg = "Servlet2: variation " + failedVariation + " fail \n" + finalErrors;
			System.out.println(errMsg);
			resp.setContentType("text/html");
			resp.setHeader("Pragma", "no-cache");
			resp.setHeader("Cache-control", "no-cache");
			PrintWriter out = resp.getWriter();
			out.println("<html>");
			out.println("<body>");
			out.println("<table border align=\"center\">");
			out.println("<tr>");
			out.println("<td align=\"right\">FAIL</td>");
			out.println("<td align=\"right\">" + errMsg + "</td>");
			out.println("</tr>");
			out.println("</table>");
			out.println("</body>");
			out.println("</html>");
		}
		
		System.out.println("< Servlet2");
	}

	/**
	 * Opens two nested contexts on the UserWorkArea and fills each from a key set, returning
	 * "true" or the collected errors. cleanUpWorkArea's two complete calls are its counterpart.
	 */
	public String setUpWorkArea(Object[] args) {
		String serverResp = "true";

		String finalErrors = "";

		// Expects six elements in this order: two profile names, then keys and values for each
		// level. The casts run outside the try, so a shorter array or a wrong type throws out of
		// the method.
		String profileName1 = (String) args[0];
		String profileName2 = (String) args[1];
		String[] keys1 = (String[]) args[2];
		String[] values1 = (String[]) args[3];
		String[] keys2 = (String[]) args[4];
		String[] values2 = (String[]) args[5];

		try {
			// locate the workarea if necessary
			if (userWorkArea == null) {
				// If the lookup fails, userWorkArea stays null, the begin call below throws, and
				// the catch records that as well.
				String lookupResult = getUserWorkArea();

				if (!lookupResult.equals("true")) {

					finalErrors = finalErrors + "Errors in getUserWorkArea() : \n " + lookupResult;
				}
			}

			userWorkArea.begin(profileName1);
			// Applies the same index-to-mode rule as doGet. For example, keys_1 would give
			// "three", value "3", the mode fixed_normal (mode[2]).
			for (int i = 0; i < keys1.length; i++) {
				if (i < mode.length) {
					userWorkArea.set(keys1[i], values1[i], mode[i]);
				} else {
					userWorkArea.set(keys1[i], values1[i], mode[0]);
				}
			}

			// The second begin nests inside the first, so keys2 entries that reuse keys1 names are
			// set at the inner level.
			userWorkArea.begin(profileName2);
			for (int i = 0; i < keys2.length; i++) {
				if (i < mode.length) {
					userWorkArea.set(keys2[i], values2[i], mode[i]);
				} else {
					userWorkArea.set(keys2[i], values2[i], mode[0]);
				}
			}

		} catch (Exception e) {

			finalErrors = finalErrors + "ERROR 2: Not expected exception occurred: " + e + "\n";
			e.printStackTrace();
		}

		if (!finalErrors.equals("")) {
			serverResp = finalErrors;
			System.out.println(serverResp);
		}

		return serverResp;
	}

	/**
	 * Ends two context levels, matching the two begin calls in setUpWorkArea. Returns "true" or
	 * the error text.
	 */
	public String cleanUpWorkArea() {
		String serverResp = "true";

		String finalErrors = "";

		try {

			userWorkArea.complete();

			userWorkArea.complete();

		} catch (Exception e) {

			finalErrors = finalErrors + "ERROR 1: Not expected exception occurred: " + e + "\n";
			e.printStackTrace();
		}

		if (!finalErrors.equals("")) {
			serverResp = finalErrors;
		}

		return serverResp;
	}

	/**
	 * Concatenates the three arrays in order. For lengths 6, 4 and 0, index 7 takes array2[1]. An
	 * empty third array is how callers join just two, and a null argument throws.
	 */
	public String[] combineStringArray(String[] array1, String[] array2, String[] array3) {
		String[] returnArray = new String[array1.length + array2.length + array3.length];
		for (int i = 0; i < returnArray.length; i++) {
			if (i < array1.length) {
				returnArray[i] = array1[i];
			} else if (i >= array1.length && i < (array1.length + array2.length)) {
				returnArray[i] = array2[i - array1.length];
			} else if (i >= (array1.length + array2.length)) {
				returnArray[i] = array3[i - array1.length - array2.length];
			}
		}
		return returnArray;
	}

	/**
	 * Compares the UserWorkArea's current profile name, key count and per-key values with the
	 * expected arrays. Returns "true" or one text listing every mismatch.
	 */
	public String verifyCurrentWorkAreaSetting(String profileName, String[] keys, String[] values)

	{

		String result = "true";
		String finalErrors = "";

		try {

			// locate the workarea if necessary
			if (userWorkArea == null) {

				String lookupResult = getUserWorkArea();

				if (!lookupResult.equals("true")) {
					finalErrors = finalErrors + "ERROR 1: Errors in getUserWorkArea() : \n " + lookupResult;
				}
			}

			String realProfileName = userWorkArea.getName();
			if (realProfileName == null) {
				finalErrors = finalErrors + "\t ERROR 1.1: profileName is null but should be = " + profileName + " \n";
			} else if (realProfileName.equals(profileName)) {
				// do nothing
			} else {
				finalErrors = finalErrors + "\t ERROR 1.2: profileName not consistent \n";
				finalErrors = finalErrors + "\t \t : realProfileName=" + userWorkArea.getName() + "  currentProfileName=" + profileName
						+ " \n";
			}

			// Only the counts are compared. The same keys in a different order still pass, and
			// values are checked by key below.
			String[] realKeys = userWorkArea.retrieveAllKeys();
			if (realKeys == null) {
				finalErrors = finalErrors + "\t ERROR 2: retrieveAllKeys() return null, which is wrong \n";
			} else if (realKeys.length != keys.length) {
				finalErrors = finalErrors + "ERROR 3: keys.length != currentKeys.length \n";
				finalErrors = finalErrors + "\t keys.length= " + realKeys.length + "\t currentKeys.length=" + keys.length + "\n";
				String tmp = "\t keys = ";
				for (int k = 0; k < realKeys.length; k++) {
					tmp = tmp + realKeys[k] + "  ";
				}
				// Each count mismatch block prepends a newline to the whole message before
				// appending the key list.
				finalErrors = "\n" + finalErrors + tmp + "\n";

				tmp = "\t currentKeys = ";
				for (int k = 0; k < keys.length; k++) {
					tmp = tmp + keys[k] + "  ";
				}
				finalErrors = "\n" + finalErrors + tmp + "\n";
			}

			for (int k = 0; k < keys.length; k++) {
				// A key that get reports as null makes equals throw, which ends the loop and skips
				// the remaining keys under ERROR 5.
				if (!(userWorkArea.get(keys[k]).equals(values[k]))) {
					finalErrors = finalErrors + "\t ERROR 4-" + k + ":" + "userWorkArea.get(currentKeys[" + k + "])="
							+ userWorkArea.get(keys[k]) + "  currentValues[" + k + "])=" + values[k] + "\n";
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

			finalErrors = finalErrors + "\t ERROR 5: Not expected exception occurred: " + e + "\n";
		}

		if (!finalErrors.equals("")) {
			result = finalErrors;
		}
		return result;
	}

	/**
	 * Same checks as verifyCurrentWorkAreaSetting, applied to partition parNum, where 1 is par1
	 * and 5 is par5.
	 */
	public String verifyCurrentWorkAreaPartitionSettings(String profileName, String[] keys, String[] values, int parNum) {

		String result = "true";
		String finalErrors = "";

		try {

			// locate the partitions if necessary
			if (pars[parNum - 1] == null) {

				// Fills all five slots, not just the one requested.
				String lookupResult = getWorkAreaPartitions();

				if (!lookupResult.equals("true")) {

					finalErrors = finalErrors + "ERROR 1: Errors in getWorkAreaPartitions() for par" + parNum + " : \n " + lookupResult;
				}
			}

			String realProfileName = pars[parNum - 1].getName();
			if (realProfileName == null) {
				finalErrors = finalErrors + "\t ERROR 1.1: profileName is null but should be = " + profileName + " \n";
			} else if (realProfileName.equals(profileName)) {
				// do nothing
			} else {
				finalErrors = finalErrors + "\t ERROR 2: profileName not consistent on par" + parNum + " \n";
				finalErrors = finalErrors + "\t \t : realProfileName=" + pars[parNum - 1].getName() + "  currentProfileName=" + profileName
						+ " \n";
			}

			String[] realKeys = pars[parNum - 1].retrieveAllKeys();
			if (realKeys == null) {
				finalErrors = finalErrors + "\t ERROR 3: retrieveAllKeys() return null on par" + parNum + ", which is wrong \n";
			} else if (realKeys.length != keys.length) {
				finalErrors = finalErrors + "ERROR 4: keys.length != currentKeys.length on par" + parNum + " \n";
				finalErrors = finalErrors + "\t keys.length= " + realKeys.length + "\t currentKeys.length=" + keys.length + "\n";
				String tmp = "\t keys = ";
				for (int k = 0; k < realKeys.length; k++) {
					tmp = tmp + realKeys[k] + "  ";
				}
				finalErrors = "\n" + finalErrors + tmp + "\n";

				tmp = "\t currentKeys = ";
				for (int k = 0; k < keys.length; k++) {
					tmp = tmp + keys[k] + "  ";
				}
				finalErrors = "\n" + finalErrors + tmp + "\n";
			}

			for (int k = 0; k < keys.length; k++) {
				if (!(pars[parNum - 1].get(keys[k]).equals(values[k]))) {
					finalErrors = finalErrors + "\t ERROR 5-" + k + ":" + "pars[" + (parNum - 1) + "].get(currentKeys[" + k + "])="
							+ pars[parNum - 1].get(keys[k]) + "  currentValues[" + k + "]=" + values[k] + "\n";
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

			finalErrors = finalErrors + "\t ERROR 6: Not expected exception occurred: " + e + " on par" + parNum + "\n";
		}

		if (!finalErrors.equals("")) {
			result = finalErrors;
		}
		return result;
	}

	/**
	 * Looks up the UserWorkArea through JNDI into the static field. Any Throwable is caught, so
	 * failure shows only as the returned text.
	 */
	public String getUserWorkArea() {
		String result = "true";
		String finalErrors = "";

		// get userWorkArea from current jndiNaming
		try {

			InitialContext jndiNaming = new InitialContext();
			userWorkArea = (UserWorkArea) jndiNaming.lookup("java:comp/websphere/UserWorkArea");
		} catch (Throwable e) {

			e.printStackTrace();

			finalErrors = finalErrors + "ERROR 1: Fail in jndiNaming.lookup(\"java:comp/websphere/UserWorkArea\") \n";
		}

		if (!finalErrors.equals("")) {
			result = finalErrors;
		}

		return result;
	}

	/**
	 * Looks up the partition manager, then asks it for par1 to par5 by name into pars[0] to
	 * pars[4]. Returns "true" or the errors.
	 */
	public String getWorkAreaPartitions() {
		String result = "true";
		String finalErrors = "";

		int i = 0;
		// look up the manager, then the partitions par1..par5 by name
		try {

			InitialContext jndiNaming = new InitialContext();
			manager = (WorkAreaPartitionManager) jndiNaming.lookup("java:comp/websphere/WorkAreaPartitionManager");

		} catch (Exception e) {
			// The exception is not stored, so the field keeps its earlier value, which the null
			// check below then reports.
			finalErrors = finalErrors
					+ "ERROR 1: Fail in jndiNaming.lookup(\"java:comp/websphere/WorkAreaPartitionManager\") \n";
		}

		if (manager == null) {
			finalErrors = finalErrors + "ERROR 1.1: WorkAreaPartitionManager is null\n";
		}

		try {

			// The bound totPars + 1 includes par5.
			for (i = 0; i < totPars + 1; i++) {
				try {
					// Each lookup has its own catch, so one missing partition does not stop the
					// others. With a null manager, every slot fails and adds its own ERROR 2.
					pars[i] = manager.getWorkAreaPartition("par" + (i + 1));
				} catch (Throwable e) {
					finalErrors = finalErrors
							+ "ERROR 2: Fail in manager.getWorkAreaPartition(\"par" + (i + 1) + "\")\n";
				}
			}

		} catch (Throwable e) {

			e.printStackTrace();

			finalErrors = finalErrors + "ERROR 3: Fail in looking up the partition par" + (i + 1) + "\n";
		}

		if (!finalErrors.equals("")) {
			result = finalErrors;
		}

		return result;
	}
}
