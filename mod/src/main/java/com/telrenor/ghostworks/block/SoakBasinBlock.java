/*
 * Adds a WATER_LEVEL state from 0 to 3 to a facing machine and handles bucket use. A water bucket
 * asks the block entity to add a bucket, and an empty bucket asks it to remove one. The held item
 * is swapped only when that call succeeds and the player is not in creative mode. Any other item
 * falls back to the empty-hand use, which MachineBlock turns into opening the menu.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.SoakBasinBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Basin that soaks leather: water buckets fill it, an empty bucket takes a bucket of water back,
 * anything else opens its menu. WATER_LEVEL shows the water in whole buckets (0 to 3).
 */
public class SoakBasinBlock extends MachineBlock<SoakBasinBlockEntity> {
    public static final IntegerProperty WATER_LEVEL = IntegerProperty.create("water_level", 0, 3);

    public SoakBasinBlock(BlockBehaviour.Properties properties) {
        super(properties, () -> Ghostworks.SOAK_BASIN_BE.get(), SoakBasinBlockEntity::serverTick);
        // The super constructor has already set FACING; this adds WATER_LEVEL = 0 on top of that
        // state.
        registerDefaultState(defaultBlockState().setValue(WATER_LEVEL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The super call adds FACING; without it, the facing property would be missing from this
        // block's states.
        super.createBlockStateDefinition(builder);
        builder.add(WATER_LEVEL);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        // && binds tighter than ||, so this reads: not a basin, or neither a water bucket nor an
        // empty bucket.
        if (!(level.getBlockEntity(pos) instanceof SoakBasinBlockEntity basin)
                || !stack.is(Items.WATER_BUCKET) && !stack.is(Items.BUCKET)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        boolean filling = stack.is(Items.WATER_BUCKET);
        // The client returns success before touching the basin; only the server changes the water
        // and the item.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // When the block entity refuses the change, the bucket stays as it is and the use returns
        // PASS.
        if (!(filling ? basin.addBucket() : basin.removeBucket())) return InteractionResult.PASS;
        if (!player.getAbilities().instabuild) {
            // createFilledResult takes one item from the stack and gives the new bucket. For
            // example, three empty buckets leave two in hand, and the water bucket goes to the
            // inventory.
            player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player,
                    new ItemStack(filling ? Items.BUCKET : Items.WATER_BUCKET)));
        }
        return InteractionResult.SUCCESS_SERVER;
    }
}
