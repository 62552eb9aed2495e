/*
 * A hitbox piece of a MoonEater with fixed dimensions and no state or saved data of its own.
 * Damage taken by the piece is forwarded to the parent's hurtBodyPart along with the piece's
 * position, so the parent can tell where it was struck. The piece can be targeted only while the
 * parent is alive, identifies as the parent through is, and returns the parent's pick result.
 */
package com.telrenor.ghostworks.entity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.entity.PartEntity;

public final class MoonEaterPart extends PartEntity<MoonEaterEntity> {
    private final EntityDimensions dimensions;

    public MoonEaterPart(MoonEaterEntity parent, float width, float height) {
        super(parent);
        this.dimensions = EntityDimensions.scalable(width, height);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    public boolean isPickable() {
        // A dead parent makes all of its pieces untargetable.
        return this.getParent().isAlive();
    }

    @Override
    public ItemStack getPickResult() {
        return this.getParent().getPickResult();
    }

    @Override
    public final boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Returns whatever the parent's handler decides; the piece has no health of its own.
        return this.getParent().hurtBodyPart(level, source, amount, this.position());
    }

    @Override
    public boolean is(Entity entity) {
        // Lets identity checks treat a hit on the piece as a hit on the parent.
        return this == entity || this.getParent() == entity;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return this.dimensions;
    }

    @Override
    public boolean shouldBeSaved() {
        // Pieces are never saved; they belong to the parent.
        return false;
    }
}
