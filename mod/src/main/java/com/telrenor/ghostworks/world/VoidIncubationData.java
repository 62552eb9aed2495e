/*
 * Keeps a saved list of dragon eggs being incubated, each with its position, owner UUID and start
 * game time. startIncubation adds an entry unless that position is already listed. tick walks
 * every entry: a missing egg ends it, otherwise particles are shown, and once INCUBATION_TICKS
 * have passed the egg is replaced by an owned hatchling. The owner, if online, is then told and
 * loses one incubator. Any runtime exception while handling an entry logs it and drops that entry,
 * and every removal marks the data dirty for saving.
 */
package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.VoidlingHatchlingEntity;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.PowerParticleOption;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.Vec3;

public final class VoidIncubationData extends SavedData {
    private static final long INCUBATION_TICKS = 20L * 60 * 3; // 3 minutes

    /**
     * The list codec is wrapped as an optional field defaulting to empty, so missing data loads
     * cleanly. xmap builds the object from the list and reads it back through incubations().
     */
    public static final Codec<VoidIncubationData> CODEC = Codec.list(Incubation.CODEC)
            .optionalFieldOf("incubations", List.of())
            .xmap(VoidIncubationData::new, VoidIncubationData::incubations)
            .codec();

    public static final SavedDataType<VoidIncubationData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ghostworks", "void_incubations"),
            VoidIncubationData::new,
            CODEC);

    /**
     * startIncubation keeps at most one entry per position; the list constructor does not check
     * for duplicates.
     */
    private final List<Incubation> incubations = new ArrayList<>();

    public VoidIncubationData() {
    }

    public VoidIncubationData(List<Incubation> incubations) {
        this.incubations.addAll(incubations);
    }

    public static VoidIncubationData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Returns an unmodifiable copy, so callers cannot change the saved list without going through
     * setDirty.
     */
    public List<Incubation> incubations() {
        return List.copyOf(incubations);
    }

    public boolean startIncubation(BlockPos pos, UUID ownerUuid, long startTime) {
        if (isIncubating(pos)) {
            return false;
        }
        // The position is stored as an immutable copy, since callers may pass a mutable BlockPos
        // that changes later.
        incubations.add(new Incubation(pos.immutable(), ownerUuid, startTime));
        setDirty();
        return true;
    }

    public boolean isIncubating(BlockPos pos) {
        // Linear scan that matches on coordinates through BlockPos.equals.
        return incubations.stream().anyMatch(incubation -> incubation.pos.equals(pos));
    }

    public void tick(ServerLevel level) {
        if (incubations.isEmpty()) {
            return;
        }

        // One time value is read per tick and shared by every entry.
        long now = level.getGameTime();
        Iterator<Incubation> iterator = incubations.iterator();
        while (iterator.hasNext()) {
            Incubation incubation = iterator.next();
            try {
                // The egg is checked before the timer, so an egg that was broken or moved cancels
                // incubation without hatching.
                if (!level.getBlockState(incubation.pos).is(Blocks.DRAGON_EGG)) {
                    // Egg is no longer there
                    iterator.remove();
                    setDirty();
                    continue;
                }

                emitIncubationParticles(level, incubation.pos);

                // Example: an incubation started at game time 1,000 hatches on the first tick with
                // a time of 4,600 or later.
                if (now - incubation.startTime >= INCUBATION_TICKS) {
                    finishIncubation(level, incubation);
                    iterator.remove();
                    setDirty();
                }
            } catch (RuntimeException exception) {
                Ghostworks.LOGGER.error(
                        "Void incubation at {} failed; removing it to avoid a crash loop.",
                        incubation.pos,
                        exception);
                iterator.remove();
                setDirty();
            }
        }
    }

    private void emitIncubationParticles(ServerLevel level, BlockPos pos) {
        // Particles are sent only on game ticks divisible by 8, though the hatch check still runs
        // every tick.
        if (level.getGameTime() % 8L != 0) {
            return;
        }

        Vec3 center = Vec3.atCenterOf(pos);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, center.x, center.y + 0.2, center.z, 8, 0.35, 0.35, 0.35,
                0.03);
        level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.42F, 0.0F, 0.72F), center.x,
                center.y + 0.35, center.z, 5, 0.28, 0.28, 0.28, 0.0);
    }

    /**
     * The egg is removed first, and it stays removed even if create returns null and no hatchling
     * appears.
     */
    private void finishIncubation(ServerLevel level, Incubation incubation) {
        BlockPos pos = incubation.pos;

        // Remove the egg
        level.removeBlock(pos, false);

        // Spawn the Hatchling
        VoidlingHatchlingEntity hatchling = Ghostworks.VOIDLING_HATCHLING.get().create(level,
                EntitySpawnReason.EVENT);
        if (hatchling != null) {
            hatchling.setOwnerUUID(incubation.ownerUuid);
            hatchling.snapTo(pos.getX() + 0.5, pos.getY() + 0.25, pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0f, 0.0f);
            level.addFreshEntity(hatchling);
        }

        // Notify player
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(incubation.ownerUuid);
        if (owner != null) {
            owner.sendSystemMessage(Component.literal("A Voidling Hatchling has emerged!"));
            consumeIncubator(owner);
        }

        level.playSound(null, pos, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 0.75F, 1.6F);
        level.sendParticles(PowerParticleOption.create(ParticleTypes.DRAGON_BREATH, 1.0F),
                pos.getX() + 0.5, pos.getY() + 0.7, pos.getZ() + 0.5, 34, 0.42, 0.3, 0.42, 0.02);
    }

    private void consumeIncubator(ServerPlayer player) {
        // Players with instabuild abilities keep their incubator.
        if (player.getAbilities().instabuild) {
            return;
        }

        // Only the first matching slot is reduced, by exactly one item.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(Ghostworks.CURSED_INCUBATOR.get())) {
                stack.shrink(1);
                return;
            }
        }
    }

    /**
     * Serialized with the keys pos, owner_uuid and start_time, all of them required.
     */
    public record Incubation(BlockPos pos, UUID ownerUuid, long startTime) {
        public static final Codec<Incubation> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BlockPos.CODEC.fieldOf("pos").forGetter(Incubation::pos),
                UUIDUtil.CODEC.fieldOf("owner_uuid").forGetter(Incubation::ownerUuid),
                Codec.LONG.fieldOf("start_time").forGetter(Incubation::startTime)).apply(instance, Incubation::new));
    }
}
