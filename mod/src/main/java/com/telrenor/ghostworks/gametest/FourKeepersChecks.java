/*
 * Game tests for the four-keepers feature: the armor-set status and how it hides brief relic
 * effects, the sealed dungeon workshop's state across unlock, build, save and reload, and a
 * guardian's death revealing the workshop of the structure it is bound to. Each test reports
 * failure through the shared check helper, which throws the helper's assertion exception, so a
 * later step runs only if every earlier check passed. The blessings and workshops tests call
 * h.succeed() when they finish. The victory test builds a structure start by hand, sets water
 * flowing around the revealed room, and succeeds only after a 40-tick delay.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.FourBlessings;
import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.Gravebound;
import com.telrenor.ghostworks.Hollowback;
import com.telrenor.ghostworks.RegionalCaverns;
import com.telrenor.ghostworks.entity.AbyssalGuardianEntity;
import com.telrenor.ghostworks.item.GhostworksGuideItem;
import com.telrenor.ghostworks.item.GraveboundChestplateItem;
import com.telrenor.ghostworks.world.SoulLanternData;
import com.telrenor.ghostworks.worldgen.DungeonEntrance;
import com.telrenor.ghostworks.worldgen.DungeonWorkshop;
import com.telrenor.ghostworks.worldgen.FourKeepers;
import com.telrenor.ghostworks.worldgen.RegionalCavernLayout;
import com.telrenor.ghostworks.worldgen.RegionalCavernPiece;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

final class FourKeepersChecks {
    /**
     * Turns a false condition into the helper's assertion exception carrying the message, which
     * ends the test at that point.
     */
    private static void check(GameTestHelper h, boolean ok, String message) {
        if (!ok) throw h.assertionException(message);
    }

    static void blessings(GameTestHelper h) {
        // The player is added to the server here, so the finally block must remove it even when a
        // check throws.
        ServerPlayer player = HollowbackGameTests.player(h, h.absolutePos(new BlockPos(7200, 15, 7200)));
        try {
            // The guide goes in slot 0 because the sync check below reads its discoveries from
            // that slot.
            player.getInventory().setItem(0, Ghostworks.GHOSTWORKS_GUIDE.get().getDefaultInstance());
            // 15 << 20 sets bits 20 to 23, while the mask tested next, 15 << 21, covers bits 21 to
            // 24, so bit 24 is still missing and the check must fail.
            GhostworksGuideItem.discover(player, 15 << 20);
            check(h, !GhostworksGuideItem.hasDiscovery(player, 15 << 21),
                "A Hollowback rumor must not count as meeting its queen");
            // Adding bit 24 completes bits 21 to 24, so the stored value ANDed with 15 << 21 must
            // equal the full mask on the book itself.
            GhostworksGuideItem.discover(player, 1 << 24);
            check(h, (GhostworksGuideItem.getDiscoveries(player.getInventory().getItem(0)) & (15 << 21))
                    == (15 << 21), "All four encounters must sync the completed covenant to the book");
            player.setItemSlot(EquipmentSlot.HEAD, Hollowback.CROWN.get().getDefaultInstance());
            player.setItemSlot(EquipmentSlot.CHEST, Gravebound.CHESTPLATE.get().getDefaultInstance());
            player.setItemSlot(EquipmentSlot.LEGS, RegionalCaverns.DUNE_WALKER_LEGGINGS.get().getDefaultInstance());
            // With head, chest and legs filled but feet empty, update must not grant the set
            // effect.
            FourBlessings.update(player);
            check(h, !player.hasEffect(Ghostworks.FOUR_BLESSINGS), "Three relics must not show the covenant");
            player.setItemSlot(EquipmentSlot.FEET, RegionalCaverns.TIDEBOUND_BOOTS.get().getDefaultInstance());
            FourBlessings.update(player);
            check(h, player.hasEffect(Ghostworks.FOUR_BLESSINGS),
                "Full set must show one persistent Four Blessings status");

            // Each effect type is tried three ways: 30 ticks at amplifier 0 with particles hidden
            // must fold; 1200 ticks with particles shown must not; and amplifier 1 must not fold
            // even when hidden and brief.
            for (Holder<MobEffect> type : List.of(
                    MobEffects.RESISTANCE, MobEffects.FIRE_RESISTANCE, MobEffects.DOLPHINS_GRACE)) {
                check(h, FourBlessings.foldedIntoSet(player, new MobEffectInstance(
                                type, 30, 0, false, false, true)), "Brief armor effects must fold into the shield");
                check(h, !FourBlessings.foldedIntoSet(player, new MobEffectInstance(
                                type, 1_200, 0, false, true, true)), "Potion effects must remain visible");
                check(h, !FourBlessings.foldedIntoSet(player, new MobEffectInstance(
                                type, 30, 1, false, false, true)),
                        "Stronger external effects must remain visible");
            }

            // The relic powers are applied directly so the test can confirm the effects are still
            // present while the set status is active.
            RegionalCaverns.DUNE_WALKER_LEGGINGS.get().applyPower(player);
            GraveboundChestplateItem.refreshCaveWard(player);
            check(h, player.hasEffect(MobEffects.FIRE_RESISTANCE)
                            && player.hasEffect(MobEffects.RESISTANCE),
                "Grouping must not remove the relic powers");
            // Emptying one slot and calling update must both drop the set effect and stop folding
            // the fire resistance granted above.
            player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            FourBlessings.update(player);
            check(h, !player.hasEffect(Ghostworks.FOUR_BLESSINGS) && !FourBlessings.foldedIntoSet(player,
                    player.getEffect(MobEffects.FIRE_RESISTANCE)),
                "Removing any relic restores the separate signs immediately");
        } finally {
            // Removal runs before succeed, so the added player never outlives the test whether it
            // passes or fails.
            h.getLevel().getServer().getPlayerList().remove(player);
        }
        h.succeed();
    }

    static void workshops(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        int index = 0;
        // Each entrance kind gets its own origin, spaced 160 blocks apart along x; for example the
        // third kind (index 2) sits at x 8320 relative to the test.
        for (DungeonEntrance.Kind kind : DungeonEntrance.Kind.values()) {
            DungeonWorkshop plan = DungeonWorkshop.of(kind);
            BlockPos origin = h.absolutePos(new BlockPos(8_000 + index++ * 160, 20, 8_000));
            DungeonWorkshop.State state = new DungeonWorkshop.State();
            // A fresh state must refuse to finish before any unlock.
            check(h, !state.finish(level, origin, kind), "Living guardians keep their rooms sealed");
            // Each chunk is loaded before setBlock, and every planned position gets the block that
            // resolve returns for the still-sealed state.
            for (var entry : plan.blocks().entrySet()) {
                BlockPos pos = origin.offset(entry.getKey());
                level.getChunkAt(pos);
                level.setBlock(pos, state.resolve(kind, entry.getKey().getX(),
                    entry.getKey().getY(), entry.getKey().getZ(), null), Block.UPDATE_CLIENTS);
            }
            // The lantern position must not hold a lantern while the room is sealed.
            BlockPos lamp = origin.offset(plan.lantern);
            check(h, !level.getBlockState(lamp).is(Ghostworks.FAE_LANTERN.get()),
                "No lantern or equipment may exist before victory");
            // A state loaded from an empty tag must neither unlock nor finish.
            DungeonWorkshop.State old = new DungeonWorkshop.State();
            old.load(new net.minecraft.nbt.CompoundTag());
            check(h, !old.unlock() && !old.finish(level, origin, kind),
                "Legacy pieces must never carve a room into an existing player build");
            // The first unlock returns true and the second false, so a repeated victory leaves the
            // state unchanged.
            check(h, state.unlock() && !state.unlock(), "Only the first victory changes the sealed state");
            // A save and load round trip after unlock must keep unlocked set and built clear, so
            // finishing can still happen later.
            net.minecraft.nbt.CompoundTag saved = new net.minecraft.nbt.CompoundTag();
            state.save(saved);
            DungeonWorkshop.State restored = new DungeonWorkshop.State();
            restored.load(saved);
            check(h, restored.unlocked() && !restored.built(),
                "Deferred victory must persist until all room chunks are ready");
            // Finish on the restored state builds the room; the lantern, machine block entity and
            // lectern book are checked afterwards.
            check(h, restored.finish(level, origin, kind), "Victory must reveal the entire chamber once");
            check(h, level.getBlockState(lamp).is(Ghostworks.FAE_LANTERN.get()),
                "Each workshop needs its return lantern");
            check(h, SoulLanternData.get(level)
                            .findAt(level.dimension().identifier(), lamp).orElseThrow()
                            .isPublic(), "Lantern must be registered as a shared travel destination");
            check(h, level.getBlockEntity(origin.offset(plan.center.offset(-4, 1, -3))) != null,
                "Completed machine must have a real block entity");
            LecternBlockEntity desk = (LecternBlockEntity) level.getBlockEntity(origin.offset(plan.lectern));
            check(h, desk != null && desk.getBook().has(DataComponents.WRITTEN_BOOK_CONTENT),
                "Workshop must contain readable testimony");
            // Every position the plan marks as air must actually be air once the room is built.
            for (var entry : plan.blocks().entrySet()) {
                if (entry.getValue().isAir()) {
                    check(h, level.getBlockState(origin.offset(entry.getKey())).isAir(),
                        "Laboratory interior must be dry and clear");
                }
            }
            // Removing the lantern stands in for a player harvesting it; after another save and
            // load, finish must return false and the lantern spot must stay air.
            level.setBlock(lamp, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            net.minecraft.nbt.CompoundTag done = new net.minecraft.nbt.CompoundTag();
            restored.save(done);
            DungeonWorkshop.State reloaded = new DungeonWorkshop.State();
            reloaded.load(done);
            check(h, !reloaded.finish(level, origin, kind) && level.getBlockState(lamp).isAir(),
                "Reload must not regenerate harvested workshop blocks");
        }
        h.succeed();
    }

    static void victory(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        // The DEEP kind is paired with the FORSAKEN_DEEP theme, and the piece's own workshop state
        // is the one the guardian death must change.
        DungeonEntrance.Kind kind = DungeonEntrance.Kind.DEEP;
        DungeonWorkshop plan = DungeonWorkshop.of(kind);
        BlockPos origin = h.absolutePos(new BlockPos(9_000, 20, 9_000));
        RegionalCavernPiece piece = new RegionalCavernPiece(
                RegionalCavernLayout.Theme.FORSAKEN_DEEP, origin.getX(), origin.getY(), origin.getZ());
        DungeonWorkshop.State state = piece.workshop();
        BlockPos home = origin.offset(RegionalCavernLayout.FORSAKEN_DEEP.arenaCenter());
        var structure = level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                .getValue(RegionalCaverns.FORSAKEN_DEEP_KEY);
        // The structure start lives in the origin chunk, and the chunk holding the arena center
        // references it, so a lookup from the guardian's position can reach the piece.
        ChunkPos owner = ChunkPos.containing(origin);
        var start = new net.minecraft.world.level.levelgen.structure.StructureStart(
                structure, owner, 0, new net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer(
                        java.util.List.of(piece)));
        level.getChunk(owner.x(), owner.z()).setStartForStructure(structure, start);
        level.getChunkAt(home).addReferenceForStructure(structure, owner.pack());
        // Fill the workshop bounds plus a one-block shell: reserved blocks, a dry entry strip, water elsewhere.
        var box = plan.bounds;
        // The loop runs one block past the bounds on every axis. The dry strip only covers x =
        // minX - 1 and the three z values around the center, so with a center z of 5 it takes z 4
        // to 6.
        for (int x = box.minX() - 1; x <= box.maxX() + 1; x++) for (int z = box.minZ() - 1; z <= box.maxZ() + 1; z++) {
            for (int y = box.minY() - 1; y <= box.maxY() + 1; y++) {
                BlockPos pos = origin.offset(x, y, z);
                level.getChunkAt(pos);
                // Any block resolve returns wins over both stone and water.
                BlockState reserved = state.resolve(kind, x, y, z, null);
                boolean dryEntry = x < box.minX() && Math.abs(z - plan.center.getZ()) <= 1;
                level.setBlock(pos, reserved != null ? reserved
                        : dryEntry ? Blocks.STONE.defaultBlockState()
                        : Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        // An unbound guardian, as from a spawn egg, must not unlock the workshop.
        AbyssalGuardianEntity falseKeeper = RegionalCaverns.ABYSSAL_GUARDIAN.get()
                .create(level, EntitySpawnReason.EVENT);
        falseKeeper.snapTo(home.getX() + 0.5D, home.getY(), home.getZ() + 0.5D, 0F, 0F);
        // The guardian has no binding yet, so this death must leave the state locked.
        FourKeepers.death(new LivingDeathEvent(falseKeeper, level.damageSources().generic()));
        check(h, !state.unlocked(),
                "An unbound spawn-egg guardian must not unlock the structure's workshop");
        // After binding to the arena center, the same death event must unlock and build the
        // workshop.
        falseKeeper.bind(home);
        FourKeepers.death(new LivingDeathEvent(falseKeeper, level.damageSources().generic()));
        check(h, state.unlocked() && state.built(),
                "The bound guardian's death must find and reveal its structure workshop");
        // Round-trip the piece through its saved tag.
        var context = net.minecraft.world.level.levelgen.structure.pieces
                .StructurePieceSerializationContext.fromLevel(level);
        // The piece is rebuilt from its own tag, and the restored copy must keep both the built
        // flag and the origin derived from its bounding box.
        RegionalCavernPiece restored = new RegionalCavernPiece(context,
                piece.createTag(context), RegionalCavernLayout.Theme.FORSAKEN_DEEP);
        check(h, restored.workshop().built() && RegionalCavernPiece.origin(restored.getBoundingBox())
                        .equals(origin),
                "The expanded annex must retain its correct origin and completion through piece serialization");
        falseKeeper.discard();
        // A water tick is scheduled on the layer just above the shell for every column, so water
        // starts flowing down toward the revealed room.
        for (int x = box.minX() - 1; x <= box.maxX() + 1; x++) for (int z = box.minZ() - 1; z <= box.maxZ() + 1; z++) {
            BlockPos pos = origin.offset(x, box.maxY() + 1, z);
            level.scheduleTick(pos, net.minecraft.world.level.material.Fluids.WATER, 1);
        }
        // Forty ticks later every planned air position must hold no fluid, and only then does the
        // test succeed.
        h.runAfterDelay(40, () -> {
            for (var entry : plan.blocks().entrySet()) {
                if (entry.getValue().isAir()) check(h, level.getBlockState(origin.offset(entry.getKey()))
                        .getFluidState().isEmpty(), "Revealed underwater lab must stay dry after fluid updates");
            }
            h.succeed();
        });
    }
}
