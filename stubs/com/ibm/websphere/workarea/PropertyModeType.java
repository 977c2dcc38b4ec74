// Stand-in for the application server's work area API: only the members the servlets call.
package com.ibm.websphere.workarea;

/**
 * The mode of a property. value() & 1 is set for the read-only modes, which refuse set, and
 * value() & 2 for the fixed ones, which refuse remove.
 */
public enum PropertyModeType {
	normal, read_only, fixed_normal, fixed_readonly;

	public int value() {
		return ordinal();
	}
}
