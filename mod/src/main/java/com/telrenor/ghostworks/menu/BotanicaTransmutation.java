/*
 * Builds one transmutation entry for every registered item that counts as a flower. Each entry
 * pairs the flower with a cost from dustCost and a node pattern derived from its registry id. An
 * item counts as a flower if it carries any of nine item tags across the minecraft, c and forge
 * namespaces. A block item also counts if its block's default state has one of the matching block
 * tags. The recipe list is sorted by registry id string, so its order and each pattern stay the
 * same for the same registry contents.
 */
package com.telrenor.ghostworks.menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;

/**
 * pattern holds 3 to 6 distinct node indices from 0-8, in the order createPattern produces.
 * selectionId gives the output's numeric registry id.
 */
public record BotanicaTransmutation(Item output, int dustPerFlower, int[] pattern) {
    private static final List<TagKey<Item>> ITEM_FLOWER_TAGS = List.of(
            itemTag("minecraft", "flowers"),
            itemTag("minecraft", "small_flowers"),
            itemTag("minecraft", "tall_flowers"),
            itemTag("c", "flowers"),
            itemTag("c", "flowers/small"),
            itemTag("c", "flowers/tall"),
            itemTag("forge", "flowers"),
            itemTag("forge", "small_flowers"),
            itemTag("forge", "tall_flowers"));
    private static final List<TagKey<Block>> BLOCK_FLOWER_TAGS = List.of(
            blockTag("minecraft", "flowers"),
            blockTag("minecraft", "small_flowers"),
            blockTag("minecraft", "tall_flowers"),
            blockTag("c", "flowers"),
            blockTag("c", "flowers/small"),
            blockTag("c", "flowers/tall"),
            blockTag("forge", "flowers"),
            blockTag("forge", "small_flowers"),
            blockTag("forge", "tall_flowers"));

    /**
     * Tag checks use whatever tag data is bound when this runs, so an earlier call finds fewer or
     * no flowers.
     */
    public static List<BotanicaTransmutation> recipes() {
        List<Item> flowers = BuiltInRegistries.ITEM.stream()
                .filter(item -> item != null && isFlower(item.getDefaultInstance()))
                .sorted(Comparator.comparing(item -> BuiltInRegistries.ITEM.getKey(item).toString()))
                .toList();
        List<BotanicaTransmutation> recipes = new ArrayList<>(flowers.size());
        for (Item flower : flowers) {
            Identifier id = BuiltInRegistries.ITEM.getKey(flower);
            int cost = dustCost(flower);
            recipes.add(new BotanicaTransmutation(flower, cost, createPattern(id)));
        }
        // The result is an unmodifiable list.
        return List.copyOf(recipes);
    }

    public static boolean isFlower(ItemStack stack) {
        // An empty stack is never a flower. Item tags are checked first.
        if (stack.isEmpty()) {
            return false;
        }
        for (TagKey<Item> tag : ITEM_FLOWER_TAGS) {
            if (stack.is(tag)) {
                return true;
            }
        }
        // Block tags catch block items whose flower tagging exists only on the block side.
        if (stack.getItem() instanceof BlockItem blockItem) {
            for (TagKey<Block> tag : BLOCK_FLOWER_TAGS) {
                if (blockItem.getBlock().defaultBlockState().is(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    public ItemStack createOutput(int count) {
        return new ItemStack(output, count);
    }

    public int selectionId() {
        return BuiltInRegistries.ITEM.getId(output);
    }

    private static int dustCost(Item flower) {
        // Fixed overrides come before the rarity rule: wither rose costs 16, and torchflower and
        // pitcher plant cost 8.
        if (flower == Items.WITHER_ROSE) {
            return 16;
        }
        if (flower == Items.TORCHFLOWER || flower == Items.PITCHER_PLANT) {
            return 8;
        }
        Rarity rarity = flower.getDefaultInstance().getRarity();
        // For example, an uncommon item costs 8 and a common one costs 2. Any rarity not listed
        // also falls to 2.
        return switch (rarity) {
            case EPIC -> 16;
            case RARE -> 12;
            case UNCOMMON -> 8;
            default -> 2;
        };
    }

    // Deterministic node sequence of 3 to 6 distinct nodes, seeded by the item id.
    private static int[] createPattern(Identifier id) {
        List<Integer> nodes = new ArrayList<>(9);
        for (int node = 0; node < 9; node++) {
            nodes.add(node);
        }
        // Both the shuffle seed and the length come from the id string's hashCode, so each id
        // always gets the same pattern.
        int hash = id.toString().hashCode();
        // The hash is widened without sign and XORed with a fixed constant. A Random with a fixed
        // seed makes Collections.shuffle give the same order every time.
        Collections.shuffle(nodes, new Random(0x50F1A7E5L ^ Integer.toUnsignedLong(hash)));

        // floorMod keeps the remainder in 0-3 even for a negative hash. For example, a hash of -5
        // gives floorMod(-5, 4) = 3, so the length is 6.
        int length = 3 + Math.floorMod(hash, 4);
        int[] pattern = new int[length];
        for (int index = 0; index < length; index++) {
            // Taking a prefix of the shuffled 0-8 list means no node repeats.
            pattern[index] = nodes.get(index);
        }
        return pattern;
    }

    private static TagKey<Item> itemTag(String namespace, String path) {
        return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(namespace, path));
    }

    private static TagKey<Block> blockTag(String namespace, String path) {
        return TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath(namespace, path));
    }
}
