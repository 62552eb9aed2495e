/*
 * Spawns the mod's Luma from a spawn egg, either on a clicked block (useOn) or on a liquid block
 * the player aims at (use); both paths end in spawnOwnedLuma, which keeps each player to one bound
 * Luma. Before spawning it looks for an active Luma owned by the player through
 * LumaNestItem.findActiveLuma and calls that one back instead. A recorded binding whose entity
 * can't be found blocks spawning unless the guide's end chapter is unlocked, in which case the
 * binding is cleared first. A new entity is kept only if it is a FirstFaeEntity and bindTo
 * succeeds, and only then is one egg consumed.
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
        // The client only reports SUCCESS; the ownership lookup, spawning and binding all run on
        // the server instance.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        } else {
            ItemStack stack = context.getItemInHand();
            BlockPos clickedPos = context.getClickedPos();
            Direction clickedFace = context.getClickedFace();
            // Clicking a spawner block entity defers to SpawnEggItem and skips every ownership
            // check below.
            if (level.getBlockEntity(clickedPos) instanceof Spawner) {
                return super.useOn(context);
            }

            BlockState clickedState = level.getBlockState(clickedPos);
            // A block with no collision shape, such as grass, is spawned into directly; otherwise
            // the Luma goes in the neighbouring cell on the clicked side, so clicking the top of a
            // solid block at y 64 spawns at y 65.
            boolean passable = clickedState.getCollisionShape(level, clickedPos).isEmpty();
            BlockPos spawnPos = passable ? clickedPos : clickedPos.relative(clickedFace);
            // movedUp is true only when the position was shifted off the clicked block through its
            // top face; both flags are passed on to EntityType.spawn to adjust the vertical
            // placement.
            return spawnOwnedLuma(serverLevel, context.getPlayer(), stack, spawnPos, true,
                    !Objects.equals(clickedPos, spawnPos) && clickedFace == Direction.UP);
        }
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // SOURCE_ONLY makes the ray stop on a fluid source block, so water can be targeted while
        // flowing fluid is ignored.
        BlockHitResult hitResult = getPlayerPOVHitResult(level, player, ClipContext.Fluid.SOURCE_ONLY);
        if (hitResult.getType() != HitResult.Type.BLOCK) {
            return InteractionResult.PASS;
        }
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }

        BlockPos spawnPos = hitResult.getBlockPos();
        // Only a LiquidBlock is accepted here; aiming at any other block returns PASS.
        if (!(level.getBlockState(spawnPos).getBlock() instanceof LiquidBlock)) {
            return InteractionResult.PASS;
        }
        if (!level.mayInteract(player, spawnPos)
                || !player.mayUseItemAt(spawnPos, hitResult.getDirection(), stack)) {
            return InteractionResult.FAIL;
        }

        InteractionResult result = spawnOwnedLuma(serverLevel, player, stack, spawnPos, false, false);
        // spawnOwnedLuma also returns SUCCESS when it only recalls or messages, so the stat is
        // counted in those cases too.
        if (result == InteractionResult.SUCCESS) {
            player.awardStat(Stats.ITEM_USED.get(this));
        }
        return result;
    }

    /**
     * Returns FAIL only for a missing player, an egg with no entity type, or a spawn that isn't a
     * FirstFaeEntity; every other branch returns SUCCESS, and only a successful new bind consumes
     * the egg.
     */
    private static InteractionResult spawnOwnedLuma(ServerLevel level, Player player, ItemStack stack,
                                                    BlockPos spawnPos, boolean tryMoveDown, boolean movedUp) {
        // A use with no player has nobody to own the Luma.
        if (player == null) {
            return InteractionResult.FAIL;
        }

        FirstFaeEntity existing = LumaNestItem.findActiveLuma(level, player.getUUID());
        if (existing != null) {
            if (existing.summonNearOwner(level, player)) {
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.AMETHYST_BLOCK_CHIME, player.getSoundSource(), 0.45F, 1.55F);
                player.sendSystemMessage(Component.literal("Luma flutters back to your side."));
            } else {
                player.sendSystemMessage(Component.literal("Luma is already bound to you."));
            }
            return InteractionResult.SUCCESS;
        }
        // A binding is recorded but no live entity was found in any level.
        if (Ghostworks.hasFirstFaeBinding(player)) {
            if (GhostworksGuideItem.isEndChapterUnlocked(player)) {
                Ghostworks.clearFirstFaeBinding(player);
            } else {
                player.sendSystemMessage(Component.literal(
                        "Luma is still bound to you in an unloaded part of the world. "
                                + "Return there and she will come back to you."
                ));
                return InteractionResult.SUCCESS;
            }
        }

        EntityType<?> type = getType(stack);
        if (type == null) {
            return InteractionResult.FAIL;
        }
        Entity spawned = type.spawn(level, stack, player, spawnPos, EntitySpawnReason.SPAWN_ITEM_USE,
                tryMoveDown, movedUp);
        if (spawned instanceof FirstFaeEntity luma) {
            // If binding fails, the new entity is removed at once and the egg is kept.
            if (!luma.bindTo(player)) {
                luma.discard();
                player.sendSystemMessage(Component.literal("You already have a Luma bound to you."));
                return InteractionResult.SUCCESS;
            }
            stack.consume(1, player);
            level.gameEvent(player, GameEvent.ENTITY_PLACE, spawnPos);
            return InteractionResult.SUCCESS;
        }

        // An egg whose data yields some other entity type gets that entity removed and reports
        // FAIL.
        if (spawned != null) {
            spawned.discard();
        }
        return InteractionResult.FAIL;
    }
}
