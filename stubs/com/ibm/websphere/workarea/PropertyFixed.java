// Stand-in for the application server's work area API: only the members the servlets call.
package com.ibm.websphere.workarea;

/**
 * Thrown by a remove of a key whose mode is fixed_normal or fixed_readonly.
 */
public class PropertyFixed extends Exception {
	public PropertyFixed(String message) {
		super(message);
	}
}
