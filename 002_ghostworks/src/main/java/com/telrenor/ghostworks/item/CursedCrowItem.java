/*
 * Summonable guardian whose charges, called lives, live in the stack's custom data. Using the item
 * spawns a crow entity above the player, unless one already guards them nearby, and spends a life
 * outside creative. creditPedestalKill builds up an offering counter, and each full count of 10
 * restores one life, up to 10. The durability bar shows remaining lives.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.CursedCrowEntity;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public final class CursedCrowItem extends Item {
    public static final int MAX_LIVES = 10;
    public static final int KILLS_PER_LIFE = 10;

    /**
     * 200 ticks, which is ten seconds at the normal 20 ticks per second, passed to guardPlayer.
     */
    private static final int SUMMON_DURATION_TICKS = 20 * 10;
    /**
     * This tag falls back to MAX_LIVES in getLives, so a fresh stack without the tag starts with
     * full lives.
     */
    private static final String LIVES_TAG = "CrowLives";
    private static final String OFFERING_KILLS_TAG = "CrowOfferingKills";

    public CursedCrowItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Checked on both sides so that an empty crow fails on the client too; only the server
        // sends the message and sound.
        if (getLives(stack) <= 0) {
            if (!level.isClientSide()) {
                player.sendSystemMessage(Component.translatable("message.ghostworks.cursed_crow_empty"));
                level.playSound(null, player.blockPosition(), SoundEvents.STONE_HIT, SoundSource.PLAYERS, 0.55F, 0.55F);
            }
            return InteractionResult.FAIL;
        }

        // The client reports success without doing anything; all spawning happens on the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.FAIL;
        }

        // Searches a box 48 blocks beyond the player's bounding box for crows whose isGuardianFor
        // matches this player, which allows one active guardian per player in range.
        boolean alreadyActive = !serverLevel.getEntitiesOfClass(
                CursedCrowEntity.class,
                player.getBoundingBox().inflate(48.0D),
                nearbyCrow -> nearbyCrow.isGuardianFor(player)).isEmpty();
        if (alreadyActive) {
            player.sendSystemMessage(Component.translatable("message.ghostworks.cursed_crow_active"));
            return InteractionResult.FAIL;
        }

        // Creation can return null, in which case nothing is spent.
        CursedCrowEntity crow = Ghostworks.CURSED_CROW.get().create(serverLevel, EntitySpawnReason.EVENT);
        if (crow == null) {
            return InteractionResult.FAIL;
        }

        crow.snapTo(player.getX(), player.getEyeY() + 0.35D, player.getZ(), player.getYRot(), -35.0F);
        crow.guardPlayer(player, SUMMON_DURATION_TICKS);
        crow.setDeltaMovement(0.0D, 0.7D, 0.0D);
        // If the level refuses the entity, it is discarded and no life or cooldown is spent.
        if (!serverLevel.addFreshEntity(crow)) {
            crow.discard();
            return InteractionResult.FAIL;
        }

        // Creative use never consumes a life.
        if (!player.getAbilities().instabuild) {
            setLives(stack, getLives(stack) - 1);
        }
        player.getCooldowns().addCooldown(stack, 20);
        serverLevel.sendParticles(ParticleTypes.SOUL, player.getX(), player.getEyeY(), player.getZ(), 22, 0.28D, 0.35D, 0.28D, 0.035D);
        serverLevel.sendParticles(ParticleTypes.POOF, player.getX(), player.getEyeY(), player.getZ(), 12, 0.22D, 0.30D, 0.22D, 0.04D);
        serverLevel.playSound(null, player.blockPosition(), SoundEvents.PHANTOM_FLAP, SoundSource.PLAYERS, 0.9F, 1.40F);
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return true;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Rounds 13 pixels scaled by lives out of 10; 7 lives give 9.1, shown as 9, and 0 lives
        // give an empty bar.
        return Math.round(13.0F * getLives(stack) / MAX_LIVES);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return 0x74258F;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("tooltip.ghostworks.cursed_crow_lives", getLives(stack), MAX_LIVES).withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.accept(Component.translatable("tooltip.ghostworks.cursed_crow_offering", getOfferingKills(stack), KILLS_PER_LIFE).withStyle(ChatFormatting.DARK_RED));
        tooltip.accept(Component.translatable("tooltip.ghostworks.cursed_crow_use").withStyle(ChatFormatting.GRAY));
    }

    public static int getLives(ItemStack stack) {
        return getInt(stack, LIVES_TAG, MAX_LIVES, 0, MAX_LIVES);
    }

    /**
     * Clamps to 0..10. Reaching full lives clears any partial offering progress so it does not
     * carry over.
     */
    public static void setLives(ItemStack stack, int lives) {
        setInt(stack, LIVES_TAG, Math.clamp(lives, 0, MAX_LIVES));
        if (getLives(stack) >= MAX_LIVES) {
            setOfferingKills(stack, 0);
        }
    }

    public static int getOfferingKills(ItemStack stack) {
        // Clamped to 0..9, so a read count never reaches KILLS_PER_LIFE; a missing tag reads as 0.
        return getInt(stack, OFFERING_KILLS_TAG, 0, 0, KILLS_PER_LIFE - 1);
    }

    public static void setOfferingKills(ItemStack stack, int kills) {
        setInt(stack, OFFERING_KILLS_TAG, Math.clamp(kills, 0, KILLS_PER_LIFE - 1));
    }

    /**
     * Returns true only when a life was restored. At full lives the counter is cleared and the
     * kill is ignored. Otherwise a stored 9 plus this kill makes 10: the counter resets and lives
     * rise by one.
     */
    public static boolean creditPedestalKill(ItemStack stack) {
        int lives = getLives(stack);
        if (lives >= MAX_LIVES) {
            setOfferingKills(stack, 0);
            return false;
        }

        int kills = getOfferingKills(stack) + 1;
        if (kills >= KILLS_PER_LIFE) {
            setInt(stack, OFFERING_KILLS_TAG, 0);
            setLives(stack, lives + 1);
            return true;
        }

        setOfferingKills(stack, kills);
        return false;
    }

    /**
     * Reads from a copy of the custom data, uses the fallback when the key is absent, then clamps
     * into the given range.
     */
    private static int getInt(ItemStack stack, String key, int fallback, int minimum, int maximum) {
        int value = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getInt(key).orElse(fallback);
        return Math.clamp(value, minimum, maximum);
    }

    /**
     * Stores the value unclamped; every caller clamps first.
     */
    private static void setInt(ItemStack stack, String key, int value) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(key, value));
    }
}
