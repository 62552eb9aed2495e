/*
 * Adds a gamemaster-only /lumaquest preparefinal command that asks the caller's active Luma to
 * prepare her final request through its testing hook.
 */
package com.telrenor.ghostworks;

import com.telrenor.ghostworks.entity.FirstFaeEntity;
import com.telrenor.ghostworks.item.LumaNestItem;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class LumaQuestCommands
{    private LumaQuestCommands(){}
    /**
     * getPlayerOrException makes the command fail for non-player sources. The Luma is looked up by
     * the player's UUID in the player's current level. Each failure sends a message and returns 0.
     * Success returns 1, and passing false to sendSuccess keeps the message from being broadcast
     * to other operators.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher){dispatcher.register(Commands.literal("lumaquest").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS)).then(Commands.literal("preparefinal").executes(context->{ServerPlayer player=context.getSource().getPlayerOrException();FirstFaeEntity luma=LumaNestItem.findActiveLuma(player.level(),player.getUUID());if(luma==null){context.getSource().sendFailure(Component.literal("Call and bind thine own Luma before using this command."));return 0;}if(!luma.prepareFinalRequestForTesting(player)){context.getSource().sendFailure(Component.literal("Luma's final request cannot be prepared in her present state."));return 0;}context.getSource().sendSuccess(()->Component.literal("Every earlier request is complete. Luma's final request awaiteth four Blood Orbs."),false);return 1;})));}
}
