package net.sourceforge.quanevio.util.javac;

public class EvaluatorBuilder<E> extends JavacBaseBuilder<E> {

	private static final long serialVersionUID = 1L;

	public static final String DEFAULT_TEMPLATE = "/templates/javac/evaluator.vm";

	public final StringBuilder sb = new StringBuilder();

	// cls is the interface the generated class implements
	public EvaluatorBuilder(Class<E> cls, String formula) {
        this(cls, 0, DEFAULT_TEMPLATE, formula);
    }

	protected EvaluatorBuilder(Class<E> cls, int methodIndex, String templateName, String formula) {
	    super(templateName, formula);
	    InterfaceInfo iFace = new InterfaceInfo(cls, methodIndex);
	    context.put("interface", iFace);
	}

	/**
	 * prmIndex must match a parameter of the interface method, whose names InterfaceInfo builds as
	 * _args0, _args1 and so on.
	 */
	public void setParameter(int prmIndex, String prmTypeName, String prmName) {
	    // Declares a local variable initialized with the cast method argument
	    sb.append(prmTypeName).append(' ').append(prmName)
	        .append(" = (").append(prmTypeName).append(")_args")
	        .append(prmIndex).append(";\n");
	}

	/**
	 * E.g. (0, 2, "int", "x") appends the line: int x = (int)_args0[2];
	 */
	public void setParameterElement(int prmIndex, int elIndex, String prmTypeName, String prmName) {
        // Declares a local variable initialized with the cast array element of the method argument
        sb.append(prmTypeName).append(' ').append(prmName)
            .append(" = (").append(prmTypeName).append(")_args")
            .append(prmIndex).append('[')
            .append(elIndex).append("];\n");
    }

	@Override
	public E createClass() throws ClassCreationException {
	    // Uses all lines collected so far; lines added after this call are added to these for the
	    // next class.
	    context.put("parameterInit", sb.toString());
	    return super.createClass();
	}

}
