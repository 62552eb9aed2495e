/*
 * Server-side boss monster that runs a six-phase state machine and exposes synchronised values
 * that a renderer interpolates. On the server, aiStep increments phaseTicks each tick and hands
 * control to one phase method. The cycle runs emergence, orbiting flight with orb volleys,
 * landing, a stationary rage with a slam and fire breath, a walking ground hunt with wing slashes
 * and roars, then takeoff back to flight. Phase, action, breath, aim and gait values are written
 * into SynchedEntityData so clients can animate them. tick() copies those values into
 * previous/current pairs that the partial-tick getters blend.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.item.GhostworksGuideItem;
import com.telrenor.ghostworks.network.DragonImpactPayload;
import com.telrenor.ghostworks.staff.CursedHeartContent;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.DragonFlightHistory;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Flying boss with no gravity whose position is set directly by its phase methods rather than by
 * motion. The int constants below are the values stored in PHASE; readAdditionalSaveData clamps
 * loaded values to EMERGING..GROUND_HUNT.
 */
public class CrimsonFirstEvilDragonEntity extends Monster {
   public static final int EMERGING = 0;
   public static final int FLYING = 1;
   public static final int LANDING = 2;
   public static final int ENRAGED = 3;
   public static final int TAKING_OFF = 4;
   public static final int GROUND_HUNT = 5;
   /**
    * Current phase id, synchronised so clients can choose the matching pose.
    */
   private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(
      CrimsonFirstEvilDragonEntity.class, EntityDataSerializers.INT
   );
   /**
    * Fire-breath frame counter, where 0 means no breath is running; while a breath runs in ENRAGED
    * the value goes 1, 2, 3 and so on.
    */
   private static final EntityDataAccessor<Integer> BREATH_TICKS = SynchedEntityData.defineId(
      CrimsonFirstEvilDragonEntity.class, EntityDataSerializers.INT
   );
   /**
    * Client-visible copy of phaseTicks, rewritten at the end of every server aiStep.
    */
   private static final EntityDataAccessor<Integer> PHASE_TICKS = SynchedEntityData.defineId(
      CrimsonFirstEvilDragonEntity.class, EntityDataSerializers.INT
   );
   /**
    * Head yaw offset in degrees relative to body yaw, eased toward its goal by trackHead or by the
    * breath sweep.
    */
   private static final EntityDataAccessor<Float> AIM_YAW = SynchedEntityData.defineId(
      CrimsonFirstEvilDragonEntity.class, EntityDataSerializers.FLOAT
   );
   private static final EntityDataAccessor<Float> AIM_PITCH = SynchedEntityData.defineId(
      CrimsonFirstEvilDragonEntity.class, EntityDataSerializers.FLOAT
   );
   /**
    * Ordinal of the current CrimsonDragonAction; getAction indexes values() with it, so it must
    * always hold a valid ordinal.
    */
   private static final EntityDataAccessor<Integer> ACTION = SynchedEntityData.defineId(
      CrimsonFirstEvilDragonEntity.class, EntityDataSerializers.INT
   );
   /**
    * Frames elapsed in the current action, reset to 0 by startAction and stopAction.
    */
   private static final EntityDataAccessor<Integer> ACTION_TICKS = SynchedEntityData.defineId(
      CrimsonFirstEvilDragonEntity.class, EntityDataSerializers.INT
   );
   /**
    * Accumulated walk distance scaled by 0.8. It drives the leg cycle, and each time it crosses a
    * multiple of pi a footstep is produced.
    */
   private static final EntityDataAccessor<Float> WALK = SynchedEntityData.defineId(CrimsonFirstEvilDragonEntity.class, EntityDataSerializers.FLOAT);
   /**
    * Stride amplitude from 0 to 1, derived from distance moved per tick; it decays toward 0
    * outside GROUND_HUNT.
    */
   private static final EntityDataAccessor<Float> STRIDE = SynchedEntityData.defineId(
      CrimsonFirstEvilDragonEntity.class, EntityDataSerializers.FLOAT
   );
   /**
    * UUIDs of players already struck by the current action, so one slash damages each player at
    * most once; it is cleared whenever an action starts or stops.
    */
   private final Set<UUID> slashVictims = new HashSet<>();
   private int attackCooldown;
   private int roarCooldown;
   /**
    * Consecutive ground-hunt ticks in which the dragon tried to walk but moved less than 0.01
    * blocks; 70 in a row force a takeoff.
    */
   private int stalledTicks;
   /**
    * Alternates slash sides: each slash flips it, so left and right wing attacks take turns.
    */
   private boolean slashRight;
   private float previousWalk;
   private float previousStride;
   private float visualWalk;
   private float visualStride;
   /**
    * Current ground walking speed in blocks per tick, eased toward a goal by 0.018 per tick.
    */
   private double groundSpeed;
   /**
    * Receives the dragon's Y position and yaw from every tick() call.
    */
   public final DragonFlightHistory flightHistory = new DragonFlightHistory();
   private float previousAimYaw;
   private float previousAimPitch;
   private float previousGrounded;
   /**
    * Blend from 0 for airborne to 1 for grounded, eased in tick() so pose changes are gradual.
    */
   private float grounded;
   private float visualAimYaw;
   private float visualAimPitch;
   private float previousFlap;
   /**
    * Ever-increasing wing flap phase; its rate depends on the grounded blend and on the phase.
    */
   private float flap;
   /**
    * Yaw change during the last tick, clamped to plus or minus 6 degrees; it is used to bank or
    * curve the neck pose.
    */
   private float turn;
   /**
    * Flight speed that ramps up by 0.035 per tick toward the cap passed to moveToward; setPhase
    * resets it to 0.
    */
   private double flightSpeed;
   /**
    * Boss bar whose progress tracks the health fraction each server tick; players join and leave
    * it as they start and stop tracking the entity.
    */
   private final ServerBossEvent bossEvent = new ServerBossEvent(
      this.getUUID(),
      Component.literal("The First Evil — Crimson Wyrm"),
      BossEvent.BossBarColor.RED,
      BossEvent.BossBarOverlay.NOTCHED_12
   );
   /**
    * Server-only count of ticks spent in the current phase, reset by setPhase and saved with the
    * entity.
    */
   private int phaseTicks;
   /**
    * Ticks until the next orb in FLYING; a warning fires at 12 and the orb at 0.
    */
   private int orbCooldown = 42;
   /**
    * Ground point the dragon lands on and then stays pinned to through the ENRAGED phase.
    */
   private double landingX;
   private double landingY;
   private double landingZ;
   /**
    * UUID of the boss this dragon is linked to, compared by isFromFirstCurse; null when unset or
    * unreadable in saved data.
    */
   @Nullable
   private UUID sourceBossUuid;

