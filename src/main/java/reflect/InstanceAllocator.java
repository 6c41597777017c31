package reflect;

import com.google.gson.internal.UnsafeAllocator;

/** Creates instances without calling a constructor, through Gson's allocator. */
public final class InstanceAllocator {
    public static final InstanceAllocator INSTANCE = new InstanceAllocator();

    public Object allocate(Class cls) throws Exception {
        return UnsafeAllocator.INSTANCE.newInstance(cls);
    }
}
