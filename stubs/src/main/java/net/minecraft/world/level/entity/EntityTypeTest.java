// Stand-in for the game's (or its loader's) type net.minecraft.world.level.entity.EntityTypeTest: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.entity;

/** Picks entities of one class out of a wider kind. */
public interface EntityTypeTest<B, T extends B> {
    T tryCast(B entity);

    Class<? extends B> getBaseClass();

    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> type) {
        return new EntityTypeTest<>() {
            public T tryCast(B entity) {
                return type.isInstance(entity) ? type.cast(entity) : null;
            }

            public Class<? extends B> getBaseClass() {
                return type;
            }
        };
    }
}
