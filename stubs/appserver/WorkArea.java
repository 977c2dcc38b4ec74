// Stand-in for the application server's work area service: the context behind the UserWorkArea
// and each partition. Part of the stand-in server in this package.
package appserver;

import com.ibm.websphere.workarea.NotOriginator;
import com.ibm.websphere.workarea.PropertyFixed;
import com.ibm.websphere.workarea.PropertyModeType;
import com.ibm.websphere.workarea.PropertyReadOnly;
import com.ibm.websphere.workarea.UserWorkArea;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One object serves every request; the context it works on belongs to the running thread. A
 * context is a stack of levels, each a name and its properties, where a key mapped to null is
 * removed in that level. The lowest imported levels were open when the current call came in.
 */
public class WorkArea implements UserWorkArea {
	private static class Level {
		String name;

		Map<String, Property> properties = new LinkedHashMap<String, Property>();

		Level(String name) {
			this.name = name;
		}
	}

	private static class Property {
		Object value;

		PropertyModeType mode;

		Property(Object value, PropertyModeType mode) {
			this.value = value;
			this.mode = mode;
		}
	}

	private static class Context {
		List<Level> levels = new ArrayList<Level>();

		int imported = 0;
	}

	private final ThreadLocal<Context> context = ThreadLocal.withInitial(Context::new);

	/**
	 * In a bidirectional work area, set and remove also change the imported top level, and the
	 * caller sees the change once the call returns.
	 */
	private final boolean bidirectional;

	public WorkArea(boolean bidirectional) {
		this.bidirectional = bidirectional;
	}

	/**
	 * Starts a call: the levels open now are imported by the callee. Returns what endCall needs to
	 * give the caller its context back.
	 */
	public int[] beginCall() {
		Context current = context.get();
		int[] caller = { current.imported, current.levels.size() };
		current.imported = current.levels.size();
		return caller;
	}

	/**
	 * Ends a call: drops the levels the callee began and left open, and the caller's levels count
	 * as begun again.
	 */
	public void endCall(int[] caller) {
		Context current = context.get();
		current.levels.subList(caller[1], current.levels.size()).clear();
		current.imported = caller[0];
	}

	public void begin(String name) {
		context.get().levels.add(new Level(name));
	}

	public void complete() throws NotOriginator {
		topLevel(false);
		List<Level> levels = context.get().levels;
		levels.remove(levels.size() - 1);
	}

	public void set(String key, Object value) throws NotOriginator, PropertyReadOnly {
		set(key, value, PropertyModeType.normal);
	}

	/**
	 * A fixed key stays fixed when it is set again: read_only over fixed_normal gives
	 * fixed_readonly.
	 */
	public void set(String key, Object value, PropertyModeType mode) throws NotOriginator, PropertyReadOnly {
		Level level = topLevel(true);
		Property seen = find(key);
		if (seen != null && (seen.mode.value() & 1) != 0) {
			throw new PropertyReadOnly("key " + key + " is " + seen.mode);
		}
		if (seen != null) {
			mode = PropertyModeType.values()[(seen.mode.value() & 2) | mode.value()];
		}
		level.properties.put(key, new Property(value, mode));
	}

	public Object get(String key) {
		Property seen = find(key);
		return seen == null ? null : seen.value;
	}

	public PropertyModeType getMode(String key) {
		Property seen = find(key);
		return seen == null ? PropertyModeType.normal : seen.mode;
	}

	/**
	 * Hides the key in the top level; completing that level brings a lower level's value back.
	 */
	public void remove(String key) throws NotOriginator, PropertyFixed {
		Level level = topLevel(true);
		Property seen = find(key);
		if (seen != null && (seen.mode.value() & 2) != 0) {
			throw new PropertyFixed("key " + key + " is " + seen.mode);
		}
		level.properties.put(key, null);
	}

	public String getName() {
		List<Level> levels = context.get().levels;
		return levels.isEmpty() ? null : levels.get(levels.size() - 1).name;
	}

	public String[] retrieveAllKeys() {
		Set<String> keys = new LinkedHashSet<String>();
		for (Level level : context.get().levels) {
			keys.addAll(level.properties.keySet());
		}
		keys.removeIf(key -> find(key) == null);
		return keys.toArray(new String[0]);
	}

	/**
	 * The top level, which the caller must have begun; a write to a bidirectional work area may
	 * also take an imported one.
	 */
	private Level topLevel(boolean write) throws NotOriginator {
		Context current = context.get();
		int top = current.levels.size() - 1;
		if (top < 0 || (top < current.imported && !(write && bidirectional))) {
			throw new NotOriginator(top < 0 ? "no level is open" : "level " + current.levels.get(top).name + " was imported");
		}
		return current.levels.get(top);
	}

	/**
	 * The property the caller sees: the highest level's entry, null where that entry is a remove
	 * or no level holds the key.
	 */
	private Property find(String key) {
		List<Level> levels = context.get().levels;
		for (int i = levels.size() - 1; i >= 0; i--) {
			if (levels.get(i).properties.containsKey(key)) {
				return levels.get(i).properties.get(key);
			}
		}
		return null;
	}
}
