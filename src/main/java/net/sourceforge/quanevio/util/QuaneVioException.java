/*
 * Checked exception adding nothing to Exception; its four constructors pass message and cause
 * straight to the superclass.
 */
package net.sourceforge.quanevio.util;

public class QuaneVioException extends Exception {
   private static final long serialVersionUID = 1L;

   public QuaneVioException() {
   }

   public QuaneVioException(String message) {
      super(message);
   }

   public QuaneVioException(Throwable cause) {
      super(cause);
   }

   public QuaneVioException(String message, Throwable cause) {
      super(message, cause);
   }

}
