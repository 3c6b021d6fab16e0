/*
 * Groups the interfaces a generated evaluator class can implement. Each has one evaluate method
 * returning double over varargs of one element type, and the Obj variants take a leading instance.
 * InterfaceInfo turns these parameters into _args0, _args1 and so on, so ObjInts yields _args0 for
 * the instance and _args1 for the int array.
 */
package net.sourceforge.quanevio.util.javac;

public class Evaluator {
    public interface Objects {
        double evaluate(Object... _args);
    }

    public interface Ints {
        double evaluate(int... _args);
    }
    public interface ObjInts {
        double evaluate(Object _instance, int... _args);
    }

    public interface Longs {
        double evaluate(long... _args);
    }
    public interface ObjLongs {
        double evaluate(Object _instance, long... _args);
    }

    public interface Shorts {
        double evaluate(short... _args);
    }
    public interface ObjShorts {
        double evaluate(Object _instance, short... _args);
    }

    public interface Floats {
        double evaluate(float... _args);
    }
    public interface ObjFloats {
        double evaluate(Object _instance, float... _args);
    }

    public interface Doubles {
        double evaluate(double... _args);
    }
    public interface ObjDoubles {
        double evaluate(Object _instance, double... _args);
    }

}
