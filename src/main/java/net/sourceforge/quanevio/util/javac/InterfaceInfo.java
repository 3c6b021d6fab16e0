/*
 * Reads one method of an interface by reflection and keeps the interface's canonical name, the
 * method name and a Java signature with generated parameter names. EvaluatorBuilder puts the
 * result into the Velocity context, so a template can declare a class that implements that method.
 */
package net.sourceforge.quanevio.util.javac;

import java.lang.reflect.Method;

public class InterfaceInfo {
	private final String interfaceName;
	private final String methodName;
	private final String methodSignature;

	public InterfaceInfo(Class<?> cls, int methodIndex) 
			throws IllegalArgumentException {
		this.interfaceName = cls.getCanonicalName();

		// Only the method at methodIndex is used
		Method[] methods = cls.getMethods();
		// Only an empty method list is rejected; an index past the end throws
		// ArrayIndexOutOfBoundsException on the next line.
		if (methods.length==0)
			throw new IllegalArgumentException("No methods defined");		
		// Class.getMethods returns methods in no particular order, so an index other than 0 is
		// predictable only in practice, not by contract.
		Method method = methods[methodIndex];
		this.methodName = method.getName();
		Class<?> returnType = method.getReturnType();
		Class<?>[] parameterTypes = method.getParameterTypes();
		// Varargs appear as arrays: XXX.compute gives "double[] compute(java.lang.Object _args0,
		// double[] _args1)".
		StringBuilder sb = new StringBuilder(returnType.getCanonicalName());
		sb.append(' ').append(this.methodName);
		String sep = "(";
		for (int i=0; i<parameterTypes.length; ++i) {
			Class<?> type = parameterTypes[i];
			sb.append(sep).append(type.getCanonicalName()).append(' ')
			.append("_args").append(i);
			sep = ", "; // "(" only before the first parameter
		}
		sb.append(')');
		this.methodSignature = sb.toString();
	}

	/**
	 * @return the interfaceName
	 */
	public String getInterfaceName() {
		return interfaceName;
	}

	/**
	 * @return the methodName
	 */
	public String getMethodName() {
		return methodName;
	}

	/**
	 * @return the methodSignature
	 */
	public String getMethodSignature() {
		return methodSignature;
	}

	@Override
	public String toString() {
		return interfaceName + ": " + methodSignature;
	}

	static public interface XXX {
	    double[] compute(Object obj, double...args);
	}

	/**
	 * Prints the interface's canonical name, a colon and the signature built above for XXX.
	 */
	static public void main(String[] args) {
	    InterfaceInfo ii = new InterfaceInfo(XXX.class, 0);
	    System.out.println(ii);
	}

}
