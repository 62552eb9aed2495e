/*
 * Keeps a per-level, saved list of bait spots that draw undead and cursed mobs toward a scent
 * block and feed each mob at most once per bait. place adds an entry or replaces one keyed by its
 * scent position. tick acts only on game times divisible by 10. It drops baits that expired, ran
 * out of feedings or lost a full-block anchor, and passes the rest to tickBait. tickBait walks
 * attracted mobs to the scent and feeds those within 2.5 blocks. It records in each mob's
 * persistent data which bait it last ate from and until when.
 */
package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.entity.CursedAnimalEntity;
import com.telrenor.ghostworks.entity.FalseVillagerEntity;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.monster.zombie.ZombifiedPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.AABB;

public final class MonsterBaitData extends SavedData {
	/**
	 * 20 * 60 * 3 = 3600 ticks, three minutes at 20 ticks per second, added to the game time at
	 * placement.
	 */
	public static final int DURATION_TICKS = 20 * 60 * 3;
	/**
	 * Horizontal half-size in blocks of the search box around the scent; the vertical half-size is
	 * fixed at 16 in tickBait.
	 */
	public static final int ATTRACTION_RADIUS = 40;
	/**
	 * Total meals one bait gives across all mobs before tick removes it.
	 */
	public static final int MAX_FEEDINGS = 12;

	private static final int TICK_INTERVAL = 10;
	/**
	 * Entries are appended in placement order, so when this cap is reached place evicts index 0,
	 * the oldest.
	 */
	private static final int MAX_ACTIVE_BAITS = 64;
	private static final String LAST_BAIT_TAG = "GhostworksLastMonsterBait";
	private static final String LAST_BAIT_UNTIL_TAG = "GhostworksLastMonsterBaitUntil";

	/**
	 * anchor and scent are BlockPos.asLong keys; expires is an absolute game time.
	 */
	private static final Codec<BaitEntry> BAIT_CODEC = RecordCodecBuilder.create(instance ->
		instance.group(
			    Codec.LONG.fieldOf("anchor").forGetter(entry -> entry.anchor),
				Codec.LONG.fieldOf("scent").forGetter(entry -> entry.scent),
				Codec.LONG.fieldOf("expires").forGetter(entry -> entry.expires),
				Codec.INT.fieldOf("feedings_left").forGetter(entry -> entry.feedingsLeft)
		).apply(instance, BaitEntry::new)
	);

	public static final Codec<MonsterBaitData> CODEC = RecordCodecBuilder.create(instance ->
		instance.group(
			BAIT_CODEC.listOf().optionalFieldOf("baits", List.of()).forGetter(data -> data.baits)
		).apply(instance, MonsterBaitData::new)
	);

	public static final SavedDataType<MonsterBaitData> TYPE = new SavedDataType<>(
		Identifier.fromNamespaceAndPath("ghostworks", "monster_baits"),
		MonsterBaitData::new,
		CODEC
	);

	private final List<BaitEntry> baits;

	public MonsterBaitData() {
		this.baits = new ArrayList<>();
	}

	/**
	 * Copies into an ArrayList because the codec's default List.of() cannot be changed, and place
	 * and tick add and remove entries.
	 */
	private MonsterBaitData(List<BaitEntry> baits) {
		this.baits = new ArrayList<>(baits);
	}

	public static MonsterBaitData get(ServerLevel level) {
		return level.getDataStorage().computeIfAbsent(TYPE);
	}

	public void place(ServerLevel level, BlockPos anchor, BlockPos scent) {
		long scentKey = scent.asLong();
		// Baiting an already baited scent position replaces that entry, which resets its expiry
		// and feedings.
		baits.removeIf(entry -> entry.scent == scentKey);
		// With 64 entries, the oldest is dropped to 63 before the add brings the list back to 64.
		if (baits.size() >= MAX_ACTIVE_BAITS) baits.remove(0);
		// Placed at game time 1000, the bait expires at 4600.
		baits.add(new BaitEntry(anchor.asLong(), scentKey, level.getGameTime() + DURATION_TICKS, MAX_FEEDINGS));
		setDirty();

		level.sendParticles(ParticleTypes.COMPOSTER,
			scent.getX() + 0.5, scent.getY() + 0.35, scent.getZ() + 0.5,
			18, 0.28, 0.18, 0.28, 0.02);
		level.playSound(null, scent, SoundEvents.SLIME_SQUISH_SMALL, SoundSource.BLOCKS, 0.8f, 0.65f);
	}