   /**
    * Gravity is off and persistence is required, so the entity does not despawn; its movement
    * comes from the phase methods.
    */
   public CrimsonFirstEvilDragonEntity(EntityType<? extends Monster> type, Level level) {
      super(type, level);
      this.setNoGravity(true);
      this.setPersistenceRequired();
      this.xpReward = 400;
   }

   public static AttributeSupplier.Builder createAttributes() {
      return Monster.createMonsterAttributes()
         .add(Attributes.MAX_HEALTH, 460.0)
         .add(Attributes.ATTACK_DAMAGE, 18.0)
         .add(Attributes.FOLLOW_RANGE, 112.0)
         .add(Attributes.FLYING_SPEED, 0.85)
         .add(Attributes.MOVEMENT_SPEED, 0.42)
         .add(Attributes.STEP_HEIGHT, 1.0)
         .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
   }

   protected void defineSynchedData(SynchedEntityData.Builder builder) {
      super.defineSynchedData(builder);
      builder.define(PHASE, EMERGING);
      builder.define(BREATH_TICKS, 0);
      builder.define(PHASE_TICKS, 0);
      builder.define(AIM_YAW, 0.0F);
      builder.define(AIM_PITCH, 0.0F);
      builder.define(ACTION, 0);
      builder.define(ACTION_TICKS, 0);
      builder.define(WALK, 0.0F);
      builder.define(STRIDE, 0.0F);
   }

   public int getPhase() {
      return this.entityData.get(PHASE);
   }

   /**
    * Returns 0 while no breath runs; otherwise the frame count plus partialTick, for smooth
    * animation.
    */
   public float getBreathFrame(float partialTick) {
      int ticks = this.entityData.get(BREATH_TICKS);
      return ticks == 0 ? 0.0F : ticks + partialTick;
   }

   public float getAimYaw(float partialTick) {
      return Mth.lerp(partialTick, this.previousAimYaw, this.visualAimYaw);
   }

   public float getAimPitch(float partialTick) {
      return Mth.lerp(partialTick, this.previousAimPitch, this.visualAimPitch);
   }

   public float getPhaseFrame(float partialTick) {
      return this.entityData.get(PHASE_TICKS) + partialTick;
   }

   public float getGrounded(float partialTick) {
      return Mth.lerp(partialTick, this.previousGrounded, this.grounded);
   }

   public float getFlap(float partialTick) {
      return Mth.lerp(partialTick, this.previousFlap, this.flap);
   }

   public float getTurn() {
      return this.turn;
   }

   /**
    * Game time wrapped at 24000 ticks, a continuous clock for idle pose motion; getMouthPosition
    * also uses it.
    */
   public float getPoseAge(float partialTick) {
      return this.level().getGameTime() % 24000L + partialTick;
   }

   public CrimsonDragonAction getAction() {
      return CrimsonDragonAction.values()[this.entityData.get(ACTION)];
   }

   /**
    * Returns 0 with no action; otherwise the elapsed frame capped at the action's duration, so the
    * pose holds its last frame.
    */
   public float getActionFrame(float partialTick) {
      return this.getAction() == CrimsonDragonAction.NONE ? 0.0F : Math.min(this.getAction().duration, this.entityData.get(ACTION_TICKS) + partialTick);
   }

   public float getWalk(float partialTick) {
      return Mth.lerp(partialTick, this.previousWalk, this.visualWalk);
   }

   public float getStride(float partialTick) {
      return Mth.lerp(partialTick, this.previousStride, this.visualStride);
   }

   /**
    * ENRAGED and GROUND_HUNT are the phases spent on the ground; the grounded blend eases toward 1
    * in them.
    */
   public boolean isGroundedPhase() {
      return this.getPhase() == ENRAGED || this.getPhase() == GROUND_HUNT;
   }

   /**
    * Runs on both sides. Previous values are captured before super.tick, then fresh synchronised
    * values are pulled in, so the getters always blend last tick with this tick.
    */
   public void tick() {
      this.previousAimYaw = this.visualAimYaw;
      this.previousAimPitch = this.visualAimPitch;
      this.previousGrounded = this.grounded;
      this.previousFlap = this.flap;
      this.previousWalk = this.visualWalk;
      this.previousStride = this.visualStride;
      // Yaw before this tick's AI, so the turn amount can be measured after super.tick has moved
      // the dragon.
      float oldYaw = this.getYRot();
      super.tick();
      this.visualAimYaw = this.entityData.get(AIM_YAW);
      this.visualAimPitch = this.entityData.get(AIM_PITCH);
      this.visualWalk = this.entityData.get(WALK);
      this.visualStride = this.entityData.get(STRIDE);
      this.turn = Mth.clamp(Mth.wrapDegrees(this.getYRot() - oldYaw), -6.0F, 6.0F);
      // Takes 20 ticks at 0.05 per tick to blend fully between flying and grounded poses.
      this.grounded = Mth.approach(this.grounded, this.isGroundedPhase() ? 1.0F : 0.0F, 0.05F);
      // Flap speed in the air is 0.025 per tick, or 0.045 during takeoff; fully grounded it slows
      // to 0.006, and values in between are blended by the grounded value.
      this.flap = this.flap + Mth.lerp(this.grounded, this.getPhase() == TAKING_OFF ? 0.045F : 0.025F, 0.006F);
      this.flightHistory.record(this.getY(), this.getYRot());
   }

   public void setSourceBossUuid(UUID sourceBossUuid) {
      this.sourceBossUuid = sourceBossUuid;
   }

   /**
    * Compares the given UUID against the stored one. The argument must not be null; returns false
    * when no source is stored.
    */
   public boolean isFromFirstCurse(UUID sourceBossUuid) {
      return sourceBossUuid.equals(this.sourceBossUuid);
   }

