/*
 * Registers four lost-soul entity variants with spawn eggs and decides when to spawn them near a
 * player. tick acts only on every 20th tick of the player's tickCount and counts down a delay kept
 * in the player's persistent data. When the delay runs out it calls trySpawn. trySpawn rechecks
 * eligibility and the per-player and per-level caps, rolls a variant and searches for a free,
 * visible spot around the player. Eligibility depends on the curse pressure reading exceeding
 * 8500.
 */
package com.telrenor.ghostworks;

import com.telrenor.ghostworks.entity.LostSoulEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class LostSouls{public static final String[] NAMES={"lost_soul_wanderer","lost_soul_veiled","lost_soul_fractured","lost_soul_mourner"};private static final DeferredRegister<EntityType<?>> ENTITIES=DeferredRegister.create(Registries.ENTITY_TYPE,"ghostworks");private static final DeferredRegister.Items ITEMS=DeferredRegister.createItems("ghostworks");
 /**
  * DELAY is the persistent-data key for the countdown, counted in 20-tick checks. PLAYER_CAP
  * limits live souls bound to one player and LEVEL_CAP all live souls in the level. trySpawn
  * counts both by scanning every entity in the level, so a player who already owns 2 souls gets no
  * more.
  */
 public static final List<DeferredHolder<EntityType<?>,EntityType<LostSoulEntity>>> TYPES=List.of(type(0),type(1),type(2),type(3)); public static final List<DeferredItem<SpawnEggItem>> EGGS=List.of(egg(0),egg(1),egg(2),egg(3)); private static final String DELAY="ghostworks:lost_soul_spawn_delay"; public static final int PLAYER_CAP=2,LEVEL_CAP=24; private LostSouls(){}
 /**
  * Souls use a 0.8 by 2 hitbox, send position updates every 2 ticks, are not saved with the chunk
  * because of noSave, and are fire immune. Each factory passes its variant index to
  * LostSoulEntity.
  */
 private static DeferredHolder<EntityType<?>,EntityType<LostSoulEntity>> type(int v){return ENTITIES.register(NAMES[v],()->EntityType.Builder.of((type,level)->new LostSoulEntity(type,level,v),MobCategory.MONSTER).sized(.8F,2F).eyeHeight(1.65F).clientTrackingRange(8).updateInterval(2).noSave().notInPeaceful().fireImmune().build(ResourceKey.create(Registries.ENTITY_TYPE,Identifier.fromNamespaceAndPath("ghostworks",NAMES[v]))));} private static DeferredItem<SpawnEggItem> egg(int v){return ITEMS.register(NAMES[v]+"_spawn_egg",key->new SpawnEggItem(new Item.Properties().setId(ResourceKey.create(Registries.ITEM,key)).spawnEgg(TYPES.get(v).get())));} public static void register(IEventBus bus){ENTITIES.register(bus);ITEMS.register(bus);bus.addListener(LostSouls::attributes);bus.addListener(LostSouls::creative);}
 private static void attributes(EntityAttributeCreationEvent event){for(DeferredHolder<EntityType<?>,EntityType<LostSoulEntity>> type:TYPES)event.put(type.get(),LostSoulEntity.createAttributes().build());} private static void creative(BuildCreativeModeTabContentsEvent event){if(event.getTabKey().equals(CreativeModeTabs.SPAWN_EGGS))for(DeferredItem<SpawnEggItem> egg:EGGS)event.accept(egg.get());}
 /**
  * Thresholds are strict, so a pressure of exactly 8500 is not visible and exactly 9000 does not
  * hunt. eligible also excludes dead, spectating and instabuild players and peaceful difficulty.
  */
 public static boolean visibleAt(int pressure){return pressure>8500;} public static boolean huntsAt(int pressure){return pressure>9000;} public static boolean eligible(Player player){return player.isAlive()&&!player.isSpectator()&&!player.getAbilities().instabuild&&player.level().getDifficulty()!=Difficulty.PEACEFUL&&visibleAt(CursePressure.pressure(player));}
 /**
  * An ineligible check resets the countdown to 20. Otherwise the stored value, 20 if absent, drops
  * by one and is clamped at 0, so from 20 the attempt comes on the 20th eligible check, 400 ticks
  * later. The countdown then restarts at 25 to 45 whether trySpawn succeeds or not. In trySpawn,
  * rolls 0-3, 4-6, 7-8 and 9 give variants 0, 1, 3 and 2, which is 40, 30, 20 and 10 percent.
  */
 public static void tick(ServerPlayer player){if(player.tickCount%20!=0)return;if(!eligible(player)){player.getPersistentData().putInt(DELAY,20);return;} int delay=player.getPersistentData().getIntOr(DELAY,20)-1; player.getPersistentData().putInt(DELAY,Math.max(0,delay)); if(delay>0)return; player.getPersistentData().putInt(DELAY,25+player.getRandom().nextInt(21)); trySpawn(player);}
 // Picks a weighted variant and tries up to 12 spots 12-22 blocks away that the player can see
 public static boolean trySpawn(ServerPlayer player){if(!eligible(player))return false;ServerLevel level=player.level();int owned=0,total=0;for(Entity entity:level.getAllEntities())if(entity instanceof LostSoulEntity soul&&soul.isAlive()){total++;if(soul.belongsTo(player))owned++;}if(owned>=PLAYER_CAP||total>=LEVEL_CAP)return false;int roll=player.getRandom().nextInt(10);int v=roll<4?0:roll<7?1:roll<9?3:2;for(int attempt=0;attempt<12;attempt++){double angle=player.getRandom().nextDouble()*Math.PI*2;double distance=12+player.getRandom().nextInt(11);Vec3 position=player.position().add(Math.cos(angle)*distance,player.getRandom().nextInt(5)-1,Math.sin(angle)*distance);BlockPos below=BlockPos.containing(position);if(!level.hasChunkAt(below)||!level.getWorldBorder().isWithinBounds(below))continue;if(level.clip(new ClipContext(player.getEyePosition(),position.add(0,1,0),ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,player)).getType()!=HitResult.Type.MISS)continue;LostSoulEntity soul=TYPES.get(v).get().create(level,EntitySpawnReason.EVENT);if(soul==null)return false;soul.snapTo(position.x,position.y,position.z,0,0);if(!level.noCollision(soul)||level.containsAnyLiquid(soul.getBoundingBox())){soul.discard();continue;}soul.bind(player);if(level.addFreshEntity(soul))return true;soul.discard();}return false;}
}
