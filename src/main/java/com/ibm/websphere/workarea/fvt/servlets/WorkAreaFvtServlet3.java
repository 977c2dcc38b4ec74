/*
 * Checks the work-area context present when a request arrives, then tests nesting and originator
 * limits on the UserWorkArea and on five partitions, par1 to par5. The verify helpers fetch the
 * UserWorkArea and the partitions through JNDI the first time they find them null, storing them in
 * the static userWorkArea and the instance pars array, and doGet's later direct calls depend on
 * those lookups having run first. doGet expects NotOriginator from set, remove and complete where
 * it applies, begins two nested levels on every area, checks the merged properties, completes both
 * levels and checks the arrived state again. Every failure is appended to one string that, if
 * non-empty, is written back as an HTML FAIL table. setUpWorkArea and cleanUpWorkArea form a
 * separate pair that begins two levels on the UserWorkArea and completes them again.
 */
package com.ibm.websphere.workarea.fvt.servlets;

import com.ibm.websphere.workarea.NotOriginator;
import com.ibm.websphere.workarea.PropertyModeType;
import com.ibm.websphere.workarea.UserWorkArea;
import com.ibm.websphere.workarea.WorkAreaPartitionManager;

import java.io.IOException;
import java.io.PrintWriter;

import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkAreaFvtServlet3 extends HttpServlet 
{
  static UserWorkArea currentWA = null;
  /**
   * This field is static, so every instance of this servlet shares it. getUserWorkArea fills it
   * the first time a verify or set-up method finds it null.
   */
  static UserWorkArea userWorkArea = null;
  /**
   * Holds the result of the last successful JNDI lookup in getWorkAreaPartitions; a later lookup
   * that fails leaves the earlier value in place.
   */
  static WorkAreaPartitionManager manager = null;
  private int totPars = 4;
  /**
   * Slots 0 to 3 hold par1 to par4, and slot 4 holds par5, which doGet checks under its own
   * profile name. The array is built from totPars during instance initialisation, so totPars must
   * stay declared above it; otherwise totPars would still be 0 here and the array would have
   * length 1.
   */
  private UserWorkArea[] pars = new UserWorkArea[totPars+1];
  
  static String[] keys_1 = {"one", "two", "three", "four"};
  static String[] values_1 = {"1", "2", "3", "4"};
  /**
   * Holds elements 2 and 3 of keys_1 and values_1, that is "three"/"four" with "3"/"4", the two
   * positions that receive the fixed modes in mode.
   */
  static String[] keys_1_fixed = {keys_1[2], keys_1[3]};  
  static String[] values_1_fixed = {values_1[2], values_1[3]};
  
  static String[] keys_2 = {"one", "three", "five", "six"};
  static String[] values_2 = {"11", "33", "55", "66"}; 
  
  static String[] WA2_keys = {"one", "two", "three", "four", "five", "six"};
  /**
   * Results from laying keys_2 over keys_1: the shared keys "one" and "three" take the keys_2
   * values "11" and "33", the keys only in keys_1 keep "2" and "4", and "five"/"six" come from
   * keys_2. WA2_mode gives the mode for the key at the same index.
   */
  static String[] WA2_values = {"11", "2", "33", "4", "55", "66"}; 
  static PropertyModeType[] WA2_mode = {
	  PropertyModeType.normal, PropertyModeType.read_only, PropertyModeType.fixed_readonly,
	  PropertyModeType.fixed_readonly, PropertyModeType.fixed_normal, PropertyModeType.fixed_readonly
	  };  
  
  static String[] keys_3 ={"A", "B", "C", "D"};
  static String[] values_3 ={"a", "b", "c", "d"};

  static String[] keys_4 ={"E", "F", "G", "H"};
  static String[] values_4 ={"e", "f", "g", "h"};  
  static PropertyModeType[] mode = {
	  PropertyModeType.normal, PropertyModeType.read_only, PropertyModeType.fixed_normal,
	  PropertyModeType.fixed_readonly
	  };
  static PropertyModeType[] mode_fixed = {
	  PropertyModeType.fixed_normal, PropertyModeType.fixed_readonly
	  };  
  
  static String[] keys_10 ={"1000", "2000", "3000", "4000"};
  static String[] keys_5 ={"I", "J", "K", "L"};
  static String[] keys_6 ={"M", "N", "O", "P"};
  static String[] keys_7 ={"Q", "R", "S", "T"};
  static String[] keys_8 ={"U", "V", "W", "X"};
  static String[] keys_9 ={"1111", "2222", "3333", "4444"};
  
  static String[] values_10 ={"1000", "2000", "3000", "4000"};
  static String[] values_5 ={"I", "J", "K", "L"};
  static String[] values_6 ={"M", "N", "O", "P"};
  static String[] values_7 ={"Q", "R", "S", "T"};
  static String[] values_8 ={"U", "V", "W", "X"};
  static String[] values_9 ={"1111", "2222", "3333", "4444"};  
  
  static String[] failReport = new String[140];
  static int index = 0;
  /**
   * Constructor that calls the superclass constructor.
   */
  public WorkAreaFvtServlet3() 
  {
    super();
  }

  public void doGet(HttpServletRequest req, HttpServletResponse rsp) throws ServletException, IOException 
  {
      // These console markers bracket each request; a run that finds no errors writes nothing to
      // the response body.
      System.out.println("> Servlet3");

      // The expected arrived context: the first six pairs equal WA2_keys and WA2_values, followed
      // by keys_3/values_3 and keys_4/values_4, 14 pairs in all.
      String[] currentKeys = {"one", "two", "three", "four", "five", "six", "A", "B", "C", "D", "E", "F", "G", "H"};
      String[] currentValues = {"11", "2", "33", "4", "55", "66", "a", "b", "c", "d", "e", "f", "g", "h"};

      // This holds the same text as serverProfileName2, so the arrived context and the second
      // nested level begun below report the same name.
      String arrivedProfileName = "WorkAreaTest-server-2";
      String userProfileName1 = "WorkAreaTest-1";
      // The first and second nested levels below are begun under these two names; userProfileName1
      // is the name par5 is expected to carry.
      String serverProfileName1 = "WorkAreaTest-server-1";
      String serverProfileName2 = "WorkAreaTest-server-2";
      
      // for error-out testing with the key-value pair
      String key_normal = "tempKey";
      String value_normal = "tempValue";

      // The 1-based number of the partition whose set or remove is in progress. It is written
      // before each call so a catch block can report which partition threw and read
      // pars[i_restricted-1].
      int i_restricted = 1;
      
      // Every failure is appended here, and the request passes only if this is still empty at the
      // end.
      String errors = "";

    try
    {
		// When userWorkArea is still null, this first call also looks it up, and the first
		// partition call below fills all five pars slots. Later direct uses of userWorkArea and
		// pars therefore depend on these calls coming first.
		String verifyResult = verifyCurrentWorkAreaSetting(arrivedProfileName, currentKeys, currentValues);
		if(!verifyResult.equals("true"))
		{
	      errors = errors + "Errors 1 in verifyCurrentWorkAreaSetting() : \n " + verifyResult;
	    } 
	      
		for(int i=0; i<totPars; i++)
		{
			// partNum is 1-based, so i+1 checks par1 to par4 against the same name and the same 14
			// pairs.
			verifyResult = verifyCurrentWorkAreaPartitionSettings(arrivedProfileName, currentKeys, currentValues, i+1);
			if(!verifyResult.equals("true"))
			{
		      errors = errors + "Errors 1 in verifyCurrentWorkAreaPartitionSettings() on par" + (i+1)+  ": \n " + verifyResult;
		    }
		} 
		
		//check par5
		verifyResult = verifyCurrentWorkAreaPartitionSettings(userProfileName1,
				this.combineStringArray(currentKeys, new String[]{"toBeRemoved2"}, new String[0]),
				this.combineStringArray(currentValues, new String[]{"tmp2"}, new String[0]), 5);
		if(!verifyResult.equals("true"))
		{
	      errors = errors + "Errors 1 in verifyCurrentWorkAreaPartitionSettings() on par5: \n " + verifyResult;
	    }
		// par5 was checked with one extra pair, "toBeRemoved2"="tmp2", appended to give 15
		// expected keys. If this remove succeeds, par5 holds the same 14 keys as the others. The
		// call sits outside any inner try, so a failure here goes to the outer catch (ERROR 38)
		// and skips every later check.
		pars[4].remove("toBeRemoved2");
		
		// test the restricted properties for userWorkArea
		// verify that NotOriginator Exception occurs when setting the restricted properties for userWork Area
		try
		{       
			// On the arrived UserWorkArea, setting a new key must raise NotOriginator. No
			// exception records ERROR 2, and any other exception records ERROR 3 with the key's
			// current value and mode.
			userWorkArea.set(key_normal, value_normal);
			errors = errors + "ERROR 2: NotOriginator Exception didn't occur as expected \n";				
		}
		catch(NotOriginator notOriginatorEx)
		{
		}
		catch(Exception ex)
		{
			errors = errors + "ERROR 3: Not expected exception occurred: " + ex + "\n";
		    errors = errors +  "\t key=" + key_normal + "\n";	
		    errors = errors +  "\t get(key)=" + userWorkArea.get(key_normal) + "\n";
		    errors = errors +  "\t getMode(key).value()=" + userWorkArea.getMode(key_normal).value() + "\n";
			ex.printStackTrace();
		}

		try
		{
			// par1 to par3 are expected to accept the set and only par4 to reject it with
			// NotOriginator. Reaching ERROR 4 therefore means par4 accepted it, and a
			// NotOriginator with i_restricted below 4 means an earlier partition rejected it. The
			// calls stop at the first exception, so partitions after that one are not tried.
			i_restricted=1;
			pars[0].set(key_normal, value_normal);
			i_restricted=2;
			pars[1].set(key_normal, value_normal);
			i_restricted=3;
			pars[2].set(key_normal, value_normal);
			i_restricted=4;
			pars[3].set(key_normal, value_normal);
			errors = errors + "ERROR 4: NotOriginator Exception didn't occur as expected on par4 \n";				
		}
		catch(NotOriginator notOriginatorEx)
		{
			if (i_restricted != 4)
			{
				errors = errors + "ERROR 4.5: Not expected exception occurred: " + notOriginatorEx + " on par" + i_restricted + " \n";
			    errors = errors +  "\t key=" + key_normal + "\n";	
			    errors = errors +  "\t get(key)=" + pars[i_restricted-1].get(key_normal) + "\n";
			    errors = errors +  "\t getMode(key).value()=" + pars[i_restricted-1].getMode(key_normal).value() + "\n";
				notOriginatorEx.printStackTrace();
			}
		}
		catch(Exception ex)
		{
			errors = errors + "ERROR 5: Not expected exception occurred: " + ex + " on par" + i_restricted + " \n";
		    errors = errors +  "\t key=" + key_normal + "\n";	
		    errors = errors +  "\t get(key)=" + pars[i_restricted-1].get(key_normal) + "\n";
		    errors = errors +  "\t getMode(key).value()=" + pars[i_restricted-1].getMode(key_normal).value() + "\n";
			ex.printStackTrace();
		}
		
		// check client, try to remove a new property from UserWorkArea, NotOriginator exception is expected
		try
		{
			// remove on the arrived UserWorkArea must raise NotOriginator in the same way as set.
			userWorkArea.remove(key_normal);
			errors = errors + "ERROR 6: NotOriginator Exception didn't occur as expected \n";
		}
		catch(NotOriginator notOriginatorEx)
		{
		}
		catch(Exception ex)
		{
			errors = errors + "ERROR 7: Not expected exception occurred: " + ex + "\n";
			ex.printStackTrace();
		}
		
		// try to remove a new property from par, NotOriginator exception is expected
		try
		{
			// remove follows the same pattern: par1 to par3 accept and par4 rejects. When both the
			// set and the remove succeed on par1 to par3, tempKey is gone from them again.
			i_restricted=1;
			pars[0].remove(key_normal);
			i_restricted=2;
			pars[1].remove(key_normal);
			i_restricted=3;
			pars[2].remove(key_normal);
			i_restricted=4;
			pars[3].remove(key_normal);
			errors = errors + "ERROR 8: NotOriginator Exception didn't occur as expected on par" + i_restricted + " \n";
		}
		catch(NotOriginator notOriginatorEx)
		{
			if (i_restricted != 4)
			{
				errors = errors + "ERROR 8.5: Not expected exception occurred: " + notOriginatorEx + " on par" + i_restricted + " \n";
			    errors = errors +  "\t key=" + key_normal + "\n";	
			    errors = errors +  "\t get(key)=" + pars[i_restricted-1].get(key_normal) + "\n";
			    errors = errors +  "\t getMode(key).value()=" + pars[i_restricted-1].getMode(key_normal).value() + "\n";
				notOriginatorEx.printStackTrace();
			}
		}
		catch(Exception ex)
		{
			errors = errors + "ERROR 9: Not expected exception occurred: " + ex + " on par" + i_restricted + "\n";
			ex.printStackTrace();
		}
		
		// try to complete the UserWorkArea , NotOriginator exception is expected
		try
		{
			// complete on the arrived context must raise NotOriginator on userWorkArea and, in the
			// loop below, on each of par1 to par4.
			userWorkArea.complete();
			errors = errors + "ERROR 10: NotOriginator Exception didn't occur as expected \n";
		}
		catch(NotOriginator notOriginatorEx)
		{
		}
		catch(Exception ex)
		{
			errors = errors + "ERROR 11: Not expected exception occurred: " + ex + "\n";
			ex.printStackTrace();
		}
		
		// try to complete par1 to par4, NotOriginator exception is expected
		for(int i=0; i<totPars; i++)
		{
			try
			{
				// Each partition has its own try, so one unexpected result does not skip the
				// remaining partitions.
				pars[i].complete();
				errors = errors + "ERROR 12: NotOriginator Exception didn't occur as expected on par" + (i+1) +  " \n";
			}
			catch(NotOriginator notOriginatorEx)
			{
			}
			catch(Exception ex)
			{
				errors = errors + "ERROR 13: Not expected exception occurred: " + ex + " on par" + (i+1) + "\n";
				ex.printStackTrace();
			}
		}
		
 	    // add first nested set of properties U(I,J,K,L) and P(I,J,K,L)      
		try
		{
			// Two nested levels are begun on userWorkArea and on all five partitions, par5
			// included: first serverProfileName1 holding keys_5, then serverProfileName2 holding
			// keys_6. Each key is written with the mode at its index. A failure records ERROR
			// 13.5, and the checks below still run.
			userWorkArea.begin(serverProfileName1);
			for (int i=0; i<this.totPars+1; i++)
				pars[i].begin(serverProfileName1);		
			
			String[] currentKeys_temp =keys_5;
			String[] currentValues_temp =values_5;

			for(int i=0; i<currentKeys_temp.length; i++)
			{
				// keys_5 and mode both have four entries, so the else branch is not reached here;
				// it would apply mode[0] to any key past index 3.
				if (i<mode.length){
					userWorkArea.set(currentKeys_temp[i], currentValues_temp[i], mode[i]);
					for (int j=0; j<this.totPars+1; j++)
						pars[j].set(currentKeys_temp[i], currentValues_temp[i], mode[i]);
				}
				else{
					userWorkArea.set(currentKeys_temp[i], currentValues_temp[i], mode[0]);
					for (int j=0; j<this.totPars+1; j++)
						pars[j].set(currentKeys_temp[i], currentValues_temp[i], mode[0]);					
				}		
			}
		}
		catch(Exception ex)
		{
			errors = errors + "ERROR 13.5: Not expected exception occurred: " + ex + "\n";
			ex.printStackTrace();
		} 	
		
 	    // add the second nested set of properties U(M,N,O,P) and P(M,N,O,P)      
		try
		{
			// The second level holds keys_6 with the same per-index modes; a failure here records
			// ERROR 13.6.
			userWorkArea.begin(serverProfileName2);
			for (int i=0; i<this.totPars+1; i++)
				pars[i].begin(serverProfileName2);
			
			String[] currentKeys_temp =keys_6;
			String[] currentValues_temp =values_6;

			for(int i=0; i<currentKeys_temp.length; i++)
			{
				if (i<mode.length){
					userWorkArea.set(currentKeys_temp[i], currentValues_temp[i], mode[i]);
					for (int j=0; j<this.totPars+1; j++)
						pars[j].set(currentKeys_temp[i], currentValues_temp[i], mode[i]);
				}
				else{
					userWorkArea.set(currentKeys_temp[i], currentValues_temp[i], mode[0]);
					for (int j=0; j<this.totPars+1; j++)
						pars[j].set(currentKeys_temp[i], currentValues_temp[i], mode[0]);
				}		
			}
		}
		catch(Exception ex)
		{
			errors = errors + "ERROR 13.6: Not expected exception occurred: " + ex + "\n";
			ex.printStackTrace();
		}	  		
		
		//check profile name
		if (!userWorkArea.getName().equals(serverProfileName2))
		{
			errors = errors + "ERROR 14: the profile name of the most nested imported UserWorkArea is not same as client \n";	
		}
		for (int i=0; i<this.totPars; i++)
		{
			if (!pars[i].getName().equals(serverProfileName2))
			{
				errors = errors + "ERROR 15: the profile name of the most nested imported is not same as client on par" + (i+1) + " \n";	
			}
		}
		
		//prepare for the comparison
		String[] keys_client_all = this.combineStringArray(currentKeys, keys_5, keys_6);
		String[] values_client_all = this.combineStringArray(currentValues, values_5, values_6);
		
		//check the parameters from the profile are added OK
		for(int i=0; i< keys_client_all.length; i++)
		{
			// If get returns null for any key, equals throws. This loop is outside an inner try,
			// so the outer catch records ERROR 38 and the run ends there.
			if(!userWorkArea.get(keys_client_all[i]).equals(values_client_all[i]))
			{
				errors = errors + "ERROR 16-" + i + ":!userWorkArea.get(currentKeys["+i+"]).equals(currentValues["+i+"])  \n";
			}
		}				

		for (int j=0; j<this.totPars; j++)
		{
			for(int i=0; i<keys_client_all.length; i++)
			{
				if(!pars[j].get(keys_client_all[i]).equals(values_client_all[i]))
				{
					errors = errors + "ERROR 17-" + i + ":!pars["+j+"].get(currentKeys["+i+"]).equals(currentValues["+i+"])  \n";
				}
			}
		}

		// This loop re-checks the 14 arrived pairs alone on userWorkArea, and the next loop does
		// the same on par1 to par4.
		for(int i=0; i< currentKeys.length; i++)
		{
			//check client's parameters
			if(!userWorkArea.get(currentKeys[i]).equals(currentValues[i]))
			{
				errors = errors + "ERROR 18-" + i + ":!userWorkArea.get(keys_client_all["+i+"]).equals(keys_client_all["+i+"])  \n";
			}
		}	
		
		for(int i=0; i< currentKeys.length; i++)
		{
			//check client's parameters
			for (int j=0; j<this.totPars; j++)
			{
				if(!pars[j].get(currentKeys[i]).equals(currentValues[i]))
				{
					errors = errors + "ERROR 19-" + i + ":!pars["+j+"].get(keys_client_all["+i+"]).equals(keys_client_all["+i+"])  \n";
				}
			}
		}										
		
		// now complete both nested levels of the UserWorkArea
		userWorkArea.complete();
		userWorkArea.complete();
		
		// now complete both nested levels of every partition
		for(int i=0; i<this.totPars+1; i++)
		{
			// Each partition, par5 included, gets two completes to match the two begins it
			// received.
			pars[i].complete();
			pars[i].complete();
		}			
						
		// check current setting(The first nested(to be removed) is removed, rollback correctly)
		verifyResult = verifyCurrentWorkAreaSetting(arrivedProfileName, currentKeys, currentValues);
		if(!verifyResult.equals("true"))
		{
	      errors = errors + "Errors 20: in verifyCurrentWorkAreaSetting() : \n " + verifyResult;
	    } 
	      
		for(int i=0; i<totPars; i++)
		{
			verifyResult = verifyCurrentWorkAreaPartitionSettings(arrivedProfileName, currentKeys, currentValues, i+1);
			if(!verifyResult.equals("true"))
			{
		      errors = errors + "Errors 21: in verifyCurrentWorkAreaSetting() on par" + (i+1) + " : \n " + verifyResult;
		    }
		}
		
		// test the restricted properties for userWorkArea
		// verify that NotOriginator Exception occurs when setting the restricted properties for userWork Area
		try
		{       
			// The originator checks are repeated on the restored context as ERROR 22 to 33, with
			// the same expected outcomes as before nesting.
			userWorkArea.set(key_normal, value_normal);
			errors = errors + "ERROR 22: NotOriginator Exception didn't occur as expected \n";				
		}
		catch(NotOriginator notOriginatorEx)
		{
		}
		catch(Exception ex)
		{
			errors = errors + "ERROR 23: Not expected exception occurred: " + ex + "\n";
		    errors = errors +  "\t key=" + key_normal + "\n";	
		    errors = errors +  "\t get(key)=" + userWorkArea.get(key_normal) + "\n";
		    errors = errors +  "\t getMode(key).value()=" + userWorkArea.getMode(key_normal).value() + "\n";
			ex.printStackTrace();
		}

		try
		{
			i_restricted=1;
			pars[0].set(key_normal, value_normal);
			i_restricted=2;
			pars[1].set(key_normal, value_normal);
			i_restricted=3;
			pars[2].set(key_normal, value_normal);
			i_restricted=4;
			pars[3].set(key_normal, value_normal);
			errors = errors + "ERROR 24: NotOriginator Exception didn't occur as expected on par4 \n";				
		}
		catch(NotOriginator notOriginatorEx)
		{
			if (i_restricted != 4)
			{
				errors = errors + "ERROR 24.5: Not expected exception occurred: " + notOriginatorEx + " on par" + i_restricted + " \n";
			    errors = errors +  "\t key=" + key_normal + "\n";	
			    errors = errors +  "\t get(key)=" + pars[i_restricted-1].get(key_normal) + "\n";
			    errors = errors +  "\t getMode(key).value()=" + pars[i_restricted-1].getMode(key_normal).value() + "\n";
				notOriginatorEx.printStackTrace();
			}
		}
		catch(Exception ex)
		{
			errors = errors + "ERROR 25: Not expected exception occurred: " + ex + " on par" + i_restricted + " \n";
		    errors = errors +  "\t key=" + key_normal + "\n";	
		    errors = errors +  "\t get(key)=" + pars[i_restricted-1].get(key_normal) + "\n";
		    errors = errors +  "\t getMode(key).value()=" + pars[i_restricted-1].getMode(key_normal).value() + "\n";
			ex.printStackTrace();
		}
		
		// verify that NotOriginator Exception occurs when remove the restricted properties for userWork Area		
		try
		{
			userWorkArea.remove(key_normal);
			errors = errors + "ERROR 26: NotOriginator Exception didn't occur as expected \n";
		}
		catch(NotOriginator notOriginatorEx)
		{
		}
		catch(Exception ex)
		{
			errors = errors + "ERROR 27: Not expected exception occurred: " + ex + "\n";
			ex.printStackTrace();
		}
		
		try
		{
			i_restricted=1;
			pars[0].remove(key_normal);
			i_restricted=2;
			pars[1].remove(key_normal);
			i_restricted=3;
			pars[2].remove(key_normal);
			i_restricted=4;
			pars[3].remove(key_normal);
			errors = errors + "ERROR 28: NotOriginator Exception didn't occur as expected on par" + i_restricted + " \n";
		}
		catch(NotOriginator notOriginatorEx)
		{
			if (i_restricted != 4)
			{
				errors = errors + "ERROR 28.5: Not expected exception occurred: " + notOriginatorEx + " on par" + i_restricted + " \n";
			    errors = errors +  "\t key=" + key_normal + "\n";	
			    errors = errors +  "\t get(key)=" + pars[i_restricted-1].get(key_normal) + "\n";
			    errors = errors +  "\t getMode(key).value()=" + pars[i_restricted-1].getMode(key_normal).value() + "\n";
				notOriginatorEx.printStackTrace();
			}
		}
		catch(Exception ex)
		{
			errors = errors + "ERROR 29: Not expected exception occurred: " + ex + " on par" + i_restricted + "\n";
			ex.printStackTrace();
		}
		
		try
		{
			userWorkArea.complete();
			errors = errors + "ERROR 30: NotOriginator Exception didn't occur as expected \n";
		}
		catch(NotOriginator notOriginatorEx)
		{
		}
		catch(Exception ex)
		{
			errors = errors + "ERROR 31: Not expected exception occurred: " + ex + "\n";
			ex.printStackTrace();
		}
		
		// par1 to par4
		for(int i=0; i<totPars; i++)
		{
			try
			{
				pars[i].complete();
				errors = errors + "ERROR 32: NotOriginator Exception didn't occur as expected on par" + (i+1) +  " \n";
			}
			catch(NotOriginator notOriginatorEx)
			{
			}
			catch(Exception ex)
			{
				errors = errors + "ERROR 33: Not expected exception occurred: " + ex + " on par" + (i+1) + "\n";
				ex.printStackTrace();
			}
		}		
		
		//use another par other than the nested top, to set/roll back the wa
		try
		{
			// Only userWorkArea and par4 get a new level, yet the sets below reach all five
			// partitions. par1 to par3 are written at their imported level, which accepted sets
			// earlier, and par5 at its own level. Each partition should then hold currentKeys plus
			// keys_5, 18 keys, with par4 named serverProfileName1 and par5 still userProfileName1.
			userWorkArea.begin(serverProfileName1);
			pars[3].begin(serverProfileName1);
			String[] currentKeys_temp =keys_5;
			String[] currentValues_temp =values_5;

			for(int i=0; i<currentKeys_temp.length; i++)
			{
				if (i<mode.length){
					userWorkArea.set(currentKeys_temp[i], currentValues_temp[i], mode[i]);
					for (int j=0; j<this.totPars+1; j++)
						pars[j].set(currentKeys_temp[i], currentValues_temp[i], mode[i]);
				}
				else{
					userWorkArea.set(currentKeys_temp[i], currentValues_temp[i], mode[0]);
					for (int j=0; j<this.totPars+1; j++)
						pars[j].set(currentKeys_temp[i], currentValues_temp[i], mode[0]);
				}		
			}
			
			String[] keys = this.combineStringArray(currentKeys, keys_5, new String[0]);
			String[] values = this.combineStringArray(currentValues, values_5, new String[0]);
			
			// totPars-1 limits this loop to par1 to par3, which keep the arrived name; par4 and
			// par5 are checked separately below under their own names.
			for(int i=0; i<totPars-1; i++)
			{
				verifyResult = verifyCurrentWorkAreaPartitionSettings(arrivedProfileName, keys, values, i+1);
				if(!verifyResult.equals("true"))
				{
			      errors = errors + "Errors 34: in verifyCurrentWorkAreaSetting() on par" + (i+1) + " : \n " + verifyResult;
			    }
			}
			verifyResult = verifyCurrentWorkAreaPartitionSettings(serverProfileName1, keys, values, 4);
			if(!verifyResult.equals("true"))
			{
		      errors = errors + "Errors 35: in verifyCurrentWorkAreaSetting() on par4: \n " + verifyResult;
		    }
			
			verifyResult = verifyCurrentWorkAreaPartitionSettings(userProfileName1, keys, values, 5);
			if(!verifyResult.equals("true"))
			{
		      errors = errors + "Errors 36: in verifyCurrentWorkAreaSetting() on par5: \n " + verifyResult;
		    }				
			
			// par5 gets one more level, named SB2, holding k1="v1". doGet returns with this level
			// and the levels begun above still open.
			String resumeName = "SB2";
			pars[4].begin(resumeName);
			pars[4].set("k1", "v1");
		}
		catch(Exception ex)
		{
			errors = errors + "ERROR 37: Not expected exception occurred: " + ex + "\n";
			ex.printStackTrace();
		}			
    }
    catch(Exception e)
    {
		// This catches anything thrown outside the inner try blocks; once control reaches here,
		// every later step of the run is skipped.
		errors = errors + "ERROR 38: Not expected exception occurred: " + e + "\n";
		e.printStackTrace();
    }
    
    // Only a failing run writes a response: a one-row HTML table marked FAIL, followed by the
    // collected messages.
    if(!errors.equals(""))
    {
      //mark the fail reason
      String fail_string = "Servlet3: variation " + failReport + " fail \n" + errors;
      System.out.println(fail_string);
      // Format the response
      rsp.setContentType("text/html");
      // The two no-cache headers keep a cached copy of the FAIL page from being shown for a later
      // request.
      rsp.setHeader("Pragma", "no-cache");   
      rsp.setHeader("Cache-control", "no-cache");
      PrintWriter out = rsp.getWriter();
      out.println("<html>");
      out.println("<body>");
      out.println("<table border align=\"center\">");
      out.println("<tr>");
      out.println("<td align=\"right\">FAIL</td>");
      out.println("<td align=\"right\">" + fail_string + "</td>");
      out.println("</tr>");
      out.println("</table>");
      out.println("</body>");
      out.println("</html>");
    }
    System.out.println("< Servlet3"); 
  } 
  
  /**
   * Reads six positional parameters: two profile names, then the key and value arrays for the
   * first and second level. The locals keys_1 to values_2 hide the static fields of the same
   * names. It opens two nested levels on userWorkArea, leaves them open for cleanUpWorkArea, and
   * returns "true" or the error text.
   */
  public String setUpWorkArea(Object[] TestCaseSetUpParm)
  { 
      String result = "true";
      String errors="";
      
      String WAprofileName1 = (String)TestCaseSetUpParm[0];
      String WAprofileName2 = (String)TestCaseSetUpParm[1];
      String[] keys_1 = (String[])TestCaseSetUpParm[2];
      String[] values_1 = (String[])TestCaseSetUpParm[3];
      String[] keys_2 = (String[])TestCaseSetUpParm[4];
      String[] values_2 = (String[])TestCaseSetUpParm[5]; 
      
    try 
	{  	
		// If the lookup fails, userWorkArea stays null and the begin below throws. The catch
		// records that as ERROR 2, after the lookup message.
		if(userWorkArea == null)
		{
			String lookupResult = getUserWorkArea();
			if(!lookupResult.equals("true"))
			{
			  errors = errors + "Errors in getUserWorkArea() : \n " + lookupResult;
		    }
		} 
      	
        userWorkArea.begin(WAprofileName1);
  		for(int i=0; i<keys_1.length; i++)
  		{  	
  			// Indexes past 3 use mode[0]; for example, a six-key array gives the keys at 4 and 5
  			// the normal mode.
  			if (i<mode.length)
  				userWorkArea.set(keys_1[i], values_1[i], mode[i]);
  			else
  				userWorkArea.set(keys_1[i], values_1[i], mode[0]);  				
  		}
  		
        userWorkArea.begin(WAprofileName2);
  		for(int i=0; i<keys_2.length; i++)
  		{  	
  			if (i<mode.length)
  				userWorkArea.set(keys_2[i], values_2[i], mode[i]);
  			else
  				userWorkArea.set(keys_2[i], values_2[i], mode[0]);  				
  		}
		
	} catch (Exception e)
	{
		errors = errors + "ERROR 2: Not expected exception occurred: " + e + "\n";
		e.printStackTrace();
	}
    
  	if(!errors.equals(""))
  	{
  		result = errors;
	  	System.out.println(errors);
  	}
    
    return result;
  }
  
  /**
   * Completes the two levels opened by setUpWorkArea, innermost first. Any exception, such as one
   * from a null userWorkArea, is printed and returned as the error text instead of "true".
   */
  public String cleanUpWorkArea()
  {
  	String result = "true";
  	String error = null;
    try
    {
    	userWorkArea.complete();
      	userWorkArea.complete();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      error = "ERROR 1: Not expected exception occurred: " + ex + "\n";
    }
  	
  	if(error != null)
  	{
  		result = error;
  	}
  	
  	return result;
  }
  
  /**
   * Concatenates the three arrays, in order, into a new array; none may be null, and an empty one
   * adds nothing. For example, currentKeys, keys_5 and keys_6 give 14+4+4=22 entries: index 15 is
   * bKey[15-14]=keys_5[1]="J", and index 19 is cKey[19-18]=keys_6[1]="N".
   */
  public String[] combineStringArray(String[] aKey,String[] bKey,String[] cKey){
	  
	  String[] allKey = new String[aKey.length+bKey.length+cKey.length];
	  for (int i=0; i<allKey.length; i++)
	  {
		  if (i<aKey.length)
			  allKey[i]=aKey[i];
		  else if (i>=aKey.length && i<aKey.length+bKey.length)
			  allKey[i]=bKey[i-aKey.length];
		  else if (i>=aKey.length+bKey.length)
			  allKey[i]=cKey[i-aKey.length-bKey.length];
	  }
	  return allKey;
  }  
 
 
  /**
   * Compares userWorkArea with an expected profile name and parallel key and value arrays,
   * returning "true" or the collected messages. It looks up userWorkArea when it is still null.
   */
  public String verifyCurrentWorkAreaSetting(String profileName, String[] keys, String[] values)
  {
  	String result = "true";
    String errors = "";
    String temp = "";
    
    try
    {
  		// check userWorkArea again
  		if(userWorkArea == null)
  		{
  			String lookupResult = getUserWorkArea();
  			if(!lookupResult.equals("true"))
  			{
  		      errors = errors + "Errors in getUserWorkArea() : \n " + lookupResult;
  		    }
  		} 
      	
		if(!(userWorkArea.getName().equals(profileName)))
		{
			errors = errors + "\t ERROR 1: profileName not consistent \n"; 
			errors = errors + "\t \t : realProfileName="  + userWorkArea.getName() 
									  + "  currentProfileName=" + profileName + " \n"; 
		}
		
		String[] realKeys = userWorkArea.retrieveAllKeys();
		if(realKeys == null)
		{
			errors = errors + "\t ERROR 2: retrieveAllKeys() return null, which is wrong \n";
		}
		else
		{
			// Only the counts are compared here, and on a mismatch both key lists are added to the
			// message. With equal counts, the per-key loop below still reports any expected key
			// whose value differs.
			if(realKeys.length != keys.length)
			{
				errors = errors + "ERROR 3: keys.length != currentKeys.length \n";
				errors = errors + "\t keys.length= " + realKeys.length + "\t currentKeys.length=" + keys.length + "\n";
				temp = "\t keys = ";
				for(int i=0; i< realKeys.length; i++)
				{
					temp = temp + realKeys[i] + "  ";
				}
				errors = "\n" + errors + temp + "\n";
				temp = "\t currentKeys = ";
				for(int i=0; i< keys.length; i++)
				{
					temp = temp + keys[i] + "  ";
				}
				errors = "\n" + errors + temp + "\n";
			}
		}
		
		// If get returns null for an expected key, equals throws. The catch then records ERROR 5,
		// and the remaining keys go unchecked.
		for(int i=0; i< keys.length; i++)
		{
			if(!(userWorkArea.get(keys[i]).equals(values[i])))
			{
				errors = errors + "\t ERROR 4-" + i + ":userWorkArea.get(currentKeys[i])=" + userWorkArea.get(keys[i]) 
										   +"  currentValues[i])=" + values[i] + "\n";
			}
		}  		
      
    } catch (Exception e) {
		e.printStackTrace();
		errors = errors + "\t ERROR 5: Not expected exception occurred: " + e + "\n";
	}
    if(!errors.equals(""))
    {
    	result = errors;
    }

    return result;
  }
  
  
  /**
   * Runs the same checks on pars[partNum-1]. partNum is 1-based and must lie between 1 and 5; any
   * other value throws inside the try and is recorded as ERROR 6. A null slot triggers
   * getWorkAreaPartitions, which refills all five slots, not only the requested one.
   */
  public String verifyCurrentWorkAreaPartitionSettings(String profileName, String[] keys, String[] values, int partNum)
  {
  	String result = "true";
    String errors = "";
    String temp = "";
    
    try
    {
      	//check the requested partition
  		if(pars[partNum-1] == null)
  		{
  			String lookupResult = getWorkAreaPartitions();
  			if(!lookupResult.equals("true"))
  			{
  		      errors = errors + "ERROR 1: Errors in getWorkAreaPartitions() for par" + partNum + " : \n " + lookupResult;
  		    }
  		} 
      	
		// If the lookup left this slot null, this call throws, and the catch records ERROR 6 after
		// the lookup message.
		if(!(pars[partNum-1].getName().equals(profileName)))
		{
			errors = errors + "\t ERROR 2: profileName not consistent on par" + partNum +  " \n"; 
			errors = errors + "\t \t : realProfileName="  + pars[partNum-1].getName() 
									  + "  currentProfileName=" + profileName + " \n"; 
		}
		
		String[] realKeys = pars[partNum-1].retrieveAllKeys();
		if(realKeys == null)
		{
			errors = errors + "\t ERROR 3: retrieveAllKeys() return null on par" + partNum + ", which is wrong \n";
		}
		else
		{
			if(realKeys.length != keys.length)
			{
				errors = errors + "ERROR 4: keys.length != currentKeys.length on par" + partNum + " \n";
				errors = errors + "\t keys.length= " + realKeys.length + "\t currentKeys.length=" + keys.length + "\n";
				temp = "\t keys = ";
				for(int i=0; i< realKeys.length; i++)
				{
					temp = temp + realKeys[i] + "  ";
				}
				errors = "\n" + errors + temp + "\n";
				temp = "\t currentKeys = ";
				for(int i=0; i< keys.length; i++)
				{
					temp = temp + keys[i] + "  ";
				}
				errors = "\n" + errors + temp + "\n";
			}
		}
		
		for(int i=0; i< keys.length; i++)
		{
			if(!(pars[partNum-1].get(keys[i]).equals(values[i])))
			{
				errors = errors + "\t ERROR 5-" + i + ":pars[" + (partNum-1) + "].get(currentKeys[" + i + "])=" + pars[partNum-1].get(keys[i]) 
										   +"  currentValues[" + i + "])=" + values[i] + "\n";
			}
		}  		
      
    } catch (Exception e) {
		e.printStackTrace();
		errors = errors + "\t ERROR 6: Not expected exception occurred: " + e + " on par" + partNum +"\n";
	}
    if(!errors.equals(""))
    {
    	result = errors;
    }

    return result;
  }  
  
  /**
   * Looks up the UserWorkArea through JNDI and stores it in the static field. Any Throwable, not
   * only an Exception, is turned into the returned error text, and on failure the field keeps its
   * previous value.
   */
  public String getUserWorkArea()
  {
  	String result = "true";
    String errors="";
  	
    try
    {
      InitialContext jndiNaming= new InitialContext();
      userWorkArea = (UserWorkArea)jndiNaming.lookup("java:comp/websphere/UserWorkArea");
    }
    catch(Throwable t)
    {
      t.printStackTrace();
      errors = errors + "ERROR 1: Fail in jndiNaming.lookup(\"java:comp/websphere/UserWorkArea\") \n";
    } 
    if(!errors.equals(""))
    {
    	result = errors;
    }
    
    return result;
  }
  
  
  /**
   * Fetches the partition manager, then the partitions "par1" to "par5" into pars[0] to pars[4].
   * Each slot is tried separately, so one failed partition does not stop the others, and a null
   * manager makes every slot fail with its own ERROR 2.
   */
  public String getWorkAreaPartitions()
  {
  	String result = "true";
    String errors="";
    int i = 0;
  	
    try
    {
      InitialContext jndiNaming= new InitialContext();
      manager = (WorkAreaPartitionManager)jndiNaming.lookup("java:comp/websphere/WorkAreaPartitionManager");
    }
    catch(Exception e)
    {
      // This catch takes only Exception and prints no stack trace; manager keeps whatever an
      // earlier lookup stored.
      errors = errors + "ERROR 1: Fail in jndiNaming.lookup(\"java:comp/websphere/WorkAreaPartitionManager\") \n";
    } 
    
    if (manager == null)
    {
    	errors = errors + "ERROR 1.1: WorkAreaPartitionManager is null\n";
    }
    
    try
    {
    	// i is declared outside the loop so the outer catch can name the partition that was being
    	// fetched.
    	for(i=0; i<totPars+1; i++)
    	{
            try{
            	pars[i] = manager.getWorkAreaPartition("par"+(i+1));
            }
            catch(Throwable t)
            {
              errors = errors + "ERROR 2: Fail in manager.getWorkAreaPartition(\"par"+(i+1)+"\")\n";
            }     
    	}
    }
	catch(Throwable t)
	{
		t.printStackTrace();
      errors = errors + "ERROR 3: Fail in looking up the partition par"+(i+1)+"\n";
	}     
    if(!errors.equals(""))
    {
    	result = errors;
    }
    
    return result;
  }   
}
