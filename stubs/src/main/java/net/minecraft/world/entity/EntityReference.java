// Stand-in for the game's type net.minecraft.world.entity.EntityReference: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A reference to an entity by UUID, resolved against a level when needed. */
public final class EntityReference<T> {
    private final UUID uuid;

    private EntityReference(UUID uuid) {
        this.uuid = uuid;
    }

    public static <T> EntityReference<T> of(UUID uuid) {
        return new EntityReference<>(uuid);
    }

    public static <T extends Entity> EntityReference<T> of(T entity) {
        return new EntityReference<>(entity.getUUID());
    }

    public UUID getUUID() {
        return uuid;
    }

    public boolean matches(Entity entity) {
        return entity != null && uuid.equals(entity.getUUID());
    }

    /** The referenced entity if it is in the level and of the given class. */
    public T getEntity(Level level, Class<? extends T> type) {
        Entity found = level instanceof ServerLevel server ? server.getEntity(uuid) : level.getPlayerByUUID(uuid);
        return type.isInstance(found) ? type.cast(found) : null;
    }

    public static void store(EntityReference<?> reference, ValueOutput output, String key) {
        if (reference != null) {
            output.putString(key, reference.uuid.toString());
        }
    }

    public static <T> EntityReference<T> read(ValueInput input, String key) {
        String saved = input.getStringOr(key, "");
        return saved.isEmpty() ? null : new EntityReference<>(UUID.fromString(saved));
    }

    public Optional<UUID> uuid() {
        return Optional.of(uuid);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EntityReference<?> other && uuid.equals(other.uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
