// Stand-in for the game's type net.minecraft.sounds.SoundEvents (the game's sounds that the mod plays): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.sounds;

import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.animal.chicken.ChickenSoundVariant;
import net.minecraft.world.entity.animal.chicken.ChickenSoundVariants;
import net.minecraft.world.entity.animal.cow.CowSoundVariant;
import net.minecraft.world.entity.animal.cow.CowSoundVariants;
import net.minecraft.world.entity.animal.pig.PigSoundVariant;
import net.minecraft.world.entity.animal.pig.PigSoundVariants;
import net.minecraft.world.entity.animal.wolf.WolfSoundVariant;
import net.minecraft.world.entity.animal.wolf.WolfSoundVariants;

/**
 * Registers each sound into BuiltInRegistries.SOUND_EVENT when the class loads, in field order,
 * under the default namespace. The list is much shorter than the game's class, so a reference to
 * any game sound not named here finds no field.
 */
public class SoundEvents {
    public static final SoundEvent ALLAY_AMBIENT_WITHOUT_ITEM = register("allay_ambient_without_item");
    public static final SoundEvent ALLAY_AMBIENT_WITH_ITEM = register("allay_ambient_with_item");
    public static final SoundEvent ALLAY_DEATH = register("allay_death");
    public static final SoundEvent ALLAY_HURT = register("allay_hurt");
    public static final SoundEvent AMETHYST_BLOCK_BREAK = register("amethyst_block_break");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("amethyst_block_chime");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = register("amethyst_block_resonate");
    public static final SoundEvent AMETHYST_CLUSTER_HIT = register("amethyst_cluster_hit");
    public static final SoundEvent ANVIL_LAND = register("anvil_land");
    public static final SoundEvent ANVIL_USE = register("anvil_use");
    public static final SoundEvent ARROW_SHOOT = register("arrow_shoot");
    public static final SoundEvent AXOLOTL_IDLE_WATER = register("axolotl_idle_water");
    public static final SoundEvent AZALEA_LEAVES_BREAK = register("azalea_leaves_break");
    public static final SoundEvent AZALEA_LEAVES_PLACE = register("azalea_leaves_place");
    public static final SoundEvent AZALEA_LEAVES_STEP = register("azalea_leaves_step");
    public static final SoundEvent BAMBOO_WOOD_BREAK = register("bamboo_wood_break");
    public static final SoundEvent BEACON_ACTIVATE = register("beacon_activate");
    public static final SoundEvent BEACON_POWER_SELECT = register("beacon_power_select");
    public static final SoundEvent BEEHIVE_EXIT = register("beehive_exit");
    public static final SoundEvent BEE_DEATH = register("bee_death");
    public static final SoundEvent BEE_HURT = register("bee_hurt");
    public static final SoundEvent BEE_LOOP = register("bee_loop");
    public static final SoundEvent BEE_LOOP_AGGRESSIVE = register("bee_loop_aggressive");
    public static final SoundEvent BEE_STING = register("bee_sting");
    public static final SoundEvent BELL_BLOCK = register("bell_block");
    public static final SoundEvent BELL_RESONATE = register("bell_resonate");
    public static final SoundEvent BIG_DRIPLEAF_BREAK = register("big_dripleaf_break");
    public static final SoundEvent BLAZE_AMBIENT = register("blaze_ambient");
    public static final SoundEvent BLAZE_SHOOT = register("blaze_shoot");
    public static final SoundEvent BONE_BLOCK_BREAK = register("bone_block_break");
    public static final SoundEvent BONE_BLOCK_PLACE = register("bone_block_place");
    public static final SoundEvent BONE_BLOCK_STEP = register("bone_block_step");
    public static final SoundEvent BONE_MEAL_USE = register("bone_meal_use");
    public static final SoundEvent BOOK_PAGE_TURN = register("book_page_turn");
    public static final SoundEvent BOTTLE_FILL = register("bottle_fill");
    public static final SoundEvent BOTTLE_FILL_DRAGONBREATH = register("bottle_fill_dragonbreath");
    public static final SoundEvent BREWING_STAND_BREW = register("brewing_stand_brew");
    public static final SoundEvent BRUSH_GENERIC = register("brush_generic");
    public static final SoundEvent BRUSH_SAND = register("brush_sand");
    public static final SoundEvent BUBBLE_COLUMN_UPWARDS_AMBIENT = register("bubble_column_upwards_ambient");
    public static final SoundEvent BUCKET_EMPTY_LAVA = register("bucket_empty_lava");
    public static final SoundEvent CHERRY_LEAVES_STEP = register("cherry_leaves_step");
    public static final SoundEvent CHEST_CLOSE = register("chest_close");
    public static final SoundEvent CHEST_OPEN = register("chest_open");
    public static final SoundEvent CHICKEN_EGG = register("chicken_egg");
    public static final SoundEvent CHORUS_FRUIT_TELEPORT = register("chorus_fruit_teleport");
    public static final SoundEvent COBWEB_PLACE = register("cobweb_place");
    public static final SoundEvent CREAKING_AMBIENT = register("creaking_ambient");
    public static final SoundEvent CREAKING_DEATH = register("creaking_death");
    public static final SoundEvent DISPENSER_DISPENSE = register("dispenser_dispense");
    public static final SoundEvent ELDER_GUARDIAN_AMBIENT = register("elder_guardian_ambient");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = register("enchantment_table_use");
    public static final SoundEvent ENDERMAN_AMBIENT = register("enderman_ambient");
    public static final SoundEvent ENDERMAN_DEATH = register("enderman_death");
    public static final SoundEvent ENDERMAN_HURT = register("enderman_hurt");
    public static final SoundEvent ENDERMAN_SCREAM = register("enderman_scream");
    public static final SoundEvent ENDERMAN_STARE = register("enderman_stare");
    public static final SoundEvent ENDERMAN_TELEPORT = register("enderman_teleport");
    public static final SoundEvent ENDER_DRAGON_FLAP = register("ender_dragon_flap");
    public static final SoundEvent ENDER_DRAGON_GROWL = register("ender_dragon_growl");
    public static final SoundEvent ENDER_DRAGON_HURT = register("ender_dragon_hurt");
    public static final SoundEvent ENDER_DRAGON_SHOOT = register("ender_dragon_shoot");
    public static final SoundEvent ENDER_PEARL_THROW = register("ender_pearl_throw");
    public static final SoundEvent END_PORTAL_SPAWN = register("end_portal_spawn");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = register("experience_orb_pickup");
    public static final SoundEvent FIRECHARGE_USE = register("firecharge_use");
    public static final SoundEvent FIRE_AMBIENT = register("fire_ambient");
    public static final SoundEvent FIRE_EXTINGUISH = register("fire_extinguish");
    public static final SoundEvent FOX_AMBIENT = register("fox_ambient");
    public static final SoundEvent FOX_DEATH = register("fox_death");
    public static final SoundEvent FOX_HURT = register("fox_hurt");
    public static final SoundEvent FROG_AMBIENT = register("frog_ambient");
    public static final SoundEvent FURNACE_FIRE_CRACKLE = register("furnace_fire_crackle");
    public static final SoundEvent GENERIC_SPLASH = register("generic_splash");
    public static final SoundEvent GLASS_BREAK = register("glass_break");
    public static final SoundEvent GLASS_HIT = register("glass_hit");
    public static final SoundEvent GRINDSTONE_USE = register("grindstone_use");
    public static final SoundEvent GUARDIAN_ATTACK = register("guardian_attack");
    public static final SoundEvent GUARDIAN_HURT = register("guardian_hurt");
    public static final SoundEvent HUSK_AMBIENT = register("husk_ambient");
    public static final SoundEvent IRON_GOLEM_ATTACK = register("iron_golem_attack");
    public static final SoundEvent IRON_GOLEM_REPAIR = register("iron_golem_repair");
    public static final SoundEvent IRON_GOLEM_STEP = register("iron_golem_step");
    public static final SoundEvent ITEM_PICKUP = register("item_pickup");
    public static final SoundEvent LLAMA_SPIT = register("llama_spit");
    public static final SoundEvent LODESTONE_COMPASS_LOCK = register("lodestone_compass_lock");
    public static final SoundEvent PANDA_AMBIENT = register("panda_ambient");
    public static final SoundEvent PANDA_BITE = register("panda_bite");
    public static final SoundEvent PANDA_DEATH = register("panda_death");
    public static final SoundEvent PARROT_AMBIENT = register("parrot_ambient");
    public static final SoundEvent PARROT_DEATH = register("parrot_death");
    public static final SoundEvent PARROT_HURT = register("parrot_hurt");
    public static final SoundEvent PHANTOM_AMBIENT = register("phantom_ambient");
    public static final SoundEvent PHANTOM_BITE = register("phantom_bite");
    public static final SoundEvent PHANTOM_FLAP = register("phantom_flap");
    public static final SoundEvent PIGLIN_AMBIENT = register("piglin_ambient");
    public static final SoundEvent PIGLIN_ANGRY = register("piglin_angry");
    public static final SoundEvent PIGLIN_CELEBRATE = register("piglin_celebrate");
    public static final SoundEvent PIGLIN_DEATH = register("piglin_death");
    public static final SoundEvent PIGLIN_HURT = register("piglin_hurt");
    public static final SoundEvent PISTON_CONTRACT = register("piston_contract");
    public static final SoundEvent PISTON_EXTEND = register("piston_extend");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("player_attack_sweep");
    public static final SoundEvent PLAYER_LEVELUP = register("player_levelup");
    public static final SoundEvent PLAYER_SPLASH = register("player_splash");
    public static final SoundEvent POWDER_SNOW_BREAK = register("powder_snow_break");
    public static final SoundEvent RAVAGER_AMBIENT = register("ravager_ambient");
    public static final SoundEvent RAVAGER_ROAR = register("ravager_roar");
    public static final SoundEvent RESPAWN_ANCHOR_AMBIENT = register("respawn_anchor_ambient");
    public static final SoundEvent RESPAWN_ANCHOR_CHARGE = register("respawn_anchor_charge");
    public static final SoundEvent ROOTED_DIRT_BREAK = register("rooted_dirt_break");
    public static final SoundEvent SCULK_BLOCK_BREAK = register("sculk_block_break");
    public static final SoundEvent SCULK_BLOCK_SPREAD = register("sculk_block_spread");
    public static final SoundEvent SCULK_SHRIEKER_SHRIEK = register("sculk_shrieker_shriek");
    public static final SoundEvent SILVERFISH_AMBIENT = register("silverfish_ambient");
    public static final SoundEvent SILVERFISH_DEATH = register("silverfish_death");
    public static final SoundEvent SILVERFISH_HURT = register("silverfish_hurt");
    public static final SoundEvent SKELETON_AMBIENT = register("skeleton_ambient");
    public static final SoundEvent SKELETON_DEATH = register("skeleton_death");
    public static final SoundEvent SKELETON_HORSE_DEATH = register("skeleton_horse_death");
    public static final SoundEvent SKELETON_HURT = register("skeleton_hurt");
    public static final SoundEvent SKELETON_SHOOT = register("skeleton_shoot");
    public static final SoundEvent SLIME_DEATH_SMALL = register("slime_death_small");
    public static final SoundEvent SLIME_HURT_SMALL = register("slime_hurt_small");
    public static final SoundEvent SLIME_SQUISH_SMALL = register("slime_squish_small");
    public static final SoundEvent SOUL_SAND_BREAK = register("soul_sand_break");
    public static final SoundEvent SOUL_SAND_PLACE = register("soul_sand_place");
    public static final SoundEvent SPIDER_AMBIENT = register("spider_ambient");
    public static final SoundEvent SPIDER_HURT = register("spider_hurt");
    public static final SoundEvent SPLASH_POTION_THROW = register("splash_potion_throw");
    public static final SoundEvent SPORE_BLOSSOM_BREAK = register("spore_blossom_break");
    public static final SoundEvent STONE_BREAK = register("stone_break");
    public static final SoundEvent STONE_HIT = register("stone_hit");
    public static final SoundEvent STRAY_AMBIENT = register("stray_ambient");
    public static final SoundEvent SWEET_BERRY_BUSH_BREAK = register("sweet_berry_bush_break");
    public static final SoundEvent TRIDENT_HIT = register("trident_hit");
    public static final SoundEvent TRIDENT_RETURN = register("trident_return");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = register("ui_toast_challenge_complete");
    public static final SoundEvent VILLAGER_AMBIENT = register("villager_ambient");
    public static final SoundEvent VILLAGER_CELEBRATE = register("villager_celebrate");
    public static final SoundEvent VILLAGER_DEATH = register("villager_death");
    public static final SoundEvent VILLAGER_HURT = register("villager_hurt");
    public static final SoundEvent VILLAGER_NO = register("villager_no");
    public static final SoundEvent VILLAGER_YES = register("villager_yes");
    public static final SoundEvent VINE_PLACE = register("vine_place");
    public static final SoundEvent WANDERING_TRADER_AMBIENT = register("wandering_trader_ambient");
    public static final SoundEvent WANDERING_TRADER_DEATH = register("wandering_trader_death");
    public static final SoundEvent WANDERING_TRADER_HURT = register("wandering_trader_hurt");
    public static final SoundEvent WARDEN_DEATH = register("warden_death");
    public static final SoundEvent WARDEN_HEARTBEAT = register("warden_heartbeat");
    public static final SoundEvent WARDEN_HURT = register("warden_hurt");
    public static final SoundEvent WARDEN_ROAR = register("warden_roar");
    public static final SoundEvent WITCH_CELEBRATE = register("witch_celebrate");
    public static final SoundEvent WITHER_AMBIENT = register("wither_ambient");
    public static final SoundEvent WITHER_DEATH = register("wither_death");
    public static final SoundEvent WITHER_HURT = register("wither_hurt");
    public static final SoundEvent WITHER_SHOOT = register("wither_shoot");
    public static final SoundEvent WITHER_SKELETON_AMBIENT = register("wither_skeleton_ambient");
    public static final SoundEvent WITHER_SKELETON_HURT = register("wither_skeleton_hurt");
    public static final SoundEvent WITHER_SPAWN = register("wither_spawn");
    public static final SoundEvent WOODEN_DOOR_CLOSE = register("wooden_door_close");
    public static final SoundEvent WOODEN_DOOR_OPEN = register("wooden_door_open");
    public static final SoundEvent WOOD_BREAK = register("wood_break");
    public static final SoundEvent WOOD_HIT = register("wood_hit");
    public static final SoundEvent ZOMBIE_AMBIENT = register("zombie_ambient");
    public static final SoundEvent ZOMBIE_ATTACK_IRON_DOOR = register("zombie_attack_iron_door");
    public static final SoundEvent ZOMBIE_DEATH = register("zombie_death");
    public static final SoundEvent ZOMBIE_HURT = register("zombie_hurt");
    public static final SoundEvent ZOMBIE_STEP = register("zombie_step");
    public static final SoundEvent ZOMBIE_VILLAGER_AMBIENT = register("zombie_villager_ambient");
    public static final SoundEvent ZOMBIE_VILLAGER_CONVERTED = register("zombie_villager_converted");
    public static final SoundEvent ZOMBIE_VILLAGER_CURE = register("zombie_villager_cure");
    public static final SoundEvent ZOMBIE_VILLAGER_DEATH = register("zombie_villager_death");
    public static final SoundEvent ZOMBIE_VILLAGER_HURT = register("zombie_villager_hurt");
    public static final SoundEvent ZOMBIFIED_PIGLIN_ANGRY = register("zombified_piglin_angry");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_DIAMOND = registerForHolder("armor_equip_diamond");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_GENERIC = registerForHolder("armor_equip_generic");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_NETHERITE = registerForHolder("armor_equip_netherite");
    public static final Holder.Reference<SoundEvent> CAT_PURR_BABY = registerForHolder("cat_purr_baby");
    public static final Holder.Reference<SoundEvent> GENERIC_EAT = registerForHolder("generic_eat");
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = registerForHolder("generic_explode");
    public static final Holder.Reference<SoundEvent> ITEM_BREAK = registerForHolder("item_break");
    public static final Holder.Reference<SoundEvent> RESPAWN_ANCHOR_DEPLETE = registerForHolder("respawn_anchor_deplete");
    public static final Holder.Reference<SoundEvent> SHIELD_BLOCK = registerForHolder("shield_block");
    public static final Holder.Reference<SoundEvent> SOUL_ESCAPE = registerForHolder("soul_escape");
    public static final Holder.Reference<SoundEvent> SPEAR_ATTACK = registerForHolder("spear_attack");
    public static final Holder.Reference<SoundEvent> SPEAR_HIT = registerForHolder("spear_hit");
    public static final Holder.Reference<SoundEvent> SPEAR_USE = registerForHolder("spear_use");
    public static final Holder.Reference<SoundEvent> TRIDENT_THROW = registerForHolder("trident_throw");