   /**
    * Every phase change restarts the phase clock and clears breath, action, movement speeds and
    * the stall counter, so no state leaks from one phase into the next.
    */
   private void setPhase(int phase) {
      this.entityData.set(PHASE, phase);
      this.entityData.set(PHASE_TICKS, 0);
      this.phaseTicks = 0;
      this.entityData.set(BREATH_TICKS, 0);
      this.stopAction();
      this.flightSpeed = 0.0;
      this.groundSpeed = 0.0;
      this.stalledTicks = 0;
   }

   /**
    * Vanilla motion is cancelled each tick: gravity stays off and velocity is zeroed, so only the
    * phase methods' setPos and move calls move the dragon. Logic runs only on the server and only
    * while alive.
    */
   public void aiStep() {
      super.aiStep();
      this.setNoGravity(true);
      this.setDeltaMovement(Vec3.ZERO);
      if (this.level() instanceof ServerLevel level && this.isAlive()) {
         this.phaseTicks++;
         // Health fraction clamped to 0..1 for the boss bar; for example, 230 of 460 health shows
         // half full.
         this.bossEvent.setProgress(Mth.clamp(this.getHealth() / this.getMaxHealth(), 0.0F, 1.0F));
         ServerPlayer target = this.nearestPlayer(level);
         // Any unknown phase value falls back to FLYING.
         switch (this.getPhase()) {
            case EMERGING:
               this.tickEmergence(level);
               break;
            case FLYING:
               this.tickFlight(level, target);
               break;
            case LANDING:
               this.tickLanding(level, target);
               break;
            case ENRAGED:
               this.tickRage(level, target);
               break;
            case TAKING_OFF:
               this.tickTakeoff(level);
               break;
            case GROUND_HUNT:
               this.tickGroundHunt(level, target);
               break;
            default:
               this.setPhase(FLYING);
         }

         // The head follows the target only while no breath is running, since the breath code sets
         // aim itself. During a roar the target is null, so the head eases back to centre.
         if (this.getBreathFrame(0.0F) == 0.0F) {
            this.trackHead(this.getAction() == CrimsonDragonAction.ROAR ? null : target);
         }

         if (this.getPhase() != GROUND_HUNT) {
            this.entityData.set(STRIDE, Mth.approach(this.entityData.get(STRIDE), 0.0F, 0.15F));
         }

         // Mirrors the server clock to clients after the phase method ran, including any reset by
         // setPhase.
         this.entityData.set(PHASE_TICKS, this.phaseTicks);
      }
   }

   /**
    * Picks the closest valid player strictly within 112 blocks, since 12544 is 112 squared and
    * matches FOLLOW_RANGE. Returns null if there is none.
    */
   @Nullable
   private ServerPlayer nearestPlayer(ServerLevel level) {
      ServerPlayer nearest = null;
      double best = 12544.0;

      for (ServerPlayer player : level.players()) {
         if (validTarget(player)) {
            double distance = this.distanceToSqr(player);
            if (distance < best) {
               nearest = player;
               best = distance;
            }
         }
      }

      return nearest;
   }

   /**
    * Rises 0.08 blocks per tick, so 4 blocks over 50 ticks, with portal particles every 4 ticks
    * and one growl at tick 12, then switches to flight.
    */
   private void tickEmergence(ServerLevel level) {
      this.setPos(this.getX(), this.getY() + 0.08, this.getZ());
      if (this.phaseTicks % 4 == 0) {
         level.sendParticles(ParticleTypes.REVERSE_PORTAL, this.getX(), this.getY(0.5), this.getZ(), 20, 2.2, 1.5, 2.2, 0.06);
      }

      if (this.phaseTicks == 12) {
         level.playSound(null, this.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 2.0F, 0.65F);
      }

      if (this.phaseTicks >= 50) {
         this.setPhase(FLYING);
      }
   }

   /**
    * With no target the dragon hovers still and nothing counts down, although phaseTicks keeps
    * rising. The next target found can therefore trigger a landing at once.
    */
   private void tickFlight(ServerLevel level, @Nullable ServerPlayer target) {
      if (target != null) {
         // Orbits at 0.028 radians per tick, so one lap takes about 224 ticks. The radius wobbles
         // between 13 and 19 blocks and the height between 7.5 and 10.5 above the target.
         double angle = this.phaseTicks * 0.028;
         double radius = 16.0 + Math.sin(this.phaseTicks * 0.018) * 3.0;
         Vec3 desired = new Vec3(
            target.getX() + Math.cos(angle) * radius, target.getY() + 9.0 + Math.sin(this.phaseTicks * 0.035) * 1.5, target.getZ() + Math.sin(angle) * radius
         );
         // Below half health the speed cap rises from 0.54 to 0.68 blocks per tick.
         this.moveToward(desired, this.getHealth() < this.getMaxHealth() * 0.5F ? 0.68 : 0.54);
         this.orbCooldown--;
         // A growl and red particles at 12 give players a 12-tick warning before each orb.
         if (this.orbCooldown == 12) {
            level.playSound(null, this.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 1.2F, 1.25F);
            level.sendParticles(redDust(), this.getX(), this.getY() + 2.4, this.getZ(), 24, 0.8, 0.6, 0.8, 0.04);
         }

         if (this.orbCooldown <= 0) {
            this.fireOrb(level, target, 0.0);
            // After a shot the timer resets to 48, or to 34 below half health. With 48, the
            // warning comes 36 ticks later and the orb 12 ticks after that.
            this.orbCooldown = this.getHealth() < this.getMaxHealth() * 0.5F ? 34 : 48;
         }

         // Flight lasts 230 ticks before a landing, or 155 below half health.
         int landingInterval = this.getHealth() < this.getMaxHealth() * 0.5F ? 155 : 230;
         if (this.phaseTicks >= landingInterval) {
            this.beginLanding(level, target);
         }
      }
   }

