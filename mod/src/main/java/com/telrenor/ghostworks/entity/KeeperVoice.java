/*
 * Lets a boss speak translated lines to nearby players. It greets once, speaks once when first
 * below half health, then cycles through three memory lines on a cooldown. tick must run every
 * tick: it speaks only when some non-spectator within 24 blocks and 8 vertically can see the boss.
 * State is saved and loaded so that spoken one-off lines stay spoken.
 */
package com.telrenor.ghostworks.entity;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class KeeperVoice {
    private boolean greeted, wounded;
    /**
     * The cooldown is in ticks, 1200 by default; line counts the memory lines spoken so far.
     */
    private int cooldown = 20 * 60, line;
    public void tick(Mob boss, String name) {
        if (!(boss.level() instanceof ServerLevel level) || !boss.isAlive()) return;
        List<ServerPlayer> listeners = level.players().stream().filter(p -> !p.isSpectator() && p.distanceToSqr(boss) < 24*24 && Math.abs(p.getY()-boss.getY()) < 8 && p.hasLineOfSight(boss)).toList();
        if (listeners.isEmpty()) return;
        String key = null;
        // At most one line per tick, in the order greeting, wounded, memory. The cooldown only
        // counts down on ticks with listeners where neither one-off line fires.
        if (!greeted) { greeted = true; key = "greeting"; cooldown = 20*60; }
        else if (!wounded && boss.getHealth() < boss.getMaxHealth()*0.5F) { wounded = true; key = "wounded"; cooldown = 15*60; }
        else if (--cooldown <= 0) { key = "memory_" + (line++ % 3 + 1); cooldown = 20*60; }
        // The memory key cycles with line: 0 gives memory_1, 1 gives memory_2, 3 gives memory_1
        // again.
        if (key != null) say(boss, name, key);
    }
    public static void say(Mob boss, String name, String line) {
        if (!boss.isAlive() || boss.isRemoved() || !(boss.level() instanceof ServerLevel level)) return;
        // The speaker entry is formatted with the spoken line as its argument.
        MutableComponent words = Component.translatable("dialogue.ghostworks."+name+".speaker",
                Component.translatable("dialogue.ghostworks."+name+"."+line));
        // Sent to every non-spectator player close to the speaker.
        for (ServerPlayer p : level.players())
            if (!p.isSpectator() && p.distanceToSqr(boss) < 28*28 && Math.abs(p.getY()-boss.getY()) < 8)
                p.sendSystemMessage(words);
    }
    public void save(ValueOutput tag) { tag.putBoolean("KeeperGreeted", greeted); tag.putBoolean("KeeperWounded", wounded); tag.putInt("KeeperSpeechDelay", cooldown); tag.putInt("KeeperSpeechLine", line); }
    /**
     * The cooldown is clamped to at least 100 ticks, so a freshly loaded boss waits before its
     * next memory line.
     */
    public void load(ValueInput tag) { greeted = tag.getBooleanOr("KeeperGreeted", false); wounded = tag.getBooleanOr("KeeperWounded", false); cooldown = Math.max(100, tag.getIntOr("KeeperSpeechDelay", 20*60)); line = tag.getIntOr("KeeperSpeechLine", 0); }
}
