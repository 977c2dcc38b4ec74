// Stand-in for the application server's work area partition service: the partitions named in
// the settings file, each a WorkArea. Part of the stand-in server in this package.
package appserver;

import com.ibm.websphere.workarea.UserWorkArea;
import com.ibm.websphere.workarea.WorkAreaPartitionManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class WorkAreaPartitions implements WorkAreaPartitionManager {
	private Map<String, WorkArea> partitions = new LinkedHashMap<String, WorkArea>();

	/**
	 * settingsFile maps each partition's name to whether it is bidirectional.
	 */
	public WorkAreaPartitions(String settingsFile) throws IOException {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(settingsFile)) {
			settings.load(in);
		}
		for (String name : settings.stringPropertyNames()) {
			partitions.put(name, new WorkArea(Boolean.parseBoolean(settings.getProperty(name))));
		}
	}

	public UserWorkArea getWorkAreaPartition(String name) {
		return partitions.get(name);
	}

	public Collection<WorkArea> getPartitions() {
		return partitions.values();
	}
}
