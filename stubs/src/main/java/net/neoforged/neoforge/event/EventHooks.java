// Stand-in for the loader's class net.neoforged.neoforge.event.EventHooks: posts the events that the game's code asks about.
package net.neoforged.neoforge.event;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;

public final class EventHooks {
    private EventHooks() {
    }

    /** Whether the entity may change the world: the level's mob-griefing rule, as listeners leave it. */
    public static boolean canEntityGrief(ServerLevel level, Entity entity) {
        EntityMobGriefingEvent event = new EntityMobGriefingEvent(entity, level.mobGriefing());
        NeoForge.EVENT_BUS.post(event);
        return event.canGrief();
    }

    /** Whether the entity may break the block at the position. */
    public static boolean onEntityDestroyBlock(LivingEntity entity, BlockPos pos, BlockState state) {
        return !NeoForge.EVENT_BUS.post(new LivingDestroyBlockEvent(entity, pos, state)).isCanceled();
    }
}
