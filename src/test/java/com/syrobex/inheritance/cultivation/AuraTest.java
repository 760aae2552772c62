/*
 * Drives the speed, manual aura and intimidation keys on the host player and checks their effects
 * on helper players added to the server. The two aura tests move the host to a distant x before
 * spawning anything. Their finally blocks undo what they set: the aura toggle, the active manual
 * or the cooldown, the host's position and the helper players.
 */
package com.syrobex.inheritance.cultivation;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.syrobex.inheritance.client.ClientState;
import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.cultivation.system.IntimidationAuraSystem;
import com.syrobex.inheritance.network.packets.ToggleSpeedModeC2S;
import com.syrobex.inheritance.registry.ModAttachments;
import host.Host;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.Test;

class AuraTest {
    static final Host h = Host.start();

    /**
     * Reads the aura's movement speed modifier by its id; the result is null when the aura grants
     * no buff.
     */
    static Object auraBuff() { return h.player.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(ResourceLocation.parse("inheritance:manual_aura_speed")); }
    static CultivationData data(Player p) { return p.getData(ModAttachments.CULTIVATION.get()); }
    static void at(double x) { h.player.setPos(x, h.player.getY(), h.player.getZ()); }
    /**
     * Adds a named server player dx blocks along x from the host, with its realm set.
     */
    static ServerPlayer near(String name, int realm, double dx) {
        ServerPlayer p = new ServerPlayer(h.server, h.server.overworld(), new GameProfile(UUID.randomUUID(), name));
        h.server.getPlayerList().add(p);
        p.setPos(h.player.getX() + dx, h.player.getY(), h.player.getZ());
        data(p).setRealm(realm);
        return p;
    }

    @Test
    void speedKeyTogglesARealmScaledModifier() {
        data(h.player).setRealm(5);
        var speed = h.player.getAttribute(Attributes.MOVEMENT_SPEED);
        h.key("key.inheritance.toggle_speed_mode");
        // At realm 5 the speed mode modifier is expected to have an amount of 0.32.
        assertEquals(0.32, speed.getModifier(ToggleSpeedModeC2S.SPEED_MODIFIER).amount(), 1e-9);
        // Removing the modifier by hand models its loss on relog; within 20 ticks the active speed
        // mode puts it back.
        speed.removeModifier(ToggleSpeedModeC2S.SPEED_MODIFIER); // as after a relog
        h.tick(20);
        assertNotNull(speed.getModifier(ToggleSpeedModeC2S.SPEED_MODIFIER));
        h.key("key.inheritance.toggle_speed_mode");
        assertNull(speed.getModifier(ToggleSpeedModeC2S.SPEED_MODIFIER));
        assertTrue(h.newMessages().contains("Speed mode: OFF"));
    }

