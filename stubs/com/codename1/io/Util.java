// Stand-in for the framework's I/O utilities (kept name): the one registry of storable classes and the
// byte format in which the Storage writes objects: a presence flag, a type name, then the value
// (an Externalizable writes its version and then itself).
package com.codename1.io;

import com.codename1.g.g;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class Util {
    private static final Hashtable<String, Class> REGISTRY = new Hashtable<>();

    public static void register(String id, Class c) {
        REGISTRY.put(id, c);
    }

    public static void writeObject(Object o, DataOutputStream out) throws IOException {
        out.writeBoolean(o != null);
        if (o == null) {
            return;
        }
        if (o instanceof g) {
            out.writeUTF(((g) o).b());
            out.writeInt(((g) o).a());
            ((g) o).a(out);
        } else if (o instanceof Externalizable) {
            out.writeUTF(((Externalizable) o).getObjectId());
            out.writeInt(((Externalizable) o).getVersion());
            ((Externalizable) o).externalize(out);
        } else if (o instanceof String) {
            out.writeUTF("String");
            byte[] b = ((String) o).getBytes(StandardCharsets.UTF_8);
            out.writeInt(b.length);
            out.write(b);
        } else if (o instanceof Integer) {
            out.writeUTF("Integer");
            out.writeInt((Integer) o);
        } else if (o instanceof Long) {
            out.writeUTF("Long");
            out.writeLong((Long) o);
        } else if (o instanceof Boolean) {
            out.writeUTF("Boolean");
            out.writeBoolean((Boolean) o);
        } else if (o instanceof Collection) {
            out.writeUTF("Vector");
            out.writeInt(((Collection) o).size());
            for (Object e : (Collection) o) {
                writeObject(e, out);
            }
        } else if (o instanceof Map) {
            out.writeUTF("Hashtable");
            out.writeInt(((Map) o).size());
            for (Object e : ((Map) o).entrySet()) {
                writeObject(((Map.Entry) e).getKey(), out);
                writeObject(((Map.Entry) e).getValue(), out);
            }
        } else {
            // This stub stores only null, strings, Integers, Longs, Booleans, collections, maps
            // and objects of the two storable kinds; anything else ends here with an IOException.
            // The framework's Util also writes further types such as Date, Float, Double and
            // arrays.
            throw new IOException("Cannot store an object of " + o.getClass());
        }
    }

    public static Object readObject(DataInputStream in) throws IOException {
        if (!in.readBoolean()) {
            return null;
        }
        String type = in.readUTF();
        switch (type) {
            case "String":
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                return new String(b, StandardCharsets.UTF_8);
            case "Integer":
                return in.readInt();
            case "Long":
                return in.readLong();
            case "Boolean":
                return in.readBoolean();
            case "Vector": {
                int size = in.readInt();
                Vector v = new Vector(size);
                for (int i = 0; i < size; i++) {
                    v.addElement(readObject(in));
                }
                return v;
            }
            case "Hashtable": {
                int size = in.readInt();
                Hashtable h = new Hashtable();
                for (int i = 0; i < size; i++) {
                    h.put(readObject(in), readObject(in));
                }
                return h;
            }
            default:
                Class c = REGISTRY.get(type);
                if (c == null) {
                    throw new IOException("No class registered as " + type);
                }
                Object o;
                try {
                    o = c.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IOException("Cannot create " + type, e);
                }
                int version = in.readInt();
                if (o instanceof g) {
                    ((g) o).a(version, in);
                } else {
                    ((Externalizable) o).internalize(version, in);
                }
                return o;
        }
    }
}
