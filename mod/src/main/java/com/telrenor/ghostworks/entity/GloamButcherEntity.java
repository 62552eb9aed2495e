/*
 * Defines a wandering trader variant that buys mob drops for metals and sells fangs, wood seeds
 * and gear. When it leaves, it removes the wolves tagged as its hounds. updateTrades appends four
 * fixed offers, then two of three fang offers, three of eight seed offers and three of six
 * equipment offers, with each subset picked by a shuffle seeded from the entity's random source.
 * aiStep holds off the final despawn while anyone is trading or nearby, and both aiStep and remove
 * call dismissHounds.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class GloamButcherEntity extends WanderingTrader {

    /**
     * Hounds carry this prefix followed by the butcher's UUID as an entity tag; dismissHounds
     * matches the full tag.
     */
    public static final String HOUND_TAG_PREFIX = "ghostworks:gloam_hound:";

    public GloamButcherEntity(EntityType<? extends GloamButcherEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void updateTrades(ServerLevel level) {
        MerchantOffers offers = this.getOffers();

        addTrade(offers, Items.ROTTEN_FLESH, 48, Items.COPPER_INGOT, 2, 6);
        addTrade(offers, Ghostworks.FLESH_BLOCK_ITEM.get(), 4, Items.IRON_INGOT, 2, 5);
        addTrade(offers, Items.STRING, 48, Items.IRON_INGOT, 2, 5);
        addTrade(offers, Items.SPIDER_EYE, 48, Items.GOLD_INGOT, 1, 2);

        // Each fang trade is wrapped in a Runnable, so the shuffle decides both which two are
        // added and in what order; the third is never added.
        List<Runnable> fangTrades = new ArrayList<>();
        fangTrades.add(() -> addTrade(offers, Ghostworks.FLESH_BLOCK_ITEM.get(), 8, Ghostworks.CINDERFANG_SKITTER_FANG.get(), 1, 2));
        fangTrades.add(() -> addTrade(offers, Items.SPIDER_EYE, 56, Ghostworks.VESPER_BLIGHTFANG_VENOM.get(), 1, 2));
        fangTrades.add(() -> addTrade(offers, Items.STRING, 64, Ghostworks.NOCTHAR_WEB_SILK.get(), 1, 2));
        // Collections.shuffle takes a java.util.Random, so each shuffle gets a new one seeded from
        // the entity's own random source.
        Collections.shuffle(fangTrades, new Random(this.random.nextLong()));
        fangTrades.subList(0, 2).forEach(Runnable::run);

        List<Item> woodSeeds = List.of(
            Ghostworks.OAK_LOG_SEED.get(),
            Ghostworks.SPRUCE_LOG_SEED.get(),
            Ghostworks.BIRCH_LOG_SEED.get(),
            Ghostworks.JUNGLE_LOG_SEED.get(),
            Ghostworks.ACACIA_LOG_SEED.get(),
            Ghostworks.DARK_OAK_LOG_SEED.get(),
            Ghostworks.MANGROVE_LOG_SEED.get(),
            Ghostworks.CHERRY_LOG_SEED.get()
        );
        // The immutable list is copied before shuffling; the first three seeds after the shuffle
        // are each offered for 5 flesh blocks.
        List<Item> shuffledSeeds = new ArrayList<>(woodSeeds);
        Collections.shuffle(shuffledSeeds, new Random(this.random.nextLong()));
        for (int index = 0; index < 3; index++) {
            addTrade(offers, Ghostworks.FLESH_BLOCK_ITEM.get(), 5, shuffledSeeds.get(index), 1, 3);
        }

        List<Runnable> equipmentTrades = new ArrayList<>();
        equipmentTrades.add(() -> addTrade(
            offers,
            Ghostworks.CINDERFANG_SKITTER_HEAD.get(),
            1,
            Items.GOLD_INGOT,
            16,
            Ghostworks.CINDERFANG_SWORD.get(),
            1,
            1
        ));
        equipmentTrades.add(() -> addTrade(
            offers,
            Ghostworks.VESPER_BLIGHTFANG_HEAD.get(),
            1,
            Items.GOLD_INGOT,
            14,
            Ghostworks.VESPER_BLIGHTFANG_DAGGER.get(),
            1,
            1
        ));
        equipmentTrades.add(() -> addTrade(
            offers,
            Ghostworks.EBON_ROTMAW_HEAD.get(),
            1,
            Items.GOLD_INGOT,
            12,
            Ghostworks.LEAF_HELMET.get(),
            1,
            1
        ));
        equipmentTrades.add(() -> addTrade(
            offers,
            Ghostworks.NOCTHAR_WEBREAVER_HEAD.get(),
            1,
            Items.GOLD_INGOT,
            10,
            Ghostworks.LEAF_BOOTS.get(),
            1,
            1
        ));
        equipmentTrades.add(() -> addTrade(
            offers,
            Ghostworks.MAW_OF_NETHERVINE_HEAD.get(),
            1,
            Items.GOLD_INGOT,
            14,
            Ghostworks.LEAF_AXE.get(),
            1,
            1
        ));
        equipmentTrades.add(() -> addTrade(
            offers,
            Ghostworks.GRAVEBOW_SKITTERFIEND_HEAD.get(),
            1,
            Items.GOLD_INGOT,
            16,
            Ghostworks.ROTFANG_BOW.get(),
            1,
            1
        ));
        // Three of the six head-plus-gold trades are kept, so each call appends 4 + 2 + 3 + 3 = 12
        // offers after any that already exist.
        Collections.shuffle(equipmentTrades, new Random(this.random.nextLong()));
        equipmentTrades.subList(0, 3).forEach(Runnable::run);
    }

    /**
     * Single-cost offers give 2 merchant XP per use and use a 0.05 price multiplier.
     */
    private static void addTrade(MerchantOffers offers, ItemLike payment, int paymentCount, ItemLike result, int resultCount, int maxUses) {
        offers.add(new MerchantOffer(
            new ItemCost(payment, paymentCount),
            new ItemStack(result, resultCount),
            maxUses,
            2,
            0.05F
        ));
    }

    /**
     * Offers costing a mob head plus gold give 4 merchant XP per use instead of 2.
     */
    private static void addTrade(
        MerchantOffers offers,
        ItemLike primaryPayment,
        int primaryPaymentCount,
        ItemLike secondaryPayment,
        int secondaryPaymentCount,
        ItemLike result,
        int resultCount,
        int maxUses
    ) {
        offers.add(new MerchantOffer(
            new ItemCost(primaryPayment, primaryPaymentCount),
            Optional.of(new ItemCost(secondaryPayment, secondaryPaymentCount)),
            new ItemStack(result, resultCount),
            maxUses,
            4,
            0.05F
        ));
    }

    @Override
    public void aiStep() {
        // The check runs before super.aiStep, so it sees a despawn delay of 1 ahead of this tick's
        // inherited handling. If the butcher is trading, or any live non-spectator player is
        // within 32 blocks horizontally and 16 vertically, the delay is reset to 200 ticks.
        // Otherwise its hounds are removed first.
        if (!this.level().isClientSide() && this.getDespawnDelay() == 1) {
            boolean observed = !this.level()
                .getEntitiesOfClass(
                    Player.class,
                    this.getBoundingBox().inflate(32.0, 16.0, 32.0),
                    player -> player.isAlive() && !player.isSpectator()
                )
                .isEmpty();
            if (this.isTrading() || observed) {
                this.setDespawnDelay(200);
            } else {
                this.dismissHounds();
            }
        }

        super.aiStep();
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Only removals that destroy the entity, such as being killed or discarded, dismiss
        // hounds; unloading with the chunk leaves them in place.
        if (!this.level().isClientSide() && reason.shouldDestroy()) {
            this.dismissHounds();
        }
        super.remove(reason);
    }

    private void dismissHounds() {
        // Only wolves within 64 blocks horizontally and 32 vertically that carry this butcher's
        // tag are discarded; tagged wolves farther away remain.
        String ownerTag = HOUND_TAG_PREFIX + this.getUUID();
        AABB area = this.getBoundingBox().inflate(64.0, 32.0, 64.0);
        for (Wolf wolf : this.level().getEntitiesOfClass(
            Wolf.class,
            area,
            candidate -> candidate.entityTags().contains(ownerTag)
        )) {
            wolf.discard();
        }
    }
}
