// Stand-in for the game's (or its loader's) type net.minecraft.world.level.gameevent.GameEvent: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/** Something that happened in the world that listeners (sculk and the like) may hear. */
public class GameEvent {
    public static final Holder<GameEvent> ENTITY_PLACE = Holder.direct(new GameEvent("entity_place"));
    public static final Holder<GameEvent> FLUID_PICKUP = Holder.direct(new GameEvent("fluid_pickup"));
    public static final Holder<GameEvent> TELEPORT = Holder.direct(new GameEvent("teleport"));

    private final String name;

    protected GameEvent() {
        this("unnamed");
    }

    public GameEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Who or what caused the event. */
    public record Context(Entity sourceEntity, BlockState affectedState) {
        public static Context of(Entity sourceEntity) {
            return new Context(sourceEntity, null);
        }

        public static Context of(Entity sourceEntity, BlockState affectedState) {
            return new Context(sourceEntity, affectedState);
        }

        public static Context of(BlockState affectedState) {
            return new Context(null, affectedState);
        }
    }
}
