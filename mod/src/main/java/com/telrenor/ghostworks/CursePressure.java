/*
 * Tracks a per-player curse pressure from 0 to 10000 in the player's persistent data. Item use and
 * a 20-tick evaluation of what the player carries, wears and suffers raise it, and it falls after
 * a delay. Each path reads the stored State, passes it through CursePressureModel, writes it back
 * and sends the new value with its direction to the client. The resulting tier drives chat
 * notices, a darkness effect above 9000 and, every 40 ticks, buffs on nearby monsters, while a
 * gamemaster command can overwrite the value directly.
 */
package com.telrenor.ghostworks;

import com.telrenor.ghostworks.entity.LostSoulEntity;
import com.telrenor.ghostworks.network.CursePressurePayload;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Per-player curse pressure: aggregation, recovery, monster reinforcement and client sync. */
public final class CursePressure {
    /**
     * Persistent-data keys: PRESSURE and DELAY hold the State, LAST_USE holds the game time of the
     * last counted use, and LAST_TIER holds the tier seen at the previous evaluation.
     */
    private static final String PRESSURE = "ghostworks:curse_pressure";
    private static final String DELAY = "ghostworks:curse_recovery_delay";
    private static final String LAST_USE = "ghostworks:curse_last_use";
    private static final String LAST_TIER = "ghostworks:curse_pressure_tier";

    public static final TagKey<Item> MATERIALS = tag("curse_pressure/materials");
    public static final TagKey<Item> EQUIPMENT = tag("curse_pressure/equipment");
    public static final TagKey<Item> POTENT = tag("curse_pressure/potent");
    public static final TagKey<Item> HOLY = tag("curse_pressure/holy_armor");
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
            EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private CursePressure() {}

