package internal;

import java.lang.reflect.Constructor;

/** Reflection helpers, handed on to Gson's. */
public abstract class ReflectionHelper {
    public static final android.support.v4.media.session.a_2 reflectionAccessor = new android.support.v4.media.session.a_2();

    /** The constructor's class and parameter types, as Gson writes them in its messages. */
    public static String constructorToString(Constructor constructor) {
        return com.google.gson.internal.reflect.ReflectionHelper.constructorToString(constructor);
    }
}
