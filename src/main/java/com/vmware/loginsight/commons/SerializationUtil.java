/*
 * Java deserialization restricted to one expected class.
 */
package com.vmware.loginsight.commons;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;

public class SerializationUtil {

    /**
     * Reads one object of class cls from the stream. Only cls itself, classes of its package,
     * java.lang / java.util classes and primitive arrays may appear in the stream; anything else
     * is rejected before it is instantiated.
     */
    public static <T> T deserializeSecure(Class<T> cls, InputStream is) throws IOException, ClassNotFoundException {
        ObjectInputStream ois = new ObjectInputStream(is);
        ois.setObjectInputFilter(info -> {
            Class<?> c = info.serialClass();
            if (c == null) {
                return ObjectInputFilter.Status.UNDECIDED;
            }
            while (c.isArray()) {
                c = c.getComponentType();
            }
            String name = c.getName();
            boolean allowed = c == cls || c.isPrimitive() || c.getPackageName().equals(cls.getPackageName())
                    || name.startsWith("java.lang.") || name.startsWith("java.util.");
            return allowed ? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED;
        });
        Object obj = ois.readObject();
        if (!cls.isInstance(obj)) {
            throw new InvalidClassException(obj == null ? "null" : obj.getClass().getName(), "expected " + cls.getName());
        }
        return cls.cast(obj);
    }
}
