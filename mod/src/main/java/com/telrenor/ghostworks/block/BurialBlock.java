/*
 * Implements a two-block burial site made of a grave half (grave true) and a base half, which are
 * linked through partnerPos and only count as a pair when both have NATURAL set. On placement, a
 * natural grave half starts a tick loop that repeats every 10 ticks while the pair lasts. Each
 * tick finds the nearest survival player within 10 blocks, plays skeleton sounds at the base half,
 * and once within 5 blocks makes a single 15% roll to collapse the pair and spawn a skeleton.
 * Breaking a paired half without silk touch also removes its partner and rolls selectOutcome for a
 * mob, bones, a skull or nothing.
 */
package com.telrenor.ghostworks.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BurialBlock extends Block {
  /**
   * Results of breaking a paired half outside creative, picked by selectOutcome from a roll of 0
   * to 99.
   */
  public enum Outcome {
    MOB,
    BONES,
    NOTHING,
    HEAD
  }

  public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
  /**
   * getStateForPlacement keeps the default false, so a block placed by hand never pairs, ticks or
   * rolls an outcome.
   */
  public static final BooleanProperty NATURAL = BooleanProperty.create("natural");
  /**
   * Set on both halves the first time a player comes within 5 blocks, so each pair makes its
   * collapse roll once; the tick never clears it.
   */
  public static final BooleanProperty CHECKED = BooleanProperty.create("checked");
  /**
   * True while the tick last saw a player in range, so the first sound plays at once and later
   * sounds follow the 80-tick cycle.
   */
  public static final BooleanProperty ALERTED = BooleanProperty.create("alerted");

  /**
   * Picks the wither skeleton sound, mob and skull over the plain skeleton ones, and pairing needs
   * both halves to match on it.
   */
  private final boolean wither;
  private final boolean grave;
  private final Map<Direction, VoxelShape> shapes;

  public BurialBlock(BlockBehaviour.Properties properties, boolean wither, boolean grave) {
    super(properties);
    this.wither = wither;
    this.grave = grave;
    // Both shapes are built in pixel units for a north-facing block, and rotateHorizontal derives
    // the other three facings that getShape looks up.
    VoxelShape shape = grave
        ? Shapes.or(box(2, 0, 3, 14, 2, 13), box(4, 2, 9, 12, 12, 12), box(5, 12, 9, 11, 14, 12))
        : Shapes.or(box(1, 0, 1, 15, 3, 14), box(5, 2, 8, 11, 8, 14));
    shapes = Shapes.rotateHorizontal(shape);
    registerDefaultState(stateDefinition.any()
        .setValue(FACING, Direction.NORTH)
        .setValue(NATURAL, false)
        .setValue(CHECKED, false)
        .setValue(ALERTED, false));
  }

  @Override
  protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    builder.add(FACING, NATURAL, CHECKED, ALERTED);
  }

  @Override
  public BlockState getStateForPlacement(BlockPlaceContext context) {
    // Faces back toward the placing player.
    return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
  }

  @Override
  protected BlockState rotate(BlockState state, Rotation rotation) {
    return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
  }

  @Override
  protected BlockState mirror(BlockState state, Mirror mirror) {
    return rotate(state, mirror.getRotation(state.getValue(FACING)));
  }

  @Override
  protected VoxelShape getShape(
      BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
    return shapes.get(state.getValue(FACING));
  }

  /**
   * A grave half's partner lies in its facing direction and a base half's partner lies opposite
   * it, so two halves with the same facing point at each other: a grave facing north at (0,64,0)
   * pairs with a base at (0,64,-1), whose own partner is back at (0,64,0).
   */
  public BlockPos partnerPos(BlockPos pos, BlockState state) {
    return pos.relative(grave ? state.getValue(FACING) : state.getValue(FACING).getOpposite());
  }

  public boolean isPaired(Level level, BlockPos pos, BlockState state) {
    BlockPos otherPos = partnerPos(pos, state);
    // An unloaded partner chunk counts as unpaired, so the check never reads from an unloaded
    // chunk.
    if (!state.getValue(NATURAL) || !level.hasChunkAt(otherPos)) {
      return false;
    }
    BlockState other = level.getBlockState(otherPos);
    // Needs the opposite half type, the same wither flag, NATURAL on the partner too and an equal
    // facing.
    return other.getBlock() instanceof BurialBlock block
        && block.grave != grave
        && block.wither == wither
        && other.getValue(NATURAL)
        && other.getValue(FACING) == state.getValue(FACING);
  }

  @Override
  protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
    // Only a natural grave half drives the tick loop; the base half is passive.
    if (!grave || !state.getValue(NATURAL)) {
      return;
    }
    level.scheduleTick(pos, this, 10);
  }

  @Override
  protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    if (!grave || !state.getValue(NATURAL)) {
      return;
    }
    BlockPos other = partnerPos(pos, state);
    // When the partner's chunk is not loaded, the check is retried after 20 ticks instead of
    // ending the loop.
    if (!level.hasChunkAt(other)) {
      level.scheduleTick(pos, this, 20);
      return;
    }
    // Returning without rescheduling ends the loop for good, so a broken pair stops ticking.
    if (!isPaired(level, pos, state)) {
      return;
    }
    Player nearest = null;
    // The tiny margin lets a player at exactly 10 blocks count, matching the <= check on
    // listeners; distance is taken to the nearer half.
    double distance = 10 * 10 + 0.000001;
    for (Player player : level.players()) {
      if (!player.isAlive() || player.isSpectator() || player.isCreative()) {
        continue;
      }
      double d = Math.min(
          player.distanceToSqr(Vec3.atCenterOf(pos)),
          player.distanceToSqr(Vec3.atCenterOf(other)));
      if (d < distance) {
        distance = d;
        nearest = player;
      }
    }
    if (nearest != null) {
      // The first alert always plays; after that, a sound plays only inside a 10-tick window in
      // each 80 ticks, offset by the position so separate graves drift apart, and floorMod keeps
      // the result non-negative when pos.asLong() is negative.
      if (!state.getValue(ALERTED) || Math.floorMod(level.getGameTime() + pos.asLong(), 80) < 10) {
        // The sound alternates every 80 ticks: an even gameTime/80 gives the bone step, and an odd
        // one gives the ambient call.
        SoundEvent sound = switch ((int) ((level.getGameTime() / 80L) % 2)) {
          case 0 -> SoundEvents.BONE_BLOCK_STEP;
          default -> wither ? SoundEvents.WITHER_SKELETON_AMBIENT : SoundEvents.SKELETON_AMBIENT;
        };
        // The packet goes only to survival players within 10 blocks of either half and is placed
        // at the partner, the base half.
        for (ServerPlayer listener : level.players()) {
          if (listener.isAlive()
              && !listener.isSpectator()
              && !listener.isCreative()
              && Math.min(
                  listener.distanceToSqr(Vec3.atCenterOf(pos)),
                  listener.distanceToSqr(Vec3.atCenterOf(other))) <= 10 * 10) {
            listener.connection.send(new ClientboundSoundPacket(
                Holder.direct(sound),
                SoundSource.HOSTILE,
                other.getX() + 0.5,
                other.getY() + 0.5,
                other.getZ() + 0.5,
                0.6F,
                0.9F,
                level.getGameTime() ^ pos.asLong()));
          }
        }
        if (!state.getValue(ALERTED)) {
          // The local state is updated as well, so the CHECKED write below keeps ALERTED set.
          state = state.setValue(ALERTED, true);
          level.setBlock(pos, state, 2);
        }
      }
      // Both halves are marked checked before the 15% roll, so a failed roll is never repeated; on
      // success the pair is destroyed and the skeleton spawns at the partner, and the return stops
      // the loop.
      if (distance <= 5 * 5 && !state.getValue(CHECKED) && level.getDifficulty() != Difficulty.PEACEFUL) {
        level.setBlock(pos, state.setValue(CHECKED, true), 2);
        // Reads the partner's current state so that only CHECKED changes on it.
        level.setBlock(other, level.getBlockState(other).setValue(CHECKED, true), 2);
        if (random.nextInt(100) < 15) {
          collapse(level, pos, state);
          spawnMob(level, other, nearest);
          return;
        }
      }
    } else if (state.getValue(ALERTED)) {
      // With no player in range the alert resets, so the next approach plays a sound right away.
      level.setBlock(pos, state.setValue(ALERTED, false), 2);
    }
    level.scheduleTick(pos, this, 10);
  }

  @Override
  public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
    // Silk touch in survival takes only this half and leaves the partner, while creative removes
    // both halves with no outcome.
    if (level instanceof ServerLevel server && isPaired(level, pos, state)) {
      boolean silk = player.getMainHandItem().getEnchantmentLevel(
          level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SILK_TOUCH)) > 0;
      if (!silk || player.isCreative()) {
        // Loot and mobs appear at the base half, which is the partner when breaking the grave and
        // this block otherwise.
        BlockPos bones = grave ? partnerPos(pos, state) : pos;
        server.destroyBlock(partnerPos(pos, state), false);
        if (!player.isCreative()) {
          switch (selectOutcome(server.getRandom().nextInt(100))) {
            case MOB -> spawnMob(server, bones, player);
            case BONES -> popResource(
                server,
                bones,
                new ItemStack(Items.BONE, 1 + server.getRandom().nextInt(3)));
            case HEAD -> popResource(
                server,
                bones,
                new ItemStack(wither ? Items.WITHER_SKELETON_SKULL : Items.SKELETON_SKULL));
            default -> {
            }
          }
        }
      }
    }
    return super.playerWillDestroy(level, pos, state, player);
  }

  /**
   * Rolls 0-29 give MOB (30%), 30-59 BONES (30%), 60-94 NOTHING (35%) and 95-99 HEAD (5%); for
   * example, 95 gives HEAD, and a roll outside 0 to 99 throws.
   */
  public static Outcome selectOutcome(int roll) {
    if (roll < 0 || roll >= 100) {
      throw new IllegalArgumentException("Roll must be in [0, 100)");
    }
    if (roll < 30) {
      return Outcome.MOB;
    }
    if (roll < 60) {
      return Outcome.BONES;
    }
    if (roll < 95) {
      return Outcome.NOTHING;
    }
    return Outcome.HEAD;
  }

  private void collapse(ServerLevel level, BlockPos pos, BlockState state) {
    // Both halves are removed without drops.
    level.destroyBlock(partnerPos(pos, state), false);
    level.destroyBlock(pos, false);
  }

  /**
   * Does nothing on peaceful or when creation returns null; otherwise it centres the mob on the
   * block at floor height with a random yaw and applies local difficulty, then aims it at the
   * target before adding it.
   */
  private void spawnMob(ServerLevel level, BlockPos pos, Player target) {
    if (level.getDifficulty() == Difficulty.PEACEFUL) {
      return;
    }
    Mob mob = (Mob) (wither ? EntityTypes.WITHER_SKELETON : EntityTypes.SKELETON)
        .create(level, EntitySpawnReason.TRIGGERED);
    if (mob == null) {
      return;
    }
    mob.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360, 0);
    mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.TRIGGERED, null);
    mob.setTarget(target);
    level.addFreshEntity(mob);
  }
}
