/*
 * Keeps guide progress in two places: discovery bits live in the player's persistent data and are
 * copied into every guide in the inventory, the dragon flag is written to both, and restored-page
 * bits and the end-chapter flag live only on guide stacks. Right-clicking on the client reads the
 * held stack's values and passes them to a client hook looked up by name. Reads take a copy of the
 * stack's tag and default to 0 or false when a key is absent.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * Guide book that stores restored Fae pages, the end chapter unlock and discovery bits in its custom data.
 * The guide screen is opened on the client through a reflective hook.
 */
public class GhostworksGuideItem extends Item {
    private static final String RESTORED_PAGES_TAG = "RestoredFaePages";
    private static final String END_CHAPTER_UNLOCKED_TAG = "EndChapterUnlocked";
    private static final String DISCOVERIES_TAG = "GhostworksDiscoveries";
    private static final String DRAGON_DEFEATED_TAG = "GhostworksCrimsonDragonDefeated";
    /**
     * Each discovery is one bit of a single int, bits 0 to 19, so several can be joined with | and
     * tested as one mask.
     */
    public static final int DISCOVERY_LUMA = 1 << 0;
    public static final int DISCOVERY_PLANTS = 1 << 1;
    public static final int DISCOVERY_MOLDKEEPER = 1 << 2;
    public static final int DISCOVERY_VOIDLING = 1 << 3;
    public static final int DISCOVERY_FIRST_EVIL = 1 << 4;
    public static final int DISCOVERY_FAERUIN = 1 << 5;
    public static final int DISCOVERY_RUINED_CASTLE = 1 << 6;
    public static final int DISCOVERY_TREE_LIBRARY = 1 << 7;
    public static final int DISCOVERY_KING_RECOGNITION = 1 << 8;
    public static final int DISCOVERY_VENGEFUL_RECOGNITION = 1 << 9;
    public static final int DISCOVERY_VENGEFUL_DEFEATED = 1 << 10;
    public static final int DISCOVERY_MOON_EATER_KEEP = 1 << 11;
    public static final int DISCOVERY_FAE_VENGEANCE = 1 << 12;
    public static final int DISCOVERY_DEMON_SLAYER = 1 << 13;
    public static final int DISCOVERY_EVERBLOOM = 1 << 14;
    public static final int DISCOVERY_VOID_PATH = 1 << 15;
    public static final int DISCOVERY_BELL_BOUND = 1 << 16;
    public static final int DISCOVERY_GLOAM_BUTCHER = 1 << 17;
    public static final int DISCOVERY_FORSAKEN_MINER = 1 << 18;
    public static final int DISCOVERY_CORGI_HOLLOW = 1 << 19;

    public GhostworksGuideItem(Properties properties) {
        super(properties);
    }

    /**
     * Only the client opens the screen, and it reads the held guide's stored values, so a guide
     * that syncDiscoveries has not reached shows its older discovery bits; both sides return
     * SUCCESS.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide()) {
            ItemStack guide = player.getItemInHand(hand);
            openClientGuide(getRestoredPages(guide), isEndChapterUnlocked(guide), getDiscoveries(guide),
                    isCrimsonDragonDefeated(guide));
        }

        return InteractionResult.SUCCESS;
    }

    /**
     * Missing custom data and a missing key both read as 0.
     */
    public static int getDiscoveries(ItemStack guide) {
        return guide.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getInt(DISCOVERIES_TAG).orElse(0);
    }

    /**
     * discover writes this player value first, and syncDiscoveries copies it out to the guides.
     */
    public static int getDiscoveries(Player player) {
        return player.getPersistentData().getInt(DISCOVERIES_TAG).orElse(0);
    }

    /**
     * Every bit of the mask must be known: with known 1 and mask LUMA|PLANTS = 3, 1 & 3 = 1, not
     * 3, so false.
     */
    public static boolean hasDiscovery(Player player, int discovery) {
        return (getDiscoveries(player) & discovery) == discovery;
    }

