// Stand-in for the game's type net.minecraft.world.item.BoneMealItem: bone meal, which grows what it is used on.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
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

    /**
     * Bone meal used in a water source: seagrass sprouts in the water sources on a sturdy floor around it, found by random
     * walks that stray further the more tries are made (the stand-in grows no coral). Answers whether it was water.
     */
    public static boolean growWaterPlant(ItemStack stack, ServerLevel level, BlockPos pos, Direction face) {
        if (!level.getBlockState(pos).is(Blocks.WATER) || !level.getFluidState(pos).isFull()) {
            return false;
        }
        for (int attempt = 0; attempt < 128; attempt++) {
            BlockPos at = pos;
            for (int step = 0; step < attempt / 16; step++) {
                at = at.offset(level.getRandom().nextInt(3) - 1, (level.getRandom().nextInt(3) - 1) * level.getRandom().nextInt(3) / 2,
                        level.getRandom().nextInt(3) - 1);
            }
            if (level.getBlockState(at).is(Blocks.WATER) && level.getFluidState(at).isFull()
                    && level.getBlockState(at.below()).isFaceSturdy(level, at.below(), Direction.UP)) {
                level.setBlock(at, Blocks.SEAGRASS.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        stack.shrink(1);
        return true;
    }
}
