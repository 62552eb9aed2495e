/*
 * Implements a tracking compass that, when used on the server, searches all loaded living entities
 * for the nearest qualifying boss and reports its horizontal distance, health and direction in
 * chat. When no boss qualifies, it first prints dormant leads: landmark directions, the nearest
 * Everbloom Flower, or an unascended Voidstalker. It then lists the bosses the player's recorded
 * discoveries make possible. Twin wardens get a combined report for the pair. findNearestBoss,
 * isTrackableBoss, cardinalDirection and spawnDetails are public, static and stateless; the other
 * helpers only format chat lines.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.CursedFairyEntity;
import com.telrenor.ghostworks.entity.CursedKingEntity;
import com.telrenor.ghostworks.entity.DemonSlayerBossEntity;
import com.telrenor.ghostworks.entity.EverbloomMatriarchEntity;
import com.telrenor.ghostworks.entity.FirstCurseEntity;
import com.telrenor.ghostworks.entity.MoldkeeperEntity;
import com.telrenor.ghostworks.entity.MoonEaterEntity;
import com.telrenor.ghostworks.entity.SentinelOverlordEntity;
import com.telrenor.ghostworks.entity.SwarmblossomColossusEntity;
import com.telrenor.ghostworks.entity.TwinWardenEntity;
import com.telrenor.ghostworks.entity.VoidstalkerEntity;
import com.telrenor.ghostworks.world.CorgiHollowData;
import com.telrenor.ghostworks.world.MoonEaterKeepData;
import com.telrenor.ghostworks.world.RuinedCastleData;
import com.telrenor.ghostworks.world.TreeLibraryData;

import java.util.Comparator;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/** Finds the nearest loaded boss and reports its distance, health and cardinal direction. */
public class BossfinderCompassItem extends Item {
    /**
     * The box spans ±30,000,000 horizontally and ±2,048 vertically, so only whether an entity is
     * loaded limits the search, not its distance from the player.
     */
    private static final AABB WORLD_SEARCH = new AABB(-30_000_000, -2_048D, -30_000_000, 30_000_000, 2_048D, 30_000_000);

    public BossfinderCompassItem(Properties properties) {
        super(properties);
    }

