// Stand-in for the application server's work area API: only the members the servlets call.
package com.ibm.websphere.workarea;

/**
 * The mode of a property. In value(), bit 1 marks a read-only mode and bit 2 a fixed one, which
 * cannot be removed.
 */
public enum PropertyModeType {
	normal, read_only, fixed_normal, fixed_readonly;

	public int value() {
		return ordinal();
	}
}
