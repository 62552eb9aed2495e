// Stand-in for the game's interface net.minecraft.commands.CommandSource: who receives what a command sends back (a player's chat,
// the server console). A plain replacement, not the real code.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);
}
