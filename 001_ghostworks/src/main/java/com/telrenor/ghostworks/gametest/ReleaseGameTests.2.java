package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.enchantment.GhostworksEnchantments;
import com.telrenor.ghostworks.entity.TwinWardenEntity;
import com.telrenor.ghostworks.worldgen.GhostworksBiomes;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

public final class ReleaseGameTests {

    private static void verifyFaeExchangeEnchantment(GameTestHelper helper) {
        BlockPos farmland = new BlockPos(2, 1, 2);
        BlockPos crop = farmland.above();
        helper.setBlock(farmland, Blocks.FARMLAND);
        helper.setBlock(crop, Blocks.WHEAT.defaultBlockState());
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        BlockPos absoluteCrop = helper.absolutePos(crop);
        player.snapTo(absoluteCrop.getX() + 0.5D, absoluteCrop.getY(), absoluteCrop.getZ() + 1.5D, 0.0F, 0.0F);
        player.setHealth(20.0F);
        ItemStack hoe = new ItemStack(Items.DIAMOND_HOE);
        Registry<Enchantment> enchantments = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        hoe.enchant(enchantments.getOrThrow(GhostworksEnchantments.FAE_EXCHANGE), 1);
        player.setItemInHand(InteractionHand.MAIN_HAND, hoe);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player,
                InteractionHand.MAIN_HAND, absoluteCrop, new BlockHitResult(
                        Vec3.atCenterOf(absoluteCrop), Direction.UP,
                        absoluteCrop, false));

        GhostworksEnchantments.handleFaeExchange(event);

