package net.sourceforge.quanevio.remote;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import net.sourceforge.quanevio.execenv.ExecEnvContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.groovy.jsr223.GroovyScriptEngineImpl;

public enum GroovySpy implements ExecEnvContextListener {
	INSTANCE;

    private static final Log log = LogFactory.getLog(GroovySpy.class);

	private final ScriptEngine engine;
	private final StringWriter sw = new StringWriter();
	private final PrintWriter pw = new PrintWriter(sw, true);

        GroovySpy() {
            try {
              ScriptEngineManager factory = new ScriptEngineManager();
              ScriptEngine engineByName = factory.getEngineByName("groovy");
              if (engineByName == null) {
                engineByName = new GroovyScriptEngineImpl();
              }
              engineByName.getContext().setWriter(pw);
              engineByName.getContext().setErrorWriter(pw);
              this.engine = engineByName;
            } catch (Throwable t) {
              t.printStackTrace();
              throw new ExceptionInInitializerError(t);
            }
        }

	public ScriptEngine getEngine() {
		return engine;
	}

	public String evaluate(String script) throws ScriptException {
		if (log.isDebugEnabled()) log.debug("Evaluating script: " + script);
		Object result;
		try {
			result = engine.eval(script);
		} catch (ScriptException e) {
			// Output printed before the failure is dropped, so it is not returned by the next evaluation.
			sw.getBuffer().setLength(0);
			throw e;
		}
		pw.flush();
		if (log.isDebugEnabled()) {
		  log.debug("result: " + result);
		  log.debug("sw: " + sw);
		}
		if (result != null && sw.getBuffer().length() == 0)	{ // print the result if nothing has been printed
            sw.write(result + "\n");
        }
		String output = sw.toString();
		sw.getBuffer().setLength(0);
		return output;
	}
	
	public void notifySet(String key, Object value) {
		// Put the object with its name in the GroovySpy's shell readable workspace.
        engine.getBindings(ScriptContext.ENGINE_SCOPE).put(key, value);
	}
	
	public void notifyRemove(String key) {
		// Remove the object with the given name in the GroovySpy's shell readable workspace.
        engine.getBindings(ScriptContext.ENGINE_SCOPE).remove(key);
	}
	
	public void notifyClear() {
		// Clear the GroovySpy's shell readable workspace.
        engine.getBindings(ScriptContext.ENGINE_SCOPE).clear();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

}
