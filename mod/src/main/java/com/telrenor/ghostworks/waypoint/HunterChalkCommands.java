/*
 * Registers the /hunterschalk command, which lets a player list and remove their own waypoints.
 * The list and remove nearest commands read the player's marks in their current dimension from
 * HunterWaypointSavedData, and remove all lets the saved data do the whole removal. Each command
 * returns the number of marks it listed or removed as its result.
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
        // The requirement is checked against the config flag and the source each time, so turning
        // the flag off hides the whole tree, and console or command-block sources never see it.
        dispatcher.register(Commands.literal("hunterschalk")
                .requires(source -> GhostworksConfig.ALLOW_WAYPOINT_COMMANDS.get()
                        && source.getEntity() instanceof ServerPlayer)
                .then(Commands.literal("list").executes(context -> list(context.getSource())))
                .then(Commands.literal("remove")
                        .then(Commands.literal("nearest").executes(context -> removeNearest(context.getSource())))
                        .then(Commands.literal("all").executes(context -> removeAll(context.getSource())))));
    }

    /**
     * Sends one header line with the count, then one line per mark. It returns the count, so the
     * result is 0 when the player has no marks here.
     */
    private static int list(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        List<HunterWaypoint> marks = HunterWaypointSavedData.get(player.level())
                .ownedInDimension(player.getUUID(), player.level().dimension().identifier());
        source.sendSuccess(() -> Component.translatable("command.ghostworks.hunters_chalk.list_header", marks.size()), false);
        for (HunterWaypoint mark : marks) {
            // Distance runs to the center of the marked block and is rounded to whole meters. For
            // example, a squared distance of 110.25 gives 10.5, which rounds to 11.
            int distance = (int) Math.round(Math.sqrt(player.distanceToSqr(Vec3.atCenterOf(mark.position()))));
            source.sendSuccess(() -> Component.literal(mark.symbol().glyph() + " " + mark.name()
                    + " — " + distance + "m @ " + mark.position().toShortString()), false);
        }
        return marks.size();
    }

    private static int removeNearest(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // The search compares squared distances to block centers, which ranks marks the same way
        // as true distances without taking square roots.
        HunterWaypoint nearest = HunterWaypointSavedData.get(player.level())
                .ownedInDimension(player.getUUID(), player.level().dimension().identifier()).stream()
                .min(Comparator.comparingDouble(mark -> player.distanceToSqr(Vec3.atCenterOf(mark.position()))))
                .orElse(null);
        // With no owned marks in this dimension the command fails with a message and a result of
        // 0.
        if (nearest == null) {
            source.sendFailure(Component.translatable("command.ghostworks.hunters_chalk.none"));
            return 0;
        }
        HunterWaypointSavedData.get(player.level()).removeOwned(player, nearest.id());
        source.sendSuccess(() -> Component.translatable("command.ghostworks.hunters_chalk.removed", nearest.name()), false);
        return 1;
    }

    private static int removeAll(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // The returned count is used both as the command result and in the confirmation message.
        int removed = HunterWaypointSavedData.get(player.level()).removeAllOwnedInCurrentDimension(player);
        source.sendSuccess(() -> Component.translatable("message.ghostworks.hunters_chalk_removed_all", removed), false);
        return removed;
    }
}
