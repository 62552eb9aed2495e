// Stand-in for the type com.mojang.authlib.GameProfile (a player's id and name): a plain replacement written from the mod's calls, not the real code.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
