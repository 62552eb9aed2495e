// Stand-in for the game's type net.minecraft.world.entity.animal.wolf.Wolf: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.animal.wolf;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

/** The wolf; it can be leashed to an entity. */
public class Wolf extends TamableAnimal {
    private Entity leashHolder;

    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    public void setLeashedTo(Entity holder, boolean broadcast) {
        this.leashHolder = holder;
    }

    public boolean isLeashed() {
        return this.leashHolder != null;
    }

    public Entity getLeashHolder() {
        return this.leashHolder;
    }
}
