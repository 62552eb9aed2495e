/*
 * Runs hostile mobs, projectiles and spell entities inside one ItemWorld server, created before
 * the first test and stopped after the last. Most tests take a fresh player from player, which
 * places each one 10 blocks further along z, and set up targets with dummy: still, AI-less mobs at
 * exactly 100 health, so every hit shows as an exact health drop. around finds the living entities
 * of a type near a centre, so the tests can catch spawned swarms, projectiles and thrown spikes.
 * Spawning that runs on level tick events is driven with serverTicks rather than world.tick.
 */
package com.telrenor.ghostworks.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.BoneCarversTomb;
import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.item.ItemWorld;
import com.telrenor.ghostworks.staff.CursedHeartContent;
import com.telrenor.ghostworks.staff.CursedHeartStaffItem;
import com.telrenor.ghostworks.staff.StaffAttackEntity;
import com.telrenor.ghostworks.staff.StaffCastPayload;
import com.telrenor.ghostworks.staff.StaffProgress;
import com.telrenor.ghostworks.staff.StaffSpell;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Hostile mobs, projectiles and spell entities, run in the started host's level. */
class MobAndProjectileJobsTest {
    private static ItemWorld world;
    /**
     * Counts players handed out by player; it sets both their names and their positions.
     */
    private static int players;

    @BeforeAll
    static void start() {
        world = new ItemWorld();
    }

    @AfterAll
    static void stop() {
        world.server.stopServer();
    }

    /** Each test's player stands on the start's flat ground, 10 blocks along from the last one's. */
    private static ServerPlayer player() {
        players++;
        // Player n stands at z = 10n - 29.5, so the first is at -19.5, the second at -9.5 and the
        // third at 0.5, always at x -20.5.
        ServerPlayer player = world.join("hunter" + players, -20.5, 10.0 * players - 29.5);
        serverTicks(1);
        return player;
    }

    /** A target that stands still: no mind of its own, 100 health. */
    private static <T extends Mob> T dummy(net.minecraft.world.entity.EntityType<T> type, double x, double z) {
        T mob = world.spawn(type, x, world.ground, z);
        mob.setNoAi(true);
        // Max health is raised before health is set, because setHealth clamps to the current
        // maximum and would otherwise leave a golem or pig below 100.
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        mob.setHealth(100.0F);
        return mob;
    }

    /** Whole server ticks, with the level tick events the world systems run on. */
    private static void serverTicks(int ticks) {
        for (int i = 0; i < ticks; i++) {
            world.server.tickServer(() -> false);
        }
    }

    private static <T extends Entity> List<T> around(Class<T> type, Entity centre, double range) {
        // Only living entities are returned, so removed projectiles or swarms do not count.
        return world.level.getEntitiesOfClass(type, centre.getBoundingBox().inflate(range), Entity::isAlive);
    }

