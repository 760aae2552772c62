/*
 * Holds a mob's realm, qi, category and skill ids, and converts them to and from an NBT compound.
 * Setters clamp or default each value, and fromTag passes every stored field through them, so
 * loaded data is corrected the same way as data set in code.
 */
package com.syrobex.inheritance.cultivation.mob;

import com.syrobex.inheritance.skills.SkillsBootstrap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * Simple POJO to store mob cultivation essentials in persistent data.
 */
public final class MobCultivationData {
    public enum Category { LIVING, UNDEAD, BEAST, GOLEM, DRAGON, WARDEN, OTHER }

    private int realm = 1; // overall realm 1..12
    private long qi = 0L;
    private Category category = Category.OTHER;
    private final List<String> skills = new ArrayList<>();

    public int getRealm() { return realm; }
    /**
     * Clamps to 1..SkillsBootstrap.MAX_REALM: 0 becomes 1, and any value above the maximum becomes
     * the maximum.
     */
    public void setRealm(int r) { this.realm = Math.max(1, Math.min(SkillsBootstrap.MAX_REALM, r)); }

    public long getQi() { return qi; }
    public void setQi(long q) { this.qi = Math.max(0, q); }

    public Category getCategory() { return category; }
    public void setCategory(Category c) { this.category = c == null ? Category.OTHER : c; }

    /**
     * Returns an unmodifiable copy, so changes must go through addSkill; duplicate ids are kept.
     */
    public List<String> getSkills() { return List.copyOf(skills); }
    public void addSkill(String id) { if (id != null && !id.isEmpty()) skills.add(id); }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("realm", realm);
        tag.putLong("qi", qi);
        tag.putString("category", category.name());
        ListTag list = new ListTag();
        for (String s : skills) {
            list.add(StringTag.valueOf(s));
        }
        tag.put("skills", list);
        return tag;
    }

    public static MobCultivationData fromTag(CompoundTag tag) {
        MobCultivationData d = new MobCultivationData();
        if (tag == null) return d;
        if (tag.contains("realm")) d.setRealm(tag.getInt("realm"));
        if (tag.contains("qi")) d.setQi(tag.getLong("qi"));
        if (tag.contains("category")) {
            // An unknown or malformed name makes valueOf throw, and the category falls back to
            // OTHER.
            try { d.setCategory(Category.valueOf(tag.getString("category"))); } catch (Throwable t) { d.setCategory(Category.OTHER); }
        }
        // Missing keys leave the constructor defaults, so an empty tag yields realm 1, zero qi,
        // OTHER and no skills.
        if (tag.contains("skills", net.minecraft.nbt.Tag.TAG_LIST)) {
            ListTag list = tag.getList("skills", net.minecraft.nbt.Tag.TAG_STRING);
            for (int i=0;i<list.size();i++) d.addSkill(list.getString(i));
        }
        return d;
    }
}
