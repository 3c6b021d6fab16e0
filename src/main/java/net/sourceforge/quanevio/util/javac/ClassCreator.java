/*
 * createClass runs the whole pipeline in one call. A source object serves the given string. A
 * forwarding file manager catches every class file the compiler writes into an in-memory map. A
 * fresh class loader then defines classes from that map on demand. Each call gets its own map and
 * loader, so compiling the same name twice yields two distinct Class objects.
 */
package net.sourceforge.quanevio.util.javac;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Compiles Java source in memory with the JDK's compiler, against the class path the program runs
 * with, and loads the compiled class through a class loader whose parent loads this class.
 */
public class ClassCreator {

    /**
     * className must be the binary name the source declares, such as "pkg.Foo" for a public class
     * Foo in package pkg. The source URI is built from it and must match the public class name,
     * and the loader looks the class up by it.
     */
    public Class<?> createClass(String className, final String code) throws ClassCreationException {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // getSystemJavaCompiler returns null on a runtime without the compiler, such as a plain
        // JRE.
        if (compiler == null)
            throw new ClassCreationException("No Java compiler found; a JDK is needed.");
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
        // Compiled classes, inner ones included, keyed by binary name
        final Map<String, ByteArrayOutputStream> classBytes = new HashMap<String, ByteArrayOutputStream>();
        JavaFileManager fileManager = new ForwardingJavaFileManager<StandardJavaFileManager>(
                compiler.getStandardFileManager(diagnostics, null, null)) {
            @Override
            public JavaFileObject getJavaFileForOutput(Location location, final String name,
                    JavaFileObject.Kind kind, FileObject sibling) {
                // Sends output to memory instead of disk; name is the binary name, such as
                // "pkg.Foo$Inner" for a nested class.
                return new SimpleJavaFileObject(toUri(name, kind), kind) {
                    @Override
                    public OutputStream openOutputStream() {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // A later write for the same name replaces the earlier stream in the map.
                        classBytes.put(name, out);
                        return out;
                    }
                };
            }
        };
        JavaFileObject source = new SimpleJavaFileObject(toUri(className, JavaFileObject.Kind.SOURCE),
                JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return code;
            }
        };
        // -proc:none skips annotation processing, and the class path lets the source refer to any
        // class the running program can load.
        List<String> options = Arrays.asList("-proc:none", "-classpath", System.getProperty("java.class.path"));
        boolean compiled = compiler.getTask(null, fileManager, diagnostics, options, null,
                Collections.singletonList(source)).call();
        // The diagnostics list holds the compiler's messages with their positions, so the
        // exception text shows why compiling failed.
        if (!compiled)
            throw new ClassCreationException("Cannot compile " + className + ": " + diagnostics.getDiagnostics());

        // Loading goes to the parent first, and only names it cannot load reach findClass.
        // Compiled source therefore cannot replace a class already on the class path.
        ClassLoader loader = new ClassLoader(ClassCreator.class.getClassLoader()) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                ByteArrayOutputStream out = classBytes.get(name);
                if (out == null)
                    throw new ClassNotFoundException(name);
                // Bytes are defined only when the loader first asks for a class, so inner classes
                // are defined only if used.
                byte[] bytes = out.toByteArray();
                return defineClass(name, bytes, 0, bytes.length);
            }
        };
        try {
            return loader.loadClass(className);
        } catch (ClassNotFoundException e) {
            throw new ClassCreationException("Compiled source holds no class " + className, e);
        }
    }

    private static URI toUri(String className, JavaFileObject.Kind kind) {
        return URI.create("mem:///" + className.replace('.', '/') + kind.extension);
    }

}
