/*
 * Base for blocks that hold one bound fae, identified by a kind and an optional name. installFae
 * takes it from a bound-fae item and extractFae returns it as one; both go through
 * setChangedAndSync, so the server marks the block dirty and pushes its saved custom data to
 * clients through the update packet and tag. When the block is removed on the server,
 * handleDeviceRemoval either drops the fae as an item or releases it as a creature and harms
 * nearby players; a flag keeps this to once per loaded instance.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.entity.CuteCritterEntity;
import com.telrenor.ghostworks.item.BoundFaeItem;
import com.telrenor.ghostworks.item.BoundFaeKind;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public abstract class FaeDeviceBlockEntity extends BlockEntity {
	private BoundFaeKind faeKind;
	private String faeName = "";
	private boolean removalHandled;

	protected FaeDeviceBlockEntity(final BlockEntityType<?> type, final BlockPos pos, final BlockState state) {
		super(type, pos, state);
	}

	public boolean hasBoundFae() {
		return this.faeKind != null;
	}

	public @Nullable BoundFaeKind getFaeKind() {
		return this.faeKind;
	}

	public String getFaeName() {
		return this.faeName;
	}

	public boolean installFae(final ItemStack stack, final Player player) {
		final BoundFaeKind kind = BoundFaeItem.getKind(stack);
		// Fails on an occupied device or a stack BoundFaeItem does not recognise; in creative mode
		// the stack is not consumed.
		if (hasBoundFae() || kind == null) {
			return false;
		}

		this.faeKind = kind;
		this.faeName = BoundFaeItem.getFaeName(stack);
		if (!player.getAbilities().instabuild) {
			stack.shrink(1);
		}
		setChangedAndSync();
		return true;
	}

	public boolean extractFae(final Player player, final InteractionHand hand, final ItemStack jar) {
		if (!hasBoundFae()) {
			return false;
		}

		// Built before clearFae, which erases the kind and name the stack is made from.
		final ItemStack bound = createBoundFaeStack();
		if (player.getAbilities().instabuild) {
			// Creative players keep the held item and receive the fae in their inventory, dropped
			// at their feet when it is full; others have the held item replaced.
			if (!player.getInventory().add(bound)) {
				player.drop(bound, false);
			}
		} else {
			player.setItemInHand(hand, bound);
		}

		clearFae();
		if (this.level instanceof final ServerLevel serverLevel) {
			serverLevel.playSound(null, this.worldPosition, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 0.8F, 1.2F);
		}

		return true;
	}

	public ItemStack createBoundFaeStack() {
		return this.faeKind == null ? ItemStack.EMPTY : BoundFaeItem.create(this.faeKind, this.faeName);
	}

	public void handleDeviceRemoval(final ServerLevel level) {
		// removalHandled stops a second drop or release if removal handling is reached again for
		// the same instance; loadAdditional resets it.
		if (this.removalHandled || this.faeKind == null) {
			return;
		}

		this.removalHandled = true;
		// One in ten removals shatters the binding instead of dropping the fae.
		if (level.getRandom().nextInt(10) == 0) {
			breakBinding(level);
		} else {
			Containers.dropItemStack(level, this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 0.5,
					this.worldPosition.getZ() + 0.5, createBoundFaeStack());
		}

		// Cleared without marking dirty or syncing, so later reads of this instance see no fae.
		this.faeKind = null;
		this.faeName = "";
	}

	@Override
	public void preRemoveSideEffects(final BlockPos pos, final BlockState state) {
		// Removal effects run only on the server; on the client nothing happens.
		if (this.level instanceof final ServerLevel serverLevel) {
			handleDeviceRemoval(serverLevel);
		}
	}

	private void breakBinding(final ServerLevel level) {
		final BoundFaeKind escapingKind = this.faeKind;
		// The created entity is cast to CuteCritterEntity, so each kind's entity type must produce
		// one; a null result skips the spawn while the effects below still play.
		final CuteCritterEntity escaped = (CuteCritterEntity) escapingKind.entityType().create(level,
				EntitySpawnReason.EVENT);
		if (escaped != null) {
			escaped.snapTo(this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 0.55,
					this.worldPosition.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
			if (!this.faeName.isBlank()) {
				escaped.setCustomName(Component.literal(this.faeName));
			}

			escaped.setInvulnerable(true);
			// Stores the game time 60 ticks from now under this key in the creature's persistent
			// data.
			escaped.getPersistentData().putLong("GhostworksEscapeAt", level.getGameTime() + 60L);
			escaped.setDeltaMovement(0.0D, 0.24D, 0.0D);
			level.addFreshEntity(escaped);
		}

		// color() is unpacked as 0xRRGGBB; for 0x33CC99, red is 51/255 = 0.2, green 204/255 = 0.8
		// and blue 153/255 = 0.6.
		final float red = (escapingKind.color() >> 16 & 255) / 255.0F;
		final float green = (escapingKind.color() >> 8 & 255) / 255.0F;
		final float blue = (escapingKind.color() & 255) / 255.0F;
		level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, red, green, blue),
				this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 0.8, this.worldPosition.getZ() + 0.5, 55,
				0.65D, 0.55D, 0.65D, 0.04D);
		level.playSound(null, this.worldPosition, SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 1.1F, 0.7F);
		level.playSound(null, this.worldPosition, SoundEvents.ALLAY_HURT, SoundSource.HOSTILE, 1.0F, 0.55F);

		// Every living non-spectator player within 6 blocks of the device's block box gets 80
		// ticks of blindness, 160 of poison and a message.
		for (final Player player : level.getEntitiesOfClass(Player.class, new AABB(this.worldPosition).inflate(6.0D),
				player -> player.isAlive() && !player.isSpectator())) {
			player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 80, 0));
			player.addEffect(new MobEffectInstance(MobEffects.POISON, 160, 0));
			player.sendSystemMessage(Component.translatable("message.ghostworks.fae_binding_shattered"));
		}
	}

	private void clearFae() {
		this.faeKind = null;
		this.faeName = "";
		setChangedAndSync();
	}

	protected void setChangedAndSync() {
		setChanged();
		// Only the server sends the block update that delivers the update packet to clients; on
		// the client this only marks the block changed.
		if (this.level != null && !this.level.isClientSide()) {
			this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), 3);
		}
	}

	@Override
	protected void saveAdditional(final ValueOutput output) {
		super.saveAdditional(output);
		if (this.faeKind != null) {
			output.putString("BoundFaeKind", this.faeKind.id());
		}

		// An absent kind and a blank name are omitted, and load reads each back as an empty
		// string.
		if (!this.faeName.isBlank()) {
			output.putString("BoundFaeName", this.faeName);
		}
	}

	@Override
	protected void loadAdditional(final ValueInput input) {
		super.loadAdditional(input);
		this.faeKind = BoundFaeKind.fromId(input.getStringOr("BoundFaeKind", ""));
		this.faeName = input.getStringOr("BoundFaeName", "");
		this.removalHandled = false;
	}

	@Override
	public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
		// Sends the same custom fields that are saved, so clients see the fae kind and name plus
		// subclass data such as relay links.
		return saveCustomOnly(registries);
	}
}
