// Stand-in for the game's class net.minecraft.server.level.ServerPlayerGameMode: a player's game mode, and breaking blocks as that player.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameType;
    }

    public boolean changeGameModeForPlayer(GameType gameType) {
        if (this.gameType == gameType) {
            return false;
        }
        this.gameType = gameType;
        return true;
    }

    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    // Using the held item as the game does on a right-click (in the air, or on a block face).

    /** Right-click with the item: the RightClickItem event may refuse it, then the item's use runs. */
    public net.minecraft.world.InteractionResult useItem(ServerPlayer player, net.minecraft.world.level.Level level,
            net.minecraft.world.item.ItemStack stack, net.minecraft.world.InteractionHand hand) {
        net.minecraft.client.Minecraft.itemUsed(player, hand, null);
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)) {
            return net.minecraft.world.InteractionResult.PASS;
        }
        var event = new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickItem(player, hand);
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return net.minecraft.world.InteractionResult.PASS;
        }
        net.minecraft.world.InteractionResult result = stack.use(level, player, hand);
        if (player.getItemInHand(hand).isEmpty()) {
            player.setItemInHand(hand, net.minecraft.world.item.ItemStack.EMPTY);
        }
        return result;
    }

    /**
     * Right-click on a block face: the RightClickBlock event may refuse it; the block is used with the item (or,
     * if it answers TRY_WITH_EMPTY_HAND, without one), and if that passes the item's useOn runs.
     */
    public net.minecraft.world.InteractionResult useItemOn(ServerPlayer player, net.minecraft.world.level.Level level,
            net.minecraft.world.item.ItemStack stack, net.minecraft.world.InteractionHand hand,
            net.minecraft.world.phys.BlockHitResult hit) {
        net.minecraft.client.Minecraft.itemUsed(player, hand, hit);
        var event = new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit);
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return net.minecraft.world.InteractionResult.PASS;
        }
        BlockState state = level.getBlockState(hit.getBlockPos());
        // A sneaking player reaches the block only when both hands let it (empty, or an item whose hook allows it).
        if (!player.isShiftKeyDown() || player.getMainHandItem().doesSneakBypassUse(level, hit.getBlockPos(), player)
                && player.getOffhandItem().doesSneakBypassUse(level, hit.getBlockPos(), player)) {
            net.minecraft.world.InteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction()) {
                return result;
            }
            if (result instanceof net.minecraft.world.InteractionResult.TryEmptyHandInteraction
                    && hand == net.minecraft.world.InteractionHand.MAIN_HAND) {
                result = state.useWithoutItem(level, player, hit);
                if (result.consumesAction()) {
                    return result;
                }
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)) {
            return net.minecraft.world.InteractionResult.PASS;
        }
        return stack.useOn(new net.minecraft.world.item.context.UseOnContext(player, hand, hit));
    }

    /**
     * Breaks the block as the player would: the break event may refuse it; otherwise the block is told, removed,
     * and drops what it drops (nothing in creative).
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, Direction.UP)).isCanceled()
                || CommonHooks.fireBlockBreak(level, gameType, player, pos, state).isCanceled()) {
            return false;
        }
        state.getBlock().playerWillDestroy(level, pos, state, player);
        net.minecraft.world.item.ItemStack held = player.getMainHandItem();
        net.minecraft.world.item.component.Tool tool = held.get(net.minecraft.core.component.DataComponents.TOOL);
        boolean destroyed = level.destroyBlock(pos, !isCreative(), player);
        // A tool wears by its damage per block for every block that is not broken instantly.
        if (destroyed && !isCreative() && tool != null && tool.damagePerBlock() > 0 && state.getDestroySpeed(level, pos) != 0.0F) {
            held.hurtAndBreak(tool.damagePerBlock(), player, net.minecraft.world.entity.EquipmentSlot.MAINHAND);
        }
        return destroyed;
    }
}
