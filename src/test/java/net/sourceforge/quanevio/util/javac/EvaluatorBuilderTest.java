/*
 * Tests runtime compilation of formula strings into implementations of Evaluator interfaces, where
 * each named variable is bound to an argument or an element of one. Further cases cover a formula
 * that fails to compile, the signature InterfaceInfo prints, and a Velocity resource loader.
 */
package net.sourceforge.quanevio.util.javac;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.Properties;

import net.sourceforge.quanevio.util.EchoResourceLoader;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.log.CommonsLogLogChute;
import org.junit.Test;

public class EvaluatorBuilderTest {

	@Test
	public void doublesFormula() throws Exception {
		EvaluatorBuilder<Evaluator.Doubles> builder =
				new EvaluatorBuilder<Evaluator.Doubles>(Evaluator.Doubles.class, "x*x + y");
		// This binds x and y to positions 0 and 1 within parameter 0, so evaluate(3, 1) gives 3*3
		// + 1 = 10.
		builder.setParameterElement(0, 0, "double", "x");
		builder.setParameterElement(0, 1, "double", "y");
		assertEquals(10.0, builder.createClass().evaluate(3, 1), 0.0);
	}

	@Test
	public void objectParameterFormula() throws Exception {
		EvaluatorBuilder<Evaluator.ObjInts> builder =
				new EvaluatorBuilder<Evaluator.ObjInts>(Evaluator.ObjInts.class, "s.length() * n[1]");
		// s takes the String and n the trailing ints, so evaluate("abc", 1, 2) gives 3 * n[1] =
		// 3*2 = 6.
		builder.setParameter(0, "String", "s");
		builder.setParameter(1, "int[]", "n");
		assertEquals(6.0, builder.createClass().evaluate("abc", 1, 2), 0.0);
	}

	@Test
	public void formulaThatDoesNotCompile() {
		EvaluatorBuilder<Evaluator.Doubles> builder =
				new EvaluatorBuilder<Evaluator.Doubles>(Evaluator.Doubles.class, "undefinedName * 2");
		ClassCreationException e = assertThrows(ClassCreationException.class, () -> builder.createClass());
		// The compile failure surfaces as a ClassCreationException whose message names the
		// unresolved identifier; passing the message as the assertion text shows it if the check
		// fails.
		assertTrue(e.getMessage(), e.getMessage().contains("undefinedName"));
	}

	@Test
	public void interfaceInfoPrintsSignature() {
		// System.out is swapped to capture what main prints, then restored in finally so later
		// tests do not keep writing into the buffer after a failure.
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			InterfaceInfo.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals(InterfaceInfo.XXX.class.getCanonicalName()
				+ ": double[] compute(java.lang.Object _args0, double[] _args1)", bytes.toString().trim());
	}

	@Test
	public void echoResourceLoaderRendersTheNameAsTemplate() throws Exception {
		Properties props = new Properties();
		props.setProperty(VelocityEngine.RESOURCE_LOADER, "echo");
		props.setProperty("echo.resource.loader.class", EchoResourceLoader.class.getName());
		// Velocity's own logging is routed through Commons Logging.
		props.setProperty(VelocityEngine.RUNTIME_LOG_LOGSYSTEM_CLASS, CommonsLogLogChute.class.getName());
		VelocityEngine engine = new VelocityEngine();
		engine.init(props);
		VelocityContext context = new VelocityContext();
		context.put("name", "World");
		StringWriter writer = new StringWriter();
		// The echo loader returns the requested name itself as the template source, so "Hello
		// $name" merges to "Hello World".
		engine.getTemplate("Hello $name").merge(context, writer);
		assertEquals("Hello World", writer.toString());
	}
}
