/*
 * Stand-in for the outside wire-codec library, written for this project: one generic, compact binary encoding.
 * The public non-static fields are written in name order: int, long, byte, boolean and float as fixed-size
 * big-endian values; String (UTF-8) and byte[] as an int length (-1 = null) and the bytes; a nested Struct as a
 * presence flag and its fields; ArrayList<String> or ArrayList<some Struct> as an int size (-1 = null) and the elements.
 */
package com.wire.struct.core;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class Struct {

    public byte[] toByteArray() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            writeTo(new DataOutputStream(bos));
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }

    public void readFrom(StructInputStream in) {
        try {
            for (Field f : fields()) {
                f.set(this, read(in, f.getGenericType()));
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot decode " + getClass().getSimpleName(), e);
        }
    }

    /** Restores every field to the value a fresh instance has. */
    public void reset() {
        try {
            Struct fresh = getClass().getDeclaredConstructor().newInstance();
            for (Field f : fields()) {
                f.set(this, f.get(fresh));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('{');
        try {
            for (Field f : fields()) {
                Object v = f.get(this);
                sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ", ").append(f.getName()).append('=')
                        .append(v instanceof byte[] ? "byte[" + ((byte[]) v).length + "]" : v);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return sb.append('}').toString();
    }

    private List<Field> fields() {
        List<Field> list = new ArrayList<>();
        for (Field f : getClass().getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                list.add(f);
            }
        }
        list.sort(Comparator.comparing(Field::getName));
        return list;
    }

    private void writeTo(DataOutputStream out) throws IOException, ReflectiveOperationException {
        for (Field f : fields()) {
            write(out, f.get(this), f.getGenericType());
        }
    }

    private static void write(DataOutputStream out, Object v, Type t) throws IOException, ReflectiveOperationException {
        if (t == int.class) {
            out.writeInt((Integer) v);
        } else if (t == long.class) {
            out.writeLong((Long) v);
        } else if (t == byte.class) {
            out.writeByte((Byte) v);
        } else if (t == boolean.class) {
            out.writeBoolean((Boolean) v);
        } else if (t == float.class) {
            out.writeFloat((Float) v);
        } else if (t == String.class || t == byte[].class) {
            byte[] b = v instanceof String ? ((String) v).getBytes(StandardCharsets.UTF_8) : (byte[]) v;
            out.writeInt(b == null ? -1 : b.length);
            if (b != null) {
                out.write(b);
            }
        } else if (t instanceof ParameterizedType) {
            List<?> list = (List<?>) v;
            out.writeInt(list == null ? -1 : list.size());
            if (list != null) {
                for (Object e : list) {
                    write(out, e, ((ParameterizedType) t).getActualTypeArguments()[0]);
                }
            }
        } else {
            out.writeBoolean(v != null);
            if (v != null) {
                ((Struct) v).writeTo(out);
            }
        }
    }

    private static Object read(StructInputStream in, Type t) throws IOException, ReflectiveOperationException {
        if (t == int.class) {
            return in.readInt();
        } else if (t == long.class) {
            return in.readLong();
        } else if (t == byte.class) {
            return in.readByte();
        } else if (t == boolean.class) {
            return in.readBoolean();
        } else if (t == float.class) {
            return in.readFloat();
        } else if (t == String.class || t == byte[].class) {
            int n = in.readInt();
            if (n < 0) {
                return null;
            }
            byte[] b = new byte[n];
            in.readFully(b);
            return t == String.class ? new String(b, StandardCharsets.UTF_8) : b;
        } else if (t instanceof ParameterizedType) {
            int n = in.readInt();
            if (n < 0) {
                return null;
            }
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                list.add(read(in, ((ParameterizedType) t).getActualTypeArguments()[0]));
            }
            return list;
        } else if (!in.readBoolean()) {
            return null;
        }
        Struct s = (Struct) ((Class<?>) t).getDeclaredConstructor().newInstance();
        s.readFrom(in);
        return s;
    }
}
