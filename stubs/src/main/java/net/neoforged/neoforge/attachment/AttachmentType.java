// Stand-in for NeoForge's AttachmentType: a kind of data attached to entities, made from a default.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;
import net.neoforged.neoforge.common.util.INBTSerializable;

public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
    }

    /** A type whose value saves itself to NBT; each holder gets a fresh default on first use. */
    public static <S extends INBTSerializable<?>> Builder<S> serializable(Supplier<S> defaultValue) {
        return new Builder<>(defaultValue);
    }

    /** A new default value, as a holder gets on its first getData. */
    T createDefault() {
        return defaultValue.get();
    }

    public static class Builder<T> {
        private final Supplier<T> defaultValue;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        /** In the host the value is carried over to the player made on respawn; the stand-in makes no such copy. */
        public Builder<T> copyOnDeath() {
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
