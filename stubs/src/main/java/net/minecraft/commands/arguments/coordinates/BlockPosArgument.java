// Stand-in for the game's class net.minecraft.commands.arguments.coordinates.BlockPosArgument: a block position argument of three
// coordinates, each absolute ("12") or relative to the source ("~", "~-3"). A plain replacement written from the mod's calls,
// not the real code.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class BlockPosArgument implements ArgumentType<BlockPosArgument.Coordinates> {
    protected BlockPosArgument() {}

    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    /** The position, which must be in a loaded chunk and within the level's height. */
    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        ServerLevel level = context.getSource().getLevel();
        BlockPos pos = getBlockPos(context, name);
        if (!level.hasChunkAt(pos)) {
            throw new CommandSyntaxException("That position is not loaded");
        }
        if (pos.getY() < level.getMinY() || pos.getY() > level.getMaxY()) {
            throw new CommandSyntaxException("Out of world");
        }
        return pos;
    }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Coordinate x = Coordinate.read(reader);
        Coordinate y = expectNext(reader, start);
        Coordinate z = expectNext(reader, start);
        return new Coordinates(x, y, z);
    }

    private static Coordinate expectNext(StringReader reader, int start) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw new CommandSyntaxException("Incomplete (expected 3 coordinates)", reader.getString(), start);
        }
        reader.skip();
        return Coordinate.read(reader);
    }

    /** One coordinate: a value, relative to the source's when marked '~'. */
    record Coordinate(boolean relative, int value) {
        static Coordinate read(StringReader reader) throws CommandSyntaxException {
            boolean relative = reader.canRead() && reader.peek() == '~';
            if (relative) {
                reader.skip();
                if (!reader.canRead() || reader.peek() == ' ') {
                    return new Coordinate(true, 0);
                }
            }
            return new Coordinate(relative, reader.readInt());
        }

        int resolve(double origin) {
            return relative ? (int) Math.floor(origin) + value : value;
        }
    }

    /** Three parsed coordinates, turned into a position against a source. */
    public record Coordinates(Coordinate x, Coordinate y, Coordinate z) {
        public BlockPos getBlockPos(CommandSourceStack source) {
            Vec3 origin = source.getPosition();
            return new BlockPos(x.resolve(origin.x()), y.resolve(origin.y()), z.resolve(origin.z()));
        }
    }
}
