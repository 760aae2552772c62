// Stand-in for the host (Minecraft/NeoForge): starts an integrated server and a client in one process, loads the mod
// as the loader would and drives it (commands, ticks, keys, GUI and world rendering). Tests and HostRunner use it.
package host;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class Host {
    private static final String MOD_PACKAGE = "com.syrobex.inheritance";
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static Host instance;

    public final IntegratedServer server;
    public final Minecraft mc;
    public final ServerPlayer player;
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final ResourceManager resources = new ResourceManager();
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private int messagesShown;

    /** Starts the host once per JVM (the game buses and the mod's registries are global), in a fresh game directory; later calls return it. */
    public static synchronized Host start() {
        try {
            return start(Files.createTempDirectory("inheritance-host").toFile());
        } catch (java.io.IOException e) {
            throw new IllegalStateException("No game directory", e);
        }
    }

    /** As start(), in the given game directory (the runner keeps one, so client settings last from one start to the next). */
    public static synchronized Host start(File gameDir) {
        if (instance == null) instance = new Host(gameDir);
        return instance;
    }

    private Host(File gameDir) {
        FMLEnvironment.dist = Dist.CLIENT;
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes()), "Dev");
        mc = new Minecraft(gameDir);
        server = new IntegratedServer(profile);
        mc.setSingleplayerServer(server);
        ServerLifecycleHooks.setCurrentServer(server);

        List<Class<?>> classes = scanModClasses();
        List<String> modIds = declaredModIds();
        Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class) && modIds.contains(c.getAnnotation(Mod.class).value())).findFirst()
            .orElseThrow(() -> new IllegalStateException("No @Mod class in " + MOD_PACKAGE + " for the mod ids of " + MODS_TOML + ": " + modIds));
        IEventBus modBus = BusBuilder.builder().build();
        try {
            modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, new ModContainer(modClass.getAnnotation(Mod.class).value()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
        for (Class<?> c : classes) if (c.isAnnotationPresent(EventBusSubscriber.class)) NeoForge.EVENT_BUS.register(c);

        modBus.post(new RegisterEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent(mc.options));

        AddReloadListenerEvent reload = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
        reloadListeners.addAll(reload.getListeners());
        reloadData();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));

        player = new ServerPlayer(server, server.overworld(), profile);
        player.setPermissionLevel(4);
        mc.level = new ClientLevel(server.overworld());
        mc.player = new LocalPlayer(mc.level, profile);
        mc.player.setId(player.getId());
        syncClientPlayer();
        server.getPlayerList().add(player);
    }

    /** Runs every reload listener against the class-path data (as /reload does). */
    public void reloadData() { for (PreparableReloadListener l : reloadListeners) l.reloadFrom(resources); }

    /** The modId entries of the mod's metadata file, which the loader reads to find the mod. */
    private static List<String> declaredModIds() {
        List<String> ids = new ArrayList<>();
        try (var in = Host.class.getClassLoader().getResourceAsStream(MODS_TOML)) {
            if (in == null) return ids;
            var m = java.util.regex.Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            while (m.find()) ids.add(m.group(1));
        } catch (java.io.IOException e) {
            System.err.println("[Host] cannot read " + MODS_TOML + ": " + e);
        }
        return ids;
    }

    /** The classes of the mod's package found in the class-path directories (not initialised). */
    private static List<Class<?>> scanModClasses() {
        String prefix = MOD_PACKAGE.replace('.', '/') + "/";
        List<String> names = new ArrayList<>();
        try {
            for (java.net.URL url : java.util.Collections.list(Host.class.getClassLoader().getResources(prefix))) {
                Path root = Paths.get(url.toURI());
                try (Stream<Path> s = Files.walk(root)) {
                    s.map(f -> prefix + root.relativize(f).toString().replace(File.separatorChar, '/')).forEach(names::add);
                }
            }
        } catch (java.io.IOException | java.net.URISyntaxException e) {
            System.err.println("[Host] cannot scan the class path: " + e);
        }
        List<Class<?>> out = new ArrayList<>();
        for (String n : names) {
            if (!n.endsWith(".class") || n.contains("module-info")) continue;
            try {
                out.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, Host.class.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError e) {
                System.err.println("[Host] cannot load " + n + ": " + e);
            }
        }
        return out;
    }

    /** The client copy of the player follows the server player (as position and op-level packets would make it). */
    private void syncClientPlayer() {
        LocalPlayer lp = mc.player;
        if (lp == null) return;
        if (mc.level == null || mc.level.dimension() != player.level().dimension()) mc.level = new ClientLevel(player.serverLevel());
        lp.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        lp.setGameMode(player.getGameMode());
        lp.setPermissionLevel(player.getPermissionLevel());
    }

    /** One client tick (ClientTickEvent.Pre/Post) followed by one server tick. */
    public void tick() {
        syncClientPlayer();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        server.tick();
    }

    public void tick(int n) { for (int i = 0; i < n; i++) tick(); }

    /** Runs a command line as the player; returns its reply lines (errors included). */
    public List<String> command(String line) {
        CommandSourceStack source = new CommandSourceStack(player);
        Commands.performCommand(dispatcher, source, line);
        return source.getReplies();
    }

    /** Clicks the registered key mapping of that name, then ticks once. */
    public void key(String name) {
        KeyMapping k = mc.options.find(name);
        if (k == null) throw new IllegalArgumentException("No key mapping " + name);
        k.click();
        tick();
    }

    /** Draws the in-game GUI (RenderGuiEvent.Post) and returns what was drawn. */
    public GuiGraphics renderHud() { return NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(new GuiGraphics())).getGuiGraphics(); }

    /** Draws the open screen (null when none is open). */
    public GuiGraphics renderScreen() {
        if (mc.screen == null) return null;
        GuiGraphics g = new GuiGraphics();
        mc.screen.render(g, 0, 0, 0f);
        return g;
    }

    /** Draws one world frame: both level stages with a camera at the player's eyes; returns the filled buffers. */
    public MultiBufferSource.BufferSource renderLevel() {
        Camera cam = new Camera();
        if (mc.player != null) cam.setPosition(mc.player.getEyePosition());
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        for (RenderLevelStageEvent.Stage s : RenderLevelStageEvent.Stage.values()) NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(s, new PoseStack(), cam));
        buffers.endBatch();
        return buffers;
    }

    /** Player messages (chat and action bar) received since the last call. */
    public List<String> newMessages() {
        List<String> all = player.messages;
        List<String> fresh = List.copyOf(all.subList(Math.min(messagesShown, all.size()), all.size()));
        messagesShown = all.size();
        return fresh;
    }
}
