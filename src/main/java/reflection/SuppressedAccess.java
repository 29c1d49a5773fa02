/*
 * Looks the method up once, at class initialisation, and keeps it in addSuppressedMethod for
 * callers to invoke.
 */
package reflection;

import java.lang.reflect.Method;

/** Throwable.addSuppressed looked up by reflection, as Kotlin's platform code does; null if absent. */
public final class SuppressedAccess {
    public static final Method addSuppressedMethod = findAddSuppressed();

    private SuppressedAccess() {
    }

    private static Method findAddSuppressed() {
        // getMethods lists public methods, inherited ones included. Matching the name and a single
        // Throwable parameter picks addSuppressed(Throwable); when nothing matches, the result is
        // null.
        for (Method method : Throwable.class.getMethods()) {
            if (method.getName().equals("addSuppressed") && method.getParameterTypes().length == 1
                    && method.getParameterTypes()[0] == Throwable.class) {
                return method;
            }
        }
        return null;
    }
}
