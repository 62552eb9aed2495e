/*
 * Tests the Cursed Heart staff on a live server from ItemWorld, shared by the class, with each
 * test's players joined at their own x so their pigs, bosses and menus stay apart. The staff
 * helper builds a staff with a chosen spell and fuel and puts it in the main hand. Tests then
 * drive the server as a client would, with a StaffCastPayload sent through NetworkRegistry, a
 * right-click and menu button clicks, or call StaffCasting and StaffProgress directly. They check
 * the fuel count, cooldowns, unlocks and the status payload that goes to the HUD.
 */
package com.telrenor.ghostworks.staff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.item.ItemWorld;
import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Cursed Heart staff's jobs, from the client's cast packet and menu clicks to the server's answers. */
class CursedHeartStaffTest {
    /**
     * One server is started before the first test and stopped after the last, so every test runs
     * in the same overworld.
     */
    private static ItemWorld world;

    @BeforeAll
    static void start() {
        world = new ItemWorld();
    }

    @AfterAll
    static void stop() {
        world.server.stopServer();
    }

    /**
     * Builds a staff with the spell selected and carbon Cursed Carbon loaded as fuel, then makes
     * it the held item.
     */
    private static ItemStack staff(ServerPlayer player, StaffSpell spell, int carbon) {
        ItemStack staff = CursedHeartContent.STAFF.get().getDefaultInstance();
        CursedHeartStaffItem.select(staff, spell);
        CursedHeartStaffItem.fuel(staff, new ItemStack(Ghostworks.CURSED_CARBON.get(), carbon));
        // Selecting hotbar slot 0 first fixes which inventory slot the main-hand stack is written
        // to.
        player.getInventory().setSelectedSlot(0);
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, staff);
        return staff;
    }

    /** The cast packet fires Blue Fire at the pig ahead, which takes its 20 damage; the fuel and cooldown are charged. */
    @Test
    void castPacketFiresTheSelectedSpell() {
        ServerPlayer player = world.join("caster", 0.5, 0.5);
        // The Bone Carver grant is what unlocks Blue Fire; the status test relies on the same
        // grant to find Blue Fire's unlock bit set.
        StaffProgress.grant(player, "Bone Carver");
        // Eight carbon is the whole of what this cast spends, since the fuel count reads 0 once it
        // has fired.
        ItemStack staff = staff(player, StaffSpell.BLUE_FIRE, 8);
        // The player looks along +z, so a pig 6 blocks south at the same x is straight ahead.
        Pig pig = world.spawn(EntityTypes.PIG, 0.5, world.ground + 0.6, 6.5);
        pig.setNoAi(true);
        // Raising the pig to 100 health keeps it alive through the spell, so its health can be
        // checked: 100 - 20 = 80.
        pig.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        pig.setHealth(100.0F);

        NetworkRegistry.sendToServer(player, new StaffCastPayload());
        // The spell needs game ticks to reach the pig; 15 ticks is the time the test allows.
        world.tick(15);

        assertEquals(100.0F - StaffSpell.BLUE_FIRE.damage, pig.getHealth(), 0.01F);
        assertEquals(0, CursedHeartStaffItem.fuelCount(staff));
        // remaining compares the cooldown with the level's current time from StaffProgress.now; a
        // positive value means Blue Fire is still cooling down.
        long now = StaffProgress.now(world.level);
        assertTrue(StaffCasting.remaining(player, StaffSpell.BLUE_FIRE, now) > 0);
        // Sent again in the same tick, while Blue Fire is on cooldown, the cast must leave the
        // fuel count where it was.
        NetworkRegistry.sendToServer(player, new StaffCastPayload());
        assertEquals(0, CursedHeartStaffItem.fuelCount(staff), "a cast on cooldown charges nothing");
        pig.discard();
    }

    /** Right-clicking the staff opens its menu; a spell button selects an unlocked spell only. */
    @Test
    void menuButtonSelectsUnlockedSpells() {
        ServerPlayer player = world.join("chooser", 20.5, 0.5);
        StaffProgress.grant(player, "Gravebound");
        ItemStack staff = staff(player, StaffSpell.BLUE_FIRE, 0);
        // The right-click opens the staff's menu, which becomes the player's containerMenu.
        world.use(player, staff);
        CursedHeartStaffMenu menu = assertInstanceOf(CursedHeartStaffMenu.class, player.containerMenu);

        // Button ids are spell ordinals: Gravebound progress unlocks Grave Mark, Crimson Orb stays
        // locked and 500 is past the last spell, so clickMenuButton returns false for the last
        // two.
        assertTrue(menu.clickMenuButton(player, StaffSpell.GRAVE_MARK.ordinal()));
        assertFalse(menu.clickMenuButton(player, StaffSpell.CRIMSON_ORB.ordinal()), "locked spell");
        assertFalse(menu.clickMenuButton(player, 500), "no such spell");
        // Only the accepted click changed the selection, from Blue Fire to Grave Mark.
        assertEquals(StaffSpell.GRAVE_MARK, CursedHeartStaffItem.selected(staff));
        player.closeContainer();
    }

    /** A player who hurt the Moldkeeper before it died unlocks its spell; a bystander does not. */
    @Test
    void bossKillUnlocksItsSpellForParticipants() {
        ServerPlayer fighter = world.join("fighter", 40.5, 0.5);
        ServerPlayer bystander = world.join("bystander", 42.5, 0.5);
        var boss = world.spawn(Ghostworks.MOLDKEEPER.get(), 40.5, world.ground, 4.5);
        boss.setNoAi(true);

        // The fighter's 5-point player attack records them as a participant; the generic kill then
        // ends the boss with no player as its source, so the fighter's unlock comes from that
        // earlier hit.
        boss.hurtServer(world.level, world.level.damageSources().playerAttack(fighter), 5.0F);
        boss.hurtServer(world.level, world.level.damageSources().genericKill(), 100000.0F);

        assertTrue(StaffProgress.unlocked(fighter, StaffSpell.MOSSROT_GUARD));
        assertFalse(StaffProgress.unlocked(bystander, StaffSpell.MOSSROT_GUARD));
    }

    /** The status the server sends to the HUD carries the cooldown and unlocks, and survives the wire. */
    @Test
    void statusPayloadCarriesCooldownsAndUnlocks() {
        ServerPlayer player = world.join("watcher", 60.5, 0.5);
        StaffProgress.grant(player, "Bone Carver");
        staff(player, StaffSpell.BLUE_FIRE, 64);
        // A true result means the cast went through and started the cooldown, which the snapshot
        // taken in the same tick reports at its full length.
        assertTrue(StaffCasting.cast(player));

        StaffStatusPayload status = StaffStatusPayload.snapshot(player);
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), world.level.registryAccess());
        // Encoding into a fresh buffer and decoding it back must give an equal record, so the
        // codec keeps every field.
        StaffStatusPayload.CODEC.encode(buffer, status);

        assertEquals(status, StaffStatusPayload.CODEC.decode(buffer));
        assertEquals(StaffSpell.BLUE_FIRE.cooldown, status.remaining().get(StaffSpell.BLUE_FIRE.ordinal()));
        // unlocked is a bit mask with one bit per spell; masking it with a spell's bit gives that
        // bit when the spell is unlocked and 0 when it is not.
        assertEquals(StaffSpell.BLUE_FIRE.bit(), status.unlocked() & StaffSpell.BLUE_FIRE.bit());
        assertEquals(0, status.unlocked() & StaffSpell.CRIMSON_ORB.bit());
    }
}
