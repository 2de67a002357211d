// Stand-in for Minecraft's NonNullList: a fixed-size list with a default element.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.Arrays;

public class NonNullList<E> extends AbstractList<E> {
    private final Object[] values;

    private NonNullList(Object[] values) {
        this.values = values;
    }

    public static <E> NonNullList<E> withSize(int size, E def) {
        // A null default is accepted here; Minecraft rejects it with a null check.
        Object[] v = new Object[size];
        Arrays.fill(v, def);
        return new NonNullList<>(v);
    }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int i) {
        return (E) values[i];
    }

    @SuppressWarnings("unchecked")
    @Override
    public E set(int i, E e) {
        E old = (E) values[i];
        values[i] = java.util.Objects.requireNonNull(e);
        return old;
    }

    @Override
    public int size() {
        return values.length;
    }
}
