package com.telrenor.ghostworks.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.telrenor.ghostworks.BoneCarversTomb;
import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.Gravebound;
import com.telrenor.ghostworks.Hollowback;
import com.telrenor.ghostworks.LostSouls;
import com.telrenor.ghostworks.menu.LumaQuestMenu;
import com.telrenor.ghostworks.RegionalCaverns;
import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The entity jobs, run in the start's level: spawn the mob, act on it as a player would, tick, and read the result. */
class EntityJobsTest {
    private static MinecraftServer server;
    private static ServerLevel level;
    private static ServerPlayer player;
    private static double ground;

    @BeforeAll
    static void start() {
        Bootstrap.bootStrap();
        ModLoader.loadMods();
        server = new MinecraftServer();
        server.initServer();
        level = server.overworld();
        ground = level.getMinY() + 4;
        player = join("tester");
    }

    @AfterAll
    static void stop() {
        server.stopServer();
    }

    private static ServerPlayer join(String name) {
        GameProfile profile = new GameProfile(UUID.randomUUID(), name);
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(profile, false);
        ServerPlayer joined = new ServerPlayer(server, level, profile, cookie.clientInformation());
        server.getPlayerList().op(profile);
        server.getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), joined, cookie);
        joined.snapTo(0.5, ground, 0.5, 0.0F, 0.0F);
        return joined;
    }

    private static <T extends Entity> T spawn(EntityType<T> type, double x, double z) {
        T entity = type.create(level, EntitySpawnReason.MOB_SUMMONED);
        entity.snapTo(x, ground, z, 0.0F, 0.0F);
        level.addFreshEntity(entity);
        return entity;
    }

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer(() -> false);
        }
    }

    private static <T extends Entity> List<T> around(Class<T> type, Entity centre, double range) {
        return level.getEntitiesOfClass(type, new AABB(centre.blockPosition()).inflate(range), Entity::isAlive);
    }

    /** A guard's loadout follows its mode, guards never hurt each other, and a ranged guard holds fire past an ally. */
    @Test
    void villageGuardsArmThemselvesAndSpareEachOther() {
        GuardVillagerEntity guard = spawn(Ghostworks.VILLAGE_GUARD.get(), 10.5, 10.5);
        GuardVillagerEntity ally = spawn(Ghostworks.VILLAGE_GUARD.get(), 12.5, 10.5);
        var zombie = spawn(EntityTypes.ZOMBIE, 14.5, 10.5);
        guard.setRanged(false);
        assertTrue(guard.getMainHandItem().is(Items.IRON_AXE) && guard.getOffhandItem().is(Items.SOUL_LANTERN));
        guard.setRanged(true);
        assertTrue(guard.getMainHandItem().is(Items.CROSSBOW) && guard.getOffhandItem().isEmpty());
        assertEquals(15.0, guard.getAttributeValue(Attributes.ARMOR), 1.0E-4);

        assertFalse(guard.hasClearRangedShot(zombie));
        float health = ally.getHealth();
        assertFalse(ally.hurtServer(level, level.damageSources().mobAttack(guard), 6.0F));
        assertEquals(health, ally.getHealth());
        ally.snapTo(ally.getX(), ally.getY(), ally.getZ() + 3.0, 0.0F, 0.0F);
        assertTrue(guard.hasClearRangedShot(zombie));
        List.of(guard, ally, zombie).forEach(Entity::discard);
    }

    /** The castle's pouncer is small, hits hard and slow-footed; the dune vault's wither skeleton wears diamond. */
    @Test
    void castleAndCavernMobsCarryTheirTraits() {
        LeafboundPouncerEntity pouncer = spawn(Ghostworks.LEAFBOUND_POUNCER.get(), -10.5, 10.5);
        assertEquals(0.56F, pouncer.getVisualScale());
        assertEquals(0.53F, pouncer.getVisualHeightScale());
        assertFalse(pouncer.hasSpawnDropAnimation() || pouncer.shouldShowCursedHead());
        assertTrue(pouncer.getAttributeValue(Attributes.ATTACK_KNOCKBACK) >= 1.39
                && pouncer.getAttributeValue(Attributes.MOVEMENT_SPEED) <= 0.32);
        DiamondDuneSkeletonEntity skeleton = spawn(RegionalCaverns.DIAMOND_DUNE_SKELETON.get(), -12.5, 10.5);
        assertTrue(skeleton.getItemBySlot(EquipmentSlot.CHEST).is(Items.DIAMOND_CHESTPLATE)
                && skeleton.getItemBySlot(EquipmentSlot.LEGS).is(Items.DIAMOND_LEGGINGS));
        pouncer.discard();
        skeleton.discard();
    }

    /** Struck awake and beaten below half health, the Cursed King calls six library owls onto the player. */
    @Test
    void cursedKingCallsLibraryOwlsAtHalfHealth() {
        CursedKingEntity king = spawn(Ghostworks.CURSED_KING.get(), 20.5, -20.5);
        player.snapTo(20.5, ground, -16.5, 0.0F, 0.0F);
        assertTrue(king.hurtServer(level, level.damageSources().playerAttack(player), 1.0F));
        king.setHealth(king.getMaxHealth() * 0.45F);
        tick(2);
        List<LibraryOwlEntity> owls = around(LibraryOwlEntity.class, king, 16.0);
        assertEquals(6, owls.size());
        assertTrue(owls.stream().allMatch(owl -> owl.getTarget() == player));
        owls.forEach(Entity::discard);
        king.discard();
    }

    /** At half health the Moldkeeper calls two bow-armed mossrot guards, once. */
    @Test
    void moldkeeperCallsTwoMossrotGuardsOnce() {
        MoldkeeperEntity keeper = spawn(Ghostworks.MOLDKEEPER.get(), -20.5, -20.5);
        keeper.setHealth(keeper.getMaxHealth() * 0.5F);
        tick(3);
        List<MossrotSkeletonEntity> guards = around(MossrotSkeletonEntity.class, keeper, 8.0).stream()
                .filter(guard -> guard.getType() == Ghostworks.MOSSROT_SKELETON.get()).toList();
        assertEquals(2, guards.size());
        assertTrue(guards.stream().allMatch(guard -> guard.getMainHandItem().is(Items.BOW)));
        keeper.setHealth(keeper.getMaxHealth() * 0.3F);
        tick(3);
        assertEquals(2, around(MossrotSkeletonEntity.class, keeper, 8.0).size() - 1);
        guards.forEach(Entity::discard);
        keeper.discard();
    }

    /** A slain Moldkeeper calls no guards while it dies, though its health has passed half. */
    @Test
    void slainMoldkeeperCallsNoGuards() {
        MoldkeeperEntity keeper = spawn(Ghostworks.MOLDKEEPER.get(), -20.5, -30.5);
        assertTrue(keeper.hurtServer(level, level.damageSources().playerAttack(player), 1000.0F));
        tick(3);
        assertTrue(around(MossrotSkeletonEntity.class, keeper, 8.0).isEmpty());
        keeper.discard();
    }

    /** A Moldkeeper made as its Fae ruin makes it, with no finalizeSpawn, shoots the bow it is given at its target. */
    @Test
    void moldkeeperShootsItsBow() {
        MoldkeeperEntity keeper = spawn(Ghostworks.MOLDKEEPER.get(), -30.5, -20.5);
        player.snapTo(-30.5, ground, -12.5, 0.0F, 0.0F);
        keeper.setTarget(player);
        tick(2);
        assertTrue(around(Arrow.class, keeper, 10.0).stream().anyMatch(arrow -> arrow.getOwner() == keeper));
        around(Arrow.class, keeper, 10.0).forEach(Entity::discard);
        keeper.discard();
    }

    /** The first player to touch an unbound Luma binds her; another player cannot take her, nor, while bound to one elsewhere, a second. */
    @Test
    void lumaBindsToTheFirstPlayerOnly() {
        FirstFaeEntity luma = spawn(Ghostworks.FIRST_FAE.get(), 5.5, -5.5);
        ServerPlayer other = join("other");
        player.interactOn(luma, InteractionHand.MAIN_HAND);
        assertEquals(player.getUUID(), luma.getOwnerUuid());
        assertTrue(Ghostworks.hasFirstFaeBinding(player));
        other.interactOn(luma, InteractionHand.MAIN_HAND);
        assertEquals(player.getUUID(), luma.getOwnerUuid());
        assertFalse(Ghostworks.hasFirstFaeBinding(other));
        luma.discard();
        Ghostworks.clearFirstFaeBinding(player);
        FirstFaeEntity second = spawn(Ghostworks.FIRST_FAE.get(), 5.5, -9.5);
        Ghostworks.replaceFirstFaeBinding(other, UUID.randomUUID());
        other.interactOn(second, InteractionHand.MAIN_HAND);
        tick(1);
        server.getPlayerList().remove(other);
        assertTrue(second.getOwnerUuid() == null && !second.isRemoved());
        second.discard();
    }

    /** A twin warden beaten to its last health is left at 1, tired, and takes no more, also once loaded again. */
    @Test
    void twinWardenIsNeverKilledButTires() {
        TwinWardenEntity rio = spawn(Ghostworks.RIO.get(), 25.5, 25.5);
        rio.setHealth(30.0F);
        assertTrue(rio.hurtServer(level, level.damageSources().playerAttack(player), 40.0F));
        assertEquals(1.0F, rio.getHealth());
        assertTrue(rio.isTired());
        assertFalse(rio.hurtServer(level, level.damageSources().playerAttack(player), 5.0F));
        TagValueOutput saved = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        rio.saveWithoutId(saved);
        TwinWardenEntity loaded = Ghostworks.RIO.get().create(level, EntitySpawnReason.LOAD);
        loaded.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), saved.buildResult()));
        assertEquals(1.0F, loaded.getHealth());
        rio.discard();
    }

    /** Below three quarters of its health the Demon Slayer draws its second sword and pauses invulnerable. */
    @Test
    void demonSlayerDrawsASecondSword() {
        DemonSlayerBossEntity boss = spawn(Ghostworks.DEMON_SLAYER_BOSS.get(), -25.5, 25.5);
        assertEquals(1, boss.getSwordCount());
        boss.setHealth(boss.getMaxHealth() * 0.74F);
        tick(1);
        assertEquals(2, boss.getSwordCount());
        assertTrue(boss.isInInvulnerablePhase());
        boss.discard();
    }

    /** A slain Demon Slayer fights no more while it dies: its health passing the thresholds draws no sword. */
    @Test
    void slainDemonSlayerStopsFighting() {
        DemonSlayerBossEntity boss = spawn(Ghostworks.DEMON_SLAYER_BOSS.get(), -25.5, 30.5);
        assertTrue(boss.hurtServer(level, level.damageSources().playerAttack(player), 1000.0F));
        tick(1);
        assertEquals(1, boss.getSwordCount());
        boss.discard();
    }

    /** An Arachnid Sigil used on a Voidstalker ascends it and is spent. */
    @Test
    void arachnidSigilAscendsTheVoidstalker() {
        VoidstalkerEntity stalker = spawn(Ghostworks.VOIDSTALKER.get(), 0.5, 25.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Ghostworks.ARACHNID_SIGIL.get()));
        player.interactOn(stalker, InteractionHand.MAIN_HAND);
        assertTrue(stalker.isAscended());
        assertTrue(player.getMainHandItem().isEmpty());
        stalker.discard();
    }

    /** A warden gives a quest on a click, and a player who strikes it loses the quest and is locked out. */
    @Test
    void questWardenGivesQuestsAndLocksOutAttackers() {
        QuestWardenEntity warden = spawn(Ghostworks.QUEST_WARDEN.get(), 0.5, -25.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.interactOn(warden, InteractionHand.MAIN_HAND);
        assertTrue(warden.hasQuest(player.getUUID()));
        warden.hurtServer(level, level.damageSources().playerAttack(player), 1.0F);
        assertFalse(warden.hasQuest(player.getUUID()));
        assertTrue(warden.isQuestLocked(player.getUUID()));
        assertEquals(player, warden.getTarget());
        warden.discard();
    }

    /** A struck false villager drops its disguise and starts to transform. */
    @Test
    void falseVillagerTransformsWhenStruck() {
        FalseVillagerEntity villager = spawn(Ghostworks.FALSE_VILLAGER.get(), 15.5, -25.5);
        assertTrue(villager.isDisguised());
        villager.hurtServer(level, level.damageSources().playerAttack(player), 1.0F);
        assertTrue(villager.isTransforming());
        villager.discard();
    }

    /** A cute critter's attack never lands, and killed it leaves Pixie Dust. */
    @Test
    void cuteCrittersNeverHurt() {
        CuteCritterEntity critter = spawn(Ghostworks.MOSSBUN.get(), -15.5, -25.5);
        var zombie = spawn(EntityTypes.ZOMBIE, -14.5, -25.5);
        float health = zombie.getHealth();
        assertFalse(critter.doHurtTarget(level, zombie));
        assertEquals(health, zombie.getHealth());
        critter.hurtServer(level, level.damageSources().playerAttack(player), 1000.0F);
        List<ItemEntity> dust = level.getEntitiesOfClass(ItemEntity.class, critter.getBoundingBox().inflate(2.0),
                item -> item.isAlive() && item.getItem().is(Ghostworks.PIXIE_DUST_ITEM.get()));
        assertEquals(1, dust.size());
        dust.forEach(Entity::discard);
        zombie.discard();
    }

    /** The Bone Carver breaks an arm at three quarters of its health. */
    @Test
    void boneCarverEntersItsFirstPhaseAtThreeQuarters() {
        BoneCarverEntity carver = spawn(BoneCarversTomb.BOSS.get(), 28.5, 0.5);
        assertEquals(0, carver.phase());
        carver.setHealth(carver.getMaxHealth() * 0.75F);
        tick(1);
        assertEquals(1, carver.phase());
        carver.discard();
    }

    /** The echo fawn cannot be hurt; any blow makes it vanish. */
    @Test
    void echoFawnVanishesWhenStruck() {
        EchoFawnEntity fawn = spawn(Ghostworks.ECHO_FAWN.get(), -28.5, 0.5);
        assertFalse(fawn.hurtServer(level, level.damageSources().playerAttack(player), 4.0F));
        assertTrue(fawn.isRemoved());
    }

    /** A boss the player kills is banked by the Luma bound to them. */
    @Test
    void lumaBanksTheBossHerOwnerKills() {
        FirstFaeEntity luma = spawn(Ghostworks.FIRST_FAE.get(), 3.5, 3.5);
        player.interactOn(luma, InteractionHand.MAIN_HAND);
        VoidstalkerEntity stalker = spawn(Ghostworks.VOIDSTALKER.get(), 6.5, 6.5);
        stalker.hurtServer(level, level.damageSources().playerAttack(player), 10000.0F);
        assertTrue(stalker.isDeadOrDying());
        CompoundTag banked = new CompoundTag();
        luma.saveNestData(banked);
        assertTrue(banked.getBooleanOr("VoidstalkerDefeated", false));
        luma.discard();
        Ghostworks.clearFirstFaeBinding(player);
    }

    /** Each click of its owner moves the voidling to its next mode, round to Passive; a stranger changes nothing. */
    @Test
    void voidlingModesCycleOnlyForItsOwner() {
        VoidlingHatchlingEntity voidling = spawn(Ghostworks.VOIDLING_HATCHLING.get(), -5.5, -5.5);
        voidling.setOwnerUUID(player.getUUID());
        ServerPlayer stranger = join("stranger");
        stranger.interactOn(voidling, InteractionHand.MAIN_HAND);
        assertEquals(VoidlingHatchlingEntity.Mode.PASSIVE, voidling.getMode());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        for (int click = 0; click < 4; click++) {
            player.interactOn(voidling, InteractionHand.MAIN_HAND);
        }
        assertEquals(VoidlingHatchlingEntity.Mode.STAY, voidling.getMode());
        player.interactOn(voidling, InteractionHand.MAIN_HAND);
        assertEquals(VoidlingHatchlingEntity.Mode.PASSIVE, voidling.getMode());
        voidling.discard();
        server.getPlayerList().remove(stranger);
    }

    /** The Nether Broker's contract: a quest on the first click, delivered on a later one, then a cooldown. */
    @Test
    void netherBrokerContractIsDeliveredAndCoolsDown() {
        NetherBrokerEntity broker = spawn(Ghostworks.NETHER_BROKER.get(), 15.5, 15.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.interactOn(broker, InteractionHand.MAIN_HAND);
        assertTrue(broker.hasQuest(player.getUUID()));
        Item wanted = broker.getQuestItem(player.getUUID());
        // The delivery lies in slot 20; the reward (which may be the same item) goes to the first free slot.
        player.getInventory().setItem(20, new ItemStack(wanted, broker.getQuestCount(player.getUUID())));
        player.interactOn(broker, InteractionHand.MAIN_HAND);
        assertFalse(broker.hasQuest(player.getUUID()));
        assertTrue(player.getInventory().getItem(20).isEmpty());
        assertTrue(broker.getQuestCooldownUntil(player.getUUID()) > level.getGameTime());
        player.getInventory().clearContent();
        broker.discard();
    }

    /** The old villager tells a player one story per click. */
    @Test
    void oldVillagerTellsOneStoryPerClick() {
        OldVillagerEntity elder = spawn(Ghostworks.OLD_VILLAGER.get(), -15.5, 15.5);
        String told = "ghostworks:elder_" + elder.getUUID();
        player.interactOn(elder, InteractionHand.MAIN_HAND);
        player.interactOn(elder, InteractionHand.MAIN_HAND);
        assertEquals(2, player.getPersistentData().getIntOr(told, 0));
        assertTrue(elder.getTalkingTicks() > 0);
        elder.discard();
    }

    /** A fully charged water bullet strikes for 20. */
    @Test
    void chargedWaterBulletStrikesForTwenty() {
        var golem = spawn(EntityTypes.IRON_GOLEM, 0.5, 12.5);
        float health = golem.getHealth();
        WaterBulletProjectile bullet = new WaterBulletProjectile(level, player, 1.0F);
        bullet.snapTo(0.5, ground + 1.0, 9.5, 0.0F, 0.0F);
        bullet.shoot(0.0, 0.0, 1.0, 1.0F, 0.0F);
        level.addFreshEntity(bullet);
        tick(6);
        assertEquals(20.0F, health - golem.getHealth(), 1.0E-3);
        golem.discard();
    }

    /** The Moon-Eater's scales take the blows until they break; then it is vulnerable and its health falls. */
    @Test
    void moonEaterArmourBreaksBeforeItsHealthFalls() {
        MoonEaterEntity serpent = spawn(Ghostworks.MOON_EATER.get(), -8.5, 28.5);
        float health = serpent.getHealth();
        float quarter = MoonEaterEntity.getMaxArmorIntegrity() / 4.0F;
        for (int hit = 0; hit < 4; hit++) {
            serpent.hurtServer(level, level.damageSources().playerAttack(player), quarter);
        }
        assertEquals(health, serpent.getHealth());
        assertTrue(serpent.isVulnerablePhase());
        serpent.hurtServer(level, level.damageSources().playerAttack(player), 5.0F);
        assertTrue(serpent.getHealth() < health);
        serpent.discard();
    }

    /** A loaf the player throws to land two blocks from a gobbling stays out of the thrower's hands; the gobbling walks to it and leaves Dung Bread. */
    @Test
    void gobblingWalksToAThrownLoafAndLeavesDungBread() {
        GobblingEntity gobbling = spawn(Ghostworks.GOBBLING.get(), 8.5, -10.5);
        player.snapTo(8.5, ground, -15.5, 0.0F, 0.0F);
        player.getInventory().setItem(0, new ItemStack(Items.BREAD));
        player.inventoryMenu.clicked(27, 0, ContainerInput.THROW, player);
        tick(1);
        assertTrue(player.getInventory().isEmpty());
        tick(160);
        List<ItemEntity> drops = around(ItemEntity.class, player, 8.0);
        assertEquals(1, drops.size());
        assertTrue(drops.getFirst().getItem().is(Ghostworks.DUNG_BREAD.get()));
        drops.getFirst().discard();
        gobbling.discard();
    }

    /** Breaking an Everbloom Flower wakes the Everbloom Matriarch, turned on the breaker. */
    @Test
    void breakingTheEverbloomFlowerWakesTheMatriarch() {
        BlockPos flower = BlockPos.containing(-3.5, ground, 20.5);
        level.setBlock(flower, Ghostworks.EVERBLOOM_FLOWER.get().defaultBlockState(), Block.UPDATE_ALL);
        player.gameMode.destroyBlock(flower);
        List<EverbloomMatriarchEntity> matriarchs = level.getEntitiesOfClass(EverbloomMatriarchEntity.class,
                new AABB(flower).inflate(2.0), Entity::isAlive);
        assertEquals(1, matriarchs.size());
        assertEquals(player, matriarchs.getFirst().getTarget());
        matriarchs.getFirst().discard();
    }

    /** A slain Everbloom Matriarch fights no more while it dies: its health passing 35% starts no charge. */
    @Test
    void slainMatriarchStopsFighting() {
        EverbloomMatriarchEntity boss = spawn(Ghostworks.EVERBLOOM_MATRIARCH.get(), -3.5, 25.5);
        assertTrue(boss.hurtServer(level, level.damageSources().playerAttack(player), 1000.0F));
        tick(1);
        assertFalse(boss.isChargingPhotosynthesis());
        boss.discard();
    }

    /** When the First Evil falls, its crimson dragon rises from the ruin. */
    @Test
    void firstEvilFallsIntoTheCrimsonDragon() {
        FirstCurseEntity firstEvil = spawn(Ghostworks.FIRST_CURSE.get(), 20.5, 8.5);
        firstEvil.hurtServer(level, level.damageSources().playerAttack(player), 100000.0F);
        List<CrimsonFirstEvilDragonEntity> dragons = around(CrimsonFirstEvilDragonEntity.class, firstEvil, 16.0);
        assertEquals(1, dragons.size());
        assertTrue(dragons.getFirst().isFromFirstCurse(firstEvil.getUUID()));
        dragons.getFirst().discard();
    }

    /** A cursed spider loses its own kind's head at half health; given that head back, it becomes the giver's pet, which sits on a click. */
    @Test
    void headlessSpiderTakesItsHeadAndBecomesAPet() {
        CursedSpiderEntity spider = spawn(Ghostworks.CINDERFANG_SKITTER.get(), -20.5, 5.5);
        spider.setHealth(spider.getMaxHealth() * 0.5F);
        tick(1);
        assertTrue(spider.isHeadless());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Ghostworks.CINDERFANG_SKITTER_HEAD.get()));
        player.interactOn(spider, InteractionHand.MAIN_HAND);
        assertFalse(spider.isHeadless());
        assertTrue(spider.isOwnedBy(player));
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.interactOn(spider, InteractionHand.MAIN_HAND);
        assertTrue(spider.isSitting());
        spider.discard();
        CursedSpiderEntity vesper = spawn(Ghostworks.VESPER_BLIGHTFANG.get(), -20.5, 9.5);
        vesper.setHealth(vesper.getMaxHealth() * 0.5F);
        tick(1);
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, new AABB(vesper.blockPosition()).inflate(3.0),
                item -> item.getItem().is(Ghostworks.VESPER_BLIGHTFANG_HEAD.get())).size());
        vesper.discard();
        level.getEntitiesOfClass(ItemEntity.class, new AABB(spider.blockPosition()).inflate(8.0), Entity::isAlive)
                .forEach(Entity::discard);
    }

    /** A pet spider standing by its owner never strikes them. */
    @Test
    void petSpiderSparesItsOwner() {
        ServerPlayer owner = join("keeper");
        CursedSpiderEntity spider = spawn(Ghostworks.CINDERFANG_SKITTER.get(), -28.5, 12.5);
        spider.setHealth(spider.getMaxHealth() * 0.5F);
        tick(1);
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Ghostworks.CINDERFANG_SKITTER_HEAD.get()));
        owner.interactOn(spider, InteractionHand.MAIN_HAND);
        owner.snapTo(-28.5, ground, 10.5, 0.0F, 0.0F);
        float health = owner.getHealth();
        tick(400);
        assertTrue(owner.getHealth() == health && !owner.isOnFire());
        spider.discard();
        server.getPlayerList().remove(owner);
    }

    /** A lost soul shrugs off the blows of a player whose curse pressure is too low to see it. */
    @Test
    void lostSoulsAreHurtOnlyByThoseWhoSeeThem() {
        LostSoulEntity soul = spawn(LostSouls.TYPES.getFirst().get(), 12.5, -5.5);
        float health = soul.getHealth();
        assertFalse(soul.hurtServer(level, level.damageSources().playerAttack(player), 2.0F));
        assertEquals(health, soul.getHealth());
        CommandSourceStack console = new CommandSourceStack(message -> { }, player.position(), level,
                server.getProfilePermissions(player.getGameProfile()), "tester", server, player);
        server.getCommands().performPrefixedCommand(console, "/cursepressure set 90");
        assertTrue(soul.hurtServer(level, level.damageSources().playerAttack(player), 2.0F));
        assertEquals(health - 2.0F, soul.getHealth());
        server.getCommands().performPrefixedCommand(console, "/cursepressure set 0");
        soul.discard();
    }

    /** A cursed cow's blow lands and throws its target back. */
    @Test
    void cursedCowKnocksItsTargetBack() {
        CursedAnimalEntity cow = spawn(Ghostworks.CURSED_COW.get(), -24.5, -8.5);
        var zombie = spawn(EntityTypes.ZOMBIE, -23.5, -8.5);
        float health = zombie.getHealth();
        assertTrue(cow.doHurtTarget(level, zombie));
        assertTrue(zombie.getHealth() < health);
        assertTrue(zombie.getDeltaMovement().x > 0.0);
        cow.discard();
        zombie.discard();
    }

    /** The wreckfin wrecks a boat that carries a player, unharmed, and leaves an empty one. */
    @Test
    void wreckfinWrecksOnlyCarriedBoats() {
        WreckfinSquidEntity wreckfin = spawn(Ghostworks.WRECKFIN_SQUID.get(), 24.5, -8.5);
        var carried = spawn(EntityTypes.OAK_BOAT, 25.0, -8.5);
        var empty = spawn(EntityTypes.OAK_BOAT, 24.0, -8.5);
        ServerPlayer rider = join("rider");
        rider.snapTo(carried.getX(), carried.getY(), carried.getZ(), 0.0F, 0.0F);
        assertTrue(rider.startRiding(carried));
        float health = rider.getHealth();
        assertFalse(wreckfin.tryWreckBoat(level, empty));
        assertTrue(empty.isAlive());
        assertTrue(wreckfin.tryWreckBoat(level, carried));
        assertFalse(carried.isAlive() || rider.isPassenger());
        assertEquals(health, rider.getHealth());
        List.of(wreckfin, empty).forEach(Entity::discard);
        server.getPlayerList().remove(rider);
    }

    /** The Hollowback brood's clawguard is the heavy one: 36 health, 6 damage, 8 armour. */
    @Test
    void hollowbackClawguardIsTheBroodsHeavy() {
        HollowbackMinion clawguard = spawn(Hollowback.TYPES.get(1).get(), 5.5, -12.5);
        assertEquals(36.0, clawguard.getMaxHealth(), 1.0E-4);
        assertEquals(6.0, clawguard.getAttributeValue(Attributes.ATTACK_DAMAGE), 1.0E-4);
        assertEquals(8.0, clawguard.getAttributeValue(Attributes.ARMOR), 1.0E-4);
        clawguard.discard();
    }

    /** The dungeon and regional keepers, bound to their arena, refuse blows from players outside it. */
    @Test
    void keepersRefuseBlowsFromOutsideTheirArena() {
        List<Monster> keepers = List.of(spawn(Gravebound.ENTITY.get(), -30.5, -30.5),
                spawn(RegionalCaverns.DUNE_JACKAL.get(), -30.5, -30.5),
                spawn(RegionalCaverns.ABYSSAL_GUARDIAN.get(), -30.5, -30.5));
        ((GraveboundEntity) keepers.get(0)).bind(keepers.get(0).blockPosition());
        ((DuneJackalEntity) keepers.get(1)).bind(keepers.get(1).blockPosition());
        ((AbyssalGuardianEntity) keepers.get(2)).bind(keepers.get(2).blockPosition());
        player.snapTo(30.5, ground, 30.5, 0.0F, 0.0F);
        for (Monster keeper : keepers) {
            assertFalse(keeper.hurtServer(level, level.damageSources().playerAttack(player), 4.0F));
        }
        player.snapTo(-28.5, ground, -30.5, 0.0F, 0.0F);
        for (Monster keeper : keepers) {
            assertTrue(keeper.hurtServer(level, level.damageSources().playerAttack(player), 4.0F));
            keeper.discard();
        }
    }
    /** A river nixie takes one shard for a gift, then rests; a firefly cannot be hurt. */
    @Test
    void nixieTradesOnceAndFirefliesCannotBeHurt() {
        FaeWildlifeEntity nixie = spawn(Ghostworks.RIVER_NIXIE.get(), -18.5, 18.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.AMETHYST_SHARD, 2));
        player.interactOn(nixie, InteractionHand.MAIN_HAND);
        player.interactOn(nixie, InteractionHand.MAIN_HAND);
        assertEquals(1, player.getMainHandItem().getCount());
        List<ItemEntity> gifts = level.getEntitiesOfClass(ItemEntity.class, nixie.getBoundingBox().inflate(2.0), Entity::isAlive);
        assertEquals(1, gifts.size());
        FaeWildlifeEntity firefly = spawn(Ghostworks.FIREFLY.get(), -16.5, 18.5);
        assertFalse(firefly.hurtServer(level, level.damageSources().playerAttack(player), 4.0F));
        gifts.forEach(Entity::discard);
        nixie.discard();
        firefly.discard();
    }

    /** The owner's click on Luma opens her quest board, where the requests on offer can be accepted. */
    @Test
    void lumaQuestBoardAcceptsTheOfferedRequests() {
        FirstFaeEntity luma = spawn(Ghostworks.FIRST_FAE.get(), -3.5, 8.5);
        player.snapTo(-3.5, ground, 10.5, 0.0F, 0.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.interactOn(luma, InteractionHand.MAIN_HAND);
        LumaQuestMenu board = assertInstanceOf(LumaQuestMenu.class, player.containerMenu);
        int firstRequest = luma.getQuestBoardId(0);
        assertFalse(luma.isJournalQuestAccepted(firstRequest));
        assertTrue(board.clickMenuButton(player, LumaQuestMenu.ACCEPT_ALL_BUTTON));
        assertTrue(luma.isJournalQuestAccepted(firstRequest));
        player.closeContainer();
        luma.discard();
        Ghostworks.clearFirstFaeBinding(player);
    }

    /** A cursed crow set to guard its player strikes the monster that comes near. */
    @Test
    void cursedCrowGuardsItsPlayer() {
        player.snapTo(-12.5, ground, -18.5, 0.0F, 0.0F);
        var zombie = spawn(EntityTypes.ZOMBIE, -10.5, -18.5);
        zombie.setNoAi(true);
        CursedCrowEntity crow = spawn(Ghostworks.CURSED_CROW.get(), -9.5, -18.5);
        float health = zombie.getHealth();
        crow.guardPlayer(player, 200);
        tick(12);
        assertTrue(zombie.getHealth() < health);
        crow.discard();
        zombie.discard();
    }

    /** A void orb that strikes the ground lets endermites out where it fell. */
    @Test
    void voidOrbLetsEndermitesOutWhereItLands() {
        VoidOrbProjectile orb = new VoidOrbProjectile(level, player);
        orb.snapTo(-6.5, ground + 2.0, -28.5, 0.0F, 0.0F);
        orb.shoot(0.0, -1.0, 0.0, 1.0F, 0.0F);
        level.addFreshEntity(orb);
        tick(5);
        assertFalse(orb.isAlive());
        List<Endermite> mites = around(Endermite.class, orb, 4.0);
        assertFalse(mites.isEmpty());
        assertTrue(mites.size() <= VoidOrbProjectile.MAX_ENDERMITES);
        mites.forEach(Entity::discard);
    }

    /** The castle's Moldsworn Sentinels leave a player be until struck, then turn on them; their Overlord is the heavy keep boss. */
    @Test
    void moldswornSentinelsAreNeutralUntilStruck() {
        player.snapTo(-28.5, ground, 12.5, 0.0F, 0.0F);
        MoldswornSentinelEntity sentinel = spawn(Ghostworks.MOLDSWORN_SENTINEL.get(), -26.5, 12.5);
        tick(25);
        assertEquals(null, sentinel.getTarget());
        sentinel.hurtServer(level, level.damageSources().playerAttack(player), 1.0F);
        tick(2);
        assertEquals(player, sentinel.getTarget());
        SentinelOverlordEntity overlord = spawn(Ghostworks.SENTINEL_OVERLORD.get(), -26.5, 16.5);
        assertTrue(overlord.getMaxHealth() >= 260.0F);
        assertEquals(0.30, overlord.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-4);
        sentinel.discard();
        overlord.discard();
    }

    /** The rooted Swarmblossom Colossus never moves, but strikes a player who comes within its range. */
    @Test
    void swarmblossomColossusStrikesFromWhereItStands() {
        SwarmblossomColossusEntity colossus = spawn(Ghostworks.SWARMBLOSSOM_COLOSSUS.get(), 26.5, -26.5);
        assertEquals(650.0F, colossus.getMaxHealth());
        ServerPlayer visitor = join("visitor");
        visitor.snapTo(26.5, ground, -21.5, 0.0F, 0.0F);
        float health = visitor.getHealth();
        tick(100);
        boolean struck = visitor.getHealth() < health
                || !around(ViridianSwarmBeeEntity.class, colossus, 16.0).isEmpty();
        assertTrue(struck);
        assertEquals(26.5, colossus.getX(), 1.0E-6);
        assertEquals(-26.5, colossus.getZ(), 1.0E-6);
        around(ViridianSwarmBeeEntity.class, colossus, 16.0).forEach(Entity::discard);
        colossus.discard();
        server.getPlayerList().remove(visitor);
    }

    /** An overturned Gilded Girthling takes golden food from the first player who helps, and from no one else. */
    @Test
    void girthlingIsFedByItsFirstHelperOnly() {
        GildedGirthlingEntity girthling = spawn(Ghostworks.GILDED_GIRTHLING.get(), 28.5, 12.5);
        assertEquals(GirthlingState.OVERTURNED, girthling.getState());
        player.snapTo(28.5, ground, 14.5, 0.0F, 0.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GOLDEN_CARROT, 3));
        player.interactOn(girthling, InteractionHand.MAIN_HAND);
        assertEquals(1, girthling.getGoldenCarrotsFed());
        assertEquals(2, player.getMainHandItem().getCount());
        assertEquals(player.getUUID(), girthling.getPrimaryPlayerId());
        ServerPlayer latecomer = join("latecomer");
        latecomer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GOLDEN_CARROT, 3));
        latecomer.interactOn(girthling, InteractionHand.MAIN_HAND);
        assertEquals(1, girthling.getGoldenCarrotsFed());
        assertEquals(3, latecomer.getMainHandItem().getCount());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        girthling.discard();
        server.getPlayerList().remove(latecomer);
    }

    /** A player's viridian swarm bee stings the monsters near it, never its owner, and disperses when its time is up. */
    @Test
    void playerSwarmBeesHuntMonstersThenDisperse() {
        player.snapTo(-14.5, ground, -2.5, 0.0F, 0.0F);
        var zombie = spawn(EntityTypes.ZOMBIE, -16.5, -2.5);
        zombie.setNoAi(true);
        ViridianSwarmBeeEntity bee = spawn(Ghostworks.VIRIDIAN_SWARM_BEE.get(), -16.5, -2.5);
        bee.snapTo(-16.5, ground + 1.0, -2.5, 0.0F, 0.0F);
        bee.setPlayerOwner(player);
        bee.setLifetimeTicks(40);
        float health = zombie.getHealth();
        tick(15);
        assertEquals(zombie, bee.getTarget());
        assertTrue(zombie.getHealth() < health && zombie.hasEffect(MobEffects.POISON));
        tick(30);
        assertTrue(bee.isRemoved());
        zombie.discard();
    }

    /** A boss shows its bar to the players within the configured range, and to no one farther. */
    @Test
    void bossBarsReachOnlyNearbyPlayers() throws ReflectiveOperationException {
        MoldkeeperEntity keeper = spawn(Ghostworks.MOLDKEEPER.get(), 28.5, -12.5);
        player.snapTo(28.5, ground, -2.5, 0.0F, 0.0F);
        ServerPlayer distant = join("distant");
        distant.snapTo(28.5, ground + 200.0, -12.5, 0.0F, 0.0F);
        tick(21);
        Field field = MoldkeeperEntity.class.getDeclaredField("bossEvent");
        field.setAccessible(true);
        var viewers = ((ServerBossEvent) field.get(keeper)).getPlayers();
        assertTrue(viewers.contains(player));
        assertFalse(viewers.contains(distant));
        keeper.discard();
        server.getPlayerList().remove(distant);
    }
}
