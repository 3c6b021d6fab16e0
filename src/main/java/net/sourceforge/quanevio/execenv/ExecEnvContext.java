/*
 * Holds one process-wide key-value context, chiefly the current agent system, in a synchronized
 * map, and tells every registered listener after each set, remove or clear, on the calling thread.
 */
package net.sourceforge.quanevio.execenv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.quanevio.api.AgentSystem;

/**
 * A class that maps keys to values. 
 *
 */
public enum ExecEnvContext {
	
	/**
	 * The single enum constant makes the context a JVM-wide singleton.
	 */
	INSTANCE;
	
	public static final String AGENT_SYSTEM_KEY = "system";
	
	private final Map<String, Object> map = 
				Collections.synchronizedMap(new HashMap<String, Object>());
	
	private final List<ExecEnvContextListener> listeners =
				Collections.synchronizedList(new ArrayList<ExecEnvContextListener>());
	
	public AgentSystem getAgentSystem() {
		return (AgentSystem) get(ExecEnvContext.AGENT_SYSTEM_KEY);
	}

	public void setAgentSystem(AgentSystem agentSystem) {
		set(ExecEnvContext.AGENT_SYSTEM_KEY, agentSystem);
	}

	public Object get(String key) {
		return map.get(key);
	}

	/**
	 * Returns the previous value, or null if the key was absent; listeners are notified even when
	 * the value did not change.
	 */
	public Object set(String key, Object value) {
		Object result = map.put(key, value);
		for(ExecEnvContextListener listener: listeners) {
			listener.notifySet(key, value);
		}
		return result;
	}
	
	public Object remove(String key) {
		Object result = map.remove(key);
		// Listeners hear of the removal even if the key was absent.
		for(ExecEnvContextListener listener: listeners) {
			listener.notifyRemove(key);
		}
		return result;
	}
	
	public void clear() {
		map.clear();
		for(ExecEnvContextListener listener: listeners) {
			listener.notifyClear();
		}
	}
	
	public boolean registerListener(ExecEnvContextListener listener) {
		return listeners.add(listener);
	}
	
	public boolean unregisterListener(ExecEnvContextListener listener) {
		return listeners.remove(listener);
	}
	
	public void unregisterAllListeners() {
		listeners.clear();
	}
}
