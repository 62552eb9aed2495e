// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.neoforged.neoforge.event;

public class BuildCreativeModeTabContentsEvent extends net.neoforged.bus.api.Event {
}
