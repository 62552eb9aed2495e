/*
 * Runs Luma's farewell, the First Evil's minion waves, the Vengeful Fae's laser and a swarm bee
 * against real players joined into one shared ItemWorld server. Each test joins its players at its
 * own spot, spawns the creatures beside them, ticks and checks targets, health, effects and
 * removals. Every test discards its creatures and removes its players at the end so later tests
 * start clean. The wave test changes the global wave-size config and sets it back in a finally
 * block. The farewell test also builds the rite in the End and drives it with whole server ticks.
 */
package com.telrenor.ghostworks.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.GhostworksConfig;
import com.telrenor.ghostworks.item.ItemWorld;
import com.telrenor.ghostworks.menu.LumaQuestMenu;
import java.util.List;
import java.util.Set;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** In the start's levels: Luma's farewell and the First Evil it unlocks, the Vengeful Fae, the boss's swarm bees. */
class FirstEvilAndSwarmJobsTest {
    /**
     * One server serves every test in the class and is stopped only in stop, so entities or config
     * left behind by one test are seen by the next.
     */
    private static final ItemWorld world = new ItemWorld();

    @AfterAll
    static void stop() {
        world.server.stopServer();
    }

    /**
     * Each pass runs one full server tick; the supplier returning false tells the server there is
     * no spare time left in that tick.
     */
    private static void tickServer(int ticks) {
        for (int i = 0; i < ticks; i++) {
            world.server.tickServer(() -> false);
        }
    }

    /** The First Evil raises no minion while the configured wave size is 0, and zombies or skeletons once it allows them. */
    @Test
    void firstEvilMinionWavesFollowTheConfiguredSize() {
        ServerPlayer player = world.join("challenger", 20.5, 20.5);
        player.setInvulnerable(true);
        // The boss stands 6 blocks along z from the player, close enough to take them as its
        // target within the first 200 ticks.
        FirstCurseEntity firstEvil = world.spawn(Ghostworks.FIRST_CURSE.get(), 20.5, world.ground, 26.5);
        // This 96-block box is both where minions are looked for and what the cleanup sweeps.
        AABB field = firstEvil.getBoundingBox().inflate(96.0);
        // The size is set to 0 before any tick, so no wave can start before the first check.
        GhostworksConfig.FIRST_EVIL_WAVE_SIZE.set(0);
        try {
            world.tick(200);
            assertEquals(player, firstEvil.getTarget());
            // The filter leaves the boss itself out, so only raised minions make the list
            // non-empty.
            assertTrue(world.level.getEntitiesOfClass(Monster.class, field, mob -> mob != firstEvil).isEmpty());
            // Raising the size mid-fight must yield at least one wave within the next 300 ticks.
            GhostworksConfig.FIRST_EVIL_WAVE_SIZE.set(8);
            world.tick(300);
            List<Monster> minions = world.level.getEntitiesOfClass(Monster.class, field, mob -> mob != firstEvil);
            assertFalse(minions.isEmpty());
            minions.forEach(minion -> assertTrue(minion.getType() == EntityTypes.ZOMBIE || minion.getType() == EntityTypes.SKELETON));
        } finally {
            GhostworksConfig.FIRST_EVIL_WAVE_SIZE.set(8);
            firstEvil.discard();
            // Anything left in the field apart from players, such as minions or drops, is
            // discarded so it cannot meet later tests.
            world.level.getEntitiesOfClass(Entity.class, field, entity -> !(entity instanceof ServerPlayer)).forEach(Entity::discard);
            world.server.getPlayerList().remove(player);
        }
    }

    /** The Vengeful Fae's laser strikes the nearest player, who is left glowing and weakened, and spares the farther one. */
    @Test
    void vengefulFaeLasersTheNearestPlayer() {
        // The near player stands 4 blocks from the fae along z (24.5 against 20.5) and the far one
        // 12 blocks off (8.5), so the nearest player is the near one.
        ServerPlayer near = world.join("near", -20.5, 24.5);
        ServerPlayer far = world.join("far", -20.5, 8.5);
        CursedFairyEntity fae = world.spawn(Ghostworks.CURSED_FAIRY.get(), -20.5, world.ground + 2.0, 20.5);
        world.tick(60);
        assertEquals(near, fae.getTarget());
        assertTrue(near.getHealth() < near.getMaxHealth());
        assertTrue(near.hasEffect(MobEffects.GLOWING) && near.hasEffect(MobEffects.WEAKNESS));
        // Equal to max health means the far player took no damage at all.
        assertEquals(far.getMaxHealth(), far.getHealth());
        assertFalse(far.hasEffect(MobEffects.GLOWING));
        fae.discard();
        world.server.getPlayerList().remove(near);
        world.server.getPlayerList().remove(far);
    }

