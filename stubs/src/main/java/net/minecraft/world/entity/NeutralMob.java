// Stand-in for the game's type net.minecraft.world.entity.NeutralMob: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A mob that turns angry at a target for a time, which is kept as an end time in game ticks. */
public interface NeutralMob {
    long getPersistentAngerEndTime();

    void setPersistentAngerEndTime(long endTime);

    EntityReference<LivingEntity> getPersistentAngerTarget();

    void setPersistentAngerTarget(EntityReference<LivingEntity> target);

    void startPersistentAngerTimer();

    LivingEntity getTarget();

    void setTarget(LivingEntity target);

    default void setTimeToRemainAngry(long ticks) {
        setPersistentAngerEndTime(((Entity) this).level().getGameTime() + ticks);
    }

    default long getRemainingPersistentAngerTime() {
        return Math.max(0L, getPersistentAngerEndTime() - ((Entity) this).level().getGameTime());
    }

    default boolean isAngry() {
        return getRemainingPersistentAngerTime() > 0L;
    }

    default boolean isAngryAt(LivingEntity entity, ServerLevel level) {
        EntityReference<LivingEntity> target = getPersistentAngerTarget();
        return isAngry() && target != null && target.matches(entity);
    }

    default void addPersistentAngerSaveData(ValueOutput output) {
        output.putLong("anger_end_time", getPersistentAngerEndTime());
        EntityReference.store(getPersistentAngerTarget(), output, "angry_at");
    }

    default void readPersistentAngerSaveData(Level level, ValueInput input) {
        setPersistentAngerEndTime(input.getLongOr("anger_end_time", -1L));
        setPersistentAngerTarget(EntityReference.read(input, "angry_at"));
    }

    /** Forgets the anger once it ran out; with a target still held it keeps being angry at it. */
    default void updatePersistentAnger(ServerLevel level, boolean stayAngryWhileTargeting) {
        LivingEntity target = getTarget();
        EntityReference<LivingEntity> reference = getPersistentAngerTarget();
        // A new target is a new grudge: its anger timer starts.
        if (target != null && (reference == null || !reference.matches(target))) {
            reference = EntityReference.of(target);
            setPersistentAngerTarget(reference);
            startPersistentAngerTimer();
        }
        if (isAngry() && stayAngryWhileTargeting && target != null && reference != null && reference.matches(target)) {
            startPersistentAngerTimer();
        }
        if (!isAngry() && reference != null) {
            stopBeingAngry();
        }
    }

    default void stopBeingAngry() {
        setTarget(null);
        setPersistentAngerTarget(null);
        setPersistentAngerEndTime(-1L);
    }
}
