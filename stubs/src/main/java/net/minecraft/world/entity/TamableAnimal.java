// Stand-in for the game's type net.minecraft.world.entity.TamableAnimal: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** An animal that a player can tame; its owner is kept as a reference. */
public class TamableAnimal extends Animal implements OwnableEntity {
    private EntityReference<LivingEntity> owner;

    protected TamableAnimal() {
    }

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override
    public EntityReference<LivingEntity> getOwnerReference() {
        return owner;
    }

    public void tame(Player player) {
        this.owner = EntityReference.of(player);
    }

    public boolean isTame() {
        return owner != null;
    }
}
