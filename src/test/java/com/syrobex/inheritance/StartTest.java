package com.syrobex.inheritance;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.inheritance.registry.ModAttachments;

import org.junit.jupiter.api.Test;

class StartTest {
    /** The @Mod start joins the parts: a typed command reaches SectCommands; key M reaches the meditation
     *  handler on the server, the qi tick runs, and the sync brings the data to the client and its HUD. */
    @Test
    void commandAndKeyReachTheirHandlers() {
        host.Host h = host.Host.start();
        assertTrue(h.command("/sect list").contains(" - inheritance:azure display=Azure Cloud Sect elements=[WATER, WIND]"));

        String m = "key.inheritance.quick_meditate";
        var data = h.player.getData(ModAttachments.CULTIVATION.get());
        if (data.isMeditating()) h.key(m);
        long qi = data.getQi();
        h.key(m);
        assertTrue(data.isMeditating() && h.mc.player.getData(ModAttachments.CULTIVATION.get()).isMeditating());
        h.tick(20);
        assertTrue(data.getQi() > qi);
        h.mc.setScreen(null);
        assertTrue(h.renderHud().strings().contains("Qi:" + data.getQi()));
        h.key(m);
        assertFalse(data.isMeditating());
    }
}
