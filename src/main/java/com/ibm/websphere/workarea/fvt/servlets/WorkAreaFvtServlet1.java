/*
 * Sets up a work area run and hands the request to WorkAreaFvtServlet2. It has the helper instance
 * begin two levels of the UserWorkArea, begins two levels in each of par1 to par4 and one in par5,
 * then includes WorkAreaFvtServlet2 with all of these levels open. After the include it has the
 * helper clean up and completes every level it began. Any checked helper result other than "true",
 * and any exception, is gathered into one message printed to the console, never to the response.
 */
package com.ibm.websphere.workarea.fvt.servlets;

import com.ibm.websphere.workarea.UserWorkArea;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The originator of the run: begins the context that WorkAreaFvtServlet2 imports, includes
 * WorkAreaFvtServlet2, then ends the levels it began.
 */
public class WorkAreaFvtServlet1 extends HttpServlet {
	/**
	 * A plain instance whose helpers are called directly, so they cross no call boundary and work
	 * on this request's own context.
	 */
	private WorkAreaFvtServlet2 servlet2 = new WorkAreaFvtServlet2();

	private int totPars = 4;

	/**
	 * Index i holds partition "par" + (i + 1). par1 to par4 get the same two levels as the
	 * UserWorkArea; par5 gets one level holding the WA2 keys and two keys to be removed.
	 */
	private UserWorkArea[] pars = new UserWorkArea[totPars + 1];

	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		System.out.println("> Servlet1");
		String userProfileName1 = "WorkAreaTest-1";
		String userProfileName2 = "WorkAreaTest-2";
		String serverResp = null;
		String finalErrors = "";

		try {
			serverResp = servlet2.setUpWorkArea(new Object[] { userProfileName1, userProfileName2, WorkAreaFvtServlet2.keys_1,
					WorkAreaFvtServlet2.values_1, WorkAreaFvtServlet2.keys_2, WorkAreaFvtServlet2.values_2 });
			if (!serverResp.equals("true")) {
				finalErrors = finalErrors + "Errors in setUpWorkArea() : \n " + serverResp;
			}

			serverResp = servlet2.getWorkAreaPartitions();
			if (!serverResp.equals("true")) {
				finalErrors = finalErrors + "Errors in getWorkAreaPartitions() : \n " + serverResp;
			}
			// Index i gets partition "par" + (i + 1), so this fetches par1 to par5 and
			// pars[totPars] is par5.
			for (int i = 0; i < totPars + 1; i++) {
				pars[i] = WorkAreaFvtServlet2.manager.getWorkAreaPartition("par" + (i + 1));
			}

			for (int j = 0; j < totPars; j++) {
				pars[j].begin(userProfileName1);
				for (int i = 0; i < WorkAreaFvtServlet2.keys_1.length; i++) {
					// mode is indexed by the same i as keys_1 and keys_2, so it must be at least
					// as long as each of them.
					pars[j].set(WorkAreaFvtServlet2.keys_1[i], WorkAreaFvtServlet2.values_1[i], WorkAreaFvtServlet2.mode[i]);
				}
				pars[j].begin(userProfileName2);
				for (int i = 0; i < WorkAreaFvtServlet2.keys_2.length; i++) {
					pars[j].set(WorkAreaFvtServlet2.keys_2[i], WorkAreaFvtServlet2.values_2[i], WorkAreaFvtServlet2.mode[i]);
				}
			}

			String[] keys_par5 = servlet2.combineStringArray(WorkAreaFvtServlet2.WA2_keys, new String[] { "toBeRemoved1", "toBeRemoved2" },
					new String[] {});
			String[] values_par5 = servlet2.combineStringArray(WorkAreaFvtServlet2.WA2_values, new String[] { "tmp1", "tmp2" },
					new String[] {});
			pars[totPars].begin(userProfileName1);
			for (int i = 0; i < keys_par5.length; i++) {
				pars[totPars].set(keys_par5[i], values_par5[i]);
			}

			// The include passes through the call filter, so WorkAreaFvtServlet2 runs as a callee
			// that imports every level open here. Its output goes into this response.
			RequestDispatcher rd = getServletContext().getRequestDispatcher("/servlet/com.ibm.websphere.workarea.fvt.servlets.WorkAreaFvtServlet2");
			rd.include(req, resp);

			serverResp = servlet2.cleanUpWorkArea();
			if (!serverResp.equals("true")) {
				finalErrors = finalErrors + "Errors in cleanUpWorkArea() : \n " + serverResp;
			}
			// Completing must wait until the include returns. By then the filter has dropped the
			// callee's levels and this servlet again owns the top levels: two per partition for
			// par1 to par4, one for par5.
			for (int j = 0; j < totPars; j++) {
				pars[j].complete();
				pars[j].complete();
			}
			pars[totPars].complete();
		} catch (Exception e) {
			finalErrors = finalErrors + "ERROR 1: Not expected exception occurred: " + e + "\n";
			e.printStackTrace();
		}

		if (!finalErrors.equals("")) {
			System.out.println("Servlet1: variation setup fail \n" + finalErrors);
		}

		System.out.println("< Servlet1");
	}
}