    /** The swarm from a broken swarmblossom bites its breaker once per 32 ticks, and flees and vanishes when they dive. */
    @Test
    void flySwarmBitesUntilItsVictimDives() {
        ServerPlayer player = player();
        BlockPos flower = player.blockPosition();
        // The swarmblossom goes in the player's own block and is broken through their game mode,
        // which makes this player its breaker.
        world.level.setBlock(flower, Ghostworks.SWARMBLOSSOM.get().defaultBlockState(), Block.UPDATE_ALL);
        player.gameMode.destroyBlock(flower);
        // getFirst throws if breaking the flower let out no swarm within 4 blocks.
        FlySwarmEntity swarm = around(FlySwarmEntity.class, player, 4.0).getFirst();
        float health = player.getHealth();
        // 40 ticks hold one 32-tick bite period but not two (64), so exactly 1 health is lost.
        world.tick(40);
        assertEquals(health - 1.0F, player.getHealth(), 1.0E-4);
        // Water at eye level puts the player's head under water, which counts as diving.
        world.level.setBlock(BlockPos.containing(player.getEyePosition()), Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        world.tick(1);
        assertTrue(swarm.isEscaping());
        world.tick(55);
        assertTrue(swarm.isRemoved());
        // Health is still exactly 1 below the start, so the swarm bit no more after the dive.
        assertEquals(health - 1.0F, player.getHealth(), 1.0E-4);
    }

    /** A player inside a mineshaft draws a crew of two to four skeleton miners into it, never within 7 blocks. */
    @Test
    void skeletonMinersGatherInTheMineshaftAPlayerIsIn() {
        // This test joins its own player at (24.5, 24.5), away from the row player hands out.
        ServerPlayer player = world.join("miner", 24.5, 24.5);
        serverTicks(1);
        BlockPos at = player.blockPosition();
        // The box spans 20 blocks each way from the player and from 2 below to 5 above them, so
        // the player stands inside it.
        BoundingBox box = new BoundingBox(at.getX() - 20, at.getY() - 2, at.getZ() - 20, at.getX() + 20, at.getY() + 5,
                at.getZ() + 20);
        // The piece only supplies the bounding box; saving and placing blocks do nothing.
        StructurePiece tunnel = new StructurePiece(null, 0, box) {
            @Override
            protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            }

            @Override
            public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                    RandomSource random, BoundingBox chunkBox, ChunkPos chunk, BlockPos reference) {
            }
        };
        var mineshaft = world.level.registryAccess().lookupOrThrow(Registries.STRUCTURE).getValue(BuiltinStructures.MINESHAFT);
        ChunkPos owner = ChunkPos.containing(at);
        // With both the reference and the start set on the player's own chunk, the player stands
        // inside a mineshaft start whose only piece is the box above.
        world.level.getChunk(owner.x(), owner.z()).addReferenceForStructure(mineshaft, owner.pack());
        world.level.getChunk(owner.x(), owner.z()).setStartForStructure(mineshaft,
                new StructureStart(mineshaft, owner, 0, new PiecesContainer(List.of(tunnel))));
        // Idle miners stroll off; each is held where it spawned, so the checks below see the spawner's placing.
        for (int i = 0; i < 160 * 20; i++) {
            serverTicks(1);
            around(SkeletonMinerEntity.class, player, 24.0).forEach(miner -> miner.setNoAi(true));
        }
        List<SkeletonMinerEntity> crew = around(SkeletonMinerEntity.class, player, 24.0);
        assertTrue(crew.size() >= 2 && crew.size() <= 4, "crew of " + crew.size());
        // A squared distance of at least 49 means each miner is at least 7 blocks from the player.
        assertTrue(crew.stream().allMatch(miner -> box.isInside(miner.blockPosition()) && miner.distanceToSqr(player) >= 49.0));
        serverTicks(160 * 5);
        // After 800 more ticks the count is unchanged.
        assertEquals(crew.size(), around(SkeletonMinerEntity.class, player, 24.0).size());
    }

    /** A skeleton miner turns on a player in survival who comes within 4 blocks of its work, but not on one in creative. */
    @Test
    void skeletonMinerDefendsItsWorkFromSurvivalPlayersOnly() {
        ServerPlayer player = player();
        // The miner stands 3 blocks from the player, inside the 4-block range it defends.
        SkeletonMinerEntity miner = world.spawn(Ghostworks.SKELETON_MINER.get(), player.getX() + 3.0, world.ground,
                player.getZ());
        world.tick(1);
        assertEquals(player, miner.getTarget());
        player.setGameMode(GameType.CREATIVE);
        // One tick in creative is enough for the miner to drop the target.
        world.tick(1);
        assertNull(miner.getTarget());
        miner.discard();
    }

    /** A skeleton miner with no wall to work strolls about. */
    @Test
    void idleSkeletonMinerStrolls() {
        ServerPlayer player = player();
        // At 12 blocks off the miner is well beyond the 4-block range in which it would turn on
        // the player.
        SkeletonMinerEntity miner = world.spawn(Ghostworks.SKELETON_MINER.get(), player.getX() + 12.0, world.ground,
                player.getZ());
        var start = miner.position();
        // The loop stops as soon as the miner has moved 2 blocks, or after at most 1200 ticks.
        for (int i = 0; i < 1200 && miner.position().distanceTo(start) < 2.0; i++) {
            world.tick(1);
        }
        assertTrue(miner.position().distanceTo(start) >= 2.0);
        miner.discard();
    }

    /** A Voidstalker's void orb strikes its target for 7 and blinds or slows it. */
    @Test
    void voidOrbStrikesAndDebuffs() {
        ServerPlayer player = player();
        // The golem stands 30 blocks from the player and 4 from the stalker, so the player is far
        // from the shot.
        var golem = dummy(EntityTypes.IRON_GOLEM, player.getX() + 30.0, player.getZ() + 4.0);
        VoidstalkerEntity stalker = world.spawn(Ghostworks.VOIDSTALKER.get(), player.getX() + 30.0, world.ground, player.getZ());
        // Without AI the stalker fires only the single orb started on the next line.
        stalker.setNoAi(true);
        stalker.performRangedAttack(golem, 1.0F);
        world.tick(10);
        assertEquals(100.0F - VoidOrbProjectile.PROJECTILE_DAMAGE, golem.getHealth(), 1.0E-3);
        // The two results must differ, so the orb left exactly one of blindness and slowness,
        // never both or neither.
        assertTrue(golem.hasEffect(MobEffects.BLINDNESS) != golem.hasEffect(MobEffects.SLOWNESS));
        // No orb is left near the golem, so the orb is gone once it has struck.
        assertTrue(around(VoidOrbProjectile.class, golem, 10.0).isEmpty());
    }

    /** A false villager struck out of its disguise turns cursed; its poison vomit hurts for 3 and poisons and sickens. */
    @Test
    void cursedFalseVillagerVomitsPoison() {
        ServerPlayer player = player();
        FalseVillagerEntity villager = world.spawn(Ghostworks.FALSE_VILLAGER.get(), player.getX() + 6.0, world.ground,
                player.getZ());
        var golem = dummy(EntityTypes.IRON_GOLEM, player.getX() + 6.0, player.getZ() + 3.0);
        // A 1-point hit from the player knocks the villager out of its disguise; the
        // transformation then needs TRANSFORM_DURATION ticks, and one more is waited.
        villager.hurtServer(world.level, world.level.damageSources().playerAttack(player), 1.0F);
        world.tick(FalseVillagerEntity.TRANSFORM_DURATION + 1);
        assertTrue(villager.isCursed());
        villager.performRangedAttack(golem, 1.0F);
        world.tick(6);
        // 97 is 100 minus the vomit's 3 damage.
        assertEquals(97.0F, golem.getHealth(), 1.0E-3);
        // Amplifier 1 is the second level of poison.
        assertEquals(1, golem.getEffect(MobEffects.POISON).getAmplifier());
        assertTrue(golem.hasEffect(MobEffects.NAUSEA));
    }

    /** Carver's Last Spike, thrown by its owner, strikes for 6, turns back and returns to the owner's inventory. */
    @Test
    void lastSpikeStrikesAndReturnsToItsThrower() {
        ServerPlayer player = player();
        var golem = dummy(EntityTypes.IRON_GOLEM, player.getX(), player.getZ() + 5.0);
        ItemStack spike = BoneCarversTomb.LAST_SPIKE.get().getDefaultInstance();
        // The spike is used and held for 12 ticks before release, which throws it toward the golem
        // 5 blocks away.
        world.use(player, spike);
        world.tick(12);
        player.releaseUsingItem();
        assertTrue(player.getMainHandItem().isEmpty());
        world.tick(4);
        // 94 is 100 minus the spike's 6 damage.
        assertEquals(94.0F, golem.getHealth(), 1.0E-3);
        CarversLastSpikeEntity thrown = around(CarversLastSpikeEntity.class, player, 8.0).getFirst();
        assertTrue(thrown.returning());
        world.tick(20);
        assertTrue(thrown.isRemoved());
        assertEquals(1, player.getInventory().countItem(BoneCarversTomb.LAST_SPIKE.get()));
    }

    /** A spike whose thrower dies during its flight falls to the ground as an item instead of returning. */
    @Test
    void lastSpikeDropsWhenItsThrowerDies() {
        ServerPlayer player = player();
        world.use(player, BoneCarversTomb.LAST_SPIKE.get().getDefaultInstance());
        world.tick(12);
        player.releaseUsingItem();
        CarversLastSpikeEntity thrown = around(CarversLastSpikeEntity.class, player, 4.0).getFirst();
        // The killing damage lands while the spike is still in flight.
        player.hurtServer(world.level, world.level.damageSources().genericKill(), 1000.0F);
        world.tick(1);
        assertTrue(thrown.isRemoved());
        // Exactly one Last Spike item lies within 2 blocks of where the spike was removed.
        assertEquals(1, around(ItemEntity.class, thrown, 2.0).stream()
                .filter(drop -> drop.getItem().is(BoneCarversTomb.LAST_SPIKE.get())).count());
    }

    /** The Shivering Wave spreads as a ring that strikes the foes all around the caster, before and behind, then ends. */
    @Test
    void shiveringWaveRingHitsFoesAllAround() {
        ServerPlayer player = player();
        // The Bone Carver progress is granted before casting, alongside the fuel below.
        StaffProgress.grant(player, "Bone Carver");
        ItemStack staff = CursedHeartContent.STAFF.get().getDefaultInstance();
        CursedHeartStaffItem.select(staff, StaffSpell.SHIVERING_WAVE);
        // The staff is given exactly the carbon the spell costs.
        CursedHeartStaffItem.fuel(staff, new ItemStack(Ghostworks.CURSED_CARBON.get(), StaffSpell.SHIVERING_WAVE.carbon));
        // Slot 0 is selected so that setting the main hand puts the staff in that slot.
        player.getInventory().setSelectedSlot(0);
        player.setItemInHand(InteractionHand.MAIN_HAND, staff);
        // One pig stands 3 blocks ahead of the player and one 4 blocks behind, so the ring must
        // reach both sides.
        List<LivingEntity> foes = List.of(dummy(EntityTypes.PIG, player.getX(), player.getZ() + 3.0),
                dummy(EntityTypes.PIG, player.getX(), player.getZ() - 4.0));
        // The cast goes in as the payload a client would send from the player.
        NetworkRegistry.sendToServer(player, new StaffCastPayload());
        world.tick(30);
        for (LivingEntity foe : foes) {
            // Each pig loses exactly the spell's damage once, so the ring struck every foe and
            // none of them twice.
            assertEquals(100.0F - StaffSpell.SHIVERING_WAVE.damage, foe.getHealth(), 1.0E-3);
        }
        // No spell entity is left within 8 blocks, so the wave has ended.
        assertTrue(around(StaffAttackEntity.class, player, 8.0).isEmpty());
    }
}
