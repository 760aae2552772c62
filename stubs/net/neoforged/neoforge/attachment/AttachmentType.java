// Stand-in for the host (Minecraft/NeoForge): a kind of data attachment: its default factory and copy-on-death flag (values are INBTSerializable).
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.util.INBTSerializable;

public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    private final boolean copyOnDeath;

    private AttachmentType(Builder<T> b) { this.defaultValue = b.defaultValue; this.copyOnDeath = b.copyOnDeath; }

    public T createDefault() { return defaultValue.get(); }

    public boolean copyOnDeath() { return copyOnDeath; }

    /**
     * Only the default supplier is kept; NeoForge's serializable builder also records how values
     * are written and read.
     */
    public static <S extends CompoundTag, T extends INBTSerializable<S>> Builder<T> serializable(Supplier<T> defaultValue) {
        return new Builder<>(defaultValue);
    }

    public static final class Builder<T> {
        private final Supplier<T> defaultValue;
        private boolean copyOnDeath;

        private Builder(Supplier<T> defaultValue) { this.defaultValue = defaultValue; }

        public Builder<T> copyOnDeath() { this.copyOnDeath = true; return this; }

        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
