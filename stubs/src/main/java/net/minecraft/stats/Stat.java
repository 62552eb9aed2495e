// Stand-in for the game's type net.minecraft.stats.Stat (one counted statistic, such as uses of an item): a plain replacement, not the real code.
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {
}
