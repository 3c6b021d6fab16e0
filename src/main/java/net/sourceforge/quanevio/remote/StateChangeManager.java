/*
 * Keeps the list of remote listeners and passes each state change to all of them through a
 * Notifier callback. Every access to the list is synchronized on the list itself.
 */
package net.sourceforge.quanevio.remote;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

  public class StateChangeManager implements Serializable {
    private static final long serialVersionUID = 1L;

  	private static final Log log = LogFactory.getLog(StateChangeManager.class);

    private final List<StateChangeListener> listeners = new ArrayList<StateChangeListener>();

    public RemoteResult<Boolean> registerListener(StateChangeListener listener) {
      final boolean added;
      synchronized(listeners) {
        // ArrayList.add always returns true, so duplicates are accepted and a listener registered
        // twice is notified twice.
        added = listeners.add(listener);
      }
      return RemoteResult.createOk(added);
    }

    public RemoteResult<Boolean> unregisterListener(StateChangeListener listener) {
      final boolean removed;
      synchronized(listeners) {
        // Removes only the first occurrence of a listener that was registered more than once.
        removed = listeners.remove(listener);
      }
      return RemoteResult.createOk(removed);
    }

    public interface Notifier {
      void notifyListener(StateChangeListener listener) throws RemoteException;
    }

    public void notifyListeners(Notifier notifier) {
      // The lock is held during the remote calls, so a slow listener delays registration and other
      // notifications until it returns.
      synchronized(listeners) {
        for (final Iterator<StateChangeListener> iterator = listeners.iterator(); iterator.hasNext();) {
          final StateChangeListener listener = iterator.next();
          try {
            log.debug("Notifying " + listener.getClass().getSimpleName());
            notifier.notifyListener(listener);
          } catch (RemoteException e) {
            log.error("notifyEvaluating() failed for " + listener + ". The listener will be removed.", e);
            // Removing through the iterator drops the unreachable listener without a
            // ConcurrentModificationException, and the loop goes on to the rest.
            iterator.remove();
          }
        }
      }
    }

  }
