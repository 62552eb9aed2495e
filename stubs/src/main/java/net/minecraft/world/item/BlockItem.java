// Stand-in for the game's type net.minecraft.world.item.BlockItem: the item that stands for a block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /**
     * Places the block beside the clicked face (or in a replaceable clicked block) if the block's placement state
     * can stand there, and uses up one item.
     */
    @Override
    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        net.minecraft.world.item.context.BlockPlaceContext place = new net.minecraft.world.item.context.BlockPlaceContext(context);
        net.minecraft.world.level.Level level = place.getLevel();
        net.minecraft.core.BlockPos pos = level.getBlockState(context.getClickedPos()).canBeReplaced()
                ? context.getClickedPos() : place.getClickedPos();
        if (!level.getBlockState(pos).canBeReplaced()) {
            return net.minecraft.world.InteractionResult.FAIL;
        }
        net.minecraft.world.level.block.state.BlockState state = block.getStateForPlacement(place);
        net.neoforged.neoforge.common.util.BlockSnapshot before =
                net.neoforged.neoforge.common.util.BlockSnapshot.create(level.dimension(), level, pos);
        if (state == null || !state.canSurvive(level, pos) || !level.setBlock(pos, state, Block.UPDATE_ALL_IMMEDIATE)) {
            return net.minecraft.world.InteractionResult.FAIL;
        }
        // The loader asks its listeners about a block an entity placed; a cancelled placement is undone.
        if (place.getPlayer() != null && net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.level.BlockEvent.EntityPlaceEvent(before,
                        level.getBlockState(context.getClickedPos()), place.getPlayer())).isCanceled()) {
            level.setBlock(pos, before.getState(), Block.UPDATE_ALL_IMMEDIATE);
            return net.minecraft.world.InteractionResult.FAIL;
        }
        place.getItemInHand().consume(1, place.getPlayer());
        return net.minecraft.world.InteractionResult.SUCCESS;
    }

    /** A block item is named as its block: block.namespace.path. */
    @Override
    public String getDescriptionId() {
        net.minecraft.resources.Identifier id = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block);
        return id == null ? super.getDescriptionId() : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
}
