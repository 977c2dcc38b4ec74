// Stand-in for the application server's work area API: only the members the servlets call.
package com.ibm.websphere.workarea;

/**
 * Thrown by a set of a key whose mode is read_only or fixed_readonly.
 */
public class PropertyReadOnly extends Exception {
	public PropertyReadOnly(String message) {
		super(message);
	}
}
