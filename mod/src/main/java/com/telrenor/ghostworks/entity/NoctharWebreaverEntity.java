/*
 * An elite spider variant built on CursedSpiderEntity that supplies its own texture name, head
 * item and 15 XP. Its width and height factors, 1.05 and 1.18, are passed through eliteScale, so
 * it is drawn taller than it is wide.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class NoctharWebreaverEntity extends CursedSpiderEntity {
    public NoctharWebreaverEntity(EntityType<? extends Spider> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 15;
    }

    @Override
    public String getBodyTextureName() {
        return "nocthar_webreaver";
    }

    @Override
    public Item getHeadItem() {
        return Ghostworks.NOCTHAR_WEBREAVER_HEAD.get();
    }

    @Override
    public float getVisualScale() {
        return eliteScale(1.05F);
    }

    @Override
    public float getVisualHeightScale() {
        return eliteScale(1.18F);
    }
}
