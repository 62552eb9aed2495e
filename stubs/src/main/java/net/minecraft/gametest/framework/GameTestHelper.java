// Stand-in for the game's (or its loader's) type net.minecraft.gametest.framework.GameTestHelper: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * What a game test works with: its level, its area (positions are relative to the area's origin) and a
 * clock of scheduled steps. tick() advances the clock by one tick.
 */
public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Runnable> everyTick = new ArrayList<>();
    private final List<Scheduled> scheduled = new ArrayList<>();
    private long tick;
    private boolean succeeded;
    private String lastFailure;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos absolutePos(BlockPos relative) {
        return origin.offset(relative.getX(), relative.getY(), relative.getZ());
    }

    public Vec3 absoluteVec(Vec3 relative) {
        return relative.add(origin.getX(), origin.getY(), origin.getZ());
    }

    public GameTestAssertException assertionException(String message) {
        return new GameTestAssertException(message);
    }

    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(absolutePos(pos));
    }

    public void setBlock(BlockPos pos, BlockState state) {
        level.setBlock(absolutePos(pos), state, Block.UPDATE_ALL);
    }

    public void setBlock(BlockPos pos, Block block) {
        setBlock(pos, block.defaultBlockState());
    }

    /** The block entity at the position, checked to be of the class. */
    public <T extends BlockEntity> T getBlockEntity(BlockPos pos, Class<T> type) {
        BlockEntity entity = level.getBlockEntity(absolutePos(pos));
        if (!type.isInstance(entity)) {
            throw assertionException("Expected " + type.getSimpleName() + " at " + pos + " but found " + entity);
        }
        return type.cast(entity);
    }

    public <E extends Entity> E spawn(EntityType<E> type, BlockPos pos) {
        return spawn(type, Vec3.atBottomCenterOf(absolutePos(pos)), true);
    }

    public <E extends Entity> E spawn(EntityType<E> type, Vec3 pos) {
        return spawn(type, absoluteVec(pos), true);
    }

    private <E extends Entity> E spawn(EntityType<E> type, Vec3 at, boolean add) {
        E entity = type.create(level, EntitySpawnReason.STRUCTURE);
        if (entity == null) {
            throw assertionException("Could not create " + type);
        }
        entity.setPos(at.x, at.y, at.z);
        // What a test places stays, however far the players are.
        if (entity instanceof Mob mob) {
            mob.setPersistenceRequired();
        }
        if (add) {
            level.addFreshEntity(entity);
        }
        return entity;
    }

    /** A mob that does nothing of its own accord. */
    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, BlockPos pos) {
        E mob = spawn(type, Vec3.atBottomCenterOf(absolutePos(pos)), false);
        mob.setNoAi(true);
        level.addFreshEntity(mob);
        return mob;
    }

    public ItemEntity spawnItem(Item item, BlockPos pos) {
        Vec3 at = Vec3.atCenterOf(absolutePos(pos));
        ItemEntity entity = new ItemEntity(level, at.x, at.y, at.z, new ItemStack(item));
        level.addFreshEntity(entity);
        return entity;
    }

    /** A player in the test's level in the game mode (made as makeMockServerPlayerInLevel makes one). */
    public Player makeMockPlayer(GameType gameType) {
        ServerPlayer player = makeMockServerPlayerInLevel();
        player.setGameMode(gameType);
        return player;
    }

    /** A server player placed at the test's origin, joined to the server's player list and so to the level. */
    public ServerPlayer makeMockServerPlayerInLevel() {
        GameProfile profile = new GameProfile(UUID.randomUUID(), "test-mock-player");
        ServerPlayer player = new ServerPlayer(level.getServer(), level, profile);
        player.setPos(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5);
        level.getServer().getPlayerList().placeNewPlayer(new net.minecraft.network.Connection(
                net.minecraft.network.protocol.PacketFlow.SERVERBOUND), player,
                net.minecraft.server.network.CommonListenerCookie.createInitial(profile, false));
        return player;
    }

    public void onEachTick(Runnable step) {
        everyTick.add(step);
    }

    public void runAfterDelay(long delay, Runnable step) {
        scheduled.add(new Scheduled(tick + delay, step));
    }

    public void runAtTickTime(long time, Runnable step) {
        scheduled.add(new Scheduled(time, step));
    }

    public void succeed() {
        succeeded = true;
    }

    /** Succeeds on the first tick the check passes (throws nothing). */
    public void succeedWhen(Runnable check) {
        onEachTick(() -> {
            try {
                check.run();
                succeed();
            } catch (GameTestAssertException notYet) {
                lastFailure = notYet.getMessage(); // checked again next tick
            }
        });
    }

    public boolean hasSucceeded() {
        return succeeded;
    }

    /** Why the last check of succeedWhen did not pass yet, or null. */
    public String lastFailure() {
        return lastFailure;
    }

    public long getTick() {
        return tick;
    }

    /** Advances the test's clock by one tick: runs the steps due now, then the every-tick steps. */
    public void tick() {
        tick++;
        for (Scheduled due : List.copyOf(scheduled)) {
            if (due.time() <= tick) {
                scheduled.remove(due);
                due.step().run();
            }
        }
        for (Runnable step : List.copyOf(everyTick)) {
            if (!succeeded) {
                step.run();
            }
        }
    }

    private record Scheduled(long time, Runnable step) {
    }
}
