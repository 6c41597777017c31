package reflect;

/** Makes a new instance of one type without arguments. */
public interface InstanceFactory {
    Object newInstance();
}
