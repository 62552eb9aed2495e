/*
 * Declares registry keys for the custom damage types in the "ghostworks" namespace and builds
 * DamageSource objects from them. Each source overload looks its key up in the level's damage-type
 * registry at call time. The type must therefore be registered by then, or getOrThrow throws. The
 * overloads differ only in which entities they attach: none, a causing entity, or both a direct
 * and a causing entity.
 */
package com.telrenor.ghostworks.effect;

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

    /**
     * The holder is resolved again on every call rather than cached, so the result always follows
     * the registry of the level passed in.
     */
    public static DamageSource source(ServerLevel level, ResourceKey<DamageType> key) {
        return new DamageSource(level.registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(key));
    }

    public static DamageSource source(ServerLevel level, ResourceKey<DamageType> key, Entity causingEntity) {
        return new DamageSource(level.registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(key), causingEntity);
    }

    /**
     * Use this overload when the thing that touches the victim differs from the one responsible
     * for it, such as a projectile and its shooter.
     */
    public static DamageSource source(
            ServerLevel level,
            ResourceKey<DamageType> key,
            Entity directEntity,
            Entity causingEntity) {
        return new DamageSource(level.registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(key), directEntity, causingEntity);
    }

    /**
     * Every key shares the "ghostworks" namespace, so a name passed here must match the path of a
     * damage type defined under that namespace.
     */
    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(
                Registries.DAMAGE_TYPE,
                Identifier.fromNamespaceAndPath("ghostworks", name));
    }
}
