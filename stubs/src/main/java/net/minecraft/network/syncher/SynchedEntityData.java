// Stand-in for Minecraft's SynchedEntityData: an entity's synced values, kept in memory.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> COUNTS = new HashMap<>();
    private final SyncedDataHolder owner;
    private final Map<Integer, Object> values;
    private final Map<Integer, EntityDataAccessor<?>> keys;

    private SynchedEntityData(SyncedDataHolder owner, Map<Integer, Object> values,
            Map<Integer, EntityDataAccessor<?>> keys) {
        this.owner = owner;
        this.values = values;
        this.keys = keys;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<?> cls, EntityDataSerializer<T> serializer) {
        int base = 0;
        for (Class<?> c = cls.getSuperclass(); c != null; c = c.getSuperclass()) base += COUNTS.getOrDefault(c, 0);
        int n = COUNTS.merge(cls, 1, Integer::sum);
        // Ids start above 100 here; the game numbers them from 0.
        return new EntityDataAccessor<>(100 + base + n, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalStateException("Unknown data " + key);
        return (T) values.get(key.id());
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        // This only notifies the owner; the game also marks the value dirty to send it to clients.
        if (!Objects.equals(values.put(key.id(), value), value)) owner.onSyncedDataUpdated(key);
    }

    /** Takes another entity's values, as a data packet does on the client; each change notifies the owner. */
    public void assignValues(SynchedEntityData from) {
        from.values.forEach((id, v) -> {
            if (!Objects.equals(values.put(id, v), v)) owner.onSyncedDataUpdated(keys.get(id));
        });
    }

    public interface SyncedDataHolder {
        void onSyncedDataUpdated(EntityDataAccessor<?> key);
    }

    public static class Builder {
        private final SyncedDataHolder owner;
        private final Map<Integer, Object> values = new HashMap<>();
        private final Map<Integer, EntityDataAccessor<?>> keys = new HashMap<>();

        public Builder(SyncedDataHolder owner) {
            this.owner = owner;
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            values.put(key.id(), value);
            keys.put(key.id(), key);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(owner, values, keys);
        }
    }
}
