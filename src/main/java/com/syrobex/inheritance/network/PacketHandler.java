/*
 * Registers every mod payload with NeoForge under network version "1". Each payload's type id and
 * stream codec are paired with its static handle method, grouped into client-to-server and
 * server-to-client directions. sendToServer is the single helper client code uses to send the
 * former, for example from SectScreen.
 */
package com.syrobex.inheritance.network;

import com.syrobex.inheritance.network.packets.*;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registers every mod payload and offers the client-side send helper. */
public final class PacketHandler {
    private PacketHandler() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // NeoForge compares this version string between client and server. A change to any codec
        // or payload below should come with a new value.
        PayloadRegistrar r = event.registrar("1");
        // client -> server
        r.playToServer(ActivateSkillC2S.TYPE, ActivateSkillC2S.STREAM_CODEC, ActivateSkillC2S::handle);
        // playToServer payloads are accepted only from a client. The shown handlers move their
        // work onto the main thread with enqueueWork.
        r.playToServer(ActivateIntimidationAuraC2S.TYPE, ActivateIntimidationAuraC2S.STREAM_CODEC, ActivateIntimidationAuraC2S::handle);
        r.playToServer(RequestCultivationDataC2S.TYPE, RequestCultivationDataC2S.STREAM_CODEC, RequestCultivationDataC2S::handle);
        r.playToServer(ClientCapabilitiesC2S.TYPE, ClientCapabilitiesC2S.STREAM_CODEC, ClientCapabilitiesC2S::handle);
        r.playToServer(ToggleMeditationC2S.TYPE, ToggleMeditationC2S.STREAM_CODEC, ToggleMeditationC2S::handle);
        r.playToServer(ToggleSpeedModeC2S.TYPE, ToggleSpeedModeC2S.STREAM_CODEC, ToggleSpeedModeC2S::handle);
        r.playToServer(ToggleManualAuraC2S.TYPE, ToggleManualAuraC2S.STREAM_CODEC, ToggleManualAuraC2S::handle);
        r.playToServer(ApplyCoreConfigC2S.TYPE, ApplyCoreConfigC2S.STREAM_CODEC, ApplyCoreConfigC2S::handle);
        r.playToServer(ApplyFormationAppearanceC2S.TYPE, ApplyFormationAppearanceC2S.STREAM_CODEC, ApplyFormationAppearanceC2S::handle);
        r.playToServer(RequestSectInfoC2S.TYPE, RequestSectInfoC2S.STREAM_CODEC, RequestSectInfoC2S::handle);
        // server -> client
        r.playToClient(CultivationSyncS2C.TYPE, CultivationSyncS2C.STREAM_CODEC, CultivationSyncS2C::handle);
        // playToClient payloads are sent by the server and decoded and handled on the client.
        r.playToClient(FormationDomesS2C.TYPE, FormationDomesS2C.STREAM_CODEC, FormationDomesS2C::handle);
        r.playToClient(FormationCoreSnapshotS2C.TYPE, FormationCoreSnapshotS2C.STREAM_CODEC, FormationCoreSnapshotS2C::handle);
        r.playToClient(SkillVisualS2C.TYPE, SkillVisualS2C.STREAM_CODEC, SkillVisualS2C::handle);
        r.playToClient(DivineSenseUpdateS2C.TYPE, DivineSenseUpdateS2C.STREAM_CODEC, DivineSenseUpdateS2C::handle);
        r.playToClient(SectInfoS2C.TYPE, SectInfoS2C.STREAM_CODEC, SectInfoS2C::handle);
        r.playToClient(SectDataSyncS2C.TYPE, SectDataSyncS2C.STREAM_CODEC, SectDataSyncS2C::handle);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        // Only meaningful on a connected client, and the payload must be one registered with
        // playToServer above.
        PacketDistributor.sendToServer(payload);
    }
}
