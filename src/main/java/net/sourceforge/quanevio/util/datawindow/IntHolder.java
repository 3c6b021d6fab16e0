/*
 * Wraps one immutable int in a Serializable object; toString prints the bare number, so 7 prints
 * as "7".
 */
package net.sourceforge.quanevio.util.datawindow;

import java.io.Serializable;

/**
 * Holds one int value.
 */
public class IntHolder implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

}
