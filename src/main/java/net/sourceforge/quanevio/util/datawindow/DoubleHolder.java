/*
 * Wraps one immutable double in a Serializable object; toString gives the number's standard text,
 * so 2.5 prints as "2.5".
 */
package net.sourceforge.quanevio.util.datawindow;

import java.io.Serializable;

/**
 * Holds one double value.
 */
public class DoubleHolder implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double value;

    public DoubleHolder(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

}
