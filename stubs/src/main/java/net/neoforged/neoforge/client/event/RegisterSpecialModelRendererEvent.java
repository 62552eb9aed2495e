// Stand-in for the loader's event net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent: mods name the codecs of their special
// item model renderers.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

/**
 * The loader's event also implements IModBusEvent; this stub only extends Event.
 */
public class RegisterSpecialModelRendererEvent extends Event {
    private final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked>> codecs;

    public RegisterSpecialModelRendererEvent(Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked>> codecs) {
        this.codecs = codecs;
    }

    public void register(Identifier id, MapCodec<? extends SpecialModelRenderer.Unbaked> codec) {
        if (codecs.putIfAbsent(id, codec) != null) {
            throw new IllegalStateException("Duplicate special model renderer " + id);
        }
    }
}
