/*
 * A hostile mob whose variant number sets its stats, XP reward and idle habits, and which can be
 * bound to a home position. On each server tick, after the vanilla tick, a bound minion is
 * discarded once it leaves a box around home. Otherwise, while it has no target, it walks every 80
 * ticks toward a nearby block that its variant treats as a workstation, and variant 2 ages a
 * nearby crop every 100 ticks. Home and territory version are saved and reloaded with the entity,
 * and the version chooses which of two box sizes applies.
 */
package com.telrenor.ghostworks.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.event.EventHooks;

public class HollowbackMinion extends Monster {
    private final int variant;
    protected BlockPos home; // position this minion is bound to
    /**
     * 2 selects the larger territory box and 1 the smaller; saves without this key load as 1.
     */
    private int territoryVersion = 2;

    public HollowbackMinion(EntityType<? extends Monster> type, Level level, int variant) {
        super(type, level);
        this.variant = variant;
        // Variant 1 gives 8 XP and every other variant gives 4.
        this.xpReward = variant == 1 ? 8 : 4;
    }

    public int variant() { return variant; }

    /**
     * Stores an immutable copy so that later changes to a mutable position passed in cannot move
     * home; binding this way uses the larger territory.
     */
    public void bind(BlockPos center) { this.home = center.immutable(); this.territoryVersion = 2; }

    /**
     * Same binding as bind, but with the smaller version-1 territory box.
     */
    public void bindLegacy(BlockPos center) { this.home = center.immutable(); this.territoryVersion = 1; }

    /**
     * Returns false while the minion is unbound, since home is then null.
     */
    public boolean belongsTo(BlockPos center) { return center.equals(home); }

    /**
     * The minion never tramples farmland, whatever the fall distance.
     */
    @Override public boolean canTrample(ServerLevel level, BlockState state, BlockPos pos, double fallDistance) { return false; }

    /**
     * Health is 36 for variant 1, 14 for variant 0 and 22 for any other; speed is 0.32, 0.22 and
     * 0.26 in the same order. Step height 1 lets it walk up full blocks.
     */
    public static AttributeSupplier.Builder attributes(int variant) {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, variant == 1 ? 36.0 : variant == 0 ? 14.0 : 22.0)
                .add(Attributes.MOVEMENT_SPEED, variant == 0 ? 0.32 : variant == 1 ? 0.22 : 0.26)
                .add(Attributes.ATTACK_DAMAGE, variant == 1 ? 6.0 : 3.0)
                .add(Attributes.ARMOR, variant == 1 ? 8.0 : 2.0)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    /**
     * Lower numbers take priority. The melee goal's false flag stops the chase once the target is
     * out of sight. Retaliation also alerts other minions of this class, and the player targeting
     * requires line of sight.
     */
    @Override protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.15, false));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers(HollowbackMinion.class));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override public void tick() {
        super.tick();
        // Unbound minions skip every step below: no territory removal, no work seeking and no crop
        // growth.
        if (!(level() instanceof ServerLevel level) || home == null) return;
        // Minions (except variant 4) that stray outside their territory around home are removed.
        if (variant != 4 && (Math.abs(getX() - home.getX()) > (territoryVersion < 2 ? 47 : 64) || getZ() - home.getZ() < (territoryVersion < 2 ? -40 : -70)
                || getZ() - home.getZ() > (territoryVersion < 2 ? 40 : 56) || getY() < home.getY() - 4 || getY() > home.getY() + (territoryVersion < 2 ? 47 : 120))) {
            // Version 2 allows x within 64 of home, z from 70 below to 56 above, and y from 4
            // below to 120 above; version 1 allows 47, −40..40 and −4..47. For example, a minion
            // 45 blocks toward negative z is removed under version 1 but stays under version 2.
            discard();
            return;
        }
        // Variant 4 never seeks work and is never removed for leaving its territory.
        if (variant != 4 && getTarget() == null && tickCount % 80 == 0) seekWork(level);
        // Variant 2 occasionally advances the growth of a nearby crop.
        if (variant == 2 && getTarget() == null && tickCount % 100 == 0 && EventHooks.canEntityGrief(level, this)) {
            // Picks a random column within 3 blocks in x and z, starting one block below the
            // minion's feet.
            BlockPos crop = blockPosition().offset(random.nextInt(7)-3, -1, random.nextInt(7)-3);
            // Scans that block and the two above it; the first crop not yet at max age grows by
            // one stage, so each attempt changes at most one crop.
            for (int dy = 0; dy < 3; dy++) {
                BlockPos p = crop.above(dy);
                BlockState state = level.getBlockState(p);
                if (state.getBlock() instanceof CropBlock plant && !plant.isMaxAge(state)) {
                    level.setBlockAndUpdate(p, plant.getStateForAge(plant.getAge(state)+1));
                    break;
                }
            }
        }
    }

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Home is written only when bound, so an unbound minion reloads with a null home.
        if (home != null) output.store("HollowbackHome", BlockPos.CODEC, home);
        output.putInt("HollowbackTerritoryVersion", territoryVersion);
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        home = input.read("HollowbackHome", BlockPos.CODEC).orElse(null);
        // A save without the version key reloads with the smaller version-1 box.
        territoryVersion = input.getIntOr("HollowbackTerritoryVersion", 1);
    }

    /**
     * Takes up to 32 random samples within 8 blocks in x and z and one block up or down, skipping
     * unloaded chunks. The first matching block ends the search, even when no path to it is found.
     * Variant 1 and any variant without a case match nothing, so for them the loop runs out.
     */
    private void seekWork(ServerLevel level) {
        for (int i = 0; i < 32; i++) {
            BlockPos p = blockPosition().offset(random.nextInt(17)-8, random.nextInt(3)-1, random.nextInt(17)-8);
            if (!level.hasChunkAt(p)) continue;
            BlockState state = level.getBlockState(p);
            boolean station = switch (variant) {
                case 0 -> state.is(Blocks.BARREL) || state.is(Blocks.COMPOSTER) || state.is(Blocks.CHEST)
                        || state.is(Blocks.FURNACE) || state.is(Blocks.STONECUTTER) || state.is(Blocks.CRAFTING_TABLE);
                case 2 -> state.getBlock() instanceof CropBlock || state.is(Blocks.COMPOSTER);
                case 3 -> state.is(Blocks.BOOKSHELF) || state.is(Blocks.BREWING_STAND) || state.is(Blocks.LECTERN);
                default -> false;
            };
            if (!station) continue;
            // An accuracy of 2 lets the path end within reach of the block instead of on it.
            Path path = getNavigation().createPath(p, 2);
            if (path != null) getNavigation().moveTo(path, 0.65);
            getLookControl().setLookAt(p.getX()+0.5, p.getY()+0.5, p.getZ()+0.5);
            break;
        }
    }

}