    @Test
    void manualAuraPressesLowerRealmsAndPaysFromAdvancedQiThenDivinePower() {
        double x0 = h.player.getX();
        at(5000);
        CultivationData d = data(h.player);
        d.setRealm(6);
        d.setActiveManual("inheritance:azure_sword_manual");
        d.setAdvancedQi(100);
        d.setDivinePower(10_000);
        // Weak has a lower realm within 3 blocks, Peer has the same realm at the same distance,
        // and Far has a low realm but is 40 blocks away, so only Weak should be pressed.
        ServerPlayer weak = near("Weak", 2, 3), peer = near("Peer", 6, 3), far = near("Far", 1, 40);
        Zombie z = new Zombie(h.player.level());
        z.setPos(h.player.getX(), h.player.getY(), h.player.getZ() + 4);
        h.player.serverLevel().addFreshEntity(z);
        h.key("key.inheritance.manual_aura_toggle");
        boolean details = ClientState.showCultivationHudDetails;
        try {
            h.tick(20);
            // The first second drains all 100 advanced qi, then takes the rest from divine power.
            // The cost is 154 plus 4 for the one zombie, so 158 − 100 = 58 comes from divine
            // power.
            assertEquals(0, d.getAdvancedQi());
            assertEquals(10_000 - 58, d.getDivinePower(), "cost 154 + 4 per hostile");
            assertTrue(weak.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
            float hp = weak.getHealth();
            // The pressed player loses 3.6 health each second while the aura is paid for.
            assertEquals(weak.getMaxHealth() - 3.6f, hp, 1e-4);
            assertTrue(z.hasEffect(MobEffects.WEAKNESS));
            h.tick(20);
            assertEquals(hp - 3.6f, weak.getHealth(), 1e-4);
            for (ServerPlayer p : new ServerPlayer[] {peer, far}) {
                assertFalse(p.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
                assertEquals(p.getMaxHealth(), p.getHealth());
            }
            assertNotNull(auraBuff());
            ClientState.showCultivationHudDetails = true;
            assertTrue(h.renderHud().strings().contains("Aura:ON"));
            int heard = h.player.serverLevel().sounds.size();
            h.tick(40);
            // The sound count is compared before and after 40 ticks, so any aura sound in that
            // window passes.
            assertTrue(h.player.serverLevel().sounds.size() > heard, "the aura's sound, about every 2 s, for any entity id");
            // Shortfall: energy runs out, the aura turns cosmetic for whole seconds.
            d.setDivinePower(0);
            weak.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            hp = weak.getHealth();
            // Sixty ticks leave room for the shortfall message and for checks that no slowdown,
            // damage or speed buff happens without energy.
            h.tick(60);
            assertTrue(h.newMessages().contains("Manual aura: cosmetic only (no energy)"));
            assertFalse(weak.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
            assertEquals(hp, weak.getHealth());
            assertNull(auraBuff());
            // Below realm 3 no pool is ever drawn.
            d.setRealm(2);
            d.setAdvancedQi(1000);
            h.tick(20);
            // Advanced qi is still 1000 after a full second, so nothing was drawn at realm 2.
            assertEquals(1000, d.getAdvancedQi());
        } finally {
            ClientState.showCultivationHudDetails = details;
            h.key("key.inheritance.manual_aura_toggle");
            assertTrue(h.newMessages().contains("Manual aura: OFF"));
            d.setActiveManual(null);
            z.discard();
            at(x0);
            for (ServerPlayer p : new ServerPlayer[] {weak, peer, far}) h.server.getPlayerList().remove(p);
        }
    }

    @Test
    void intimidationKeySuppressesLowerRealmsNearbyThenCoolsDown() {
        double x0 = h.player.getX();
        at(7000);
        data(h.player).setRealm(5);
        ServerPlayer weak = near("Cowed", 2, 5), peer = near("Equal", 5, 5), far = near("Distant", 1, 19);
        try {
            long now = h.player.serverLevel().getGameTime();
            h.key("key.inheritance.intimidation_aura");
            // Suppression ends about 120 ticks after the key press; the assertion allows one tick
            // of difference.
            assertEquals(now + 120, data(weak).getIntimidationSuppressedUntil(), 1);
            // The equal-realm player and the one 19 blocks away both keep 0, so their sum is 0.
            assertEquals(0, data(peer).getIntimidationSuppressedUntil() + data(far).getIntimidationSuppressedUntil());
            assertEquals(1, weak.messages.size());
            assertTrue(h.newMessages().contains("Intimidation aura: 1 suppressed."));
            // A second press during the cooldown suppresses no one new and sends the host a
            // message that contains 30.
            h.key("key.inheritance.intimidation_aura");
            assertEquals(1, weak.messages.size());
            assertTrue(h.newMessages().stream().anyMatch(m -> m.contains("30")));
        } finally {
            // Removing the cooldown key lets later tests press the key again.
            h.player.getPersistentData().remove(IntimidationAuraSystem.COOLDOWN_KEY);
            at(x0);
            for (ServerPlayer p : new ServerPlayer[] {weak, peer, far}) h.server.getPlayerList().remove(p);
        }
    }
}
