/*
 * Maps a material index to a texture region and adds boxes with those UVs to cube list builders.
 * The texture is read as a grid of 128-pixel cells, four per row, and every box's UV origin sits 8
 * pixels into its material's cell.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;

final class RegionalBossMaterials {
	/**
	 * The 16 indices fill a 4x4 grid; for example, SOUL = 6 gives u = 2 * 128 + 8 = 264 and v = 1
	 * * 128 + 8 = 136.
	 */
	static final int BASALT = 0, GOLD = 1, LINEN = 2, CLOTH = 3, HIDE = 4, GLYPH = 5,
		SOUL = 6, BONE = 7, DEEP = 8, STONE = 9, CALCITE = 10, BRONZE = 11,
		PRISM = 12, CORAL = 13, GILL = 14, AMBER = 15;

	private RegionalBossMaterials() {
	}

	/**
	 * box starts a new builder for a part's first box, and add chains further boxes onto an
	 * existing builder.
	 */
	static CubeListBuilder box(int material, float x, float y, float z, float dx, float dy, float dz) {
		return add(CubeListBuilder.create(), material, x, y, z, dx, dy, dz);
	}

	/**
	 * grow inflates the box on every side through CubeDeformation, while the UV layout still
	 * follows the uninflated dx, dy and dz.
	 */
	static CubeListBuilder box(
		int material,
		float x,
		float y,
		float z,
		float dx,
		float dy,
		float dz,
		float grow
	) {
		return add(CubeListBuilder.create(), material, x, y, z, dx, dy, dz, grow);
	}

	static CubeListBuilder add(CubeListBuilder builder, int material, float x, float y, float z, float dx, float dy, float dz) {
		return builder.texOffs(material % 4 * 128 + 8, material / 4 * 128 + 8)
			.addBox(x, y, z, dx, dy, dz);
	}

	static CubeListBuilder add(
		CubeListBuilder builder,
		int material,
		float x,
		float y,
		float z,
		float dx,
		float dy,
		float dz,
		float grow
	) {
		return builder.texOffs(material % 4 * 128 + 8, material / 4 * 128 + 8)
			.addBox(x, y, z, dx, dy, dz, new CubeDeformation(grow));
	}
}
