/*
 * Holds one saved value, the first in-game day on which the Cursed Zombie may appear again, and
 * moves it forward as spawns and kills are reported. canSpawn compares a day against it, while
 * markSpawned and markKilledByPlayer reschedule it and call setDirty so the change is saved.
 */
package com.telrenor.ghostworks.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Persists the day from which the Cursed Zombie may spawn again. */
public final class CursedZombieSpawnData extends SavedData {
    private static final long FIRST_SPAWN_DAY = 10;
    private static final long FAIL_RESPAWN_DAYS = 5;
    private static final long KILL_RESPAWN_DAYS = 15;
    private static final long FIRST_KILL_RESPAWN_DAY = 25;

    /**
     * A save without next_spawn_day loads as FIRST_SPAWN_DAY.
     */
    public static final Codec<CursedZombieSpawnData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.optionalFieldOf("next_spawn_day", FIRST_SPAWN_DAY).forGetter(CursedZombieSpawnData::nextSpawnDay)
    ).apply(instance, CursedZombieSpawnData::new));

    public static final SavedDataType<CursedZombieSpawnData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ghostworks", "cursed_zombie_spawns"),
            CursedZombieSpawnData::new,
            CODEC);

    private long nextSpawnDay = FIRST_SPAWN_DAY;

    public CursedZombieSpawnData() {
    }

    public CursedZombieSpawnData(long nextSpawnDay) {
        // Loaded values below day 10 are raised to 10; a stored 3 becomes 10.
        this.nextSpawnDay = Math.max(FIRST_SPAWN_DAY, nextSpawnDay);
    }

    public static CursedZombieSpawnData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public long nextSpawnDay() {
        return nextSpawnDay;
    }

    public boolean canSpawn(long day) {
        return day >= nextSpawnDay;
    }

    /** Schedules the next spawn five days after this one. */
    public void markSpawned(long day) {
        nextSpawnDay = day + FAIL_RESPAWN_DAYS;
        setDirty();
    }

    /** A player kill delays the next spawn by fifteen days, but never
     *  to earlier than day 25. */
    public void markKilledByPlayer(long day) {
        long killSchedule = day + KILL_RESPAWN_DAYS;
        // A kill on day 8 gives 23, raised to 25; on day 12 it gives 27.
        nextSpawnDay = Math.max(killSchedule, FIRST_KILL_RESPAWN_DAY);
        setDirty();
    }
}
