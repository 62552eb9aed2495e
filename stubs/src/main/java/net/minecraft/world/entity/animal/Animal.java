// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.animal.Animal: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.minecraft.world.entity.animal;

public class Animal extends net.minecraft.world.entity.AgeableMob {
    protected Animal() {}
    protected Animal(net.minecraft.world.entity.EntityType<? extends Animal> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
