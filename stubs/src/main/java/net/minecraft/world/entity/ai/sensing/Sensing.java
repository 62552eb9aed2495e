// Stand-in for the game's type net.minecraft.world.entity.ai.sensing.Sensing: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** What a mob can sense; line of sight is asked of the mob itself each time. */
public class Sensing {
    private final Mob mob;

    public Sensing(Mob mob) {
        this.mob = mob;
    }

    public boolean hasLineOfSight(Entity entity) {
        return this.mob.hasLineOfSight(entity);
    }
}
