/*
 * A nine-slot crafting grid (slots 0-8) is matched against the forge recipes, and the result is
 * shown as a preview in slot 9. A craft cannot start until three runes have each been charged, one
 * click at a time, up to a randomly chosen target. Grid edits, recipe reloads and the public
 * actions all go through findRecipe, which caches the matched recipe per recipe-map instance and
 * rescans only after a grid change. While crafting, serverTick counts progress up to craftTime and
 * then calls finishCraft. finishCraft rechecks the match, takes one item from each matched slot
 * and marks slot 9 as a real output; taking that item frees the forge. Server-side changes are
 * saved and pushed to clients as block updates.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.menu.CursedForgeMenu;
import com.telrenor.ghostworks.recipe.CursedForgeRecipeData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class CursedForgeBlockEntity extends BlockEntity implements MenuProvider {
    public static final int GRID_START = 0;
    public static final int GRID_SLOTS = 9;
    /**
     * Slot 9 holds a preview until outputReady is true, and only then a real item.
     */
    public static final int OUTPUT_SLOT = 9;
    public static final int CRAFT_TIME = 200;
    public static final int TYPE_NONE = 0;
    /**
     * Type values are compared with recipe.type(); anything other than TYPE_HOLY gets the cursed
     * sounds and particles.
     */
    public static final int TYPE_CURSED = 1;
    public static final int TYPE_HOLY = 2;
    public static final int RUNE_COUNT = 3;
    /**
     * Each rune target is drawn from 4 to 8 inclusive.
     */
    private static final int MIN_RUNE_CLICKS = 4;
    private static final int MAX_RUNE_CLICKS = 8;

    /**
     * isItemValid only lets items into grid slots, and no slot passes while a craft runs.
     */
    private final ItemStackHandler items = new ItemStackHandler(10) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return slot >= GRID_START && slot < GRID_SLOTS && !crafting;
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Any grid edit invalidates the cached match, so the next findRecipe rescans.
            if (slot < GRID_SLOTS) {
                recipeDirty = true;
            }
            // Writes from setOutputPreview and clearOutputPreview are suppressed here, because
            // updatePreview itself writes slot 9 and would otherwise re-enter this handler.
            if (!suppressPreviewUpdate && level != null && !level.isClientSide()) {
                // Changing the grid between crafts discards rune progress, so the charge always
                // belongs to the grid it was earned on.
                if (slot >= GRID_START && slot < GRID_SLOTS && !crafting && !outputReady) {
                    resetAttunement();
                }
                // Taking the finished result frees the forge for the next craft
                if (slot == OUTPUT_SLOT && outputReady && items.getStackInSlot(OUTPUT_SLOT).isEmpty()) {
                    outputReady = false;
                    resetAttunement();
                }
                updatePreview();
            }
            // This still runs during suppressed writes, so every slot change is marked for saving
            // and synced.
            setChangedAndSync();
        }
    };

    /**
     * A null value means no recipe matches; it is valid only while recipeDirty is false and
     * cachedRecipeMap is the current map.
     */
    private RecipeHolder<CursedForgeRecipeData.ForgeRecipe> cachedRecipe;
    /**
     * Compared by identity, so a recipe reload that installs a new map is detected in serverTick
     * and findRecipe.
     */
    private RecipeMap cachedRecipeMap;
    private boolean recipeDirty = true;
    /**
     * Holds the recipe id chosen at start, so finishCraft can abort if the grid now matches a
     * different recipe.
     */
    private Identifier activeRecipe;
    private int craftTime = CRAFT_TIME;
    private boolean crafting;
    private boolean outputReady;
    private int progress;
    private int craftType;
    private final int[] runeCharge = new int[RUNE_COUNT];
    /**
     * A target of 0 means the runes are not set up yet; initializeAttunement fills it and
     * isAttuned treats it as unfinished.
     */
    private final int[] runeTarget = new int[RUNE_COUNT];
    private boolean suppressPreviewUpdate;

    public CursedForgeBlockEntity(BlockPos pos, BlockState blockState) {
        super(Ghostworks.CURSED_FORGE_BE.get(), pos, blockState);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, CursedForgeBlockEntity blockEntity) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (!blockEntity.crafting) {
            // Recipes were reloaded: recompute the preview against the new recipe map
            if (!blockEntity.outputReady && blockEntity.cachedRecipeMap != serverLevel.recipeAccess().recipeMap()) {
                // cachedRecipeMap is null right after a load, so saved rune progress survives the
                // first tick instead of being wiped.
                if (blockEntity.cachedRecipeMap != null) {
                    blockEntity.resetAttunement();
                }
                blockEntity.updatePreview();
                blockEntity.setChangedAndSync();
            }
            return;
        }
        blockEntity.progress++;
        // Working particles appear every 8 ticks, e.g. 25 bursts over a 200-tick craft.
        if (blockEntity.progress % 8 == 0) {
            blockEntity.emitWorkingParticles(serverLevel);
        }
        // The craft finishes on the tick progress reaches craftTime, so a progress value loaded at
        // the limit finishes on the next tick.
        if (blockEntity.progress >= blockEntity.craftTime) {
            blockEntity.finishCraft(serverLevel);
        } else {
            // Mid-craft ticks only mark the block for saving; no block update is sent each tick.
            blockEntity.setChanged();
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

    public int getCraftTime() {
        return craftTime;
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

    public boolean canStartCraft() {
        return !crafting && !outputReady && findRecipe() != null && isAttuned();
    }

    public boolean hasRecipeToAttune() {
        return !crafting && !outputReady && findRecipe() != null;
    }

    public int getRuneCharge(int rune) {
        return validRune(rune) ? runeCharge[rune] : 0;
    }

    /**
     * Out-of-range runes are ignored, and negative values are stored as 0.
     */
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
     * Adds one charge to a rune and returns false if the forge has no pending recipe or the rune
     * is already full.
     */
    public boolean chargeRune(Player player, int rune) {
        if (!(level instanceof ServerLevel serverLevel) || !validRune(rune) || !hasRecipeToAttune()) {
            return false;
        }
        // This makes sure targets exist before the comparison, e.g. when the first click comes
        // after a reset.
        initializeAttunement(serverLevel);
        if (runeCharge[rune] >= runeTarget[rune]) {
            return false;
        }
        runeCharge[rune]++;
        // Pitch rises with the rune index and with fill; for rune 1 at 3 of 6 it is 0.8 + 0.22 +
        // 0.04 = 1.06.
        float pitch = 0.8F + rune * 0.22F + 0.08F * runeCharge[rune] / runeTarget[rune];
        serverLevel.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.35F, pitch);
        emitRuneParticles(serverLevel, rune, runeCharge[rune] >= runeTarget[rune]);
        setChangedAndSync();
        return true;
    }

    /**
     * Returns EMPTY on the client, where findRecipe has no recipes.
     */
    public ItemStack getRecipePreview() {
        CursedForgeRecipeData.ForgeRecipe recipe = findRecipe();
        return recipe == null ? ItemStack.EMPTY : recipe.result();
    }

    public boolean startCraft(Player player) {
        if (!(level instanceof ServerLevel serverLevel) || !canStartCraft()) {
            return false;
        }
        CursedForgeRecipeData.ForgeRecipe recipe = findRecipe();
        if (recipe == null) {
            return false;
        }
        // cachedRecipe is non-null here because findRecipe just returned a recipe from it.
        activeRecipe = cachedRecipe.id().identifier();
        craftTime = recipe.craftTicks();
        crafting = true;
        outputReady = false;
        progress = 0;
        craftType = recipe.type();
        // The output slot shows the result during the craft, but dropContents skips it until
        // outputReady is set.
        setOutputPreview(recipe.result());
        serverLevel.playSound(null, worldPosition, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 0.75F,
                recipe.type() == TYPE_HOLY ? 1.35F : 0.65F);
        serverLevel.playSound(null, worldPosition, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.35F, 0.8F);
        setChangedAndSync();
        return true;
    }

    private void finishCraft(ServerLevel serverLevel) {
        CursedForgeRecipeData.ForgeRecipe recipe = findRecipe();
        // The craft aborts if nothing matches, a different recipe matches than the one started, or
        // slot 9 no longer holds exactly the result.
        if (recipe == null || activeRecipe != null && !activeRecipe.equals(cachedRecipe.id().identifier())
                || !ItemStack.matches(recipe.result(), items.getStackInSlot(OUTPUT_SLOT))) {
            cancelCraft(serverLevel);
            return;
        }
        // match.slots() lists the grid slots the recipe uses, and one item is taken from each.
        CursedForgeRecipeData.Match match = recipe.match(readGrid());
        if (match == null) {
            cancelCraft(serverLevel);
            return;
        }
        for (int slot : match.slots()) {
            items.getStackInSlot(slot).shrink(1);
        }
        // shrink edits the stacks in place without going through onContentsChanged, so the cache
        // is invalidated by hand.
        recipeDirty = true;
        setOutputPreview(recipe.result());
        // From here on, slot 9 is a real item that drops on removal, and emptying it resets the
        // forge through onContentsChanged.
        outputReady = true;
        activeRecipe = null;
        crafting = false;
        progress = 0;
        craftType = recipe.type();
        // Each craft needs fresh charging.
        resetAttunement();
        serverLevel.playSound(null, worldPosition,
                recipe.type() == TYPE_HOLY ? SoundEvents.BEACON_ACTIVATE : SoundEvents.WITHER_AMBIENT,
                SoundSource.BLOCKS, 0.55F, recipe.type() == TYPE_HOLY ? 1.4F : 0.7F);
        serverLevel.playSound(null, worldPosition, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.45F, 1.0F);
        emitFinishParticles(serverLevel, recipe.type());
        setChangedAndSync();
    }

    /**
     * Aborts the craft and clears the preview, so no item is produced and the grid keeps its
     * items.
     */
    private void cancelCraft(ServerLevel serverLevel) {
        activeRecipe = null;
        crafting = false;
        outputReady = false;
        progress = 0;
        craftType = TYPE_NONE;
        resetAttunement();
        clearOutputPreview();
        serverLevel.playSound(null, worldPosition, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.4F, 0.7F);
        setChangedAndSync();
    }

    private void updatePreview() {
        // Skipped while crafting or holding a finished output, so the preview never overwrites
        // those contents in slot 9.
        if (level == null || level.isClientSide() || crafting || outputReady) {
            return;
        }
        CursedForgeRecipeData.ForgeRecipe recipe = findRecipe();
        if (recipe == null) {
            clearOutputPreview();
            craftType = TYPE_NONE;
            resetAttunement();
        } else {
            setOutputPreview(recipe.result());
            craftType = recipe.type();
            if (level instanceof ServerLevel serverLevel) {
                // Only fills targets that are 0, so charges already made on this recipe are kept.
                initializeAttunement(serverLevel);
            }
        }
    }

    public void prepareForMenu() {
        updatePreview();
        setChangedAndSync();
    }

    private void initializeAttunement(ServerLevel serverLevel) {
        for (int rune = 0; rune < RUNE_COUNT; rune++) {
            if (runeTarget[rune] <= 0) {
                // nextInt(5) returns 0-4, giving targets of 4 to 8.
                runeTarget[rune] = MIN_RUNE_CLICKS + serverLevel.getRandom().nextInt(MAX_RUNE_CLICKS - MIN_RUNE_CLICKS + 1);
                runeCharge[rune] = 0;
            }
        }
    }

    private boolean isAttuned() {
        for (int rune = 0; rune < RUNE_COUNT; rune++) {
            // A rune with no target counts as uncharged, so a forge that was never set up cannot
            // start.
            if (runeTarget[rune] <= 0 || runeCharge[rune] < runeTarget[rune]) {
                return false;
            }
        }
        return true;
    }

    private void resetAttunement() {
        for (int rune = 0; rune < RUNE_COUNT; rune++) {
            runeCharge[rune] = 0;
            runeTarget[rune] = 0;
        }
    }

    private static boolean validRune(int rune) {
        return rune >= 0 && rune < RUNE_COUNT;
    }

    // Writes to the output slot without triggering the preview/attunement logic in onContentsChanged
    private void setOutputPreview(ItemStack stack) {
        suppressPreviewUpdate = true;
        items.setStackInSlot(OUTPUT_SLOT, stack);
        suppressPreviewUpdate = false;
    }

    /**
     * Uses the same suppressed write as setOutputPreview, for emptying slot 9.
     */
    private void clearOutputPreview() {
        suppressPreviewUpdate = true;
        items.setStackInSlot(OUTPUT_SLOT, ItemStack.EMPTY);
        suppressPreviewUpdate = false;
    }

    private CursedForgeRecipeData.ForgeRecipe findRecipe() {
        // Recipes are only looked up on the server; the client always gets null.
        if (!(level instanceof ServerLevel serverLevel)) {
            return null;
        }
        RecipeMap map = serverLevel.recipeAccess().recipeMap();
        if (!recipeDirty && cachedRecipeMap == map) {
            return cachedRecipe == null ? null : cachedRecipe.value();
        }
        ItemStack[] grid = readGrid();
        // The first recipe whose match is non-null wins, so overlapping recipes are resolved by
        // list order.
        cachedRecipe = CursedForgeRecipeData.recipes(serverLevel).stream()
                .filter(holder -> holder.value().match(grid) != null)
                .findFirst()
                .orElse(null);
        cachedRecipeMap = map;
        recipeDirty = false;
        return cachedRecipe == null ? null : cachedRecipe.value();
    }

    /**
     * Array index i is grid slot i, which is the layout that match and match.slots() use.
     */
    private ItemStack[] readGrid() {
        ItemStack[] grid = new ItemStack[GRID_SLOTS];
        for (int i = 0; i < GRID_SLOTS; i++) {
            grid[i] = items.getStackInSlot(i);
        }
        return grid;
    }

    private void emitWorkingParticles(ServerLevel serverLevel) {
        double x = worldPosition.getX() + 0.5;
        double y = worldPosition.getY() + 1.05;
        double z = worldPosition.getZ() + 0.5;
        // TYPE_NONE and TYPE_CURSED both take the dark branch.
        if (craftType == TYPE_HOLY) {
            serverLevel.sendParticles(new DustParticleOptions(0xF2C64D, 1.05F), x, y, z, 8, 0.38, 0.2, 0.38, 0.02);
            serverLevel.sendParticles(ParticleTypes.END_ROD, x, y + 0.08, z, 2, 0.28, 0.12, 0.28, 0.01);
        } else {
            serverLevel.sendParticles(new DustParticleOptions(0x1A061E, 1.05F), x, y, z, 8, 0.38, 0.2, 0.38, 0.02);
            serverLevel.sendParticles(ParticleTypes.SOUL, x, y + 0.08, z, 3, 0.28, 0.12, 0.28, 0.018);
        }
    }

    private void emitRuneParticles(ServerLevel serverLevel, int rune, boolean completed) {
        // Rune 2 and any higher index share the default colour.
        int color = switch (rune) {
            case 0 -> 0x45DCE8;
            case 1 -> 0x8B35B5;
            default -> 0xD25AA8;
        };
        double x = worldPosition.getX() + 0.5;
        double y = worldPosition.getY() + 0.9;
        double z = worldPosition.getZ() + 0.5;
        // A completed rune gets a larger, faster burst: 12 particles instead of 4.
        serverLevel.sendParticles(new DustParticleOptions(color, completed ? 1.25F : 0.8F),
                x, y, z, completed ? 12 : 4, 0.3, 0.16, 0.3, completed ? 0.035 : 0.012);
        if (completed) {
            serverLevel.sendParticles(ParticleTypes.ENCHANT, x, y + 0.1, z, 8, 0.35, 0.2, 0.35, 0.15);
        }
    }

    private void emitFinishParticles(ServerLevel serverLevel, int type) {
        double x = worldPosition.getX() + 0.5;
        double y = worldPosition.getY() + 1.08;
        double z = worldPosition.getZ() + 0.5;
        if (type == TYPE_HOLY) {
            serverLevel.sendParticles(new DustParticleOptions(0xF6D66B, 1.35F), x, y, z, 34, 0.45, 0.25, 0.45, 0.045);
            serverLevel.sendParticles(ParticleTypes.END_ROD, x, y, z, 14, 0.35, 0.2, 0.35, 0.035);
        } else {
            serverLevel.sendParticles(new DustParticleOptions(0x0D0610, 1.25F), x, y, z, 34, 0.45, 0.25, 0.45, 0.045);
            serverLevel.sendParticles(ParticleTypes.SOUL, x, y, z, 18, 0.35, 0.2, 0.35, 0.04);
            serverLevel.sendParticles(ParticleTypes.SMOKE, x, y, z, 18, 0.38, 0.2, 0.38, 0.035);
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        dropContents();
    }

    public void dropContents() {
        if (level == null || level.isClientSide()) {
            return;
        }
        // Setting each slot to EMPTY after dropping it means a repeated call drops nothing twice.
        for (int slot = 0; slot < items.getSlots(); slot++) {
            // The output slot only holds a real item once the craft is finished
            if (slot == OUTPUT_SLOT && !outputReady) {
                continue;
            }
            ItemStack stack = items.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack);
                items.setStackInSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            // Flag 3 notifies neighbours and sends the change to clients, which then receive
            // getUpdatePacket.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ghostworks.cursed_forge");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new CursedForgeMenu(containerId, playerInventory, this);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        items.serialize(output.child("Items"));
        output.putBoolean("Crafting", crafting);
        output.putBoolean("OutputReady", outputReady);
        output.putInt("Progress", progress);
        output.putInt("CraftTime", craftTime);
        // The key is omitted when no craft is active, and loadAdditional turns a missing or blank
        // value back into null.
        if (activeRecipe != null) {
            output.putString("ActiveRecipe", activeRecipe.toString());
        }
        output.putInt("CraftType", craftType);
        for (int rune = 0; rune < RUNE_COUNT; rune++) {
            output.putInt("RuneCharge" + rune, runeCharge[rune]);
            output.putInt("RuneTarget" + rune, runeTarget[rune]);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("Items").ifPresent(items::deserialize);
        crafting = input.getBooleanOr("Crafting", false);
        outputReady = input.getBooleanOr("OutputReady", false);
        // Clamped so a bad save cannot produce a zero or huge craft time; e.g. saved Progress 250
        // with CraftTime 200 loads as 200.
        craftTime = Math.clamp(input.getIntOr("CraftTime", CRAFT_TIME), 1, Short.MAX_VALUE);
        progress = Math.clamp(input.getIntOr("Progress", 0), 0, craftTime);
        String recipeId = input.getStringOr("ActiveRecipe", "");
        activeRecipe = recipeId.isBlank() ? null : Identifier.tryParse(recipeId);
        // Clearing the cache forces a rescan, and the null map tells serverTick to keep the loaded
        // rune state.
        recipeDirty = true;
        cachedRecipeMap = null;
        cachedRecipe = null;
        craftType = input.getIntOr("CraftType", TYPE_NONE);
        for (int rune = 0; rune < RUNE_COUNT; rune++) {
            runeCharge[rune] = input.getIntOr("RuneCharge" + rune, 0);
            runeTarget[rune] = input.getIntOr("RuneTarget" + rune, 0);
        }
        // An idle forge's slot 9 held only a preview, so it is emptied here and rebuilt on the
        // next serverTick.
        if (!crafting && !outputReady && (level == null || !level.isClientSide())) {
            clearOutputPreview();
        }
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the same custom data that is saved, including items, progress and rune
        // state.
        return saveCustomOnly(registries);
    }
}