    /**
     * Each of these four maps holds only the CLASSIC set, while the game's maps hold one for every
     * SoundSet value; so here a lookup of any other set answers null.
     */
    public static final Map<ChickenSoundVariants.SoundSet, ChickenSoundVariant> CHICKEN_SOUNDS = Map.of(
            ChickenSoundVariants.SoundSet.CLASSIC, new ChickenSoundVariant(new ChickenSoundVariant.ChickenSoundSet(
                    registerForHolder("chicken_ambient"), registerForHolder("chicken_hurt"), registerForHolder("chicken_death"))));
    public static final Map<CowSoundVariants.SoundSet, CowSoundVariant> COW_SOUNDS = Map.of(
            CowSoundVariants.SoundSet.CLASSIC, new CowSoundVariant(
                    registerForHolder("cow_ambient"), registerForHolder("cow_hurt"), registerForHolder("cow_death")));
    public static final Map<PigSoundVariants.SoundSet, PigSoundVariant> PIG_SOUNDS = Map.of(
            PigSoundVariants.SoundSet.CLASSIC, new PigSoundVariant(new PigSoundVariant.PigSoundSet(
                    registerForHolder("pig_ambient"), registerForHolder("pig_hurt"), registerForHolder("pig_death"))));
    public static final Map<WolfSoundVariants.SoundSet, WolfSoundVariant> WOLF_SOUNDS = Map.of(
            WolfSoundVariants.SoundSet.CLASSIC, new WolfSoundVariant(new WolfSoundVariant.WolfSoundSet(
                    registerForHolder("wolf_ambient"), registerForHolder("wolf_death"), registerForHolder("wolf_growl"),
                    registerForHolder("wolf_hurt"), registerForHolder("wolf_pant"))));

    protected SoundEvents() {}

    /** Registered in the sound event registry. */
    private static SoundEvent register(String path) {
        Identifier id = Identifier.withDefaultNamespace(path);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    private static Holder.Reference<SoundEvent> registerForHolder(String path) {
        Identifier id = Identifier.withDefaultNamespace(path);
        return ((MappedRegistry<SoundEvent>) BuiltInRegistries.SOUND_EVENT)
                .register(ResourceKey.create(Registries.SOUND_EVENT, id), SoundEvent.createVariableRangeEvent(id));
    }
}
