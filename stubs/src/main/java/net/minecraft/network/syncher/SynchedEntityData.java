// Stand-in for Minecraft's SynchedEntityData: an entity's synced fields, defined once and then read and written.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private static final int MAX_ID = 254;

    private final Entity entity;
    private final Object[] values;
    private final EntityDataAccessor<?>[] accessors;

    private SynchedEntityData(Entity entity, EntityDataAccessor<?>[] accessors, Object[] values) {
        this.entity = entity;
        this.accessors = accessors;
        this.values = values;
    }

    /**
     * A new field id for a class: one past the last id given to it or to its nearest superclass
     * that has fields, so subclass ids follow their parents'.
     */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id;
        if (LAST_ID.containsKey(owner)) {
            id = LAST_ID.get(owner) + 1;
        } else {
            int parent = -1;
            for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (LAST_ID.containsKey(c)) {
                    parent = LAST_ID.get(c);
                    break;
                }
            }
            id = parent + 1;
        }
        if (id > MAX_ID) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + MAX_ID + ")");
        LAST_ID.put(owner, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        int id = accessor.id();
        if (id >= values.length || accessors[id] == null) throw new IllegalArgumentException("Unknown data id " + id + " for " + entity);
        return (T) values[id];
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    /** Stores a value; the entity hears of the change when the value differs (or when forced). */
    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        T old = get(accessor);
        if (force || !Objects.equals(old, value)) {
            values[accessor.id()] = value;
            entity.onSyncedDataUpdated(accessor);
        }
    }

    /** Every field with its current value, as the server sends them to a client. */
    public List<DataValue<?>> packAll() {
        List<DataValue<?>> out = new ArrayList<>();
        for (EntityDataAccessor<?> accessor : accessors) if (accessor != null) out.add(pack(accessor));
        return out;
    }

    private <T> DataValue<T> pack(EntityDataAccessor<T> accessor) {
        return DataValue.create(accessor, get(accessor));
    }

    /** The client side: takes the values the server sent; the entity hears of each one that changed. */
    public void assignValues(List<DataValue<?>> sent) {
        for (DataValue<?> value : sent) {
            int id = value.id();
            if (id >= accessors.length || accessors[id] == null) throw new IllegalStateException("Unknown data id " + id + " for " + entity);
            if (!Objects.equals(values[id], value.value())) {
                this.values[id] = value.value();
                entity.onSyncedDataUpdated(accessors[id]);
            }
        }
    }

    /** Collects the fields an entity defines, with their initial values. */
    public static class Builder {
        private final Entity entity;
        private final EntityDataAccessor<?>[] accessors = new EntityDataAccessor<?>[MAX_ID + 1];
        private final Object[] values = new Object[MAX_ID + 1];

        public Builder(Entity entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            int id = accessor.id();
            if (accessors[id] != null) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
            accessors[id] = accessor;
            values[id] = accessor.serializer().copy(value);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(entity, accessors, values);
        }
    }

    /** One field's value as sent to clients. */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
        public static <T> DataValue<T> create(EntityDataAccessor<T> accessor, T value) {
            return new DataValue<>(accessor.id(), accessor.serializer(), accessor.serializer().copy(value));
        }
    }
}
