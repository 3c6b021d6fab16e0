package net.sourceforge.quanevio.util;

/**
 * Thrown when a property is missing or its value cannot be converted.
 */
public class PropertyException extends QuaneVioException {
   private static final long serialVersionUID = 1L;

   public PropertyException(String message) {
      super(message);
   }

   public PropertyException(String message, Throwable cause) {
      super(message, cause);
   }

}
