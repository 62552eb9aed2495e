package com.telrenor.ghostworks.staff;

import com.telrenor.ghostworks.Ghostworks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * The Cursed Heart staff. Left click casts the selected spell (StaffCasting); right click opens its fuel menu. The
 * staff keeps its selected spell and its nine stacks of Cursed Carbon in its own custom data, so both travel with
 * the stack.
 */
public class CursedHeartStaffItem extends Item {
    private static final String SPELL = "StaffSpell";
    private static final String FUEL = "StaffFuel";

    public CursedHeartStaffItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The fuel menu binds to the main hand's staff only.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (player instanceof ServerPlayer server && server.getMainHandItem().is(this)) {
            initialize(server.getMainHandItem(), server);
            server.openMenu(new SimpleMenuProvider((id, inventory, owner) -> new CursedHeartStaffMenu(id, inventory),
                    Component.translatable("item.ghostworks.cursed_heart_staff")));
            StaffStatusPayload.sync(server);
        }
        return InteractionResult.SUCCESS;
    }

    /** A new staff starts on the first spell its holder has unlocked, or on Blue Fire. */
    public static void initialize(ItemStack staff, ServerPlayer player) {
        if (data(staff).contains(SPELL)) return;
        StaffSpell first = StaffSpell.BLUE_FIRE;
        for (StaffSpell spell : StaffSpell.values()) {
            if (StaffProgress.unlocked(player, spell)) {
                first = spell;
                break;
            }
        }
        select(staff, first);
    }

    public static StaffSpell selected(ItemStack staff) {
        String id = data(staff).getStringOr(SPELL, "");
        return id.isEmpty() ? StaffSpell.BLUE_FIRE : StaffSpell.byId(id);
    }

    public static void select(ItemStack staff, StaffSpell spell) {
        CustomData.update(DataComponents.CUSTOM_DATA, staff, tag -> tag.putString(SPELL, spell.id));
    }

    /** The nine fuel stacks, empty ones included. */
    public static List<ItemStack> fuels(ItemStack staff) {
        List<ItemStack> fuels = new ArrayList<>();
        ListTag saved = data(staff).getList(FUEL).orElseGet(ListTag::new);
        for (int i = 0; i < StaffSpell.FUEL_SLOTS; i++) {
            Tag tag = i < saved.size() ? saved.get(i) : null;
            fuels.add(tag instanceof CompoundTag stack && !stack.isEmpty()
                    ? ItemStack.CODEC.parse(NbtOps.INSTANCE, stack).result().orElse(ItemStack.EMPTY) : ItemStack.EMPTY);
        }
        return fuels;
    }

    public static void setFuels(ItemStack staff, List<ItemStack> fuels) {
        ListTag saved = new ListTag();
        for (int i = 0; i < StaffSpell.FUEL_SLOTS; i++) {
            ItemStack stack = i < fuels.size() ? fuels.get(i) : ItemStack.EMPTY;
            saved.add(stack.isEmpty() ? new CompoundTag() : ItemStack.CODEC.encodeStart(NbtOps.INSTANCE, stack).getOrThrow());
        }
        CustomData.update(DataComponents.CUSTOM_DATA, staff, tag -> tag.put(FUEL, saved));
    }

    /** The first fuel stack. */
    public static ItemStack fuel(ItemStack staff) {
        return fuels(staff).getFirst();
    }

    /** Replaces the whole reservoir with this one stack in the first slot. */
    public static void fuel(ItemStack staff, ItemStack fuel) {
        List<ItemStack> fuels = new ArrayList<>();
        fuels.add(fuel.copy());
        setFuels(staff, fuels);
    }

    public static int fuelCount(ItemStack staff) {
        return fuels(staff).stream().filter(CursedHeartStaffItem::isFuel).mapToInt(ItemStack::getCount).sum();
    }

    public static boolean isFuel(ItemStack stack) {
        return stack.is(Ghostworks.CURSED_CARBON.get());
    }

    /** Takes the amount from the slots in order, or nothing at all when the reservoir holds less. */
    public static boolean consumeFuel(ItemStack staff, int amount) {
        if (fuelCount(staff) < amount) return false;
        List<ItemStack> fuels = fuels(staff);
        for (ItemStack stack : fuels) {
            if (amount <= 0) break;
            if (!isFuel(stack)) continue;
            int taken = Math.min(amount, stack.getCount());
            stack.shrink(taken);
            amount -= taken;
        }
        setFuels(staff, fuels);
        return true;
    }

    private static CompoundTag data(ItemStack staff) {
        return staff.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }
}
