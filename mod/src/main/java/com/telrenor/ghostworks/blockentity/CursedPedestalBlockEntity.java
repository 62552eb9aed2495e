/*
 * Holds one item on a pedestal and advances it each time a mob kill is credited, changing or
 * awakening it when its counter reaches a threshold. creditMobKill picks a branch by the type of
 * the held item. Each branch updates counters stored on the item stack, sends chat lines with
 * particles and sounds when thresholds are crossed, and ends with setChangedAndSync so the change
 * is saved and pushed to clients. getProgress and getProgressMax read the same per-item data for
 * display. The awakenedSandaiWaiting flag links the Holy Sword conversion to the later boss phase
 * and is saved with the inventory.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.item.ColossalRootHammerItem;
import com.telrenor.ghostworks.item.CursedCrowItem;
import com.telrenor.ghostworks.item.SoulStickItem;
import com.telrenor.ghostworks.menu.CursedPedestalMenu;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity for the cursed pedestal, which also serves as the MenuProvider that opens
 * CursedPedestalMenu on this instance.
 */
public class CursedPedestalBlockEntity extends BlockEntity implements MenuProvider {
    public static final int SWORD_SLOT = 0;
    public static final int HOLY_KILLS_REQUIRED = 1000;
    public static final int SANDAI_BOSS_KILLS_REQUIRED = 1500;
    public static final int CURSED_BONUS_MAX = 7;
    public static final int SOUL_STICK_KILLS_REQUIRED = 200;
    /**
     * Sandai warning thresholds. The Holy Sword phase counts from 0 up to 1000, so the warnings
     * from 100 to 950 fire then. The awakened Sandai phase runs from 1000 to 1500, so the warnings
     * from 1100 to 1425 fire then.
     */
    private static final int SANDAI_WHISPER_WARNING_KILLS = 100;
    private static final int SANDAI_MORE_WARNING_KILLS = 200;
    private static final int SANDAI_TASTE_WARNING_KILLS = 350;
    private static final int SANDAI_HUNGER_WARNING_KILLS = 500;
    private static final int SANDAI_POWER_WARNING_KILLS = 640;
    private static final int SANDAI_BLOOD_WARNING_KILLS = 800;
    private static final int SANDAI_HANDS_WARNING_KILLS = 950;
    private static final int SANDAI_AWAKENED_HUNGER_WARNING_KILLS = 1100;
    private static final int SANDAI_DESPAIR_WARNING_KILLS = 1200;
    private static final int SANDAI_CLAIM_WARNING_KILLS = 1325;
    private static final int SANDAI_FINAL_WARNING_KILLS = 1425;

    /**
     * Set to true only when a Holy Sword turns into Sandai. It gates the Sandai branch of
     * creditMobKill and is cleared when the slot stops holding a pedestal-awakened Sandai or when
     * the boss spawns.
     */
    private boolean awakenedSandaiWaiting;