    private static TagKey<Item> tag(String path) {
        return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("ghostworks", path));
    }

    /**
     * POTENT is tested first, so an item in both tags rates 2, and an item with rating 0 adds
     * nothing from use, hands or armor.
     */
    public static int rating(ItemStack stack) {
        return stack.is(POTENT) ? 2 : stack.is(EQUIPMENT) ? 1 : 0;
    }

    public static int pressure(Player player) {
        return read(player).pressure();
    }

    public static void registerCommands(com.mojang.brigadier.CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("cursepressure")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("set").then(Commands.argument("percent", IntegerArgumentType.integer(0, 100))
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            int percent = IntegerArgumentType.getInteger(context, "percent");
                            int previous = pressure(player);
                            // The percent is scaled to the 0–10000 range, so 40 becomes 4000, and
                            // the delay is reset so venting waits the full RECOVERY_DELAY
                            // evaluations.
                            save(player, new CursePressureModel.State(percent * 100, CursePressureModel.RECOVERY_DELAY));
                            // The trend is the sign of the change against the old value: 1 for a
                            // rise, -1 for a fall, 0 for no change.
                            sync(player, Integer.compare(percent * 100, previous));
                            context.getSource().sendSuccess(() -> Component.literal(
                                    "Curse pressure set to " + percent + "%."), false);
                            return percent;
                        }))));
    }

    /**
     * Missing keys read as 0, so a player with no stored data starts with no pressure and no
     * pending delay.
     */
    private static CursePressureModel.State read(Player player) {
        return new CursePressureModel.State(
                player.getPersistentData().getIntOr(PRESSURE, 0),
                player.getPersistentData().getIntOr(DELAY, 0));
    }

    private static void save(Player player, CursePressureModel.State state) {
        player.getPersistentData().putInt(PRESSURE, state.pressure());
        player.getPersistentData().putInt(DELAY, state.delay());
    }

    /**
     * Only pressure and delay are carried across; the use cooldown and last-tier keys are not
     * copied.
     */
    public static void copy(Player original, Player replacement) {
        save(replacement, read(original));
    }

    /** Uses within 10 ticks of the last counted one add no pressure. */
    public static void used(Player player, ItemStack stack) {
        // Unrated items return here before the cooldown timestamp is written, so they never block
        // a later rated use.
        if (player instanceof FakePlayer || !(player instanceof ServerPlayer serverPlayer)
                || player.isSpectator() || player.getAbilities().instabuild || rating(stack) == 0) return;
        long now = player.level().getGameTime();
        // The default of Long.MIN_VALUE / 2 keeps now - previous from overflowing and always reads
        // as long ago, so the first use counts.
        long previous = player.getPersistentData().getLongOr(LAST_USE, Long.MIN_VALUE / 2);
        // A stored time later than now does not block; otherwise, with a last use at 100, a use at
        // 105 is ignored and one at 110 counts.
        if (now >= previous && now - previous < 10) return;
        player.getPersistentData().putLong(LAST_USE, now);
        var before = read(player);
        // Each counted use adds 75 per rating point (150 for a potent item) with no ceiling, and
        // restarts the recovery delay.
        var after = CursePressureModel.use(before, 75 * rating(stack));
        save(player, after);
        sync(serverPlayer, Integer.compare(after.pressure(), before.pressure()));
    }

    public static void tick(ServerPlayer player) {
        // Runs once every 20 ticks, so every rate, delay and recovery below is per evaluation
        // rather than per tick.
        if (player.tickCount % 20 != 0) return;
        // Spectators, creative players and dead players keep their stored pressure unchanged, and
        // the client is resent the value with a flat trend.
        if (player.isSpectator() || player.getAbilities().instabuild || !player.isAlive()) {
            sync(player, 0);
            return;
        }

        boolean carried = false;
        // Any tagged material or rated item anywhere in the inventory sets carried, and the loop
        // stops at the first hit.
        for (ItemStack stack : player.getInventory()) {
            if (stack.is(MATERIALS) || rating(stack) > 0) {
                carried = true;
                break;
            }
        }
        int hands = rating(player.getMainHandItem()) + rating(player.getOffhandItem());
        int armor = 0;
        int holy = 0;
        for (EquipmentSlot slot : ARMOR) {
            ItemStack stack = player.getItemBySlot(slot);
            armor += rating(stack);
            if (stack.is(HOLY)) holy++;
        }
        boolean ailment = player.hasEffect(Ghostworks.FLESH_ROT) || player.hasEffect(Ghostworks.BONE_FEVER)
                || player.hasEffect(Ghostworks.HEMORRHAGE) || player.hasEffect(Ghostworks.DEATH_MARK)
                || player.hasEffect(Ghostworks.PUTRID) || player.hasEffect(MobEffects.UNLUCK);

        // Example: carried, one potent item in hand, two equipment armor pieces, one of them holy,
        // no ailment: 10 + 50 + 40 = 100, then 100 * 85 / 100 = 85.
        int rate = (carried ? 10 : 0) + hands * 25 + armor * 20 + (ailment ? 35 : 0);
        rate = rate * (100 - holy * 15) / 100;
        // The ceiling is 2000 from carrying alone, raised by held and worn ratings and capped at
        // 10000; the example above gives min(10000, max(2000, 2 * 4500 + 2 * 1800)) = 10000.
        int ceiling = Math.min(10000, Math.max(carried ? 2000 : 0, hands * 4500 + armor * 1800));
        // An ailment lifts the ceiling to at least 7500, the tier-3 threshold.
        if (ailment) ceiling = Math.max(ceiling, 7500);
        // Venting is 35 per evaluation plus 9 per holy piece, so 71 with four holy pieces.
        int recovery = 35 + holy * 9;

        var before = read(player);
        var after = CursePressureModel.step(before, rate, ceiling, recovery);
        save(player, after);
        sync(player, Integer.compare(after.pressure(), before.pressure()));
        // The hidden 45-tick darkness is refreshed only once 30 or fewer ticks remain, so it is
        // not restarted on every evaluation yet outlasts the 20-tick gap.
        if (after.pressure() > 9000) {
            var darkness = player.getEffect(MobEffects.DARKNESS);
            if (darkness == null || darkness.getDuration() <= 30) {
                player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 45, 0, true, false, false));
            }
        }
        int tier = CursePressureModel.tier(after.pressure());
        // LAST_TIER is overwritten every evaluation, so the action-bar notice appears once per
        // tier change, including drops.
        int previousTier = player.getPersistentData().getIntOr(LAST_TIER, 0);
        player.getPersistentData().putInt(LAST_TIER, tier);
        if (tier != previousTier) {
            player.sendSystemMessage(Component.translatable(tier > previousTier
                            ? "message.ghostworks.curse_pressure_rises"
                            : "message.ghostworks.curse_pressure_eases", tier)
                    .withStyle(tier > previousTier ? ChatFormatting.DARK_PURPLE : ChatFormatting.GRAY), true);
        }
        // The fade notice is sent only on the evaluation where pressure reaches zero from above.
        if (after.pressure() == 0 && before.pressure() > 0) {
            player.sendSystemMessage(Component.translatable("message.ghostworks.curse_pressure_fades")
                    .withStyle(ChatFormatting.GRAY), true);
        }

        // tickCount is already a multiple of 20 here, so this check halves the rate to one monster
        // pulse every 40 ticks, and only at tier 1 or more.
        if (tier == 0 || player.tickCount % 40 != 0) return;
        // The radius is 16, 20 or 24 for tiers 1 to 3, and the squared-distance filter trims the
        // inflated box to a sphere.
        double radius = 12.0 + tier * 4.0;
        for (Monster monster : player.level().getEntitiesOfClass(Monster.class,
                player.getBoundingBox().inflate(radius),
                mob -> mob.isAlive() && !(mob instanceof LostSoulEntity)
                        && !StillveilChallenge.isImmuneBoss(mob)
                        && mob.distanceToSqr(player) <= radius * radius)) {
            // The 60-tick buffs outlast the 40-tick gap between pulses, so they stay on while the
            // monster remains in range.
            monster.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 60, 0, false, false, true));
            if (tier >= 2) {
                monster.addEffect(new MobEffectInstance(MobEffects.SPEED, 60, 0, false, false, true));
            }
            if (tier >= 3) {
                monster.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 60, 0, false, false, true));
            }
            // About one monster in five per pulse shows witch particles.
            if (player.level().getRandom().nextInt(5) == 0) {
                player.level().sendParticles(ParticleTypes.WITCH, monster.getX(), monster.getY(0.65),
                        monster.getZ(), 2, 0.3, 0.4, 0.3, 0.01);
            }
        }
    }

    /**
     * Sends the stored pressure from persistent data, not a passed value, and sends nothing to
     * fake players or clients lacking the payload channel.
     */
    private static void sync(ServerPlayer player, int trend) {
        if (!(player instanceof FakePlayer) && NetworkRegistry.hasChannel(
                player.connection, CursePressurePayload.TYPE.id())) {
            PacketDistributor.sendToPlayer(player, new CursePressurePayload(read(player).pressure(), trend));
        }
    }
}
