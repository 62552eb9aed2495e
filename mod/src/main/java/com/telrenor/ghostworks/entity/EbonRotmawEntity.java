/*
 * Defines a spider variant on the shared cursed-spider base. It gives 14 experience, names the
 * ebon_rotmaw body texture, supplies its own head item, and enlarges body and head by 1.15 and
 * 1.12 passed through eliteScale.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class EbonRotmawEntity extends CursedSpiderEntity {
    public EbonRotmawEntity(EntityType<? extends Spider> type, Level level) {
        super(type, level);
        this.xpReward = 14;
    }

    @Override
    public String getBodyTextureName() {
        return "ebon_rotmaw";
    }

    @Override
    public Item getHeadItem() {
        return Ghostworks.EBON_ROTMAW_HEAD.get();
    }

    @Override
    public float getVisualScale() {
        return this.eliteScale(1.15f);
    }

    @Override
    public float getHeadScale() {
        return this.eliteScale(1.12f);
    }
}
