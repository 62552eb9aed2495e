// Stand-in for the game's type net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.npc.wanderingtrader;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

/**
 * The wandering trader: its offers are made by updateTrades the first time they are asked for; a player who
 * interacts starts trading with it (when it has offers), each trade counts a use of the offer; it despawns when its
 * despawn delay runs out while nobody trades.
 */
public class WanderingTrader extends AgeableMob {
    private MerchantOffers offers;
    private Player tradingPlayer;
    private int despawnDelay;
    private int unhappyCounter;
    private BlockPos wanderTarget;

    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(8, new WaterAvoidingRandomStrollGoal(this, 0.35));
        this.goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(10, new RandomLookAroundGoal(this));
    }

    public MerchantOffers getOffers() {
        if (this.offers == null) {
            this.offers = new MerchantOffers();
            if (this.level() instanceof ServerLevel level) {
                this.updateTrades(level);
            }
        }
        return this.offers;
    }

    /** Fills the offers; a plain trader has none of its own. */
    protected void updateTrades(ServerLevel level) {
    }

    public void notifyTrade(MerchantOffer offer) {
        offer.increaseUses();
    }

    public boolean isTrading() {
        return this.tradingPlayer != null;
    }

    public void stopTrading() {
        this.tradingPlayer = null;
    }

    /** The trader leaves by its despawn delay, not for distance. */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    public int getDespawnDelay() {
        return this.despawnDelay;
    }

    public void setDespawnDelay(int despawnDelay) {
        this.despawnDelay = despawnDelay;
    }

    public int getUnhappyCounter() {
        return this.unhappyCounter;
    }

    public void setWanderTarget(BlockPos wanderTarget) {
        this.wanderTarget = wanderTarget;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!this.isAlive() || this.isTrading() || this.isBaby()) {
            return super.mobInteract(player, hand);
        }
        if (this.getOffers().isEmpty()) {
            this.unhappyCounter = 40;
            return InteractionResult.CONSUME;
        }
        this.tradingPlayer = player;
        return InteractionResult.SUCCESS;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.unhappyCounter > 0) {
            this.unhappyCounter--;
        }
        if (this.tradingPlayer != null && (!this.tradingPlayer.isAlive() || this.distanceToSqr(this.tradingPlayer) > 64.0)) {
            this.stopTrading();
        }
        if (!this.level().isClientSide() && this.despawnDelay > 0 && !this.isTrading() && --this.despawnDelay == 0) {
            this.discard();
        }
    }
}
