/*
 * Callback interface the server calls on each registered client when pause, evaluation or script
 * state changes; a RemoteException from any call gets the listener dropped by StateChangeManager.
 */
package net.sourceforge.quanevio.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;

public interface StateChangeListener extends Remote  {
  void notifyPaused(boolean paused) throws RemoteException;
  void notifyEvaluating(boolean evaluating) throws RemoteException;
  void notifyEvaluationResult(String result) throws RemoteException;
  void notifyScripts(Collection<Script> scripts) throws RemoteException;
}
