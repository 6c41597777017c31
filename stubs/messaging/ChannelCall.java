// Stand-in for the Flutter embedding's method call, which is not served by any registry here.
package messaging;

import org.json.JSONObject;

/** A method name with its arguments, a JSON object. */
public final class ChannelCall {
    public final String method;
    /**
     * Flutter's MethodCall keeps its arguments public and of any type.
     */
    private final JSONObject arguments;

    public ChannelCall(String method, JSONObject arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument's value; null when absent or JSON null. */
    public Object argument(String key) {
        Object value = arguments == null ? null : arguments.opt(key);
        return value == JSONObject.NULL ? null : value;
    }
}
