// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.event.entity.living.MobSpawnEvent: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.neoforged.neoforge.event.entity.living;

public class MobSpawnEvent extends net.neoforged.bus.api.Event {
    public static class PositionCheck extends net.neoforged.neoforge.event.entity.living.MobSpawnEvent {
        public enum Result {
            ;
        }
    }
    public static class SpawnPlacementCheck extends net.neoforged.neoforge.event.entity.living.MobSpawnEvent {
        public enum Result {
            ;
        }
    }
}
