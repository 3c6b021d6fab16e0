/*
 * Turns a Velocity template plus a formula into a new class and returns an instance of it. Callers
 * set context values, and optionally the package and base class name, before createClass.
 * createClass names the class, adds the name and package to the context and asks a cached
 * per-template TemplateBasedClassCreator for the class. It then calls the class's public
 * no-argument constructor.
 */
package net.sourceforge.quanevio.util.javac;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class JavacBaseBuilder<E> implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String DEFAULT_PACKAGE_NAME = JavacBaseBuilder.class.getPackage().getName();
    public static final String DEFAULT_BASE_CLASS_NAME = "_OnTheFly_";
    /**
     * Shared by every builder, so each generated name is unique within this class loader.
     */
    private static final AtomicInteger clsCounter = new AtomicInteger();
    /**
     * One creator, and so one Velocity engine and parsed template, per template name; it is read
     * and filled only inside getCreator.
     */
    private static final Map<String, TemplateBasedClassCreator> creators = new HashMap<String, TemplateBasedClassCreator>();
    /**
     * Holds the template variables: "formula" from the constructor, plus whatever subclasses or
     * putContextValue add.
     */
    protected final VelocityContext context;
    private final String templateName;
    private final String formula;
    private String packageName = DEFAULT_PACKAGE_NAME;
    private String baseClassName = DEFAULT_BASE_CLASS_NAME;

    public JavacBaseBuilder(String templateName, String formula) {
        this.templateName = templateName;
        this.formula = formula;
        this.context = new VelocityContext();
        this.context.put("formula", formula);
    }

    /**
     * Returns the value previously stored under the key, or null if there was none.
     */
    public Object putContextValue(String key, Object value) {
        return this.context.put(key, value);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setBaseClassName(String className) {
        this.baseClassName = className;
    }

    @SuppressWarnings("unchecked")
    public E createClass() throws ClassCreationException {
        // A counter suffix gives each generated class a unique name
        String className = this.baseClassName + clsCounter.incrementAndGet();
        // With the defaults the result is this package followed by "._OnTheFly_1" for the first
        // call.
        String qualifiedClassName = this.packageName + '.' + className;
        // The template reads these keys, so they must be set before getClass merges the context.
        this.context.put("class", className);
        this.context.put("package", this.packageName);
        // The creator returns a class already made under this qualified name instead of generating
        // it again.
        Class<?> cls = getCreator(this.templateName).getClass(qualifiedClassName, this.context);
        try {
            // The generated class must have a public no-argument constructor; a missing one, or an
            // exception thrown inside it, is wrapped in ClassCreationException.
            Constructor<?> ctor = cls.getConstructor();
            return (E)ctor.newInstance();
        } catch (Exception e) {
            throw new ClassCreationException("Cannot create instance of " + className, e);
        }
    }

    @Override
    public String toString() {
        return '{' + this.baseClassName + ": " + formula + '}';
    }

    /**
     * Synchronized because creators is a plain HashMap shared by all builders. The classpath
     * loader resolves names such as DEFAULT_TEMPLATE against the classpath.
     */
    protected static synchronized TemplateBasedClassCreator getCreator(String templateName) throws ClassCreationException {
        TemplateBasedClassCreator creator = creators.get(templateName);
        if (creator==null) {
            Properties props = new Properties();
            String loaderId = "class";
            props.setProperty(RuntimeConstants.RESOURCE_LOADER, loaderId);
            props.setProperty(loaderId + ".resource.loader.class", ClasspathResourceLoader.class.getName());
            creator = new TemplateBasedClassCreator(templateName, props);
            creators.put(templateName, creator);
        }
        return creator;
    }

}
