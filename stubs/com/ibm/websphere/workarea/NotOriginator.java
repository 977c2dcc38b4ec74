// Stand-in for the application server's work area API: only the members the servlets call.
package com.ibm.websphere.workarea;

/**
 * Thrown by a set, remove or complete on a level that the caller did not begin.
 */
public class NotOriginator extends Exception {
	public NotOriginator(String message) {
		super(message);
	}
}
