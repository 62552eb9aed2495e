/*
 * Defines a horizontally facing forge block backed by CursedForgeBlockEntity. Its selection and
 * collision shape is one compound box set rotated to the block's FACING value. On the client it
 * emits purple particles whose rate depends on the block entity's crafting, output and attunement
 * state. On the server a ticker drives CursedForgeBlockEntity.serverTick, and any use, with or
 * without an item, opens the block entity's menu.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.CursedForgeBlockEntity;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CursedForgeBlock extends HorizontalFacingEntityBlock {
    /**
     * Built once in pixel units of 0 to 16, with one rotated shape per horizontal direction;
     * getShape and getCollisionShape read the same map.
     */
    private static final Map<Direction, VoxelShape> SHAPES = Shapes.rotateHorizontal(Shapes.or(
        box(1, 0, 2, 15, 3, 14),
        box(3, 3, 4, 13, 10, 12),
        box(2, 9, 3, 14, 13, 13),
        box(0, 11, 5, 4, 13, 11),
        box(13, 10, 4, 16, 14, 12)
    ));

    public CursedForgeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // An idle forge, with nothing crafting, no output ready and no recipe to attune, shows no
        // particles.
        if (!(level.getBlockEntity(pos) instanceof CursedForgeBlockEntity forge)
            || !(forge.isCrafting() || forge.isOutputReady() || forge.hasRecipeToAttune())) return;

        // Each animate tick has a 1 in 2 chance of a particle while crafting and 1 in 5 otherwise.
        int threshold = forge.isCrafting() ? 2 : 5;
        if (random.nextInt(threshold) == 0) {
            // Spawns within 0.25 of centre on x, 0.21 on z and between 0.78 and 0.98 high,
            // drifting upward by 0.008 to 0.016 per tick.
            double x = pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.5;
            double y = pos.getY() + 0.78 + random.nextDouble() * 0.2;
            double z = pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.42;
            level.addParticle(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.48f, 0.12f, 0.58f), x, y, z, (random.nextDouble() - 0.5) * 0.008, 0.008 + random.nextDouble() * 0.008, (random.nextDouble() - 0.5) * 0.008);
        }
        // An extra reverse-portal particle appears on roughly one animate tick in 12, and only
        // while crafting.
        if (forge.isCrafting() && random.nextInt(12) == 0) level.addParticle(ParticleTypes.REVERSE_PORTAL, pos.getX() + 0.5, pos.getY() + 0.88, pos.getZ() + 0.5, (random.nextDouble() - 0.5) * 0.02, 0.025, (random.nextDouble() - 0.5) * 0.02);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CursedForgeBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
        Level level,
        BlockState state,
        BlockEntityType<T> blockEntityType
    ) {
        // No ticker on the client; createTickerHelper supplies one only when the requested type
        // matches the forge's registered block entity type.
        return level.isClientSide()
            ? null
            : createTickerHelper(
                blockEntityType,
                Ghostworks.CURSED_FORGE_BE.get(),
                (tickLevel, tickPos, tickState, blockEntity) -> CursedForgeBlockEntity.serverTick(
                    tickLevel,
                    tickPos,
                    tickState,
                    blockEntity
                )
            );
    }

    @Override
    protected InteractionResult useWithoutItem(
        BlockState state,
        Level level,
        BlockPos pos,
        Player player,
        BlockHitResult hitResult
    ) {
        return openForge(level, pos, player);
    }

    @Override
    protected InteractionResult useItemOn(
        ItemStack stack,
        BlockState state,
        Level level,
        BlockPos pos,
        Player player,
        InteractionHand hand,
        BlockHitResult hitResult
    ) {
        // Using an item routes to the same menu, so held items get no block-specific behaviour
        // here.
        return openForge(level, pos, player);
    }

    private InteractionResult openForge(Level level, BlockPos pos, Player player) {
        // PASS lets the click fall through when the block entity is missing or of another type.
        if (!(level.getBlockEntity(pos) instanceof CursedForgeBlockEntity forge)) return InteractionResult.PASS;
        if (player instanceof ServerPlayer serverPlayer) {
            // The position is written for the client side of the menu to locate this forge.
            serverPlayer.openMenu(forge, buffer -> buffer.writeBlockPos(pos));
        }
        // Success is returned on both sides, so the click is consumed even when no menu opened on
        // the client.
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }

    @Nullable
    @Override
    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof CursedForgeBlockEntity forge ? forge : null;
    }
}
