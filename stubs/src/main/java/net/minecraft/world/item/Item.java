// Stand-in for the game's (or its loader's) type net.minecraft.world.item.Item: a plain replacement written from the mod's calls, not the real code. Part P5.
package net.minecraft.world.item;

public class Item implements net.minecraft.world.level.ItemLike {
    protected Item() {}
    // Placeholder members inserted by P3 (entities) so the entities compile before P5 lands its own; replace freely.
    public int getUseDuration(ItemStack stack, net.minecraft.world.entity.LivingEntity entity) { return 0; }
    public ItemStack finishUsingItem(ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity entity) { return stack; }
    public boolean releaseUsing(ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity entity, int remainingTime) { return false; }
    public net.minecraft.world.InteractionResult interactLivingEntity(ItemStack stack, net.minecraft.world.entity.player.Player player, net.minecraft.world.entity.LivingEntity target, net.minecraft.world.InteractionHand hand) { return net.minecraft.world.InteractionResult.PASS; }
    public static class Properties {
    }
    public interface TooltipContext {
    }
}
