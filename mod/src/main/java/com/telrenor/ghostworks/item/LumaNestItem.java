/*
 * Luma Nest in two variants, empty and occupied (the occupiedItem flag), that stores one owned
 * Luma's data in the stack's custom data. capture saves the entity with saveNestData into an
 * occupied copy of the held stack and then discards the entity. use either releases a stored Luma
 * (recreate, loadNestData, place near the player, rebind, go back to an empty nest) or, with an
 * empty nest, calls the active Luma to the player. STORED_TAG marks stored data, OWNER_TAG limits
 * release to the owner, and findActiveLuma searches every server level and is shared with the
 * spawn egg.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.FirstFaeEntity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class LumaNestItem extends Item {
    private static final String OWNER_TAG = "LumaOwner";
    private static final String STORED_TAG = "LumaStored";
    /**
     * Box from -30,000,000 to 30,000,000 horizontally and -2048 to 2048 vertically, used so the
     * entity query covers every loaded position in a level.
     */
    private static final AABB WORLD_SEARCH = new AABB(-30_000_000.0, -2048.0, -30_000_000.0,
            30_000_000.0, 2048.0, 30_000_000.0);

    /**
     * True for the occupied variant; its name is always the occupied one even when no data is
     * stored.
     */
    private final boolean occupiedItem;

    public LumaNestItem(Properties properties, boolean occupiedItem) {
        super(properties);
        this.occupiedItem = occupiedItem;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }
        // Stored data decides release whichever variant holds it.
        if (hasStoredLuma(stack)) {
            return release(stack, player, hand, serverLevel);
        }
        // An occupied variant with no stored data is swapped for an empty nest.
        if (occupiedItem) {
            player.setItemInHand(hand, stack.transmuteCopy(Ghostworks.LUMA_NEST.get(), 1));
            player.sendSystemMessage(Component.literal("The Luma Nest is empty."));
            return InteractionResult.SUCCESS_SERVER;
        }

        // An empty nest acts as a recall for a Luma already in the world.
        FirstFaeEntity luma = findActiveLuma(serverLevel, player.getUUID());
        if (luma == null) {
            player.sendSystemMessage(Component.literal("No active Luma is bound to you."));
            return InteractionResult.SUCCESS_SERVER;
        }
        if (luma.summonNearOwner(serverLevel, player)) {
            player.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.45F, 1.55F);
            player.sendSystemMessage(Component.literal("Luma flutters back to your side."));
        } else {
            player.sendSystemMessage(Component.literal("Luma is too far away to answer right now."));
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    private static InteractionResult release(ItemStack stack, Player player,
                                             InteractionHand hand, ServerLevel level) {
        // A missing or unparsable owner clears the data in place; the variant stays, so on the
        // next use the occupiedItem branch turns it into an empty nest.
        UUID owner = getStoredOwner(stack);
        if (owner == null) {
            clearStoredLuma(stack);
            player.sendSystemMessage(Component.literal("The Luma Nest is empty."));
            return InteractionResult.SUCCESS_SERVER;
        }
        // Another player's nest is left untouched.
        if (!owner.equals(player.getUUID())) {
            player.sendSystemMessage(Component.literal("This Luma Nest is bound to another player."));
            return InteractionResult.SUCCESS_SERVER;
        }
        // Stops a second Luma from being released while one is still active.
        if (findActiveLuma(level, owner) != null) {
            player.sendSystemMessage(Component.literal("Your Luma is already out of her nest."));
            return InteractionResult.SUCCESS_SERVER;
        }

        FirstFaeEntity luma = Ghostworks.FIRST_FAE.get().create(level, EntitySpawnReason.MOB_SUMMONED);
        if (luma == null) {
            player.sendSystemMessage(Component.literal("The nest warms, but Luma does not emerge."));
            return InteractionResult.SUCCESS_SERVER;
        }
        luma.loadNestData(getStoredTag(stack));
        // If no spot is found the entity is never added, and the nest keeps its data.
        if (!placeNearPlayer(level, player, luma)) {
            player.sendSystemMessage(Component.literal("There is not enough room for Luma."));
            return InteractionResult.SUCCESS_SERVER;
        }
        // Binding happens before addFreshEntity so the Luma joins the world already owned.
        luma.bindToReplacingNestedLuma(player);
        level.addFreshEntity(luma);

        // transmuteCopy carries the custom data across, so the stored keys must be cleared on the
        // copy.
        ItemStack emptyNest = stack.transmuteCopy(Ghostworks.LUMA_NEST.get(), 1);
        clearStoredLuma(emptyNest);
        player.setItemInHand(hand, emptyNest);
        level.sendParticles(ParticleTypes.END_ROD, luma.getX(), luma.getY(0.6), luma.getZ(),
                24, 0.3, 0.22, 0.3, 0.04);
        player.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.55F, 1.75F);
        player.sendSystemMessage(Component.literal("Luma wakes inside a small ring of light."));
        return InteractionResult.SUCCESS_SERVER;
    }

    public static InteractionResult capture(ItemStack stack, Player player,
                                            InteractionHand hand, FirstFaeEntity luma) {
        // The checks run in this order before the side check, so their messages are sent even when
        // called on the client.
        if (hasStoredLuma(stack)) {
            player.sendSystemMessage(Component.literal("This Luma Nest already holds Luma."));
            return InteractionResult.SUCCESS_SERVER;
        }
        if (!luma.isOwnedBy(player)) {
            player.sendSystemMessage(Component.literal("Only Luma's owner can nest her."));
            return InteractionResult.SUCCESS_SERVER;
        }
        if (!luma.canBeNested()) {
            player.sendSystemMessage(Component.literal("Luma cannot hide while the End is calling."));
            return InteractionResult.SUCCESS_SERVER;
        }
        if (!(luma.level() instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }

        // The held stack is replaced by a single occupied nest carrying the saved data.
        ItemStack occupiedNest = stack.transmuteCopy(Ghostworks.LUMA_NEST_OCCUPIED.get(), 1);
        setStoredLuma(occupiedNest, luma);
        player.setItemInHand(hand, occupiedNest);
        serverLevel.sendParticles(ParticleTypes.END_ROD, luma.getX(), luma.getY(0.6), luma.getZ(),
                24, 0.3, 0.22, 0.3, 0.04);
        // The entity is discarded only after its data is written, so the Luma then lives only in
        // the nest.
        luma.discard();
        player.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.55F, 1.25F);
        player.sendSystemMessage(Component.literal("Luma curls up inside the nest."));
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Returns the first live, not removed match in the server's level order, or null when none is
     * found.
     */
    public static FirstFaeEntity findActiveLuma(ServerLevel level, UUID owner) {
        for (ServerLevel candidateLevel : level.getServer().getAllLevels()) {
            FirstFaeEntity luma = candidateLevel.getEntitiesOfClass(FirstFaeEntity.class, WORLD_SEARCH,
                    candidate -> candidate.isAlive() && !candidate.isRemoved()
                            && owner.equals(candidate.getOwnerUuid()))
                    .stream()
                    .findFirst()
                    .orElse(null);
            if (luma != null) {
                return luma;
            }
        }
        return null;
    }

    private static boolean placeNearPlayer(ServerLevel level, Player player, FirstFaeEntity luma) {
        // Twelve tries behind the player: the angle is yaw plus π offset by (attempt − 6) × 0.45
        // rad, the radius cycles 1.0, 1.45, 1.9, and tries 6 to 11 sit 0.35 higher; try 0 is 2.7
        // rad off at radius 1.0.
        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = player.getYRot() * ((float) Math.PI / 180.0f)
                    + Math.PI
                    + (attempt - 6) * 0.45;
            double radius = 1.0 + (attempt % 3) * 0.45;
            double x = player.getX() + Math.sin(angle) * radius;
            double y = player.getY() + player.getBbHeight() + 0.55 + (attempt / 6) * 0.35;
            double z = player.getZ() - Math.cos(angle) * radius;
            BlockPos blockPos = BlockPos.containing(x, y, z);
            // The entity is moved to each candidate so its bounding box is tested there; after a
            // failure it is left at the last candidate.
            luma.snapTo(x, y, z, player.getYRot(), 0.0F);
            if (level.getWorldBorder().isWithinBounds(blockPos)
                    && level.noCollision(luma, luma.getBoundingBox())) {
                luma.setDeltaMovement(Vec3.ZERO);
                return true;
            }
        }
        return false;
    }

    @Override
    public Component getName(ItemStack stack) {
        return hasStoredLuma(stack) || occupiedItem
                ? Component.translatable("item.ghostworks.luma_nest_occupied")
                : super.getName(stack);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return hasStoredLuma(stack) || super.isFoil(stack);
    }

    /**
     * A missing tag counts as empty.
     */
    private static boolean hasStoredLuma(ItemStack stack) {
        return getStoredTag(stack).getBoolean(STORED_TAG).orElse(false);
    }

    private static void setStoredLuma(ItemStack stack, FirstFaeEntity luma) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putBoolean(STORED_TAG, true);
            // The owner is written only when known; without it, release clears the nest.
            if (luma.getOwnerUuid() != null) {
                tag.putString(OWNER_TAG, luma.getOwnerUuid().toString());
            }
            luma.saveNestData(tag);
        });
    }

    private static void clearStoredLuma(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.remove(STORED_TAG);
            tag.remove(OWNER_TAG);
            // Extra keys are removed along with the two item keys, with QuestStage and
            // QuestProgress for branches 0, 1 and 2, so an emptied nest carries no leftover Luma
            // data.
            tag.remove("OwnerUuid");
            tag.remove("QuestBranchVersion");
            for (int branch = 0; branch < 3; branch++) {
                tag.remove("QuestStage" + branch);
                tag.remove("QuestProgress" + branch);
            }
            tag.remove("WitherDefeated");
            tag.remove("WardenDefeated");
            tag.remove("EverbloomDefeated");
            tag.remove("DemonSlayerDefeated");
            tag.remove("VengefulFaeDefeated");
            tag.remove("VoidstalkerDefeated");
            tag.remove("EnderDragonDefeated");
            tag.remove("ElderGuardianDefeated");
        });
    }

    private static UUID getStoredOwner(ItemStack stack) {
        // Blank or malformed text yields null.
        String value = getStoredTag(stack).getStringOr(OWNER_TAG, "");
        if (value.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * copyTag returns a copy, so writes must go through CustomData.update.
     */
    private static CompoundTag getStoredTag(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }
}
