// Stand-in for the game's type net.minecraft.world.entity.decoration.ArmorStand: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** The armor stand: a living entity that only wears equipment; it may show arms, and a marker has no body. */
public class ArmorStand extends LivingEntity {
    private boolean showArms;
    private boolean marker;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    public ArmorStand(Level level, double x, double y, double z) {
        this(EntityTypes.ARMOR_STAND, level);
        this.setPos(x, y, z);
    }

    public void setShowArms(boolean showArms) {
        this.showArms = showArms;
    }

    public boolean isMarker() {
        return this.marker;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("ShowArms", this.showArms);
        output.putBoolean("Marker", this.marker);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.showArms = input.getBooleanOr("ShowArms", false);
        this.marker = input.getBooleanOr("Marker", false);
    }
}
