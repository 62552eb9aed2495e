// Stand-in for the game's type net.minecraft.world.entity.ai.attributes.Attributes: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

/** The attributes the mod reads or sets, with their usual defaults and bounds. */
public class Attributes {
    public static final Holder<Attribute> ARMOR = register(0.0, 0.0, 30.0);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = register(0.0, 0.0, 20.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = register(2.0, 0.0, 2048.0);
    public static final Holder<Attribute> ATTACK_KNOCKBACK = register(0.0, 0.0, 5.0);
    public static final Holder<Attribute> ATTACK_SPEED = register(4.0, 0.0, 1024.0);
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = register(3.0, 0.0, 64.0);
    public static final Holder<Attribute> FLYING_SPEED = register(0.4, 0.0, 1024.0);
    public static final Holder<Attribute> FOLLOW_RANGE = register(32.0, 0.0, 2048.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register(0.0, 0.0, 1.0);
    public static final Holder<Attribute> MAX_HEALTH = register(20.0, 1.0, 1024.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = register(0.7, 0.0, 1024.0);
    public static final Holder<Attribute> SPAWN_REINFORCEMENTS_CHANCE = register(0.0, 0.0, 1.0);
    public static final Holder<Attribute> STEP_HEIGHT = register(0.6, 0.0, 10.0);

    private static Holder<Attribute> register(double defaultValue, double min, double max) {
        return Holder.direct(new Attribute(defaultValue, min, max));
    }
}
