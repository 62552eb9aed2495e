/*
 * Runs the thrown spear item through a game test from start to finish. run forces the chunks
 * around a distant origin and waits two ticks; runLoaded then builds a floor, arms a player and
 * works through these cases in turn: charging, cooldown, save and load, return, hitting and
 * chilling, being stopped by a wall, a creative owner, a full inventory and owner death. It ends
 * by killing the boss and counting its drops. Each spawned entity goes into a cleanup list, so the
 * finally block can undo everything even when a check fails.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.BoneCarversTomb;
import com.telrenor.ghostworks.entity.BoneCarverEntity;
import com.telrenor.ghostworks.entity.CarversLastSpikeEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class CarversLastSpikeChecks {
    /**
     * Throws instead of returning false, so the first failed condition ends runLoaded at once and
     * control falls straight into its finally block.
     */
    private static void check(GameTestHelper h, boolean yes, String why) {
        if (!yes) throw h.assertionException(why);
    }

    static void run(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        // The origin sits 4500 blocks out on X and Z from the test's own position, so the chunks
        // there are not loaded by the test structure and must be forced.
        BlockPos origin = h.absolutePos(new BlockPos(4500, 110, 4500));
        ArrayList<ChunkPos> forced = new ArrayList<>();
        // Because + and - bind tighter than >>, each bound is the block coordinate ±32 shifted
        // down to a chunk coordinate. For example, an x of 4500 gives chunks 4468>>4=279 through
        // 4532>>4=283.
        for (int x = origin.getX() - 32 >> 4; x <= origin.getX() + 32 >> 4; x++) for (int z = origin.getZ() - 32 >> 4; z <= origin.getZ() + 32 >> 4; z++) {
            // Only chunks whose forced state actually changed are recorded, so the finally block
            // releases only those and leaves already-forced chunks alone.
            if (level.setChunkForced(x, z, true)) forced.add(new ChunkPos(x, z));
            level.getChunk(x, z);
        }
        h.runAfterDelay(2, () -> runLoaded(h, origin, forced));
    }

    private static void runLoaded(GameTestHelper h, BlockPos origin, ArrayList<ChunkPos> forced) {
        ServerLevel level = h.getLevel();
        ArrayList<Entity> cleanup = new ArrayList<>();
        ServerPlayer player = HollowbackGameTests.player(h, origin);
        try {
            // Clears a corridor 7 wide, 27 long and 6 high toward +Z over a deepslate floor at y
            // -1. The player faces +Z (yaw 0), and flag 2 sends the change to clients.
            for (int x = -3; x <= 3; x++) for (int z = -2; z <= 24; z++) for (int y = -1; y <= 5; y++) level.setBlock(origin.offset(x, y, z), (y == -1 ? Blocks.DEEPSLATE : Blocks.AIR).defaultBlockState(), 2);
            player.setPos(Vec3.atBottomCenterOf(origin)); player.setYRot(0); player.setXRot(0);
            ItemStack stack = BoneCarversTomb.LAST_SPIKE.get().getDefaultInstance();
            stack.set(DataComponents.CUSTOM_NAME, Component.literal("Returned intact"));
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
            var item = BoneCarversTomb.LAST_SPIKE.get();
            // The last argument is the remaining use time, so the two calls differ by 21 ticks of
            // charge. The shorter one must fail and leave the single stack untouched.
            check(h,!item.releaseUsing(stack,level,player,71991)&&stack.getCount()==1,"Early release must not throw or consume");
            check(h,item.releaseUsing(stack,level,player,71970),"Fully charged throw failed");
            // Inflating the one-block origin box by 35 covers the whole corridor. This box is
            // reused for every later entity and drop search.
            var area = new AABB(origin).inflate(35); var shots=level.getEntitiesOfClass(CarversLastSpikeEntity.class,area); cleanup.addAll(shots);
            // The cooldown is queried with a fresh default stack, which shows it is tied to the
            // item and not to the stack that was thrown.
            check(h,shots.size()==1&&stack.isEmpty()&&player.getCooldowns().isOnCooldown(item.getDefaultInstance()),"Throw must transfer exactly one item and start the shared item cooldown; shots="+shots.size()+", stack="+stack.getCount()+", cooldown="+player.getCooldowns().isOnCooldown(item.getDefaultInstance()));
            var shot = shots.getFirst();
            check(h,shot.charged()&&shot.getPickupItemStackOrigin().getDamageValue()==3,"Charged throw needs durability cost");
            // A brand-new stack of the same item still has to be refused while the cooldown runs.
            check(h,!item.releaseUsing(item.getDefaultInstance(),level,player,71970),"Swapping spears must not bypass cooldown");

            // Saves the shot and loads it into a new, unspawned entity. The carried stacks must
            // match in item and components, so the custom name and the damage of 3 must survive.
            var data=TagValueOutput.createWithContext(ProblemReporter.DISCARDING,level.registryAccess()); shot.saveWithoutId(data);
            var restored=BoneCarversTomb.LAST_SPIKE_ENTITY.get().create(level, EntitySpawnReason.EVENT); cleanup.add(restored);
            restored.load(TagValueInput.create(ProblemReporter.DISCARDING,level.registryAccess(),data.buildResult()));
            check(h,restored.charged()&&ItemStack.isSameItemSameComponents(restored.getPickupItemStackOrigin(),shot.getPickupItemStackOrigin()),"Projectile save/load must retain charge, name and durability");
            restored.discard();

            // The 100-tick cap keeps a shot that never resolves from hanging the test. count sums
            // the spear across every inventory slot.
            for(int i=0;i<100&&!shot.isRemoved();i++)shot.tick(); check(h,shot.isRemoved()&&count(player,item)==1,"Missed throw must return exactly one spear");
            // Touching the already-removed shot again must not add a second spear.
            shot.playerTouch(player); check(h,count(player,item)==1,"Repeated pickup must not duplicate the spear");

            // Without AI or gravity, and with 100 health, the pig stays at z+5 in the spear's path
            // and survives the hit.
            Pig pig=EntityTypes.PIG.create(level, EntitySpawnReason.EVENT); cleanup.add(pig); pig.setNoAi(true); pig.setNoGravity(true);
            pig.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100); pig.setHealth(100); pig.setPos(Vec3.atBottomCenterOf(origin.offset(0,0,5))); level.addFreshEntity(pig);
            var impact=new CarversLastSpikeEntity(level,player,item.getDefaultInstance(),true); cleanup.add(impact);
            // The spear starts at z+2, half a block up, and flies along +Z at speed 1 with no
            // spread, so it reaches the pig well within the eight ticks allowed.
            impact.setPos(Vec3.atBottomCenterOf(origin.offset(0,0,2)).add(0,.5,0)); impact.shoot(0,0,1,1,0); level.addFreshEntity(impact);
            for(int i=0;i<8&&!impact.returning();i++)impact.tick();
            check(h,impact.returning()&&pig.getHealth()<100&&pig.hasEffect(BoneCarversTomb.SHIVERING),"Charged spear must hit once, chill and return");
            // Records the freeze ticks and effect duration so the direct second applyChill can be
            // shown to change neither.
            int freeze=pig.getTicksFrozen(); int time=pig.getEffect(BoneCarversTomb.SHIVERING).getDuration(); CarversLastSpikeEntity.applyChill(level,pig);
            check(h,pig.getTicksFrozen()==freeze&&pig.getEffect(BoneCarversTomb.SHIVERING).getDuration()==time,"Repeated chill must not stack or extend the effect");
            // Removing the effect does not reset the per-target chill cooldown, so this call must
            // add nothing back.
            pig.removeEffect(BoneCarversTomb.SHIVERING); CarversLastSpikeEntity.applyChill(level,pig);
            check(h,!pig.hasEffect(BoneCarversTomb.SHIVERING),"Target chill cooldown must prevent immediate reapplication");
            impact.discard();

            var wall=new CarversLastSpikeEntity(level,player,item.getDefaultInstance(),false); cleanup.add(wall);
            // The stone block at z+3 sits between the uncharged spear at z+2 and the pig at z+5.
            wall.setPos(Vec3.atBottomCenterOf(origin.offset(0,0,2)).add(0,.5,0)); wall.shoot(0,0,1,1,0); level.setBlock(origin.offset(0,0,3),Blocks.STONE.defaultBlockState(),2);
            level.addFreshEntity(wall); float beforeWall=pig.getHealth(); for(int i=0;i<5&&!wall.returning();i++)wall.tick();
            check(h,wall.returning()&&pig.getHealth()==beforeWall,"A wall must stop the outgoing spear");
            wall.discard();

            var creative=h.makeMockPlayer(GameType.CREATIVE); creative.setPos(player.position()); GameType.CREATIVE.updatePlayerAbilities(creative.getAbilities());
            var free=new CarversLastSpikeEntity(level,creative,item.getDefaultInstance(),true); cleanup.add(free); free.setPos(creative.position());
            for(int i=0;i<30&&!free.isRemoved();i++)free.tick(); check(h,free.isRemoved()&&count(creative,item)==0,"Creative projectile must not return a free item; removed="+free.isRemoved()+", count="+count(creative,item));

            // Filling slots 0 to 35 with full stone stacks leaves the returning spear nowhere to
            // go.
            for(int i=0;i<36;i++)player.getInventory().setItem(i,new ItemStack(Items.STONE,64));
            var full=new CarversLastSpikeEntity(level,player,item.getDefaultInstance(),true); cleanup.add(full); full.setPos(player.getEyePosition());
            for(int i=0;i<30&&!full.isRemoved();i++)full.tick(); check(h,full.isRemoved(),"Full inventory return must resolve to a drop");
            var drops=level.getEntitiesOfClass(ItemEntity.class,area,e->e.getItem().is(item)); cleanup.addAll(drops);
            check(h,drops.size()==1,"Full inventory must create exactly one recoverable spear"); drops.forEach(Entity::discard);

            // A single tick with the owner at zero health must remove the spear and drop it.
            var dead=new CarversLastSpikeEntity(level,player,item.getDefaultInstance(),true); cleanup.add(dead); dead.setPos(player.position()); player.setHealth(0); dead.tick();
            drops=level.getEntitiesOfClass(ItemEntity.class,area,e->e.getItem().is(item)); cleanup.addAll(drops);
            check(h,dead.isRemoved()&&drops.size()==1,"Owner death must leave a recoverable spear"); drops.forEach(Entity::discard);

            BoneCarverEntity boss=BoneCarversTomb.BOSS.get().create(level,EntitySpawnReason.EVENT); cleanup.add(boss); boss.setNoAi(true);
            // The kill is applied directly; the drops are summed by stack count across all item
            // entities in the area.
            boss.setPos(Vec3.atBottomCenterOf(origin.offset(2,0,10))); level.addFreshEntity(boss); boss.hurtServer(level,level.damageSources().genericKill(),10000);
            var loot=level.getEntitiesOfClass(ItemEntity.class,area); cleanup.addAll(loot);
            int spears=loot.stream().filter(e->e.getItem().is(item)).mapToInt(e->e.getItem().getCount()).sum();
            int marrow=loot.stream().filter(e->e.getItem().is(BoneCarversTomb.FROZEN_MARROW.get())).mapToInt(e->e.getItem().getCount()).sum();
            check(h,spears==1&&marrow>=3&&marrow<=5,"Boss must drop one spear and 3-5 marrow; got "+spears+" / "+marrow);
            h.succeed();
        } finally {
            // Runs whether the test passed or failed: it discards entities, removes the player and
            // releases only the chunks this test forced.
            cleanup.forEach(Entity::discard); level.getServer().getPlayerList().remove(player); forced.forEach(c->level.setChunkForced(c.x(),c.z(),false));
        }
    }

    /**
     * Walks every slot in the container, including armour and offhand, and adds up the counts of
     * matching stacks.
     */
    private static int count(Player player, Item item) { int n=0; for(int i=0;i<player.getInventory().getContainerSize();i++){var s=player.getInventory().getItem(i);if(s.is(item))n+=s.getCount();} return n; }
}
