// Stand-in for the game's type net.minecraft.server.level.ServerPlayer: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

/**
 * The server's side of a player: its server and level, game mode, advancements and the connection through which
 * payloads reach its client. Chat and action-bar messages are printed to standard output, the stand-in's console.
 */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    public boolean syncVelocity;
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private final ClientInformation clientInformation;

    protected ServerPlayer() {
        this.server = null;
        this.gameMode = new ServerPlayerGameMode(this);
        this.clientInformation = null;
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        this(server, level, profile, ClientInformation.createDefault());
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation information) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.clientInformation = information;
        updateAbilities(gameMode.getGameModeForPlayer());
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    // ---- game mode ----

    @Override
    public GameType gameMode() {
        return gameMode.getGameModeForPlayer();
    }

    /** Changes the game mode and the abilities it gives; answers whether it changed. */
    public boolean setGameMode(GameType type) {
        if (!gameMode.changeGameModeForPlayer(type)) {
            return false;
        }
        updateAbilities(type);
        return true;
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    // ---- ticking ----

    /** The player's own tick, which the server runs once per server tick. */
    public void doTick() {
        super.tick();
    }

    /** The server's tick of the player: its own tick, then the open menu's changes go to the client. */
    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
    }

    // ---- menus ----

    /** Opens the provider's menu; the integrated client shows the menu's screen (see Minecraft.menuOpened). */
    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        OptionalInt id = super.openMenu(provider);
        if (id.isPresent()) {
            net.minecraft.client.Minecraft.menuOpened(this, containerMenu, provider.getDisplayName(), null);
        }
        return id;
    }

    /** Closes the open menu; the integrated client's screen of it closes too. */
    @Override
    public void closeContainer() {
        AbstractContainerMenu closed = containerMenu;
        super.closeContainer();
        net.minecraft.client.Minecraft.menuClosed(this, closed);
    }

    /** Opens the provider's menu; the client builds its copy from the extra data written here. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        OptionalInt id = super.openMenu(provider);
        if (id.isPresent()) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer(),
                    level().registryAccess());
            if (extraData != null) {
                extraData.accept(buffer);
            }
            net.minecraft.client.Minecraft.menuOpened(this, containerMenu, provider.getDisplayName(), buffer);
        }
        return id;
    }

    // ---- messages ----

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /** Prints the message for the player; an action-bar message is marked as such. */
    public void sendSystemMessage(Component message, boolean overlay) {
        System.out.println((overlay ? "[action bar] " : "") + message.getString());
    }

    @Override
    public void sendOverlayMessage(Component message) {
        sendSystemMessage(message, true);
    }
}
