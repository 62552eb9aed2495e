// Stand-in for the game's (or its loader's) type mezz.jei.api.recipe.transfer.IRecipeTransferInfo: a plain replacement written from the mod's calls, not the real code. Part P7.
package mezz.jei.api.recipe.transfer;

public interface IRecipeTransferInfo<C extends net.minecraft.world.inventory.AbstractContainerMenu, R> {
}
