/*
 * Calls register and onRegisterKeys on each key binding entry point. It then checks that the
 * number of key mappings in the options has not changed and that the skills key still opens the
 * skills screen.
 */
package com.syrobex.inheritance.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syrobex.inheritance.config.KeyBindings;
import com.syrobex.inheritance.config.KeyBindingsCompat;
import com.syrobex.inheritance.config.TestKeyBindingsClient;

import host.Host;
import net.minecraft.client.KeyMapping;
import org.junit.jupiter.api.Test;

class KeyEntryPointsTest {
    @Test
    void entryPointsKeepTheRegisteredKeysWorking() {
        Host h = Host.start();
        int keys = h.mc.options.keyMappings.length;
        KeyBindings.register();
        KeyBindings.onRegisterKeys();
        KeyBindingsCompat.register();
        KeyBindingsCompat.onRegisterKeys();
        TestKeyBindingsClient.register();
        TestKeyBindingsClient.onRegisterKeys();
        // An unchanged length shows that the repeated registration added no new mappings to the
        // options list.
        assertEquals(keys, h.mc.options.keyMappings.length);
        h.key("key.inheritance.skills_gui");
        assertEquals("SkillsScreen", h.mc.screen == null ? null : h.mc.screen.getClass().getSimpleName());
        h.mc.setScreen(null);
    }
}
