/*
 * A serializable envelope that carries a value, a status and a message back to RMI callers.
 */
package net.sourceforge.quanevio.remote;

import java.io.Serializable;

public class RemoteResult<T> implements Serializable {
  private static final long serialVersionUID = 1L;

  public enum ResultType { OK, WARNING, ERROR }

  private final T result;
  private final ResultType type;
  private final String message;

  private RemoteResult(T result, ResultType type, String message) {
    this.result = result;
    this.type = type;
    this.message = message;
  }

  public T getResult() { return result; }
  public ResultType getType() { return type; }
  public String getMessage() { return message; }
  public String toString() {
    // An OK result prints just its value, so createOk(true) gives "true". Otherwise the type and
    // message come first, so createError("Nothing to cancel.") gives "ERROR: Nothing to cancel.".
    return type == ResultType.OK
        ? result + ""
        : type + ": " + message + (result == null ? "" : "\n" + result);
  }

  public static <TT> RemoteResult<TT> createOk(TT result) { return new RemoteResult<TT>(result, ResultType.OK, "OK"); }
  public static <TT> RemoteResult<TT> createWarning(TT result, String message) { return new RemoteResult<TT>(result, ResultType.WARNING, message); }
  /**
   * Errors never carry a value, so getResult() returns null for them.
   */
  public static <TT> RemoteResult<TT> createError(String message) { return new RemoteResult<TT>(null, ResultType.ERROR, message); }
}
