// Stand-in for the game's type net.minecraft.client.multiplayer.ClientLevel: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The client's copy of a level: a level that says it is client side, with the registries the server sent. It keeps its own
 * blocks; its entities are the server level's (the stand-in copies none). Nothing is drawn: the particles added during the
 * last tick are recorded.
 */
public class ClientLevel extends Level {
    private final Level server;
    private final List<ParticleOptions> particles = new ArrayList<>();

    protected ClientLevel() {
        this(OVERWORLD, null);
    }

    public ClientLevel(ResourceKey<Level> dimension, Level server) {
        super(dimension, true);
        this.server = server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server != null ? server.registryAccess() : super.registryAccess();
    }

    @Override
    public Entity getEntity(int id) {
        return server != null ? server.getEntity(id) : super.getEntity(id);
    }

    /** One client tick of this level. */
    public void tick(BooleanSupplier hasTime) {
        particles.clear();
        tickLevel(hasTime);
    }

    /** As the game's client each tick: blocks picked at random around the player, nearer ones more often, animate. */
    public void animateTick(int x, int y, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < 667; i++) {
            for (int range : new int[] {16, 32}) {
                pos.set(x + random.nextInt(range) - random.nextInt(range), y + random.nextInt(range) - random.nextInt(range),
                        z + random.nextInt(range) - random.nextInt(range));
                BlockState state = getBlockState(pos);
                if (!state.isAir()) state.getBlock().animateTick(state, this, pos.immutable(), random);
            }
        }
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(particle);
    }

    /** The particles added during the last tick. */
    public List<ParticleOptions> particles() {
        return particles;
    }
}
