// Stand-in for the game's type net.minecraft.world.item.context.BlockPlaceContext: a block item placed against a
// block face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;

    protected BlockPlaceContext() {
        this.relativePos = null;
    }

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hitResult) {
        this(player.level(), player, hand, stack, hitResult);
    }

    public BlockPlaceContext(UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hitResult) {
        super(level, player, hand, stack, hitResult);
        this.relativePos = hitResult.getBlockPos().relative(hitResult.getDirection());
    }

    /** Where the block goes: beside the clicked face. */
    @Override
    public BlockPos getClickedPos() {
        // This is always the neighbor, even when the clicked block is replaceable; the game then
        // places into the clicked block.
        return relativePos;
    }

    public Direction getNearestLookingDirection() {
        // Only horizontal here; the game's version can also give up or down.
        return getHorizontalDirection();
    }
}
