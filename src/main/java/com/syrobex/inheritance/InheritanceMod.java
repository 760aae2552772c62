/*
 * Builds the mod at load time. It registers the common and client config specs, the data
 * attachments, the items and the network payloads on the mod bus, then attaches the gameplay
 * systems to the NeoForge game bus. Server level ticks drive the aura, dragon vein and formation
 * core systems, player ticks drive qi, and login fixes the starting realm before a full sync is
 * pushed. Client handlers (HUDs, keys, divine sense, domes, sync watchdog, config loading) are
 * added only on a physical client. Data pack loaders are attached through addReloadListeners each
 * time the server builds its reload listeners.
 */
package com.syrobex.inheritance;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.syrobex.inheritance.bloodline.BloodlinesReloadListener;
import com.syrobex.inheritance.client.ClientState;
import com.syrobex.inheritance.client.CultivationHudOverlay;
import com.syrobex.inheritance.client.CultivationSyncWatchdog;
import com.syrobex.inheritance.client.GuiCapabilityHandshake;
import com.syrobex.inheritance.client.HudOverlay;
import com.syrobex.inheritance.client.divinesense.DivineSenseClientHandler;
import com.syrobex.inheritance.client.dome.ClientFormationDomes;
import com.syrobex.inheritance.commands.SectCommands;
import com.syrobex.inheritance.config.InheritanceConfig;
import com.syrobex.inheritance.config.KeyBindingsClient;
import com.syrobex.inheritance.cultivation.mob.MobCultivationLootHandler;
import com.syrobex.inheritance.cultivation.system.ManualAuraSystem;
import com.syrobex.inheritance.cultivation.system.QiTick;
import com.syrobex.inheritance.formations.FormationCores;
import com.syrobex.inheritance.formations.FormationsReloadListener;
import com.syrobex.inheritance.manuals.ManualsReloadListener;
import com.syrobex.inheritance.network.CultivationSyncHelper;
import com.syrobex.inheritance.network.PacketHandler;
import com.syrobex.inheritance.registry.ModAttachments;
import com.syrobex.inheritance.registry.ModItems;
import com.syrobex.inheritance.reputation.FactionsBootstrap;
import com.syrobex.inheritance.sects.SectsReloadListener;
import com.syrobex.inheritance.skills.SkillsBootstrap;
import com.syrobex.inheritance.skills.runtime.PeerlessSigilHandler;
import com.syrobex.inheritance.world.dragonvein.DragonVeinVisualization;
import com.syrobex.inheritance.world.extremeqi.ExtremeQiEssenceDrops;
import com.syrobex.inheritance.world.node.ElementalNodeSpawner;

import java.util.Map;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** Mod entry point: creates the registries and config and connects the systems to the buses. */
@Mod("inheritance")
public final class InheritanceMod {
    public InheritanceMod(IEventBus modBus, ModContainer container) {
        // Both specs are handed to the container here in the constructor; COMMON is read on both
        // sides, while CLIENT is read by the client handlers below.
        container.registerConfig(ModConfig.Type.COMMON, InheritanceConfig.COMMON_SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, InheritanceConfig.CLIENT_SPEC);
        ModAttachments.register(modBus);
        ModItems.register(modBus);
        // Payload types are declared through this mod bus event; PacketHandler.register receives
        // the event and does the declaring.
        modBus.addListener(RegisterPayloadHandlersEvent.class, PacketHandler::register);

        // Everything below subscribes to gameplay events, which fire on the game bus rather than
        // the mod bus.
        IEventBus game = NeoForge.EVENT_BUS;
        // Registering a Class subscribes only its static @SubscribeEvent methods. Registering an
        // instance, as with MobCultivationLootHandler and CultivationHudOverlay, subscribes its
        // instance methods.
        game.register(FactionsBootstrap.class);
        game.addListener(AddReloadListenerEvent.class, InheritanceMod::addReloadListeners);
        game.addListener(RegisterCommandsEvent.class, e -> SectCommands.register(e.getDispatcher()));
        game.register(new MobCultivationLootHandler());
        game.register(ExtremeQiEssenceDrops.class);
        game.register(PeerlessSigilHandler.class);
        ElementalNodeSpawner.register();
        // The instanceof check skips client levels, which fire the same event, so these three
        // systems run only against server levels, once per level per tick, in the order written.
        game.addListener(LevelTickEvent.Post.class, e -> {
            if (e.getLevel() instanceof ServerLevel level) {
                ManualAuraSystem.tick(level);
                DragonVeinVisualization.tick(level);
                FormationCores.tick(level);
            }
        });
        game.addListener(PlayerTickEvent.Post.class, QiTick::onPlayerTick);
        // A new player starts at realm 1: the client takes realm 0 for "not synced yet".
        game.addListener(PlayerEvent.PlayerLoggedInEvent.class, e -> {
            // The login event carries a generic player; only server players have synced data to
            // fix, and the pattern binds sp for the lines below.
            if (!(e.getEntity() instanceof ServerPlayer sp)) return;
            var data = sp.getData(ModAttachments.CULTIVATION.get());
            // A player with any realm above 0 keeps it, so only an attachment that was never
            // advanced is changed.
            if (data.getRealm() == 0) data.setRealm(1);
            // The sync runs after the realm fix, so the client's first copy already shows realm 1
            // and leaves its "not synced" state; "login" is the reason string passed along.
            CultivationSyncHelper.forceSync(sp, "login");
        });

        // FMLEnvironment.dist is the physical side, so on a dedicated server none of these client
        // classes are registered or loaded.
        if (FMLEnvironment.dist.isClient()) {
            game.register(HudOverlay.class);
            game.register(new CultivationHudOverlay());
            // Key mappings are declared through the mod bus event, while the ClientInput class
            // registered on the next line listens on the game bus to read presses.
            modBus.addListener(RegisterKeyMappingsEvent.class, KeyBindingsClient::onRegisterKeysEvent);
            game.register(KeyBindingsClient.ClientInput.class);
            DivineSenseClientHandler.init();
            ClientFormationDomes.init();
            // The three ClientTickEvent.Post listeners run on every client tick in the order
            // added: watchdog, handshake, then the one-time config load.
            game.addListener(ClientTickEvent.Post.class, CultivationSyncWatchdog::onClientTick);
            game.addListener(ClientTickEvent.Post.class, GuiCapabilityHandshake::onClientTick);
            // Loaded on the first client tick, once the game directory is known; later calls return at once.
            game.addListener(ClientTickEvent.Post.class, e -> ClientState.loadConfigOnce());
        }
    }

    /** Data loaders, in order; the skill catalogue is built last, from the manuals and bloodlines just loaded. */
    private static void addReloadListeners(AddReloadListenerEvent e) {
        // Five loaders are added. The first four each fill their own registry from data pack JSON.
        e.addListener(new SectsReloadListener());
        e.addListener(new ManualsReloadListener());
        e.addListener(new BloodlinesReloadListener());
        e.addListener(new FormationsReloadListener());
        // The anonymous listener scans the "skills" folder only to get a reload hook; apply
        // ignores jsonMap entirely.
        e.addListener(new SimpleJsonResourceReloadListener(new Gson(), "skills") {
            @Override
            protected void apply(@Nonnull Map<ResourceLocation, JsonElement> jsonMap, @Nonnull ResourceManager resourceManager, @Nonnull ProfilerFiller profiler) {
                // generateSkills is given no input, so it builds from whatever the Manuals and
                // Bloodlines registries hold when this apply runs.
                SkillsBootstrap.generateSkills();
            }
        });
    }
}
