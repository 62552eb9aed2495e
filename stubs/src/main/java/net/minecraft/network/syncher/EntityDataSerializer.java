// Stand-in for the game's type net.minecraft.network.syncher.EntityDataSerializer (the kind of a synced entity value): a plain replacement, not the real code.
package net.minecraft.network.syncher;

/** Names the value type of a synced entity field. */
public record EntityDataSerializer<T>(String name) {
    public EntityDataAccessor<T> createAccessor(int id) {
        return new EntityDataAccessor<>(id, this);
    }
}
