// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.neoforged.neoforge.event.entity;

public class EntityAttributeCreationEvent extends net.neoforged.bus.api.Event {
}
