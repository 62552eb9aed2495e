// Stand-in for the game's type net.minecraft.world.damagesource.DamageTypes: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Keys of the game's own damage types; {@link DamageSources} registers them in a level's damage type registry. */
public final class DamageTypes {
    /**
     * The game's class has no such list; each create call adds its key, so it holds the keys below
     * in declaration order. It must stay above them, as static fields initialise top to bottom and
     * create would otherwise find it null.
     */
    static final List<ResourceKey<DamageType>> ALL = new ArrayList<>();

    /**
     * Only some of the game's damage types are declared; lightning_bolt is not among them.
     */
    public static final ResourceKey<DamageType> IN_FIRE = create("in_fire");
    public static final ResourceKey<DamageType> ON_FIRE = create("on_fire");
    public static final ResourceKey<DamageType> LAVA = create("lava");
    public static final ResourceKey<DamageType> HOT_FLOOR = create("hot_floor");
    public static final ResourceKey<DamageType> IN_WALL = create("in_wall");
    public static final ResourceKey<DamageType> CRAMMING = create("cramming");
    public static final ResourceKey<DamageType> DROWN = create("drown");
    public static final ResourceKey<DamageType> STARVE = create("starve");
    public static final ResourceKey<DamageType> CACTUS = create("cactus");
    public static final ResourceKey<DamageType> FALL = create("fall");
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = create("out_of_world");
    public static final ResourceKey<DamageType> GENERIC = create("generic");
    public static final ResourceKey<DamageType> MAGIC = create("magic");
    public static final ResourceKey<DamageType> WITHER = create("wither");
    public static final ResourceKey<DamageType> DRAGON_BREATH = create("dragon_breath");
    public static final ResourceKey<DamageType> FREEZE = create("freeze");
    public static final ResourceKey<DamageType> STALAGMITE = create("stalagmite");
    public static final ResourceKey<DamageType> FALLING_BLOCK = create("falling_block");
    public static final ResourceKey<DamageType> FALLING_ANVIL = create("falling_anvil");
    public static final ResourceKey<DamageType> FALLING_STALACTITE = create("falling_stalactite");
    public static final ResourceKey<DamageType> SWEET_BERRY_BUSH = create("sweet_berry_bush");
    public static final ResourceKey<DamageType> MOB_ATTACK = create("mob_attack");
    public static final ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = create("mob_attack_no_aggro");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = create("player_attack");
    public static final ResourceKey<DamageType> ARROW = create("arrow");
    public static final ResourceKey<DamageType> TRIDENT = create("trident");
    public static final ResourceKey<DamageType> MOB_PROJECTILE = create("mob_projectile");
    public static final ResourceKey<DamageType> EXPLOSION = create("explosion");
    public static final ResourceKey<DamageType> THORNS = create("thorns");
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = create("indirect_magic");
    public static final ResourceKey<DamageType> OUTSIDE_BORDER = create("outside_border");
    public static final ResourceKey<DamageType> GENERIC_KILL = create("generic_kill");

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> create(String name) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
        ALL.add(key);
        return key;
    }
}
