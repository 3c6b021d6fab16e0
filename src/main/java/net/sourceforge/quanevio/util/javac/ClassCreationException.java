/*
 * Signals a failure to generate or instantiate a runtime class; the builders wrap Velocity and
 * reflection errors in it, keeping the original cause.
 */
package net.sourceforge.quanevio.util.javac;

import net.sourceforge.quanevio.util.QuaneVioException;

public class ClassCreationException extends QuaneVioException {

    private static final long serialVersionUID = 1L;

    public ClassCreationException() {
        super();
    }

    public ClassCreationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ClassCreationException(String message) {
        super(message);
    }

    public ClassCreationException(Throwable cause) {
        super(cause);
    }

}