    /**
     * A one-slot inventory. Inserts through the handler are limited to the items accepted by
     * isPedestalSword.
     */
    private final ItemStackHandler items = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return isPedestalSword(stack);
        }

        @Override
        protected void onContentsChanged(int slot) {
            ItemStack stack = getStackInSlot(SWORD_SLOT);
            // Any slot change that leaves something other than a pedestal-awakened Sandai drops
            // the waiting flag, so the boss phase cannot resume with a different item.
            if (!stack.is(Ghostworks.SANDAI_KITETSU.get()) || !Ghostworks.isPedestalAwakenedSandai(stack)) {
                awakenedSandaiWaiting = false;
            }
            setChangedAndSync();
        }
    };

    public CursedPedestalBlockEntity(BlockPos pos, BlockState blockState) {
        super(Ghostworks.CURSED_PEDESTAL_BE.get(), pos, blockState);
    }

    public ItemStackHandler getItems() {
        return items;
    }

    /**
     * Returns the current counter for the held item. It pairs with getProgressMax, which gives the
     * matching upper bound. For the crow, the value jumps to 10 once its lives reach 10; below
     * that it reports offering kills.
     */
    public int getProgress() {
        ItemStack stack = items.getStackInSlot(SWORD_SLOT);
        if (stack.is(Ghostworks.HOLLOW_CHORUS_STICK.get())) {
            return SoulStickItem.getSouls(stack);
        }
        if (stack.is(Ghostworks.CURSED_CROW_ITEM.get())) {
            return CursedCrowItem.getLives(stack) >= 10
                    ? 10
                    : CursedCrowItem.getOfferingKills(stack);
        }
        if (stack.is(Ghostworks.COLOSSAL_ROOT_HAMMER.get())) {
            return ColossalRootHammerItem.getPedestalKills(stack);
        }
        if (stack.is(Ghostworks.CURSED_SWORD.get())) {
            return Ghostworks.getCursedSwordBonus(stack);
        }
        if (stack.is(Ghostworks.HOLY_SWORD.get())) {
            return Ghostworks.getHolySwordKills(stack);
        }
        if (stack.is(Ghostworks.SANDAI_KITETSU.get()) && Ghostworks.isPedestalAwakenedSandai(stack)) {
            // Floored at 1000, so a freshly awakened Sandai reports 1000 of 1500 instead of
            // restarting from zero.
            return Math.max(HOLY_KILLS_REQUIRED, Ghostworks.getHolySwordKills(stack));
        }
        return 0;
    }

    public int getProgressMax() {
        ItemStack stack = items.getStackInSlot(SWORD_SLOT);
        if (stack.is(Ghostworks.HOLLOW_CHORUS_STICK.get())) {
            return SOUL_STICK_KILLS_REQUIRED;
        }
        if (stack.is(Ghostworks.CURSED_CROW_ITEM.get())) {
            return 10;
        }
        if (stack.is(Ghostworks.COLOSSAL_ROOT_HAMMER.get())) {
            return 256;
        }
        if (stack.is(Ghostworks.CURSED_SWORD.get())) {
            return CURSED_BONUS_MAX;
        }
        if (stack.is(Ghostworks.HOLY_SWORD.get())) {
            return HOLY_KILLS_REQUIRED;
        }
        if (stack.is(Ghostworks.SANDAI_KITETSU.get()) && Ghostworks.isPedestalAwakenedSandai(stack)) {
            return SANDAI_BOSS_KILLS_REQUIRED;
        }
        // An empty slot, or an item with no progress (such as a non-awakened Sandai), reports 0 of
        // 1, which keeps the maximum nonzero.
        return 1;
    }

    public boolean hasSword() {
        return !items.getStackInSlot(SWORD_SLOT).isEmpty();
    }

    /**
     * Only the first branch that matches the held item runs. An awakened Sandai progresses only
     * while awakenedSandaiWaiting is set, and any other item gets no credit at all.
     */
    public void creditMobKill(Player player) {
        ItemStack stack = items.getStackInSlot(SWORD_SLOT);
        if (stack.is(Ghostworks.HOLLOW_CHORUS_STICK.get())) {
            creditSoulStickKill(player, stack);
        } else if (stack.is(Ghostworks.CURSED_CROW_ITEM.get())) {
            // The kill is recorded on the crow whether or not a life is restored. The message is
            // sent only when creditPedestalKill reports true, but the sync always runs.
            if (CursedCrowItem.creditPedestalKill(stack)) {
                sendCrowLifeMessage(player, stack);
            }
            setChangedAndSync();
        } else if (stack.is(Ghostworks.COLOSSAL_ROOT_HAMMER.get())) {
            creditRootHammerKill(player, stack);
        } else if (stack.is(Ghostworks.CURSED_SWORD.get())) {
            // The bonus rises by one per kill and is capped at 7. Later kills keep it at 7 but
            // still sync.
            Ghostworks.setCursedSwordBonus(stack, Math.min(CURSED_BONUS_MAX, Ghostworks.getCursedSwordBonus(stack) + 1));
            setChangedAndSync();
        } else if (stack.is(Ghostworks.HOLY_SWORD.get())) {
            // Example: at 999 kills, the next kill gives 1000. No warning sits at 1000, so the
            // conversion below runs without a warning.
            int previousKills = Ghostworks.getHolySwordKills(stack);
            int kills = previousKills + 1;
            sendSandaiWarnings(player, previousKills, kills);
            if (kills >= HOLY_KILLS_REQUIRED) {
                // The Sandai is a new stack. Besides its awakened mark, only the kill count, set
                // to 1000, comes across from the Holy Sword.
                ItemStack sandai = new ItemStack(Ghostworks.SANDAI_KITETSU.get());
                Ghostworks.markPedestalAwakenedSandai(sandai);
                Ghostworks.setHolySwordKills(sandai, HOLY_KILLS_REQUIRED);
                sendSandaiMessage(player, "The Holy Sword doth crack. Sandai Kitetsu awakeneth.", 1.0F, 0.42F);
                // The flag must be set before setStackInSlot. That call triggers
                // onContentsChanged, which keeps the flag only because the new stack is already
                // marked as awakened.
                awakenedSandaiWaiting = true;
                items.setStackInSlot(SWORD_SLOT, sandai);
            } else {
                Ghostworks.setHolySwordKills(stack, kills);
            }
            setChangedAndSync();
        } else if (awakenedSandaiWaiting && Ghostworks.isPedestalAwakenedSandai(stack)) {
            // Counting resumes from at least 1000 and is capped at 1500. Example: a kill at 1499
            // gives 1500 and tries to spawn the boss. If the spawn returns false, the count stays
            // at 1500 and every later kill tries again.
            int previousKills = Math.max(HOLY_KILLS_REQUIRED, Ghostworks.getHolySwordKills(stack));
            int kills = Math.min(SANDAI_BOSS_KILLS_REQUIRED, previousKills + 1);
            sendSandaiWarnings(player, previousKills, kills);
            Ghostworks.setHolySwordKills(stack, kills);
            if (kills >= SANDAI_BOSS_KILLS_REQUIRED && level instanceof ServerLevel serverLevel
                    && Ghostworks.spawnDemonSlayerBoss(serverLevel, worldPosition)) {
                awakenedSandaiWaiting = false;
                // Emptying the slot consumes the Sandai once the boss has spawned. The
                // onContentsChanged call it triggers finds the flag already false.
                items.setStackInSlot(SWORD_SLOT, ItemStack.EMPTY);
            }
            setChangedAndSync();
        }
    }

    /**
     * Souls are capped at 200, with messages at 50, 100 and 150. At 200 the slot is replaced by a
     * soul-attuned stick. That item no longer matches this branch, so the conversion happens only
     * once.
     */
    private void creditSoulStickKill(Player player, ItemStack stick) {
        int previous = SoulStickItem.getSouls(stick);
        int souls = Math.min(SOUL_STICK_KILLS_REQUIRED, previous + 1);
        SoulStickItem.setSouls(stick, souls);

        if (crossed(previous, souls, 50)) {
            sendSoulStickMessage(player, "The hollow wood begins to remember every passing soul.", 0.82F);
        }
        if (crossed(previous, souls, 100)) {
            sendSoulStickMessage(player, "A distant lantern answers the chorus within the wood.", 0.96F);
        }
        if (crossed(previous, souls, 150)) {
            sendSoulStickMessage(player, "The path between lights is almost bound.", 1.08F);
        }
        if (souls >= SOUL_STICK_KILLS_REQUIRED) {
            ItemStack attuned = new ItemStack(Ghostworks.SOUL_ATTUNED_STICK.get());
            items.setStackInSlot(SWORD_SLOT, attuned);
            sendSoulStickMessage(player, "Two hundred souls kindle the wood. The stick is Soul-attuned.", 1.30F);
        }
        setChangedAndSync();
    }

    /**
     * Shared message helper. The chat line always goes to the player, while the particles and
     * chime, centred 1.15 blocks above the pedestal, are produced only on a server level.
     */
    private void sendSoulStickMessage(Player player, String message, float pitch) {
        player.sendSystemMessage(Component.literal("Hollow Chorus: " + message).withStyle(ChatFormatting.AQUA));
        if (level instanceof ServerLevel serverLevel) {
            double x = worldPosition.getX() + 0.5;
            double y = worldPosition.getY() + 1.15;
            double z = worldPosition.getZ() + 0.5;
            serverLevel.sendParticles(ParticleTypes.SOUL, x, y, z, 20, 0.28, 0.34, 0.28, 0.022);
            serverLevel.sendParticles(ParticleTypes.END_ROD, x, y, z, 10, 0.20, 0.28, 0.20, 0.014);
            serverLevel.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.9F, pitch);
        }
    }

    /**
     * Once Vein Seeking is awakened, the hammer stops counting. Otherwise kills are capped at 256,
     * with messages at 64, 128 and 192. Example: 255 becomes 256, the hammer awakens, and the
     * early return blocks any later kill.
     */
    private void creditRootHammerKill(Player player, ItemStack hammer) {
        if (ColossalRootHammerItem.isVeinSeekingAwakened(hammer)) {
            return;
        }

        int previousKills = ColossalRootHammerItem.getPedestalKills(hammer);
        int kills = Math.min(256, previousKills + 1);
        ColossalRootHammerItem.setPedestalKills(hammer, kills);

        if (crossed(previousKills, kills, 64)) {
            sendRootHammerMessage(player, "The roots taste the first offering. Stone beginneth to whisper.", 0.72F);
        }
        if (crossed(previousKills, kills, 128)) {
            sendRootHammerMessage(player, "The buried veins reveal their paths. Continue the feeding.", 0.82F);
        }
        if (crossed(previousKills, kills, 192)) {
            sendRootHammerMessage(player, "The hammer straineth against its mortal limit.", 0.92F);
        }
        if (kills >= 256) {
            ColossalRootHammerItem.awakenVeinSeeking(hammer);
            sendRootHammerMessage(player, "Vein Seeking awakeneth! Sixty-four kindred blocks shall answer one blow.", 1.15F);
        }
        setChangedAndSync();
    }

    private void sendRootHammerMessage(Player player, String message, float pitch) {
        player.sendSystemMessage(Component.literal("Colossal Root Hammer: " + message).withStyle(ChatFormatting.DARK_GREEN));
        if (level instanceof ServerLevel serverLevel) {
            double x = worldPosition.getX() + 0.5;
            double y = worldPosition.getY() + 1.15;
            double z = worldPosition.getZ() + 0.5;
            serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER, x, y, z, 24, 0.32, 0.35, 0.32, 0.025);
            serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL, x, y, z, 18, 0.26, 0.28, 0.26, 0.020);
            // The sound is chosen at call time. Because awakenVeinSeeking runs before the final
            // message, that message plays the beacon sound, while the 64, 128 and 192 messages
            // play the enchanting table sound.
            serverLevel.playSound(null, worldPosition,
                    ColossalRootHammerItem.isVeinSeekingAwakened(items.getStackInSlot(SWORD_SLOT))
                            ? SoundEvents.BEACON_ACTIVATE
                            : SoundEvents.ENCHANTMENT_TABLE_USE,
                    SoundSource.BLOCKS, 1.0F, pitch);
        }
    }

    /**
     * The translated message receives the crow's current lives and a fixed maximum of 10 as its
     * two arguments.
     */
    private void sendCrowLifeMessage(Player player, ItemStack crow) {
        player.sendSystemMessage(Component.translatable(
                        "message.ghostworks.cursed_crow_life_restored",
                        CursedCrowItem.getLives(crow),
                        10)
                .withStyle(ChatFormatting.DARK_PURPLE));
        if (level instanceof ServerLevel serverLevel) {
            double x = worldPosition.getX() + 0.5;
            double y = worldPosition.getY() + 1.15;
            double z = worldPosition.getZ() + 0.5;
            serverLevel.sendParticles(ParticleTypes.SOUL, x, y, z, 24, 0.30, 0.35, 0.30, 0.025);
            serverLevel.sendParticles(ParticleTypes.SMOKE, x, y, z, 12, 0.22, 0.28, 0.22, 0.015);
            serverLevel.playSound(null, worldPosition, SoundEvents.PHANTOM_FLAP, SoundSource.BLOCKS, 0.9F, 1.45F);
        }
    }

    /**
     * Each threshold is checked on its own with crossed. Since every caller advances the count by
     * exactly one, at most one warning fires per kill.
     */
    private void sendSandaiWarnings(Player player, int previousKills, int kills) {
        if (crossed(previousKills, kills, SANDAI_WHISPER_WARNING_KILLS)) {
            sendSandaiMessage(player, "I hear each life fall. Feed me, bearer.", 0.55F, 0.62F);
        }
        if (crossed(previousKills, kills, SANDAI_MORE_WARNING_KILLS)) {
            sendSandaiMessage(player, "More... thou hast scarcely begun.", 0.65F, 0.55F);
        }
        if (crossed(previousKills, kills, SANDAI_TASTE_WARNING_KILLS)) {
            sendSandaiMessage(player, "Their fear hath a pleasing taste. Bring me another.", 0.70F, 0.52F);
        }
        if (crossed(previousKills, kills, SANDAI_HUNGER_WARNING_KILLS)) {
            sendSandaiMessage(player, "Why dost thou pause? My hunger knoweth no patience.", 0.75F, 0.50F);
        }
        if (crossed(previousKills, kills, SANDAI_POWER_WARNING_KILLS)) {
            sendSandaiMessage(player, "At last... I feel the power stirring.", 0.75F, 0.48F);
        }
        if (crossed(previousKills, kills, SANDAI_BLOOD_WARNING_KILLS)) {
            sendSandaiMessage(player, "The holy shell weakeneth. Soon, thou shalt behold my edge.", 0.85F, 0.45F);
        }
        if (crossed(previousKills, kills, SANDAI_HANDS_WARNING_KILLS)) {
            sendSandaiMessage(player, "Thinkest thou thy hands can hold my power?", 0.90F, 0.42F);
        }
        if (crossed(previousKills, kills, SANDAI_AWAKENED_HUNGER_WARNING_KILLS)) {
            sendSandaiMessage(player, "I am awake, yet still thou leavest me starving.", 0.95F, 0.40F);
        }
        if (crossed(previousKills, kills, SANDAI_DESPAIR_WARNING_KILLS)) {
            sendSandaiMessage(player, "A little longer, bearer, and thou shalt know true despair.", 1.00F, 0.36F);
        }
        if (crossed(previousKills, kills, SANDAI_CLAIM_WARNING_KILLS)) {
            sendSandaiMessage(player, "Thy will groweth faint. Good. Let mine take its place.", 1.05F, 0.33F);
        }
        if (crossed(previousKills, kills, SANDAI_FINAL_WARNING_KILLS)) {
            sendSandaiMessage(player, "One final feast. Then neither flesh nor steel shall bind me.", 1.15F, 0.28F);
        }
    }

    /**
     * True only when this step moves from below the threshold to at or above it. Example:
     * crossed(99, 100, 100) is true and crossed(100, 101, 100) is false, so a count held at a cap
     * never fires twice.
     */
    private static boolean crossed(int previousKills, int kills, int threshold) {
        return previousKills < threshold && kills >= threshold;
    }

    private void sendSandaiMessage(Player player, String message, float volume, float pitch) {
        player.sendSystemMessage(Component.literal("Sandai Kitetsu: " + message).withStyle(ChatFormatting.DARK_RED));
        if (level instanceof ServerLevel serverLevel) {
            double x = worldPosition.getX() + 0.5;
            double y = worldPosition.getY() + 1.15;
            double z = worldPosition.getZ() + 0.5;
            serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, y, z, 18, 0.22, 0.28, 0.22, 0.020);
            serverLevel.sendParticles(ParticleTypes.SMOKE, x, y, z, 12, 0.18, 0.20, 0.18, 0.010);
            serverLevel.playSound(null, worldPosition, SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.BLOCKS, volume, pitch);
        }
    }

    /**
     * Used as the handler's insert filter. Any Sandai is accepted, but a non-awakened one earns no
     * kill credit and shows 0 of 1.
     */
    public static boolean isPedestalSword(ItemStack stack) {
        return stack.is(Ghostworks.HOLLOW_CHORUS_STICK.get())
                || stack.is(Ghostworks.CURSED_SWORD.get())
                || stack.is(Ghostworks.HOLY_SWORD.get())
                || stack.is(Ghostworks.SANDAI_KITETSU.get())
                || stack.is(Ghostworks.COLOSSAL_ROOT_HAMMER.get())
                || stack.is(Ghostworks.CURSED_CROW_ITEM.get());
    }

    /**
     * Drops the held item before the block is removed, so it is not lost with the block entity.
     */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        dropContents();
    }

    /**
     * Runs only on the server with a level present. The item drops at the block position, and the
     * slot is then emptied so a second call drops nothing.
     */
    public void dropContents() {
        if (level == null || level.isClientSide()) {
            return;
        }
        ItemStack stack = items.getStackInSlot(SWORD_SLOT);
        if (!stack.isEmpty()) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack);
            items.setStackInSlot(SWORD_SLOT, ItemStack.EMPTY);
        }
    }

    /**
     * Marks the block entity for saving. On the server it sends a block update with flags 3
     * (neighbours and clients), which makes clients request the update packet below.
     */
    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ghostworks.cursed_pedestal");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new CursedPedestalMenu(containerId, playerInventory, this);
    }

    /**
     * Saves the waiting flag and the inventory under "Items". On load, a missing flag reads as
     * false and a missing "Items" child leaves the inventory unchanged.
     */
    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putBoolean("AwakenedSandaiWaiting", awakenedSandaiWaiting);
        items.serialize(output.child("Items"));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        awakenedSandaiWaiting = input.getBooleanOr("AwakenedSandaiWaiting", false);
        input.child("Items").ifPresent(items::deserialize);
    }

	/**
	 * The client receives the same custom data that saveAdditional writes, including the held
	 * item, so its progress display matches the server.
	 */
	@Nullable
	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		return saveCustomOnly(registries);
	}
}
