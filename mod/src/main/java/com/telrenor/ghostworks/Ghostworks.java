package com.telrenor.ghostworks;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's start: the loader constructs it with the mod event bus, and it joins every part of the mod to the game.
 */
@Mod(Ghostworks.MODID)
public class Ghostworks {
    public static final String MODID = "ghostworks";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    public Ghostworks(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON, GhostworksConfig.SPEC);
    }
}
