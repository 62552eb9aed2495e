/*
 * Game tests that check the herbal content end to end: the blend recipe and its brewing chain, the
 * freeze-resistance effect against frost, Shivering and freeze damage, plant drops and habitats,
 * and whether patch features appear only in their biomes. The static block fills a deferred
 * register of test functions, and registerTests binds each of those names to a test instance
 * sharing one empty environment. Every test fails by throwing from check and passes only by
 * reaching helper.succeed().
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.BoneCarversTomb;
import com.telrenor.ghostworks.Herbalism;
import com.telrenor.ghostworks.entity.BoneCarverEntity;
import com.telrenor.ghostworks.worldgen.HerbalPatchFeature;

import java.util.EnumSet;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class HerbalismGameTests {
    /**
     * Test functions are keyed by name in the "ghostworks" namespace; registerTests builds its
     * keys from the same four names, so the names here and there must stay in step.
     */
    public static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS = DeferredRegister.create(Registries.TEST_FUNCTION, "ghostworks");

    static {
        FUNCTIONS.register("herbalism_brewing", () -> HerbalismGameTests::brewing);
        FUNCTIONS.register("herbalism_protection", () -> HerbalismGameTests::protection);
        FUNCTIONS.register("herbalism_harvest_habitats", () -> HerbalismGameTests::harvest);
        FUNCTIONS.register("herbalism_worldgen", () -> HerbalismGameTests::worldgen);
    }

    /**
     * Every test gets a 120-tick limit, no setup ticks and the "release_empty" structure, and each
     * is marked required. An environment built as AllOf over an empty list has no setup steps of
     * its own.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                Herbalism.id("herbalism"),
                new TestEnvironmentDefinition.AllOf(java.util.List.of()));

        for (String name : java.util.List.of(
                "herbalism_brewing", "herbalism_protection", "herbalism_harvest_habitats", "herbalism_worldgen")) {
            ResourceKey<Consumer<GameTestHelper>> key = ResourceKey.create(
                    Registries.TEST_FUNCTION, Herbalism.id(name));
            event.registerTest(key.identifier(), new FunctionGameTestInstance(
                    key, new TestData(environment, Herbalism.id("release_empty"), 120, 0, true, Rotation.NONE)));
        }
    }

    /**
     * Turns a false condition into the helper's assertion exception, which fails the running test
     * with the message.
     */
    private static void check(GameTestHelper helper, boolean condition, String message) {
        if (!condition) {
            throw helper.assertionException(message);
        }
    }

    private static void brewing(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        PotionBrewing brewing = level.potionBrewing();
        ItemStack blend = Herbalism.HERBAL_BLEND.get().getDefaultInstance();

        // A 2-wide, 1-high grid holding one flower and one root; orElseThrow fails the test
        // outright if no crafting recipe matches.
        CraftingInput blendInput = CraftingInput.of(2, 1, java.util.List.of(
                Herbalism.ELDERBERRY_FLOWER.get().getDefaultInstance(),
                Herbalism.PELARGONIUM_ROOTS.get().getDefaultInstance()));
        var recipe = level.getServer().getRecipeManager()
                .getRecipeFor(RecipeType.CRAFTING, blendInput, level)
                .orElseThrow();
        ItemStack crafted = recipe.value().assemble(blendInput);
        check(helper, crafted.is(Herbalism.HERBAL_BLEND.get()) && crafted.getCount() == 1,
                "One flower and one root craft one blend");

        // Three bottle kinds times two durations gives six cases, and each must keep its bottle
        // item while fire resistance maps to the matching normal or long herbal potion.
        for (Item bottle : java.util.List.of(Items.POTION, Items.SPLASH_POTION, Items.LINGERING_POTION)) {
            for (boolean extended : java.util.List.of(false, true)) {
                ItemStack input = PotionContents.createItemStack(bottle,
                        extended ? Potions.LONG_FIRE_RESISTANCE : Potions.FIRE_RESISTANCE);
                ItemStack output = brewing.mix(blend, input);
                check(helper, output.is(bottle) && output.get(DataComponents.POTION_CONTENTS)
                                .potion().orElseThrow().equals(extended
                                        ? Herbalism.LONG_POTION : Herbalism.POTION),
                        "Blend converts fire resistance, preserving bottle and duration variant");
                // Checks every effect on the result, so the conversion must drop fire resistance
                // entirely rather than add to it.
                for (MobEffectInstance effect : output.get(DataComponents.POTION_CONTENTS).getAllEffects()) {
                    check(helper, !effect.is(MobEffects.FIRE_RESISTANCE), "Conversion replaces fire resistance");
                }
            }
        }

        ItemStack base = PotionContents.createItemStack(Items.POTION, Herbalism.POTION);
        ItemStack extended = brewing.mix(Items.REDSTONE.getDefaultInstance(), base);
        check(helper, extended.get(DataComponents.POTION_CONTENTS).potion().orElseThrow()
                        .equals(Herbalism.LONG_POTION),
                "Redstone extends freeze resistance");
        // The splash result is reused as the input for dragon's breath, so both vanilla form
        // conversions must be registered for the new potion.
        ItemStack splash = brewing.mix(Items.GUNPOWDER.getDefaultInstance(), base);
        check(helper, splash.is(Items.SPLASH_POTION)
                        && brewing.mix(Items.DRAGON_BREATH.getDefaultInstance(), splash).is(Items.LINGERING_POTION),
                "Standard splash and lingering conversions");
        // hasMix takes the input first and the ingredient second; the blend must not brew directly
        // on water, only on fire resistance.
        check(helper, !brewing.hasMix(PotionContents.createItemStack(Items.POTION, Potions.WATER), blend),
                "Water alone cannot skip the fire-resistance ingredient chain");
        // Durations are in ticks at 20 per second: 3600 / 20 = 180 s is three minutes, and 9600 /
        // 20 = 480 s is eight.
        check(helper, Herbalism.POTION.get().getEffects().getFirst().getDuration() == 3600
                        && Herbalism.LONG_POTION.get().getEffects().getFirst().getDuration() == 9600,
                "Three and eight minute durations");
        helper.succeed();
    }

    private static void protection(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The pig is the test subject; the finally block discards it so a failed check does not
        // leave it in the world.
        Pig pig = EntityTypes.PIG.create(level, EntitySpawnReason.EVENT);
        pig.setPos(harvestSpot(helper));
        level.addFreshEntity(pig);

        try {
            // Shivering and frost are applied before the resistance effect, so the first check
            // proves that adding resistance clears both at once.
            pig.setTicksFrozen(220);
            pig.addEffect(new MobEffectInstance(BoneCarversTomb.SHIVERING, 200));
            pig.addEffect(new MobEffectInstance(Herbalism.FREEZE_RESISTANCE, 200));
            check(helper, pig.getTicksFrozen() == 0
                            && !pig.hasEffect(BoneCarversTomb.SHIVERING),
                    "Potion immediately thaws and cures Shivering");
            check(helper, !pig.addEffect(new MobEffectInstance(BoneCarversTomb.SHIVERING, 100)),
                    "Resist new Shivering");
            BoneCarverEntity.chill(pig, 180, 100);
            check(helper, pig.getTicksFrozen() == 0, "Bone Carver cannot reapply frost");
            float health = pig.getHealth();
            // Invulnerability ticks are reset before each hurt call so that a refused hit shows
            // the effect's protection and not the usual cooldown after damage.
            pig.invulnerableTime = 0;
            check(helper, !pig.hurtServer(level, level.damageSources().freeze(), 2.0F)
                            && pig.getHealth() == health,
                    "Freeze damage must be blocked");
            pig.setTicksFrozen(100);
            // Calls the tick handler directly with a post-tick event instead of waiting for world
            // ticks, so frost set just before must be cleared by that single call.
            Herbalism.tick(new EntityTickEvent.Post(pig));
            check(helper, pig.getTicksFrozen() == 0, "Tick clears environmental frost buildup");
            pig.invulnerableTime = 0;
            check(helper, pig.hurtServer(level, level.damageSources().generic(), 1.0F),
                    "Ordinary damage remains effective");
            // After removal the same freeze damage and Shivering must succeed again, which shows
            // the protection comes from the effect itself.
            pig.removeEffect(Herbalism.FREEZE_RESISTANCE);
            pig.invulnerableTime = 0;
            check(helper, pig.hurtServer(level, level.damageSources().freeze(), 1.0F),
                    "Protection ends when effect is removed");
            check(helper, pig.addEffect(new MobEffectInstance(BoneCarversTomb.SHIVERING, 100)),
                    "Shivering works again after removal");
        } finally {
            pig.discard();
        }
        helper.succeed();
    }

    private static Vec3 harvestSpot(GameTestHelper helper) {
        // Bottom centre of relative block (2, 3, 2); harvest tests one block higher, at (2, 4, 2).
        return Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(2, 3, 2)));
    }

    private static void harvest(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos position = helper.absolutePos(new BlockPos(2, 4, 2));
        for (var pair : java.util.List.of(
                java.util.Map.entry(Herbalism.ELDERBERRY, Herbalism.ELDERBERRY_FLOWER),
                java.util.Map.entry(Herbalism.PELARGONIUM, Herbalism.PELARGONIUM_ROOTS))) {
            BlockState plant = pair.getKey().get().defaultBlockState();
            // Drops are computed from the plant's default state with no block entity, so the check
            // covers only what that state yields.
            java.util.List<ItemStack> drops = Block.getDrops(plant, level, position, null);
            check(helper, drops.size() == 1 && drops.getFirst().is(pair.getValue().get())
                            && drops.getFirst().getCount() == 1,
                    "Each plant drops its correct ingredient");
            // The ingredient item must place the same block it came from, so a harvested drop can
            // replant its species.
            check(helper, pair.getValue().get().getBlock() == pair.getKey().get(),
                    "Harvest can replant the original species");
        }

        for (Block shore : java.util.List.of(Blocks.SAND, Blocks.GRAVEL, Blocks.STONE, Blocks.SNOW_BLOCK)) {
            // Each substrate replaces the block under the test position before canSurvive is
            // asked, so all seven checks reuse one spot.
            level.setBlock(position.below(), shore.defaultBlockState(), Block.UPDATE_CLIENTS);
            check(helper, Herbalism.ELDERBERRY.get().defaultBlockState().canSurvive(level, position),
                    "Elderberry survives shore substrate " + shore);
        }
        for (Block cave : java.util.List.of(Blocks.DRIPSTONE_BLOCK, Blocks.DEEPSLATE, Blocks.SCULK)) {
            level.setBlock(position.below(), cave.defaultBlockState(), Block.UPDATE_CLIENTS);
            check(helper, Herbalism.PELARGONIUM.get().defaultBlockState().canSurvive(level, position),
                    "Pelargonium survives cave floor " + cave);
        }

        var biomes = level.registryAccess().lookupOrThrow(Registries.BIOME);
        for (var pair : java.util.List.of(
                java.util.Map.entry(Herbalism.SHORES, java.util.Set.of("beach", "snowy_beach", "stony_shore")),
                java.util.Map.entry(Herbalism.CAVES, java.util.Set.of("dripstone_caves", "sulfur_caves", "deep_dark")))) {
            // Only biome paths are gathered, so namespaces are ignored; the equality needs exactly
            // these three biomes, and a missing or extra biome fails.
            java.util.Set<String> actual = new java.util.HashSet<>();
            biomes.getOrThrow(pair.getKey()).forEach(holder -> actual.add(
                    holder.unwrapKey().orElseThrow().identifier().getPath()));
            check(helper, actual.equals(pair.getValue()),
                    "Habitat tag must contain exactly the requested three biomes");
        }
        helper.succeed();
    }

    private static void worldgen(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // A far offset from the test origin keeps the rebuilt terrain clear of the test structure;
        // the 3x3 chunks around it are forced so they stay loaded for the delayed work.
        BlockPos origin = helper.absolutePos(new BlockPos(800, 80, 800));
        java.util.List<ChunkPos> chunks = new java.util.ArrayList<>();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Shifting a block coordinate right by 4 gives its chunk coordinate, e.g. x = 815
                // gives 815 >> 4 = 50.
                ChunkPos chunk = new ChunkPos((origin.getX() >> 4) + dx, (origin.getZ() >> 4) + dz);
                chunks.add(chunk);
                level.setChunkForced(chunk.x(), chunk.z(), true);
            }
        }

        // The checks run three ticks after the chunks are forced; the finally block unforces all
        // nine chunks even when a check throws.
        helper.runAfterDelay(3, () -> {
            try {
                var biomes = level.registryAccess().lookupOrThrow(Registries.BIOME);
                for (String target : java.util.List.of("beach", "snowy_beach", "stony_shore",
                        "dripstone_caves", "sulfur_caves", "deep_dark", "plains")) {
                    // dripstone_caves, sulfur_caves and deep_dark count as caves and use the
                    // pelargonium patch; the shores and plains use the elderberry patch.
                    boolean cave = target.endsWith("caves") || target.equals("deep_dark");
                    var targetBiome = biomes.getOrThrow(ResourceKey.create(
                            Registries.BIOME, Identifier.withDefaultNamespace(target)));
                    // The resolver ignores its coordinates and returns the target biome, so every
                    // biome cell in all nine chunks becomes that one biome.
                    for (ChunkPos chunk : chunks) level.getChunk(chunk.x(), chunk.z())
                            .fillBiomesFromNoise((x, y, z, sampler) -> targetBiome,
                                    level.getChunkSource().randomState().sampler());
                    // Clears an 11 by 11 by 11 block with a stone floor at y 0 and, for caves, a
                    // stone roof at y 9, so each target starts from the same terrain.
                    for (int dx = -5; dx <= 5; dx++) for (int dz = -5; dz <= 5; dz++) for (int y = 0; y <= 10; y++) {
                        level.setBlock(origin.offset(dx, y, dz),
                                y == 0 || (cave && y == 9) ? Blocks.STONE.defaultBlockState()
                                        : Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                    // Recomputes the worldgen surface heightmap from the blocks just written, so
                    // any lookup of it during placement sees the rebuilt area.
                    for (ChunkPos chunk : chunks) Heightmap.primeHeightmaps(level.getChunk(chunk.x(), chunk.z()),
                            EnumSet.of(Heightmap.Types.WORLD_SURFACE_WG));

                    HerbalPatchFeature feature = (cave
                            ? Herbalism.PELARGONIUM_PATCH : Herbalism.ELDERBERRY_PATCH).get();
                    boolean generated = false;
                    // Six seeds, 42 to 47, are tried and the results are ORed, so one success
                    // counts for a habitat while plains must fail all six.
                    for (int attempt = 0; attempt < 6; attempt++) {
                        generated |= feature.place(NoneFeatureConfiguration.INSTANCE, level,
                                level.getChunkSource().getGenerator(),
                                RandomSource.create(attempt + 42), origin.above(cave ? 5 : 1));
                    }
                    // For a habitat, generated must be true; for "plains" the inequality needs it
                    // to be false.
                    check(helper, generated != target.equals("plains"),
                            "Patch must generate in requested habitat only: " + target);
                    // Removes any plant at y 1 and the roof at y 9, then reprimes the heightmap,
                    // so eligibility must fail for a cave floor that has no roof.
                    if (cave) {
                        level.setBlock(origin.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                        level.setBlock(origin.above(9), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                        Heightmap.primeHeightmaps(level.getChunkAt(origin),
                                EnumSet.of(Heightmap.Types.WORLD_SURFACE_WG));
                        check(helper, !feature.eligible(level, origin.above()),
                                "Cave herbs require an actual cave roof");
                    }
                }
                helper.succeed();
            } finally {
                chunks.forEach(chunk -> level.setChunkForced(chunk.x(), chunk.z(), false));
            }
        });
    }
}
