/*
 * Checks the client HUD and screens against the server's cultivation data for the host player. The
 * first test goes through the ClientState flags, the hidden GUI, creative mode and the admin UI
 * check for different player profiles. The second opens the inspect and lineage screens by key and
 * checks their text and scroll limits. The third flips the vanilla HUD button, waits for the
 * choice to reach the client config file, and checks that it is read back once the loaded flag is
 * cleared.
 */
package com.syrobex.inheritance.client;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.gui.*;
import com.syrobex.inheritance.network.packets.RequestCultivationDataC2S;
import com.syrobex.inheritance.registry.ModAttachments;
import host.Host;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class HudTest {
    static final Host h = Host.start();

    static CultivationData server() { return h.player.getData(ModAttachments.CULTIVATION.get()); }
    static List<String> hud() { return h.renderHud().strings(); }
    static int top(GuiGraphics g) { return g.texts().stream().filter(t -> t.text().startsWith("Current")).findFirst().get().y(); }

    @Test
    void hudsShowSyncedDataAndHonourTheirFlags() {
        server().addQi(7);
        // Twenty ticks let the added qi sync to the client before the HUD is read.
        h.tick(20);
        // The details start hidden, so Qi and Realm are drawn once.
        assertTrue(hud().containsAll(List.of("Qi:" + server().getQi(), "Realm:" + server().getRealm(), "Manual:none")), hud()::toString);
        assertEquals(1, hud().stream().filter(s -> s.startsWith("Realm:")).count(), hud()::toString);
        assertFalse(hud().contains("Aura:OFF"));
        ClientState.showCultivationHudDetails = true;
        assertTrue(hud().contains("Aura:OFF"));
        ClientState.customHudEnabled = false;
        assertFalse(hud().contains("Aura:OFF"));
        ClientState.customHudEnabled = true;
        ClientState.showCultivationHudDetails = false;
        // Hiding the GUI and switching to creative mode each leave the HUD empty; the game mode
        // change needs a tick to reach the client.
        h.mc.options.hideGui = true;
        assertEquals(0, hud().size());
        h.mc.options.hideGui = false;
        h.player.setGameMode(GameType.CREATIVE);
        h.tick();
        assertEquals(0, hud().size());
        h.player.setGameMode(GameType.SURVIVAL);
        h.tick();
        // The admin UI check should pass for the host player and fail for a new player with
        // another profile name. The finally block restores the original player for later tests.
        assertTrue(ClientState.canUseAdminUi());
        LocalPlayer dev = h.mc.player;
        try {
            h.mc.player = new LocalPlayer(h.mc.level, new GameProfile(UUID.randomUUID(), "Guest"));
            assertFalse(ClientState.canUseAdminUi());
            h.mc.player = new LocalPlayer(h.mc.level, new GameProfile(UUID.randomUUID(), "ExampleAdmin"));
            assertTrue(ClientState.canUseAdminUi());
        } finally { h.mc.player = dev; }
    }

    @Test
    void keysOpenScreensWithThePlayersData() {
        server().setLineage("inheritance:azure");
        server().addQi(3);
        // Counts the data requests already logged, so the request sent by open can be detected as
        // a rise in the count.
        long asked = PacketDistributor.LOG.stream().filter(s -> s.payload() instanceof RequestCultivationDataC2S).count();
        CultivationOpenHelper.open(true); // remote: asks for a fresh copy first
        assertTrue(PacketDistributor.LOG.stream().filter(s -> s.payload() instanceof RequestCultivationDataC2S).count() > asked);
        for (String key : new String[] {"key.inheritance.introspection", "key.inheritance.inspect_self"}) {
            h.mc.setScreen(null);
            h.key(key);
            assertInstanceOf(InspectPlayerScreen.class, h.mc.screen);
            assertTrue(h.renderScreen().strings().containsAll(List.of("Cultivation of Dev", "Qi: " + server().getQi(), "Realm: " + server().getRealm())));
        }
        h.key("key.inheritance.open_lineage");
        LineageTreeScreen s = assertInstanceOf(LineageTreeScreen.class, h.mc.screen);
        GuiGraphics g = h.renderScreen();
        assertTrue(g.strings().contains("Current Lineage: inheritance:azure"));
        assertEquals(143, g.strings().stream().filter(t -> t.startsWith("Gen -")).count());
        // The y of the "Current Lineage" line serves as the scroll position reference.
        int y0 = top(g);
        s.mouseScrolled(0, 0, 0, 1); // already at the top
        s.mouseScrolled(0, 0, 0, -1);
        // Scrolling up while at the top changes nothing, and one step down moves the content up by
        // 14 pixels.
        assertEquals(y0 - 14, top(h.renderScreen()));
        for (int i = 0; i < 200; i++) s.mouseScrolled(0, 0, 0, -1);
        // After far more steps than the list needs, the offset stops at its limit: 24 + 14 × 144 −
        // 220 = 1820 pixels above the start.
        assertEquals(y0 - (24 + 14 * 144 - 220), top(h.renderScreen()));
        h.mc.setScreen(null);
        server().setLineage(null);
    }

    @Test
    void vanillaHudToggleIsSavedAndReadBackOnNextStart() throws Exception {
        Path file = h.mc.gameDirectory.toPath().resolve("config/inheritance_client.json");
        boolean before = ClientState.suppressVanillaHud;
        h.key("key.inheritance.open_lineage");
        ((Button) h.mc.screen.children().get(0)).onPress();
        assertEquals(!before, ClientState.suppressVanillaHud);
        assertEquals(before ? "Vanilla HUD:On" : "Vanilla HUD:Off", h.mc.screen.children().get(0).getMessage().getString());
        String want = "\"suppressVanillaHud\":" + !before;
        // Polls the config file up to 100 times, 20 ms apart, so it waits about 2 s for the saved
        // value to appear.
        for (int i = 0; i < 100 && !(Files.exists(file) && Files.readString(file).contains(want)); i++) Thread.sleep(20);
        // Next start: the flag is back at its default until the file is read.
        ClientState.suppressVanillaHud = before;
        // Clearing the private loaded flag by reflection makes the next tick read the file again,
        // as on a fresh start.
        var loaded = ClientState.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        ((AtomicBoolean) loaded.get(null)).set(false);
        h.tick();
        assertEquals(!before, ClientState.suppressVanillaHud);
        ((Button) h.mc.screen.children().get(0)).onPress();
        h.mc.setScreen(null);
    }
}
