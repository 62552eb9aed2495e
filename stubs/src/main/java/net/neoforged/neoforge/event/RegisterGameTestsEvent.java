// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.event.RegisterGameTestsEvent: a plain replacement written from the mod's calls, not the real code. Part P9.
package net.neoforged.neoforge.event;

public class RegisterGameTestsEvent extends net.neoforged.bus.api.Event {
}
