/*
 * Adds no fields or behaviour of its own, so a catcher gets only the message and optional cause.
 */
package net.sourceforge.quanevio.util;

/**
 * Unchecked counterpart of QuaneVioException; each constructor only forwards to RuntimeException.
 */
public class QuaneVioRuntimeException extends RuntimeException {
   /**
    * A fixed serialVersionUID keeps serialized instances compatible across recompilations.
    */
   private static final long serialVersionUID = 1L;

   public QuaneVioRuntimeException() {
	   super();
   }

   public QuaneVioRuntimeException(String message) {
      super(message);
   }

   public QuaneVioRuntimeException(Throwable cause) {
      super(cause);
   }

   public QuaneVioRuntimeException(String message, Throwable cause) {
      super(message, cause);
   }

}
