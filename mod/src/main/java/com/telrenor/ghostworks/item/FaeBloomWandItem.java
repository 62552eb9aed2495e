/*
 * Handles one use of the wand on the server in one of two ways. Clicking a water block looks for
 * the nearest dropped spider head floating within reach and turns one of that stack into bones,
 * bone meal and a reward picked by head type. Clicking cursed grass or dirt converts it and every
 * other cursed block in a radius-5 ball, clipped to two layers up and down, back to vanilla grass
 * or dirt. Both paths first check that the player has any Pixie Dust, then spend one dust per
 * ritual or per converted block, loose dust before whatever PixieBagItem offers. Creative players
 * and a null player spend nothing, and the client side changes nothing.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.Ghostworks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Restores cursed grass and dirt around the clicked block, spending Pixie Dust per block. Used on water,
 * it transmutes a nearby spider head lying in the water into bones, bone meal and a head-specific reward.
 */
public class FaeBloomWandItem extends Item {
    /**
     * Horizontal reach of the cleanse; its square, 25, is the distance limit applied across all
     * three axes.
     */
    private static final int CLEANSE_RADIUS = 5;
    /**
     * Clips the cleansed ball to two layers above and below the clicked block, so the scanned box
     * is 11 by 5 by 11.
     */
    private static final int CLEANSE_VERTICAL_RADIUS = 2;
    /**
     * Caps conversions per use, the clicked block included, which also caps dust spent per use at
     * 96.
     */
    private static final int MAX_CLEANSED_BLOCKS = 96;
    /**
     * Sideways growth of the clicked block's box when searching for a head; with 0.85 vertical
     * growth the box is 3.7 blocks wide and 2.7 tall.
     */
    private static final double HEAD_RITUAL_RADIUS = 1.35;

    public FaeBloomWandItem(Properties properties) {
        super(properties);
    }

    /**
     * The water test comes first and returns on both sides, so a water click never reaches the
     * cleanse; the client returns SUCCESS for it without looking for a head and leaves the
     * decision to the server.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState clicked = level.getBlockState(pos);

        if (clicked.getFluidState().is(FluidTags.WATER)) {
            return level instanceof ServerLevel serverLevel
                ? transmuteSpiderHead(serverLevel, pos, context.getPlayer())
                : InteractionResult.SUCCESS;
        }

        BlockState purified = getRestoredState(clicked);

        // Anything other than cursed grass or dirt returns PASS so the click falls through to
        // other interactions.
        if (purified == null) return InteractionResult.PASS;

        Player player = context.getPlayer();

        if (level instanceof ServerLevel serverLevel) {
            // This check spends nothing: a player with no dust at all gets the message and a low
            // chime and no block changes, while running out partway is handled by the per-block
            // spend inside cleanseArea.
            if (player != null && !hasPixieDust(player)) {
                player.sendSystemMessage(Component.literal("The Fae Bloom Wand needs Pixie Dust."));
                serverLevel.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.35F, 0.45F);
                return InteractionResult.SUCCESS_SERVER;
            }

            // A null player skips every dust check, so such a use converts up to the cap for free.
            int cleansed = cleanseArea(serverLevel, pos, player);

            // Zero conversions skip the particle burst and chime, though the click still counts as
            // handled.
            if (cleansed <= 0) return InteractionResult.SUCCESS_SERVER;

            serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D,
                18, 1.6D, 0.35D, 1.6D, 0.02D);
            serverLevel.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.85F, 1.0F, 0.55F),
                pos.getX() + 0.5D, pos.getY() + 0.8D, pos.getZ() + 0.5D,
                28, 1.55D, 0.28D, 1.55D, 0.0D);
            serverLevel.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.85F, 1.7F);
        }

        // The client reaches this for any cleansable click without a dust check; only the server
        // path above changes blocks.
        return (level instanceof ServerLevel) ? InteractionResult.SUCCESS_SERVER : InteractionResult.SUCCESS;
    }

    /**
     * The head is located before any dust check, so a water click with no head returns PASS with
     * no message, and dust is spent before the head shrinks. Only one item from the head stack is
     * used per click, even when the entity holds several.
     */
    private static InteractionResult transmuteSpiderHead(ServerLevel level, BlockPos pos, Player player) {
        ItemEntity head = findSpiderHeadInWater(level, pos);

        if (head == null) return InteractionResult.PASS;
        if (player != null && !hasPixieDust(player)) {
            player.sendSystemMessage(Component.literal("The Fae Bloom Wand needs Pixie Dust."));
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.35F, 0.45F);
            return InteractionResult.SUCCESS_SERVER;
        }
        // One dust pays for the whole ritual; if the spend fails the head is left untouched.
        if (player != null && !consumePixieDust(player)) return InteractionResult.SUCCESS_SERVER;

