package android.support.v4.media.session;

/** The type of ReflectionHelper.reflectionAccessor. */
public class a_2 {
}
