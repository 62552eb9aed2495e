package com.telrenor.ghostworks.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.skeleton.WitherSkeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * The wither skeleton of the Ruined Dunes' lower vault cages (RegionalCavernLayout): it wears a diamond chestplate and
 * diamond leggings from the moment it is made.
 */
public class DiamondDuneSkeletonEntity extends WitherSkeleton {
    public DiamondDuneSkeletonEntity(EntityType<? extends WitherSkeleton> type, Level level) {
        super(type, level);
        this.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.DIAMOND_CHESTPLATE));
        this.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.DIAMOND_LEGGINGS));
    }
}
