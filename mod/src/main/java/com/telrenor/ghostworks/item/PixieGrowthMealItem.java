package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.world.PixieGrowthData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Pixie Growth Meal: used on a growing plant, it gives that block a lasting growth boost (extra random ticks,
 * run by PixieGrowthData) until the plant is done growing or is replaced.
 */
public class PixieGrowthMealItem extends Item {
    public PixieGrowthMealItem(Properties properties) {
        super(properties);
    }

    /** Only a plant that can still grow takes the boost. */
    public static boolean canReceiveGrowthBoost(ServerLevel level, BlockPos pos, BlockState state) {
        return state.getBlock() instanceof BonemealableBlock growable && growable.isValidBonemealTarget(level, pos, state);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPos pos = context.getClickedPos();
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return context.getLevel().getBlockState(pos).getBlock() instanceof BonemealableBlock
                    ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }
        BlockState state = level.getBlockState(pos);
        // A block keeps one boost at a time; a second meal on it is not used up.
        if (!canReceiveGrowthBoost(level, pos, state) || !PixieGrowthData.get(level).addBoost(pos, state)) {
            return InteractionResult.PASS;
        }
        context.getItemInHand().consume(1, context.getPlayer());
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                8, 0.3, 0.3, 0.3, 0.0);
        return InteractionResult.SUCCESS;
    }
}
