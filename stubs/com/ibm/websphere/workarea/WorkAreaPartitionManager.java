// Stand-in for the application server's work area API: only the members the servlets call.
package com.ibm.websphere.workarea;

public interface WorkAreaPartitionManager {
	UserWorkArea getWorkAreaPartition(String name);
}
