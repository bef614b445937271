package vot4java.runtime;

import java.lang.reflect.Array;

/**
 * Stand-in for the vot4java runtime's GenericObject: one stack or local value, a reference or an int.
 */
public class GenericObject {

    /** Element types of the JVM's newarray, by its type codes 4 to 11. */
    private static final Class<?>[] ARRAY_TYPES = {boolean.class, char.class, float.class, double.class,
            byte.class, short.class, int.class, long.class};

    private Object object;

    private int intValue;

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public int getInt() {
        return intValue;
    }

    public void setInt(int value) {
        this.intValue = value;
    }

    public int toInt() {
        return intValue;
    }

    /** Holds a new primitive array; type is the JVM's newarray code, 8 for byte. */
    public void newarray(int size, int type) {
        this.object = Array.newInstance(ARRAY_TYPES[type - 4], size);
    }
}
