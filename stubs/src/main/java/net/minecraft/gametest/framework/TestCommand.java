// Stand-in for the game's command net.minecraft.gametest.framework.TestCommand, in its plain form: `test run <id>` runs one
// registered game test and `test runall [namespace]` every one (of the namespace). A plain replacement, not the real code.
package net.minecraft.gametest.framework;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Each test is placed on its own cleared ground in the overworld (an area of air over the flat layers, apart from the
 * others), its function run with a helper on that area, and the server ticked until the test succeeds, throws or passes
 * its time limit; the entities it added then leave and the area is cleared. One line per test, then the count of passed
 * and failed.
 */
public class TestCommand {
    private static final int AREA = 64;
    private static final int HEIGHT = 16;
    private static final int SPACING = 128;
    /** How far the ground reaches beyond the area on each side, as the world's would around it. */
    private static final int MARGIN = 32;
    /** The height in the area of the ground's top layer, on which the tests stand. */
    private static final int FLOOR = 1;
    private static final BlockState[] GROUND = {Blocks.BEDROCK.defaultBlockState(), Blocks.DIRT.defaultBlockState(),
            Blocks.DIRT.defaultBlockState(), Blocks.GRASS_BLOCK.defaultBlockState()};
    private static int placed;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        ArgumentType<Identifier> id = reader -> Identifier.parse(reader.readUnquotedString());
        dispatcher.register(Commands.literal("test").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("run").then(Commands.argument("id", id).executes(context -> {
                    Identifier test = context.getArgument("id", Identifier.class);
                    if (!RegisterGameTestsEvent.tests().containsKey(test)) {
                        throw new CommandSyntaxException("Unknown test: " + test);
                    }
                    return run(context, List.of(test));
                })))
                .then(Commands.literal("runall").executes(context -> runAll(context, null))
                        .then(Commands.argument("namespace", reader -> reader.readUnquotedString()).executes(context ->
                                runAll(context, context.getArgument("namespace", String.class))))));
    }

    private static int runAll(CommandContext<CommandSourceStack> context, String namespace) {
        return run(context, RegisterGameTestsEvent.tests().keySet().stream()
                .filter(id -> namespace == null || id.getNamespace().equals(namespace)).toList());
    }

    private static int run(CommandContext<CommandSourceStack> context, List<Identifier> ids) {
        CommandSourceStack source = context.getSource();
        int passed = 0;
        for (Identifier id : ids) {
            String failure = runOne(source.getServer(), RegisterGameTestsEvent.tests().get(id));
            if (failure == null) passed++;
            source.sendSuccess(() -> Component.literal(id + (failure == null ? ": passed" : ": failed: " + failure)), false);
        }
        int total = ids.size();
        int succeeded = passed;
        source.sendSuccess(() -> Component.literal("Passed: " + succeeded + ", failed: " + (total - succeeded)), false);
        return succeeded;
    }

    /** Runs the test on a new area; null when it succeeded, else why it failed. */
    private static String runOne(MinecraftServer server, GameTestInstance test) {
        ServerLevel level = server.overworld();
        BlockPos origin = new BlockPos(SPACING * ++placed, level.getMinY() + GROUND.length - 1 - FLOOR, SPACING);
        clearArea(level, origin);
        for (int x = -MARGIN; x < AREA + MARGIN; x++) {
            for (int z = -MARGIN; z < AREA + MARGIN; z++) {
                for (int i = 0; i < GROUND.length; i++) {
                    level.setBlock(new BlockPos(origin.getX() + x, level.getMinY() + i, origin.getZ() + z), GROUND[i],
                            Block.UPDATE_CLIENTS);
                }
            }
        }
        Set<UUID> before = entities(server);
        GameTestHelper helper = new GameTestHelper(level, origin);
        try {
            for (int i = 0; i < test.info().setupTicks(); i++) server.tickServer(() -> true);
            test.function().accept(helper);
            while (!helper.hasSucceeded()) {
                if (helper.getTick() >= test.info().maxTicks()) {
                    return "timed out after " + test.info().maxTicks() + " ticks"
                            + (helper.lastFailure() != null ? " (" + helper.lastFailure() + ")" : "");
                }
                server.tickServer(() -> true);
                helper.tick();
            }
            return null;
        } catch (Throwable e) {
            return String.valueOf(e.getMessage() != null ? e.getMessage() : e);
        } finally {
            clearArea(level, origin);
            for (ServerLevel each : server.getAllLevels()) {
                for (Entity entity : each.getAllEntities()) {
                    if (before.contains(entity.getUUID())) continue;
                    if (entity instanceof ServerPlayer player) server.getPlayerList().remove(player);
                    entity.discard();
                }
            }
        }
    }

    /** Air over the whole area, down to the bottom of the level. */
    private static void clearArea(ServerLevel level, BlockPos origin) {
        BlockPos near = origin.offset(-MARGIN, 0, -MARGIN);
        BlockPos far = origin.offset(AREA + MARGIN - 1, HEIGHT - 1, AREA + MARGIN - 1);
        for (BlockPos pos : List.copyOf(level.getStoredBlocks().keySet())) {
            if (pos.getX() >= near.getX() && pos.getX() <= far.getX()
                    && pos.getY() <= far.getY() && pos.getZ() >= near.getZ() && pos.getZ() <= far.getZ()) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    }

    private static Set<UUID> entities(MinecraftServer server) {
        Set<UUID> ids = new HashSet<>();
        server.getAllLevels().forEach(level -> level.getAllEntities().forEach(entity -> ids.add(entity.getUUID())));
        return ids;
    }
}