    /**
     * There are three server paths. With no boss, it shows the dormant hints and the potential
     * list and sets a 40-tick cooldown. For twin wardens, it shows the pair report. For any other
     * boss, it sends three lines and sets a 20-tick cooldown. All of them return SUCCESS_SERVER.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The client returns early with plain SUCCESS; the search and the messages run only on the
        // server.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }
        LivingEntity boss = findNearestBoss(serverLevel, player);
        if (boss == null) {
            showDormantSignature(serverLevel, player);
            showPotentialBosses(serverLevel, player);
            player.playSound(SoundEvents.LODESTONE_COMPASS_LOCK, 0.45F, 0.65F);
            // The cooldown is applied only when the player is a ServerPlayer; 40 ticks is double
            // the 20 used after a boss is found.
            if (player instanceof ServerPlayer sp) sp.getCooldowns().addCooldown(player.getItemInHand(hand), 40);
            return InteractionResult.SUCCESS_SERVER;
        }
        // Twin wardens are handled before the generic report because their message combines both
        // siblings' health.
        if (boss instanceof TwinWardenEntity twin) {
            showTwinChallenge(serverLevel, player, twin);
            if (player instanceof ServerPlayer sp) sp.getCooldowns().addCooldown(player.getItemInHand(hand), 20);
            return InteractionResult.SUCCESS_SERVER;
        }

        // Distance uses only x and z, so height difference is ignored: dx 30 and dz 40 give 50
        // blocks.
        double dx = boss.getX() - player.getX();
        double dz = boss.getZ() - player.getZ();
        int distance = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
        // Health is clamped at 0 and max health at 1 for display, while the percentage uses the
        // raw floats. For example, 37.4 of 150 shows as 37/150 (25%) in red, because the red
        // threshold is 25 or less.
        int health = Math.max(0, Math.round(boss.getHealth()));
        int maxHealth = Math.max(1, Math.round(boss.getMaxHealth()));
        int healthPercent = Math.round(boss.getHealth() / boss.getMaxHealth() * 100.0f);

        player.sendSystemMessage(Component.literal("ACTIVE THREAT: ").withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD)
                .append(boss.getDisplayName().copy().withStyle(ChatFormatting.LIGHT_PURPLE))
                .append(Component.literal(" - " + distance + " blocks ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(cardinalDirection(dx, dz)).withStyle(ChatFormatting.WHITE)));
        player.sendSystemMessage(Component.literal("Health: " + health + "/" + maxHealth + " (" + healthPercent + "%)")
                .withStyle(healthPercent <= 25 ? ChatFormatting.RED : ChatFormatting.GOLD));
        player.sendSystemMessage(Component.literal("Manifestation: ").withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal(spawnDetails(boss)).withStyle(ChatFormatting.GRAY)));
        player.playSound(SoundEvents.LODESTONE_COMPASS_LOCK, 0.65F, 1.25F);
        if (player instanceof ServerPlayer sp) sp.getCooldowns().addCooldown(player.getItemInHand(hand), 20);
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Reports the twins as one challenge. It looks for a sibling within 48 blocks of the found
     * warden's box whose isRio flag differs, sums both health pools, and gives distance and
     * direction to the found warden only. For example, 60/100 plus 40/100 gives 50%. With no
     * sibling nearby, only the found warden's health counts.
     */
    private static void showTwinChallenge(ServerLevel level, Player player, TwinWardenEntity found) {
        TwinWardenEntity other = level.getEntitiesOfClass(TwinWardenEntity.class,
                        found.getBoundingBox().inflate(48), dog -> dog != found && dog.isRio() != found.isRio())
                .stream().findFirst().orElse(null);
        float health = found.getHealth() + (other == null ? 0 : other.getHealth());
        float maxHealth = found.getMaxHealth() + (other == null ? 0 : other.getMaxHealth());
        // The percentage stays 0 instead of dividing when the combined max health is not positive.
        int percent = maxHealth <= 0 ? 0 : Math.round(health / maxHealth * 100);
        double dx = found.getX() - player.getX();
        double dz = found.getZ() - player.getZ();
        int distance = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
        player.sendSystemMessage(Component.literal("ACTIVE CHALLENGE: ").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
                .append(Component.literal("Atlas & Rio").withStyle(ChatFormatting.YELLOW))
                .append(Component.literal(" - " + distance + " blocks ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(cardinalDirection(dx, dz)).withStyle(ChatFormatting.WHITE)));
        player.sendSystemMessage(Component.literal("Shared stamina: " + percent + "%")
                .withStyle(percent <= 25 ? ChatFormatting.RED : ChatFormatting.GOLD));
        player.sendSystemMessage(Component.literal("They will stop at the meadow boundary and neither can be killed.").withStyle(ChatFormatting.DARK_GRAY));
        player.playSound(SoundEvents.LODESTONE_COMPASS_LOCK, 0.65F, 1.35F);
    }

    /**
     * Returns null when nothing qualifies; otherwise it returns the boss with the smallest squared
     * 3D distance to origin. Vertical offset therefore affects which boss is chosen, even though
     * the reported distance is horizontal.
     */
    public static LivingEntity findNearestBoss(ServerLevel level, Entity origin) {
        return level.getEntitiesOfClass(LivingEntity.class, WORLD_SEARCH, BossfinderCompassItem::isTrackableBoss)
                .stream().min(Comparator.comparingDouble(origin::distanceToSqr)).orElse(null);
    }

    /**
     * A boss counts only while alive and not removed. Twin wardens count only once awakened and
     * before their encounter completes, and Voidstalkers only after ascending, so dormant ones
     * fall through to the no-boss hints.
     */
    public static boolean isTrackableBoss(LivingEntity entity) {
        return entity.isAlive() && !entity.isRemoved() && (
                entity instanceof MoldkeeperEntity ||
                entity instanceof FirstCurseEntity ||
                entity instanceof DemonSlayerBossEntity ||
                entity instanceof EverbloomMatriarchEntity ||
                entity instanceof SwarmblossomColossusEntity ||
                entity instanceof CursedFairyEntity ||
                entity instanceof SentinelOverlordEntity ||
                entity instanceof CursedKingEntity ||
                entity instanceof MoonEaterEntity ||
                (entity instanceof TwinWardenEntity twin && twin.isAwakened() && !twin.isEncounterComplete()) ||
                (entity instanceof VoidstalkerEntity v && v.isAscended()));
    }

    /**
     * Splits the angle of (dx, dz) into eight 45-degree sectors. Since positive z points south,
     * index 0 is east and the list runs east, southeast, south and onward. Example: dx -5 and dz
     * -5 give an angle of -3π/4, which divides to -3, and floorMod 8 turns that into 5, northwest.
     */
    public static String cardinalDirection(double dx, double dz) {
        double angle = Math.atan2(dz, dx);
        String[] names = {"east", "southeast", "south", "southwest", "west", "northwest", "north", "northeast"};
        // floorMod maps negative sectors into range, and due west lands on index 4 from either
        // side of π, because both -4 and 4 give 4.
        int index = Math.floorMod((int) Math.round(angle / (Math.PI / 4.0D)), names.length);
        return names[index];
    }

    /**
     * Checks run in order and the first matching type wins. Only the Moon-Eater's text depends on
     * its state (its vulnerable phase), and any unlisted type gets the fallback line.
     */
    public static String spawnDetails(LivingEntity boss) {
        if (boss instanceof MoldkeeperEntity) return "A rare guardian manifestation within a Fae ruin.";
        if (boss instanceof EverbloomMatriarchEntity) return "Awakened by breaking an Everbloom Flower.";
        if (boss instanceof SwarmblossomColossusEntity) return "A rare rooted hive-flower lurking in swamps and mangrove swamps.";
        if (boss instanceof DemonSlayerBossEntity) return "Awakened when Sandai Kitetsu hath consumed 1,500 kills upon the Cursed Pedestal.";
        if (boss instanceof CursedFairyEntity) return "Returned from beyond familiar lands after the cries of repeatedly slain Fae reached it.";
        if (boss instanceof SentinelOverlordEntity) return "The dormant master of a mountain crowned by broken towers and devouring green.";
        if (boss instanceof CursedKingEntity) return "The former general of the Fairy Queen, enthroned above a living library on the northwest landmark path.";
        if (boss instanceof MoonEaterEntity moonEater) return moonEater.isVulnerablePhase()
                ? "Sealed moonlight is spilling through every scale."
                : "The river guardian circles beneath moon-dark armor.";
        if (boss instanceof TwinWardenEntity) return "One of the Twin Wardens is sparring beside its sibling in Corgi Hollow.";
        if (boss instanceof VoidstalkerEntity) return "An End-dwelling Voidstalker ascended with an Arachnid Sigil.";
        if (boss instanceof FirstCurseEntity) return "Called after Luma departs and her final End instructions turn a cleansing circle into a doorway.";
        return "The compass cannot interpret this manifestation.";
    }

    /**
     * Prints the two headings, then hints, each gated by GhostworksGuideItem.hasDiscovery with its
     * own value. The Overworld and the End each return after their own list; every other dimension
     * gets a single ritual line whatever the player has discovered.
     */
    private static void showPotentialBosses(ServerLevel level, Player player) {
        player.sendSystemMessage(Component.literal("No active boss is currently loaded.").withStyle(ChatFormatting.GRAY));
        player.sendSystemMessage(Component.literal("POTENTIAL MANIFESTATIONS").withStyle(ChatFormatting.DARK_AQUA, ChatFormatting.BOLD));
        if (level.dimension() == Level.OVERWORLD) {
            if (GhostworksGuideItem.hasDiscovery(player, 4)) {
                sendPotential(player, "The Moldkeeper", "Search damp Fae ruins where old growth has overtaken the stone.");
            }
            if (GhostworksGuideItem.hasDiscovery(player, 1 << 14)) {
                sendPotential(player, "Everbloom Matriarch", "Follow traces of rare surface flowers growing on open grass.");
            }
            if (GhostworksGuideItem.hasDiscovery(player, 1 << 13)) {
                sendPotential(player, "Demon Slayer", "Return to the Cursed Pedestal where awakened Sandai completed its hunger.");
            }
            if (GhostworksGuideItem.hasDiscovery(player, 1 << 12)) {
                sendPotential(player, "Vengeful Fae", "Follow the corrupted ground left after the Fae remembered their dead.");
            }
            if (GhostworksGuideItem.hasDiscovery(player, 1 << 11)) {
                sendPotential(player, "The Moon-Eater", "Follow the northeast dry-river path toward the hollow, moon-split mountain.");
            }
            if (GhostworksGuideItem.hasDiscovery(player, 1 << 19)) {
                sendPotential(player, "Atlas & Rio", "Follow the southwest meadow path. They only spar if a visitor attacks first.");
            }
            return;
        }
        if (level.dimension() == Level.END) {
            if (GhostworksGuideItem.hasDiscovery(player, 1 << 15)) sendPotential(player, "Arachnid Voidstalker", "Search dark, open End ground where Voidstalkers cross the Hollow Roads.");
            if (GhostworksGuideItem.hasDiscovery(player, 16)) sendPotential(player, "The First Evil", "Follow the path recorded in the sealed final chapter.");
            return;
        }
        sendPotential(player, "Ritual threats", "No boss manifests naturally here, but portable rituals such as the Cursed Pedestal can still awaken one.");
    }

    private static void sendPotential(Player player, String boss, String details) {
        player.sendSystemMessage(Component.literal("• " + boss + ": ").withStyle(ChatFormatting.LIGHT_PURPLE)
                .append(Component.literal(details).withStyle(ChatFormatting.GRAY)));
    }

    /**
     * Runs only when no boss was found. In the End it points at the nearest live, unascended
     * Voidstalker within 192 blocks horizontally and 96 vertically, and other non-Overworld
     * dimensions print nothing. In the Overworld it lists each recorded landmark, or a fallback
     * line if none is recorded, then the nearest Everbloom Flower.
     */
    private static void showDormantSignature(ServerLevel level, Player player) {
        if (level.dimension() == Level.END) {
            VoidstalkerEntity candidate = level.getEntitiesOfClass(VoidstalkerEntity.class, player.getBoundingBox().inflate(192.0D, 96.0D, 192.0D),
                    stalker -> stalker.isAlive() && !stalker.isAscended()).stream()
                    .min(Comparator.comparingDouble(player::distanceToSqr)).orElse(null);
            if (candidate != null) {
                showDormantLocation(player, "Voidstalker ascension candidate", candidate.blockPosition(),
                        "Use an Arachnid Sigil on it to awaken the boss.");
            }
            return;
        }
        if (level.dimension() != Level.OVERWORLD) return;
        // Tracks whether any landmark line was printed, which decides whether the fallback message
        // is sent.
        boolean knownLandmark = false;
        // Landmark positions reuse the player's own Y, since only a horizontal direction is shown.
        if (GhostworksGuideItem.hasDiscovery(player, 1 << 6)) { knownLandmark = true; showDormantLocation(player, "Ancient ruined castle",
                new BlockPos(RuinedCastleData.get(level).getCenterX(), player.blockPosition().getY(), RuinedCastleData.get(level).getCenterZ()),
                "Seek the southern bridge beneath broken towers; follow the green lights where the mountain is overgrown."); }
        if (GhostworksGuideItem.hasDiscovery(player, 1 << 7)) { knownLandmark = true; showDormantLocation(player, "Living crown library",
                new BlockPos(TreeLibraryData.get(level).getCenterX(), player.blockPosition().getY(), TreeLibraryData.get(level).getCenterZ()),
                "Follow the northwest woodland trail until the trees close around one colossal trunk."); }
        if (GhostworksGuideItem.hasDiscovery(player, 1 << 11)) { knownLandmark = true; showDormantLocation(player, "Moon-Eater's hollow mountain",
                new BlockPos(MoonEaterKeepData.get(level).getCenterX(), player.blockPosition().getY(), MoonEaterKeepData.get(level).getCenterZ()),
                "Follow the dry river scars and enter through the great south cave mouth."); }
        if (GhostworksGuideItem.hasDiscovery(player, 1 << 19)) { knownLandmark = true; showDormantLocation(player, "Corgi Hollow",
                new BlockPos(CorgiHollowData.get(level).getCenterX(), player.blockPosition().getY(), CorgiHollowData.get(level).getCenterZ()),
                "Follow wildflowers southwest to the fenced meadow. Atlas and Rio are peaceful unless struck."); }
        if (!knownLandmark) player.sendSystemMessage(Component.literal("No landmark path is recorded yet. Seek Old Villagers, restore torn leaves, or explore beyond familiar roads.")
                        .withStyle(ChatFormatting.DARK_GRAY));
        BlockPos nearestFlower = null;
        double nearestDistance = Double.MAX_VALUE;
        BlockPos origin = player.blockPosition();
        // Scans a 129 by 129 square of columns centred on the player, 16,641 columns with five
        // blocks checked in each.
        for (int x = -64; x <= 64; x++) {
            for (int z = -64; z <= 64; z++) {
                BlockPos column = origin.offset(x, 0, z);
                // Columns whose chunk is not loaded are skipped.
                if (!level.hasChunkAt(column)) continue;
                // Checks from two below to two above the heightmap surface that ignores leaves, so
                // flowers under tree canopies are still found.
                BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
                for (int y = -2; y <= 2; y++) {
                    BlockPos candidate = surface.offset(0, y, 0);
                    if (level.getBlockState(candidate).is(Ghostworks.EVERBLOOM_FLOWER.get())) {
                        double distance = candidate.distSqr(origin);
                        // The strict comparison keeps the first flower found on a tie, in scan
                        // order of x, then z, then y.
                        if (distance < nearestDistance) {
                            nearestDistance = distance;
                            nearestFlower = candidate.immutable();
                        }
                    }
                }
            }
        }
        if (nearestFlower != null) {
            showDormantLocation(player, "Dormant Everbloom Flower", nearestFlower,
                    "Breaking this flower can awaken the Everbloom Matriarch.");
        }
    }

    /**
     * Adds 0.5 to aim at the block centre; only a direction is printed, with no distance.
     */
    private static void showDormantLocation(Player player, String name, BlockPos position, String hint) {
        double dx = position.getX() + 0.5D - player.getX();
        double dz = position.getZ() + 0.5D - player.getZ();
        player.sendSystemMessage(Component.literal("LANDMARK PATH: ").withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.BOLD)
                .append(Component.literal(name).withStyle(ChatFormatting.GREEN))
                .append(Component.literal(" - continue ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(cardinalDirection(dx, dz)).withStyle(ChatFormatting.WHITE)));
        player.sendSystemMessage(Component.literal(hint).withStyle(ChatFormatting.DARK_GRAY));
    }
}
