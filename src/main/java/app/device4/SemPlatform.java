package app.device4;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class SemPlatform {
    public static final boolean available;

    // The platform is detected by the presence of Build.VERSION.SEM_PLATFORM_INT
    static {
        boolean found;
        try {
            // Reflection lets this class load where the field is absent, and any failure means
            // false.
            Build.VERSION.class.getField("SEM_PLATFORM_INT");
            found = true;
        } catch (Exception e) {
            found = false;
        }

        available = found;
    }

    /**
     * Calls a platform-only public member by name and argument count, on target or, where target is
     * a Class, statically. NoSuchMethodException where this build of Android lacks it; an exception
     * thrown by the member itself is rethrown as is.
     */
    public static Object invoke(Object target, String name, Object... args) throws Exception {
        Class<?> clazz = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(target instanceof Class ? null : target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + name);
    }
}