   /**
    * Landing target is the highest motion-blocking, non-leaf surface under the player's current X
    * and Z.
    */
   private void beginLanding(ServerLevel level, ServerPlayer target) {
      BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.containing(target.getX(), 0.0, target.getZ()));
      // A column with no ground near the world floor cannot be landed on, so the flight clock
      // restarts and the next attempt waits a full interval.
      if (ground.getY() <= level.getMinY() + 2) {
         this.phaseTicks = 0;
      } else {
         this.landingX = target.getX();
         this.landingY = ground.getY();
         this.landingZ = target.getZ();
         this.setPhase(LANDING);
         level.playSound(null, this.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.HOSTILE, 1.7F, 0.65F);
      }
   }

   private void tickLanding(ServerLevel level, @Nullable ServerPlayer target) {
      Vec3 remaining = new Vec3(this.landingX, this.landingY, this.landingZ).subtract(this.position());
      // Each tick moves 10 percent of the remaining distance, capped at 0.56 blocks. At 20 blocks
      // away 0.56 divided by 20 is 0.028, so the full 0.56 step applies; at 2 blocks the 0.1
      // factor wins and the step is 0.2.
      Vec3 step = remaining.scale(Math.min(0.1, 0.56 / Math.max(0.001, remaining.length())));
      this.setPos(this.position().add(step));
      if (target != null) {
         this.faceTarget(target, 3.0F);
      }

      if (this.phaseTicks % 5 == 0) {
         level.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY() + 0.4, this.getZ(), 14, 2.0, 0.3, 2.0, 0.04);
      }

      // Marks the touchdown spot with a 16-point red ring of radius 5.
      if (this.phaseTicks % 6 == 0) {
         for (int i = 0; i < 16; i++) {
            double angle = i * Math.PI / 8.0;
            level.sendParticles(redDust(), this.landingX + Math.cos(angle) * 5.0, this.landingY + 0.2, this.landingZ + Math.sin(angle) * 5.0, 1, 0.0, 0.02, 0.0, 0.0);
         }
      }

      // Snaps to the exact point once within 0.2 blocks (0.04 squared), because the proportional
      // step only approaches it.
      if (this.position().distanceToSqr(this.landingX, this.landingY, this.landingZ) < 0.04) {
         this.setPos(this.landingX, this.landingY, this.landingZ);
         this.setPhase(ENRAGED);
         this.shakeNearby(level, 24, 1.8F, 48.0);
         level.playSound(null, this.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 2.2F, 0.45F);
         this.roarToNearby(level, "<First Evil> Thou hast broken my shell. Behold now the wrath beneath it!");
      }
   }

   /**
    * Timeline in phase ticks: charge ring until 21, slam at 22, breath starting at 40 and running
    * up to 120 frames, then GROUND_HUNT at 182.
    */
   private void tickRage(ServerLevel level, @Nullable ServerPlayer target) {
      // Pinned to the landing point for the whole rage.
      this.setPos(this.landingX, this.landingY, this.landingZ);
      if (this.phaseTicks % 4 == 0) {
         level.sendParticles(redDust(), this.getX(), this.getY() + 2.0, this.getZ(), 28, 2.5, 1.1, 2.5, 0.04);
         level.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY() + 1.0, this.getZ(), 12, 2.2, 0.6, 2.2, 0.03);
      }

      if (this.phaseTicks < 22) {
         if (target != null) {
            this.faceTarget(target, 3.0F);
         }

         if (this.phaseTicks % 3 == 0) {
            for (int i = 0; i < 24; i++) {
               double angle = i * Math.PI / 12.0;
               level.sendParticles(
                  ParticleTypes.FLAME, this.getX() + Math.cos(angle) * 7.0, this.getY() + 0.15, this.getZ() + Math.sin(angle) * 7.0, 1, 0.0, 0.02, 0.0, 0.0
               );
            }
         }
      }

      if (this.phaseTicks == 22) {
         this.slam(level);
      }

      // The breath can only start at tick 40; if no target exists then, this rage has no breath.
      if (this.phaseTicks == 40 && target != null) {
         this.entityData.set(BREATH_TICKS, 1);
      } else if (this.getBreathFrame(0.0F) > 0.0F) {
         this.entityData.set(BREATH_TICKS, (int)this.getBreathFrame(0.0F) + 1);
      }

      // Losing the target during the breath resets the frame to 0, and the breath cannot restart.
      if (this.getBreathFrame(0.0F) > 0.0F && this.getBreathFrame(0.0F) <= 120.0F && target != null) {
         int frame = (int)this.getBreathFrame(0.0F);
         this.entityData.set(BREATH_TICKS, frame);
         // Turns toward the target only in the first 17 frames; after that the body holds still
         // and the sweep pattern steers the aim.
         if (frame < 18) {
            this.faceTarget(target, 2.5F);
         }

         // Yaw eases at up to 3.5 degrees per tick toward CrimsonDragonPose.sweep for this frame,
         // and pitch eases toward 8 degrees.
         this.entityData.set(AIM_YAW, Mth.approach(this.entityData.get(AIM_YAW), CrimsonDragonPose.sweep(frame), 3.5F));
         this.entityData.set(AIM_PITCH, Mth.approach(this.entityData.get(AIM_PITCH), 8.0F, 1.5F));
         this.tickFireBreath(level, frame);
      } else {
         this.entityData.set(BREATH_TICKS, 0);
      }

      // The roar is started after setPhase, because setPhase calls stopAction and would clear it.
      // roarCooldown delays the next roar by 260 ticks.
      if (this.phaseTicks >= 182) {
         this.setPhase(GROUND_HUNT);
         this.startAction(CrimsonDragonAction.ROAR);
         this.roarCooldown = 260;
      }
   }

   /**
    * Starting an action resets its frame counter and victim set and halts walking.
    */
   private void startAction(CrimsonDragonAction action) {
      this.entityData.set(ACTION, action.ordinal());
      this.entityData.set(ACTION_TICKS, 0);
      this.slashVictims.clear();
      this.groundSpeed = 0.0;
   }

   private void stopAction() {
      this.entityData.set(ACTION, CrimsonDragonAction.NONE.ordinal());
      this.entityData.set(ACTION_TICKS, 0);
      this.slashVictims.clear();
   }

   /**
    * Cooldowns tick down every hunt tick, even while an action plays.
    */
   private void tickGroundHunt(ServerLevel level, @Nullable ServerPlayer target) {
      if (this.attackCooldown > 0) {
         this.attackCooldown--;
      }

      if (this.roarCooldown > 0) {
         this.roarCooldown--;
      }

      // The dragon takes off when it has no target, after 440 hunt ticks, or after 70 stalled
      // ticks; the last two are checked only while no action runs.
      if (target == null) {
         this.setPhase(TAKING_OFF);
      } else {
         // A running action takes the whole tick; stride fades faster here, at 0.2 per tick.
         if (this.getAction() != CrimsonDragonAction.NONE) {
            this.entityData.set(STRIDE, Mth.approach(this.entityData.get(STRIDE), 0.0F, 0.2F));
            this.tickGroundAction(level, target);
         } else if (this.phaseTicks < 440 && this.stalledTicks < 70) {
            if (this.roarCooldown == 0) {
               this.startAction(CrimsonDragonAction.ROAR);
               this.roarCooldown = 260;
            } else {
               this.faceTarget(target, 2.5F);
               Vec3 delta = target.position().subtract(this.position());
               Vec3 facing = CrimsonDragonPose.direction(this.getYRot(), 0.0F, 0.0F);
               // Cosine of the angle between flat facing and the flat direction to the target: 1
               // means straight ahead and 0 means to the side.
               double alignment = delta.multiply(1.0, 0.0, 1.0).normalize().dot(facing);
               // A slash needs no cooldown, the target within 7.5 blocks horizontally and 3
               // vertically, within about 49 degrees of facing (cosine above 0.65), and a line of
               // sight.
               if (this.attackCooldown == 0
                  && delta.horizontalDistance() <= 7.5
                  && Math.abs(delta.y) < 3.0
                  && alignment > 0.65
                  && this.hasLineOfSight(target)) {
                  this.startAction(this.slashRight ? CrimsonDragonAction.SLASH_RIGHT : CrimsonDragonAction.SLASH_LEFT);
                  this.slashRight = !this.slashRight;
                  // Returns so no walking happens on the tick a slash begins.
                  return;
               }

               // Walks only when roughly facing the target (cosine above 0.3) and more than 5
               // blocks away. The goal speed is 0.23, or 0.28 below half health; otherwise the
               // dragon eases to a stop.
               this.groundSpeed = Mth.approach(
                  (float)this.groundSpeed,
                  alignment > 0.3 && delta.horizontalDistance() > 5.0 ? (this.getHealth() < this.getMaxHealth() * 0.5F ? 0.28F : 0.23F) : 0.0F,
                  0.018F
               );
               Vec3 step = facing.scale(this.groundSpeed);
               Vec3 before = this.position();
               // Checks ground 1.5 blocks beyond the next step, tracing from 0.5 above to 1.25
               // below. If nothing is hit the dragon does not move, so it will not walk off a
               // drop.
               Vec3 probe = this.position().add(step).add(facing.scale(1.5));
               BlockHitResult support = level.clip(
                  new ClipContext(probe.add(0.0, 0.5, 0.0), probe.add(0.0, -1.25, 0.0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)
               );
               if (support.getType() != HitResult.Type.MISS) {
                  // The extra downward 0.35 keeps the dragon pressed onto the ground, since
                  // gravity is off; STEP_HEIGHT 1 lets move() climb single blocks.
                  this.move(MoverType.SELF, step.add(0.0, -0.35, 0.0));
               }

               double travelled = this.position().subtract(before).horizontalDistance();
               // Trying to move faster than 0.05 yet covering under 0.01 blocks counts as stalled,
               // for example when pressed against a wall or blocked by the edge probe.
               if (this.groundSpeed > 0.05 && travelled < 0.01) {
                  this.stalledTicks++;
               } else {
                  this.stalledTicks = 0;
               }

               float oldWalk = this.entityData.get(WALK);
               float nextWalk = oldWalk + (float)travelled * 0.8F;
               this.entityData.set(WALK, nextWalk);
               // Stride targets actual travel over 0.23, capped at 1; moving 0.115 blocks in a
               // tick aims for 0.5.
               this.entityData.set(STRIDE, Mth.approach(this.entityData.get(STRIDE), (float)Math.min(1.0, travelled / 0.23), 0.12F));
               // A footstep fires when walk crosses a multiple of pi. At 0.23 blocks per tick,
               // walk gains 0.184 per tick, so a step lands about every 17 ticks.
               if ((int)(nextWalk / (float) Math.PI) > (int)(oldWalk / (float) Math.PI)) {
                  this.shakeNearby(level, 10, 0.55F, 26.0);
                  level.playSound(null, this.blockPosition(), SoundEvents.IRON_GOLEM_STEP, SoundSource.HOSTILE, 1.8F, 0.5F);
                  level.sendParticles(ParticleTypes.POOF, this.getX(), this.getY() + 0.15, this.getZ(), 14, 2.5, 0.08, 2.5, 0.02);
               }
            }
         } else {
            this.setPhase(TAKING_OFF);
         }
      }
   }

   /**
    * Advances the current action by one frame and uses the action's contact, activeEnd and
    * duration frames to time sound, shake, damage and its end.
    */
   private void tickGroundAction(ServerLevel level, ServerPlayer target) {
      CrimsonDragonAction action = this.getAction();
      int frame = this.entityData.get(ACTION_TICKS) + 1;
      this.entityData.set(ACTION_TICKS, frame);
      if (action.isSlash()) {
         // A slash turns toward the target only in its first 13 frames, so the swing commits to a
         // direction.
         if (frame < 14) {
            this.faceTarget(target, 2.0F);
         }

         if (frame == 1) {
            level.playSound(null, this.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.HOSTILE, 1.3F, 0.5F);
         }

         if (frame == action.contact) {
            level.playSound(null, this.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 2.4F, 0.5F);
            this.shakeNearby(level, 16, 1.2F, 32.0);
         }

         // The wing can hit on every frame from contact through activeEnd inclusive.
         if (frame >= action.contact && frame <= action.activeEnd) {
            this.sweepWing(level, action, frame);
         }
      } else if (action == CrimsonDragonAction.ROAR) {
         if (frame == 1) {
            level.playSound(null, this.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 1.6F, 0.4F);
         }

         if (frame == action.contact) {
            level.playSound(null, this.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 4.0F, 0.65F);
            this.shakeNearby(level, 48, 2.0F, 64.0);
         }

         // Every 4 frames of the active window a 32-point dust ring expands by 0.45 blocks per
         // frame from radius 2.
         if (frame >= action.contact && frame <= action.activeEnd && frame % 4 == 0) {
            double radius = 2.0 + (frame - action.contact) * 0.45;

            for (int i = 0; i < 32; i++) {
               double angle = i * Math.PI / 16.0;
               level.sendParticles(
                  ParticleTypes.POOF, this.getX() + Math.cos(angle) * radius, this.getY() + 0.2, this.getZ() + Math.sin(angle) * radius, 1, 0.05, 0.05, 0.05, 0.01
               );
            }
         }
      }

      // When the duration is reached the action ends; the cooldown is 24 ticks after a slash and
      // 18 after a roar.
      if (frame >= action.duration) {
         this.stopAction();
         this.attackCooldown = action.isSlash() ? 24 : 18;
      }
   }

   /**
    * Damages players touched by the wing segment between joint and tip. Pose frames are sampled at
    * five quarter steps from the previous frame to this one, so fast swings leave no gap between
    * ticks.
    */
   private void sweepWing(ServerLevel level, CrimsonDragonAction action, int frame) {
      for (int sample = 0; sample <= 4; sample++) {
         // Samples never go before the contact frame, so the frame just before contact cannot hit.
         float poseFrame = Math.max(action.contact, frame - 1 + sample / 4.0F);
         Vec3 joint = this.position().add(CrimsonDragonCombatPose.wingPoint(this.getYRot(), action, poseFrame, false));
         Vec3 tip = this.position().add(CrimsonDragonCombatPose.wingPoint(this.getYRot(), action, poseFrame, true));
         if (sample == 4) {
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, tip.x, tip.y, tip.z, 1, 0.0, 0.0, 0.0, 0.0);
         }

         for (ServerPlayer player : level.players()) {
            // A player already hit by this action is skipped on every later sample and frame.
            if (validTarget(player) && !this.slashVictims.contains(player.getUUID())) {
               Optional<Vec3> intersection = player.getBoundingBox().inflate(0.9).clip(joint, tip);
               // A hit needs the segment to cross the player's box grown by 0.9, or the joint to
               // lie inside it, and a block-free line from 1.3 above the dragon's feet to the box
               // centre.
               if ((!intersection.isEmpty() || player.getBoundingBox().inflate(0.9).contains(joint))
                  && level.clip(
                        new ClipContext(this.position().add(0.0, 1.3, 0.0), player.getBoundingBox().getCenter(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)
                     )
                     .getType()
                  == HitResult.Type.MISS) {
                  // The victim is recorded before damage, so a blocked or failed hurt still is not
                  // retried during this action.
                  this.slashVictims.add(player.getUUID());
                  if (player.hurtServer(level, this.damageSources().mobAttack(this), 14.0F)) {
                     Vec3 away = player.position().subtract(this.position()).multiply(1.0, 0.0, 1.0).normalize();
                     player.push(away.x * 1.1, 0.25, away.z * 1.1);
                     // Flags the player so the knockback velocity is sent to their client.
                     player.hurtMarked = true;
                  }
               }
            }
         }
      }
   }

   /**
    * Sends a screen-shake payload with strength attenuated by distance. It is skipped when the
    * result is 0.025 or less, or when the player's connection lacks the payload channel.
    */
   private void shakeNearby(ServerLevel level, int duration, float intensity, double radius) {
      for (ServerPlayer player : level.players()) {
         if (player.isAlive() && !player.isSpectator()) {
            float strength = DragonImpactPayload.attenuate(this.distanceTo(player), radius, intensity);
            if (strength > 0.025F && NetworkRegistry.hasChannel(player.connection, DragonImpactPayload.TYPE.id())) {
               PacketDistributor.sendToPlayer(player, new DragonImpactPayload(duration, strength));
            }
         }
      }
   }

   /**
    * Rises 0.47 blocks per tick for 28 ticks, about 13.2 blocks, then returns to flight with the
    * first orb 30 ticks away.
    */
   private void tickTakeoff(ServerLevel level) {
      this.setPos(this.getX(), this.getY() + 0.47, this.getZ());
      if (this.phaseTicks == 1) {
         level.playSound(null, this.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.HOSTILE, 1.8F, 0.8F);
      }

      if (this.phaseTicks == 1) {
         this.shakeNearby(level, 20, 1.0F, 36.0);
      }

      if (this.phaseTicks >= 28) {
         this.orbCooldown = 30;
         this.setPhase(FLYING);
      }
   }

   /**
    * Steers like a glider: yaw turns at most 4 degrees per tick toward the goal, and horizontal
    * motion follows the current facing, not the goal direction, so the path curves.
    */
   private void moveToward(Vec3 desired, double speed) {
      Vec3 movement = desired.subtract(this.position());
      // Within 0.01 blocks of the goal nothing changes, which avoids an unstable angle from a
      // near-zero vector.
      if (!(movement.lengthSqr() < 1.0E-4)) {
         // Converts the movement direction to yaw in degrees, matching how
         // CrimsonDragonPose.direction turns yaw back into a vector.
         float desiredYaw = (float)(180.0 - Mth.atan2(movement.x, movement.z) * 180.0 / Math.PI);
         this.setYRot(Mth.approachDegrees(this.getYRot(), desiredYaw, 4.0F));
         this.flightSpeed = Math.min(speed, this.flightSpeed + 0.035);
         // The horizontal step never exceeds the remaining horizontal distance, so the dragon does
         // not overshoot a close goal.
         double horizontal = Math.min(this.flightSpeed, movement.horizontalDistance());
         // Vertical correction closes 8 percent of the height gap per tick, limited to 0.3 blocks;
         // 5 blocks below the goal climbs 0.3, and 2 below climbs 0.16.
         Vec3 step = CrimsonDragonPose.direction(this.getYRot(), 0.0F, 0.0F).scale(horizontal).add(0.0, Mth.clamp(movement.y * 0.08, -0.3, 0.3), 0.0);
         this.setPos(this.getX() + step.x, this.getY() + step.y, this.getZ() + step.z);
         this.setYBodyRot(this.getYRot());
         this.setYHeadRot(this.getYRot());
      }
   }

   /**
    * Launches an orb from the mouth toward the target's eyes at speed 1.45 with no random spread.
    * spread tilts the shot sideways along the horizontal perpendicular; a value of 0 aims
    * straight.
    */
   private void fireOrb(ServerLevel level, ServerPlayer target, double spread) {
      CrimsonDragonOrbEntity orb = new CrimsonDragonOrbEntity(level, this);
      orb.setPos(this.getMouthPosition());
      Vec3 direction = target.getEyePosition().subtract(orb.position()).normalize();
      Vec3 side = new Vec3(-direction.z, 0.0, direction.x).scale(spread);
      Vec3 shot = direction.add(side).normalize();
      orb.shoot(shot.x, shot.y, shot.z, 1.45F, 0.0F);
      level.addFreshEntity(orb);
      level.playSound(null, this.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.2F, 0.55F);
   }

   /**
    * Hits every valid player within 7 blocks (49 squared) in line of sight for 13 damage and
    * pushes them outward and up.
    */
   private void slam(ServerLevel level) {
      this.shakeNearby(level, 26, 1.8F, 48.0);
      level.playSound(null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.4F, 0.55F);
      level.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY() + 0.5, this.getZ(), 8, 3.0, 0.2, 3.0, 0.0);

      for (ServerPlayer player : level.players()) {
         if (validTarget(player) && this.distanceToSqr(player) <= 49.0 && this.hasLineOfSight(player)) {
            player.hurtServer(level, this.damageSources().mobAttack(this), 13.0F);
            Vec3 away = player.position().subtract(this.position()).normalize();
            player.push(away.x * 0.6, 0.35, away.z * 0.6);
            player.hurtMarked = true;
         }
      }
   }

   /**
    * Living, non-spectator, non-creative players are the only ones targeted or hit.
    */
   private static boolean validTarget(ServerPlayer player) {
      return player.isAlive() && !player.isSpectator() && !player.isCreative();
   }

   /**
    * 57.2957763671875 is degrees per radian as a float; body and head yaw are set with the main
    * yaw so all three turn together.
    */
   private void faceTarget(ServerPlayer target, float speed) {
      Vec3 delta = target.position().subtract(this.position());
      this.setYRot(Mth.approachDegrees(this.getYRot(), (float)(180.0 - Mth.atan2(delta.x, delta.z) * 57.2957763671875), speed));
      this.setYBodyRot(this.getYRot());
      this.setYHeadRot(this.getYRot());
   }

   /**
    * Relative head yaw is limited to plus or minus 48 degrees. Pitch runs from -22 to 32, with the
    * negation making a target above give negative pitch. A null target eases both back to 0.
    */
   private void trackHead(@Nullable ServerPlayer target) {
      float yaw = 0.0F;
      float pitch = 0.0F;
      if (target != null) {
         Vec3 delta = target.getEyePosition().subtract(this.getMouthPosition());
         yaw = Mth.clamp(
            Mth.wrapDegrees((float)(180.0 - Mth.atan2(delta.x, delta.z) * 57.2957763671875) - this.getYRot()),
            -48.0F,
            48.0F
         );
         pitch = Mth.clamp((float)(-Mth.atan2(delta.y, delta.horizontalDistance()) * 57.2957763671875), -22.0F, 32.0F);
      }

      // Eases at 2.5 degrees per tick for yaw and 1.5 for pitch, so the head trails quick
      // movement.
      this.entityData.set(AIM_YAW, Mth.approach(this.entityData.get(AIM_YAW), yaw, 2.5F));
      this.entityData.set(AIM_PITCH, Mth.approach(this.entityData.get(AIM_PITCH), pitch, 1.5F));
   }

   /**
    * Places the mouth by applying the shared pose functions to the synchronised aim, turn, breath
    * and roar values. Server hit checks and emitters therefore line up with what clients draw.
    */
   public Vec3 getMouthPosition() {
      return this.position()
         .add(
            CrimsonDragonPose.mouth(
               CrimsonDragonPose.neck(
                  this.getPoseAge(0.0F),
                  this.entityData.get(AIM_YAW),
                  this.entityData.get(AIM_PITCH),
                  this.turn,
                  this.getBreathFrame(0.0F),
                  this.getAction() == CrimsonDragonAction.ROAR ? CrimsonDragonCombatPose.roar(this.getActionFrame(0.0F)) : 0.0F
               ),
               this.getYRot()
            )
         );
   }

   /**
    * Frames 1 to 29 are a smoky wind-up, frames 30 to 89 shoot the flame jet, and later frames do
    * nothing.
    */
   private void tickFireBreath(ServerLevel level, int frame) {
      Vec3 mouth = this.getMouthPosition();
      if (frame < 30) {
         if (frame == 1) {
            level.playSound(null, this.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 2.0F, 0.6F);
         }

         if (frame % 3 == 0) {
            level.sendParticles(ParticleTypes.SMOKE, mouth.x, mouth.y, mouth.z, 5, 0.18, 0.12, 0.18, 0.015);
         }
      } else if (frame < 90) {
         if (frame % 10 == 0) {
            level.playSound(null, BlockPos.containing(mouth), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.8F, 0.6F);
         }

         // Five lanes fan sideways from the aimed direction in steps of 0.065. Each is traced up
         // to 18 blocks and cut short at the first block collider.
         Vec3 forward = CrimsonDragonPose.direction(this.getYRot(), this.entityData.get(AIM_YAW), this.entityData.get(AIM_PITCH));
         Vec3 side = new Vec3(-forward.z, 0.0, forward.x).normalize();
         Set<UUID> hit = new HashSet<>();

         for (int lane = -2; lane <= 2; lane++) {
            Vec3 direction = forward.add(side.scale(lane * 0.065)).normalize();
            Vec3 end = mouth.add(direction.scale(18.0));
            BlockHitResult obstruction = level.clip(new ClipContext(mouth, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (obstruction.getType() != HitResult.Type.MISS) {
               end = obstruction.getLocation();
            }

            double length = mouth.distanceTo(end);
            // Flame particles every other frame, spaced 0.9 blocks along each lane.
            if (frame % 2 == 0) {
               for (double distance = 0.4; distance < length; distance += 0.9) {
                  Vec3 point = mouth.add(direction.scale(distance));
                  level.sendParticles(ParticleTypes.FLAME, point.x, point.y, point.z, 1, 0.08, 0.08, 0.08, 0.015);
               }
            }

            // Damage lands only on frames 30, 40 and so on up to 80, giving six pulses. The
            // per-tick hit set stops several lanes from hitting the same player in one pulse.
            if (frame % 10 == 0) {
               for (ServerPlayer player : level.players()) {
                  if (!validTarget(player) || hit.contains(player.getUUID())) {
                     continue;
                  }

                  Optional<Vec3> contact = player.getBoundingBox().inflate(0.3).clip(mouth, end);
                  // A player is skipped if the lane misses their box grown by 0.3 while the mouth
                  // is not inside the box, or if blocks stand between mouth and box centre.
                  if ((contact.isEmpty() && !player.getBoundingBox().contains(mouth))
                     || level.clip(new ClipContext(mouth, player.getBoundingBox().getCenter(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() != HitResult.Type.MISS) {
                     continue;
                  }

                  hit.add(player.getUUID());
                  // Fire-typed damage credited to the dragon. Burning for 4 seconds follows only
                  // if the hurt actually applied.
                  if (player.hurtServer(level, new DamageSource(this.damageSources().inFire().typeHolder(), this), 7.0F)) {
                     player.igniteForSeconds(4.0F);
                  }
               }
            }
         }
      }
   }

   private static ColorParticleOption redDust() {
      return ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.95F, 0.03F, 0.06F);
   }

   /**
    * Sends the line to players within 128 blocks (16384 squared).
    */
   private void roarToNearby(ServerLevel level, String line) {
      for (ServerPlayer player : level.players()) {
         if (this.distanceToSqr(player) <= 16384.0) {
            player.sendSystemMessage(Component.literal(line));
         }
      }
   }

   public void startSeenByPlayer(ServerPlayer player) {
      super.startSeenByPlayer(player);
      this.bossEvent.addPlayer(player);
   }

   public void stopSeenByPlayer(ServerPlayer player) {
      super.stopSeenByPlayer(player);
      this.bossEvent.removePlayer(player);
   }

   /**
    * Always adds one default cursed heart item on top of normal death loot.
    */
   protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
      super.dropCustomDeathLoot(level, source, recentlyHit);
      this.spawnAtLocation(level, CursedHeartContent.HEART.get().getDefaultInstance());
   }

   /**
    * Speaks a death line and marks the defeat for players within 128 blocks. Boss-bar viewers are
    * cleared before the base death handling runs.
    */
   public void die(DamageSource source) {
      if (this.level() instanceof ServerLevel level) {
         this.roarToNearby(level, "<First Evil> My wings fail... and the road I opened closeth with me.");

         for (ServerPlayer player : level.players()) {
            if (this.distanceToSqr(player) <= 16384.0) {
               GhostworksGuideItem.markCrimsonDragonDefeated(player);
            }
         }

         level.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY(0.5), this.getZ(), 12, 3.0, 2.0, 3.0, 0.0);
      }

      this.bossEvent.removeAllPlayers();
      super.die(source);
   }

   /**
    * Saves only the phase, its clock, the orb timer, the landing point and the source UUID; other
    * state is rebuilt on load.
    */
   protected void addAdditionalSaveData(ValueOutput output) {
      super.addAdditionalSaveData(output);
      output.putInt("CrimsonPhase", this.getPhase());
      output.putInt("CrimsonPhaseTicks", this.phaseTicks);
      output.putInt("CrimsonOrbCooldown", this.orbCooldown);
      output.putDouble("CrimsonLandingX", this.landingX);
      output.putDouble("CrimsonLandingY", this.landingY);
      output.putDouble("CrimsonLandingZ", this.landingZ);
      if (this.sourceBossUuid != null) {
         output.putString("CrimsonSourceBoss", this.sourceBossUuid.toString());
      }
   }

   /**
    * Loading restarts any running breath, action, gait and stall tracking, and gives fresh
    * cooldowns of 35 for attacks and 100 for roars.
    */
   protected void readAdditionalSaveData(ValueInput input) {
      super.readAdditionalSaveData(input);
      // Missing phase data defaults to FLYING; out-of-range values are clamped into the valid
      // phase range.
      this.entityData.set(PHASE, Mth.clamp(input.getIntOr("CrimsonPhase", FLYING), EMERGING, GROUND_HUNT));
      this.phaseTicks = Math.max(0, input.getIntOr("CrimsonPhaseTicks", 0));
      // A reloaded rage replays from its start, so the slam and breath timeline runs again in
      // full.
      if (this.getPhase() == ENRAGED) {
         this.phaseTicks = 0;
      }

      this.entityData.set(BREATH_TICKS, 0);
      this.stopAction();
      this.attackCooldown = 35;
      this.roarCooldown = 100;
      this.groundSpeed = 0.0;
      this.stalledTicks = 0;
      this.entityData.set(WALK, 0.0F);
      this.entityData.set(STRIDE, 0.0F);
      // Kept at least 1 so a loaded flying dragon still gives its orb warning or fires on a later
      // tick.
      this.orbCooldown = Math.max(1, input.getIntOr("CrimsonOrbCooldown", 42));
      // Without saved landing data the current position is used, so a reloaded ENRAGED dragon
      // stays where it is.
      this.landingX = input.getDoubleOr("CrimsonLandingX", this.getX());
      this.landingY = input.getDoubleOr("CrimsonLandingY", this.getY());
      this.landingZ = input.getDoubleOr("CrimsonLandingZ", this.getZ());
      // A blank or malformed saved UUID leaves the source unset instead of failing the load.
      String source = input.getStringOr("CrimsonSourceBoss", "");

      try {
         this.sourceBossUuid = source.isBlank() ? null : UUID.fromString(source);
      } catch (IllegalArgumentException ignored) {
         this.sourceBossUuid = null;
      }

      this.setNoGravity(true);
   }
}
