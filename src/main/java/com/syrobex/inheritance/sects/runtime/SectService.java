package com.syrobex.inheritance.sects.runtime;

import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.network.CultivationSyncHelper;
import com.syrobex.inheritance.registry.ModAttachments;
import com.syrobex.inheritance.sects.SectRank;
import com.syrobex.inheritance.sects.Sects;
import com.syrobex.inheritance.sects.audit.SectAuditSavedData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Invites, membership and reputation of the data-defined sects. State lives in
 * {@link SectRuntimeSavedData} and the player's CultivationData, so this holds only the server.
 */
public final class SectService {
    private static SectService instance;
    private final MinecraftServer server;

    private SectService(MinecraftServer server) { this.server = server; }

    /** One service per running server; a new server gets a new one. */
    public static synchronized SectService get(MinecraftServer server) {
        if (instance == null || instance.server != server) instance = new SectService(server);
        return instance;
    }

    /** Records a pending invite. @return false for an unknown sect, a current member or a repeat invite. */
    public boolean invite(ResourceLocation sect, UUID player) {
        if (Sects.get(sect) == null) return false;
        SectRuntimeSavedData data = SectRuntimeSavedData.get(server);
        SectRuntimeSavedData.SectRuntime rs = data.runtime(sect, true);
        if (rs.members.contains(player) || !rs.invites.add(player)) return false;
        data.setDirty();
        ServerPlayer sp = server.getPlayerList().getPlayer(player);
        SectAuditSavedData.get(server).log(server.overworld().getGameTime(), SectAuditSavedData.EventType.INVITE, "invite sect=" + sect, null,
                sp != null ? sp.getGameProfile().getName() : player.toString(), player);
        return true;
    }

    /** Sect ids with a pending invite for the player, sorted by id. */
    public List<ResourceLocation> listInvites(ServerPlayer sp) {
        List<ResourceLocation> out = new ArrayList<>();
        for (var e : SectRuntimeSavedData.get(server).all().entrySet()) if (e.getValue().invites.contains(sp.getUUID())) out.add(e.getKey());
        out.sort((a, b) -> a.toString().compareTo(b.toString()));
        return out;
    }

    /**
     * Joins the sect as DISCIPLE and makes the player a runtime member; the first member of a
     * leaderless sect becomes its leader with rank LEADER. Every pending invite of the player is
     * dropped. @return false without an invite from that sect or while already in a sect.
     */
    public boolean acceptInvite(ServerPlayer sp, ResourceLocation sect) {
        SectRuntimeSavedData data = SectRuntimeSavedData.get(server);
        SectRuntimeSavedData.SectRuntime rs = data.runtime(sect, false);
        if (rs == null || !rs.invites.contains(sp.getUUID())) return false;
        CultivationData cd = sp.getData(ModAttachments.CULTIVATION.get());
        if (cd.getSectId() != null) return false;
        for (SectRuntimeSavedData.SectRuntime other : data.all().values()) other.invites.remove(sp.getUUID());
        rs.members.add(sp.getUUID());
        boolean leader = rs.leader == null;
        if (leader) rs.leader = sp.getUUID();
        data.setDirty();
        cd.setSectMembership(sect.toString(), leader ? SectRank.LEADER : SectRank.DISCIPLE);
        CultivationSyncHelper.sync(sp, "SectService:acceptInvite");
        return true;
    }

    /** Adds reputation with the sect (no check that the sect is loaded). @return the new total. */
    public int addReputation(ServerPlayer sp, ResourceLocation sect, int delta) {
        CultivationData cd = sp.getData(ModAttachments.CULTIVATION.get());
        cd.addSectReputation(sect.toString(), delta);
        int total = cd.getSectReputation(sect.toString());
        SectAuditSavedData.get(server).log(server.overworld().getGameTime(), SectAuditSavedData.EventType.REPUTATION,
                "rep sect=" + sect + " delta=" + delta + " total=" + total, null, sp.getGameProfile().getName(), sp.getUUID());
        CultivationSyncHelper.sync(sp, "SectService:addReputation");
        return total;
    }
}
