/*
 * Runs a held item's transmutation screen, where a dust slot and a flower slot feed recipes chosen
 * by menu button ids. A draw button with id DRAW_BUTTON_BASE plus a recipe's selection id spends
 * that recipe's dust and one flower per click and gives the player one converted flower. The
 * failed-glyph button, on the server, spends one dust and hurts the player, at most once per 10
 * ticks. Both ingredients sit in a container owned by the menu and are handed back to the player
 * on close. The player inventory slots refuse to pick up the held item stack.
 */
package com.telrenor.ghostworks.menu;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class PixieBotanicaMenu extends AbstractContainerMenu {
    /**
     * A draw button's id is this base plus a recipe's selection id; the failed-glyph id sits one
     * below the base, clear of any draw button with a nonnegative selection id.
     */
    public static final int DRAW_BUTTON_BASE = 100_000_000;
    public static final int FAILED_GLYPH_BUTTON = 99_999_999;
    public static final int DUST_SLOT = 0;
    public static final int FLOWER_SLOT = 1;

    /**
     * Menu indices are 0 for dust, 1 for the flower, 2-28 for the main inventory and 29-37 for the
     * hotbar; end bounds are exclusive.
     */
    private static final int BOTANICA_SLOT_END = 2;
    private static final int PLAYER_INVENTORY_START = 2;
    private static final int PLAYER_INVENTORY_END = 29;
    private static final int HOTBAR_END = 38;

    private final Player player;
    private final InteractionHand hand;
    /**
     * These ingredients are not stored on the held item; removed() returns them to the player.
     */
    private final SimpleContainer ingredients = new SimpleContainer(2);
    /**
     * Long.MIN_VALUE marks that no backlash has happened yet in this menu.
     */
    private long lastBacklashTick = Long.MIN_VALUE;

    public PixieBotanicaMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, inventory, extraData.readBoolean() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
    }

    public PixieBotanicaMenu(int containerId, Inventory inventory, InteractionHand hand) {
        super(Ghostworks.PIXIE_BOTANICA_MENU.get(), containerId);
        this.player = inventory.player;
        this.hand = hand;

        addSlot(new Slot(ingredients, DUST_SLOT, 42, 36) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Ghostworks.PIXIE_DUST_ITEM.get());
            }
        });
        addSlot(new Slot(ingredients, FLOWER_SLOT, 42, 72) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return BotanicaTransmutation.isFlower(stack);
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                int inventorySlot = column + row * 9 + 9;
                // Inventory indices 9-35 form the main grid, and hotbar indices 0-8 follow in
                // their own row below.
                addSlot(new LockedHeldItemSlot(inventory, inventorySlot, 57 + column * 18, 123 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new LockedHeldItemSlot(inventory, column, 57 + column * 18, 181));
        }
    }

    /**
     * A recipe needs a flower that is not already the recipe's output, plus enough dust for one
     * flower. For example, 3 dust against a dustPerFlower of 4 fails, and a flower of the output
     * type fails whatever the dust count.
     */
    public boolean canTransmute(BotanicaTransmutation recipe) {
        ItemStack flower = ingredients.getItem(FLOWER_SLOT);
        ItemStack dust = ingredients.getItem(DUST_SLOT);
        return !flower.isEmpty()
                && BotanicaTransmutation.isFlower(flower)
                && !flower.is(recipe.output())
                && dust.is(Ghostworks.PIXIE_DUST_ITEM.get())
                && dust.getCount() >= recipe.dustPerFlower();
    }

    public int availableDust() {
        ItemStack dust = ingredients.getItem(DUST_SLOT);
        return dust.is(Ghostworks.PIXIE_DUST_ITEM.get()) ? dust.getCount() : 0;
    }

    /**
     * Any flower with at least one dust counts, whatever the recipe; backlash requires this.
     */
    public boolean hasRitualIngredients() {
        return BotanicaTransmutation.isFlower(ingredients.getItem(FLOWER_SLOT)) && availableDust() > 0;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The failed-glyph id is tested before the range check because it lies below
        // DRAW_BUTTON_BASE and would otherwise be rejected.
        if (id == FAILED_GLYPH_BUTTON) {
            return triggerBacklash(player);
        }
        if (id < DRAW_BUTTON_BASE) {
            return false;
        }

        // For id 100_000_007, selectedItemId is 7 and the first recipe whose selection id is 7
        // runs; if no recipe matches, the method returns false.
        int selectedItemId = id - DRAW_BUTTON_BASE;
        for (BotanicaTransmutation recipe : BotanicaTransmutation.recipes()) {
            if (recipe.selectionId() == selectedItemId) {
                return transmute(player, recipe);
            }
        }
        return false;
    }

    private boolean triggerBacklash(Player player) {
        // Backlash applies only on the server, and only while ritual ingredients are present.
        if (!(player.level() instanceof ServerLevel serverLevel) || !hasRitualIngredients()) {
            return false;
        }

        // Ignore repeated failures within 10 ticks of the last one.
        long gameTime = serverLevel.getGameTime();
        // If the last backlash was at tick 100, a failure at tick 105 is ignored and one at tick
        // 110 is applied.
        if (lastBacklashTick != Long.MIN_VALUE && gameTime - lastBacklashTick < 10) {
            return false;
        }
        lastBacklashTick = gameTime;

        ItemStack dust = ingredients.getItem(DUST_SLOT);
        // One dust is spent; writing the stack back and broadcasting pushes the new count to the
        // client.
        dust.shrink(1);
        ingredients.setItem(DUST_SLOT, dust);
        ingredients.setChanged();
        broadcastChanges();

        // nextInt(4) yields 0 to 3, so the backlash is 2 to 5 hearts, doubled into 4 to 10 health
        // points of magic damage.
        int backlashHearts = 2 + player.getRandom().nextInt(4);
        player.hurtServer(serverLevel, player.damageSources().magic(), backlashHearts * 2.0F);
        // Nausea lasts 50 ticks at amplifier 0, and the held item is put on a 30-tick cooldown.
        player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 50, 0, false, true, true));
        player.getCooldowns().addCooldown(player.getItemInHand(hand), 30);
        serverLevel.sendParticles(ParticleTypes.WITCH, player.getX(), player.getY(0.65), player.getZ(),
                14, 0.35, 0.45, 0.35, 0.015);
        player.playSound(SoundEvents.AMETHYST_BLOCK_BREAK, 0.9F, 0.65F);
        return true;
    }

    private boolean transmute(Player player, BotanicaTransmutation recipe) {
        ItemStack flower = ingredients.getItem(FLOWER_SLOT);
        ItemStack dust = ingredients.getItem(DUST_SLOT);
        // The ingredient check repeats here because a valid button id alone does not mean the
        // slots can pay for the recipe.
        if (!canTransmute(recipe)) {
            return false;
        }

        // Each click converts exactly one flower for dustPerFlower dust, regardless of how large
        // the stacks are.
        dust.shrink(recipe.dustPerFlower());
        flower.shrink(1);
        ingredients.setItem(DUST_SLOT, dust);
        ingredients.setItem(FLOWER_SLOT, flower);

        ItemStack convertedFlower = recipe.createOutput(1);
        // addItem can take only part of the stack; any leftover is dropped at the player instead
        // of being lost.
        if (!player.addItem(convertedFlower) && !convertedFlower.isEmpty()) {
            player.drop(convertedFlower, false);
        }

        ingredients.setChanged();
        broadcastChanges();
        player.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.8F, 1.55F);
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();
        // Ingredient stacks go to the player, trying the hotbar end first. Player dust goes only
        // to slot 0 and flowers only to slot 1, with dust tested first. Any other item moves
        // between the main inventory and the hotbar.
        if (index < BOTANICA_SLOT_END) {
            if (!moveItemStackTo(original, PLAYER_INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (original.is(Ghostworks.PIXIE_DUST_ITEM.get())) {
            // The range from DUST_SLOT to FLOWER_SLOT has an exclusive end, so it covers slot 0
            // alone.
            if (!moveItemStackTo(original, DUST_SLOT, FLOWER_SLOT, false)) {
                return ItemStack.EMPTY;
            }
        } else if (BotanicaTransmutation.isFlower(original)) {
            if (!moveItemStackTo(original, FLOWER_SLOT, BOTANICA_SLOT_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < PLAYER_INVENTORY_END) {
            if (!moveItemStackTo(original, PLAYER_INVENTORY_END, HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(original, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false)) {
            return ItemStack.EMPTY;
        }

        if (original.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    @Override
    public void removed(Player player) {
        // After the base close logic, clearContainer hands both ingredients back to the player so
        // nothing is left in the menu's container.
        super.removed(player);
        clearContainer(player, ingredients);
    }

    @Override
    public boolean stillValid(Player player) {
        // Only the held item is checked; no position or distance limit applies.
        return player.getItemInHand(hand).is(Ghostworks.PIXIE_BOTANICA.get());
    }

    // Player inventory slot that cannot move the held botanica item.
    private final class LockedHeldItemSlot extends Slot {
        private LockedHeldItemSlot(Inventory inventory, int slot, int x, int y) {
            super(inventory, slot, x, y);
        }

        @Override
        public boolean mayPickup(Player player) {
            // Uses identity comparison, so only the exact held stack is locked; pickup checks the
            // hand of the player passed in.
            return getItem() != player.getItemInHand(hand);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Placing is refused only into the slot holding the held stack, compared against the
            // menu's own player because this method receives no player.
            return getItem() != PixieBotanicaMenu.this.player.getItemInHand(hand);
        }
    }
}
