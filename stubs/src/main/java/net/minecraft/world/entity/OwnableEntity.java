// Stand-in for the game's type net.minecraft.world.entity.OwnableEntity: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;

/** An entity with an owner, found through its owner reference. */
public interface OwnableEntity {
    EntityReference<LivingEntity> getOwnerReference();

    default LivingEntity getOwner() {
        EntityReference<LivingEntity> reference = getOwnerReference();
        return reference == null ? null : reference.getEntity(((Entity) this).level(), LivingEntity.class);
    }

    /** Follows owners of owners to the last one. */
    default LivingEntity getRootOwner() {
        Set<Object> seen = new HashSet<>();
        LivingEntity owner = getOwner();
        seen.add(this);
        while (owner instanceof OwnableEntity ownable && seen.add(owner)) {
            LivingEntity next = ownable.getOwner();
            if (next == null) {
                break;
            }
            owner = next;
        }
        return owner;
    }
}