        // The wheat must still be wheat after a right-click that grows it, and the cost is exactly
        // 1 health and 1 durability.
        if (!event.isCanceled()
                || !helper.getLevel().getBlockState(absoluteCrop).is(Blocks.WHEAT)
                || Math.abs(player.getHealth() - 19.0F) > 0.01F
                || hoe.getDamageValue() != 1) {
            throw helper.assertionException(
                    "test.ghostworks.fae_exchange_cost_or_growth_failed canceled=" + event.isCanceled()
                            + " block=" + String.valueOf(helper.getLevel().getBlockState(absoluteCrop))
                            + " health=" + player.getHealth() + " damage=" + hoe.getDamageValue()
                            + " instabuild=" + player.getAbilities().instabuild);
        }
        helper.succeed();
    }

    private static void verifyWorldstitchEnchantment(GameTestHelper helper) {
        for (int index = 0; index < 20; index++) {
            // index % 5 gives columns 1 to 5 and index / 5 gives rows 2 to 5, a 5 by 4 wall of 20
            // ore at z = 2.
            helper.setBlock(new BlockPos(1 + (index % 5), 2 + (index / 5), 2),
                    Blocks.IRON_ORE);
        }
        BlockPos absoluteStart = helper.absolutePos(new BlockPos(1, 2, 2));
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        player.snapTo(absoluteStart.getX() - 1.0D, absoluteStart.getY(),
                absoluteStart.getZ() + 0.5D, 0.0F, 0.0F);
        player.setHealth(20.0F);
        player.getFoodData().setFoodLevel(20);
        player.getFoodData().setSaturation(20.0F);
        ItemStack pickaxe = new ItemStack(Items.DIAMOND_PICKAXE);
        Registry<Enchantment> enchantments = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        pickaxe.enchant(enchantments.getOrThrow(GhostworksEnchantments.WORLDSTITCH), 1);
        player.setItemInHand(InteractionHand.MAIN_HAND, pickaxe);
        BreakBlockEvent event = new BreakBlockEvent(helper.getLevel(), absoluteStart,
                helper.getLevel().getBlockState(absoluteStart), player);

        GhostworksEnchantments.handleWorldstitch(event);

        int broken = 0;
        for (int index = 0; index < 20; index++) {
            if (helper.getBlockState(new BlockPos(1 + (index % 5), 2 + (index / 5), 2))
                    .isAir()) {
                broken++;
            }
        }
        if (!event.isCanceled()
                || broken != 16
                || pickaxe.getDamageValue() != 16
                || Math.abs(player.getHealth() - 18.0F) > 0.01F
                || player.getFoodData().getFoodLevel() != 16
                || Math.abs(player.getFoodData().getSaturationLevel() - 14.0F) > 0.01F
                || !player.hasEffect(MobEffects.HUNGER)
                || GhostworksEnchantments.getWorldstitchLimit(2) != 32
                || GhostworksEnchantments.getWorldstitchLimit(3) != 64) {
            throw helper.assertionException(
                    "test.ghostworks.worldstitch_limits_cost_or_durability_failed canceled=" + event.isCanceled()
                            + " broken=" + broken + " damage=" + pickaxe.getDamageValue()
                            + " health=" + player.getHealth()
                            + " food=" + player.getFoodData().getFoodLevel()
                            + " saturation=" + player.getFoodData().getSaturationLevel()
                            + " hunger=" + player.hasEffect(MobEffects.HUNGER)
                            + " instabuild=" + player.getAbilities().instabuild);
        }
        // Clear the drops and experience left by the broken vein.
        AABB veinArea = new AABB(
                Vec3.atCenterOf(helper.absolutePos(new BlockPos(0, 1, 1))),
                Vec3.atCenterOf(helper.absolutePos(new BlockPos(7, 7, 4)))).inflate(1.0D);
        helper.getLevel().getEntitiesOfClass(ItemEntity.class, veinArea)
                .forEach(Entity::discard);
        helper.getLevel().getEntitiesOfClass(ExperienceOrb.class, veinArea)
                .forEach(Entity::discard);
        helper.succeed();
    }

    private static void verifyEarthsplitterEnchantment(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        BlockPos playerPos = helper.absolutePos(new BlockPos(2, 2, 2));
        player.snapTo(playerPos.getX() + 0.5D, playerPos.getY(), playerPos.getZ() + 0.5D,
                0.0F, 0.0F);
        ItemStack axe = new ItemStack(Items.DIAMOND_AXE);
        Registry<Enchantment> enchantments = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        axe.enchant(enchantments.getOrThrow(GhostworksEnchantments.EARTHSPLITTER), 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, axe);
        Zombie struck = durableZombie(helper, new BlockPos(2, 2, 4));
        Zombie waveTarget = durableZombie(helper, new BlockPos(2, 2, 7));
        struck.snapTo(player.getX(), player.getY(), player.getZ() + 1.0D, 0.0F, 0.0F);
        waveTarget.snapTo(player.getX(), player.getY(), player.getZ() + 2.5D, 0.0F, 0.0F);
        float[] waveHealth = new float[] { waveTarget.getHealth() };

        helper.runAfterDelay(20L, () -> {
            // Record the wave target's health just before the hit.
            waveTarget.invulnerableTime = 0;
            waveHealth[0] = waveTarget.getHealth();
            chargedAttack(player, struck);
        });
        helper.runAfterDelay(22L, () -> {
            // The wave must take more than 2 health off the second zombie, two ticks after the
            // hit, and cost the axe at least one durability.
            if (waveTarget.getHealth() >= waveHealth[0] - 2.0F || axe.getDamageValue() < 1) {
                throw helper.assertionException(
                        "test.ghostworks.earthsplitter_wave_failed health=" + waveTarget.getHealth()
                                + " durability=" + axe.getDamageValue());
            }
            helper.succeed();
        });
    }

    private static void verifyCrescentRendEnchantment(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        BlockPos playerPos = helper.absolutePos(new BlockPos(2, 2, 2));
        player.snapTo(playerPos.getX() + 0.5D, playerPos.getY(), playerPos.getZ() + 0.5D, 0.0F,
                0.0F);
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        Registry<Enchantment> enchantments = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        sword.enchant(enchantments.getOrThrow(GhostworksEnchantments.CRESCENT_REND), 1);
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        Zombie struck = durableZombie(helper, new BlockPos(3, 2, 3));
        Zombie waveTarget = durableZombie(helper, new BlockPos(2, 2, 8));
        struck.snapTo(player.getX() + 0.5D, player.getY(), player.getZ() + 0.5D, 0.0F, 0.0F);
        // Place the wave target straight ahead of the player on the horizontal plane.
        Vec3 look = player.getLookAngle()
                .multiply(1.0D, 0.0D, 1.0D).normalize();
        waveTarget.snapTo(player.getX() + look.x * 2.5D, player.getY(),
                player.getZ() + look.z * 2.5D, 0.0F, 0.0F);
        float[] waveHealth = new float[] { waveTarget.getHealth() };

        // The third charged hit in a row is expected to send out the wave.
        helper.runAfterDelay(20L, () -> chargedAttack(player, struck));
        // Each hit is 18 ticks after the last, and the struck zombie's hurt cooldown is cleared so
        // every charged hit counts in the chain.
        helper.runAfterDelay(38L, () -> {
            struck.invulnerableTime = 0;
            chargedAttack(player, struck);
        });
        helper.runAfterDelay(56L, () -> {
            struck.invulnerableTime = 0;
            waveTarget.invulnerableTime = 0;
            // Health is read just before the third hit, so only damage from the wave counts toward
            // the 2 health drop.
            waveHealth[0] = waveTarget.getHealth();
            chargedAttack(player, struck);
        });
        helper.runAfterDelay(68L, () -> {
            if (waveTarget.getHealth() >= waveHealth[0] - 2.0F || sword.getDamageValue() < 1) {
                throw helper.assertionException(
                        "test.ghostworks.crescent_rend_wave_failed health=" + waveTarget.getHealth()
                                + " durability=" + sword.getDamageValue());
            }
            helper.succeed();
        });
    }

    private static void verifyThornedCoronationEnchantment(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        BlockPos playerPos = helper.absolutePos(new BlockPos(2, 2, 2));
        player.snapTo(playerPos.getX() + 0.5D, playerPos.getY(), playerPos.getZ() + 0.5D, 0.0F,
                0.0F);
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        Registry<Enchantment> enchantments = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        sword.enchant(enchantments.getOrThrow(GhostworksEnchantments.THORNED_CORONATION), 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        Zombie crowned = durableZombie(helper, new BlockPos(2, 2, 4));
        Zombie nearby = durableZombie(helper, new BlockPos(4, 2, 4));
        crowned.snapTo(player.getX(), player.getY(), player.getZ() + 2.0D, 0.0F, 0.0F);
        // The second zombie stands 0.6 blocks to the side of the crowned one so the thorned effect
        // reaches it.
        nearby.snapTo(player.getX() + 0.6D, player.getY(), player.getZ() + 2.0D, 0.0F, 0.0F);
        // With no physics the two zombies cannot push each other apart between the timed hits.
        crowned.noPhysics = true;
        nearby.noPhysics = true;
        final float initialNearbyHealth = nearby.getHealth();

        helper.runAfterDelay(20L, () -> chargedAttack(player, crowned));
        helper.runAfterDelay(38L, () -> attackAgain(player, crowned));
        helper.runAfterDelay(56L, () -> attackAgain(player, crowned));
        helper.runAfterDelay(74L, () -> {
            // Both zombies are moved back into place before the fourth hit in case they drifted
            // over the earlier hits.
            crowned.snapTo(player.getX(), player.getY(), player.getZ() + 2.0D, 0.0F, 0.0F);
            nearby.snapTo(player.getX() + 0.6D, player.getY(), player.getZ() + 2.0D, 0.0F, 0.0F);
            nearby.invulnerableTime = 0;
            attackAgain(player, crowned);
        });
        helper.runAfterDelay(78L, () -> {
            if (nearby.getHealth() >= initialNearbyHealth - 2.0F
                    || sword.getDamageValue() < 2) {
                throw helper.assertionException(
                        "test.ghostworks.thorned_coronation_failed nearbyHealth=" + nearby.getHealth()
                                + " durability=" + sword.getDamageValue());
            }
            helper.succeed();
        });
    }

    /**
     * At 100 health the zombie survives every hit in these tests, the pumpkin keeps it from
     * burning in daylight and with no gravity it stays where it is put.
     */
    private static Zombie durableZombie(GameTestHelper helper, BlockPos position) {
        Zombie zombie = helper.spawnWithNoFreeWill(EntityTypes.ZOMBIE, position);
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0D);
        zombie.setHealth(100.0F);
        zombie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CARVED_PUMPKIN));
        zombie.setNoGravity(true);
        return zombie;
    }

    private static void attackAgain(ServerPlayer player, Zombie target) {
        target.invulnerableTime = 0;
        chargedAttack(player, target);
    }

    private static void chargedAttack(ServerPlayer player, Zombie target) {
        // Fill the attack strength ticker so the hit counts as fully charged.
        try {
            Field attackTicker = LivingEntity.class.getDeclaredField(
                    "attackStrengthTicker");
            attackTicker.setAccessible(true);
            // Writing 100 into the private field makes the attack register as fully charged, since
            // a fresh mock player has not waited out its cooldown; a rename of the field makes
            // this throw instead of quietly weakening the hit.
            attackTicker.setInt(player, 100);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Unable to charge the GameTest mock player's attack",
                    exception);
        }

        GhostworksEnchantments.handleAttackEntity(
                new AttackEntityEvent(player, target));
        // The listener is called directly before the damage, so any wave or cost it triggers is
        // checked against the hurt that follows; the 3.0F is the direct hit's damage.
        target.hurtServer(player.level(), player.damageSources().playerAttack(player), 3.0F);
    }

    private static void verifyChorusGardenBiome(GameTestHelper helper) {
        ServerLevel end = helper.getLevel().getServer().getLevel(Level.END);
        if (end == null || end.getChunkSource().getGenerator().getBiomeSource()
                .possibleBiomes().stream().noneMatch(biome -> biome.is(GhostworksBiomes.CHORUS_GARDEN))) {
            throw helper.assertionException("test.ghostworks.chorus_garden_not_in_end_source");
        }
        // Sample quart coordinates in the outer End until the biome shows up.
        boolean selectedInOuterEnd = false;
        // Quart coordinates are block coordinates divided by four, so 256 to 2048 covers block
        // 1024 to 8192 on both axes, well clear of the central island, in 128-quart steps.
        for (int quartX = 256; quartX <= 2048 && !selectedInOuterEnd; quartX += 128) {
            for (int quartZ = 256; quartZ <= 2048; quartZ += 128) {
                // The uncached lookup asks the biome source straight away, so no chunks in the End
                // need to be generated.
                if (end.getUncachedNoiseBiome(quartX, 16, quartZ).is(GhostworksBiomes.CHORUS_GARDEN)) {
                    selectedInOuterEnd = true;
                    break;
                }
            }
        }
        if (!selectedInOuterEnd) {
            throw helper.assertionException("test.ghostworks.chorus_garden_never_selected");
        }
        helper.succeed();
    }

    private static void verifyPaleSpiralItem(GameTestHelper helper) {
        BlockItem item = Ghostworks.PALE_SPIRAL_ITEM.get();
        ItemStack stack = new ItemStack(item);
        Identifier id = BuiltInRegistries.ITEM.getKey(item);

        // The key check pins the item to the ghostworks:pale_spiral id as well as to its block.
        if (!(item instanceof BlockItem blockItem)
                || blockItem.getBlock() != Ghostworks.PALE_SPIRAL.get()
                || stack.isEmpty()
                || !Identifier.fromNamespaceAndPath("ghostworks", "pale_spiral").equals(id)) {
            throw helper.assertionException("test.ghostworks.pale_spiral_item_missing");
        }
        helper.succeed();
    }

    private static void verifyAtlasMeadowPlay(GameTestHelper helper) {
        BlockPos home = helper.absolutePos(new BlockPos(32, 2, 32));
        List<ChunkPos> forcedChunks = new ArrayList<>();
        // A 5 by 5 square of chunks is kept loaded around home so the Atlas can roam the whole 61
        // by 61 field for the full 2400 ticks.
        for (int x = (home.getX() >> 4) - 2; x <= (home.getX() >> 4) + 2; x++) {
            for (int z = (home.getZ() >> 4) - 2; z <= (home.getZ() >> 4) + 2; z++) {
                // Only the chunks this test forced are recorded, so chunks that were already
                // forced stay forced when it ends.
                if (helper.getLevel().setChunkForced(x, z, true)) {
                    forcedChunks.add(new ChunkPos(x, z));
                }
                helper.getLevel().getChunk(x, z);
            }
        }
        // Lay an open grass field around the home position.
        for (int x = -30; x <= 30; x++) {
            for (int z = -30; z <= 30; z++) {
                helper.getLevel().setBlock(home.offset(x, -1, z),
                        Blocks.GRASS_BLOCK.defaultBlockState(), 3);
                for (int y = 0; y <= 3; y++) {
                    helper.getLevel().setBlock(home.offset(x, y, z),
                            Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }

        TwinWardenEntity atlas = helper.spawn(Ghostworks.ATLAS.get(), new BlockPos(32, 2, 32));
        atlas.configure(0, home.getX(), home.getY(), home.getZ(), true);
        // A fixed seed makes the wandering choices repeat from run to run so the 2400-tick window
        // is enough.
        atlas.getRandom().setSeed(17L);

        // observed: [0] zoomies seen (action 5), [1] roll seen (action 12), [2] moved during zoomies.
        boolean[] observed = new boolean[3];
        Vec3[] zoomStart = new Vec3[1];
        helper.onEachTick(() -> {
            if (atlas.getAction() == 5) {
                observed[0] = true;
                if (zoomStart[0] == null) {
                    zoomStart[0] = atlas.position();
                }
                // More than 2 blocks away from where zoomies began counts as moving, since the
                // check compares squared distances against 4.
                if (atlas.position().distanceToSqr(zoomStart[0]) > 4.0D) {
                    observed[2] = true;
                }
            }
            if (atlas.getAction() == 12) {
                observed[1] = true;
            }
        });
        helper.runAtTickTime(2400L, () -> {
            // The forced chunks are released before the checks so a failed assertion does not
            // leave them loaded.
            forcedChunks.forEach(chunk -> helper.getLevel().setChunkForced(chunk.x(), chunk.z(), false));
            if (!observed[0] || !observed[1] || !observed[2]) {
                throw helper.assertionException(
                        "Atlas should naturally run zoomies and roll on grass: zoom=" + observed[0]
                                + ", roll=" + observed[1] + ", moved=" + observed[2]);
            }
            helper.succeed();
        });
    }

    private static void verifyAtlasGreeting(GameTestHelper helper) {
        BlockPos testCenter = helper.absolutePos(new BlockPos(4, 2, 4));
        // Block coordinates shifted right by 4 give the chunk coordinate.
        ChunkPos centerChunk = new ChunkPos(testCenter.getX() >> 4, testCenter.getZ() >> 4);
        List<ChunkPos> forcedChunks = new ArrayList<>();
        // A 3 by 3 square of chunks around the test centre is forced so both wardens keep ticking.
        for (int x = centerChunk.x() - 1; x <= centerChunk.x() + 1; x++) {
            for (int z = centerChunk.z() - 1; z <= centerChunk.z() + 1; z++) {
                if (helper.getLevel().setChunkForced(x, z, true)) {
                    forcedChunks.add(new ChunkPos(x, z));
                }
                helper.getLevel().getChunk(x, z);
            }
        }
        for (int x = 0; x <= 12; x++) {
            for (int z = 0; z <= 12; z++) {
                helper.setBlock(new BlockPos(x, 1, z), Blocks.GRASS_BLOCK);
            }
        }

        TwinWardenEntity atlas = helper.spawn(Ghostworks.ATLAS.get(), new BlockPos(4, 2, 4));
        TwinWardenEntity rio = helper.spawn(Ghostworks.RIO.get(), new BlockPos(8, 2, 4));
        BlockPos home = atlas.blockPosition();
        atlas.configure(0, home.getX(), home.getY(), home.getZ(), true);
        // Both wardens share one home; the first argument, 0 for the Atlas and 1 for the Rio,
        // picks who is configured.
        rio.configure(1, home.getX(), home.getY(), home.getZ(), true);
        // The mock player is the visitor that Atlas should greet.
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.snapTo(atlas.getX(), atlas.getY(), atlas.getZ() + 4.0D, 0.0F, 0.0F);

        // observed: [0] greeting seen (action 11), [1] Atlas hopped above home during the greeting.
        boolean[] observed = new boolean[2];
        helper.onEachTick(() -> {
            if (atlas.getAction() == 11) {
                observed[0] = true;
                // Rising more than 0.15 above home counts as a hop.
                if (atlas.getY() > home.getY() + 0.15D) {
                    observed[1] = true;
                }
            }
            // Only the Atlas should greet, so the test fails at once if the Rio enters action 11.
            if (rio.getAction() == 11) {
                throw helper.assertionException("Rio should keep his own personality");
            }
        });

        helper.runAtTickTime(140L, () -> {
            // The visitor is removed before the final checks so it cannot start another greeting.
            player.discard();
            forcedChunks.forEach(chunk -> helper.getLevel().setChunkForced(chunk.x(), chunk.z(), false));
            if (!observed[0] || !observed[1]) {
                throw helper.assertionException("Atlas should greet and hop for an arriving visitor");
            }
            // By tick 140 the greeting must be over, with the Atlas alive and not in the awakened
            // state.
            if (atlas.getAction() == 11 || atlas.isAwakened() || !atlas.isAlive()) {
                throw helper.assertionException("Greeting should finish peacefully without repeating");
            }
            helper.succeed();
        });
    }
}
