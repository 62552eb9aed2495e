/*
 * A bush that can only be placed on cursed grass or cursed dirt, and on the server it harms living
 * entities with one of two effects picked when the block is built. Two paths lead to the shared
 * triggerEffect routine. In the first, an entity standing inside the plant is hit, throttled by
 * that entity's own tick counter. In the second, a random tick fires one time in three and picks
 * one living entity at random from a box around the plant.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.Ghostworks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class CursedFlowerBlock extends BushBlock {
    /**
     * Contact fires only when the entity's tickCount is a multiple of this, so an entity standing
     * in the plant is hit at most once per 20 of its own ticks. For example, tickCount 40 fires
     * and 41 does not.
     */
    private static final int CONTACT_COOLDOWN_TICKS = 20;
    private final EffectType effectType;

    public enum EffectType {
        VENOM,
        BITE
    }

    public CursedFlowerBlock(BlockBehaviour.Properties properties) {
        // With no effect given, the flower poisons.
        this(properties, EffectType.VENOM);
    }

    public CursedFlowerBlock(BlockBehaviour.Properties properties, EffectType effectType) {
        super(properties);
        this.effectType = effectType;
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is((Block) Ghostworks.CURSED_GRASS.get()) || state.is((Block) Ghostworks.CURSED_DIRT.get());
    }

    @Override
    protected void entityInside(
            BlockState state,
            Level level,
            BlockPos pos,
            Entity entity,
            InsideBlockEffectApplier effectApplier,
            boolean isPrecise) {
        // The parent behaviour still runs before the curse logic.
        super.entityInside(state, level, pos, entity, effectApplier, isPrecise);

        // Client-side calls and non-living entities such as items do nothing, because the effects
        // need a ServerLevel and a LivingEntity.
        if (!(level instanceof ServerLevel serverLevel) || !(entity instanceof LivingEntity living)) {
            return;
        }

        if (living.tickCount % CONTACT_COOLDOWN_TICKS == 0) {
            triggerEffect(serverLevel, pos, living);
        }
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Random ticks go on only when nextInt(3) returns 0, one chance in three.
        if (random.nextInt(3) != 0) {
            return;
        }

        // The one-block cube is grown by 1.25 on each horizontal side and 0.45 up and down, giving
        // a box 3.5 blocks wide and 1.9 tall. Entities can be caught from next to the plant, not
        // only inside it.
        AABB contact = new AABB(pos).inflate(1.25D, 0.45D, 1.25D);
        List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class, contact, LivingEntity::isAlive);
        if (!nearby.isEmpty()) {
            triggerEffect(level, pos, nearby.get(random.nextInt(nearby.size())));
        }
    }

    private void triggerEffect(ServerLevel level, BlockPos pos, LivingEntity target) {
        if (effectType == EffectType.VENOM) {
            // Poison at amplifier 0 for 100 ticks, with visible particles and an icon.
            target.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0, false, true, true));
            level.sendParticles(ParticleTypes.ENCHANTED_HIT,
                    pos.getX() + 0.5D, pos.getY() + 0.62D, pos.getZ() + 0.5D,
                    8, 0.18D, 0.20D, 0.18D, 0.025D);
            level.playSound(null, pos, SoundEvents.BREWING_STAND_BREW,
                    SoundSource.BLOCKS, 0.28F, 1.65F);
            return;
        }

        // Every non-VENOM type (BITE) deals 2.0 magic damage instead of poison.
        target.hurtServer(level, target.damageSources().magic(), 2.0F);
        level.sendParticles(ParticleTypes.CRIT,
                pos.getX() + 0.5D, pos.getY() + 0.45D, pos.getZ() + 0.5D,
                10, 0.20D, 0.14D, 0.20D, 0.06D);
        level.playSound(null, pos, SoundEvents.SPIDER_HURT,
                SoundSource.BLOCKS, 0.35F, 1.55F);
    }
}
