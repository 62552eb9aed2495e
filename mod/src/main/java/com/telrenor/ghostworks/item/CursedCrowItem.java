/*
 * Lets a player spend a life stored on the item stack to summon a guardian crow, and restores
 * lives from pedestal kills passed to creditPedestalKill. Lives and banked kills are two integers
 * in the stack's custom data. The getters clamp them on read, lives to 0..MAX_LIVES and kills to
 * 0..KILLS_PER_LIFE-1, and the setters clamp on write. use checks lives on both sides, then on the
 * server rejects a second crow and spawns and launches the new one, and only after that charges
 * the life and sets the cooldown. The durability bar and tooltip read the same stored lives.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.CursePressure;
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

/**
 * Summons a guardian crow for the player. Each summon costs one life; every
 * {@link #KILLS_PER_LIFE} pedestal kills restore one life, up to {@link #MAX_LIVES}.
 */
public final class CursedCrowItem extends Item {
    /**
     * 200 ticks, ten seconds at 20 ticks per second, passed to guardPlayer as the guard time.
     */
    private static final int SUMMON_DURATION_TICKS = 20 * 10;
    private static final String LIVES_TAG = "CrowLives";
    private static final String OFFERING_KILLS_TAG = "CrowOfferingKills";

    public static final int MAX_LIVES = 10;
    public static final int KILLS_PER_LIFE = 10;

    public CursedCrowItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // This check runs on both client and server, so an empty crow fails on both. The message
        // and stone sound are produced only on the server.
        if (getLives(stack) <= 0) {
            if (!level.isClientSide()) {
                player.sendSystemMessage(Component.translatable("message.ghostworks.cursed_crow_empty"));
                level.playSound(null, player.blockPosition(), SoundEvents.STONE_HIT, SoundSource.PLAYERS, 0.55F, 0.55F);
            }
            return InteractionResult.FAIL;
        }

        // The client reports success without spawning anything, so the spawn, the life charge and
        // the effects happen only on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.FAIL;

        // One crow per player at a time — reject duplicate summons.
        boolean alreadyActive = !serverLevel.getEntitiesOfClass(
                CursedCrowEntity.class,
                player.getBoundingBox().inflate(48.0D),
                crow -> crow.isGuardianFor(player))
                .isEmpty();
        // The search box is the player's bounding box grown by 48 blocks on every side, so only
        // guardian crows within that range count as active.
        if (alreadyActive) {
            player.sendSystemMessage(Component.translatable("message.ghostworks.cursed_crow_active"));
            return InteractionResult.FAIL;
        }

        CursedCrowEntity crow = Ghostworks.CURSED_CROW.get().create(serverLevel, EntitySpawnReason.EVENT);
        // A null from create is treated as a failed summon, and no life is spent.
        if (crow == null) return InteractionResult.FAIL;

        // Launch near the player's face with a steep initial ascent.
        crow.snapTo(player.getX(), player.getEyeY() + 0.35D, player.getZ(), player.getYRot(), -35.0F);
        crow.guardPlayer(player, SUMMON_DURATION_TICKS);
        crow.setDeltaMovement(0.0D, 0.70D, 0.0D);

        // A rejected entity is discarded before the life, cooldown and effects are applied, so a
        // failed spawn costs nothing.
        if (!serverLevel.addFreshEntity(crow)) {
            crow.discard();
            return InteractionResult.FAIL;
        }

        // A player in creative build mode summons without losing a life, but CursePressure.used
        // and the 20-tick cooldown still run.
        if (!player.getAbilities().instabuild) {
            setLives(stack, getLives(stack) - 1);
        }
        CursePressure.used(player, stack);
        player.getCooldowns().addCooldown(stack, 20);

        serverLevel.sendParticles(ParticleTypes.SOUL, player.getX(), player.getEyeY(), player.getZ(), 22, 0.28D, 0.35D, 0.28D, 0.035D);
        serverLevel.sendParticles(ParticleTypes.POOF, player.getX(), player.getEyeY(), player.getZ(), 12, 0.22D, 0.30D, 0.22D, 0.04D);
        serverLevel.playSound(null, player.blockPosition(), SoundEvents.PHANTOM_FLAP, SoundSource.PLAYERS, 0.9F, 1.4F);
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return true;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Maps lives onto the 13-pixel bar. 7 lives gives round(13*7/10) = round(9.1) = 9, 10
        // lives fills all 13, and 0 leaves it empty.
        return Math.round(13.0F * getLives(stack) / (float) MAX_LIVES);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return 0x74258F;
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            TooltipDisplay tooltipDisplay,
            Consumer<Component> tooltipAdder,
            TooltipFlag tooltipFlag
    ) {
        tooltipAdder.accept(Component.translatable("tooltip.ghostworks.cursed_crow_lives", getLives(stack), MAX_LIVES).withStyle(ChatFormatting.DARK_PURPLE));
        tooltipAdder.accept(Component.translatable("tooltip.ghostworks.cursed_crow_offering", getOfferingKills(stack), KILLS_PER_LIFE).withStyle(ChatFormatting.DARK_RED));
        tooltipAdder.accept(Component.translatable("tooltip.ghostworks.cursed_crow_use").withStyle(ChatFormatting.GRAY));
    }

    public static int getLives(ItemStack stack) {
        // A stack with no stored value reports MAX_LIVES, so a fresh crow starts full.
        return getInt(stack, LIVES_TAG, MAX_LIVES, 0, MAX_LIVES);
    }

    public static void setLives(ItemStack stack, int lives) {
        setInt(stack, LIVES_TAG, Math.clamp(lives, 0, MAX_LIVES));
        // Reaching the cap clears any banked kills.
        if (getLives(stack) >= MAX_LIVES) setOfferingKills(stack, 0);
    }

    public static int getOfferingKills(ItemStack stack) {
        // Defaults to 0 and never reads above 9, because the tenth kill is turned into a life
        // instead of being stored.
        return getInt(stack, OFFERING_KILLS_TAG, 0, 0, KILLS_PER_LIFE - 1);
    }

    public static void setOfferingKills(ItemStack stack, int kills) {
        setInt(stack, OFFERING_KILLS_TAG, Math.clamp(kills, 0, KILLS_PER_LIFE - 1));
    }

    /**
     * Credit one pedestal kill to this crow. Returns true when the kill count reaches
     * {@link #KILLS_PER_LIFE} and a life is restored. At full lives the count is cleared
     * and nothing is credited.
     */
    public static boolean creditPedestalKill(ItemStack stack) {
        int lives = getLives(stack);
        // At full lives no progress is banked, so kills cannot pile up while there is nothing to
        // restore.
        if (lives >= MAX_LIVES) {
            setOfferingKills(stack, 0);
            return false;
        }
        // Example: with 4 lives and 9 banked kills, kills becomes 10, so the counter resets to 0,
        // lives become 5 and true is returned. With 4 lives and 3 kills the count just becomes 4.
        int kills = getOfferingKills(stack) + 1;
        if (kills >= KILLS_PER_LIFE) {
            setInt(stack, OFFERING_KILLS_TAG, 0);
            setLives(stack, lives + 1);
            return true;
        }
        setOfferingKills(stack, kills);
        return false;
    }

    private static int getInt(ItemStack stack, String key, int fallback, int min, int max) {
        // Reads from a copy of the tag, so a missing component or key gives the fallback, which is
        // then clamped like any stored value.
        int value = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag()
                .getInt(key)
                .orElse(fallback);
        return Math.clamp(value, min, max);
    }

    private static void setInt(ItemStack stack, String key, int value) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(key, value));
    }
}
