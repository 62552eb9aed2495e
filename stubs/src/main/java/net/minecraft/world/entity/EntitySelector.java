// Stand-in for the game's type net.minecraft.world.entity.EntitySelector: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity;

import java.util.function.Predicate;
import net.minecraft.world.entity.player.Player;

/** Common entity filters. */
public final class EntitySelector {
    public static final Predicate<Entity> ENTITY_STILL_ALIVE = Entity::isAlive;
    public static final Predicate<Entity> NO_SPECTATORS = entity -> !entity.isSpectator();
    public static final Predicate<Entity> NO_CREATIVE_OR_SPECTATOR = entity -> !entity.isSpectator()
            && !(entity instanceof Player player && player.isCreative());
    public static final Predicate<Entity> LIVING_ENTITY_STILL_ALIVE = entity -> entity.isAlive() && entity instanceof LivingEntity;

    private EntitySelector() {
    }
}
