package com.syrobex.inheritance.gui;

import com.syrobex.inheritance.network.PacketHandler;
import com.syrobex.inheritance.network.packets.RequestCultivationDataC2S;

/** Opens the cultivation screen (key O). */
public final class CultivationOpenHelper {
    private CultivationOpenHelper() {}

    /**
     * remote: connected to a server, so a fresh copy of the data is requested first; the screen
     * reads the attachment every frame and shows it when it arrives.
     */
    public static void open(boolean remote) {
        if (remote) PacketHandler.sendToServer(new RequestCultivationDataC2S());
        InspectPlayerScreen.open();
    }
}