        ItemStack headStack = head.getItem();
        ItemStack specialReward = spiderHeadReward(headStack, level);
        // spiderHeadReward covers the same six heads as isSpiderHead and every branch yields at
        // least one item, so a head found by the search always gets past this with a non-empty
        // reward.
        if (specialReward.isEmpty()) return InteractionResult.PASS;

        // Takes one head from the entity's stack; when that empties it the entity is discarded.
        headStack.shrink(1);
        if (headStack.isEmpty()) head.discard();

        // Outputs spawn where the head was, 0.15 higher; the entity's coordinates stay readable
        // after discard.
        double x = head.getX();
        double y = head.getY() + 0.15D;
        double z = head.getZ();

        // nextInt(n) returns 0 to n-1, so bones come out 1 to 3 and bone meal 3 to 6 per ritual.
        dropRitualOutput(level, x, y, z, counted(Items.BONE, 1 + level.getRandom().nextInt(3)));
        dropRitualOutput(level, x, y, z, counted(Items.BONE_MEAL, 3 + level.getRandom().nextInt(4)));
        dropRitualOutput(level, x, y, z, specialReward);

        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, x, y + 0.35D, z, 18, 0.35D, 0.2D, 0.35D, 0.02D);
        level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.55F, 0.95F, 1.0F),
            x, y + 0.25D, z, 24, 0.30D, 0.18D, 0.30D, 0.0D);
        level.playSound(null, pos, SoundEvents.BONE_MEAL_USE, SoundSource.PLAYERS, 0.85F, 1.35F);
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.65F, 1.85F);
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Candidates must lie in the grown box and stand in or just above water. The closest to the
     * clicked block's center by squared distance wins, and on a tie the first one listed stays
     * because the comparison is strict. Returns null when none qualify.
     */
    private static ItemEntity findSpiderHeadInWater(ServerLevel level, BlockPos center) {
        AABB area = new AABB(center).inflate(HEAD_RITUAL_RADIUS, 0.85D, HEAD_RITUAL_RADIUS);
        List<ItemEntity> heads = level.getEntitiesOfClass(ItemEntity.class, area,
            candidate -> !candidate.isRemoved()
                && !candidate.getItem().isEmpty()
                && isSpiderHead(candidate.getItem())
                && isInRitualWater(level, candidate.blockPosition()));

        ItemEntity closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (ItemEntity entity : heads) {
            double distance = entity.distanceToSqr(center.getX() + 0.5D, center.getY() + 0.5D, center.getZ() + 0.5D);
            if (distance < closestDistance) {
                closest = entity;
                closestDistance = distance;
            }
        }
        return closest;
    }

    /**
     * Accepting water in the block below lets a head floating at the surface count even when its
     * block position is the air block above the water.
     */
    private static boolean isInRitualWater(ServerLevel level, BlockPos pos) {
        return level.getFluidState(pos).is(FluidTags.WATER)
            || level.getFluidState(pos.below()).is(FluidTags.WATER);
    }

    /**
     * These six heads must stay in step with spiderHeadReward, which returns an empty stack for
     * any other item.
     */
    private static boolean isSpiderHead(ItemStack stack) {
        return stack.is(Ghostworks.CINDERFANG_SKITTER_HEAD.get())
            || stack.is(Ghostworks.EBON_ROTMAW_HEAD.get())
            || stack.is(Ghostworks.VESPER_BLIGHTFANG_HEAD.get())
            || stack.is(Ghostworks.NOCTHAR_WEBREAVER_HEAD.get())
            || stack.is(Ghostworks.MAW_OF_NETHERVINE_HEAD.get())
            || stack.is(Ghostworks.GRAVEBOW_SKITTERFIEND_HEAD.get());
    }

    /**
     * Ranges from nextInt: blaze rods 1–2, end stone 3–7, lapis 3–7, moss 1–2, gold 1–3, ender
     * pearls 1–2.
     */
    private static ItemStack spiderHeadReward(ItemStack head, ServerLevel level) {
        if (head.is(Ghostworks.CINDERFANG_SKITTER_HEAD.get())) return counted(Items.BLAZE_ROD, 1 + level.getRandom().nextInt(2));
        if (head.is(Ghostworks.EBON_ROTMAW_HEAD.get())) return counted(Items.END_STONE, 3 + level.getRandom().nextInt(5));
        if (head.is(Ghostworks.VESPER_BLIGHTFANG_HEAD.get())) return counted(Items.LAPIS_LAZULI, 3 + level.getRandom().nextInt(5));
        if (head.is(Ghostworks.NOCTHAR_WEBREAVER_HEAD.get())) return counted(Items.MOSS_BLOCK, 1 + level.getRandom().nextInt(2));
        if (head.is(Ghostworks.MAW_OF_NETHERVINE_HEAD.get())) return counted(Items.GOLD_INGOT, 1 + level.getRandom().nextInt(3));
        if (head.is(Ghostworks.GRAVEBOW_SKITTERFIEND_HEAD.get())) return counted(Items.ENDER_PEARL, 1 + level.getRandom().nextInt(2));
        return ItemStack.EMPTY;
    }

    /**
     * Builds a fresh stack of the item and sets its count; every caller here passes a count of at
     * least 1.
     */
    private static ItemStack counted(net.minecraft.world.item.Item item, int amount) {
        ItemStack stack = item.getDefaultInstance();
        stack.setCount(amount);
        return stack;
    }

    /**
     * Gives each output a random sideways push between -0.04 and 0.04 on x and z and a fixed 0.12
     * upward, so the drops rise and scatter.
     */
    private static void dropRitualOutput(ServerLevel level, double x, double y, double z, ItemStack stack) {
        ItemEntity output = new ItemEntity(level, x, y, z, stack);
        output.setDeltaMovement((level.getRandom().nextDouble() - 0.5D) * 0.08D,
            0.12D,
            (level.getRandom().nextDouble() - 0.5D) * 0.08D);
        level.addFreshEntity(output);
    }

    /**
     * The clicked block is converted first, so it is the one served when dust runs short, then the
     * box is scanned in iteration order. Each conversion spends one dust and a failed spend just
     * skips that block. The returned count includes the clicked block.
     */
    private static int cleanseArea(ServerLevel level, BlockPos center, Player player) {
        int cleansed = 0;
        int radiusSquared = CLEANSE_RADIUS * CLEANSE_RADIUS;
        BlockState centerRestored = getRestoredState(level.getBlockState(center));
        if (centerRestored != null && (player == null || consumePixieDust(player))) {
            // The flags send the change to clients and notify neighbors, the same as for the
            // blocks converted in the loop.
            level.setBlock(center, centerRestored, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
            cleansed++;
        }
        for (BlockPos target : BlockPos.betweenClosed(center.offset(-CLEANSE_RADIUS, -CLEANSE_VERTICAL_RADIUS, -CLEANSE_RADIUS),
                                                      center.offset(CLEANSE_RADIUS, CLEANSE_VERTICAL_RADIUS, CLEANSE_RADIUS))) {
            // Checked before each position, so at most 96 blocks change, center included.
            if (cleansed >= MAX_CLEANSED_BLOCKS) break;
            // The center was handled above; the squared test trims the box to a ball, e.g. offset
            // (3,0,4) gives 9+0+16=25 and is kept, while (3,1,4) gives 26 and is skipped.
            if (target.equals(center) || target.distSqr(center) > radiusSquared) continue;

            BlockState restored = getRestoredState(level.getBlockState(target));

            if (restored == null) continue;
            if (player != null && !consumePixieDust(player)) continue;

            level.setBlock(target, restored, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
            cleansed++;

            // Only every sixth conversion, counting the center, gets a small puff, e.g. at counts
            // 6, 12 and 18.
            if (cleansed % 6 == 0) {
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    target.getX() + 0.5D, target.getY() + 1.0D, target.getZ() + 0.5D,
                    4, 0.18D, 0.12D, 0.18D, 0.01D);
            }
        }
        return cleansed;
    }

    /**
     * A null result marks the state as not cleansable, and both useOn and cleanseArea rely on
     * that. Restored blocks take default states, so any properties of the cursed block are
     * dropped.
     */
    private static BlockState getRestoredState(BlockState state) {
        if (state.is(Ghostworks.CURSED_GRASS.get())) return Blocks.GRASS_BLOCK.defaultBlockState();
        if (state.is(Ghostworks.CURSED_DIRT.get())) return Blocks.DIRT.defaultBlockState();
        return null;
    }

    /**
     * Creative players (instabuild) pay nothing. Otherwise one loose Pixie Dust is taken from the
     * first slot in inventory order that holds it. Only if no slot has loose dust is each slot
     * offered to PixieBagItem.consumeDust, stopping at the first that returns true.
     */
    private static boolean consumePixieDust(Player player) {
        if (player.getAbilities().instabuild) return true;

        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);

            if (!stack.is(Ghostworks.PIXIE_DUST_ITEM.get())) continue;

            stack.shrink(1);
            return true;
        }

        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (PixieBagItem.consumeDust(player.getInventory().getItem(i))) return true;
        }

        return false;
    }

    /**
     * Follows consumePixieDust's order and creative bypass but spends nothing.
     */
    private static boolean hasPixieDust(Player player) {
        if (player.getAbilities().instabuild) return true;

        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(Ghostworks.PIXIE_DUST_ITEM.get())) return true;
        }

        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (PixieBagItem.hasDust(player.getInventory().getItem(i))) return true;
        }

        return false;
    }
}
