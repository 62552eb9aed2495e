/*
 * Keeps a world-wide registry of named lantern waypoints, saved through a codec, and runs timed
 * teleports between them. A player configures a lantern to register or rename it, createOpenData
 * lists the lanterns that player may see, and beginTeleport checks costs and queues a
 * PendingTeleport keyed by player UUID. On each overworld tick, tickLevel passes due entries to
 * completeTeleport, which checks everything again, moves the player, then takes hunger and wand
 * fuel and applies strain or curse effects. The lantern list is shared state and is saved. Pending
 * teleports live only in memory and are not part of CODEC.
 */
package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.block.FaeLanternBlock;
import com.telrenor.ghostworks.item.SoulWandItem;
import com.telrenor.ghostworks.menu.SoulLanternMenu;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.Vec3;

public final class SoulLanternData extends SavedData {
    public static final int MAX_NAME_LENGTH = 32;
    /**
     * Distances in blocks. At or below MIN_DISTANCE the delay, strain and bypass fuel stay at
     * their minimums, at or above MAX_DISTANCE they hit their maximums, and they scale linearly in
     * between.
     */
    private static final int MIN_DISTANCE = 100;
    private static final int MAX_DISTANCE = 10_000;
    /**
     * Delays and durations are in game ticks, 20 per second, so the delay spans 1 to 5 seconds and
     * the maximum strain is 3 minutes.
     */
    private static final int MIN_TRAVEL_DELAY_TICKS = 20;
    private static final int MAX_TRAVEL_DELAY_TICKS = 100;
    private static final int MAX_SOUL_STRAIN_TICKS = 3_600;
    private static final int TRAVEL_CURSE_TICKS = 600;
    /**
     * UUIDs are saved as their string form, and UUID.fromString rejects a malformed string while
     * decoding.
     */
    private static final Codec<UUID> UUID_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);

    /**
     * A registered lantern, found by dimension and block position or by its random id. createdAt
     * is wall-clock milliseconds and only breaks ties between equal names when sorting.
     */
    public record SoulLantern(UUID id, UUID ownerId, Identifier dimension, BlockPos position,
            String name, boolean isPublic, long createdAt) {
        /**
         * "public" and "created_at" may be missing from saved data and then decode as false and 0.
         */
        public static final Codec<SoulLantern> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                UUID_CODEC.fieldOf("id").forGetter(SoulLantern::id),
                UUID_CODEC.fieldOf("owner").forGetter(SoulLantern::ownerId),
                Identifier.CODEC.fieldOf("dimension").forGetter(SoulLantern::dimension),
                BlockPos.CODEC.fieldOf("position").forGetter(SoulLantern::position),
                Codec.STRING.fieldOf("name").forGetter(SoulLantern::name),
                Codec.BOOL.optionalFieldOf("public", false).forGetter(SoulLantern::isPublic),
                Codec.LONG.optionalFieldOf("created_at", 0L).forGetter(SoulLantern::createdAt)
        ).apply(instance, SoulLantern::new));

        /**
         * The owner always sees their own lanterns, and anyone sees a public one.
         */
        public boolean visibleTo(UUID playerId) {
            return isPublic || ownerId.equals(playerId);
        }

        /**
         * Keeps id, owner, place and creation time, so a renamed lantern keeps its identity and
         * its sort tie-breaker.
         */
        public SoulLantern configured(String newName, boolean newPublic) {
            return new SoulLantern(id, ownerId, dimension, position, newName, newPublic, createdAt);
        }
    }

    /**
     * The saved form is one "lanterns" list, and an absent list decodes as empty. Encoding copies
     * the live list so the codec never holds the mutable field.
     */
    public static final Codec<SoulLanternData> CODEC = SoulLantern.CODEC.listOf()
            .optionalFieldOf("lanterns", List.of())
            .xmap(SoulLanternData::new, data -> new ArrayList<>(data.lanterns))
            .codec();

    /**
     * The no-argument constructor makes the fresh, empty instance when no saved file exists yet.
     */
    public static final SavedDataType<SoulLanternData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ghostworks", "soul_lanterns"),
            SoulLanternData::new,
            CODEC);

    /**
     * Mutable list of all lanterns in every dimension. Lookups scan it linearly, and any change
     * must be followed by setDirty() so it gets saved.
     */
    private final List<SoulLantern> lanterns;
    /**
     * At most one entry per player, and a new beginTeleport replaces an older one. These entries
     * are never saved.
     */
    private final Map<UUID, PendingTeleport> pendingTeleports = new HashMap<>();

    /**
     * Snapshot taken when channeling starts. completeTeleport checks it again against the live
     * state once readyAt (overworld game time) passes.
     */
    private record PendingTeleport(Identifier sourceDimension, BlockPos sourcePosition, UUID destinationId,
            long readyAt, InteractionHand hand, BypassFuel bypassFuel, int bypassFuelCost) {}

    private enum BypassFuel {
        NONE,
        PIXIE_DUST,
        CURSED_CARBON
    }

    public SoulLanternData() {
        this.lanterns = new ArrayList<>();
    }

    private SoulLanternData(List<SoulLantern> lanterns) {
        this.lanterns = new ArrayList<>(lanterns);
    }

    /**
     * Always stored in the overworld's data storage, so every dimension shares one instance and
     * one lantern list.
     */
    public static SoulLanternData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public Optional<SoulLantern> findAt(Identifier dimension, BlockPos position) {
        return lanterns.stream()
                .filter(lantern -> lantern.dimension().equals(dimension) && lantern.position().equals(position))
                .findFirst();
    }

    /**
     * An unregistered position passes, which lets a player open and configure a lantern that has
     * no entry yet.
     */
    public boolean canUseSource(ServerPlayer player, BlockPos position) {
        SoulLantern lantern = findAt(player.level().dimension().identifier(), position).orElse(null);
        return lantern == null || lantern.visibleTo(player.getUUID());
    }

    /**
     * Builds the menu payload. Destinations are the visible lanterns minus the source itself,
     * sorted by name ignoring case and then by creation time, and capped at 256 entries. Each one
     * carries its hunger cost from this source.
     */
    public SoulLanternMenu.OpenData createOpenData(ServerPlayer player, BlockPos sourcePos) {
        Identifier sourceDimension = player.level().dimension().identifier();
        SoulLantern source = findAt(sourceDimension, sourcePos).orElse(null);
        boolean sourceOwner = source != null && source.ownerId().equals(player.getUUID());
        List<SoulLanternMenu.Destination> destinations = lanterns.stream()
                .filter(lantern -> lantern.visibleTo(player.getUUID()))
                .filter(lantern -> source == null || !lantern.id().equals(source.id()))
                .sorted(Comparator.comparing(SoulLantern::name, String.CASE_INSENSITIVE_ORDER)
                        .thenComparingLong(SoulLantern::createdAt))
                .limit(256L)
                .map(lantern -> new SoulLanternMenu.Destination(
                        lantern.id(),
                        lantern.name(),
                        lantern.dimension(),
                        lantern.position(),
                        lantern.isPublic(),
                        lantern.ownerId().equals(player.getUUID()),
                        hungerCost(sourceDimension, sourcePos, lantern.dimension(), lantern.position())))
                .toList();
        // An unregistered source shows as inactive, with a default name built from its coordinates
        // and marked private.
        return new SoulLanternMenu.OpenData(sourceDimension, sourcePos.immutable(), source != null, sourceOwner,
                source == null ? defaultName(sourcePos) : source.name(), source != null && source.isPublic(),
                destinations);
    }

    /**
     * Checks in order: source reach and wand, name, ownership. The first failing check decides the
     * result, so a bad name is reported before NOT_OWNER.
     */
    public ConfigureResult configure(ServerPlayer player, BlockPos position, String requestedName, boolean isPublic) {
        if (!isValidSource(player, position)) return ConfigureResult.INVALID;
        String name = sanitizeName(requestedName);
        if (name == null) return ConfigureResult.INVALID_NAME;
        Identifier dimension = player.level().dimension().identifier();
        SoulLantern existing = findAt(dimension, position).orElse(null);
        if (existing != null && !existing.ownerId().equals(player.getUUID())) return ConfigureResult.NOT_OWNER;

        if (existing == null) {
            // A new lantern gets a random id and belongs to the configuring player.
            lanterns.add(new SoulLantern(UUID.randomUUID(), player.getUUID(), dimension, position.immutable(), name, isPublic, System.currentTimeMillis()));
        } else {
            // indexOf matches by record equality, and existing came from this list, so the index
            // is found and the entry is replaced in place.
            int index = lanterns.indexOf(existing);
            lanterns.set(index, existing.configured(name, isPublic));
        }
        setDirty();
        // Awakening plays its effects whether the lantern was just created or only renamed.
        awaken(player.level(), position);
        return existing == null ? ConfigureResult.ACTIVATED : ConfigureResult.UPDATED;
    }

    /**
     * Adds a public lantern with no player as configuring owner. Does nothing if the chunk is
     * unloaded, the block is not a lantern, or the spot is already registered, so repeated calls
     * do not add duplicates.
     */
    public void registerSanctuary(ServerLevel level, BlockPos position, String name) {
        if (!level.hasChunkAt(position) || !level.getBlockState(position).is(Ghostworks.FAE_LANTERN.get())
                || findAt(level.dimension().identifier(), position).isPresent()) return;
        // The label is the name followed by "x,z". If that fails sanitizeName (blank or over 32
        // characters), the raw name is used as given.
        String label = sanitizeName(name + " " + position.getX() + "," + position.getZ());
        if (label == null) label = name;
        lanterns.add(new SoulLantern(UUID.randomUUID(), new UUID(0L, 0L), level.dimension().identifier(), position.immutable(), label, true, System.currentTimeMillis()));
        setDirty();
    }

    /**
     * Checks the teleport up front without charging anything. A failure returns a specific result
     * and queues nothing, while success queues a PendingTeleport and returns CHANNELING.
     */
    public TeleportResult beginTeleport(ServerPlayer player, InteractionHand hand, BlockPos sourcePos, UUID destinationId) {
        Identifier sourceDimension = player.level().dimension().identifier();
        SoulLantern source = findAt(sourceDimension, sourcePos).orElse(null);
        if (source == null || !source.visibleTo(player.getUUID()) || !isValidSource(player, sourcePos))
            return TeleportResult.INVALID_SOURCE;

        // The destination is looked up by id, not position, so it may be in any dimension.
        SoulLantern destination = lanterns.stream().filter(lantern -> lantern.id().equals(destinationId)).findFirst().orElse(null);
        if (destination == null || !destination.visibleTo(player.getUUID())) return TeleportResult.NOT_VISIBLE;

        ResourceKey<Level> dimensionKey = ResourceKey.create(Registries.DIMENSION, destination.dimension());
        ServerLevel targetLevel = player.level().getServer().getLevel(dimensionKey);
        if (targetLevel == null) return TeleportResult.INVALID_DESTINATION;
        // Loads the destination chunk so the block check below reads the real block instead of an
        // unloaded default.
        targetLevel.getChunkAt(destination.position());
        if (!targetLevel.getBlockState(destination.position()).is(Ghostworks.FAE_LANTERN.get())) {
            // A record whose block is gone is removed on the spot and saved, so it stops appearing
            // in menus.
            lanterns.remove(destination);
            setDirty();
            return TeleportResult.INVALID_DESTINATION;
        }
        BlockPos arrival = findArrival(targetLevel, destination.position());
        if (arrival == null) return TeleportResult.BLOCKED;

        int cost = hungerCost(sourceDimension, sourcePos, destination.dimension(), destination.position());
        // Creative players (instabuild) skip the hunger check here and every fuel and strain
        // charge later.
        if (!player.getAbilities().instabuild && player.getFoodData().getFoodLevel() < cost) return TeleportResult.HUNGRY;

        // Only a player still under Soul Strain needs bypass fuel, and the cost scales with
        // distance. Pixie dust in the wand is tried before cursed carbon.
        BypassFuel bypassFuel = BypassFuel.NONE;
        int fuelCost = 0;
        MobEffectInstance strain = player.getEffect(Ghostworks.SOUL_STRAIN);
        if (!player.getAbilities().instabuild && strain != null) {
            fuelCost = bypassFuelCost(sourceDimension, sourcePos, destination.dimension(), destination.position());
            ItemStack wandFuel = SoulWandItem.getFuel(player.getItemInHand(hand));
            if (wandFuel.is(Ghostworks.PIXIE_DUST_ITEM.get()) && wandFuel.getCount() >= fuelCost) bypassFuel = BypassFuel.PIXIE_DUST;
            else if (wandFuel.is(Ghostworks.CURSED_CARBON.get()) && wandFuel.getCount() >= fuelCost) bypassFuel = BypassFuel.CURSED_CARBON;
            else {
                // The remaining strain is rounded up to whole seconds, for example 1801 ticks
                // becomes 91 seconds, and the message also names the fuel needed.
                player.sendSystemMessage(Component.translatable("message.ghostworks.soul_lantern_strained", (int) Math.ceil(strain.getDuration() / 20.0), fuelCost));
                return TeleportResult.STRAINED;
            }
        }

        int delay = travelDelayTicks(sourceDimension, sourcePos, destination.dimension(), destination.position());
        // readyAt uses overworld game time, since tickPendingTeleports compares it against that
        // same clock.
        long readyAt = player.level().getServer().overworld().getGameTime() + delay;
        pendingTeleports.put(player.getUUID(), new PendingTeleport(sourceDimension, sourcePos.immutable(), destinationId, readyAt, hand, bypassFuel, fuelCost));
        // Closes the menu so the player cannot start another selection while channeling.
        player.closeContainer();
        playChannelStart(player.level(), sourcePos);
        // The delay is shown in seconds with one decimal and a fixed locale, for example 60 ticks
        // shows as "3.0".
        player.sendSystemMessage(Component.translatable("message.ghostworks.soul_lantern_channeling", String.format(Locale.ROOT, "%.1f", delay / 20.0)));
        return TeleportResult.CHANNELING;
    }

    /**
     * Runs once the delay is up. Anything could have changed while channeling, so every check from
     * beginTeleport runs again, and the player must still be in the source dimension, within
     * reach, and holding the wand in the same hand.
     */
    private TeleportResult completeTeleport(ServerPlayer player, PendingTeleport pending) {
        if (!player.isAlive() || !player.level().dimension().identifier().equals(pending.sourceDimension())
                || !isValidSource(player, pending.sourcePosition()) || !player.getItemInHand(pending.hand()).is(Ghostworks.SOUL_WAND.get()))
            return TeleportResult.INTERRUPTED;

        Identifier sourceDimension = pending.sourceDimension();
        BlockPos sourcePos = pending.sourcePosition();
        SoulLantern source = findAt(sourceDimension, sourcePos).orElse(null);
        if (source == null || !source.visibleTo(player.getUUID())) return TeleportResult.INTERRUPTED;

        SoulLantern destination = lanterns.stream().filter(lantern -> lantern.id().equals(pending.destinationId())).findFirst().orElse(null);
        if (destination == null || !destination.visibleTo(player.getUUID())) return TeleportResult.NOT_VISIBLE;

        ResourceKey<Level> dimensionKey = ResourceKey.create(Registries.DIMENSION, destination.dimension());
        ServerLevel targetLevel = player.level().getServer().getLevel(dimensionKey);
        if (targetLevel == null) return TeleportResult.INVALID_DESTINATION;
        targetLevel.getChunkAt(destination.position());
        if (!targetLevel.getBlockState(destination.position()).is(Ghostworks.FAE_LANTERN.get())) {
            lanterns.remove(destination);
            setDirty();
            return TeleportResult.INVALID_DESTINATION;
        }
        BlockPos arrival = findArrival(targetLevel, destination.position());
        if (arrival == null) return TeleportResult.BLOCKED;

        int cost = hungerCost(sourceDimension, sourcePos, destination.dimension(), destination.position());
        if (!player.getAbilities().instabuild && player.getFoodData().getFoodLevel() < cost) return TeleportResult.HUNGRY;
        // The fuel type chosen at the start must still be in the wand, in at least the quoted
        // amount. Swapping fuel while channeling returns FUEL_CHANGED instead of silently using
        // the other kind.
        if (!player.getAbilities().instabuild && pending.bypassFuel() != BypassFuel.NONE) {
            ItemStack wandFuel = SoulWandItem.getFuel(player.getItemInHand(pending.hand()));
            boolean validFuel = pending.bypassFuel() == BypassFuel.PIXIE_DUST
                    ? wandFuel.is(Ghostworks.PIXIE_DUST_ITEM.get())
                    : wandFuel.is(Ghostworks.CURSED_CARBON.get());
            if (!validFuel || wandFuel.getCount() < pending.bypassFuelCost()) return TeleportResult.FUEL_CHANGED;
        }

        // The origin is captured before teleporting so the departure effects play where the player
        // stood.
        ServerLevel originLevel = player.level();
        Vec3 origin = player.position();
        player.closeContainer();
        // Arrival is centred on the block in x and z, and the player keeps the current rotation.
        boolean moved = player.teleportTo(targetLevel, arrival.getX() + 0.5, arrival.getY(),
                arrival.getZ() + 0.5, Set.of(), player.getYRot(), player.getXRot(), true);
        if (!moved) return TeleportResult.INVALID_DESTINATION;
        // Costs are only taken after a successful move, so a failed teleport charges nothing.
        if (!player.getAbilities().instabuild) {
            int remainingFood = Math.max(0, player.getFoodData().getFoodLevel() - cost);
            player.getFoodData().setFoodLevel(remainingFood);
            // Saturation is capped at the new food level. For example, food 12 with saturation 12
            // becomes 2 and 2 after a cost of 10.
            player.getFoodData().setSaturation(Math.min(player.getFoodData().getSaturationLevel(), remainingFood));
            if (pending.bypassFuel() != BypassFuel.NONE) {
                boolean pixieDust = pending.bypassFuel() == BypassFuel.PIXIE_DUST;
                SoulWandItem.consumeFuel(player.getItemInHand(pending.hand()), pixieDust, pending.bypassFuelCost());
                // Only cursed carbon as bypass fuel adds the travel curse, while pixie dust has no
                // extra effect.
                if (!pixieDust) applyTravelCurse(player);
            }
        }
        // Strain comes from this trip's distance and only replaces a shorter remaining strain.
        applySoulStrain(player, sourceDimension, sourcePos, destination.dimension(), destination.position());
        playDeparture(originLevel, origin);
        playArrival(targetLevel, destination.position());
        return TeleportResult.SUCCESS;
    }

    /**
     * Called for each level. Pending teleports are only processed on the overworld tick, so they
     * run once per server tick and use the same clock as readyAt.
     */
    public void tickLevel(ServerLevel level) {
        if (level.dimension() == Level.OVERWORLD && !pendingTeleports.isEmpty()) tickPendingTeleports(level);

        // Every 200 ticks of this level's time, drops this dimension's lanterns whose block is
        // gone. Lanterns in unloaded chunks are kept because hasChunkAt fails for them.
        if (level.getGameTime() % 200L != 0L || lanterns.isEmpty()) return;
        Identifier dimension = level.dimension().identifier();
        boolean removed = lanterns.removeIf(lantern -> lantern.dimension().equals(dimension)
                && level.hasChunkAt(lantern.position())
                && !level.getBlockState(lantern.position()).is(Ghostworks.FAE_LANTERN.get()));
        if (removed) setDirty();
    }

    private void tickPendingTeleports(ServerLevel overworld) {
        long gameTime = overworld.getGameTime();
        // An explicit iterator lets due entries be removed while iterating. An entry is removed
        // before completion runs, so it is tried once and a failure is not retried.
        for (var iterator = pendingTeleports.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<UUID, PendingTeleport> entry = iterator.next();
            PendingTeleport pending = entry.getValue();
            if (gameTime < pending.readyAt()) continue;
            iterator.remove();

            ServerPlayer player = overworld.getServer().getPlayerList().getPlayer(entry.getKey());
            // A player who logged out during the delay is dropped without any message.
            if (player == null) continue;
            player.sendSystemMessage(completeTeleport(player, pending).message());
        }
    }

    /**
     * Returns a fixed 10 food points whatever the endpoints, which is why callers can pass any
     * pair.
     */
    public static int hungerCost(Identifier sourceDimension, BlockPos source, Identifier targetDimension, BlockPos target) {
        return 10;
    }

    /**
     * Different dimensions always take the full 100 ticks. Same dimension at 5050 blocks gives 20
     * + ceil(4950 * 80 / 9900) = 20 + 40 = 60 ticks, and 101 blocks gives 21 ticks because of
     * rounding up.
     */
    public static int travelDelayTicks(Identifier sourceDimension, BlockPos source, Identifier targetDimension, BlockPos target) {
        if (!sourceDimension.equals(targetDimension)) return MAX_TRAVEL_DELAY_TICKS;
        double distance = Math.sqrt(source.distSqr(target));
        if (distance <= MIN_DISTANCE) return MIN_TRAVEL_DELAY_TICKS;
        if (distance >= MAX_DISTANCE) return MAX_TRAVEL_DELAY_TICKS;
        return MIN_TRAVEL_DELAY_TICKS + (int) Math.ceil((distance - MIN_DISTANCE)
                * (MAX_TRAVEL_DELAY_TICKS - MIN_TRAVEL_DELAY_TICKS) / (MAX_DISTANCE - MIN_DISTANCE));
    }

    /**
     * No strain within 100 blocks. At 5050 blocks the strain is ceil(4950 * 3600 / 9900) = 1800
     * ticks, and crossing dimensions gives the full 3600.
     */
    public static int soulStrainTicks(Identifier sourceDimension, BlockPos source, Identifier targetDimension, BlockPos target) {
        if (!sourceDimension.equals(targetDimension)) return MAX_SOUL_STRAIN_TICKS;
        double distance = Math.sqrt(source.distSqr(target));
        if (distance <= MIN_DISTANCE) return 0;
        if (distance >= MAX_DISTANCE) return MAX_SOUL_STRAIN_TICKS;
        return (int) Math.ceil((distance - MIN_DISTANCE) * MAX_SOUL_STRAIN_TICKS / (MAX_DISTANCE - MIN_DISTANCE));
    }

    /**
     * Ranges from 1 to 8 items. At 5050 blocks the cost is 1 + ceil(4950 * 7 / 9900) = 1 +
     * ceil(3.5) = 5, and crossing dimensions costs 8.
     */
    public static int bypassFuelCost(Identifier sourceDimension, BlockPos source, Identifier targetDimension, BlockPos target) {
        if (!sourceDimension.equals(targetDimension)) return 8;
        double distance = Math.sqrt(source.distSqr(target));
        if (distance <= MIN_DISTANCE) return 1;
        if (distance >= MAX_DISTANCE) return 8;
        return 1 + (int) Math.ceil((distance - MIN_DISTANCE) * 7 / (MAX_DISTANCE - MIN_DISTANCE));
    }

    private static void applySoulStrain(ServerPlayer player, Identifier sourceDimension, BlockPos source,
            Identifier targetDimension, BlockPos target) {
        if (player.getAbilities().instabuild) return;
        int duration = soulStrainTicks(sourceDimension, source, targetDimension, target);
        if (duration <= 0) return;
        MobEffectInstance existing = player.getEffect(Ghostworks.SOUL_STRAIN);
        // A longer strain already running is kept, so a short hop never shortens it.
        if (existing == null || existing.getDuration() < duration)
            player.addEffect(new MobEffectInstance(Ghostworks.SOUL_STRAIN, duration, 0, false, true, true));
    }

    /**
     * Each cursed-carbon trip raises the curse level by one, up to amplifier 2, and resets it to
     * 600 ticks. The chance of a hostile spawn grows with the level: 5%, then 10%, then 15%. Only
     * the top level spawns a voidstalker instead of an enderman.
     */
    private static void applyTravelCurse(ServerPlayer player) {
        MobEffectInstance existing = player.getEffect(Ghostworks.TRAVEL_CURSE);
        int amplifier = existing == null ? 0 : Math.min(2, existing.getAmplifier() + 1);
        player.addEffect(new MobEffectInstance(Ghostworks.TRAVEL_CURSE, TRAVEL_CURSE_TICKS, amplifier, false, true, true));
        float roll = player.getRandom().nextFloat();
        if (amplifier == 0) {
            if (roll < 0.05F) spawnTravelThreat(player, false);
        } else if (amplifier == 1) {
            if (roll < 0.1F) spawnTravelThreat(player, false);
        } else if (roll < 0.15F) spawnTravelThreat(player, true);
    }

    /**
     * The spawn may silently fail at several points: no open spot, no entity created, a collision,
     * or the level refusing the entity. In each case nothing more happens.
     */
    private static void spawnTravelThreat(ServerPlayer player, boolean voidstalker) {
        ServerLevel level = player.level();
        BlockPos spawnPos = findThreatSpawn(level, player.blockPosition());
        if (spawnPos == null) return;
        Monster threat = voidstalker
                ? Ghostworks.VOIDSTALKER.get().create(level, EntitySpawnReason.EVENT)
                : EntityTypes.ENDERMAN.create(level, EntitySpawnReason.EVENT);
        if (threat == null) return;
        threat.snapTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5,
                player.getRandom().nextFloat() * 360F, 0F);
        // The target is set before the entity is added, so it starts hostile toward the cursed
        // player.
        threat.setTarget(player);
        if (!level.noCollision(threat) || !level.addFreshEntity(threat)) return;
        if (voidstalker) {
            // Picks one of five message variants, numbered 1 to 5, which go only to the player.
            int message = 1 + player.getRandom().nextInt(5);
            player.sendSystemMessage(Component.translatable("message.ghostworks.travel_curse_voidstalker_" + message)
                    .withStyle(ChatFormatting.DARK_PURPLE));
        }
    }

    /**
     * Makes up to 32 random tries. Each picks a column 8 to 16 blocks away on both x and z, with
     * ±3 jitter, then scans from 6 above to 10 below the player for a sturdy floor inside the
     * world border with four collision-free blocks above it. Returns null if no try succeeds.
     */
    private static BlockPos findThreatSpawn(ServerLevel level, BlockPos origin) {
        for (int attempt = 0; attempt < 32; attempt++) {
            int distance = 8 + level.getRandom().nextInt(9);
            int x = origin.getX() + (level.getRandom().nextBoolean() ? distance : -distance)
                    + level.getRandom().nextInt(7) - 3;
            int z = origin.getZ() + (level.getRandom().nextBoolean() ? distance : -distance)
                    + level.getRandom().nextInt(7) - 3;
            for (int y = origin.getY() + 6; y >= origin.getY() - 10; y--) {
                BlockPos feet = new BlockPos(x, y, z);
                BlockPos floor = feet.below();
                if (!level.getWorldBorder().isWithinBounds(feet)
                        || !level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)) continue;
                boolean clear = true;
                for (int height = 0; height < 4; height++) {
                    BlockPos occupied = feet.above(height);
                    if (!level.getBlockState(occupied).getCollisionShape(level, occupied).isEmpty()) {
                        clear = false;
                        break;
                    }
                }
                if (clear) return feet;
            }
        }
        return null;
    }

    /**
     * Trims whitespace, then deletes control characters. Returns null for null, blank, or
     * over-32-character input, and callers treat null as an invalid name. For example, " Home\n"
     * becomes "Home".
     */
    public static String sanitizeName(String requestedName) {
        if (requestedName == null) return null;
        String name = requestedName.strip().replaceAll("[\\p{Cntrl}]", "");
        return name.isBlank() || name.length() > MAX_NAME_LENGTH ? null : name;
    }

    private static String defaultName(BlockPos position) {
        return "Fae Lantern " + position.getX() + ", " + position.getZ();
    }

    /**
     * The squared distance limit of 64 means within 8 blocks of the block centre. The wand may be
     * in either hand here, but completeTeleport also checks the original hand.
     */
    private static boolean isValidSource(ServerPlayer player, BlockPos position) {
        return player.distanceToSqr(Vec3.atCenterOf(position)) <= 64
                && player.level().getBlockState(position).is(Ghostworks.FAE_LANTERN.get())
                && (player.getMainHandItem().is(Ghostworks.SOUL_WAND.get())
                || player.getOffhandItem().is(Ghostworks.SOUL_WAND.get()));
    }

    /**
     * Searches squares of radius 0, 1 and 2 one block above the lantern, in that order, so spots
     * nearest the centre come first. Feet and head blocks need empty collision shapes. Off-centre
     * spots also need a sturdy floor, while the centre stands on the lantern itself.
     */
    private static BlockPos findArrival(ServerLevel level, BlockPos lantern) {
        for (int radius = 0; radius <= 2; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos feet = lantern.offset(x, 1, z);
                    BlockState feetState = level.getBlockState(feet);
                    BlockState headState = level.getBlockState(feet.above());
                    BlockPos floorPos = feet.below();
                    boolean supported = x == 0 && z == 0 || level.getBlockState(floorPos)
                            .isFaceSturdy(level, floorPos, Direction.UP);
                    if (feetState.getCollisionShape(level, feet).isEmpty()
                            && headState.getCollisionShape(level, feet.above()).isEmpty() && supported) return feet;
                }
            }
        }
        return null;
    }

    /**
     * Sets the AWAKENED property with a client-only update and schedules a block tick 100 ticks
     * later. A position whose block is no longer a lantern is left untouched.
     */
    private static void awaken(ServerLevel level, BlockPos position) {
        BlockState state = level.getBlockState(position);
        if (!state.is(Ghostworks.FAE_LANTERN.get())) return;
        level.setBlock(position, state.setValue(FaeLanternBlock.AWAKENED, true), Block.UPDATE_CLIENTS);
        level.scheduleTick(position, Ghostworks.FAE_LANTERN.get(), 100);
        playArrival(level, position);
    }

    private static void playDeparture(ServerLevel level, Vec3 position) {
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, position.x, position.y + 0.8,
                position.z, 80, 0.45, 0.7, 0.45, 0.08);
        level.playSound(null, BlockPos.containing(position), SoundEvents.END_PORTAL_SPAWN,
                SoundSource.PLAYERS, 0.75F, 1.35F);
    }

    private static void playChannelStart(ServerLevel level, BlockPos position) {
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, position.getX() + 0.5, position.getY() + 1.0,
                position.getZ() + 0.5, 30, 0.3, 0.55, 0.3, 0.025);
        level.playSound(null, position, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS,
                0.7F, 0.8F);
    }

    private static void playArrival(ServerLevel level, BlockPos position) {
        level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.42F, 0.9F, 1.0F),
                position.getX() + 0.5, position.getY() + 1.1, position.getZ() + 0.5,
                90, 0.55, 0.85, 0.55, 0.035);
        level.sendParticles(ParticleTypes.END_ROD, position.getX() + 0.5, position.getY() + 1.1,
                position.getZ() + 0.5, 35, 0.35, 0.6, 0.35, 0.025);
        level.playSound(null, position, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS,
                1.0F, 1.35F);
    }

    /**
     * Outcome of configure. Each value carries the translation key of the message shown to the
     * player.
     */
    public enum ConfigureResult {
        ACTIVATED("message.ghostworks.soul_lantern_activated"),
        UPDATED("message.ghostworks.soul_lantern_updated"),
        INVALID_NAME("message.ghostworks.soul_lantern_invalid_name"),
        NOT_OWNER("message.ghostworks.soul_lantern_not_owner"),
        INVALID("message.ghostworks.soul_lantern_invalid");

        private final String messageKey;
        ConfigureResult(String messageKey) { this.messageKey = messageKey; }
        public Component message() { return Component.translatable(messageKey); }
        /**
         * Only ACTIVATED and UPDATED mean the lantern list changed.
         */
        public boolean successful() { return this == ACTIVATED || this == UPDATED; }
    }

    /**
     * Outcome of a teleport attempt or completion. Each value maps to a translation key.
     */
    public enum TeleportResult {
        CHANNELING("message.ghostworks.soul_lantern_channeling"),
        STRAINED("message.ghostworks.soul_lantern_strained"),
        SUCCESS("message.ghostworks.soul_lantern_teleported"),
        INTERRUPTED("message.ghostworks.soul_lantern_interrupted"),
        INVALID_SOURCE("message.ghostworks.soul_lantern_source_inactive"),
        NOT_VISIBLE("message.ghostworks.soul_lantern_not_visible"),
        INVALID_DESTINATION("message.ghostworks.soul_lantern_missing"),
        BLOCKED("message.ghostworks.soul_lantern_blocked"),
        HUNGRY("message.ghostworks.soul_lantern_hungry"),
        FUEL_CHANGED("message.ghostworks.soul_lantern_fuel_changed");

        private final String messageKey;
        TeleportResult(String messageKey) { this.messageKey = messageKey; }
        /**
         * Returns the message with no arguments, unlike the CHANNELING and STRAINED messages
         * beginTeleport builds itself with the delay or strain figures.
         */
        public Component message() { return Component.translatable(messageKey); }
    }
}
