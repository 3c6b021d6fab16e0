/*
 * Declares the operations a remote console can call on the running program. Each returns a
 * RemoteResult, so a rejected request arrives as an error result instead of an exception.
 */
package net.sourceforge.quanevio.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;

public interface RemoteControl extends Remote {
  /**
   * The name the server binds under and clients look up, joined with host and port in
   * RemoteConsole.
   */
  public static final String RMI_BINDING_NAME = "QuaneVioRemoteControl";
  public static final int DEFAULT_RMI_PORT = 29569;

  RemoteResult<Boolean> registerListener(StateChangeListener listener) throws RemoteException;
  RemoteResult<Boolean> unregisterListener(StateChangeListener listener) throws RemoteException;

  RemoteResult<Boolean> isPaused() throws RemoteException;
  RemoteResult<Boolean> step() throws RemoteException;
  RemoteResult<Boolean> run() throws RemoteException;
  RemoteResult<Boolean> pause() throws RemoteException;
  RemoteResult<Boolean> terminateJob() throws RemoteException;

  // Evaluation
  RemoteResult<Boolean> isEvaluating() throws RemoteException;
  /**
   * In DefaultExecutionControl this only starts the script; its output arrives later through
   * StateChangeListener.notifyEvaluationResult.
   */
  RemoteResult<Boolean> startEvaluation(String script) throws RemoteException;
  RemoteResult<Boolean> cancelEvaluation() throws RemoteException;

  // Scripts
  RemoteResult<? extends Collection<Script>> getRegisteredScripts() throws RemoteException;
  RemoteResult<Boolean> registerScript(String name, String script) throws RemoteException;
  RemoteResult<Boolean> unregisterScript(String name) throws RemoteException;
}
