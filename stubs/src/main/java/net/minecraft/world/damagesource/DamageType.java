// Stand-in for the game's type net.minecraft.world.damagesource.DamageType: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.DataPackFiles;

/** A kind of damage: its message id and the exhaustion it causes. */
public record DamageType(String msgId, float exhaustion) {
    public DamageType(String msgId) {
        this(msgId, 0.1F);
    }

    /** A world's damage type registry: every data/<namespace>/damage_type/*.json on the class path ("message_id", "exhaustion"). */
    public static Registry<DamageType> createRegistry() {
        MappedRegistry<DamageType> registry = new MappedRegistry<>(Registries.DAMAGE_TYPE);
        DataPackFiles.read("damage_type").forEach((id, json) -> {
            JsonObject object = json.getAsJsonObject();
            registry.register(ResourceKey.create(Registries.DAMAGE_TYPE, id), new DamageType(
                    object.get("message_id").getAsString(),
                    object.has("exhaustion") ? object.get("exhaustion").getAsFloat() : 0.1F));
        });
        return registry;
    }
}