    /** A bee of a boss's swarm passes the monster beside it and stings the player. */
    @Test
    void bossSwarmBeeHuntsThePlayer() {
        // Along z the zombie (-19.0) is 0.5 blocks from the bee (-18.5) and the player (-17.5) is
        // 1 block off, so the monster is the nearer creature.
        ServerPlayer player = world.join("stung", 20.5, -17.5);
        var zombie = world.spawn(EntityTypes.ZOMBIE, 20.5, world.ground, -19.0);
        // With no AI the zombie neither moves nor fights, so its health changes only if the bee
        // stings it.
        zombie.setNoAi(true);
        ViridianSwarmBeeEntity bee = world.spawn(Ghostworks.VIRIDIAN_SWARM_BEE.get(), 20.5, world.ground + 0.5, -18.5);
        world.tick(20);
        assertEquals(player, bee.getTarget());
        assertTrue(player.getHealth() < player.getMaxHealth() && player.hasEffect(MobEffects.POISON));
        assertEquals(zombie.getMaxHealth(), zombie.getHealth());
        bee.discard();
        zombie.discard();
        world.server.getPlayerList().remove(player);
    }

    /**
     * Handing in Luma's final request starts her farewell: the binding is released, three overlays follow and she is
     * gone at 170 ticks; the End rite her owner may then perform calls the First Evil onto them.
     */
    @Test
    void lumasFarewellOpensTheWayToTheFirstEvil() {
        ServerPlayer owner = world.join("farewell", -20.5, -20.5);
        // Op status gives the owner the permission the /lumaquest command below is run with.
        world.server.getPlayerList().op(owner.getGameProfile());
        FirstFaeEntity luma = world.spawn(Ghostworks.FIRST_FAE.get(), -20.5, world.ground + 1.0, -18.5);
        // An empty hand lets the interaction open Luma's quest board, which the next line checks.
        owner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        owner.interactOn(luma, InteractionHand.MAIN_HAND);
        LumaQuestMenu board = assertInstanceOf(LumaQuestMenu.class, owner.containerMenu);
        // The source acts as the owner with the owner's permissions and drops any command
        // feedback.
        CommandSourceStack source = new CommandSourceStack(message -> { }, owner.position(), world.level,
                world.server.getProfilePermissions(owner.getGameProfile()), "farewell", world.server, owner);
        world.server.getCommands().performPrefixedCommand(source, "/lumaquest preparefinal");
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Ghostworks.BLOOD_ORB.get(), 4));
        // Shift-moving slot 30 of the board hands in the request; the empty main hand afterwards
        // shows the four orbs were taken from it.
        board.quickMoveStack(owner, 30);
        assertTrue(owner.getMainHandItem().isEmpty());
        assertFalse(Ghostworks.hasFirstFaeBinding(owner));
        // Action-bar packets already sent are counted first, so only the farewell's overlays are
        // compared below.
        int overlays = actionBars(owner);
        world.tick(168);
        assertFalse(luma.isRemoved());
        assertEquals(overlays + 3, actionBars(owner));
        // After 168 ticks Luma is still there and one tick later she is gone, which pins her
        // removal to that single tick.
        world.tick(1);
        assertTrue(luma.isRemoved());

        ServerLevel end = world.server.getLevel(Level.END);
        BlockPos centre = new BlockPos(0, 64, 0);
        // A 5 by 5 floor of end stone one block below the centre gives the rite ground to stand
        // on.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                end.setBlock(centre.offset(dx, -1, dz), Blocks.END_STONE.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        Block dust = Ghostworks.PIXIE_DUST_ITEM.get().getBlock();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx != 0 || dz != 0) {
                    // Corners, where both offsets are non-zero such as (1, 1), get an area charm;
                    // edges such as (1, 0) get pixie dust; the centre itself is skipped and left
                    // empty.
                    Block ring = dx != 0 && dz != 0 ? Ghostworks.AREA_CHARM.get() : dust;
                    end.setBlock(centre.offset(dx, 0, dz), ring.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
        // The owner is placed in the middle of the ring, on the empty centre block.
        owner.teleportTo(end, 0.5, 64.0, 0.5, Set.of(), 0.0F, 0.0F, false);
        // Whole server ticks are used here instead of world.tick while the End rite runs.
        tickServer(220);
        // Only living First Evils within 8 blocks of the centre count, and exactly one must be
        // there.
        List<FirstCurseEntity> firstEvil = end.getEntitiesOfClass(FirstCurseEntity.class, new AABB(centre).inflate(8.0), Entity::isAlive);
        assertEquals(1, firstEvil.size());
        assertTrue(end.getEntitiesOfClass(FirstFaeEntity.class, new AABB(centre).inflate(8.0)).isEmpty());
        firstEvil.getFirst().discard();
        world.server.getPlayerList().remove(owner);
    }

    private static int actionBars(ServerPlayer player) {
        // Counts every action-bar packet the player's connection has sent so far.
        return (int) player.connection.sentPackets().stream().filter(ClientboundSetActionBarTextPacket.class::isInstance).count();
    }
}
