// Stand-in for the application server's work area API: only the members the servlets call.
package com.ibm.websphere.workarea;

/**
 * A context of key/value properties that travels with each call. begin opens a nested level and
 * complete ends it; a caller sees all open levels together, a higher level's entry winning.
 */
public interface UserWorkArea {
	void begin(String name);

	void complete() throws NotOriginator;

	void set(String key, Object value) throws NotOriginator, PropertyReadOnly;

	void set(String key, Object value, PropertyModeType mode) throws NotOriginator, PropertyReadOnly;

	Object get(String key);

	PropertyModeType getMode(String key);

	void remove(String key) throws NotOriginator, PropertyFixed;

	String getName();

	String[] retrieveAllKeys();
}
