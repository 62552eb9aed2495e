/*
 * Registers four burial blocks, one for each combination of the wither and grave flags, plus their
 * simple block items and four burial and graveyard features. All of them go into the shared
 * registers held by Ghostworks, not registers of this class. Nothing is added until the class
 * initializes. bootstrap() only forces that initialization, so it has to be called before those
 * shared registers fire.
 */
package com.telrenor.ghostworks;

import com.telrenor.ghostworks.block.BurialBlock;
import com.telrenor.ghostworks.worldgen.BurialFeature;
import com.telrenor.ghostworks.worldgen.GraveyardFeature;
import com.telrenor.ghostworks.worldgen.SimpleFeature;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

public final class SkeletonBurials {
    public static final DeferredBlock<BurialBlock> GRAVE = block("skeleton_grave", false, true);
    public static final DeferredBlock<BurialBlock> BONES = block("bone_pile", false, false);
    public static final DeferredBlock<BurialBlock> WITHER_GRAVE = block("wither_grave", true, true);
    public static final DeferredBlock<BurialBlock> WITHER_BONES = block("wither_bone_pile", true, false);

    public static final DeferredItem<BlockItem> GRAVE_ITEM =
            Ghostworks.ITEMS.registerSimpleBlockItem("skeleton_grave", GRAVE);
    public static final DeferredItem<BlockItem> BONES_ITEM =
            Ghostworks.ITEMS.registerSimpleBlockItem("bone_pile", BONES);
    public static final DeferredItem<BlockItem> WITHER_GRAVE_ITEM =
            Ghostworks.ITEMS.registerSimpleBlockItem("wither_grave", WITHER_GRAVE);
    public static final DeferredItem<BlockItem> WITHER_BONES_ITEM =
            Ghostworks.ITEMS.registerSimpleBlockItem("wither_bone_pile", WITHER_BONES);

    static {
        // Runs once at class initialization; the returned suppliers are not stored in any field
        // here, so this class keeps no handle to these four features.
        SimpleFeature.register(Ghostworks.FEATURES, "skeleton_burial", () -> new BurialFeature(false));
        SimpleFeature.register(Ghostworks.FEATURES, "wither_burial", () -> new BurialFeature(true));
        SimpleFeature.register(Ghostworks.FEATURES, "overworld_graveyard", () -> new GraveyardFeature(false));
        SimpleFeature.register(Ghostworks.FEATURES, "nether_graveyard", () -> new GraveyardFeature(true));
    }

    /**
     * Graves get hardness 1.5 and stone sounds, bone piles 0.5 and bone-block sounds. IMMOVEABLE
     * stops pistons from pushing or breaking any of them, and noOcclusion keeps neighbouring faces
     * from being culled against them.
     */
    private static DeferredBlock<BurialBlock> block(String name, boolean wither, boolean grave) {
        return Ghostworks.BLOCKS.register(
                name,
                key -> new BurialBlock(
                        BlockBehaviour.Properties.of()
                                .setId(ResourceKey.create(Registries.BLOCK, key)).strength(grave ? 1.5f : 0.5f)
                                .sound(grave ? SoundType.STONE : SoundType.BONE_BLOCK)
                                .noOcclusion().pushReaction(PushReaction.IMMOVEABLE),
                        wither,
                        grave));
    }

    /**
     * Empty: calling it loads the class, which runs the field initializers and static block above
     * in order.
     */
    public static void bootstrap() {
    }

    private SkeletonBurials() {
    }
}
