// Stand-in for the game's type net.minecraft.world.entity.EntityTypes: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.parrot.Parrot;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.animal.squid.Squid;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.monster.skeleton.Stray;
import net.minecraft.world.entity.monster.skeleton.WitherSkeleton;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;

/**
 * The game's entity types that the mod names, registered in the entity type registry with their default attributes.
 * Kinds the stand-in has no class for are plain monsters, animals or path finding mobs.
 */
public final class EntityTypes {
    public static final EntityType<ItemEntity> ITEM = register("item",
            EntityType.Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F), null);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb",
            EntityType.Builder.<ExperienceOrb>of(ExperienceOrb::new, MobCategory.MISC).sized(0.5F, 0.5F), null);
    public static final EntityType<Arrow> ARROW = register("arrow",
            EntityType.Builder.<Arrow>of(Arrow::new, MobCategory.MISC).sized(0.5F, 0.5F), null);
    public static final EntityType<ThrownSplashPotion> SPLASH_POTION = register("splash_potion",
            EntityType.Builder.<ThrownSplashPotion>of(ThrownSplashPotion::new, MobCategory.MISC).sized(0.25F, 0.25F), null);
    public static final EntityType<Painting> PAINTING = register("painting",
            EntityType.Builder.<Painting>of(Painting::new, MobCategory.MISC).sized(0.5F, 0.5F), null);
    /**
     * The boat is built with AbstractBoat's constructor here, while in the game that class is
     * abstract and the oak boat comes from a concrete boat class.
     */
    public static final EntityType<AbstractBoat> OAK_BOAT = register("oak_boat",
            EntityType.Builder.<AbstractBoat>of(AbstractBoat::new, MobCategory.MISC).sized(1.375F, 0.5625F), null);
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand",
            EntityType.Builder.<ArmorStand>of(ArmorStand::new, MobCategory.MISC).sized(0.5F, 1.975F),
            LivingEntity.createLivingAttributes());
    public static final EntityType<Bee> BEE = register("bee", EntityType.Builder.<Bee>of(Bee::new, MobCategory.CREATURE)
            .sized(0.7F, 0.6F), Animal.createAnimalAttributes().add(Attributes.MAX_HEALTH, 10.0).add(Attributes.FLYING_SPEED, 0.6));
    public static final EntityType<Cow> COW = register("cow", EntityType.Builder.<Cow>of(Cow::new, MobCategory.CREATURE)
            .sized(0.9F, 1.4F), Animal.createAnimalAttributes().add(Attributes.MAX_HEALTH, 10.0).add(Attributes.MOVEMENT_SPEED, 0.2));
    public static final EntityType<Pig> PIG = register("pig", EntityType.Builder.<Pig>of(Pig::new, MobCategory.CREATURE)
            .sized(0.9F, 0.9F), Animal.createAnimalAttributes().add(Attributes.MAX_HEALTH, 10.0).add(Attributes.MOVEMENT_SPEED, 0.25));
    public static final EntityType<Sheep> SHEEP = register("sheep", EntityType.Builder.<Sheep>of(Sheep::new, MobCategory.CREATURE)
            .sized(0.9F, 1.3F), Animal.createAnimalAttributes().add(Attributes.MAX_HEALTH, 8.0).add(Attributes.MOVEMENT_SPEED, 0.23));
    public static final EntityType<Parrot> PARROT = register("parrot", EntityType.Builder.<Parrot>of(Parrot::new, MobCategory.CREATURE)
            .sized(0.5F, 0.9F), Animal.createAnimalAttributes().add(Attributes.MAX_HEALTH, 6.0).add(Attributes.FLYING_SPEED, 0.4));
    public static final EntityType<Wolf> WOLF = register("wolf", EntityType.Builder.<Wolf>of(Wolf::new, MobCategory.CREATURE)
            .sized(0.6F, 0.85F), Animal.createAnimalAttributes().add(Attributes.MAX_HEALTH, 8.0).add(Attributes.ATTACK_DAMAGE, 4.0));
    public static final EntityType<Zombie> ZOMBIE = register("zombie",
            EntityType.Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F), Zombie.createAttributes());
    public static final EntityType<Skeleton> SKELETON = register("skeleton",
            EntityType.Builder.<Skeleton>of(Skeleton::new, MobCategory.MONSTER).sized(0.6F, 1.99F), AbstractSkeleton.createAttributes());
    public static final EntityType<Stray> STRAY = register("stray",
            EntityType.Builder.<Stray>of(Stray::new, MobCategory.MONSTER).sized(0.6F, 1.99F), AbstractSkeleton.createAttributes());
    public static final EntityType<WitherSkeleton> WITHER_SKELETON = register("wither_skeleton",
            EntityType.Builder.<WitherSkeleton>of(WitherSkeleton::new, MobCategory.MONSTER).sized(0.7F, 2.4F).fireImmune(),
            WitherSkeleton.createAttributes());
    public static final EntityType<Spider> SPIDER = register("spider",
            EntityType.Builder.<Spider>of(Spider::new, MobCategory.MONSTER).sized(1.4F, 0.9F), Spider.createAttributes());
    public static final EntityType<Endermite> ENDERMITE = register("endermite",
            EntityType.Builder.<Endermite>of(Endermite::new, MobCategory.MONSTER).sized(0.4F, 0.3F),
            Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 8.0));
    public static final EntityType<Silverfish> SILVERFISH = register("silverfish",
            EntityType.Builder.<Silverfish>of(Silverfish::new, MobCategory.MONSTER).sized(0.4F, 0.3F),
            Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 8.0));
    public static final EntityType<Warden> WARDEN = register("warden",
            EntityType.Builder.<Warden>of(Warden::new, MobCategory.MONSTER).sized(0.9F, 2.9F).fireImmune(),
            Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 500.0).add(Attributes.ATTACK_DAMAGE, 30.0));
    public static final EntityType<WitherBoss> WITHER = register("wither",
            EntityType.Builder.<WitherBoss>of(WitherBoss::new, MobCategory.MONSTER).sized(0.9F, 3.5F).fireImmune(),
            Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 300.0));
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon",
            EntityType.Builder.<EnderDragon>of(EnderDragon::new, MobCategory.MONSTER).sized(16.0F, 8.0F).fireImmune(),
            Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 200.0));

    /**
     * Husks and drowned are plain zombies here, while the game gives each its own class with its
     * own behaviour.
     */
    public static final EntityType<Zombie> HUSK = register("husk",
            EntityType.Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F), Zombie.createAttributes());
    public static final EntityType<Zombie> DROWNED = register("drowned",
            EntityType.Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F), Zombie.createAttributes());
    /**
     * Cave spiders are plain spiders here, while in the game they have their own class, whose bite
     * poisons.
     */
    public static final EntityType<Spider> CAVE_SPIDER = register("cave_spider",
            EntityType.Builder.<Spider>of(Spider::new, MobCategory.MONSTER).sized(0.7F, 0.5F),
            Spider.createAttributes().add(Attributes.MAX_HEALTH, 12.0));
    /**
     * This kind, and each kind below made by monsterType, animalType or mobType, is an anonymous
     * subclass with no behaviour of its own, while in the game each has its own class with its own
     * AI.
     */
    public static final EntityType<Monster> BLAZE = register("blaze", monsterType(0.6F, 1.8F).fireImmune(), monster(20.0, 6.0));
    public static final EntityType<Monster> ENDERMAN = register("enderman", monsterType(0.6F, 2.9F), monster(40.0, 7.0));
    public static final EntityType<Monster> EVOKER = register("evoker", monsterType(0.6F, 1.95F), monster(24.0, 2.0));
    public static final EntityType<Monster> GHAST = register("ghast", monsterType(4.0F, 4.0F).fireImmune(), monster(10.0, 2.0));
    /**
     * The size and health are fixed here, while in the game a magma cube's size level scales its
     * box, its health and its damage.
     */
    public static final EntityType<Monster> MAGMA_CUBE = register("magma_cube", monsterType(0.52F, 0.52F).fireImmune(),
            monster(4.0, 3.0));
    public static final EntityType<Monster> PHANTOM = register("phantom", monsterType(0.9F, 0.5F), monster(20.0, 2.0));
    public static final EntityType<Monster> PIGLIN_BRUTE = register("piglin_brute", monsterType(0.6F, 1.95F), monster(50.0, 7.0));
    public static final EntityType<Monster> RAVAGER = register("ravager", monsterType(1.95F, 2.2F), monster(100.0, 12.0));
    public static final EntityType<Monster> SHULKER = register("shulker", monsterType(1.0F, 1.0F).fireImmune(), monster(30.0, 2.0));
    public static final EntityType<Monster> GUARDIAN = register("guardian", monsterType(0.85F, 0.85F), monster(30.0, 6.0));
    public static final EntityType<Monster> ELDER_GUARDIAN = register("elder_guardian", monsterType(1.9975F, 1.9975F),
            monster(80.0, 8.0));
    public static final EntityType<Animal> AXOLOTL = register("axolotl", animalType(MobCategory.AXOLOTLS, 0.75F, 0.42F),
            animal(14.0));
    public static final EntityType<Animal> FROG = register("frog", animalType(MobCategory.CREATURE, 0.5F, 0.5F), animal(10.0));
    public static final EntityType<Animal> RABBIT = register("rabbit", animalType(MobCategory.CREATURE, 0.49F, 0.6F), animal(3.0));
    /**
     * Glow squids are plain squids here, while in the game they have their own class.
     */
    public static final EntityType<Squid> GLOW_SQUID = register("glow_squid",
            EntityType.Builder.<Squid>of(Squid::new, MobCategory.UNDERGROUND_WATER_CREATURE).sized(0.8F, 0.8F),
            Squid.createAttributes());
    public static final EntityType<PathfinderMob> COD = register("cod", mobType(MobCategory.WATER_AMBIENT, 0.5F, 0.3F), mob(3.0));
    public static final EntityType<PathfinderMob> PUFFERFISH = register("pufferfish",
            mobType(MobCategory.WATER_AMBIENT, 0.7F, 0.7F), mob(3.0));
    public static final EntityType<PathfinderMob> TROPICAL_FISH = register("tropical_fish",
            mobType(MobCategory.WATER_AMBIENT, 0.5F, 0.4F), mob(3.0));
    public static final EntityType<PathfinderMob> BAT = register("bat", mobType(MobCategory.AMBIENT, 0.5F, 0.9F), mob(6.0));
    public static final EntityType<PathfinderMob> IRON_GOLEM = register("iron_golem", mobType(MobCategory.MISC, 1.4F, 2.7F),
            mob(100.0).add(Attributes.ATTACK_DAMAGE, 15.0).add(Attributes.KNOCKBACK_RESISTANCE, 1.0));
    public static final EntityType<Villager> VILLAGER = register("villager",
            EntityType.Builder.<Villager>of(Villager::new, MobCategory.MISC).sized(0.6F, 1.95F),
            mob(20.0).add(Attributes.MOVEMENT_SPEED, 0.5));
    /** The players' type, so a player's type has its id like every other entity's. */
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = Registry.register(
            BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace("player"), net.minecraft.world.entity.player.Player.TYPE);

    private EntityTypes() {
    }

    /** Kinds the stand-in has no class for: a plain monster, animal or path finding mob of that type. */
    private static EntityType.Builder<Monster> monsterType(float width, float height) {
        return EntityType.Builder.<Monster>of((type, level) -> new Monster(type, level) {}, MobCategory.MONSTER)
                .sized(width, height);
    }

    private static EntityType.Builder<Animal> animalType(MobCategory category, float width, float height) {
        return EntityType.Builder.<Animal>of((type, level) -> new Animal(type, level) {}, category).sized(width, height);
    }

    private static EntityType.Builder<PathfinderMob> mobType(MobCategory category, float width, float height) {
        return EntityType.Builder.<PathfinderMob>of((type, level) -> new PathfinderMob(type, level) {}, category)
                .sized(width, height);
    }

    private static AttributeSupplier.Builder monster(double health, double attackDamage) {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, health)
                .add(Attributes.ATTACK_DAMAGE, attackDamage);
    }

    private static AttributeSupplier.Builder animal(double health) {
        return Animal.createAnimalAttributes().add(Attributes.MAX_HEALTH, health);
    }

    private static AttributeSupplier.Builder mob(double health) {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, health);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder,
            AttributeSupplier.Builder attributes) {
        // Putting the attributes into LivingEntity.DEFAULT_ATTRIBUTES on registration belongs only
        // to this stub; in the game, registering a type sets no attributes, which come from a
        // separate table of defaults.
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
        EntityType<T> type = builder.build(key);
        ((MappedRegistry<EntityType<?>>) BuiltInRegistries.ENTITY_TYPE).register(key, type);
        if (attributes != null) {
            LivingEntity.DEFAULT_ATTRIBUTES.put((EntityType<? extends LivingEntity>) type, attributes.build());
        }
        return type;
    }
}
