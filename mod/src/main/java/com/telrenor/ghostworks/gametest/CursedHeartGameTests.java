/*
 * Registers and implements NeoForge game tests for the Cursed Heart staff, covering its fuel
 * storage menu, its forge recipe, casting costs and cooldowns, spell damage and collision,
 * progression unlocks, homing, status sync and the summoned guard. A static table maps each test
 * name to its body, and the static block feeds that table into the FUNCTIONS deferred register.
 * registerTests later registers one test per name, and each test refers back to its function
 * through a key built from that name. Tests that need open space run through arena, which forces
 * chunks far from the test structure, builds a stone-floored empty box, spawns a player and tears
 * everything down in a finally block.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.CursedForgeBlockEntity;
import com.telrenor.ghostworks.entity.CrimsonFirstEvilDragonEntity;
import com.telrenor.ghostworks.recipe.CursedForgeRecipeData;
import com.telrenor.ghostworks.staff.CursedHeartContent;
import com.telrenor.ghostworks.staff.CursedHeartStaffItem;
import com.telrenor.ghostworks.staff.CursedHeartStaffMenu;
import com.telrenor.ghostworks.staff.MossrotGuardEntity;
import com.telrenor.ghostworks.staff.StaffAttackEntity;
import com.telrenor.ghostworks.staff.StaffCasting;
import com.telrenor.ghostworks.staff.StaffDamage;
import com.telrenor.ghostworks.staff.StaffEffects;
import com.telrenor.ghostworks.staff.StaffProgress;
import com.telrenor.ghostworks.staff.StaffSpell;
import com.telrenor.ghostworks.staff.StaffStatusPayload;
import com.telrenor.ghostworks.staff.StaffTargeting;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/// Server-side verification for Cursed Heart staff behavior that can be exercised without a client.
public final class CursedHeartGameTests {
    /**
     * Test bodies registered in the test-function registry under the ghostworks namespace; each
     * entry's supplier returns the matching consumer from TESTS.
     */
    public static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS = DeferredRegister.create(Registries.TEST_FUNCTION, "ghostworks");
    /**
     * Insertion-ordered, so functions and tests are registered in the order the static block lists
     * them.
     */
    private static final Map<String, Consumer<GameTestHelper>> TESTS = new LinkedHashMap<>();

    static {
        TESTS.put("staff_storage_menu", CursedHeartGameTests::storage);
        TESTS.put("staff_native_recipe", CursedHeartGameTests::recipe);
        // Each arena test gets a different offset, and with it its own area 96 blocks along x; the
        // offsets need not follow listing order, as guard uses 4 while homing and status use 5 and
        // 6.
        TESTS.put("staff_cast_accounting", h -> arena(h, 0, CursedHeartGameTests::accounting));
        TESTS.put("staff_spell_combat", h -> arena(h, 1, CursedHeartGameTests::combat));
        TESTS.put("staff_collision_allies", h -> arena(h, 2, CursedHeartGameTests::collision));
        TESTS.put("staff_progress_rewards", h -> arena(h, 3, CursedHeartGameTests::progress));
        TESTS.put("staff_nine_slot_storage", CursedHeartGameTests::nineSlots);
        TESTS.put("staff_homing_damage", h -> arena(h, 5, CursedHeartGameTests::homingDamage));
        TESTS.put("staff_status_sync", h -> arena(h, 6, CursedHeartGameTests::statusSync));
        TESTS.put("staff_guard_lifecycle", h -> arena(h, 4, CursedHeartGameTests::guard));
        // The supplier hands back the already-built consumer, so one instance per name serves
        // every run.
        TESTS.forEach((n, test) -> FUNCTIONS.register(n, () -> test));
    }

    /**
     * Creates one shared environment with no requirements (an empty AllOf), then registers a
     * function test for every TESTS key against it.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        Holder<TestEnvironmentDefinition<?>> env = event.registerEnvironment(
                CursedHeartContent.id("staff_tests"), new TestEnvironmentDefinition.AllOf(List.of()));
        // Each test uses the "release_empty" structure, a 300-tick limit, no setup ticks, is
        // marked required and is not rotated. Its function key is CursedHeartContent.id(name), so
        // it has to name the entry registered in FUNCTIONS under that same name or the test finds
        // no body.
        TESTS.keySet().forEach(name -> event.registerTest(CursedHeartContent.id(name),
                new FunctionGameTestInstance(ResourceKey.create(Registries.TEST_FUNCTION, CursedHeartContent.id(name)),
                        new TestData(env, CursedHeartContent.id("release_empty"), 300, 0, true,
                                Rotation.NONE))));
    }

    /**
     * Throws the helper's assertion exception, so a failed check aborts the rest of the body; in
     * arena tests the finally block still cleans up.
     */
    private static void check(GameTestHelper h, boolean ok, String message) {
        if (!ok) throw h.assertionException(message);
    }

    /**
     * Builds a fresh default staff with the given spell selected and count Carbon loaded, selects
     * hotbar slot 0 and puts the staff in the main hand; a count of 0 yields an empty fuel stack.
     * Calling it again replaces the previously held staff, and callers keep the returned stack to
     * compare against the held item by identity.
     */
    private static ItemStack staff(ServerPlayer p, StaffSpell spell, int count) {
        ItemStack staff = CursedHeartContent.STAFF.get().getDefaultInstance();
        CursedHeartStaffItem.select(staff, spell);
        CursedHeartStaffItem.fuel(staff, new ItemStack(Ghostworks.CURSED_CARBON.get(), count));
        p.getInventory().setSelectedSlot(0);
        p.setItemInHand(InteractionHand.MAIN_HAND, staff);
        return staff;
    }

    /**
     * Sets every spell's id flag to true in the player's staff progress data, so cast and
     * selection checks are not blocked by locks.
     */
    private static void unlock(ServerPlayer p) {
        for (var spell : StaffSpell.values()) StaffProgress.data(p).putBoolean(spell.id, true);
    }

    /**
     * Clears the shared "Delay" entry and every per-spell "Cooldown_" entry, letting the next cast
     * in the same tick proceed; unlock flags are left untouched.
     */
    private static void reset(ServerPlayer p) {
        StaffProgress.data(p).remove("Delay");
        for (var spell : StaffSpell.values()) StaffProgress.data(p).remove("Cooldown_" + spell.id);
    }

    /**
     * Exercises the staff menu against a mock player whose held staff is bound to the menu, plus a
     * second player used for the shared-staff case.
     */
    private static void storage(GameTestHelper h) {
        ServerPlayer p = h.makeMockServerPlayerInLevel();
        // other is removed from the player list in the finally block; its persistent staff data is
        // cleared so it starts with no unlocks.
        ServerPlayer other = HollowbackGameTests.player(h, h.absolutePos(new BlockPos(2, 3, 2)));
        try {
        other.getPersistentData().remove("GhostworksStaff");
        ItemStack stack = staff(p, StaffSpell.BLUE_FIRE, 0);
        unlock(p);
        // Built from p's inventory while the staff from the line above is in hand; menu slot 0 is
        // the first fuel slot.
        CursedHeartStaffMenu menu = new CursedHeartStaffMenu(1, p.getInventory());
        check(h, !menu.getSlot(0).mayPlace(Items.DIAMOND.getDefaultInstance()),
                "Fuel slot must reject arbitrary items");
        ItemStack carbon = new ItemStack(Ghostworks.CURSED_CARBON.get(), 40);
        carbon.set(DataComponents.CUSTOM_NAME, Component.literal("Real fuel stack"));
        p.getInventory().setItem(9, carbon);
        // Inventory slot 9 holds 40 named Carbon; shift-moving it must empty that slot and put all
        // 40 in the staff, and the custom name is checked again after the codec round trip.
        menu.quickMoveStack(p, 9);
        check(h, CursedHeartStaffItem.fuel(stack).getCount() == 40 && p.getInventory().getItem(9).isEmpty(),
                "Shift insertion must transfer exact stacks");
        // Button 1 with PICKUP is a right click: from 40 it lifts half, leaving 20 carried and 20
        // in the slot; the left click after it puts all 20 back.
        menu.clicked(0, 1, ContainerInput.PICKUP, p);
        check(h, menu.getCarried().getCount() == 20 && CursedHeartStaffItem.fuel(stack).getCount() == 20,
                "Right-click split must conserve Carbon");
        menu.clicked(0, 0, ContainerInput.PICKUP, p);
        check(h, CursedHeartStaffItem.fuel(stack).getCount() == 40 && menu.getCarried().isEmpty(),
                "Reinsert split fuel");
        // clickMenuButton takes a spell ordinal; GRAVE_MARK succeeds because unlock ran, while -1
        // and 500 lie outside the ordinal range.
        check(h, menu.clickMenuButton(p, StaffSpell.GRAVE_MARK.ordinal()), "Unlocked spell selection");
        check(h, !menu.clickMenuButton(p, -1) && !menu.clickMenuButton(p, 500),
                "Malformed selection IDs must be rejected");
        // A throw from slot 36 and a number-key swap on slot 9 both try to move the staff
        // indirectly; the identity check afterwards requires the hand to still hold the same
        // instance.
        menu.clicked(36, 0, ContainerInput.THROW, p);
        menu.clicked(9, 0, ContainerInput.SWAP, p);
        check(h, p.getMainHandItem() == stack, "Drop/number swap must not detach the bound stack");
        // Encodes the staff to JSON with registry-aware ops and parses it back, as a save and load
        // would, then checks selection, fuel count and fuel name on the copy.
        var ops = h.getLevel().registryAccess().createSerializationContext(JsonOps.INSTANCE);
        JsonElement saved = ItemStack.CODEC.encodeStart(ops, stack).getOrThrow();
        ItemStack restored = ItemStack.CODEC.parse(ops, saved).getOrThrow();
        check(h, CursedHeartStaffItem.selected(restored) == StaffSpell.GRAVE_MARK
                        && CursedHeartStaffItem.fuel(restored).getCount() == 40
                        && CursedHeartStaffItem.fuel(restored).getHoverName().getString().equals("Real fuel stack"),
                "Save/load must preserve fuel components and selection");
        // Puts a different staff of the same item type in the hand; the menu must then report
        // itself invalid rather than switching to the new one.
        ItemStack replacement = staff(p, StaffSpell.CRIMSON_ORB, 3);
        check(h, !menu.stillValid(p), "An identical item type must not replace the bound staff");
        // Shift-moving fuel out and closing the invalidated menu must leave the bound staff at 40
        // and the replacement at its own 3.
        menu.quickMoveStack(p, 0);
        menu.removed(p);
        check(h, CursedHeartStaffItem.fuel(stack).getCount() == 40
                        && CursedHeartStaffItem.fuel(replacement).getCount() == 3,
                "Invalidation must not duplicate, lose or overwrite either staff's fuel");
        // other holds the restored copy (GRAVE_MARK, 40 fuel) but has no unlocks, so selecting
        // BLUE_FIRE through its own menu is refused.
        other.setItemInHand(InteractionHand.MAIN_HAND, restored);
        CursedHeartStaffMenu shared = new CursedHeartStaffMenu(2, other.getInventory());
        check(h, !shared.clickMenuButton(other, StaffSpell.BLUE_FIRE.ordinal()),
                "A shared staff must check its holder's unlocks");
        // The first shift-move takes all 40 into other's inventory; the second finds the slot
        // empty and must move nothing, so the count stays at 40.
        shared.quickMoveStack(other, 0);
        shared.quickMoveStack(other, 0);
        check(h, other.getInventory().countItem(Ghostworks.CURSED_CARBON.get()) == 40
                        && CursedHeartStaffItem.fuel(restored).isEmpty(),
                "Repeated extraction must transfer fuel exactly once");
        h.succeed();
        } finally {
            p.level().getServer().getPlayerList().remove(other);
        }
    }

    /**
     * Places a Cursed Forge in the test structure, loads the three staff ingredients, checks the
     * preview and recipe data, charges the runes and ticks the forge by hand through the whole
     * craft.
     */
    private static void recipe(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        BlockPos pos = h.absolutePos(new BlockPos(4, 4, 4));
        // Flag 2 sends the change to clients without notifying neighbours; the block entity is
        // then fetched and cast, so the block must provide a CursedForgeBlockEntity.
        level.setBlock(pos, Ghostworks.CURSED_FORGE.get().defaultBlockState(), 2);
        CursedForgeBlockEntity forge = (CursedForgeBlockEntity) level.getBlockEntity(pos);
        // Ingredients go into slots 1, 4 and 7; slot 4 holds the Heart that the final check
        // expects to be consumed.
        forge.getItems().setStackInSlot(1, Ghostworks.CURSED_DIAMOND.get().getDefaultInstance());
        forge.getItems().setStackInSlot(4, CursedHeartContent.HEART.get().getDefaultInstance());
        forge.getItems().setStackInSlot(7, Items.STICK.getDefaultInstance());
        check(h, forge.getRecipePreview().is(CursedHeartContent.STAFF.get()),
                "Native recipe must appear in forge preview");
        // Looks up the loaded recipe whose result is the staff; orElseThrow fails the test if
        // there is none.
        var recipe = CursedForgeRecipeData.recipes(level).stream()
                .map(r -> r.value()).filter(r -> r.result().is(CursedHeartContent.STAFF.get())).findFirst().orElseThrow();
        check(h, recipe.type() == 1 && recipe.craftTicks() == 200 && recipe.result().getCount() == 1,
                "Cursed attunement, output and duration");
        ServerPlayer p = h.makeMockServerPlayerInLevel();
        // Each of the three runes is charged one call at a time until its charge reaches its
        // target, so startCraft sees every rune full.
        for (int rune = 0; rune < 3; rune++) while (forge.getRuneCharge(rune) < forge.getRuneTarget(rune))
            forge.chargeRune(p, rune);
        check(h, forge.startCraft(p), "Attuned staff recipe must start");
        // 200 direct serverTick calls match the recipe's craftTicks checked above, so the staff
        // should sit in output slot 9 by the end.
        for (int i = 0; i < 200; i++)
            CursedForgeBlockEntity.serverTick(level, pos, forge.getBlockState(), forge);
        check(h, forge.getItems().getStackInSlot(9).is(CursedHeartContent.STAFF.get())
                        && forge.getItems().getStackInSlot(4).isEmpty(),
                "Staff crafting consumes the Heart");
        h.succeed();
    }

    /**
     * Body of an arena test: helper, the arena's player, the arena origin and a list of entities
     * to discard when the test ends.
     */
    private interface ArenaTest {
        void run(GameTestHelper h, ServerPlayer p, BlockPos o, List<Entity> cleanup);
    }

    /**
     * The origin lies 1000 blocks into the structure plus 96 blocks per offset, so offset 2 sits
     * at relative x 1192. After three ticks the arena is built, a player is spawned at the origin
     * facing +z, the body runs and the test succeeds if it returns.
     */
    private static void arena(GameTestHelper h, int offset, ArenaTest test) {
        ServerLevel level = h.getLevel();
        BlockPos origin = h.absolutePos(new BlockPos(1000 + offset * 96, 35, 1000));
        ArrayList<net.minecraft.world.level.ChunkPos> chunks = new ArrayList<>();
        // Forces the chunks from one before to two after the origin chunk in x and z, a 4 by 4
        // block; 96 blocks is exactly 6 chunks, so neighbouring arenas force disjoint sets.
        for (int x = -1; x <= 2; x++) for (int z = -1; z <= 2; z++) {
            var c = new net.minecraft.world.level.ChunkPos((origin.getX() >> 4) + x, (origin.getZ() >> 4) + z);
            chunks.add(c);
            level.setChunkForced(c.x(), c.z(), true);
        }
        // The box spans x -7 to 7, z -5 to 32 and y -1 to 5 around the origin, stone only at y -1
        // and air above; flag 2 again skips neighbour updates.
        h.runAfterDelay(3, () -> {
            for (int x = -7; x <= 7; x++)
                for (int z = -5; z <= 32; z++) for (int y = -1; y <= 5; y++)
                    level.setBlock(origin.offset(x, y, z), (y == -1 ? Blocks.STONE : Blocks.AIR).defaultBlockState(), 2);
            ServerPlayer p = HollowbackGameTests.player(h, origin);
            // Yaw and pitch 0 make the player look level along +z, the direction in which each
            // test places its targets.
            p.setPos(Vec3.atBottomCenterOf(origin));
            p.setYRot(0.0f);
            p.setXRot(0.0f);
            var cleanup = new ArrayList<Entity>();
            // The finally block runs whether the body passed or threw: it discards listed
            // entities, removes the player and releases the forced chunks.
            try {
                test.run(h, p, origin, cleanup);
                h.succeed();
            } finally {
                cleanup.forEach(Entity::discard);
                // The 45-block sweeps catch spell attacks, guards and dropped items the body never
                // listed, such as entities spawned by casts and deaths.
                level.getEntitiesOfClass(StaffAttackEntity.class, new AABB(origin).inflate(45.0)).forEach(Entity::discard);
                level.getEntitiesOfClass(MossrotGuardEntity.class, new AABB(origin).inflate(45.0)).forEach(Entity::discard);
                level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new AABB(origin).inflate(45.0)).forEach(Entity::discard);
                level.getServer().getPlayerList().remove(p);
                chunks.forEach(c -> level.setChunkForced(c.x(), c.z(), false));
            }
        });
    }

    /**
     * Walks one player through cast refusals and one success, checking fuel is spent only on the
     * success and that delay and cooldown survive staff swaps, death cloning and a data reload.
     */
    private static void accounting(GameTestHelper h, ServerPlayer p, BlockPos o, List<Entity> cleanup) {
        // Spells are still locked here, so the cast must fail and all 10 Carbon stay.
        ItemStack stack = staff(p, StaffSpell.BLUE_FIRE, 10);
        check(h, !StaffCasting.cast(p) && CursedHeartStaffItem.fuel(stack).getCount() == 10,
                "Locked cast must preserve fuel");
        unlock(p);
        // With spells unlocked but no fuel, the cast fails and remaining must still read 0 for
        // BLUE_FIRE.
        CursedHeartStaffItem.fuel(stack, ItemStack.EMPTY);
        check(h, !StaffCasting.cast(p) && StaffCasting.remaining(p, StaffSpell.BLUE_FIRE,
                StaffProgress.now(p.level())) == 0, "Empty cast must not start cooldown");
        CursedHeartStaffItem.fuel(stack, new ItemStack(Ghostworks.CURSED_CARBON.get(), 10));
        // The success spends exactly BLUE_FIRE.carbon from the 10; the immediate retry is refused
        // and must leave that same count.
        check(h, StaffCasting.cast(p) && CursedHeartStaffItem.fuel(stack).getCount() == 10 - StaffSpell.BLUE_FIRE.carbon,
                "Successful cast consumes the configured Carbon cost");
        check(h, !StaffCasting.cast(p) && CursedHeartStaffItem.fuel(stack).getCount() == 10 - StaffSpell.BLUE_FIRE.carbon,
                "Cooldown rejection preserves fuel");
        // A fresh staff with a different spell is still refused and keeps all 10 fuel, because the
        // delay is stored on the player rather than the item.
        ItemStack second = staff(p, StaffSpell.MARROW_SPEAR, 10);
        check(h, !StaffCasting.cast(p) && CursedHeartStaffItem.fuel(second).getCount() == 10,
                "Player-wide delay spans spell and staff switching");
        // With the shared Delay removed, selecting BLUE_FIRE again is refused by that spell's own
        // cooldown, which is also held on the player.
        CursedHeartStaffItem.select(second, StaffSpell.BLUE_FIRE);
        StaffProgress.data(p).remove("Delay");
        check(h, !StaffCasting.cast(p), "Spell cooldown spans staff swapping");
        ServerPlayer clone = h.makeMockServerPlayerInLevel();
        // Fires the clone handler as for a death respawn (the true flag); the clone must keep the
        // unlock and a positive BLUE_FIRE cooldown.
        StaffProgress.clone(new PlayerEvent.Clone(clone, p, true));
        check(h, StaffProgress.unlocked(clone, StaffSpell.BLUE_FIRE)
                && StaffCasting.remaining(clone, StaffSpell.BLUE_FIRE, StaffProgress.now(p.level())) > 0,
                "Death clone preserves unlocks and remaining cooldown");
        // Replaces the GhostworksStaff tag with a copy of itself, as a reload from saved player
        // data would, and the cooldown must still block the cast.
        CompoundTag data = StaffProgress.data(p).copy();
        p.getPersistentData().remove("GhostworksStaff");
        p.getPersistentData().put("GhostworksStaff", data);
        check(h, !StaffCasting.cast(p), "Reloading saved player data must retain cooldown");
        // reset clears the cooldowns, so the refusal that follows cannot come from them; the check
        // expects it with all 10 fuel kept.
        reset(p);
        CursedHeartStaffItem.select(second, StaffSpell.ROOT_GRASP);
        check(h, !StaffCasting.cast(p) && CursedHeartStaffItem.fuel(second).getCount() == 10,
                "Invalid aim must not consume fuel");
        // With the staff menu set as the open container, casting must be refused; the player is
        // then returned to its own inventory menu.
        p.containerMenu = new CursedHeartStaffMenu(6, p.getInventory());
        CursedHeartStaffItem.select(second, StaffSpell.BLUE_FIRE);
        check(h, !StaffCasting.cast(p), "Packets cannot cast through an open menu");
        p.containerMenu = p.inventoryMenu;
    }

    /**
     * Spawns a pig with no AI, no gravity and 100 health at the given point, listed for cleanup,
     * so damage can be read as 100 minus health.
     */
    private static LivingEntity target(GameTestHelper h, Vec3 pos, List<Entity> cleanup) {
        var pig = EntityTypes.PIG.create(h.getLevel(), EntitySpawnReason.EVENT);
        cleanup.add(pig);
        pig.setNoAi(true);
        pig.setNoGravity(true);
        pig.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        pig.setHealth(100.0f);
        pig.setPos(pos);
        h.getLevel().addFreshEntity(pig);
        return pig;
    }

    /**
     * Casts every spell except MOSSROT_GUARD, which has its own test, at a fresh pig three blocks
     * ahead, checking cost, cooldown, expiry of the spell entities and the damage of a single hit.
     */
    private static void combat(GameTestHelper h, ServerPlayer p, BlockPos o, List<Entity> cleanup) {
        unlock(p);
        for (var spell : StaffSpell.values()) {
            if (spell == StaffSpell.MOSSROT_GUARD) continue;
            reset(p);
            // SOUL_TOMB is cast with the view pitched 24 degrees down; every other spell looks
            // level.
            p.setXRot(spell == StaffSpell.SOUL_TOMB ? 24.0f : 0.0f);
            p.setYRot(0.0f);
            // The pig is raised one block for projectiles, ROOT_GRASP and both beams, and stands
            // on the floor for the rest.
            LivingEntity victim = target(h, Vec3.atBottomCenterOf(o.offset(0,
                    (spell.projectile() || spell == StaffSpell.ROOT_GRASP
                            || spell == StaffSpell.PRISM_BEAM || spell == StaffSpell.CURSE_BEAM) ? 1 : 0, 3)), cleanup);
            // Reloading 64 fuel each round lets the check compare against 64 minus spell.carbon;
            // remaining must equal the full spell.cooldown since no tick has passed.
            ItemStack stack = staff(p, spell, 64);
            check(h, StaffCasting.cast(p), "Spell must start: " + spell);
            check(h, CursedHeartStaffItem.fuel(stack).getCount() == 64 - spell.carbon,
                    "Correct Carbon charge: " + spell);
            check(h, StaffCasting.remaining(p, spell, StaffProgress.now(p.level())) == spell.cooldown,
                    "Correct cooldown: " + spell);
            // Every StaffAttackEntity within 40 blocks is ticked by hand; for the two beams and
            // SOUL_TOMB, one tick must leave the pig unharmed.
            List<StaffAttackEntity> attacks = p.level().getEntitiesOfClass(StaffAttackEntity.class, new AABB(o).inflate(40));
            for (StaffAttackEntity attack : attacks) {
                if (spell == StaffSpell.PRISM_BEAM || spell == StaffSpell.CURSE_BEAM || spell == StaffSpell.SOUL_TOMB) {
                    attack.tick();
                    check(h, victim.getHealth() == 100.0f, "Charge/tomb must precede damage");
                }
                // Invulnerability is cleared before every tick so a second hit would land, which
                // makes the single-damage check below meaningful; 70 ticks is the cap for each
                // attack to remove itself.
                for (int i = 0; i < 70 && !attack.isRemoved(); i++) {
                    victim.invulnerableTime = 0;
                    attack.tick();
                }
                check(h, attack.isRemoved(), "Transient spell expires: " + spell);
            }
            // Health must be 100 minus spell.damage within 0.01; the pig is discarded after its
            // effect checks so the next spell gets a fresh one.
            check(h, Math.abs(victim.getHealth() - (100.0f - spell.damage)) < 0.01,
                    "Exactly one damage application for " + spell + ": health=" + victim.getHealth());
            if (spell == StaffSpell.GRAVE_MARK) check(h, victim.hasEffect(Ghostworks.DEATH_MARK),
                    "Death Mark applies to mobs");
            if (spell == StaffSpell.ROOT_GRASP) check(h, victim.getEffect(MobEffects.SLOWNESS).getAmplifier() == 2,
                    "Root Grasp is Slowness III");
            victim.discard();
        }
    }

    /**
     * Puts a stone wall between caster and pig, checks that four spells fail to reach it, then
     * checks the targeting rule against the caster and against owned or bound entities.
     */
    private static void collision(GameTestHelper h, ServerPlayer p, BlockPos o, List<Entity> cleanup) {
        unlock(p);
        LivingEntity victim = target(h, Vec3.atBottomCenterOf(o.offset(0, 1, 5)), cleanup);
        // The wall is 5 blocks wide and 4 high across z 2, while the pig stands at z 5, one block
        // up.
        for (int x = -2; x <= 2; x++)
            for (int y = 0; y <= 3; y++) p.level().setBlock(o.offset(x, y, 2), Blocks.STONE.defaultBlockState(), 2);
        for (var spell : List.of(StaffSpell.MARROW_SPEAR, StaffSpell.PRISM_BEAM, StaffSpell.SHIVERING_WAVE, StaffSpell.CRIMSON_ORB)) {
            reset(p);
            staff(p, spell, 64);
            check(h, StaffCasting.cast(p), "Wall test cast starts");
            // Only spell entities are ticked; the pig keeps 100 health only if each of them is
            // stopped by the wall.
            for (StaffAttackEntity attack : p.level().getEntitiesOfClass(StaffAttackEntity.class, new AABB(o).inflate(40)))
                for (int i = 0; i < 70 && !attack.isRemoved(); i++) attack.tick();
            check(h, victim.getHealth() == 100.0f, "Wall must stop " + spell);
        }
        // The wolf, fae and spider are created but not added to the level; only validTarget is
        // checked on them.
        var wolf = EntityTypes.WOLF.create(p.level(), EntitySpawnReason.EVENT);
        cleanup.add(wolf);
        wolf.tame(p);
        check(h, !StaffCasting.validTarget(p, wolf) && !StaffCasting.validTarget(p, p),
                "Owned allies and caster excluded");
        var fae = Ghostworks.FIRST_FAE.get().create(p.level(), EntitySpawnReason.EVENT);
        cleanup.add(fae);
        fae.bindTo(p);
        check(h, !StaffCasting.validTarget(p, fae), "Luma's custom ownership must protect her from player spells");
        var spider = Ghostworks.CINDERFANG_SKITTER.get().create(p.level(), EntitySpawnReason.EVENT);
        cleanup.add(spider);
        // Spider ownership is carried purely in persistent data: the head flag plus the owner's
        // UUID string.
        spider.getPersistentData().putBoolean("GhostworksPlayerGivenHead", true);
        spider.getPersistentData().putString("GhostworksSpiderOwner", p.getUUID().toString());
        check(h, !StaffCasting.validTarget(p, spider), "Player-owned cursed spiders are protected");
        // The block in the middle of the wall, at height 1, must still be stone after all four
        // casts.
        check(h, p.level().getBlockState(o.offset(0, 1, 2)).is(Blocks.STONE), "Spells leave terrain intact");
    }

    /**
     * Kills the first curse form and then the dragon, checking participant-only unlocks, Heart
     * drop counts under the mob-drop rule and migration from a legacy flag; the rule's old value
     * and the observer are restored in the finally block.
     */
    private static void progress(GameTestHelper h, ServerPlayer p, BlockPos o, List<Entity> cleanup) {
        ServerPlayer observer = HollowbackGameTests.player(h, o.offset(3, 0, 0));
        boolean old = p.level().getGameRules().get(GameRules.MOB_DROPS);
        try {
            var first = Ghostworks.FIRST_CURSE.get().create(p.level(), EntitySpawnReason.EVENT);
            cleanup.add(first);
            first.setNoAi(true);
            first.setPos(Vec3.atBottomCenterOf(o.offset(0, 0, 6)));
            p.level().addFreshEntity(first);
            // The lethal hit uses genericKill, which names no player, so p's credit for this kill
            // rests on this record.
            StaffProgress.record(first, p.level().damageSources().playerAttack(p));
            first.hurtServer(p.level(), p.level().damageSources().genericKill(), 100000.0f);
            // The dragon is looked up within 30 blocks of the dead form; getFirst throws and fails
            // the test if none is present.
            var dragon = p.level().getEntitiesOfClass(CrimsonFirstEvilDragonEntity.class,
                    first.getBoundingBox().inflate(30)).getFirst();
            cleanup.add(dragon);
            dragon.setNoAi(true);
            check(h, StaffProgress.unlocked(p, StaffSpell.CURSE_BEAM)
                            && !StaffProgress.unlocked(observer, StaffSpell.CURSE_BEAM),
                    "Only participants gain first-form powers");
            // MOB_DROPS has not been changed by the test at this point, so it still holds the
            // world's prior value.
            check(h, hearts(p.level(), o) == 0, "First form must not drop a Heart");
            // Drops are forced on so the one expected Heart is not suppressed by the rule.
            p.level().getGameRules().set(GameRules.MOB_DROPS, true, p.level().getServer());
            dragon.hurtServer(p.level(), p.level().damageSources().genericKill(), 100000.0f);
            check(h, hearts(p.level(), o) == 1, "Final form must drop exactly one Heart");
            check(h, StaffProgress.unlocked(p, StaffSpell.CRIMSON_ORB)
                            && !StaffProgress.unlocked(observer, StaffSpell.CRIMSON_ORB),
                    "Carried encounter credit excludes observers despite Guide ending flags");
            // Calling die again on the dead dragon must not add a second Heart; the count stays at
            // 1.
            dragon.die(p.level().damageSources().genericKill());
            check(h, hearts(p.level(), o) == 1, "Repeated death must not duplicate Heart");
            // A second dragon killed with drops off must leave the count at 1, which is the Heart
            // from the first dragon.
            var quiet = Ghostworks.CRIMSON_FIRST_EVIL_DRAGON.get()
                    .create(p.level(), EntitySpawnReason.EVENT);
            cleanup.add(quiet);
            quiet.setNoAi(true);
            quiet.setPos(Vec3.atBottomCenterOf(o.offset(0, 0, 10)));
            p.level().addFreshEntity(quiet);
            p.level().getGameRules().set(GameRules.MOB_DROPS, false, p.level().getServer());
            quiet.hurtServer(p.level(), p.level().damageSources().genericKill(), 100000.0f);
            check(h, hearts(p.level(), o) == 1, "Mob-loot rule must suppress Heart");
            // A player with no staff data but the legacy defeat flag must show CRIMSON_ORB
            // unlocked and CURSE_BEAM locked; it is removed from the player list in the inner
            // finally.
            ServerPlayer legacy = HollowbackGameTests.player(h, o);
            try {
                legacy.getPersistentData().remove("GhostworksStaff");
                legacy.getPersistentData().putBoolean("GhostworksCrimsonDragonDefeated", true);
                check(h, StaffProgress.unlocked(legacy, StaffSpell.CRIMSON_ORB)
                                && !StaffProgress.unlocked(legacy, StaffSpell.CURSE_BEAM),
                        "Only proven final victory migrates");
            } finally {
                p.level().getServer().getPlayerList().remove(legacy);
            }
        } finally {
            p.level().getGameRules().set(GameRules.MOB_DROPS, old, p.level().getServer());
            p.level().getServer().getPlayerList().remove(observer);
        }
    }

    /**
     * Sums item counts rather than entities, so one stack of two Hearts counts as 2; the search
     * box reaches 40 blocks from the origin.
     */
    private static int hearts(ServerLevel level, BlockPos o) {
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(o).inflate(40)).stream()
                .filter(e -> e.getItem().is(CursedHeartContent.HEART.get())).mapToInt(e -> e.getItem().getCount()).sum();
    }

    /**
     * Checks nine-slot fuel storage: a single loaded stack, filling by shift-click, a guarded
     * staff slot, save and load, atomic consumption across slots and complete extraction.
     */
    private static void nineSlots(GameTestHelper h) {
        ServerPlayer p = h.makeMockServerPlayerInLevel();
        // staff loads a single 37-Carbon stack; fuels must expose nine slots with that stack first
        // and slot 8 empty.
        ItemStack stack = staff(p, StaffSpell.CRIMSON_ORB, 37);
        var old = CursedHeartStaffItem.fuels(stack);
        check(h, old.size() == 9 && old.getFirst().getCount() == 37 && old.get(8).isEmpty(),
                "Old one-slot staffs migrate without losing fuel");
        CursedHeartStaffItem.fuel(stack, ItemStack.EMPTY);
        CursedHeartStaffMenu menu = new CursedHeartStaffMenu(20, p.getInventory());
        // Each inventory slot from 9 to 17 gets 64 Carbon named after its slot and is shift-moved
        // in, so 9 × 64 = 576, and the last fuel slot holds "Batch 17".
        for (int slot = 9; slot < 18; slot++) {
            ItemStack carbon = new ItemStack(Ghostworks.CURSED_CARBON.get(), 64);
            carbon.set(DataComponents.CUSTOM_NAME, Component.literal("Batch " + slot));
            p.getInventory().setItem(slot, carbon);
            menu.quickMoveStack(p, slot);
        }
        check(h, CursedHeartStaffItem.fuelCount(stack) == 576 && menu.fuelCount() == 576,
                "Nine shift-clicked stacks fill all nine slots");
        // Menu slot 36 must refuse both pickup and placement of a copy of the staff.
        check(h, !menu.getSlot(36).mayPickup(p) && !menu.getSlot(36).mayPlace(stack.copy()),
                "Bound staff cannot move through indirect slot operations");
        var ops = h.getLevel().registryAccess().createSerializationContext(JsonOps.INSTANCE);
        ItemStack restored = ItemStack.CODEC.parse(ops,
                ItemStack.CODEC.encodeStart(ops, stack).getOrThrow()).getOrThrow();
        check(h, CursedHeartStaffItem.fuelCount(restored) == 576
                        && CursedHeartStaffItem.fuels(restored).get(8).getHoverName().getString()
                        .equals("Batch 17"),
                "All nine real stacks and metadata survive save/load");
        // Taking 70 from the restored copy empties the first 64-stack and takes 6 from the second,
        // leaving 58 there and 506 in all.
        check(h, CursedHeartStaffItem.consumeFuel(restored, 70)
                        && CursedHeartStaffItem.fuelCount(restored) == 506
                        && CursedHeartStaffItem.fuels(restored).get(1).getCount() == 58,
                "Consumption splits atomically across slots");
        // 507 exceeds the 506 left, so the call must fail and take nothing.
        check(h, !CursedHeartStaffItem.consumeFuel(restored, 507)
                        && CursedHeartStaffItem.fuelCount(restored) == 506,
                "Insufficient aggregate fuel is never partially consumed");
        // Two shift-moves per fuel slot on the original staff, not the restored copy: the first
        // empties the slot, the second must move nothing, leaving all 576 back in the inventory.
        for (int i = 0; i < 9; i++) {
            menu.quickMoveStack(p, i);
            menu.quickMoveStack(p, i);
        }
        check(h, CursedHeartStaffItem.fuelCount(stack) == 0
                        && p.getInventory().countItem(Ghostworks.CURSED_CARBON.get()) == 576,
                "Nine-slot repeated extraction conserves every Carbon");
        h.succeed();
    }

    /**
     * Tests homing target choice and steering, a homing projectile's hit, damage-type multipliers,
     * and that StaffEffects.hit applies the multiplied damage.
     */
    private static void homingDamage(GameTestHelper h, ServerPlayer p, BlockPos o, List<Entity> cleanup) {
        // Pigs sit 0.4 below eye height at fixed offsets from launch: one behind, one at (2, 2)
        // near the caster, one at (1, 10) and one at (-1, 15); the projectile point is 6 ahead.
        Vec3 launch = p.getEyePosition();
        Vec3 forward = new Vec3(0, 0, 1);
        Vec3 shot = launch.add(0, 0, 6);
        var behind = target(h, launch.add(0, -0.4, -1), cleanup);
        var nearCaster = target(h, launch.add(2, -0.4, 2), cleanup);
        var ahead = target(h, launch.add(1, -0.4, 10), cleanup);
        var farther = target(h, launch.add(-1, -0.4, 15), cleanup);
        // From the point 6 ahead, the (1, 10) pig is about 4.1 blocks away and the (-1, 15) pig
        // about 9.1, while the other two lie behind that point, so the (1, 10) pig must be chosen.
        check(h, StaffTargeting.closest(p.level(), p, shot, forward, 12, .35, launch, forward) == ahead,
                "Homing chooses nearest target from projectile, ignoring mobs behind it and closer to caster");
        // Steering from straight ahead toward a 45 degree direction must turn toward +x by no more
        // than about 0.22 radians.
        Vec3 changed = StaffTargeting.steer(forward, new Vec3(1, 0, 1));
        check(h, changed.x > 0 && Math.acos(changed.dot(forward)) <= 0.22001,
                "Steering turns toward target at bounded angular speed");
        behind.discard();
        nearCaster.discard();
        farther.discard();
        // Only the off-axis pig remains; a real BLUE_FIRE projectile launched straight along +z
        // has to home in on it to hit within 60 ticks.
        StaffAttackEntity attack = new StaffAttackEntity(p.level(), p, StaffSpell.BLUE_FIRE,
                launch, forward, null);
        cleanup.add(attack);
        p.level().addFreshEntity(attack);
        for (int i = 0; i < 60 && !attack.isRemoved(); i++) attack.tick();
        check(h, ahead.getHealth() == 100.0f - StaffSpell.BLUE_FIRE.damage,
                "Off-axis homing projectile actually collides and deals damage");
        ahead.discard();
        var zombie = EntityTypes.ZOMBIE.create(p.level(), EntitySpawnReason.EVENT);
        cleanup.add(zombie);
        var skeleton = EntityTypes.SKELETON.create(p.level(), EntitySpawnReason.EVENT);
        cleanup.add(skeleton);
        var blaze = EntityTypes.BLAZE.create(p.level(), EntitySpawnReason.EVENT);
        cleanup.add(blaze);
        // Zombie and skeleton share the undead checks; the blaze covers fireproof foes and the
        // caster stands in as a player.
        for (net.minecraft.world.entity.monster.Monster undead : List.of(zombie, skeleton)) {
            check(h, StaffDamage.multiplier(StaffSpell.BLUE_FIRE, undead) == 0.65f
                            && StaffDamage.multiplier(StaffSpell.CRIMSON_ORB, undead) == 1.50f
                            && StaffDamage.multiplier(StaffSpell.PRISM_BEAM, undead) == 1.35f
                            && StaffDamage.multiplier(StaffSpell.MARROW_SPEAR, undead) == 1.00f,
                    "Undead resist cold; fire/radiant exploit weakness; spear remains physical");
        }
        check(h, StaffDamage.multiplier(StaffSpell.CRIMSON_ORB, blaze) == .35f
                        && StaffDamage.multiplier(StaffSpell.TIDAL_BURST, blaze) == 1.50f,
                "Fireproof foes resist fire and are vulnerable to water");
        check(h, StaffDamage.multiplier(StaffSpell.CRIMSON_ORB, p) == 1.0f,
                "Players receive no monster-type multipliers");
        // The skeleton is spawned at the point 6 ahead and hit directly; its health loss must be
        // BLUE_FIRE.damage times 0.65 within 0.01.
        skeleton.setPos(shot);
        skeleton.setNoAi(true);
        p.level().addFreshEntity(skeleton);
        float health = skeleton.getHealth();
        StaffEffects.hit(p.level(), p, skeleton, StaffSpell.BLUE_FIRE, launch);
        check(h, Math.abs((health - skeleton.getHealth()) - StaffSpell.BLUE_FIRE.damage * .65f) < 0.01,
                "Reduced cold damage reaches normal mob damage handling");
    }

    /**
     * Casts once and checks that the status snapshot carries the remaining times, survives a
     * network codec round trip, and is unchanged by switching staff or rewriting saved data.
     */
    private static void statusSync(GameTestHelper h, ServerPlayer p, BlockPos o, List<Entity> cleanup) {
        unlock(p);
        staff(p, StaffSpell.CRIMSON_ORB, 64);
        check(h, StaffCasting.cast(p), "Status fixture casts");
        StaffStatusPayload status = StaffStatusPayload.snapshot(p);
        // No tick has passed since the cast, so the snapshot must hold 160 at CRIMSON_ORB's
        // ordinal and 5 at index 0.
        check(h, status.remaining().get(StaffSpell.CRIMSON_ORB.ordinal()) == 160
                        && status.remaining().get(0) == 5,
                "Snapshot includes spell cooldown and shared cast delay");
        // A registry-aware buffer over an unpooled Netty buffer; it is released in the finally
        // block whether the check passes or not.
        net.minecraft.network.RegistryFriendlyByteBuf buffer = new net.minecraft.network.RegistryFriendlyByteBuf(
                io.netty.buffer.Unpooled.buffer(), p.level().registryAccess());
        try {
            StaffStatusPayload.CODEC.encode(buffer, status);
            check(h, StaffStatusPayload.CODEC.decode(buffer).equals(status),
                    "Cooldown packet round-trip preserves all twelve spells and unlocks");
        } finally {
            buffer.release();
        }
        // Replacing the held staff with a BLUE_FIRE one must leave the snapshot equal, since the
        // countdowns live in player data.
        staff(p, StaffSpell.BLUE_FIRE, 64);
        check(h, StaffStatusPayload.snapshot(p).equals(status),
                "Switching staff/selection never alters authoritative countdowns");
        // Writes a copy of the staff data back under GhostworksStaff, as a reload would.
        var saved = StaffProgress.data(p).copy();
        p.getPersistentData().put("GhostworksStaff", saved);
        check(h, StaffStatusPayload.snapshot(p).equals(status),
                "Restored player data immediately reconstructs cooldown display");
    }

    /**
     * Summons a guard and recasts to replace it, checks that a saved copy keeps its owner and is
     * dismissed once expired, that removeGuard dismisses the live one, and that a killed guard
     * drops nothing.
     */
    private static void guard(GameTestHelper h, ServerPlayer p, BlockPos o, List<Entity> cleanup) {
        unlock(p);
        ItemStack stack = staff(p, StaffSpell.MOSSROT_GUARD, 64);
        check(h, StaffCasting.cast(p), "Guard summons");
        var old = p.level().getEntitiesOfClass(MossrotGuardEntity.class, new AABB(o).inflate(10)).getFirst();
        cleanup.add(old);
        // Expected guard values: 20 health, 12 attack damage, owned by p and not a valid spell
        // target for p.
        check(h, old.getHealth() == 20 && old.getAttributeValue(Attributes.ATTACK_DAMAGE) == 12
                        && old.ownedBy(p) && !StaffCasting.validTarget(p, old),
                "Guard health, damage and ownership");
        // Cooldowns are cleared and fuel refilled so the recast succeeds in the same tick.
        reset(p);
        CursedHeartStaffItem.fuel(stack, new ItemStack(Ghostworks.CURSED_CARBON.get(), 64));
        check(h, StaffCasting.cast(p) && old.isRemoved(), "Successful recast replaces old guard");
        // Filtering out removed entities makes sure the replacement guard, not the old one, is
        // picked.
        MossrotGuardEntity current = p.level().getEntitiesOfClass(MossrotGuardEntity.class,
                new AABB(o).inflate(10)).stream().filter(e -> !e.isRemoved()).findFirst().orElseThrow();
        cleanup.add(current);
        // Saves the live guard without its id and loads the result into a newly created guard,
        // with problem reports discarded.
        var out = net.minecraft.world.level.storage.TagValueOutput.createWithContext(
                net.minecraft.util.ProblemReporter.DISCARDING, p.level().registryAccess());
        current.saveWithoutId(out);
        var saved = out.buildResult();
        MossrotGuardEntity restored = CursedHeartContent.GUARD.get().create(p.level(), EntitySpawnReason.LOAD);
        cleanup.add(restored);
        restored.load(net.minecraft.world.level.storage.TagValueInput.create(
                net.minecraft.util.ProblemReporter.DISCARDING, p.level().registryAccess(), saved));
        check(h, restored.ownedBy(p), "Saved guard retains owner");
        // Moving StaffExpires one tick into the past and reloading must make the copy remove
        // itself on its next tick.
        saved.putLong("StaffExpires", StaffProgress.now(p.level()) - 1);
        restored.load(net.minecraft.world.level.storage.TagValueInput.create(
                net.minecraft.util.ProblemReporter.DISCARDING, p.level().registryAccess(), saved));
        restored.tick();
        check(h, restored.isRemoved(), "Expired saved guard is dismissed");
        StaffProgress.removeGuard(p);
        check(h, current.isRemoved(), "Logout/dimension cleanup dismisses current guard");
        reset(p);
        CursedHeartStaffItem.fuel(stack, new ItemStack(Ghostworks.CURSED_CARBON.get(), 64));
        check(h, StaffCasting.cast(p), "Summon for reward test");
        var doomed = p.level().getEntitiesOfClass(MossrotGuardEntity.class, new AABB(o).inflate(10)).stream()
                .filter(e -> !e.isRemoved()).findFirst().orElseThrow();
        cleanup.add(doomed);
        // A 10000-point generic kill; afterwards no item entity or experience orb may lie within 3
        // blocks of the guard's box.
        doomed.hurtServer(p.level(), p.level().damageSources().genericKill(), 10000.0f);
        check(h, doomed.isRemoved()
                        && p.level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                        doomed.getBoundingBox().inflate(3)).isEmpty()
                        && p.level().getEntitiesOfClass(net.minecraft.world.entity.ExperienceOrb.class,
                        doomed.getBoundingBox().inflate(3)).isEmpty(),
                "Guards drop no items or XP");
    }
}
