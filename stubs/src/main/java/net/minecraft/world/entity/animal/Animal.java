// Stand-in for the game's type net.minecraft.world.entity.animal.Animal: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A breedable animal: fed its food by a player it falls in love for 600 ticks; two of a kind in love breed a baby
 * (see BreedGoal).
 */
public class Animal extends AgeableMob {
    private int inLove;

    protected Animal() {}

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAnimalAttributes() {
        return Mob.createMobAttributes();
    }

    /** An animal spawns on ground animals spawn on, where the light is above 8. */
    public static boolean checkAnimalSpawnRules(EntityType<? extends Animal> type, net.minecraft.world.level.LevelAccessor level,
            net.minecraft.world.entity.EntitySpawnReason reason, net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {
        return level.getBlockState(pos.below()).is(net.minecraft.tags.BlockTags.ANIMALS_SPAWNABLE_ON) && level.getRawBrightness(pos, 0) > 8;
    }

    /** An animal stays however far its players are. */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    public boolean isFood(ItemStack stack) {
        return false;
    }

    public boolean isInLove() {
        return this.inLove > 0;
    }

    public void setInLove(Player player) {
        this.inLove = 600;
    }

    public void resetLove() {
        this.inLove = 0;
    }

    public boolean canMate(Animal other) {
        return other != this && other.getClass() == this.getClass() && this.isInLove() && other.isInLove();
    }

    /** Spawns the offspring of the two at this one's position, as a baby, and ends both their love. */
    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        AgeableMob child = this.getBreedOffspring(level, partner);
        this.resetLove();
        partner.resetLove();
        if (child != null) {
            child.setBaby(true);
            child.snapTo(this.getX(), this.getY(), this.getZ(), 0.0F, 0.0F);
            level.addFreshEntity(child);
        }
    }

    protected void playEatingSound() {
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (this.isFood(stack) && !this.isBaby() && !this.isInLove()) {
            if (!player.hasInfiniteMaterials()) {
                stack.shrink(1);
            }
            this.playEatingSound();
            this.setInLove(player);
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.inLove > 0) {
            this.inLove--;
        }
    }
}
