package com.telrenor.ghostworks.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The oak bonsai grown from an oak log seed on enchanted farmland. When mature, the element
 * extractor takes one oak log from it and it starts growing again.
 */
public class OakLogCropBlock extends CropBlock {
    public OakLogCropBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.getBlock() instanceof EnchantedFarmlandBlock;
    }

    public boolean isMature(BlockState state) {
        return isMaxAge(state);
    }

    public ItemStack createExtractedLog() {
        return new ItemStack(Items.OAK_LOG);
    }

    public BlockState resetAfterExtraction(BlockState state) {
        return getStateForAge(0);
    }
}
