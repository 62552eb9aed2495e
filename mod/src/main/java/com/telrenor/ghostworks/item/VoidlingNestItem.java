/*
 * Stores a single owned Voidling Hatchling inside an item and releases it again. capture saves the
 * owner UUID and mode as strings in the stack's custom data, swaps the held stack for the occupied
 * nest item and discards the entity. use reverses this on the server: only the stored owner can
 * release it, and it needs a free, in-border spot near the player. After a release the held stack
 * becomes a plain nest with the tags removed. The occupied look (name, glint) follows either the
 * stored data or the occupiedItem flag, so an occupied-variant stack with no data is turned back
 * into a plain nest on use.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.VoidlingHatchlingEntity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class VoidlingNestItem extends Item {
    private static final String OWNER_TAG = "VoidlingOwner";
    private static final String MODE_TAG = "VoidlingMode";
    /**
     * True for the occupied-nest item variant; used by use and getName to treat that variant as
     * occupied even without stored data.
     */
    private final boolean occupiedItem;

    public VoidlingNestItem(Properties properties, boolean occupiedItem) {
        super(properties);
        this.occupiedItem = occupiedItem;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Stored means a non-blank owner string, valid UUID or not; an unparseable value is
        // handled below.
        if (!hasStoredHatchling(stack)) {
            // The occupied variant without data is converted on the server only; a plain empty
            // nest passes the click on.
            if (this.occupiedItem && level instanceof ServerLevel) {
                player.setItemInHand(hand, stack.transmuteCopy(Ghostworks.VOIDLING_NEST.get(), 1));
                player.sendSystemMessage(Component.literal("The nest is empty."));
                return InteractionResult.SUCCESS_SERVER;
            }
            return InteractionResult.PASS;
        }

        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }

        UUID owner = getStoredOwner(stack);
        // Reached when the owner string is present but not a valid UUID; clearing it lets the next
        // use treat the nest as empty.
        if (owner == null) {
            clearStoredHatchling(stack);
            player.sendSystemMessage(Component.literal("The nest is empty."));
            return InteractionResult.SUCCESS_SERVER;
        }

        // A non-owner gets only a message; the nest and its data stay unchanged.
        if (!owner.equals(player.getUUID())) {
            player.sendSystemMessage(Component.literal("This nest is bound to another owner."));
            return InteractionResult.SUCCESS_SERVER;
        }

        VoidlingHatchlingEntity hatchling = Ghostworks.VOIDLING_HATCHLING.get().create(serverLevel, EntitySpawnReason.MOB_SUMMONED);
        if (hatchling == null) {
            player.sendSystemMessage(Component.literal("The nest stirs, but nothing emerges."));
            return InteractionResult.SUCCESS_SERVER;
        }

        hatchling.setOwnerUUID(owner);
        // A missing mode tag reads as PASSIVE via getStoredMode.
        hatchling.setMode(VoidlingHatchlingEntity.Mode.byName(getStoredMode(stack)));
        // On failure the created hatchling is never added to the level and the nest keeps its
        // stored data, so the player can retry elsewhere.
        if (!placeNearPlayer(serverLevel, player, hatchling)) {
            player.sendSystemMessage(Component.literal("There is not enough room for the Voidling Hatchling."));
            return InteractionResult.SUCCESS_SERVER;
        }
        serverLevel.addFreshEntity(hatchling);

        // transmuteCopy carries the stack's components over, so the stored tags must be removed
        // from the copy explicitly.
        ItemStack emptyNest = stack.transmuteCopy(Ghostworks.VOIDLING_NEST.get(), 1);
        clearStoredHatchling(emptyNest);
        player.setItemInHand(hand, emptyNest);
        serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL, hatchling.getX(), hatchling.getY(0.6), hatchling.getZ(), 24, 0.35, 0.25, 0.35, 0.05);
        player.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.65f, 1.25f);
        player.sendSystemMessage(Component.literal("Your Voidling Hatchling emerges from the nest."));
        return InteractionResult.SUCCESS_SERVER;
    }

    public static InteractionResult capture(ItemStack stack, Player player, InteractionHand hand, VoidlingHatchlingEntity hatchling) {
        // Checked first so an occupied nest never overwrites one stored hatchling with another.
        if (hasStoredHatchling(stack)) {
            player.sendSystemMessage(Component.literal("This nest already holds a Voidling Hatchling."));
            return InteractionResult.SUCCESS_SERVER;
        }

        UUID owner = hatchling.getOwnerUUID();
        if (owner == null || !owner.equals(player.getUUID())) {
            player.sendSystemMessage(Component.literal("Only the owner can nest this Voidling Hatchling."));
            return InteractionResult.SUCCESS_SERVER;
        }

        // The client stops here with success, so only the server changes the stack and discards
        // the entity.
        if (!(hatchling.level() instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }

        ItemStack occupiedNest = stack.transmuteCopy(Ghostworks.VOIDLING_NEST_OCCUPIED.get(), 1);
        // The mode is saved by enum name, matching the byName lookup used when releasing.
        setStoredHatchling(occupiedNest, owner, hatchling.getMode().name());
        player.setItemInHand(hand, occupiedNest);
        serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL, hatchling.getX(), hatchling.getY(0.6), hatchling.getZ(), 24, 0.35, 0.25, 0.35, 0.05);
        hatchling.discard();
        player.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.65f, 0.85f);
        player.sendSystemMessage(Component.literal("Your Voidling Hatchling curls up inside the nest."));
        return InteractionResult.SUCCESS_SERVER;
    }

    // Tries spots behind and above the player, fanning out in angle, radius and height.
    private static boolean placeNearPlayer(ServerLevel level, Player player, VoidlingHatchlingEntity hatchling) {
        // Twelve candidates; the first spot that is inside the world border and collision-free
        // wins.
        for (int attempt = 0; attempt < 12; attempt++) {
            // Angle is the player's yaw plus π, turned by (attempt - 6) × 0.45 rad: attempt 0 is
            // -2.7 rad off, attempt 6 has no offset, attempt 11 is +2.25 rad.
            double angle = (player.getYRot() * Mth.DEG_TO_RAD) + Math.PI + ((attempt - 6) * 0.45);
            // Radius cycles 1.0, 1.45, 1.9 blocks.
            double radius = 1.0 + (attempt % 3) * 0.45;
            double x = player.getX() + Math.sin(angle) * radius;
            // Starts one block above the player's head, and attempts 6 to 11 (attempt / 6 = 1) sit
            // another 0.6 higher.
            double y = player.getY() + player.getBbHeight() + 1.0 + (attempt / 6) * 0.6;
            // Example: yaw 0 at attempt 6 gives angle π, so x offset sin π × 1.0 = 0 and z offset
            // -cos π × 1.0 = +1.0, at y = player Y + height + 1.6.
            double z = player.getZ() - Math.cos(angle) * radius;
            BlockPos pos = BlockPos.containing(x, y, z);
            // Moving the entity first updates its bounding box, which the collision test then
            // reads.
            hatchling.snapTo(x, y, z, player.getYRot(), 0.0f);
            if (level.getWorldBorder().isWithinBounds(pos) && level.noCollision(hatchling, hatchling.getBoundingBox())) {
                hatchling.setDeltaMovement(Vec3.ZERO);
                return true;
            }
        }
        // The hatchling is left at the last tried spot; callers must not add it to the level.
        return false;
    }

    @Override
    public net.minecraft.network.chat.Component getName(ItemStack stack) {
        return hasStoredHatchling(stack) || this.occupiedItem
                ? Component.translatable("item.ghostworks.voidling_nest_occupied")
                : super.getName(stack);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return hasStoredHatchling(stack) || super.isFoil(stack);
    }

    private static boolean hasStoredHatchling(ItemStack stack) {
        // Absent tags read as the empty default, which counts as not stored.
        return !getStoredTag(stack).getStringOr(OWNER_TAG, "").isBlank();
    }

    private static void setStoredHatchling(ItemStack stack, UUID owner, String mode) {
        net.minecraft.world.item.component.CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putString(OWNER_TAG, owner.toString());
            tag.putString(MODE_TAG, mode);
        });
    }

    private static void clearStoredHatchling(ItemStack stack) {
        net.minecraft.world.item.component.CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.remove(OWNER_TAG);
            tag.remove(MODE_TAG);
        });
    }

    private static UUID getStoredOwner(ItemStack stack) {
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

    private static String getStoredMode(ItemStack stack) {
        return getStoredTag(stack).getStringOr(MODE_TAG, VoidlingHatchlingEntity.Mode.PASSIVE.name());
    }

    private static CompoundTag getStoredTag(ItemStack stack) {
        // Reads go through copyTag, while writes go through CustomData.update in the setters.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
    }
}
