// Stand-in for Minecraft's CompoundTag: named values kept in memory, deep-copied on copy().
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Set<String> getAllKeys() {
        return values.keySet();
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public boolean contains(String key, int type) {
        Object v = values.get(key);
        // Only the compound and int type numbers are checked; any other number matches any present
        // value, where Minecraft compares the stored tag's type id.
        return type == TAG_COMPOUND ? v instanceof CompoundTag : type == TAG_INT ? v instanceof Integer : v != null;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public void remove(String key) {
        values.remove(key);
    }

    public void put(String key, Tag tag) {
        values.put(key, tag);
    }

    public void putInt(String key, int v) {
        values.put(key, v);
    }

    public void putLong(String key, long v) {
        values.put(key, v);
    }

    public void putFloat(String key, float v) {
        values.put(key, v);
    }

    public void putDouble(String key, double v) {
        values.put(key, v);
    }

    public void putBoolean(String key, boolean v) {
        values.put(key, v);
    }

    public void putString(String key, String v) {
        values.put(key, v);
    }

    public void putIntArray(String key, int[] v) {
        values.put(key, v.clone());
    }

    private Number num(String key) {
        return values.get(key) instanceof Number n ? n : 0;
    }

    public int getInt(String key) {
        return num(key).intValue();
    }

    public long getLong(String key) {
        return num(key).longValue();
    }

    public float getFloat(String key) {
        return num(key).floatValue();
    }

    public double getDouble(String key) {
        return num(key).doubleValue();
    }

    public boolean getBoolean(String key) {
        return values.get(key) instanceof Boolean b && b;
    }

    public String getString(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public int[] getIntArray(String key) {
        return values.get(key) instanceof int[] a ? a : new int[0];
    }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(String key, int type) {
        // The type argument is ignored; Minecraft gives an empty list when a non-empty stored list
        // holds another element type.
        return values.get(key) instanceof ListTag l ? l : new ListTag();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        values.forEach((k, v) -> c.values.put(k, v instanceof Tag t ? t.copy() : v instanceof int[] a ? a.clone() : v));
        return c;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