	public void tick(ServerLevel level) {
		// tick runs on every tenth game tick, so the every-20-ticks particle check in tickBait
		// passes on every other run.
		if (level.getGameTime() % TICK_INTERVAL != 0 || baits.isEmpty()) return;
		boolean changed = false;
		Iterator<BaitEntry> iterator = baits.iterator();

		while (iterator.hasNext()) {
			BaitEntry bait = iterator.next();
			// A bait whose anchor block no longer has a full-block collision shape is removed as
			// if expired.
			if (level.getGameTime() >= bait.expires || bait.feedingsLeft <= 0 || !level.getBlockState(BlockPos.of(bait.anchor)).isCollisionShapeFullBlock(level, BlockPos.of(bait.anchor))) {
				iterator.remove();
				changed = true;
				continue;
			}

			// tickBait returns true only when at least one mob ate and so lowered feedingsLeft.
			if (tickBait(level, bait)) {
				changed = true;
				if (bait.feedingsLeft <= 0) iterator.remove();
			}
		}

		if (changed) setDirty();
	}

	/**
	 * Returns whether any mob ate this pass, which lets tick decide whether to call setDirty.
	 */
	private static boolean tickBait(ServerLevel level, BaitEntry bait) {
		BlockPos scent = BlockPos.of(bait.scent);
		if (level.getGameTime() % 20 == 0) {
			level.sendParticles(ParticleTypes.COMPOSTER,
				scent.getX() + 0.5, scent.getY() + 0.35, scent.getZ() + 0.5,
				3, 0.22, 0.12, 0.22, 0.008);
		}

		// The scent block inflated by 40, 16 and 40 gives a box 81 by 33 by 81 blocks.
		AABB area = new AABB(scent).inflate(ATTRACTION_RADIUS, 16.0, ATTRACTION_RADIUS);
		boolean fed = false;

		for (Mob mob : level.getEntitiesOfClass(Mob.class, area, MonsterBaitData::isAttracted)) {
			double distanceSqr = mob.distanceToSqr(scent.getX() + 0.5, scent.getY() + 0.15, scent.getZ() + 0.5);
			LivingEntity target = mob.getTarget();
			// 64 is 8 squared, so a mob whose player target is within 8 blocks keeps chasing and
			// ignores the bait.
			if (target instanceof Player && mob.distanceToSqr(target) <= 64.0) continue;

			// 2.5 * 2.5 = 6.25, so a mob more than 2.5 blocks from the scent point drops a player
			// target and walks there at speed 1.15 instead of eating.
			if (distanceSqr > 2.5 * 2.5) {
				if (target instanceof Player) mob.setTarget(null);
				mob.getNavigation().moveTo(scent.getX() + 0.5, scent.getY() + 0.15, scent.getZ() + 0.5, 1.15);
				continue;
			}

			// A mob eats from the same bait only once while that bait lasts
			CompoundTag data = mob.getPersistentData();
			// Missing tags read as Long.MIN_VALUE and 0, so a mob with no record passes. Only the
			// scent position is compared, so a mob that ate from a bait later replaced at that
			// spot stays blocked until the earlier bait's expiry.
			if (data.getLong(LAST_BAIT_TAG).orElse(Long.MIN_VALUE) == bait.scent && data.getLong(LAST_BAIT_UNTIL_TAG).orElse(0L) > level.getGameTime()) {
				continue;
			}

			data.putLong(LAST_BAIT_TAG, bait.scent);
			data.putLong(LAST_BAIT_UNTIL_TAG, bait.expires);
			bait.feedingsLeft--;
			fed = true;
			level.sendParticles(ParticleTypes.ITEM_SLIME,
				mob.getX(), mob.getY() + mob.getBbHeight() * 0.55, mob.getZ(),
				5, 0.22, 0.18, 0.22, 0.02);
			level.playSound(null, mob.blockPosition(), SoundEvents.GENERIC_EAT.value(), SoundSource.HOSTILE,
				0.55f, 0.7f + level.getRandom().nextFloat() * 0.2f);
			// Stops feeding once the bait is empty; tick then removes it.
			if (bait.feedingsLeft <= 0) break;
		}
		return fed;
	}

	public static boolean isAttracted(Mob mob) {
		return mob.isAlive() && (mob instanceof Zombie
			|| mob instanceof ZombifiedPiglin
			|| mob instanceof CursedAnimalEntity
			|| (mob instanceof FalseVillagerEntity falseVillager && falseVillager.isCursed()));
	}

	private static final class BaitEntry {
		private final long anchor;
		private final long scent;
		private final long expires;
		private int feedingsLeft;

		private BaitEntry(long anchor, long scent, long expires, int feedingsLeft) {
			this.anchor = anchor;
			this.scent = scent;
			this.expires = expires;
			this.feedingsLeft = feedingsLeft;
		}
	}
}
