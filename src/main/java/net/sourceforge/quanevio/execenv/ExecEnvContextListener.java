package net.sourceforge.quanevio.execenv;

/**
 * A class that can be registered at an `ExecEnvContext` object
 * and is notified if the `ExecEnvContext` object changes.
 *
 */
public interface ExecEnvContextListener {
	void notifySet(String key, Object value);
	void notifyRemove(String key);
	void notifyClear();
}
