// Stand-in for the game's type net.minecraft.world.entity.vehicle.boat.AbstractBoat: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.vehicle.boat;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A boat: hits add up as damage (ten per point), and past 40 it breaks, setting its riders off. */
public class AbstractBoat extends Entity {
    private float damage;

    public AbstractBoat(EntityType<? extends AbstractBoat> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (this.isRemoved() || this.isInvulnerableToBase(source)) {
            return false;
        }
        this.damage += amount * 10.0F;
        if (this.damage > 40.0F) {
            this.ejectPassengers();
            this.kill(level);
        }
        return true;
    }
}
