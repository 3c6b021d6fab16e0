package net.sourceforge.quanevio.api;

import java.io.Serializable;

/**
 * This interface represents an agent which must be part of a 
 * <tt>AgentSystem</tt> object.
 */
public interface Agent extends Serializable
{
}
