package net.sourceforge.quanevio.util;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.VariableResolver;

/**
 * A VariableResolver implementation that resolve a variable
 * using only a Map.
 */
public class MapVariableResolver implements VariableResolver,
      Serializable {
	private static final long serialVersionUID = 1L;
    private final Map<?, ?> map;

    /**
     * Constructs an instance of MapVariableResolver.
     * @param map a non-null Map
     */
    public MapVariableResolver(Map<?, ?> map) {
        this.map = map;
    }

    /**
     * A missing name and a name mapped to null both throw ELException.
     */
    public Object resolveVariable(String name) throws ELException {
        Object obj = map.get(name);

        if (obj == null)
            throw new ELException("Cannot resolve variable '" + name + "'");

        return obj;
    }
}
