// Stand-in for the loader's type net.neoforged.neoforge.entity.PartEntity: a plain replacement written from the mod's calls, not the real code.
package net.neoforged.neoforge.entity;

import net.minecraft.world.entity.Entity;

/** One part of a multipart entity: it shares its parent's level and type, and is not saved on its own. */
public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    public PartEntity(T parent) {
        super(parent.getType(), parent.level());
        this.parent = parent;
    }

    public T getParent() {
        return this.parent;
    }
}
