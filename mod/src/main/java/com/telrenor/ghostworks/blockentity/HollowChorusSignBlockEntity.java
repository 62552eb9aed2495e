/*
 * Sign block entity that differs from the base sign only in registering under the hollow chorus
 * sign block entity type.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class HollowChorusSignBlockEntity extends SignBlockEntity {
	public HollowChorusSignBlockEntity(final BlockPos pos, final BlockState state) {
		super(Ghostworks.HOLLOW_CHORUS_SIGN_BE.get(), pos, state);
	}
}
