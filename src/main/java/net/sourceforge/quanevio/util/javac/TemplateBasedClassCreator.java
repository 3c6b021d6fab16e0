/*
 * Merges a Velocity context into one fixed template to produce Java source, then hands that source
 * to ClassCreator to get a Class. The engine and template are set up once in the constructor.
 * getClass caches results in a map shared by all instances, keyed only by class name.
 */
package net.sourceforge.quanevio.util.javac;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.Template;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.context.Context;
import org.apache.velocity.runtime.log.CommonsLogLogChute;

public class TemplateBasedClassCreator {

	private static final Log log = LogFactory.getLog(TemplateBasedClassCreator.class);

	/**
	 * Static and keyed by class name alone, so the first class made under a name is returned
	 * afterwards even from a creator with another template.
	 */
	private static final Map<String, Class<?>> classMap = new HashMap<String, Class<?>>();

	private final ClassCreator creator = new ClassCreator();
	private final VelocityEngine engine = new VelocityEngine();
	private final  Template template;

	public TemplateBasedClassCreator(String templateName, Properties velocityProps) throws ClassCreationException {
	    // Route velocity logging to commons-logging
	    engine.setProperty(VelocityEngine.RUNTIME_LOG_LOGSYSTEM_CLASS, CommonsLogLogChute.class.getName());
	    try {
    	    // Without properties the engine starts with Velocity's default configuration.
    	    if (velocityProps!=null)
    	        engine.init(velocityProps);
    	    else
    	        engine.init();
	    } catch (Exception e) {
	        throw new ClassCreationException("Velocity initialization failed.",
	                e);
	    }
	    try {
	        // Parsed once here and reused for every merge.
	        template = engine.getTemplate(templateName);
	    } catch (Exception e) {
	        throw new ClassCreationException("Cannot create velocity template '" + templateName + "'.", e);
	    }
	}

	// Class names are using their canonical representation
	public Class<?> getClass(String className, Context context) throws ClassCreationException {
		// Locking the shared map serializes lookup, generation and insertion across all creators,
		// so one name is never generated twice.
		synchronized (classMap) {
			Class<?> cls = classMap.get(className);
			if (cls==null) {
				StringWriter writer = new StringWriter();
				try {
				    this.template.merge(context, writer);
				} catch (Exception e) {
				    throw new ClassCreationException("Cannot merge velocity template.", e);
				}
				String code = writer.toString();
				// The check avoids building the possibly large log string when tracing is off.
				if (log.isTraceEnabled())
					log.trace("Generated code for '" + className + "':\n" + code);
				cls = creator.createClass(className, code);
				classMap.put(className, cls);
			}
			return cls;
		}
	}

}
