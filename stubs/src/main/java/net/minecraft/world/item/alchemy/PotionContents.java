// Stand-in for the game's type net.minecraft.world.item.alchemy.PotionContents: the potion a bottle holds (and
// any extra effects).
package net.minecraft.world.item.alchemy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record PotionContents(Optional<Holder<Potion>> potion, Optional<Integer> customColor,
        List<MobEffectInstance> customEffects, Optional<String> customName) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty(), Optional.empty(), List.of(), Optional.empty());
    /** Saves the potion's id (custom effects are not saved). */
    public static final Codec<PotionContents> CODEC = Codec.STRING.comapFlatMap(name -> {
        // Only a potion id string is read, and writing keeps only that id, so the custom color and
        // name are lost as well; the game's codec also reads and writes the full object with those
        // fields.
        Identifier id = Identifier.tryParse(name);
        Optional<Holder.Reference<Potion>> potion = id == null ? Optional.empty() : BuiltInRegistries.POTION.get(id);
        return potion.isEmpty() ? DataResult.error(() -> "Unknown potion " + name)
                : DataResult.success(new PotionContents(potion.get()));
    }, contents -> contents.potion.flatMap(Holder::unwrapKey).map(key -> key.identifier().toString()).orElse(""));

    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion), Optional.empty(), List.of(), Optional.empty());
    }

    public static ItemStack createItemStack(Item item, Holder<Potion> potion) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
        return stack;
    }

    public boolean is(Holder<Potion> other) {
        return potion.isPresent() && (potion.get().equals(other) || potion.get().value() == other.value());
    }

    /** The potion's effects, then the custom ones. */
    public Iterable<MobEffectInstance> getAllEffects() {
        List<MobEffectInstance> all = new ArrayList<>();
        potion.ifPresent(holder -> all.addAll(holder.value().getEffects()));
        all.addAll(customEffects);
        return all;
    }

    public PotionContents withPotion(Holder<Potion> other) {
        return new PotionContents(Optional.of(other), customColor, customEffects, customName);
    }
}
