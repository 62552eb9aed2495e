/*
 * Registers three NeoForge game tests and the test functions they run, then checks the Gravebound
 * boss, its generated labyrinth and its chestplate against fixed expectations. The static block
 * fills FUNCTIONS with one entry per name in NAMES, and registerTests later builds one test
 * instance per name that points back at those entries, so both sides must agree on the same list.
 * Each test function builds its own small arena in the test level, drives entities or layout
 * queries directly, and stops at the first failed check. Test functions discard the entities they
 * create, and the two that create a player also remove it.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.Gravebound;
import com.telrenor.ghostworks.entity.CursedAnimalEntity;
import com.telrenor.ghostworks.entity.GraveboundEntity;
import com.telrenor.ghostworks.item.GraveboundChestplateItem;
import com.telrenor.ghostworks.worldgen.GraveboundLayout;
import com.telrenor.ghostworks.worldgen.GraveboundPresenceData;
import com.telrenor.ghostworks.worldgen.GraveboundResident;
import com.telrenor.ghostworks.worldgen.HollowbackLayout;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class GraveboundGameTests {
    /**
     * Holds the test functions under the "ghostworks" namespace; the keys built in registerTests
     * resolve only if they name entries registered here.
     */
    public static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "ghostworks");

    /**
     * Order matters: the static block binds index 0, 1 and 2 to specific methods, so reordering
     * this list would run a test under another test's name.
     */
    private static final List<String> NAMES = List.of(
            "gravebound_resident",
            "gravebound_labyrinth",
            "gravebound_chestplate");

    static {
        FUNCTIONS.register(NAMES.get(0), () -> GraveboundGameTests::resident);
        FUNCTIONS.register(NAMES.get(1), () -> GraveboundGameTests::labyrinth);
        FUNCTIONS.register(NAMES.get(2), () -> GraveboundGameTests::chestplate);
    }

    private GraveboundGameTests() {
    }

    /**
     * Registers one shared environment with an empty AllOf list, then one FunctionGameTestInstance
     * per entry of NAMES that reuses it.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                Gravebound.id("gravebound"),
                new TestEnvironmentDefinition.AllOf(List.of()));

        for (String name : NAMES) {
            // The key is built from Gravebound.id(name), so the test can run only if that id names
            // an entry registered through FUNCTIONS.
            ResourceKey<Consumer<GameTestHelper>> function =
                    ResourceKey.create(Registries.TEST_FUNCTION, Gravebound.id(name));
            // Every test uses the same TestData: the shared environment, the "empty" structure in
            // the default namespace, and the same numeric, boolean and rotation arguments.
            event.registerTest(function.identifier(), new FunctionGameTestInstance(
                    function,
                    new TestData(
                            environment,
                            Identifier.withDefaultNamespace("empty"),
                            100,
                            0,
                            true,
                            Rotation.NONE)));
        }
    }

    /**
     * Walks one den through spawn, dialogue, recovery and defeat, asserting at each step; later
     * steps read state left by earlier ones, so the order of these blocks cannot change.
     */
    private static void resident(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos origin = helper.absolutePos(new BlockPos(2, 2, 2));
        HollowbackLayout.Room den = HollowbackLayout.DEN;
        // Shifts back by the den room's offsets so that the den laid out from denOrigin places its
        // room at origin; ensure and kill tracking use denOrigin, while belongsTo and isDefeated
        // use origin.
        BlockPos denOrigin = origin.offset(-den.x(), -den.floor(), -den.z());

        // Clears a 9 by 9 pad around origin: one floor layer at y 0 and five air layers above it,
        // 81 columns in all.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                level.setBlock(origin.offset(x, 0, z), Blocks.POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                for (int y = 1; y <= 5; y++) {
                    level.setBlock(origin.offset(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }

        // ensure must report true here because no resident exists yet for this den.
        check(helper, GraveboundResident.ensure(level, denOrigin), "A loaded unfinished den must receive Gravebound");
        // AABB(origin) is a one-block box; inflating by 8, 6, 8 gives 17 by 13 by 17 blocks, wide
        // enough to cover the 9 by 9 pad plus margin.
        AABB searchBox = new AABB(origin).inflate(8, 6, 8);
        List<GraveboundEntity> bosses = level.getEntitiesOfClass(
                GraveboundEntity.class,
                searchBox,
                boss -> boss.isAlive() && boss.belongsTo(origin));
        // Exactly one match proves ensure spawned a single resident bound to this origin.
        check(helper, bosses.size() == 1, "The den must contain exactly one bound Gravebound");
        check(helper, ItemStack.isSameItem(
                bosses.getFirst().getMainHandItem(),
                new ItemStack(Ghostworks.CURSED_SWORD.get())), "Gravebound must spawn holding the Cursed Sword");

        ServerPlayer player = HollowbackGameTests.player(helper, origin.offset(5, 1, 0));
        CursedAnimalEntity cow = Ghostworks.CURSED_COW.get().create(level, EntitySpawnReason.EVENT);
        // The finally block below discards the cow and removes the player even when a check
        // throws.
        try {
        check(helper, cow != null, "Dialogue test needs a cursed cow");
        // Binding the cow to denOrigin is what lets its death count toward this den's kill tally.
        cow.bindGravebound(denOrigin);
        // Places the cow at block-centre coordinates seven blocks east of origin, two blocks
        // beyond the player at offset 5.
        cow.snapTo(origin.getX() + 7.5, origin.getY() + 1.0, origin.getZ() + 0.5, 0.0F, 0.0F);
        // Death by a player attack source is what records the kill; graveboundKills must then
        // return 1 for this player and den.
        cow.die(level.damageSources().playerAttack(player));
        check(helper, CursedAnimalEntity.graveboundKills(player, denOrigin) == 1,
                "Killing a cavern creature must be remembered for this player and cave");
        GraveboundEntity boss = bosses.getFirst();
        // Disabling AI leaves the single manual tick free of movement by goals, so only the boss's
        // own tick logic runs before the greeting flag is read.
        boss.setNoAi(true);
        boss.tick();
        // The greeting flag is read from the saved NBT; a missing key defaults to false and fails
        // the check.
        CompoundTag greeted = save(boss, level);
        check(helper, greeted.getBooleanOr("GraveboundGreetingSpoken", false),
                "Gravebound must confront a nearby herd-slayer");

        // Resetting the hurt cooldown keeps the 1.0 damage strike from being ignored as a repeat
        // hit.
        boss.invulnerableTime = 0;
        boss.hurtServer(level, level.damageSources().playerAttack(player), 1.0F);
        CompoundTag challenged = save(boss, level);
        check(helper, challenged.getBooleanOr("GraveboundChallengeSpoken", false),
                "The first player strike must trigger Gravebound's challenge");

        } finally {
            if (cow != null) {
                cow.discard();
            }
            level.getServer().getPlayerList().remove(player);
        }
        // Discarding the resident without a death must not count as a defeat, so the next ensure
        // is expected to respawn it.
        bosses.getFirst().discard();
        check(helper, GraveboundResident.ensure(level, denOrigin), "A discarded resident must be recovered");
        // The same alive-and-bound filter runs again; a count of two would mean the recovery
        // duplicated the boss.
        bosses = level.getEntitiesOfClass(GraveboundEntity.class, searchBox, resident -> resident.isAlive() && resident.belongsTo(origin));
        check(helper, bosses.size() == 1, "Resident recovery must not duplicate Gravebound");

        // Death from a generic, non-player source is still expected to mark the den defeated under
        // origin.
        bosses.getFirst().die(level.damageSources().generic());
        check(helper, GraveboundPresenceData.get(level).isDefeated(origin),
                "A legitimate defeat must permanently close this den's recovery path");
        // After the corpse is removed, ensure must return false because the defeat record blocks
        // respawning.
        bosses.getFirst().discard();
        check(helper, !GraveboundResident.ensure(level, denOrigin),
                "A defeated Gravebound must not revive automatically");
        helper.succeed();
    }

    /**
     * Serializes the boss without its type id into a fresh compound so the test can read flags the
     * entity keeps internally; serialization problems are dropped by the DISCARDING reporter.
     */
    private static CompoundTag save(GraveboundEntity boss, ServerLevel level) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        boss.saveWithoutId(output);
        return output.buildResult();
    }

    /**
     * Audits the labyrinth layout through GraveboundLayout queries alone, then places and
     * configures one real spawner in the test level to check its saved settings.
     */
    private static void labyrinth(GameTestHelper helper) {
        int forbidden = 0;
        int upperRooms = 0;
        int deepRooms = 0;
        int vegetation = 0;
        int fluidSources = 0;

        // Scans x from -64 to 64, z from -70 to 56 and y from 0 to 119: 129 × 127 × 120 =
        // 1,965,960 lookups.
        for (int x = -64; x <= 64; x++) {
            for (int z = -70; z <= 56; z++) {
                for (int y = 0; y < 120; y++) {
                    BlockState state = GraveboundLayout.blockAt(x, y, z);
                    // A null block means the position lies outside the layout, so it is skipped
                    // and counted nowhere.
                    if (state == null) {
                        continue;
                    }
                    if (state.is(Blocks.BOOKSHELF) || state.is(Blocks.CHISELED_BOOKSHELF)
                            || state.is(Blocks.CRYING_OBSIDIAN)) {
                        forbidden++;
                    }
                    // Height bands are fixed: upper bricks count at y 75 and above, Nether bricks
                    // at y 38 and below, vegetation at y 88 and above.
                    if (y >= 75 && (state.is(Blocks.BRICKS) || state.is(Blocks.STONE_BRICKS)
                            || state.is(Blocks.CRACKED_STONE_BRICKS))) {
                        upperRooms++;
                    }
                    if (y <= 38 && (state.is(Blocks.NETHER_BRICKS) || state.is(Blocks.CRACKED_NETHER_BRICKS)
                            || state.is(Blocks.RED_NETHER_BRICKS))) {
                        deepRooms++;
                    }
                    if (y >= 88 && (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.MOSS_BLOCK)
                            || state.is(Blocks.SHORT_GRASS) || state.is(Blocks.FERN))) {
                        vegetation++;
                    }
                    // Each lava block must rest on a solid-rendering block and have
                    // solid-rendering blocks on all four horizontal sides; a null neighbour also
                    // fails.
                    if (state.is(Blocks.LAVA)) {
                        fluidSources++;
                        BlockState floor = GraveboundLayout.blockAt(x, y - 1, z);
                        check(helper, floor != null && floor.isSolidRender(), "Every lava source needs solid support");
                        for (var side : net.minecraft.core.Direction.Plane.HORIZONTAL) {
                            BlockState adjacent = GraveboundLayout.blockAt(x + side.getStepX(), y, z + side.getStepZ());
                            check(helper, adjacent != null && adjacent.isSolidRender(), "Lava must be horizontally contained");
                        }
                    }
                }
            }
        }

        check(helper, forbidden == 0, "The labyrinth must contain no bookshelves or crying obsidian");
        check(helper, upperRooms >= 1000, "Upper rooms need a substantial vanilla-brick identity: " + upperRooms);
        check(helper, deepRooms >= 1000, "Deep rooms need a substantial Nether-brick identity: " + deepRooms);
        check(helper, GraveboundLayout.mazeWallBlocks() >= 300, "Rooms need substantial broken maze partitions");
        check(helper, vegetation >= 1000 && GraveboundLayout.lushBlocks() >= 100,
                "The entrance strata need broad grass and planted areas: " + vegetation);
        // The scanned count must equal lavaSources(), so any lava the layout places outside the
        // scan window makes this check fail.
        check(helper, fluidSources >= 8 && fluidSources == GraveboundLayout.lavaSources(),
                "The Nether strata need multiple fully contained lava sources: " + fluidSources);
        check(helper, GraveboundLayout.netherDecorBlocks() >= 50,
                "The Nether strata need vines, nylium, roots and Nether wood");

        var spawners = GraveboundLayout.spawners();
        int blazes = 0;
        int witherSkeletons = 0;
        // Index is the spawner tier, so tiers must fall in 0 to 11; tier 0 is counted but never
        // required.
        int[] cagesByTier = new int[12];
        for (var spawner : spawners.values()) {
            BlockState state = GraveboundLayout.blockAt(spawner.pos().getX(), spawner.pos().getY(), spawner.pos().getZ());
            // The layout block at each spawner's recorded position must itself be a spawner.
            check(helper, state.is(Blocks.SPAWNER), "Every danger specification needs a real cage");
            cagesByTier[spawner.tier()]++;
            if (spawner.type() == EntityTypes.BLAZE) {
                blazes++;
            }
            if (spawner.type() == EntityTypes.WITHER_SKELETON) {
                witherSkeletons++;
            }
        }
        // Requires at least one cage in every tier from 1 through 11, so a gap anywhere in the
        // progression fails.
        for (int tier = 1; tier < cagesByTier.length; tier++) {
            check(helper, cagesByTier[tier] >= 1, "Spawner progression cannot stop before tier " + tier);
        }
        check(helper, spawners.size() >= 24 && blazes >= 4 && witherSkeletons >= 4,
                "The lower danger curve needs Blaze and Wither Skeleton cages");
        // Takes the first Blaze entry; orElseThrow cannot trigger here because the earlier check
        // already demanded at least four Blaze cages.
        var blazeSpawner = spawners.values().stream()
                .filter(spawner -> spawner.type() == EntityTypes.BLAZE)
                .findFirst()
                .orElseThrow();
        BlockPos placed = helper.absolutePos(new BlockPos(5, 2, 5));
        // Puts Nether bricks under the spawner position before placing the spawner block itself.
        helper.getLevel().setBlock(placed.below(), Blocks.NETHER_BRICKS.defaultBlockState(), Block.UPDATE_CLIENTS);
        helper.getLevel().setBlock(placed, Blocks.SPAWNER.defaultBlockState(), Block.UPDATE_CLIENTS);
        check(helper, helper.getLevel().getBlockEntity(placed) instanceof SpawnerBlockEntity,
                "A placed danger cage needs its spawner block entity");
        SpawnerBlockEntity spawner = (SpawnerBlockEntity) helper.getLevel().getBlockEntity(placed);
        GraveboundLayout.configureSpawner(helper.getLevel(), spawner, blazeSpawner, helper.getLevel().getRandom());
        // saveCustomOnly exposes the configured values as NBT; getIntOr returns -1 for a missing
        // key, which never matches any expected value.
        CompoundTag spawnerTag = spawner.saveCustomOnly(helper.getLevel().registryAccess());
        check(helper,
                spawnerTag.getIntOr("MinSpawnDelay", -1) == 160
                        && spawnerTag.getIntOr("MaxSpawnDelay", -1) == 360
                        && spawnerTag.getIntOr("SpawnCount", -1) == 3
                        && spawnerTag.getIntOr("MaxNearbyEntities", -1) == 7
                        && spawnerTag.getIntOr("RequiredPlayerRange", -1) == 18
                        && spawnerTag.getIntOr("SpawnRange", -1) == 5,
                "Deep cages need the intended high-danger timings and range: " + spawnerTag);
        // Checks the serialized text rather than a specific key path, so any occurrence of the
        // Blaze id in the tag passes.
        check(helper, spawnerTag.toString().contains("minecraft:blaze"),
                "A Blaze cage must persist the Blaze entity id: " + spawnerTag);
        // Removes the test spawner so it does not keep running in the test level; the brick below
        // stays.
        helper.getLevel().setBlock(placed, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);

        check(helper, GraveboundLayout.DROP_TRAPS.size() >= 2, "The labyrinth needs multiple deep-drop traps");
        for (var trap : GraveboundLayout.DROP_TRAPS) {
            // The entrance must sit at least 18 blocks above the landing; for example entrance y
            // 60 and landing y 40 gives 20 and passes.
            check(helper, trap.entrance().getY() - trap.landing().getY() >= 18,
                    "A drop trap must skip several strata");
            check(helper, GraveboundLayout.blockAt(trap.entrance().getX(), trap.entrance().getY(),
                    trap.entrance().getZ()).isAir(), "A drop trap entrance must remain open");
            check(helper, GraveboundLayout.blockAt(trap.landing().getX(), trap.landing().getY(),
                    trap.landing().getZ()).is(Blocks.HAY_BLOCK), "A deep trap needs a survivable landing surface");
        }
        // Prints the measured totals to standard output so thresholds can be compared with actual
        // counts.
        System.out.println("Gravebound labyrinth audit: maze=" + GraveboundLayout.mazeWallBlocks()
                + ", cages=" + spawners.size() + " (blaze=" + blazes + ", wither_skeleton="
                + witherSkeletons + "), lava=" + fluidSources + ", lush=" + vegetation
                + ", nether_decor=" + GraveboundLayout.netherDecorBlocks());
        helper.succeed();
    }

    /**
     * Checks the chestplate's components against vanilla netherite, its effects on a wearer and an
     * attacker, and its drop rules in the boss loot table.
     */
    private static void chestplate(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos origin = helper.absolutePos(new BlockPos(12, 8, 12));
        // Builds a 5 by 5 shaft with a stone floor one block below origin, a stone roof twelve
        // blocks above, and twelve air layers between, giving the covered space the Cave Ward
        // check expects.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                level.setBlock(origin.offset(x, -1, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                level.setBlock(origin.offset(x, 12, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                for (int y = 0; y < 12; y++) {
                    level.setBlock(origin.offset(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }

        ServerPlayer player = HollowbackGameTests.player(helper, origin);
        // Both entities are created but never added to the level; they serve only as effect and
        // loot targets.
        net.minecraft.world.entity.monster.zombie.Zombie attacker = net.minecraft.world.entity.EntityTypes.ZOMBIE.create(
                level, EntitySpawnReason.EVENT);
        GraveboundEntity boss = Gravebound.ENTITY.get().create(level, EntitySpawnReason.EVENT);
        try {
            ItemStack stack = Gravebound.CHESTPLATE.get().getDefaultInstance();
            ItemStack reference = Items.NETHERITE_CHESTPLATE.getDefaultInstance();
            // Durability must match the netherite chestplate exactly and the stack size must be 1.
            check(helper, stack.getMaxDamage() == reference.getMaxDamage() && stack.getMaxStackSize() == 1,
                    "The Gravebound Chestplate must use netherite durability and remain unstackable");
            // Compares the whole attribute modifier component with the vanilla one, so any added
            // or changed modifier fails.
            check(helper, stack.get(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS)
                            .equals(reference.get(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS)),
                    "The Gravebound Chestplate must preserve current vanilla netherite protection attributes");
            check(helper, stack.is(net.minecraft.tags.ItemTags.CHEST_ARMOR),
                    "The chestplate must accept vanilla chest-armor enchantments");
            net.minecraft.world.item.equipment.Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
            check(helper, equippable.slot() == EquipmentSlot.CHEST && equippable.assetId().orElseThrow()
                            .identifier().equals(Gravebound.id("gravebound_chestplate")),
                    "The chestplate must equip in the chest slot with its dedicated armor asset");

            // Reads max health before equipping so the later checks can compare exact deltas
            // against it.
            double baseHealth = player.getAttributeValue(Attributes.MAX_HEALTH);
            player.setItemSlot(EquipmentSlot.CHEST, stack);
            // Ten rounds of player ticks and update calls let equipment changes settle before the
            // values are read.
            for (int i = 0; i < 10; i++) {
                player.tick();
                player.doTick();
                GraveboundChestplateItem.update(player);
            }
            // Forces tickCount to 20 before one more update; the attribute assertions read the
            // state after this call.
            player.tickCount = 20;
            GraveboundChestplateItem.update(player);
            check(helper, player.getAttributeValue(Attributes.ARMOR) >= 8.0
                    && player.getAttributeValue(Attributes.ARMOR_TOUGHNESS) >= 3.0,
                    "The cuirass must provide netherite-grade base protection: armor="
                            + player.getAttributeValue(Attributes.ARMOR)
                            + ", toughness=" + player.getAttributeValue(Attributes.ARMOR_TOUGHNESS));
            check(helper, player.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) > 0.0,
                    "The cuirass must retain netherite knockback resistance");
            // Exact equality: with a base of 20.0 the result must be 22.0, so a bonus applied
            // twice would fail.
            check(helper, player.getAttributeValue(Attributes.MAX_HEALTH) == baseHealth + 2.0,
                    "Bound Vitality must grant exactly two maximum health");
            // The three calls differ only in the first argument or the boolean, so the pairs pin
            // down that each alone can turn the result false.
            check(helper, GraveboundChestplateItem.isUnderground(32.0, 70, false)
                            && !GraveboundChestplateItem.isUnderground(64.0, 70, false)
                            && !GraveboundChestplateItem.isUnderground(32.0, 70, true),
                    "Cave Ward must require both eight blocks of depth and blocked sky");
            GraveboundChestplateItem.refreshCaveWard(player);
            check(helper, player.hasEffect(net.minecraft.world.effect.MobEffects.RESISTANCE),
                    "Cave Ward must grant minor resistance in a covered cave");

            check(helper, attacker != null, "Grave Curse test needs an attacker");
            GraveboundChestplateItem.applyGraveCurse(player, attacker);
            var curse = attacker.getEffect(net.minecraft.world.effect.MobEffects.WEAKNESS);
            check(helper, curse != null && curse.getAmplifier() == 0 && curse.getDuration() == 80,
                    "An attacker must receive brief Weakness I");
            // Clearing the slot and calling update once must drop max health straight back to the
            // value read before equipping.
            player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
            GraveboundChestplateItem.update(player);
            check(helper, player.getAttributeValue(Attributes.MAX_HEALTH) == baseHealth,
                    "Unequipping must cleanly remove Bound Vitality");

            check(helper, boss != null, "Loot test needs a Gravebound entity");
            var bossTable = level.getServer().reloadableRegistries().getLootTable(
                    net.minecraft.resources.ResourceKey.create(
                            net.minecraft.core.registries.Registries.LOOT_TABLE,
                            Gravebound.id("entities/gravebound")));
            // These parameters describe a player kill: the killer as the last damaging player and
            // a player attack as the source.
            var killed = new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
                    .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, boss)
                    .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, player.position())
                    .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.DAMAGE_SOURCE,
                            boss.damageSources().playerAttack(player))
                    .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.LAST_DAMAGE_PLAYER, player)
                    .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.ENTITY);
            // Seeds 1 through 24 make each roll repeatable; summing counts means two stacks, or
            // one stack of two, fails just like zero.
            for (long seed = 1; seed <= 24; seed++) {
                check(helper, bossTable.getRandomItems(killed, seed).stream()
                                .filter(item -> item.is(Gravebound.CHESTPLATE.get()))
                                .mapToInt(ItemStack::getCount)
                                .sum() == 1,
                        "Every player Gravebound kill must award exactly one chestplate");
            }
            // Same boss but a generic source and no last damaging player, so any chestplate drop
            // here fails.
            var natural = new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
                    .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, boss)
                    .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, boss.position())
                    .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.DAMAGE_SOURCE,
                            boss.damageSources().generic())
                    .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.ENTITY);
            for (long seed = 1; seed <= 24; seed++) {
                check(helper, bossTable.getRandomItems(natural, seed).stream()
                                .noneMatch(item -> item.is(Gravebound.CHESTPLATE.get())),
                        "Non-player Gravebound deaths must not award the chestplate");
            }
        } finally {
            if (attacker != null) {
                attacker.discard();
            }
            if (boss != null) {
                boss.discard();
            }
            level.getServer().getPlayerList().remove(player);
        }
        helper.succeed();
    }

    /**
     * Throws the helper's assertion exception on the first false condition, which ends the test
     * with that message.
     */
    private static void check(GameTestHelper helper, boolean condition, String message) {
        if (!condition) {
            throw helper.assertionException(message);
        }
    }
}
