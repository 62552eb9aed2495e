// Stand-in for the game's class net.minecraft.server.Bootstrap: fills the built-in registries with the game's own values, by
// initialising the classes whose constants register themselves. A plain replacement, not the real code.
package net.minecraft.server;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;

public class Bootstrap {
    private static boolean done;

    protected Bootstrap() {}

    /** Registers the game's values once, in registry order (what items use comes before items). */
    public static synchronized void bootStrap() {
        if (done) {
            return;
        }
        done = true;
        for (Class<?> constants : new Class<?>[] {SoundEvents.class, ParticleTypes.class, MobEffects.class, Blocks.class,
                EntityTypes.class, Items.class, Potions.class}) {
            try {
                Class.forName(constants.getName(), true, constants.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
