/*
 * Tests two items in one shared ItemWorld whose server starts once before both tests and stops
 * after them. The card test places a core and relays at ground height, uses the card on them as a
 * player would, and reads back which core each relay's block entity records. The heart test reads
 * its tooltip, then holds it in the inventory and samples the village effect on every tick.
 */
package com.telrenor.ghostworks.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.FaeInventoryRelayBlockEntity;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Resonance Card's binding rules and the carried Heart of the City, as a player uses and carries them. */
class CardAndHeartJobsTest {
    /**
     * Both tests share it; their players stand at x 0 and x 40, so their blocks do not overlap.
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

    private static BlockPos place(Block block, int x, int z) {
        // All blocks go at ground height, so relay distances are measured purely along x and z.
        BlockPos pos = BlockPos.containing(x, world.ground, z);
        world.level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        return pos;
    }

    private static BlockPos relayCore(BlockPos relay) {
        // Assumes a relay block entity at the position; a null core means the relay is unbound.
        return ((FaeInventoryRelayBlockEntity) world.level.getBlockEntity(relay)).getCorePos();
    }

    /** A relay takes a card's binding only from an attuned card, within six blocks of its core, up to the core's fourth relay. */
    @Test
    void resonanceCardBindsOnlyRelaysTheCoreAccepts() {
        ServerPlayer player = world.join("attuner", 0.5, -2.5);
        Block relay = Ghostworks.FAE_INVENTORY_RELAY.get();
        BlockPos core = place(Ghostworks.FAE_CORE.get(), 0, 0);
        // The core is used with a Bound Fae before any card touches it, and the card steps below
        // run against a core in that state.
        world.useOn(player, core, BoundFaeItem.create(BoundFaeKind.MOSSBUN, "Briar"));
        ItemStack card = new ItemStack(Ghostworks.RESONANCE_CARD.get());
        BlockPos east = place(relay, 6, 0);
        // One card stack is reused through the whole test; here it is still blank.
        world.useOn(player, east, card);
        assertNull(relayCore(east), "a blank card binds nothing");

        // Using the card on the core attunes it; every later use of the same stack carries that
        // attunement.
        world.useOn(player, core, card);
        BlockPos far = place(relay, 7, 0);
        world.useOn(player, far, card);
        // At x 7 the relay is seven blocks from the core at the origin, one past the six-block
        // reach.
        assertNull(relayCore(far), "seven blocks from the core is out of range");
        // Four relays at exactly six blocks along each axis, east among them; the one the blank
        // card failed to bind now binds.
        for (BlockPos near : List.of(east, place(relay, -6, 0), place(relay, 0, 6), place(relay, 0, -6))) {
            world.useOn(player, near, card);
            assertEquals(core, relayCore(near));
        }
        // At (3, 3) the relay is about 4.24 blocks from the core, well within reach, so only the
        // four-relay limit can refuse it.
        BlockPos fifth = place(relay, 3, 3);
        world.useOn(player, fifth, card);
        assertNull(relayCore(fifth), "the core takes four relays");
    }

    /** A Heart of the City carried in the pack keeps Hero of the Village V on its holder without a lapse; dropped, it runs out. */
    @Test
    void carriedHeartOfTheCityKeepsTheVillageDiscount() {
        ServerPlayer player = world.join("resident", 40.5, 0.5);
        ItemStack heart = new ItemStack(Ghostworks.HEART_OF_THE_CITY.get());
        List<Component> lines = new ArrayList<>();
        // Called with an empty context, the default display and normal flags; the first line is
        // compared as its translation key.
        heart.getItem().appendHoverText(heart, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, lines::add, TooltipFlag.NORMAL);
        assertEquals("tooltip.ghostworks.heart_of_the_city_discount", lines.getFirst().getString());

        // Slot 20 lies in the main inventory, outside the hotbar and the hands, so the heart is
        // only carried.
        player.getInventory().setItem(20, heart);
        // Twenty ticks let the effect be applied before sampling begins.
        world.tick(20);
        for (int tick = 0; tick < 200; tick++) {
            // Amplifier 4 is level V. Sampling every tick for 200 ticks, and naming the tick in
            // the message, catches any single tick where the effect lapses or drops a level.
            assertEquals(4, player.getEffect(MobEffects.HERO_OF_THE_VILLAGE).getAmplifier(), "tick " + tick);
            world.tick(1);
        }
        player.getInventory().setItem(20, ItemStack.EMPTY);
        // Sixty ticks after removal the effect must be gone, so whatever duration the heart keeps
        // renewing must run out within that time.
        world.tick(60);
        assertFalse(player.hasEffect(MobEffects.HERO_OF_THE_VILLAGE));
    }
}
