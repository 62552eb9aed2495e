/*
 * Implements five enchantment effects as static event handlers. A hoe grows plants like bone meal
 * for a health cost. A pickaxe mines a connected vein of the same block. Three melee effects fire
 * on fully charged hits. For the melee effects, handleAttackEntity records a charged swing,
 * handleIncomingCombatHit consumes that record on the next damage to the same target within one
 * tick, and then runs only the first enchantment found, in the order Earthsplitter, Crescent Rend,
 * Thorned Coronation. Crescents in flight, crown counters and pending charged attacks live in
 * static maps, so tickCombatEffects must run every tick for each level to move crescents and
 * expire old entries. Thread-local flags stop the block breaks and effect damage these handlers
 * cause from re-entering their own handlers.
 */
package com.telrenor.ghostworks.enchantment;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public final class GhostworksEnchantments {
    /**
     * Keys in the ghostworks namespace; enchantmentLevel resolves them against the level's
     * registry on every call.
     */
    public static final ResourceKey<Enchantment> FAE_EXCHANGE = key("fae_exchange");
    public static final ResourceKey<Enchantment> WORLDSTITCH = key("worldstitch");
    public static final ResourceKey<Enchantment> EARTHSPLITTER = key("earthsplitter");
    public static final ResourceKey<Enchantment> CRESCENT_REND = key("crescent_rend");
    public static final ResourceKey<Enchantment> THORNED_CORONATION = key("thorned_coronation");

    /**
     * Names of entries kept in the player's persistent data, so combo and cooldown state belong to
     * the player rather than to the weapon.
     */
    private static final String EARTHSPLITTER_COOLDOWN_TAG = "GhostworksEarthsplitterCooldown";
    private static final String CRESCENT_COMBO_TAG = "GhostworksCrescentRendCombo";
    private static final String CRESCENT_COMBO_TIME_TAG = "GhostworksCrescentRendComboTime";
    /**
     * At 20 ticks per second, this is a five-second Earthsplitter cooldown; the combo and crown
     * windows are three and five seconds.
     */
    private static final int EARTHSPLITTER_COOLDOWN_TICKS = 100;
    private static final int CRESCENT_COMBO_WINDOW_TICKS = 60;
    private static final int THORN_CROWN_WINDOW_TICKS = 100;
    /**
     * True only while the vein loop calls destroyBlock, which fires BreakBlockEvent again for each
     * block; without it every broken block would start its own vein search.
     */
    private static final ThreadLocal<Boolean> WORLDSTITCH_BREAKING = ThreadLocal.withInitial(() -> false);
    /**
     * True while an effect deals damage, so the LivingIncomingDamageEvent it raises is not
     * mistaken for a new charged hit.
     */
    private static final ThreadLocal<Boolean> COMBAT_EFFECT_DAMAGE = ThreadLocal.withInitial(() -> false);
    /**
     * Crescents in flight per level; the level's list is removed once it becomes empty.
     */
    private static final Map<ServerLevel, List<ActiveCrescent>> ACTIVE_CRESCENTS = new HashMap<>();
    /**
     * Hit counters per attacker and target pair, dropped by tickCombatEffects after expiresAt
     * passes.
     */
    private static final Map<CrownKey, CrownState> THORN_CROWNS = new HashMap<>();
    /**
     * At most one pending charged attack per player; a newer swing overwrites the older record.
     */
    private static final Map<UUID, ChargedAttack> CHARGED_ATTACKS = new HashMap<>();

    private GhostworksEnchantments() {
    }

    /**
     * Only acts when the clicked block takes bone meal, or has a sturdy face against a full water
     * source; otherwise vanilla handling goes ahead.
     */
    public static void handleFaeExchange(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        ItemStack hoe = event.getItemStack();
        if (enchantmentLevel(level, hoe, FAE_EXCHANGE) <= 0) {
            return;
        }

        BlockPos clickedPos = event.getPos();
        // A missing face is treated as UP.
        Direction face = event.getFace() == null ? Direction.UP : event.getFace();
        BlockPos adjacentPos = clickedPos.relative(face);
        if (!canApplyBonemeal(level, clickedPos, adjacentPos, face)) {
            return;
        }

        // The click is cancelled on both sides once the target qualifies, even if the server-side
        // growth attempt below then fails.
        event.setCanceled(true);
        event.setCancellationResult(level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER);

        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        Player player = event.getEntity();
        // A temporary bone meal stack lets the vanilla growth logic run without using the player's items.
        ItemStack borrowedBonemeal = new ItemStack(Items.BONE_MEAL);
        // The clicked block is tried first. If nothing grows and the clicked face is sturdy,
        // growth is tried in the adjacent water, and effects move to that position.
        boolean grew = BoneMealItem.applyBonemeal(borrowedBonemeal, serverLevel, clickedPos, player);
        BlockPos effectPos = clickedPos;
        if (!grew && serverLevel.getBlockState(clickedPos).isFaceSturdy(serverLevel, clickedPos, face)) {
            grew = BoneMealItem.growWaterPlant(borrowedBonemeal, serverLevel, adjacentPos, face);
            effectPos = adjacentPos;
        }
        if (!grew) {
            return;
        }

        serverLevel.levelEvent(1505, effectPos, 15);
        serverLevel.sendParticles(ParticleTypes.ENCHANTED_HIT,
                effectPos.getX() + 0.5, effectPos.getY() + 0.65, effectPos.getZ() + 0.5,
                18, 0.36, 0.28, 0.36, 0.035);
        serverLevel.playSound(null, effectPos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.75F, 1.35F);
        // Durability and one health point are charged only after something actually grew, and
        // never in creative mode.
        if (!player.getAbilities().instabuild) {
            hoe.hurtAndBreak(1, player, event.getHand());
            payHealthCost(player, 1.0F);
        }
    }

    /**
     * Cancels the original break and instead breaks every block of the vein, origin included,
     * through the player's game mode, so drops and tool wear follow normal block-breaking.
     */
    public static void handleWorldstitch(BreakBlockEvent event) {
        // Returns early for breaks caused by the vein loop itself.
        if (WORLDSTITCH_BREAKING.get()
                || !(event.getLevel() instanceof ServerLevel level) || !(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack pickaxe = player.getMainHandItem();
        int enchantmentLevel = enchantmentLevel(level, pickaxe, WORLDSTITCH);
        BlockState originState = event.getState();
        // Sneaking turns the effect off; a negative destroy speed marks an unbreakable block.
        if (enchantmentLevel <= 0
                || player.isShiftKeyDown()
                || !pickaxe.isCorrectToolForDrops(originState)
                || originState.getDestroySpeed(level, event.getPos()) < 0.0F) {
            return;
        }

        int limit = getWorldstitchLimit(enchantmentLevel);
        // The search starts at the origin, so the vein is empty only when the origin itself fails
        // the search checks.
        Set<BlockPos> vein = findConnectedVein(level, event.getPos(), originState, limit);
        if (vein.isEmpty()) {
            return;
        }

        event.setCanceled(true);
        event.setNotifyClient(true);
        int blocksBroken = 0;
        WORLDSTITCH_BREAKING.set(true);
        try {
            for (BlockPos pos : vein) {
                // The loop stops once the held stack is no longer the same object or has emptied,
                // for example when the pickaxe breaks partway through the vein.
                if (player.getMainHandItem() != pickaxe || pickaxe.isEmpty()) {
                    break;
                }
                BlockState state = level.getBlockState(pos);
                // Each position is checked again at break time, because earlier breaks can change
                // the world, and every block must pass the same tool and permission checks as a
                // normal break.
                if (state.is(originState.getBlock())
                        && state.getDestroySpeed(level, pos) >= 0.0F
                        && pickaxe.isCorrectToolForDrops(state)
                        && level.mayInteract(player, pos)
                        && player.gameMode.destroyBlock(pos)) {
                    blocksBroken++;
                }
            }
        } finally {
            // remove() restores the initial false even if destroyBlock throws.
            WORLDSTITCH_BREAKING.remove();
        }
        if (blocksBroken <= 0) {
            return;
        }

        // Hunger, health, particles and sound apply only outside creative mode and only if at
        // least one block broke.
        if (!player.getAbilities().instabuild) {
            applyWorldstitchCost(level, player, enchantmentLevel);
            // The particle count is 8 plus the blocks broken, capped at 48; for example, 12 blocks
            // give 20 particles, and 40 or more give the cap.
            level.sendParticles(ParticleTypes.REVERSE_PORTAL,
                    event.getPos().getX() + 0.5, event.getPos().getY() + 0.5, event.getPos().getZ() + 0.5,
                    Math.min(48, 8 + blocksBroken), 0.48, 0.38, 0.48, 0.04);
            level.playSound(null, event.getPos(), SoundEvents.ENCHANTMENT_TABLE_USE,
                    SoundSource.PLAYERS, 0.75F, 0.72F + enchantmentLevel * 0.1F);
        }
    }

    /**
     * Accepts only damage whose source and direct entity are the same server player, which rules
     * out projectiles. Only the first enchantment present on the main-hand weapon runs.
     */
    public static void handleIncomingCombatHit(LivingIncomingDamageEvent event) {
        if (COMBAT_EFFECT_DAMAGE.get() || event.getAmount() <= 0.0F
                || !(event.getSource().getEntity() instanceof ServerPlayer player)
                || event.getSource().getDirectEntity() != player || !(player.level() instanceof ServerLevel level)
                || !consumeChargedAttack(level, player, event.getEntity())) {
            return;
        }

        ItemStack weapon = player.getMainHandItem();
        int earthsplitter = enchantmentLevel(level, weapon, EARTHSPLITTER);
        if (earthsplitter > 0) {
            triggerEarthsplitter(level, player, event.getEntity(), weapon, earthsplitter);
            return;
        }

        int crescentRend = enchantmentLevel(level, weapon, CRESCENT_REND);
        if (crescentRend > 0) {
            advanceCrescentCombo(level, player, weapon, crescentRend);
            return;
        }

        int thornedCoronation = enchantmentLevel(level, weapon, THORNED_CORONATION);
        if (thornedCoronation > 0) {
            advanceThornedCoronation(level, player, event.getEntity(), weapon, thornedCoronation, event);
        }
    }

    /**
     * Remembers a fully charged attack with an enchanted weapon, so the following damage event on the
     * same target can be recognised as that attack.
     */
    public static void handleAttackEntity(AttackEntityEvent event) {
        // An attack strength of at least 0.9 counts as a fully charged swing; the target must be a
        // living entity.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getTarget() instanceof LivingEntity target)
                || !(player.level() instanceof ServerLevel level)
                || player.getAttackStrengthScale(0.5F) < 0.9F) {
            return;
        }
        ItemStack weapon = player.getMainHandItem();
        if (enchantmentLevel(level, weapon, EARTHSPLITTER) <= 0
                && enchantmentLevel(level, weapon, CRESCENT_REND) <= 0
                && enchantmentLevel(level, weapon, THORNED_CORONATION) <= 0) {
            return;
        }
        // Records the level, target and tick, which consumeChargedAttack later compares against
        // the damage event.
        CHARGED_ATTACKS.put(player.getUUID(), new ChargedAttack(level, target.getUUID(), level.getGameTime()));
    }

    /**
     * Always removes the record, so one swing can power at most one damage event. For example, a
     * record at tick 500 matches damage at tick 500 or 501, but not at tick 502.
     */
    private static boolean consumeChargedAttack(ServerLevel level, ServerPlayer player, LivingEntity target) {
        ChargedAttack attack = CHARGED_ATTACKS.remove(player.getUUID());
        return attack != null && attack.level() == level && attack.targetUuid().equals(target.getUUID())
                && level.getGameTime() - attack.gameTime() <= 1L;
    }

    /**
     * Returns false from tickCrescent to drop a crescent. Crowns and charged attacks are pruned
     * only for this level, so each level's own tick cleans its own entries.
     */
    public static void tickCombatEffects(ServerLevel level) {
        List<ActiveCrescent> crescents = ACTIVE_CRESCENTS.get(level);
        if (crescents != null) {
            crescents.removeIf(crescent -> !tickCrescent(level, crescent));
            if (crescents.isEmpty()) {
                ACTIVE_CRESCENTS.remove(level);
            }
        }
        long now = level.getGameTime();
        THORN_CROWNS.entrySet().removeIf(entry -> entry.getValue().level() == level && entry.getValue().expiresAt() < now);
        CHARGED_ATTACKS.entrySet().removeIf(entry -> entry.getValue().level() == level
                && now - entry.getValue().gameTime() > 1L);
    }

    /**
     * Sends a cone-shaped shockwave along the ground from the player through the struck entity.
     * Sneaking suppresses it, and the per-player cooldown limits how often it fires.
     */
    private static void triggerEarthsplitter(ServerLevel level, ServerPlayer player, LivingEntity struck,
            ItemStack axe, int enchantmentLevel) {
        long now = level.getGameTime();
        long cooldown = player.getPersistentData().getLongOr(EARTHSPLITTER_COOLDOWN_TAG, 0L);
        if (now < cooldown || player.isShiftKeyDown()) {
            return;
        }
        // The cooldown is written before any effects, so it also starts when the shockwave hits
        // nobody.
        player.getPersistentData().putLong(EARTHSPLITTER_COOLDOWN_TAG, now + EARTHSPLITTER_COOLDOWN_TICKS);

        // Levels above 3 act as 3. The range is 6, 10 or 14 blocks, hitting up to 3, 6 or any
        // number of extra targets.
        int levelValue = Math.min(3, enchantmentLevel);
        double range = switch (levelValue) {
            case 1 -> 6.0;
            case 2 -> 10.0;
            default -> 14.0;
        };
        int maxTargets = levelValue == 1 ? 3 : levelValue == 2 ? 6 : Integer.MAX_VALUE;
        // Uses the horizontal direction toward the struck entity, and falls back to the look
        // direction when the two stand almost in the same column.
        Vec3 direction = struck.position().subtract(player.position()).multiply(1.0, 0.0, 1.0);
        if (direction.lengthSqr() < 0.01) {
            direction = player.getLookAngle().multiply(1.0, 0.0, 1.0);
        }
        direction = direction.normalize();
        // Rotates the direction 90 degrees in the horizontal plane, giving the sideways axis for
        // the particle rows and the cone width.
        Vec3 perpendicular = new Vec3(-direction.z, 0.0, direction.x);

        // Three particle rows, left, centre and right, every 0.6 blocks from 0.75 out. With range
        // 6 the last step is at 5.55, giving 9 steps and 27 points, and the rows spread apart with
        // distance.
        for (double distance = 0.75; distance <= range; distance += 0.6) {
            Vec3 center = player.position().add(direction.scale(distance));
            double halfWidth = 0.45 + distance * 0.12;
            for (int side = -1; side <= 1; side++) {
                Vec3 particle = center.add(perpendicular.scale(side * halfWidth));
                // Samples the block just below foot height at each point: air shows a poof, and
                // any other block shows its own break particles.
                BlockPos ground = BlockPos.containing(particle.x, player.getY() - 0.2, particle.z);
                BlockState groundState = level.getBlockState(ground);
                if (groundState.isAir()) {
                    level.sendParticles(ParticleTypes.POOF, particle.x, player.getY() + 0.12, particle.z,
                            2, 0.12, 0.08, 0.12, 0.02);
                } else {
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, groundState),
                            particle.x, player.getY() + 0.12, particle.z, 2, 0.12, 0.08, 0.12, 0.02);
                }
            }
        }

        // A broad box around the path, refined by the forward and lateral tests below; the struck
        // entity is left out because it already took the hit.
        AABB search = player.getBoundingBox().expandTowards(direction.scale(range)).inflate(range * 0.3, 2.0, range * 0.3);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, search,
                entity -> entity != struck && validCombatTarget(player, entity));
        // Nearest first, so the target cap keeps the closest entities.
        targets.sort(Comparator.comparingDouble(player::distanceToSqr));
        int struckTargets = 0;
        for (LivingEntity target : targets) {
            Vec3 offset = target.position().subtract(player.position()).multiply(1.0, 0.0, 1.0);
            double forward = offset.dot(direction);
            double lateral = Math.abs(offset.dot(perpendicular));
            // Keeps targets ahead of the player, from 0.35 out to the range, within a lateral
            // width that grows with distance; at 5 blocks forward the limit is 1.8.
            if (forward < 0.35 || forward > range || lateral > 0.9 + forward * 0.18) {
                continue;
            }
            // Damage falls off with distance, but never below 45%. At level 1 (range 6, base 5), a
            // target 3 blocks out takes 5 × (1 − 3/9.6) ≈ 3.44.
            float falloff = (float) Math.max(0.45, 1.0 - forward / (range * 1.6));
            float damage = (3.0F + levelValue * 2.0F) * falloff;
            // Knockback and the target count apply only when hurtServer reports the damage landed.
            if (dealEffectDamage(level, player, target, damage)) {
                target.push(direction.x * (0.65 + levelValue * 0.18), 0.16 + levelValue * 0.03, direction.z * (0.65 + levelValue * 0.18));
                if (++struckTargets >= maxTargets) {
                    break;
                }
            }
        }
        level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 1.1F, 0.62F + levelValue * 0.06F);
        // Durability loss equals the extra targets hit, so the original hit costs nothing extra
        // here.
        if (!player.getAbilities().instabuild && struckTargets > 0) {
            axe.hurtAndBreak(struckTargets, player, EquipmentSlot.MAINHAND);
        }
    }

    /**
     * Counts charged hits that land within 60 ticks of the previous one, and launches a crescent
     * on the third. For example, hits at ticks 100, 150 and 200 count 1, 2, 3; a gap of 70 ticks
     * resets the count to 1.
     */
    private static void advanceCrescentCombo(ServerLevel level, ServerPlayer player, ItemStack sword, int enchantmentLevel) {
        long now = level.getGameTime();
        long lastHit = player.getPersistentData().getLongOr(CRESCENT_COMBO_TIME_TAG, Long.MIN_VALUE);
        int combo = now - lastHit <= CRESCENT_COMBO_WINDOW_TICKS
                ? player.getPersistentData().getInt(CRESCENT_COMBO_TAG).orElse(0) + 1 : 1;
        // The time is saved on every hit, so the window runs from the latest hit, not the first.
        player.getPersistentData().putLong(CRESCENT_COMBO_TIME_TAG, now);
        if (combo < 3) {
            player.getPersistentData().putInt(CRESCENT_COMBO_TAG, combo);
            level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.42F, 0.22F, 1.0F),
                    player.getX(), player.getY() + 1.0, player.getZ(), 3 + combo * 2, 0.25, 0.35, 0.25, 0.01);
            return;
        }

        player.getPersistentData().putInt(CRESCENT_COMBO_TAG, 0);
        // Flattens the look direction; looking straight up or down falls back to +Z.
        Vec3 direction = player.getLookAngle().multiply(1.0, 0.0, 1.0);
        if (direction.lengthSqr() < 0.01) {
            direction = new Vec3(0.0, 0.0, 1.0);
        }
        direction = direction.normalize();
        // The crescent starts 0.85 blocks above the feet and carries the level, capped at 3.
        ACTIVE_CRESCENTS.computeIfAbsent(level, ignored -> new ArrayList<>())
                .add(new ActiveCrescent(player.getUUID(), player.position().add(0.0, 0.85, 0.0), direction,
                        Math.min(3, enchantmentLevel)));
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 1.2F, 0.62F);
        if (!player.getAbilities().instabuild) {
            sword.hurtAndBreak(Math.min(3, enchantmentLevel), player, EquipmentSlot.MAINHAND);
        }
    }

    /**
     * Moves the crescent 1.25 blocks a tick for up to 10 ticks, about 12.5 blocks. It ends early
     * if the owner is no longer a living player in this level.
     */
    private static boolean tickCrescent(ServerLevel level, ActiveCrescent crescent) {
        Entity ownerEntity = level.getEntity(crescent.ownerUuid);
        if (!(ownerEntity instanceof ServerPlayer owner) || !owner.isAlive() || crescent.age >= 10) {
            return false;
        }

        crescent.age++;
        crescent.position = crescent.position.add(crescent.direction.scale(1.25));
        Vec3 perpendicular = new Vec3(-crescent.direction.z, 0.0, crescent.direction.x);
        // Level 1 draws one arc; higher levels add a second arc mirrored vertically.
        int arcs = crescent.level == 1 ? 1 : 2;
        for (int arc = 0; arc < arcs; arc++) {
            for (int point = -4; point <= 4; point++) {
                // t runs from −1 to 1 over nine points. The arc spans ±1.1 blocks sideways,
                // peaking 0.40 above the path in the middle and dropping 0.32 below at the ends.
                double t = point / 4.0;
                double side = t * 1.1;
                double vertical = (1.0 - Math.abs(t)) * 0.72 - 0.32;
                if (arcs == 2 && arc == 1) {
                    vertical = -vertical;
                }
                Vec3 particle = crescent.position.add(perpendicular.scale(side)).add(0.0, vertical, 0.0);
                level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT,
                        0.38F, arc == 0 ? 0.28F : 0.12F, 1.0F), particle.x, particle.y, particle.z, 1, 0.02, 0.02, 0.02, 0.0);
            }
        }

        AABB hitbox = new AABB(crescent.position, crescent.position).inflate(1.35, 1.15, 1.35);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, hitbox,
                entity -> validCombatTarget(owner, entity) && crescent.hitTargets.add(entity.getUUID()));
        for (LivingEntity target : targets) {
            // Damage is 5, 7 or 9 by level.
            dealEffectDamage(level, owner, target, 3.0F + crescent.level * 2.0F);
            target.push(crescent.direction.x * (0.25 + crescent.level * 0.08), 0.08, crescent.direction.z * (0.25 + crescent.level * 0.08));
            // A level 3 crescent erupts once: at the first target it hits, or at its final
            // position if it hit nothing.
            if (crescent.level == 3 && !crescent.erupted) {
                crescent.erupted = true;
                eruptCrescent(level, owner, target.position(), crescent.hitTargets);
            }
        }
        if (crescent.age >= 10 && crescent.level == 3 && !crescent.erupted) {
            crescent.erupted = true;
            eruptCrescent(level, owner, crescent.position, crescent.hitTargets);
        }
        // The tick in which age reaches 10 still runs fully before the crescent is dropped.
        return crescent.age < 10;
    }

    /**
     * Deals a flat 6 damage within 3.25 blocks, only to entities not yet hit by this crescent, and
     * marks them as hit too.
     */
    private static void eruptCrescent(ServerLevel level, ServerPlayer owner, Vec3 center, Set<UUID> alreadyHit) {
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, center.x, center.y + 0.45, center.z, 42, 1.2, 0.8, 1.2, 0.08);
        level.playSound(null, BlockPos.containing(center), SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(),
                SoundSource.PLAYERS, 0.9F, 1.45F);
        AABB area = new AABB(center, center).inflate(3.25);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area, entity -> validCombatTarget(owner, entity))) {
            if (alreadyHit.add(target.getUUID())) {
                dealEffectDamage(level, owner, target, 6.0F);
            }
        }
    }

    /**
     * Counts charged hits on the same target, and each hit refreshes a 100-tick window. Hits one
     * to three only show a growing crown; the fourth bursts it, then the count starts over.
     */
    private static void advanceThornedCoronation(ServerLevel level, ServerPlayer player, LivingEntity target,
            ItemStack sword, int enchantmentLevel, LivingIncomingDamageEvent event) {
        CrownKey key = new CrownKey(player.getUUID(), target.getUUID());
        long now = level.getGameTime();
        CrownState old = THORN_CROWNS.get(key);
        // A state from another level, or one past its expiry, starts the count again at 1.
        int hits = old != null && old.level() == level && old.expiresAt() >= now
                ? old.hits() + 1 : 1;
        int levelValue = Math.min(3, enchantmentLevel);
        if (hits <= 3) {
            THORN_CROWNS.put(key, new CrownState(level, hits, levelValue, now + THORN_CROWN_WINDOW_TICKS));
            showThornCrown(level, target, hits);
            return;
        }

        THORN_CROWNS.remove(key);
        level.sendParticles(ParticleTypes.CHERRY_LEAVES, target.getX(), target.getY() + target.getBbHeight() * 0.72,
                target.getZ(), 36, 0.75, 0.55, 0.75, 0.06);
        level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, target.getX(), target.getY() + target.getBbHeight() * 0.5,
                target.getZ(), 18, 0.5, 0.5, 0.5, 0.12);
        level.playSound(null, target.blockPosition(), SoundEvents.SWEET_BERRY_BUSH_BREAK,
                SoundSource.PLAYERS, 1.2F, 0.62F);
        // The burst bonus of 5, 7 or 9 is added to this hit's own damage rather than dealt as a
        // separate hit.
        event.setAmount(event.getAmount() + 3.0F + levelValue * 2.0F);
        if (levelValue >= 2) {
            // At level 2 or higher, nearby valid entities within 3 or 4.5 blocks take 4 or 5
            // damage.
            AABB area = target.getBoundingBox().inflate(levelValue == 2 ? 3.0 : 4.5);
            for (LivingEntity nearby : level.getEntitiesOfClass(LivingEntity.class, area,
                    entity -> entity != target && validCombatTarget(player, entity))) {
                dealEffectDamage(level, player, nearby, levelValue == 2 ? 4.0F : 5.0F);
                if (levelValue == 3 && nearby.isAlive()) {
                    // Seeding a crown at one hit means each survivor bursts after three more
                    // charged hits from this player.
                    THORN_CROWNS.put(new CrownKey(player.getUUID(), nearby.getUUID()),
                            new CrownState(level, 1, levelValue, now + THORN_CROWN_WINDOW_TICKS));
                    showThornCrown(level, nearby, 1);
                }
            }
        }
        if (!player.getAbilities().instabuild) {
            // A burst costs durability equal to the capped level.
            sword.hurtAndBreak(levelValue, player, EquipmentSlot.MAINHAND);
        }
    }

    /**
     * Draws a ring above the target's head, growing with the hit count. For example, 3 hits give
     * 14 particles at radius 0.52, with every third one a cherry leaf.
     */
    private static void showThornCrown(ServerLevel level, LivingEntity target, int hits) {
        double y = target.getY() + target.getBbHeight() + 0.18;
        int particles = 5 + hits * 3;
        for (int index = 0; index < particles; index++) {
            double angle = Math.PI * 2.0 * index / particles;
            double radius = 0.28 + hits * 0.08;
            level.sendParticles(index % 3 == 0 ? ParticleTypes.CHERRY_LEAVES : ParticleTypes.WITCH,
                    target.getX() + Math.cos(angle) * radius, y + Math.sin(angle * 2.0) * 0.06,
                    target.getZ() + Math.sin(angle) * radius, 1, 0.0, 0.0, 0.0, 0.0);
        }
        level.playSound(null, target.blockPosition(), SoundEvents.AZALEA_LEAVES_PLACE,
                SoundSource.PLAYERS, 0.55F, 0.8F + hits * 0.16F);
    }

    /**
     * Rejects the owner, dead entities, spectators and allies, and other players whom the owner
     * may not harm.
     */
    private static boolean validCombatTarget(Player owner, LivingEntity target) {
        return target != owner && target.isAlive() && !target.isSpectator() && !owner.isAlliedTo(target)
                && (!(target instanceof Player otherPlayer) || owner.canHarmPlayer(otherPlayer));
    }

    /**
     * Attributes the damage to the owner as a player attack while the flag is set. Returns whether
     * hurtServer accepted the damage.
     */
    private static boolean dealEffectDamage(ServerLevel level, ServerPlayer owner, LivingEntity target, float damage) {
        COMBAT_EFFECT_DAMAGE.set(true);
        try {
            return target.hurtServer(level, owner.damageSources().playerAttack(owner), damage);
        } finally {
            COMBAT_EFFECT_DAMAGE.remove();
        }
    }

    /**
     * Matches the two growth paths that handleFaeExchange tries: the clicked block itself, or a
     * water plant in a full water block against a sturdy face.
     */
    private static boolean canApplyBonemeal(Level level, BlockPos clickedPos, BlockPos adjacentPos, Direction face) {
        BlockState clicked = level.getBlockState(clickedPos);
        if (clicked.getBlock() instanceof BonemealableBlock growable
                && growable.isValidBonemealTarget(level, clickedPos, clicked)) {
            return true;
        }
        return clicked.isFaceSturdy(level, clickedPos, face)
                && level.getBlockState(adjacentPos).is(Blocks.WATER)
                && level.getFluidState(adjacentPos).isFull();
    }

    /**
     * The cost drops as the level rises. Level 1 takes 4 food, 6 saturation, 2 health and adds
     * Hunger II for 160 ticks; level 2 takes 3 and 4; level 3 and above takes 1 and 2.
     */
    private static void applyWorldstitchCost(ServerLevel level, ServerPlayer player, int enchantmentLevel) {
        FoodData food = player.getFoodData();
        switch (Math.min(3, enchantmentLevel)) {
            case 1 -> {
                drainFood(food, 4, 6.0F);
                player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 160, 1, false, true, true));
                payHealthCost(player, 2.0F);
            }
            case 2 -> drainFood(food, 3, 4.0F);
            default -> drainFood(food, 1, 2.0F);
        }
    }

    /**
     * Both values are clamped at zero, so a nearly empty food bar just empties.
     */
    private static void drainFood(FoodData food, int foodPoints, float saturationPoints) {
        food.setSaturation(Math.max(0.0F, food.getSaturationLevel() - saturationPoints));
        food.setFoodLevel(Math.max(0, food.getFoodLevel() - foodPoints));
    }

    private static void payHealthCost(Player player, float amount) {
        // Sets health directly, so armour and Resistance do not reduce the cost.
        player.setHealth(Math.max(0.0F, player.getHealth() - amount));
    }

    /**
     * The level is clamped to 1–3, so zero or negative input still returns 16.
     */
    public static int getWorldstitchLimit(int enchantmentLevel) {
        return switch (Math.min(3, Math.max(1, enchantmentLevel))) {
            case 1 -> 16;
            case 2 -> 32;
            default -> 64;
        };
    }

    /**
     * Breadth-first search over all 26 neighbours, diagonals included, matching only the block
     * type and ignoring its state. Unloaded chunks are skipped, and the search stops once the
     * limit is reached.
     */
    private static Set<BlockPos> findConnectedVein(ServerLevel level, BlockPos origin, BlockState original, int limit) {
        Set<BlockPos> found = new LinkedHashSet<>();
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        open.add(origin.immutable());
        while (!open.isEmpty() && found.size() < limit) {
            // A position can be queued more than once before it is found; the contains check here
            // skips repeats.
            BlockPos pos = open.removeFirst();
            if (found.contains(pos) || !level.hasChunkAt(pos) || !level.getBlockState(pos).is(original.getBlock())) {
                continue;
            }
            // LinkedHashSet keeps discovery order, so blocks break outward from the origin.
            found.add(pos.immutable());
            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y <= 1; y++) {
                    for (int z = -1; z <= 1; z++) {
                        if (x == 0 && y == 0 && z == 0) {
                            continue;
                        }
                        BlockPos adjacent = pos.offset(x, y, z);
                        if (!found.contains(adjacent)) {
                            open.addLast(adjacent.immutable());
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Throws if the current registry does not define the enchantment.
     */
    private static int enchantmentLevel(Level level, ItemStack stack, ResourceKey<Enchantment> enchantmentKey) {
        Holder<Enchantment> enchantment = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(enchantmentKey);
        return stack.getEnchantmentLevel(enchantment);
    }

    private static ResourceKey<Enchantment> key(String path) {
        return ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("ghostworks", path));
    }

    /**
     * Identifies one attacker's crown on one target.
     */
    private record CrownKey(UUID ownerUuid, UUID targetUuid) {
    }

    /**
     * The level field keeps a state from one level from counting hits in another.
     */
    private record CrownState(ServerLevel level, int hits, int enchantmentLevel, long expiresAt) {
    }

    /**
     * A charged swing waiting for its matching damage event.
     */
    private record ChargedAttack(ServerLevel level, UUID targetUuid, long gameTime) {
    }

    /**
     * Mutable state of one crescent. position and age advance each tick, hitTargets holds each
     * entity's UUID once, and erupted keeps a level 3 crescent from erupting twice.
     */
    private static final class ActiveCrescent {
        private final UUID ownerUuid;
        private final Vec3 direction;
        private final int level;
        private final Set<UUID> hitTargets = new LinkedHashSet<>();
        private Vec3 position;
        private int age;
        private boolean erupted;

        private ActiveCrescent(UUID ownerUuid, Vec3 position, Vec3 direction, int level) {
            this.ownerUuid = ownerUuid;
            this.position = position;
            this.direction = direction;
            this.level = level;
        }
    }
}
