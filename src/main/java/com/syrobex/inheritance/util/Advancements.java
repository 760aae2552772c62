package com.syrobex.inheritance.util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Mod milestones, kept in the player's persistent data under "inheritance_advancements". */
public final class Advancements {
    private Advancements() {}

    public static final String KEY = "inheritance_advancements";

    /** Records the milestone once and tells the player; returns false if it was already granted. */
    public static boolean grant(ServerPlayer sp, ResourceLocation id) {
        if (sp == null || id == null) return false;
        CompoundTag persist = sp.getPersistentData();
        ListTag list = persist.getList(KEY, Tag.TAG_STRING);
        String s = id.toString();
        for (int i = 0; i < list.size(); i++) if (s.equals(list.getString(i))) return false;
        list.add(StringTag.valueOf(s));
        persist.put(KEY, list);
        sp.sendSystemMessage(Component.translatable("message.inheritance.advancement.granted",
                Component.translatable("advancement.inheritance." + id.getPath())));
        return true;
    }
}
