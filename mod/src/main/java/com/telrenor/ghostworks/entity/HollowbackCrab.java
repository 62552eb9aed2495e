/*
 * Runs a crab boss that fights players only inside an elliptical arena around its home position,
 * one timed attack at a time, and talks to nearby players in chat. Each server tick first checks
 * the arena and advances the dialogue. It then either steps the current attack frame by frame or
 * faces and circles the target until cooldown and facing allow a new move. The move, its frame and
 * the claw side are synced entity data that clients can read. Cooldowns and the set of players
 * already hit stay on the server, and the dialogue counters are saved and reloaded.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

public final class HollowbackCrab extends HollowbackMinion {
  /**
   * Each move splits into windup, active and recovery ticks. The ordinal is the synced value, so
   * NONE must stay at 0, and tick picks SLASH through PUNCH as ordinals 1 to 4.
   */
  public enum Attack {
    NONE(0, 0, 0),
    SLASH(13, 7, 16),
    SNAP(18, 6, 19),
    SLAM(24, 9, 24),
    PUNCH(16, 7, 20),
    SPIT(25, 1, 20);

    public final int windup;
    public final int active;
    public final int recovery;

    Attack(final int windup, final int active, final int recovery) {
      this.windup = windup;
      this.active = active;
      this.recovery = recovery;
    }

    /**
     * Total ticks of a move; for example SLAM lasts 24 + 9 + 24 = 57 frames, and tick ends the
     * move when the frame reaches this.
     */
    public int duration() {
      return windup + active + recovery;
    }
  }

  /**
   * Synced ordinal of the current move, read back through attack().
   */
  private static final EntityDataAccessor<Integer> ATTACK =
      SynchedEntityData.defineId(HollowbackCrab.class, EntityDataSerializers.INT);
  /**
   * Ticks elapsed in the current move, counted up from 0 by tick.
   */
  private static final EntityDataAccessor<Integer> FRAME =
      SynchedEntityData.defineId(HollowbackCrab.class, EntityDataSerializers.INT);
  /**
   * Claw side, alternated through combo parity in startAttack.
   */
  private static final EntityDataAccessor<Boolean> LEFT =
      SynchedEntityData.defineId(HollowbackCrab.class, EntityDataSerializers.BOOLEAN);

  /**
   * Players already damaged by the current move, so a multi-frame active window hurts each player
   * at most once; cleared whenever a move starts, ends or is cancelled.
   */
  private final Set<UUID> hitPlayers = new HashSet<>();
  private final KeeperEscape escape = new KeeperEscape();
  /**
   * Ticks before another move may start: 40 at spawn, 24 after a finished move and 20 after a
   * cancelled one.
   */
  private int cooldown = 40;
  /**
   * Incremented on each started move; its parity picks the claw and combo % 4 picks the next melee
   * move.
   */
  private int combo;
  /**
   * Consecutive ticks outside the arena; past 120 the crab teleports home if the spot is free.
   */
  private int outsideTicks;
  /**
   * Claw sound throttles, set to 80 when a sound plays and counted down every tick.
   */
  private int clawTwistSoundCooldown;
  private int clawHitSoundCooldown;
  /**
   * Dialogue state: the complaint cooldown, which complaint comes next, the reply waiting for the
   * last complaint with its delay, and the combat-line timer and index used after the first
   * accusation.
   */
  private int complaintCooldown;
  private int complaintsSpoken;
  private int replyDelay;
  private int pendingReply;
  private int combatTalkCooldown = 600;
  private int combatLines;
  /**
   * Pauses in ticks, each counted down once per tick in complain: 240 ticks from complaint to
   * reply, 1800 between complaints, 900 between combat lines.
   */
  public static final int CONVERSATIONS = 8, REPLY_PAUSE = 240, CONVERSATION_PAUSE = 1800,
      COMBAT_PAUSE = 900;
  /**
   * Set when a player first damages the crab; from then on only combat lines are spoken, and the
   * flag is saved.
   */
  private boolean accusedInfestation;

  /**
   * Marked persistent so it does not despawn; uses its own move control.
   */
  public HollowbackCrab(final EntityType<? extends Monster> type, final Level level) {
    super(type, level, 4);
    xpReward = 60;
    setPersistenceRequired();
    moveControl = new CrabMoveControl(this);
  }

  /**
   * ATTACK_DAMAGE 8 is the base that hit multiplies; for example a SNAP deals 8 × 1.25 = 10.
   */
  public static AttributeSupplier.Builder attributes() {
    return Monster.createMonsterAttributes()
        .add(Attributes.MAX_HEALTH, 160.0)
        .add(Attributes.MOVEMENT_SPEED, 0.28)
        .add(Attributes.ATTACK_DAMAGE, 8.0)
        .add(Attributes.ARMOR, 10.0)
        .add(Attributes.KNOCKBACK_RESISTANCE, 0.9)
        .add(Attributes.FOLLOW_RANGE, 28.0)
        .add(Attributes.STEP_HEIGHT, 1.0);
  }

  @Override
  protected void defineSynchedData(final SynchedEntityData.Builder data) {
    super.defineSynchedData(data);
    data.define(ATTACK, 0);
    data.define(FRAME, 0);
    data.define(LEFT, false);
  }

  public Attack attack() {
    // Indexes values() with the synced number, so only valid ordinals may ever be stored.
    return Attack.values()[entityData.get(ATTACK)];
  }

  public int attackFrame() {
    return entityData.get(FRAME);
  }

  public boolean leftClaw() {
    return entityData.get(LEFT);
  }

  /**
   * Ticks left before the active window, floored at 0; for example SNAP at frame 10 gives 18 − 10
   * = 8.
   */
  public int windup() {
    return Math.max(0, attack().windup - attackFrame());
  }

  /**
   * Each call the body turns 35% of the remaining angle toward the yaw, and the head snaps to it.
   */
  protected void tickHeadTurn(final float ignored) {
    yBodyRot = Mth.rotLerp(0.35F, yBodyRot, getYRot());
    yHeadRot = getYRot();
  }

  @Override
  protected void registerGoals() {
    goalSelector.addGoal(0, new FloatGoal(this));
    // Wandering runs only with no target and no move in progress, so it does not compete with
    // circling or an attack.
    goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.55) {
      @Override
      public boolean canUse() {
        return getTarget() == null && attack() == Attack.NONE && super.canUse();
      }

      @Override
      public boolean canContinueToUse() {
        return getTarget() == null && attack() == Attack.NONE && super.canContinueToUse();
      }
    });
    // Targets whoever hurts it first, then the nearest player; tick drops any target that fails
    // valid.
    targetSelector.addGoal(1, new HurtByTargetGoal(this));
    targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
  }

  // The arena is an ellipse around home, limited to a band of heights above it.
  private boolean inArena(final double x, final double y, final double z) {
    // Semi-axes are 14 on x and 11 on z, and the height band runs from home + 2 inclusive to home
    // + 10 exclusive. A null home counts every point as inside. For example, 7 east and 5.5 north
    // scores 0.25 + 0.25 = 0.5, which is inside.
    return home == null || ((Math.pow((x - home.getX()) / 14.0, 2.0)
            + Math.pow((z - home.getZ()) / 11.0, 2.0)
        < 1.0) && y >= home.getY() + 2 && y < home.getY() + 10);
  }

  /**
   * Dead, spectating and creative players, and anyone outside the arena, are never targeted or
   * hit.
   */
  private boolean valid(final Player player) {
    return player.isAlive() && !player.isSpectator() && !player.getAbilities().instabuild
        && inArena(player.getX(), player.getY(), player.getZ());
  }

  /**
   * Runs on the server only. Rejects NONE, a move in progress, a running cooldown, a missing or
   * invalid player target, no line of sight, a height gap above 2 (5 for SPIT), and a body
   * distance beyond reach less a 0.8 margin for melee. For example, PUNCH needs the target's box
   * within 6.0 − 0.8 = 5.2. Returns whether the move started.
   */
  public boolean startAttack(final Attack selected) {
    if (!(level() instanceof final ServerLevel server)) return false;
    if (selected == Attack.NONE || attack() != Attack.NONE || cooldown > 0
        || !(getTarget() instanceof final Player player) || !valid(player)) return false;
    if (!hasLineOfSight(player)
        || Math.abs(player.getY() - getY()) > (selected == Attack.SPIT ? 5.0 : 2.0)) return false;
    if (distanceToBody(player) > reach(selected) - (selected == Attack.SPIT ? 0.0 : 0.8))
      return false;
    entityData.set(ATTACK, selected.ordinal());
    entityData.set(FRAME, 0);
    // Even combo picks the left claw, then combo advances.
    entityData.set(LEFT, (combo++ & 1) == 0);
    hitPlayers.clear();
    // Stops pathing and movement input so the crab stands still during the move.
    getNavigation().stop();
    moveControl.setWait();
    setXxa(0.0F);
    setZza(0.0F);
    // Claw moves play the twist sound at most once per 80 ticks; SLAM and SPIT always play the
    // golem sound, pitched lower for SLAM.
    if (selected != Attack.SLAM && selected != Attack.SPIT && clawTwistSoundCooldown == 0) {
      server.playSound(null, blockPosition(), Ghostworks.HOLLOWBACK_CLAW_TWIST.get(),
          SoundSource.HOSTILE, 0.8F, 1.0F);
      clawTwistSoundCooldown = 80;
    } else if (selected == Attack.SLAM || selected == Attack.SPIT) {
      server.playSound(null, blockPosition(), SoundEvents.IRON_GOLEM_REPAIR, SoundSource.HOSTILE,
          0.8F, selected == Attack.SLAM ? 0.5F : 0.8F);
    }
    return true;
  }

  /**
   * Drops the move without recovery and sets a shorter 20-tick cooldown; combo and claw side keep
   * their values.
   */
  private void cancelAttack() {
    entityData.set(ATTACK, 0);
    entityData.set(FRAME, 0);
    hitPlayers.clear();
    cooldown = 20;
  }

  /**
   * Converts the horizontal direction to the target into a yaw (atan2 angle minus 90 degrees) and
   * turns at most 7 degrees per call, so a target directly behind takes about 26 calls.
   */
  private void faceTarget(final Player target) {
    final var desired = (float) (Math.atan2(target.getZ() - getZ(), target.getX() - getX())
            * 180.0 / Math.PI)
        - 90.0F;
    setYRot(getYRot() + Mth.clamp(Mth.wrapDegrees(desired - getYRot()), -7.0F, 7.0F));
    yHeadRot = getYRot();
  }

  /**
   * Runs every 8 ticks. Beyond 5 blocks it heads for the point 4.4 from the target on the crab's
   * side. Closer in it strafes 3 blocks sideways, with the side flipping every 100 ticks, and adds
   * a radial push toward 4.4.
   */
  private void circle(final Player target) {
    if (tickCount % 8 != 0) return;
    final var dx = getX() - target.getX();
    final var dz = getZ() - target.getZ();
    final var distance = Math.max(0.01, Math.hypot(dx, dz));
    final var ax = dx / distance;
    final var az = dz / distance;
    final var side = (tickCount / 100) % 2 == 0 ? 1.0 : -1.0;
    final double x;
    final double z;
    if (distance > 5.0) {
      x = target.getX() + ax * 4.4;
      z = target.getZ() + az * 4.4;
    } else {
      // For example, at distance 2.4 the push is (4.4 − 2.4) × 0.6 = 1.2 outward; at 4.4 it is
      // zero, and it is capped at 1.5 either way.
      final var radial = Mth.clamp((4.4 - distance) * 0.6, -1.5, 1.5);
      x = getX() + ax * radial - az * 3.0 * side;
      z = getZ() + az * radial + ax * 3.0 * side;
    }
    // A point outside the arena is replaced by a walk to three blocks above home.
    if (inArena(x, getY(), z)) getNavigation().moveTo(x, getY(), z, 1.0);
    else if (home != null)
      getNavigation().moveTo(home.getX() + 0.5, home.getY() + 3, home.getZ() + 0.5, 0.8);
  }

  /**
   * The arena check comes before targeting, so a crab outside drops its target and move. An active
   * move returns before the choosing logic, so only one move runs at a time.
   */
  @Override
  public void tick() {
    super.tick();
    if (!(level() instanceof final ServerLevel server) || !isAlive()) return;
    if (clawTwistSoundCooldown > 0) clawTwistSoundCooldown--;
    if (clawHitSoundCooldown > 0) clawHitSoundCooldown--;
    complain(server);
    if (!inArena(getX(), getY(), getZ())) {
      if (attack() != Attack.NONE) cancelAttack();
      setTarget(null);
      // Reissues the path home every 15 ticks rather than every tick.
      if (tickCount % 15 == 0)
        getNavigation().moveTo(home.getX() + 0.5, home.getY() + 3, home.getZ() + 0.5, 0.8);
      if (++outsideTicks > 120) {
        final var destination = new Vec3(home.getX() + 0.5, home.getY() + 3, home.getZ() + 0.5);
        // Teleports only if the bounding box fits at the destination; otherwise it retries on
        // later ticks.
        if (server.noCollision(this,
            getBoundingBox().move(destination.subtract(position())))) {
          snapTo(destination.x, destination.y, destination.z, getYRot(), 0.0F);
          setDeltaMovement(Vec3.ZERO);
          outsideTicks = 0;
        }
      }
      return;
    }
    outsideTicks = 0;
    // Only a player passing valid counts as a target; anything else is treated as none.
    final var target = getTarget() instanceof final Player p && valid(p) ? p : null;
    escape.tick(server, this, target, this::valid, p -> inArena(p.x, p.y, p.z), 16.0);
    if (target == null) {
      setTarget(null);
      if (attack() != Attack.NONE) cancelAttack();
    }
    if (cooldown > 0) cooldown--;
    final var current = attack();
    if (current != Attack.NONE) {
      // The frame is incremented first, so for SNAP the active window is frames 18 to 23 and the
      // move ends at frame 43.
      final var frame = attackFrame() + 1;
      entityData.set(FRAME, frame);
      getNavigation().stop();
      setXxa(0.0F);
      setZza(0.0F);
      // Tracking stops 4 frames before the active window, so the final windup frames keep a fixed
      // facing.
      if (frame < current.windup - 4 && target != null) faceTarget(target);
      // SLAM and SPIT play their release sound exactly on the first active frame.
      if (frame == current.windup && (current == Attack.SLAM || current == Attack.SPIT)) {
        server.playSound(null, blockPosition(),
            current == Attack.SPIT ? SoundEvents.LLAMA_SPIT : SoundEvents.IRON_GOLEM_ATTACK,
            SoundSource.HOSTILE, 1.0F, current == Attack.SLAM ? 0.55F : 0.85F);
      }
      // Acts on every active frame: SLAM widens its ring, and claw moves sweep again while
      // hitPlayers limits them to one hit per player. SPIT's window is a single frame.
      if (frame >= current.windup && frame < current.windup + current.active) {
        if (current == Attack.SLAM)
          wave(server, frame - current.windup);
        else if (current == Attack.SPIT && target != null)
          spit(server, target);
        else strike(server, current);
      }
      // A finished move gets the normal 24-tick cooldown.
      if (frame >= current.duration()) {
        entityData.set(ATTACK, 0);
        entityData.set(FRAME, 0);
        cooldown = 24;
        hitPlayers.clear();
      }
      return;
    }
    if (target != null) {
      faceTarget(target);
      circle(target);
      // A dot product above 0.9 means facing within about 26 degrees when level. Body distance
      // above 6.5 picks SPIT, and nearer targets cycle SLASH, SNAP, SLAM, PUNCH by combo.
      if (cooldown == 0 && hasLineOfSight(target)) {
        final var toward = target.position().subtract(position()).normalize();
        if (forward().dot(toward) > 0.9)
          startAttack(distanceToBody(target) > 6.5 ? Attack.SPIT : Attack.values()[1 + combo % 4]);
      }
      return;
    }
    // With no target and griefing allowed, every 100 ticks it tries up to 8 random spots near
    // home. It walks toward the first growing crop it finds and ages it one stage only when within
    // 8 blocks (squared distance 64).
    if (home != null && tickCount % 100 == 0 && EventHooks.canEntityGrief(server, this)) {
      for (var i = 0; i < 8; i++) {
        final var pos = home.offset(-10 + random.nextInt(5), 3, -2 + random.nextInt(5));
        final var state = server.getBlockState(pos);
        if (state.getBlock() instanceof final CropBlock crop && !crop.isMaxAge(state)) {
          getNavigation().moveTo(pos.getX() + 3, home.getY() + 3, pos.getZ(), 0.5);
          if (distanceToSqr(pos.getX(), pos.getY(), pos.getZ()) < 64.0)
            server.setBlockAndUpdate(pos, crop.getStateForAge(crop.getAge(state) + 1));
          break;
        }
      }
    }
  }

  /**
   * Once accused, it only cycles four combat lines, one per COMBAT_PAUSE, while a valid target can
   * hear. Otherwise it says a numbered complaint and then that number's reply after REPLY_PAUSE.
   * complaintCooldown only counts down after the reply, because the pending branch returns first.
   * A line that nobody can hear waits instead of being skipped.
   */
  private void complain(final ServerLevel server) {
    if (accusedInfestation) {
      if (combatTalkCooldown > 0) {
        combatTalkCooldown--;
        return;
      }
      if (getTarget() instanceof final Player player
          && valid(player) && hears(player)) {
        say(server, "dialogue.ghostworks.hollowback.combat_" + (combatLines % 4 + 1), null);
        combatLines = (combatLines + 1) % 4;
        combatTalkCooldown = COMBAT_PAUSE;
      }
      return;
    }
    if (pendingReply > 0) {
      if (replyDelay > 0) {
        replyDelay--;
        return;
      }
      if (server.players().stream().noneMatch(this::hears)) return;
      say(server, "dialogue.ghostworks.hollowback.reply_" + pendingReply, null);
      pendingReply = 0;
      return;
    }
    if (complaintCooldown > 0) {
      complaintCooldown--;
      return;
    }
    if (server.players().stream().noneMatch(this::hears)) return;
    // Complaints run 1 to 8 and repeat; for example complaintsSpoken 9 gives complaint 2, later
    // followed by reply_2.
    pendingReply = complaintsSpoken % CONVERSATIONS + 1;
    say(server, "dialogue.ghostworks.hollowback.complaint_" + pendingReply, null);
    complaintsSpoken = complaintsSpoken == Integer.MAX_VALUE ? 0 : complaintsSpoken + 1;
    complaintCooldown = CONVERSATION_PAUSE;
    replyDelay = REPLY_PAUSE;
  }

  /**
   * Alive, not spectating, within 5 vertically and 24 blocks away; unlike valid, it also counts
   * creative players and players outside the arena.
   */
  private boolean hears(final Player player) {
    return player.isAlive()
        && !player.isSpectator()
        && Math.abs(player.getY() - getY()) <= 5.0
        && distanceToSqr(player) <= 24.0 * 24.0;
  }

  /**
   * The attacker receives the line even when out of hearing range, and an attacker line plays the
   * louder roar.
   */
  private void say(final ServerLevel server, final String key, final Player attacker) {
    final var message =
        Component.translatable("dialogue.ghostworks.hollowback.speaker", Component
            .translatable(key).withStyle(ChatFormatting.RED)).withStyle(ChatFormatting.GOLD);
    for (final var player : server.players())
      if (hears(player) || player == attacker) player.sendSystemMessage(message);
    server.playSound(null, blockPosition(), attacker == null
        ? SoundEvents.RAVAGER_AMBIENT : SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE,
        attacker == null ? 0.8F : 1.1F, attacker == null ? 0.65F : 0.7F);
  }

  @Override
  public boolean hurtServer(final ServerLevel server, final DamageSource source,
      final float damage) {
    // While home is set, damage from a player failing valid is refused outright.
    if (home != null
        && source.getEntity() instanceof final Player attacker && !valid(attacker)) return false;
    final var hurt = super.hurtServer(server, source, damage);
    if (hurt) escape.remember(source);
    // The first positive damage from a player switches dialogue for good, drops any pending reply
    // and restarts the 600-tick wait before the first combat line.
    if (hurt && damage > 0.0F && !accusedInfestation && source.getEntity() instanceof final Player attacker) {
      accusedInfestation = true;
      pendingReply = 0;
      replyDelay = 0;
      combatTalkCooldown = 600;
      say(server, "dialogue.ghostworks.hollowback.accusation", attacker);
    }
    return hurt;
  }

  @Override
  protected void addAdditionalSaveData(final ValueOutput output) {
    super.addAdditionalSaveData(output);
    output.putBoolean("QueenAccusedInfestation", accusedInfestation);
    // Version 2 tells the reader that the stored pauses already use the current lengths.
    output.putInt("QueenDialogueVersion", 2);
    output.putInt("QueenComplaintCooldown", complaintCooldown);
    output.putInt("QueenComplaintsSpoken", complaintsSpoken);
    output.putInt("QueenPendingReply", pendingReply);
    output.putInt("QueenReplyDelay", replyDelay);
    output.putInt("QueenCombatTalkCooldown", combatTalkCooldown);
    output.putInt("QueenCombatLines", combatLines);
  }

  @Override
  protected void readAdditionalSaveData(final ValueInput input) {
    super.readAdditionalSaveData(input);
    accusedInfestation = input.getBooleanOr("QueenAccusedInfestation", false);
    // Saves from the first dialogue version used shorter pauses; rescale them to the current ones.
    final var oldDialogue = input.getIntOr("QueenDialogueVersion", 1) < 2;
    // Values are clamped to the old range before rescaling; for example an old cooldown of 600
    // becomes 600 × 1800 / 1200 = 900.
    complaintCooldown = Math.clamp(input.getIntOr("QueenComplaintCooldown", 0), 0,
        oldDialogue ? 1200 : CONVERSATION_PAUSE);
    if (oldDialogue) complaintCooldown = complaintCooldown * CONVERSATION_PAUSE / 1200;
    complaintsSpoken = Math.max(0, input.getIntOr("QueenComplaintsSpoken", 0));
    // Any pending reply is dropped once accused; otherwise it is kept within 0 to 8.
    pendingReply = accusedInfestation ? 0
        : Math.clamp(input.getIntOr("QueenPendingReply", 0), 0, CONVERSATIONS);
    replyDelay = Math.clamp(input.getIntOr("QueenReplyDelay", 0), 0,
        oldDialogue ? 100 : REPLY_PAUSE);
    combatTalkCooldown = Math.clamp(input.getIntOr("QueenCombatTalkCooldown", 600), 0,
        oldDialogue ? 500 : COMBAT_PAUSE);
    if (oldDialogue) {
      replyDelay = replyDelay * REPLY_PAUSE / 100;
      combatTalkCooldown = combatTalkCooldown * COMBAT_PAUSE / 500;
    }
    // floorMod keeps the index within 0 to 3 even for negative saved values.
    combatLines = Math.floorMod(input.getIntOr("QueenCombatLines", 0), 4);
  }

  /**
   * Yaw 0 gives +z and yaw 90 gives −x, matching the conversion in faceTarget.
   */
  private Vec3 forward() {
    final var yaw = getYRot() * Math.PI / 180.0;
    return new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
  }

  /**
   * SLASH and SNAP reach 5.8; startAttack and the hit checks share these values.
   */
  private static double reach(final Attack move) {
    return move == Attack.SPIT
        ? 16.0
        : move == Attack.SLAM ? 6.75 : move == Attack.PUNCH ? 6.0 : 5.8;
  }

  /**
   * Rechecks validity, the 16-block range and line of sight, then draws 16 puffs from 1.4 above
   * the crab's feet to the target's eyes. It deals 6 damage and adds 60 ticks of Slowness only if
   * that damage landed.
   */
  private void spit(final ServerLevel server, final Player target) {
    if (!valid(target)
        || distanceTo(target) > 16.0F
        || !hasLineOfSight(target)) return;
    final var start = position().add(0.0, 1.4, 0.0);
    final var end = target.getEyePosition();
    final var step = end.subtract(start).scale(1.0 / 16.0);
    for (var i = 1; i <= 16; i++) {
      final var p = start.add(step.scale(i));
      server.sendParticles(
          ParticleTypes.SPORE_BLOSSOM_AIR,
          p.x, p.y, p.z,
          2,
          0.08, 0.08, 0.08,
          0.01);
    }
    if (target.hurtServer(
        server,
        damageSources().mobAttack(this),
        6.0F)) target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 0), this);
  }

  /**
   * Clamps the crab's x and z into the player's box, giving the horizontal vector to its nearest
   * point; this is zero when the crab's center is inside the box.
   */
  private Vec3 towardBody(final Player player) {
    final var box = player.getBoundingBox();
    return new Vec3(Mth.clamp(getX(), box.minX, box.maxX) - getX(), 0.0,
        Mth.clamp(getZ(), box.minZ, box.maxZ) - getZ());
  }

  private double distanceToBody(final Player player) {
    return towardBody(player).horizontalDistance();
  }

  /**
   * Each player also needs line of sight, a height gap of at most 2, and a cosine to facing above
   * the move's threshold: PUNCH 0.86 (about 31 degrees), SNAP 0.5 (60), SLASH 0.05 (almost 90).
   * For example, a SLASH deals 8 × 0.75 = 6 with knockback 0.3.
   */
  private void strike(final ServerLevel server, final Attack move) {
    final var facing = forward();
    for (final var player : server.getEntitiesOfClass(
        Player.class, getBoundingBox().inflate(4.0, 1.0, 4.0))) {
      if (!valid(player) || !hasLineOfSight(player) || Math.abs(player.getY() - getY()) > 2.0)
        continue;
      final var delta = towardBody(player);
      final var distance = delta.horizontalDistance();
      // A player overlapping the crab's center counts as straight ahead.
      final var dot = distance < 0.01
          ? 1.0
          : (delta.x / distance) * facing.x + (delta.z / distance) * facing.z;
      final var angle = move == Attack.PUNCH ? 0.86 : move == Attack.SNAP ? 0.5 : 0.05;
      if (distance > reach(move) || dot < angle) continue;
      hit(
          server,
          player,
          move == Attack.SLASH
              ? 0.75F
              : move == Attack.SNAP ? 1.25F : 1.0F,
          move == Attack.PUNCH
              ? 1.8
              : move == Attack.SNAP ? 0.65 : 0.3);
    }
  }

  /**
   * A player enters hitPlayers only if the damage landed, so a hit that fails can still land on a
   * later active frame. Knockback pushes the player away from the crab.
   */
  private void hit(
      final ServerLevel server,
      final Player player,
      final float multiplier,
      final double knockback) {
    if (hitPlayers.contains(player.getUUID())) return;
    final var damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * multiplier;
    if (player.hurtServer(server, damageSources().mobAttack(this), damage)) {
      hitPlayers.add(player.getUUID());
      player.knockback(
          knockback,
          getX() - player.getX(),
          getZ() - player.getZ(),
          damageSources().mobAttack(this),
          damage);
      if (attack() != Attack.SLAM && clawHitSoundCooldown == 0) {
        server.playSound(null, blockPosition(), Ghostworks.HOLLOWBACK_CLAW_HIT.get(),
            SoundSource.HOSTILE, 0.9F, 1.0F);
        clawHitSoundCooldown = 80;
      }
    }
  }

  /**
   * Checks from the crab's height down three more blocks for the first solid-render block; null
   * suppresses both particles and slam hits at that spot.
   */
  private BlockPos ground(final ServerLevel server, final double x, final double z) {
    final var start = BlockPos.containing(x, getY(), z);
    for (var dy = 0; dy <= 3; dy++) {
      final var p = start.below(dy);
      if (server.getBlockState(p).isSolidRender()) return p;
    }
    return null;
  }

  /**
   * Radius grows by 0.75 per active frame, from 0.75 on the first to 6.75 on the ninth, matching
   * SLAM's reach. It shows 28 evenly spaced puffs of the ground block.
   */
  private void wave(final ServerLevel server, final int frame) {
    final var radius = (frame + 1) * 0.75;
    for (var i = 0; i < 28; i++) {
      final var angle = i * Math.PI * 2.0 / 28.0;
      final var x = getX() + Math.cos(angle) * radius;
      final var z = getZ() + Math.sin(angle) * radius;
      final var ground = ground(server, x, z);
      if (ground != null)
        server.sendParticles(new BlockParticleOption(
            ParticleTypes.BLOCK,
            server.getBlockState(ground)),
            x,
            ground.getY() + 1.1,
            z,
            2,
            0.12,
            0.08,
            0.12,
            0.08);
    }
    // A hit needs a horizontal distance between radius − 1.0 and radius + 0.3, and feet no higher
    // than 1.35 above the ground block, so a player high enough in a jump is missed.
    for (final var player : server.getEntitiesOfClass(
        Player.class, getBoundingBox().inflate(7.0, 2.0, 7.0))) {
      final var distance = player.position().subtract(position()).horizontalDistance();
      final var floor = ground(server, player.getX(), player.getZ());
      if (valid(player)
          && floor != null
          && distance <= radius + 0.3
          && distance >= radius - 1.0
          && player.getY() <= floor.getY() + 1.35
          && hasLineOfSight(player)) hit(server, player, 1.0F, 0.8);
    }
  }
}
