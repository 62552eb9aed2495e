// Stand-in for the game's type net.minecraft.world.item.SpawnEggItem: an item that spawns its entity type where it
// is used.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.context.UseOnContext;

public class SpawnEggItem extends Item {
    protected SpawnEggItem() {
    }

    public SpawnEggItem(Item.Properties properties) {
        super(properties);
    }

    /** The entity type the stack's egg spawns, or null when it is no spawn egg. */
    public static EntityType<?> getType(ItemStack stack) {
        return stack.getItem() instanceof SpawnEggItem egg ? egg.properties.spawnEgg : null;
    }

    public static boolean spawnsEntity(ItemStack stack, EntityType<?> type) {
        return getType(stack) == type;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel server)) {
            return InteractionResult.SUCCESS;
        }
        EntityType<?> type = getType(context.getItemInHand());
        if (type == null) {
            return InteractionResult.PASS;
        }
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        if (type.spawn(server, context.getItemInHand(), context.getPlayer(), pos, EntitySpawnReason.SPAWN_ITEM_USE, true, false) != null) {
            context.getItemInHand().consume(1, context.getPlayer());
        }
        return InteractionResult.SUCCESS;
    }
}
