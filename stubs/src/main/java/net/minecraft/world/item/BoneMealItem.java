// Stand-in for the game's type net.minecraft.world.item.BoneMealItem: bone meal, which grows what it is used on.
// Part P5.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BoneMealItem extends Item {
    protected BoneMealItem() {
    }

    public BoneMealItem(Item.Properties properties) {
        super(properties);
    }

    /** Bone meal used on a block grows it, on the server. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getLevel() instanceof ServerLevel level
                && applyBonemeal(context.getItemInHand(), level, context.getClickedPos(), context.getPlayer())) {
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.PASS;
    }

    /** Grows a bonemealable block once (if it can and the chance allows) and uses up one bone meal. */
    public static boolean applyBonemeal(ItemStack stack, ServerLevel level, BlockPos pos, Player player) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof BonemealableBlock block && block.isValidBonemealTarget(level, pos, state)) {
            if (block.isBonemealSuccess(level, level.getRandom(), pos, state)) {
                block.performBonemeal(level, level.getRandom(), pos, state);
            }
            stack.shrink(1);
            return true;
        }
        return false;
    }

    /** Bone meal used on water: the stand-in grows no seagrass or coral, so nothing grows. */
    public static boolean growWaterPlant(ItemStack stack, ServerLevel level, BlockPos pos, Direction face) {
        return false;
    }
}
