/*
 * Builds damage type keys in the ghostworks namespace and turns them into DamageSource objects by
 * resolving each key against the server level's damage type registry. The constants are created
 * once through key(). The three source overloads differ only in whether a causing entity, or a
 * direct and a causing entity, is attached to the source.
 */
package com.telrenor.ghostworks.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

public final class CursedDamageSources {
    public static final ResourceKey<DamageType> FLESH_ROT = key("flesh_rot");
    public static final ResourceKey<DamageType> BONE_FEVER = key("bone_fever");
    public static final ResourceKey<DamageType> HEMORRHAGE = key("hemorrhage");
    public static final ResourceKey<DamageType> MOONFALL_TORRENT = key("moonfall_torrent");
    public static final ResourceKey<DamageType> CRESCENT_REND = key("crescent_rend");
    public static final ResourceKey<DamageType> COIL_CRUSH = key("coil_crush");
    public static final ResourceKey<DamageType> VENOM_CONSTELLATION = key("venom_constellation");
    public static final ResourceKey<DamageType> UNDERTOW_BOLT = key("undertow_bolt");

    private CursedDamageSources() {
    }

    public static DamageSource source(ServerLevel level, ResourceKey<DamageType> key) {
        // getOrThrow throws when the key has no entry in the level's registry, so each constant
        // needs a matching damage type registered for that level.
        return new DamageSource((Holder<DamageType>) level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(key));
    }

    public static DamageSource source(ServerLevel level, ResourceKey<DamageType> key, Entity causingEntity) {
        return new DamageSource((Holder<DamageType>) level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(key), causingEntity);
    }

    /**
     * The direct entity comes before the causing entity here, the same order the DamageSource
     * constructor takes them.
     */
    public static DamageSource source(ServerLevel level, ResourceKey<DamageType> key, Entity directEntity, Entity causingEntity) {
        return new DamageSource((Holder<DamageType>) level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(key), directEntity, causingEntity);
    }

    /**
     * Every key shares the ghostworks namespace, so key("hemorrhage") names ghostworks:hemorrhage
     * in the damage type registry.
     */
    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("ghostworks", name));
    }
}
