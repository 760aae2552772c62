/*
 * Exercises the formation core from item use through its client screen, the packets exchanged, the
 * client dome render and the environment bonus on both sides. Helpers open the core screen at a
 * chosen spot, fill its edit boxes by child index and press buttons by label prefix. They also
 * fetch the newest logged packet of a given type. Each test moves the player to its own
 * coordinates and moves it back at the end.
 */
package com.syrobex.inheritance.formations;

import static org.junit.jupiter.api.Assertions.*;

import com.syrobex.inheritance.environment.EnvironmentService;
import com.syrobex.inheritance.network.packets.ApplyFormationAppearanceC2S;
import com.syrobex.inheritance.network.packets.FormationDomesS2C;
import com.syrobex.inheritance.registry.ModItems;

import host.Host;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class FormationCoreTest {
    static final Host h = Host.start();
    /**
     * Matching the beacon beam texture lets domeVertices count only geometry drawn with this
     * render type.
     */
    static final RenderType DOME = RenderType.entityTranslucent(ResourceLocation.parse("textures/entity/beacon_beam.png"));

    /** Stands the player on x,64,x, uses a formation core there; returns the core position. */
    static BlockPos openCore(int x) {
        h.player.teleportTo(x + 0.5, 64, x + 0.5);
        h.tick();
        h.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FORMATION_CORE.get()));
        h.player.getMainHandItem().getItem().use(h.player.level(), h.player, InteractionHand.MAIN_HAND);
        // Draining chat here makes each later get(0) read the first message caused by the test's
        // own button presses.
        h.newMessages();
        return new BlockPos(x, 64, x);
    }

    /**
     * The tests use child 0 as the formation id box and child 3 as the colour box.
     */
    static void type(int box, String text) { ((EditBox) h.mc.screen.children().get(box)).setValue(text); }

    static void press(String label) {
        // Picks the first child whose label starts with the text; orElseThrow fails the test when
        // no such button exists.
        h.mc.screen.children().stream().filter(w -> w.getMessage().getString().startsWith(label)).map(w -> (Button) w).findFirst().orElseThrow().onPress();
    }

    static <T> T last(Class<T> c) {
        // Scans the log from the end, so the newest matching payload wins; null when none matches.
        for (int i = PacketDistributor.LOG.size() - 1; i >= 0; i--) if (c.isInstance(PacketDistributor.LOG.get(i).payload())) return c.cast(PacketDistributor.LOG.get(i).payload());
        return null;
    }

    static int domeVertices() {
        // Vertices already buffered before the level render are subtracted, so only this frame's
        // dome counts.
        int before = h.mc.renderBuffers().bufferSource().vertices(DOME);
        return h.renderLevel().vertices(DOME) - before;
    }

    @Test
    void coreActivatesAppliesColourAndDrawsDome() {
        Vec3 was = h.player.position();
        BlockPos pos = openCore(500);
        type(0, "nope");
        press("Activate");
        // An id that names no formation is refused with a chat reply and activates nothing.
        assertEquals("Unknown formation: nope", h.newMessages().get(0));
        type(0, "spirit_gathering_array");
        press("Activate");
        assertEquals("Formation activated: Spirit Gathering Array", h.newMessages().get(0));
        type(3, "#ff0000");
        press("Apply Color");
        assertEquals(0xFF0000, last(FormationDomesS2C.class).colorRgb());
        assertTrue(domeVertices() > 0);
        // The same 0.25 bonus on the server level and the client level shows that the client has
        // learned of the active core.
        assertEquals(0.25f, EnvironmentService.getFormationEnvBonus(h.player.level(), pos));
        assertEquals(0.25f, EnvironmentService.getFormationEnvBonus(h.mc.level, pos));
        var storage = h.player.serverLevel().getDataStorage();
        // Saving and reloading the data storage proves that the core's id, colour and rainbow flag
        // are read back intact.
        storage.save();
        storage.reload();
        assertEquals(new FormationCores.Core("inheritance:spirit_gathering_array", 0xFF0000, false), FormationCores.get(h.player.serverLevel()).core(pos));
        openCore(500);
        // Reopening the core shows the active formation and its multiplier and radius.
        assertTrue(h.renderScreen().strings().containsAll(java.util.List.of("Active: inheritance:spirit_gathering_array", "Large Mult x1.00  Radius 16")));
        // The screen stays open while the player moves 100 blocks along both x and z, so Activate
        // is refused for distance.
        h.player.teleportTo(600, 64, 600);
        press("Activate");
        assertEquals("Too far from the formation core.", h.newMessages().get(0));
        h.mc.setScreen(null);
        h.player.teleportTo(was.x, was.y, was.z);
    }

    @Test
    void colourBoxParsing() {
        Vec3 was = h.player.position();
        openCore(700);
        // Each pair is typed text and the rgb expected in the packet: unparseable "zz" gives
        // 33CCFF, seven digits give ABCDEF and "-1" gives FFFFFF.
        String[][] cases = {{"zz", "33CCFF"}, {"1abcdef", "ABCDEF"}, {"-1", "FFFFFF"}};
        for (String[] c : cases) {
            type(3, c[0]);
            press("Apply Color");
            assertEquals(Integer.parseInt(c[1], 16), last(ApplyFormationAppearanceC2S.class).rgb(), c[0]);
        }
        press("Preset");
        press("Rainbow");
        press("Apply Color");
        var sent = last(ApplyFormationAppearanceC2S.class);
        assertEquals(0xFF3344, sent.rgb());
        assertTrue(sent.rainbow());
        // Index 3 is the fourth chat message since openCore drained chat.
        assertEquals("Formation appearance: #FF3344 (rainbow)", h.newMessages().get(3));
        h.mc.setScreen(null);
        h.player.teleportTo(was.x, was.y, was.z);
    }

    @Test
    void domeExpiresUnlessResent() throws InterruptedException {
        Vec3 was = h.player.position();
        BlockPos pos = openCore(900);
        // The fully namespaced id is accepted in the id box as well.
        type(0, "inheritance:heaven_sealing_barrier");
        press("Activate");
        h.mc.setScreen(null);
        assertTrue(domeVertices() > 0);
        // Wall-clock time passes with no ticks, so nothing is resent; after 6.1 s the client has
        // dropped both the dome and its bonus.
        Thread.sleep(6100);
        assertEquals(0, domeVertices());
        assertEquals(0f, EnvironmentService.getFormationEnvBonus(h.mc.level, pos));
        // Forty server ticks resend the dome, restoring the client's render and bonus.
        h.tick(40);
        assertTrue(domeVertices() > 0);
        assertEquals(0.25f, EnvironmentService.getFormationEnvBonus(h.mc.level, pos));
        h.player.teleportTo(was.x, was.y, was.z);
    }
}
