package com.telrenor.ghostworks.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.level.Level;

/**
 * A small leaf-covered spider that nests in the ruined castle's greenery (RuinedCastleData). It strikes hard enough to
 * throw a player off the walkways, but has no cursed head, no drop-in entrance and none of the cursed variants' effects.
 */
public class LeafboundPouncerEntity extends CursedSpiderEntity {
    public LeafboundPouncerEntity(EntityType<? extends Spider> type, Level level) {
        super(type, level);
        this.xpReward = 6;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return CursedSpiderEntity.createAttributes()
                .add(Attributes.MAX_HEALTH, 14.0D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 1.4D)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0D);
    }

    @Override
    public String getBodyTextureName() {
        return "leafbound_pouncer";
    }

    @Override
    public float getVisualScale() {
        return 0.56F;
    }

    @Override
    public float getVisualHeightScale() {
        return 0.53F;
    }

    @Override
    public boolean shouldShowCursedHead() {
        return false;
    }

    @Override
    public boolean hasSpawnDropAnimation() {
        return false;
    }

    @Override
    protected boolean usesSpawnEntranceEffects() {
        return false;
    }

    @Override
    protected boolean usesAmbientCursedEffects() {
        return false;
    }

    @Override
    protected boolean usesVariantCombatEffects() {
        return false;
    }

    @Override
    protected boolean dropsCursedHead() {
        return false;
    }
}
