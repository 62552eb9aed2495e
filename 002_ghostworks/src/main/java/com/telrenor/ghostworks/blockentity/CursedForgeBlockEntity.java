/*
 * Runs a timed crafting machine over nine grid slots and one output slot. While idle, a grid that
 * matches a recipe shows that recipe's result in the output slot as a preview and gives each of
 * three runes a random click target. Once every rune is charged, startCraft begins a craft that
 * serverTick advances until finishCraft takes one item from each matched slot and leaves the
 * result as a real output. The inventory's change callback resets the preview and the attunement,
 * and the suppress flag keeps the forge's own output writes from re-entering that callback. State
 * changes are marked dirty, pushed to clients as block updates, and saved and loaded with the
 * inventory.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.menu.CursedForgeMenu;
import com.telrenor.ghostworks.recipe.CursedForgeRecipeData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Forge that crafts from a 3x3 grid once all runes have been attuned.
 */
public class CursedForgeBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Slots 0–8 form the grid and slot 9 is the output; CRAFT_TIME is 200 ticks, ten seconds at
     * the standard 20 ticks per second.
     */
    public static final int GRID_START = 0;
    public static final int GRID_SLOTS = 9;
    public static final int OUTPUT_SLOT = 9;
    public static final int CRAFT_TIME = 20 * 10;
    /**
     * craftType holds a recipe's type(); only TYPE_HOLY changes sounds and particles, and every
     * other value takes the non-holy branch.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_CURSED = 1;
    public static final int TYPE_HOLY = 2;
    public static final int RUNE_COUNT = 3;

    /**
     * Inclusive bounds for a rune's random target: nextInt(8 - 4 + 1) yields 0–4, so targets fall
     * between 4 and 8 clicks.
     */
    private static final int MIN_RUNE_CLICKS = 4;
    private static final int MAX_RUNE_CLICKS = 8;

    private final ItemStackHandler items = new ItemStackHandler(10) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Only grid slots accept inserted items, and none of them while a craft runs; the
            // forge fills the output slot itself.
            return slot >= GRID_START && slot < GRID_START + GRID_SLOTS && !crafting;
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Skipped while the forge writes its own output preview, so those writes neither reset
            // attunement nor recompute the preview; setChangedAndSync still runs in both cases.
            if (!suppressPreviewUpdate) {
                // Editing the grid while idle discards rune progress, so every change to the
                // ingredients has to be attuned again.
                if (slot >= GRID_START && slot < GRID_START + GRID_SLOTS && !crafting && !outputReady) {
                    resetAttunement();
                }
                // Taking the finished item returns the forge to idle, and updatePreview below then
                // previews the next recipe if the grid still matches one.
                if (slot == OUTPUT_SLOT && outputReady && items.getStackInSlot(OUTPUT_SLOT).isEmpty()) {
                    outputReady = false;
                    resetAttunement();
                }
                updatePreview();
            }
            setChangedAndSync();
        }
    };

    /**
     * Phase flags: idle when both are false, crafting while the timer runs, and outputReady while
     * a finished item waits in the output slot.
     */
    private boolean crafting;
    private boolean outputReady;
    private int progress;
    private int craftType;
    /**
     * runeCharge counts clicks per rune and runeTarget is the count needed; a target of 0 means
     * not yet rolled, which initializeAttunement uses as its cue to roll one.
     */
    private final int[] runeCharge = new int[RUNE_COUNT];
    private final int[] runeTarget = new int[RUNE_COUNT];
    private boolean suppressPreviewUpdate;

    public CursedForgeBlockEntity(BlockPos pos, BlockState blockState) {
        super(Ghostworks.CURSED_FORGE_BE.get(), pos, blockState);
    }

    /**
     * Does nothing on a client level. During a craft, each tick adds one to progress and emits
     * particles every eighth tick. At 200 the craft finishes; ticks before that sync so clients
     * can show progress.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, CursedForgeBlockEntity blockEntity) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        if (blockEntity.crafting) {
            blockEntity.progress++;
            if (blockEntity.progress % 8 == 0) {
                blockEntity.emitWorkingParticles(serverLevel);
            }
            if (blockEntity.progress >= CRAFT_TIME) {
                blockEntity.finishCraft(serverLevel);
            } else {
                blockEntity.setChangedAndSync();
            }
        }
    }

    public ItemStackHandler getItems() {
        return items;
    }

    public boolean isCrafting() {
        return crafting;
    }

    public boolean isOutputReady() {
        return outputReady;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getCraftType() {
        return craftType;
    }

    public void setCraftType(int craftType) {
        this.craftType = craftType;
    }

    /**
     * Both checks scan every recipe against the grid on each call; starting also needs all three
     * runes full.
     */
    public boolean canStartCraft() {
        return !crafting && !outputReady && findRecipe() != null && isAttuned();
    }

    public boolean hasRecipeToAttune() {
        return !crafting && !outputReady && findRecipe() != null;
    }

    /**
     * Out-of-range rune indices read as 0 and writes to them are ignored; the setters clamp
     * negative values to 0.
     */
    public int getRuneCharge(int rune) {
        return validRune(rune) ? runeCharge[rune] : 0;
    }

    public void setRuneCharge(int rune, int value) {
        if (validRune(rune)) {
            runeCharge[rune] = Math.max(0, value);
        }
    }

    public int getRuneTarget(int rune) {
        return validRune(rune) ? runeTarget[rune] : 0;
    }

    public void setRuneTarget(int rune, int value) {
        if (validRune(rune)) {
            runeTarget[rune] = Math.max(0, value);
        }
    }

    /**
     * Server-only. Targets are rolled first if missing, so the first click on a freshly matched
     * grid both rolls the targets and counts. Returns false once the rune is full. Pitch example:
     * rune 1 at 3 of 6 clicks gives 0.8 + 0.22 + 0.24 / 6 = 1.06; the divisor is at least 4 here.
     */
    public boolean chargeRune(Player player, int rune) {
        if (!(level instanceof ServerLevel serverLevel) || !validRune(rune) || !hasRecipeToAttune()) {
            return false;
        }

        initializeAttunement(serverLevel);

        if (runeCharge[rune] >= runeTarget[rune]) {
            return false;
        }

        runeCharge[rune]++;

        float pitch = 0.8F + rune * 0.22F + 0.08F * runeCharge[rune] / runeTarget[rune];
        serverLevel.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.35F, pitch);
        emitRuneParticles(serverLevel, rune, runeCharge[rune] >= runeTarget[rune]);
        setChangedAndSync();

        return true;
    }

    /**
     * Default instance of the matched recipe's output, or an empty stack when nothing matches.
     */
    public ItemStack getRecipePreview() {
        CursedForgeRecipeData.ForgeRecipe recipe = findRecipe();
        return recipe == null ? ItemStack.EMPTY : recipe.output().getDefaultInstance();
    }

    /**
     * The recipe is looked up again to read its type and output. During the craft the output slot
     * holds only a preview, and outputReady stays false so dropContents does not drop it.
     */
    public boolean startCraft(Player player) {
        if (!(level instanceof ServerLevel serverLevel) || !canStartCraft()) {
            return false;
        }

        CursedForgeRecipeData.ForgeRecipe recipe = findRecipe();
        if (recipe == null) {
            return false;
        }

        crafting = true;
        outputReady = false;
        progress = 0;
        craftType = recipe.type();
        setOutputPreview(recipe.output().getDefaultInstance());

        serverLevel.playSound(null, worldPosition, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 0.75F,
                recipe.type() == TYPE_HOLY ? 1.35F : 0.65F);
        serverLevel.playSound(null, worldPosition, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.35F, 0.8F);
        setChangedAndSync();

        return true;
    }

    /**
     * The grid is matched again on completion; if nothing matches any more, the craft is cancelled
     * and no ingredients are used.
     */
    private void finishCraft(ServerLevel serverLevel) {
        CursedForgeRecipeData.ForgeRecipe recipe = findRecipe();
        if (recipe == null) {
            cancelCraft(serverLevel);
            return;
        }

        CursedForgeRecipeData.Match match = recipe.match(readGrid());
        if (match == null) {
            cancelCraft(serverLevel);
            return;
        }

        // Each slot listed by the match loses one item.
        for (int slot : match.slots()) {
            items.getStackInSlot(slot).shrink(1);
        }

        // The output is rewritten under suppression, then outputReady is set so a player's removal
        // of it triggers the reset in onContentsChanged; clearing attunement makes the next craft
        // start from zero charge.
        setOutputPreview(recipe.output().getDefaultInstance());
        outputReady = true;
        crafting = false;
        progress = 0;
        craftType = recipe.type();
        resetAttunement();

        serverLevel.playSound(null, worldPosition,
                recipe.type() == TYPE_HOLY ? SoundEvents.BEACON_ACTIVATE : SoundEvents.WITHER_AMBIENT,
                SoundSource.BLOCKS, 0.55F, recipe.type() == TYPE_HOLY ? 1.4F : 0.7F);
        serverLevel.playSound(null, worldPosition, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.45F, 1.0F);
        emitFinishParticles(serverLevel, recipe.type());
        setChangedAndSync();
    }

    /**
     * Ends a craft with nothing consumed and nothing produced, clearing the preview and the rune
     * state.
     */
    private void cancelCraft(ServerLevel serverLevel) {
        crafting = false;
        outputReady = false;
        progress = 0;
        craftType = TYPE_NONE;
        resetAttunement();
        clearOutputPreview();
        serverLevel.playSound(null, worldPosition, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.4F, 0.7F);
        setChangedAndSync();
    }

    /**
     * Leaves the output alone while crafting or while a result waits. Otherwise it either previews
     * the first matching recipe and rolls rune targets (server only), or clears the preview, type
     * and runes. Only zero targets are rolled, so repeated calls keep existing targets, but a grid
     * edit resets them first and so brings fresh ones.
     */
    private void updatePreview() {
        if (crafting || outputReady) {
            return;
        }

        CursedForgeRecipeData.ForgeRecipe recipe = findRecipe();
        if (recipe == null) {
            clearOutputPreview();
            craftType = TYPE_NONE;
            resetAttunement();
        } else {
            setOutputPreview(recipe.output().getDefaultInstance());
            craftType = recipe.type();
            if (level instanceof ServerLevel serverLevel) {
                initializeAttunement(serverLevel);
            }
        }
    }

    /**
     * Refreshes the preview and pushes state to clients, so a menu opened on the forge sees
     * current data.
     */
    public void prepareForMenu() {
        updatePreview();
        setChangedAndSync();
    }

    /**
     * Gives each unrolled rune a target in 4–8 and zeroes its charge; runes that already have a
     * target keep both values.
     */
    private void initializeAttunement(ServerLevel serverLevel) {
        for (int i = 0; i < RUNE_COUNT; i++) {
            if (runeTarget[i] <= 0) {
                runeTarget[i] = MIN_RUNE_CLICKS + serverLevel.getRandom()
                        .nextInt(MAX_RUNE_CLICKS - MIN_RUNE_CLICKS + 1);
                runeCharge[i] = 0;
            }
        }
    }

    /**
     * An unrolled target counts as not attuned, so a craft cannot start before the runes have been
     * clicked.
     */
    private boolean isAttuned() {
        for (int i = 0; i < RUNE_COUNT; i++) {
            if (runeTarget[i] <= 0 || runeCharge[i] < runeTarget[i]) {
                return false;
            }
        }
        return true;
    }

    private void resetAttunement() {
        for (int i = 0; i < RUNE_COUNT; i++) {
            runeCharge[i] = 0;
            runeTarget[i] = 0;
        }
    }

    private static boolean validRune(int rune) {
        return rune >= 0 && rune < RUNE_COUNT;
    }

    /**
     * Raises the suppress flag around the write so onContentsChanged only marks and syncs.
     */
    private void setOutputPreview(ItemStack stack) {
        suppressPreviewUpdate = true;
        items.setStackInSlot(OUTPUT_SLOT, stack);
        suppressPreviewUpdate = false;
    }

    private void clearOutputPreview() {
        suppressPreviewUpdate = true;
        items.setStackInSlot(OUTPUT_SLOT, ItemStack.EMPTY);
        suppressPreviewUpdate = false;
    }

    /**
     * The first recipe in list order whose match is non-null wins; returns null when none match.
     */
    private CursedForgeRecipeData.ForgeRecipe findRecipe() {
        ItemStack[] grid = readGrid();
        for (CursedForgeRecipeData.ForgeRecipe recipe : recipes()) {
            if (recipe.match(grid) != null) {
                return recipe;
            }
        }
        return null;
    }

    private ItemStack[] readGrid() {
        ItemStack[] grid = new ItemStack[GRID_SLOTS];
        for (int i = 0; i < GRID_SLOTS; i++) {
            grid[i] = items.getStackInSlot(GRID_START + i);
        }
        return grid;
    }

    /**
     * Drawn just above the block's top face: dust plus end-rod particles for holy crafts, dust
     * plus soul particles for any other type.
     */
    private void emitWorkingParticles(ServerLevel serverLevel) {
        double x = worldPosition.getX() + 0.5D;
        double y = worldPosition.getY() + 1.05D;
        double z = worldPosition.getZ() + 0.5D;

        if (craftType == TYPE_HOLY) {
            serverLevel.sendParticles(new DustParticleOptions(0xF2C64D, 1.05F), x, y, z, 8, 0.38D, 0.20D, 0.38D,
                    0.02D);
            serverLevel.sendParticles(ParticleTypes.END_ROD, x, y + 0.08D, z, 2, 0.28D, 0.12D, 0.28D, 0.01D);
        } else {
            serverLevel.sendParticles(new DustParticleOptions(0x1A061E, 1.05F), x, y, z, 8, 0.38D, 0.20D, 0.38D,
                    0.02D);
            serverLevel.sendParticles(ParticleTypes.SOUL, x, y + 0.08D, z, 3, 0.28D, 0.12D, 0.28D, 0.018D);
        }
    }

    /**
     * Rune 0, rune 1 and every other index each get their own dust color; a completing click gives
     * a larger, faster burst plus enchant particles.
     */
    private void emitRuneParticles(ServerLevel serverLevel, int rune, boolean completed) {
        int color = switch (rune) {
            case 0 -> 0x45DCE8;
            case 1 -> 0x8B35B5;
            default -> 0xD25AA8;
        };
        double x = worldPosition.getX() + 0.5D;
        double y = worldPosition.getY() + 0.90D;
        double z = worldPosition.getZ() + 0.5D;

        serverLevel.sendParticles(new DustParticleOptions(color, completed ? 1.25F : 0.80F), x, y, z,
                completed ? 12 : 4, 0.30D, 0.16D, 0.30D, completed ? 0.035D : 0.012D);

        if (completed) {
            serverLevel.sendParticles(ParticleTypes.ENCHANT, x, y + 0.10D, z, 8, 0.35D, 0.20D, 0.35D, 0.15D);
        }
    }

    /**
     * Larger burst for a finished craft, split by holy and any other type in the same way as the
     * working particles.
     */
    private void emitFinishParticles(ServerLevel serverLevel, int type) {
        double x = worldPosition.getX() + 0.5D;
        double y = worldPosition.getY() + 1.08D;
        double z = worldPosition.getZ() + 0.5D;

        if (type == TYPE_HOLY) {
            serverLevel.sendParticles(new DustParticleOptions(0xF6D66B, 1.35F), x, y, z, 34, 0.45D, 0.25D, 0.45D,
                    0.045D);
            serverLevel.sendParticles(ParticleTypes.END_ROD, x, y, z, 14, 0.35D, 0.20D, 0.35D, 0.035D);
        } else {
            serverLevel.sendParticles(new DustParticleOptions(0x0D0610, 1.25F), x, y, z, 34, 0.45D, 0.25D, 0.45D,
                    0.045D);
            serverLevel.sendParticles(ParticleTypes.SOUL, x, y, z, 18, 0.35D, 0.20D, 0.35D, 0.04D);
            serverLevel.sendParticles(ParticleTypes.SMOKE, x, y, z, 18, 0.38D, 0.20D, 0.38D, 0.035D);
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Empties the forge into the world when its block is removed.
        dropContents();
    }

    /**
     * Server-only. Grid stacks and a finished output are dropped at the block's corner
     * coordinates.
     */
    public void dropContents() {
        if (level == null || level.isClientSide()) {
            return;
        }

        for (int i = 0; i < items.getSlots(); i++) {
            // The output slot only holds a real item once a craft has finished.
            if (i == OUTPUT_SLOT && !outputReady) {
                continue;
            }
            ItemStack stack = items.getStackInSlot(i);
            if (!stack.isEmpty()) {
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                        stack);
                // Clearing the slot goes through onContentsChanged; for a finished output, this
                // also clears outputReady and attunement.
                items.setStackInSlot(i, ItemStack.EMPTY);
            }
        }
    }

    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            // Flag 3 updates neighbours and sends the change to clients, which then receive the
            // packet from getUpdatePacket.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ghostworks.cursed_forge");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new CursedForgeMenu(containerId, playerInventory, this);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        // Each rune is stored under its own indexed keys, RuneCharge0 to RuneCharge2 and
        // RuneTarget0 to RuneTarget2.
        super.saveAdditional(output);
        items.serialize(output.child("Items"));
        output.putBoolean("Crafting", crafting);
        output.putBoolean("OutputReady", outputReady);
        output.putInt("Progress", progress);
        output.putInt("CraftType", craftType);
        for (int i = 0; i < RUNE_COUNT; i++) {
            output.putInt("RuneCharge" + i, runeCharge[i]);
            output.putInt("RuneTarget" + i, runeTarget[i]);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        // Missing keys fall back to idle defaults.
        super.loadAdditional(input);
        input.child("Items").ifPresent(items::deserialize);
        crafting = input.getBooleanOr("Crafting", false);
        outputReady = input.getBooleanOr("OutputReady", false);
        progress = input.getIntOr("Progress", 0);
        craftType = input.getIntOr("CraftType", TYPE_NONE);
        for (int i = 0; i < RUNE_COUNT; i++) {
            runeCharge[i] = input.getIntOr("RuneCharge" + i, 0);
            runeTarget[i] = input.getIntOr("RuneTarget" + i, 0);
        }
        // When idle, the output slot only held a preview, so it is cleared rather than restored as
        // a real item.
        if (!crafting && !outputReady) {
            clearOutputPreview();
        }
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // Sends the tag from getUpdateTag, so clients receive the saved fields: inventory, flags,
        // progress, type and runes.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    private static List<CursedForgeRecipeData.ForgeRecipe> recipes() {
        return CursedForgeRecipeData.recipes();
    }
}
