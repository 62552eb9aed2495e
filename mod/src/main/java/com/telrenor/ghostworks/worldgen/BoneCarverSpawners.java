/*
 * Turns a freshly placed tomb spawner into a guard spawner. It builds a template mob whose type
 * depends on how far along the tomb the spawner sits, gears it and saves it to a tag. It then
 * loads that tag, together with fixed timing values, into the spawner block entity.
 * BoneCarverPiece calls configure for each spawner block it places.
 */
package com.telrenor.ghostworks.worldgen;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.SpawnData;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/** Configures crypt spawners with armoured guards chosen by their position along the tomb. */
public final class BoneCarverSpawners {
    private BoneCarverSpawners() {
    }

    /**
     * localZ is layout-relative: below 50 gives strays, 50 to 77 skeletons, and 78 or more
     * zombies, so 60 gives a skeleton.
     */
    public static void configure(WorldGenLevel level, SpawnerBlockEntity cage, int localZ) {
        EntityType<? extends Mob> type = localZ < 50 ? EntityTypes.STRAY
            : localZ < 78 ? EntityTypes.SKELETON : EntityTypes.ZOMBIE;
        Mob mob = type.create(level.getLevel(), EntitySpawnReason.SPAWNER);
        // Throws when the type cannot be created, so no spawner is left half configured by this
        // method.
        if (mob == null) {
            throw new IllegalStateException("Could not create Bone Carver crypt guard");
        }
        equip(mob, EquipmentSlot.HEAD, Items.DIAMOND_HELMET);
        equip(mob, EquipmentSlot.CHEST, Items.DIAMOND_CHESTPLATE);
        equip(mob, EquipmentSlot.LEGS, Items.DIAMOND_LEGGINGS);
        equip(mob, EquipmentSlot.FEET, Items.DIAMOND_BOOTS);
        equip(mob, EquipmentSlot.MAINHAND, type == EntityTypes.ZOMBIE
            ? Items.DIAMOND_SWORD : Items.BOW);
        mob.setCanPickUpLoot(false);

        TagValueOutput mobOutput = TagValueOutput.createWithContext(
            ProblemReporter.DISCARDING, level.registryAccess());
        // The template only supplies saved data; it is discarded and never added to the level.
        mob.saveWithoutId(mobOutput);
        CompoundTag entity = mobOutput.buildResult();
        mob.discard();
        // Removing the UUID keeps spawned copies from sharing the template's id, and the id key
        // tells the spawner which type to create.
        entity.remove("UUID");
        entity.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());

        SpawnData spawn = new SpawnData(entity, Optional.empty(), Optional.empty());
        TagValueOutput output = TagValueOutput.createWithContext(
            ProblemReporter.DISCARDING, level.registryAccess());
        output.store("SpawnData", SpawnData.CODEC, spawn);
        // A single weighted entry keeps every spawn identical to SpawnData.
        output.store("SpawnPotentials", SpawnData.LIST_CODEC,
            WeightedList.<SpawnData>builder().add(spawn, 1).build());
        // Timings are in ticks: the first spawn comes after 100, then every 220 to 420. Up to 2
        // guards spawn per cycle within 5 blocks, spawning pauses at 5 nearby guards, and the
        // spawner works only with a player within 18 blocks.
        output.putShort("Delay", (short) 100);
        output.putInt("MinSpawnDelay", 220);
        output.putInt("MaxSpawnDelay", 420);
        output.putInt("SpawnCount", 2);
        output.putInt("MaxNearbyEntities", 5);
        output.putInt("RequiredPlayerRange", 18);
        output.putInt("SpawnRange", 5);
        // Applies the built tag to the spawner, and setChanged marks the block entity for saving.
        cage.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING,
            level.registryAccess(), output.buildResult()));
        cage.setChanged();
    }

    private static void equip(Mob mob, EquipmentSlot slot, Item item) {
        mob.setItemSlot(slot, new ItemStack(item));
        // A drop chance of 0 means killed guards never drop their gear.
        mob.setDropChance(slot, 0.0F);
    }
}
