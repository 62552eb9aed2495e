// Stand-in for the game's type net.minecraft.client.multiplayer.MultiPlayerGameMode: the client's requests to the server; in the integrated
// stand-in they reach the server player's open menu directly. The client's own side of a use runs here first.
package net.minecraft.client.multiplayer;

import java.util.function.Supplier;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class MultiPlayerGameMode {
    private final Supplier<ServerPlayer> serverPlayer;

    public MultiPlayerGameMode(Supplier<ServerPlayer> serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** The client's side of a right-click with the item: the RightClickItem event may refuse it, then the item's use runs on the client. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)
                || NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand)).isCanceled()) {
            return InteractionResult.PASS;
        }
        return stack.use(player.level(), player, hand);
    }

    /**
     * The client's side of a right-click on a block face: the RightClickBlock event may refuse it; the block is used with the
     * item (or, if it answers TRY_WITH_EMPTY_HAND, without one), and if that passes the item's useOn runs, all on the client's level.
     */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = player.getItemInHand(hand);
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit)).isCanceled()) {
            return InteractionResult.PASS;
        }
        BlockState state = player.level().getBlockState(hit.getBlockPos());
        // A sneaking player reaches the block only when both hands let it (empty, or an item whose hook allows it).
        if (!player.isShiftKeyDown() || player.getMainHandItem().doesSneakBypassUse(player.level(), hit.getBlockPos(), player)
                && player.getOffhandItem().doesSneakBypassUse(player.level(), hit.getBlockPos(), player)) {
            InteractionResult result = state.useItemOn(stack, player.level(), player, hand, hit);
            if (result.consumesAction()) {
                return result;
            }
            if (result instanceof InteractionResult.TryEmptyHandInteraction && hand == InteractionHand.MAIN_HAND
                    && (result = state.useWithoutItem(player.level(), player, hit)).consumesAction()) {
                return result;
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.PASS;
        }
        return stack.useOn(new UseOnContext(player, hand, hit));
    }

    /** Presses a button of the open menu, as a click on a menu button does: the server menu's clickMenuButton runs. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer player = serverPlayer.get();
        if (player != null && player.containerMenu != null && player.containerMenu.containerId == containerId
                && player.containerMenu.clickMenuButton(player, buttonId)) {
            player.containerMenu.broadcastChanges();
        }
    }

    /** A click on a slot of the open menu, done by the server's menu for the server player. */
    public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input) {
        ServerPlayer player = serverPlayer.get();
        if (player != null && player.containerMenu != null && player.containerMenu.containerId == containerId) {
            player.containerMenu.clicked(slotId, button, input, player);
            player.containerMenu.broadcastChanges();
        }
    }
}
