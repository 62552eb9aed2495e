package com.telrenor.ghostworks.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.GhostworksConfig;
import com.telrenor.ghostworks.LostSouls;
import com.telrenor.ghostworks.SoulWeaving;
import com.telrenor.ghostworks.blockentity.CursedTrapBlockEntity;
import com.telrenor.ghostworks.entity.CursedAnimalEntity;
import com.telrenor.ghostworks.entity.CursedSpiderEntity;
import com.telrenor.ghostworks.entity.EchoFawnEntity;
import com.telrenor.ghostworks.entity.GloamButcherEntity;
import com.telrenor.ghostworks.entity.LostSoulEntity;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Creatures that come by themselves in the started host: natural spawns, the Gloam Butcher, the Cursed Zombie; and a Lost Soul's kill. */
class SpawningTest {
    private SystemsWorld world;

    @BeforeEach
    void start() {
        world = new SystemsWorld();
    }

    @AfterEach
    void stop() {
        world.stop();
    }

    private <T extends Entity> List<T> around(Class<T> type, double radius) {
        return world.level.getEntitiesOfClass(type, new AABB(world.player.blockPosition()).inflate(radius), Entity::isAlive);
    }

    /** In the dark on the ground under the floor, cursed animals come by themselves, past their configured chance gate. */
    @Test
    void cursedAnimalsComeInTheDarkPastTheirChanceGate() {
        world.player.snapTo(0.5, world.level.getMinY() + 4, 0.5, 0, 0);
        GhostworksConfig.CURSED_ANIMAL_SPAWN_CHANCE.set(0.0);
        world.tick(400);
        assertTrue(around(CursedAnimalEntity.class, 64).isEmpty());
        GhostworksConfig.CURSED_ANIMAL_SPAWN_CHANCE.set(1.0);
        world.tick(400);
        assertFalse(around(CursedAnimalEntity.class, 64).isEmpty());
    }

    /** After long play, the cursed animals left far behind go, and new ones come where the player now stands in the dark. */
    @Test
    void farCursedAnimalsGoAndNewOnesComeNearThePlayer() {
        world.player.snapTo(0.5, world.level.getMinY() + 4, 0.5, 0, 0);
        GhostworksConfig.CURSED_ANIMAL_SPAWN_CHANCE.set(1.0);
        world.tick(2000);
        List<CursedAnimalEntity> behind = around(CursedAnimalEntity.class, 64);
        assertFalse(behind.isEmpty());
        Villager villager = EntityTypes.VILLAGER.spawn(world.level, world.player.blockPosition(), EntitySpawnReason.MOB_SUMMONED);
        BlockPos center = new BlockPos(3000, world.level.getMinY(), 3000);
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-48, 0, -48), center.offset(48, 0, 48))) {
            world.level.setBlock(pos, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        world.floor(3000, 3000, 48);
        world.player.snapTo(3000.5, center.getY() + 1, 3000.5, 0, 0);
        world.tick(400);
        assertTrue(behind.stream().noneMatch(Entity::isAlive));
        assertTrue(villager.isAlive());
        assertFalse(around(CursedAnimalEntity.class, 64).isEmpty());
    }

    /** The host's own spawning brings Echo Fawns to open grass of the plains, as its biome modifier adds them; not while mobs may not spawn. */
    @Test
    void echoFawnsComeToOpenGrassWhileMobsSpawn() {
        BlockPos center = new BlockPos(2000, world.level.getMinY(), 2000);
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-48, 0, -48), center.offset(48, 0, 48))) {
            world.level.setBlock(pos, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        world.player.snapTo(2000.5, center.getY() + 1, 2000.5, 0, 0);
        // By night, when the cute critters that share the fawn's category and biome stay away.
        world.level.setDayTime(8000);
        world.level.getGameRules().set(GameRules.SPAWN_MOBS, false, world.server);
        world.tick(4000);
        assertTrue(around(EchoFawnEntity.class, 128).isEmpty());
        world.level.getGameRules().set(GameRules.SPAWN_MOBS, true, world.server);
        world.tick(4000);
        assertFalse(around(EchoFawnEntity.class, 128).isEmpty());
    }

    /** The guide's Nether spiders, Cinderfang Skitter and Maw of Nethervine, come by themselves to the dark Nether around a player there. */
    @Test
    void theNethersCursedSpidersComeByThemselves() {
        ServerLevel nether = world.server.getLevel(Level.NETHER);
        world.player.teleportTo(nether, 0.5, nether.getMinY() + 4, 0.5, Set.of(), 0, 0, false);
        world.tick(200);
        List<CursedSpiderEntity> spiders = nether.getEntitiesOfClass(CursedSpiderEntity.class,
                new AABB(world.player.blockPosition()).inflate(64), Entity::isAlive);
        assertFalse(spiders.isEmpty());
        assertTrue(spiders.stream().allMatch(spider -> spider.getType() == Ghostworks.CINDERFANG_SKITTER.get()
                || spider.getType() == Ghostworks.MAW_OF_NETHERVINE.get()));
    }

    /** On one of the days that pass the Gloam Butcher wanders in near the player with its two leashed hounds, and every player is told. */
    @Test
    void theGloamButcherComesWithItsHoundsAndIsAnnounced() {
        StringBuilder printed = new StringBuilder();
        for (int day = 0; day < 40 && around(GloamButcherEntity.class, 64).isEmpty(); day++) {
            world.level.setDayTime(world.level.getDayTime() + 24000L);
            printed.append(world.printedDuring(1200));
        }
        GloamButcherEntity butcher = around(GloamButcherEntity.class, 64).getFirst();
        List<Wolf> hounds = around(Wolf.class, 64);
        assertEquals(2, hounds.size());
        assertTrue(hounds.stream().allMatch(hound -> hound.getLeashHolder() == butcher));
        assertTrue(printed.toString().contains("Gloam Butcher"), printed.toString());
    }

    /** On day 10 the Cursed Zombie comes, which the cursed trap takes as cursed; the player's kill puts the next off to day 25. */
    @Test
    void theCursedZombieComesOnItsDayAndAPlayerKillPutsTheNextOff() {
        world.level.setDayTime(10 * 24000L + 1000L);
        world.tick(1);
        Zombie zombie = around(Zombie.class, 64).getFirst();
        assertTrue(CursedTrapBlockEntity.isCursedTarget(zombie));
        assertEquals(15, CursedZombieSpawnData.get(world.level).nextSpawnDay());
        while (zombie.isAlive()) {
            world.player.attack(zombie);
            world.tick(11);
        }
        assertEquals(25, CursedZombieSpawnData.get(world.level).nextSpawnDay());
        world.tick(100);
        assertTrue(around(Zombie.class, 64).isEmpty());
    }

    /** A Lost Soul that came to a player who sees it, slain by that player's blows, leaves its soul fragment. */
    @Test
    void aLostSoulSlainByItsSeerLeavesItsFragment() {
        world.command("cursepressure set 95");
        world.tick(500);
        LostSoulEntity soul = around(LostSoulEntity.class, 32).getFirst();
        while (soul.isAlive()) {
            world.player.attack(soul);
            world.tick(11);
        }
        // It falls where the soul died, and the player standing there may pick it up.
        int fragments = world.player.getInventory().countItem(SoulWeaving.SOUL_FRAGMENT.get())
                + world.level.getEntitiesOfClass(ItemEntity.class, new AABB(soul.blockPosition()).inflate(8),
                        item -> item.getItem().is(SoulWeaving.SOUL_FRAGMENT.get())).size();
        assertTrue(fragments > 0);
    }
}
