/*
 * Keeps a saved list of boosted plant positions, each with the block id it had when boosted, and
 * gives them extra random ticks. addBoost registers a position once. On each call, tick skips
 * boosts in unloaded chunks but keeps them. It drops a boost whose block changed or that
 * PixieGrowthMealItem.canReceiveGrowthBoost rejects, and otherwise emits a particle and applies
 * extra random ticks. It checks the block again after those ticks, so a boost ends as soon as the
 * plant stops qualifying.
 */
package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.item.PixieGrowthMealItem;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class PixieGrowthData extends SavedData {
	/**
	 * With a random tick speed of 3, each call gives 3 / 8192, about a 0.04% chance, of one extra
	 * tick; 8192 gives exactly one.
	 */
	private static final double EXTRA_RANDOM_TICK_DENOMINATOR = 8192.0D;

	/**
	 * Decoding builds through the private constructor and encoding reads the boosts() snapshot; a
	 * missing "boosts" field decodes as empty.
	 */
	public static final Codec<PixieGrowthData> CODEC = GrowthBoost.CODEC.listOf()
		.optionalFieldOf("boosts", List.of())
		.xmap(PixieGrowthData::new, PixieGrowthData::boosts)
		.codec();

	public static final SavedDataType<PixieGrowthData> TYPE = new SavedDataType<>(
		Identifier.fromNamespaceAndPath("ghostworks", "pixie_growth"),
		PixieGrowthData::new,
		CODEC
	);

	private final List<GrowthBoost> boosts = new ArrayList<>();

	public PixieGrowthData() { }

	private PixieGrowthData(List<GrowthBoost> boosts) {
		this.boosts.addAll(boosts);
	}

	public static PixieGrowthData get(ServerLevel level) {
		return level.getDataStorage().computeIfAbsent(TYPE);
	}

	private List<GrowthBoost> boosts() {
		return List.copyOf(boosts);
	}

	public boolean hasBoost(BlockPos pos) {
		return boosts.stream().anyMatch(boost -> boost.pos.equals(pos));
	}

	public boolean addBoost(BlockPos pos, BlockState state) {
		if (hasBoost(pos)) return false;
		// immutable() keeps a mutable position passed in from changing the stored key later.
		boosts.add(new GrowthBoost(pos.immutable(), BuiltInRegistries.BLOCK.getKey(state.getBlock())));
		setDirty();
		return true;
	}

	public void tick(ServerLevel level) {
		if (boosts.isEmpty()) return;

		Iterator<GrowthBoost> iterator = boosts.iterator();
		while (iterator.hasNext()) {
			GrowthBoost boost = iterator.next();
			BlockPos pos = boost.pos;
			if (!level.hasChunkAt(pos)) continue;

			BlockState state = level.getBlockState(pos);
			// A different registry id means the block was replaced since boosting.
			if (!BuiltInRegistries.BLOCK.getKey(state.getBlock()).equals(boost.blockId)
				|| !PixieGrowthMealItem.canReceiveGrowthBoost(level, pos, state)) {
				iterator.remove();
				setDirty();
				continue;
			}

			emitActiveParticle(level, pos);
			applyExtraRandomTicks(level, pos, state);

			// Random ticks may have grown or changed the block, so it is read again.
			BlockState updatedState = level.getBlockState(pos);
			if (!BuiltInRegistries.BLOCK.getKey(updatedState.getBlock()).equals(boost.blockId)
				|| !PixieGrowthMealItem.canReceiveGrowthBoost(level, pos, updatedState)) {
				iterator.remove();
				setDirty();
			}
		}
	}

	private static void applyExtraRandomTicks(ServerLevel level, BlockPos pos, BlockState initialState) {
		int randomTickSpeed = level.getGameRules().get(GameRules.RANDOM_TICK_SPEED);
		if (randomTickSpeed <= 0) return;

		// Whole extra ticks plus a chance for one more from the fractional part
		double expectedExtraTicks = randomTickSpeed / EXTRA_RANDOM_TICK_DENOMINATOR;
		int attempts = (int) expectedExtraTicks;
		// A speed of 10000 gives 1.2207 expected ticks: one attempt, plus a second with about 22%
		// chance.
		if (level.getRandom().nextDouble() < expectedExtraTicks - attempts) attempts++;

		BlockState state = initialState;
		for (int attempt = 0; attempt < attempts; attempt++) {
			if (!PixieGrowthMealItem.canReceiveGrowthBoost(level, pos, state)) break;
			state.randomTick(level, pos, level.getRandom());
			// randomTick may have set a new state, which the next check must see.
			state = level.getBlockState(pos);
		}
	}

	private static void emitActiveParticle(ServerLevel level, BlockPos pos) {
		// Adding pos.asLong staggers positions so each boost emits once every 40 ticks at its own
		// offset; floorMod keeps negative keys in range.
		if (Math.floorMod(level.getGameTime() + pos.asLong(), 40) != 0) return;
		level.sendParticles(ParticleTypes.WITCH,
			pos.getX() + 0.5,
			pos.getY() + 0.55,
			pos.getZ() + 0.5,
			1,
			0.18, 0.20, 0.18,
			0.0);
	}

	public record GrowthBoost(BlockPos pos, Identifier blockId) {
		public static final Codec<GrowthBoost> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			BlockPos.CODEC.fieldOf("pos").forGetter(GrowthBoost::pos),
			Identifier.CODEC.fieldOf("block").forGetter(GrowthBoost::blockId)
		).apply(instance, GrowthBoost::new));
	}
}
