/*
 * Looks up a declared field or method by walking from the object's runtime class up through each
 * superclass, returning the first match after making it accessible.
 */
package jaldalix.common.host;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Finds a field or method on an object's class or its superclasses, made accessible. */
public class ReflectUtils {
    public static Field findField(Object instance, String name) throws NoSuchFieldException {
        // Declared members include private ones, so a private superclass field is found; when a
        // subclass declares the same name, its field wins.
        for (Class<?> c = instance.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        // Thrown only after every class up to Object has been checked; the message names the
        // runtime class.
        throw new NoSuchFieldException(name + " not in " + instance.getClass());
    }

    public static Method findMethod(Object instance, String name, Class<?>... params) throws NoSuchMethodException {
        for (Class<?> c = instance.getClass(); c != null; c = c.getSuperclass()) {
            try {
                // A method matches only with exactly these parameter types.
                Method method = c.getDeclaredMethod(name, params);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(name + " not in " + instance.getClass());
    }
}
