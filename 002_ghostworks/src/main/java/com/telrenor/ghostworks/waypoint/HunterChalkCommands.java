/*
 * Registers a player-only chat command that lists or removes the running player's chalk marks in
 * the dimension they stand in. Every subcommand reads the shared waypoint store through
 * HunterWaypointSavedData.get and works only on marks owned by the running player. The removals go
 * through the store's own methods, which mark it for saving and notify the client. Each subcommand
 * returns a count as its command result, so 0 means nothing was listed or removed.
 */
package com.telrenor.ghostworks.waypoint;

import com.telrenor.ghostworks.GhostworksConfig;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class HunterChalkCommands {
    private HunterChalkCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires check runs per source. When the config flag is off, or the source is not a
        // player (for example the console or a command block), the whole command tree is
        // unavailable to that source.
        dispatcher.register(Commands.literal("hunterschalk")
                .requires(source -> GhostworksConfig.ALLOW_WAYPOINT_COMMANDS.get() && source.getEntity() instanceof ServerPlayer)
                .then(Commands.literal("list")
                        .executes(context -> list(context.getSource())))
                .then(Commands.literal("remove")
                        .then(Commands.literal("nearest")
                                .executes(context -> removeNearest(context.getSource())))
                        .then(Commands.literal("all")
                                .executes(context -> removeAll(context.getSource())))));
    }

    private static int list(final CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        List<HunterWaypoint> marks = HunterWaypointSavedData.get(player.level()).ownedInDimension(player.getUUID(), player.level().dimension().identifier());
        source.sendSuccess(() -> Component.translatable("command.ghostworks.hunters_chalk.list_header", marks.size()), false);
        for (HunterWaypoint mark : marks) {
            // Distance is the square root of the squared distance to the block's center, rounded
            // to whole metres; a squared distance of 50 gives about 7.07 and shows as 7m.
            int distance = (int) Math.round(Math.sqrt(player.distanceToSqr(Vec3.atCenterOf(mark.position()))));
            source.sendSuccess(() -> Component.literal(mark.symbol().glyph() + " " + mark.name() + " — " + distance + "m @ " + mark.position().toShortString()), false);
        }
        return marks.size();
    }

    private static int removeNearest(final CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // Comparing squared distances picks the same mark as comparing real distances, so no
        // square root is needed; an empty list yields null.
        HunterWaypoint nearest = HunterWaypointSavedData.get(player.level())
                .ownedInDimension(player.getUUID(), player.level().dimension().identifier())
                .stream()
                .min(Comparator.comparingDouble(mark -> player.distanceToSqr(Vec3.atCenterOf(mark.position()))))
                .orElse(null);
        if (nearest == null) {
            source.sendFailure(Component.translatable("command.ghostworks.hunters_chalk.none"));
            return 0;
        }
        HunterWaypointSavedData.get(player.level()).removeOwned(player, nearest.id());
        source.sendSuccess(() -> Component.translatable("command.ghostworks.hunters_chalk.removed", nearest.name()), false);
        return 1;
    }

    private static int removeAll(final CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // The store removes every mark the player owns in this dimension and returns how many it
        // removed. With none, it returns 0 and the success message still reports that zero.
        int removed = HunterWaypointSavedData.get(player.level()).removeAllOwnedInCurrentDimension(player);
        source.sendSuccess(() -> Component.translatable("message.ghostworks.hunters_chalk_removed_all", removed), false);
        return removed;
    }
}