    /**
     * If no new bit is added, e.g. known 5 and discovery 4 still give 5, it returns before
     * syncing, messaging or sounding, so repeat discoveries are silent.
     */
    public static void discover(Player player, int discovery) {
        int known = getDiscoveries(player);
        int updated = known | discovery;
        if (updated == known) return;

        player.getPersistentData().putInt(DISCOVERIES_TAG, updated);
        syncDiscoveries(player);
        player.sendSystemMessage(Component.literal("A new entry settles into the Ghostworks Guide."));
        player.playSound(SoundEvents.BOOK_PAGE_TURN, 0.8F, 1.15F);
    }

    /**
     * Overwrites each guide's value with the player's rather than merging, and skips guides that
     * already match so their data is not rewritten.
     */
    public static void syncDiscoveries(Player player) {
        int discoveries = getDiscoveries(player);
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.getItem() != Ghostworks.GHOSTWORKS_GUIDE.get()) continue;
            if (getDiscoveries(stack) == discoveries) continue;

            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(DISCOVERIES_TAG, discoveries));
        }
    }

    public static int getRestoredPages(ItemStack guide) {
        return guide.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getInt(RESTORED_PAGES_TAG).orElse(0);
    }

    /**
     * Page indices 0 to 31 each map to their own bit, e.g. current 5 and page 1 give bit 2 and
     * store 7. Returns false and writes nothing when the page was already restored.
     */
    public static boolean restorePage(ItemStack guide, int pageIndex) {
        int bit = 1 << pageIndex;
        int current = getRestoredPages(guide);

        if ((current & bit) != 0) return false;

        CustomData.update(DataComponents.CUSTOM_DATA, guide, tag -> tag.putInt(RESTORED_PAGES_TAG, current | bit));
        return true;
    }

    public static boolean isEndChapterUnlocked(ItemStack guide) {
        return guide.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBoolean(END_CHAPTER_UNLOCKED_TAG).orElse(false);
    }

    /**
     * True if any guide in the inventory has the flag, even when the held one does not.
     */
    public static boolean isEndChapterUnlocked(Player player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.getItem() == Ghostworks.GHOSTWORKS_GUIDE.get() && isEndChapterUnlocked(stack)) return true;
        }

        return false;
    }

    /**
     * With no guide in the inventory nothing is recorded, since this flag lives only on stacks.
     */
    public static void unlockEndChapter(Player player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.getItem() == Ghostworks.GHOSTWORKS_GUIDE.get()) {
                CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(END_CHAPTER_UNLOCKED_TAG, true));
            }
        }
    }

    /**
     * Marks the First Evil's final defeat on the player (the flag the staff's unlock migration reads) and on every
     * guide in the inventory, whose last chapter then tells of it.
     */
    public static void markCrimsonDragonDefeated(Player player) {
        player.getPersistentData().putBoolean(DRAGON_DEFEATED_TAG, true);
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.getItem() == Ghostworks.GHOSTWORKS_GUIDE.get()) {
                CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(DRAGON_DEFEATED_TAG, true));
            }
        }
    }

    public static boolean isCrimsonDragonDefeated(ItemStack guide) {
        return guide.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBoolean(DRAGON_DEFEATED_TAG).orElse(false);
    }

    /**
     * The hook class is found by name at call time, so this item has no compile-time link to the
     * client class; if the class or method is absent the exception is swallowed and no screen
     * opens.
     */
    private static void openClientGuide(int restoredPages, boolean endChapterUnlocked, int discoveries, boolean dragonDefeated) {
        try {
            Class<?> hooks = Class.forName("com.telrenor.ghostworks.client.GhostworksClientHooks");
            hooks.getMethod("openGuide", int.class, boolean.class, int.class, boolean.class)
                    .invoke(null, restoredPages, endChapterUnlocked, discoveries, dragonDefeated);
        } catch (ReflectiveOperationException ignored) {}
    }
}
