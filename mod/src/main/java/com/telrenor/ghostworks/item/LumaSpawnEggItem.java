/*
 * A spawn egg for FirstFaeEntity that lets each player own one bound Luma. Clicking a block goes
 * through useOn, aiming at a fluid source goes through use, and both hand a position to
 * spawnOwnedLuma on the server. That method first recalls or reports an existing loaded Luma, then
 * deals with a stored binding whose Luma is not loaded, and only then spawns, binds and consumes
 * one egg. A spawned entity that is not a FirstFaeEntity, or that cannot be bound, is discarded.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.FirstFaeEntity;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.Spawner;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class LumaSpawnEggItem extends SpawnEggItem {
    public LumaSpawnEggItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        // On the client this only reports success; all spawning happens on the server.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }

        BlockPos clicked = context.getClickedPos();
        // Clicking a block entity that is a Spawner keeps the vanilla spawn egg behaviour.
        if (level.getBlockEntity(clicked) instanceof Spawner) {
            return super.useOn(context);
        }

        Direction clickedFace = context.getClickedFace();
        BlockState clickedState = level.getBlockState(clicked);
        // A clicked block with no collision shape, such as tall grass, is spawned into. A solid
        // block moves the spawn to its neighbour on the clicked face.
        BlockPos spawnPos = clickedState.getCollisionShape(level, clicked).isEmpty()
                ? clicked
                : clicked.relative(clickedFace);

        // Position adjustment is requested only when the spawn moved off the clicked block onto
        // its top face.
        return spawnOwnedLuma(serverLevel, context.getPlayer(), context.getItemInHand(), spawnPos, true, !Objects.equals(clicked, spawnPos) && clickedFace == Direction.UP);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The ray stops at fluid sources, so aiming at water returns the water block itself.
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.SOURCE_ONLY);
        if (hit.getType() != HitResult.Type.BLOCK) {
            return InteractionResult.PASS;
        }

        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }

        BlockPos spawnPos = hit.getBlockPos();
        // Non-fluid blocks return PASS and are left to useOn.
        if (!(level.getBlockState(spawnPos).getBlock() instanceof LiquidBlock)) {
            return InteractionResult.PASS;
        }

        if (!level.mayInteract(player, spawnPos) || !player.mayUseItemAt(spawnPos, hit.getDirection(), stack)) {
            return InteractionResult.FAIL;
        }

        InteractionResult result = spawnOwnedLuma(serverLevel, player, stack, spawnPos, false, false);
        // The recall and refusal paths also return SUCCESS, so the stat is counted for them too.
        if (result == InteractionResult.SUCCESS) {
            player.awardStat(Stats.ITEM_USED.get(this));
        }
        return result;
    }

    private static InteractionResult spawnOwnedLuma(ServerLevel level, Player player, ItemStack stack, BlockPos spawnPos, boolean checkBlockForAdjustment, boolean adjustSpawnPos) {
        // useOn can supply a null player, and without an owner nothing is spawned.
        if (player == null) {
            return InteractionResult.FAIL;
        }

        FirstFaeEntity existingLuma = LumaNestItem.findActiveLuma(level, player.getUUID());
        // A loaded Luma never causes a new spawn, and the egg is not consumed on this path.
        if (existingLuma != null) {
            if (existingLuma.summonNearOwner(level, player)) {
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.AMETHYST_BLOCK_CHIME, player.getSoundSource(), 0.45F, 1.55F);
                player.sendSystemMessage(Component.literal("Luma flutters back to your side."));
            } else {
                player.sendSystemMessage(Component.literal("Luma is already bound to you."));
            }
            return InteractionResult.SUCCESS;
        }
        if (Ghostworks.hasFirstFaeBinding(player)) {
            // A binding to an unloaded Luma is only released once the end chapter is unlocked.
            if (!GhostworksGuideItem.isEndChapterUnlocked(player)) {
                player.sendSystemMessage(Component.literal("Luma is still bound to you in an unloaded part of the world. Return there and she will come back to you."));
                return InteractionResult.SUCCESS;
            }
            Ghostworks.clearFirstFaeBinding(player);
        }

        EntityType<?> entityType = SpawnEggItem.getType(stack);
        if (entityType == null) {
            return InteractionResult.FAIL;
        }

        Entity entity = entityType.spawn(level, stack, player, spawnPos, EntitySpawnReason.SPAWN_ITEM_USE, checkBlockForAdjustment, adjustSpawnPos);
        if (entity instanceof FirstFaeEntity firstFae) {
            // When binding fails, the new entity is discarded and the egg is kept.
            if (!firstFae.bindTo(player)) {
                firstFae.discard();
                player.sendSystemMessage(Component.literal("You already have a Luma bound to you."));
                return InteractionResult.SUCCESS;
            }
            // The egg is consumed only after binding has succeeded.
            stack.consume(1, player);
            level.gameEvent(player, GameEvent.ENTITY_PLACE, spawnPos);
            return InteractionResult.SUCCESS;
        }

        if (entity != null) {
            entity.discard();
        }
        return InteractionResult.FAIL;
    }
}
