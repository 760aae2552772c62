package com.syrobex.inheritance.util;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** Permission checks: operators (level 2, the command-block level) administer the mod and bypass its gates. */
public final class PermissionUtil {
    private PermissionUtil() {}

    public static final int ADMIN_LEVEL = 2;

    public static boolean hasBaseModAdmin(CommandSourceStack src) { return src != null && src.hasPermission(ADMIN_LEVEL); }

    /** Bypassed players ignore manual path checks and are spared by auras. */
    public static boolean isBypassed(ServerPlayer sp) { return sp != null && sp.hasPermissions(ADMIN_LEVEL); }
}
