/*
 * Adds the faction reload listener whenever the server gathers reload listeners, so faction data
 * is read at each data load.
 */
package com.syrobex.inheritance.reputation;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

public final class FactionsBootstrap {
    private FactionsBootstrap() {}

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent e) {
        e.addListener(new FactionsReloadListener());
    }
}
