/*
 * Holds client-side toggles and transient UI state as volatile static fields that render and tick
 * code read directly, and persists a subset of them to a JSON file. loadConfigOnce reads that file
 * at most once per process, guarded by an atomic flag, and saveConfigAsync writes the current
 * values on a background thread. canUseAdminUi decides admin UI access from the local player's
 * permission level, profile name or singleplayer host status.
 */
package com.syrobex.inheritance.client;

public final class ClientState {
    private ClientState() {}
    public static volatile boolean aurasEnabled = true;
    public static volatile boolean halosEnabled = true; // separate toggle for cultivation skill halos
    public static volatile boolean suppressVanillaHud = true;
    public static volatile boolean customHudEnabled = true;
    public static volatile boolean showProvidenceHud = true;
    public static volatile boolean showHpBar = true;
    public static volatile boolean showEnergyBar = true;
    public static volatile boolean showCultivationHudDetails = false; // CultivationHudOverlay's switch
    /** Client-local ghost 配置（不走网络）：简洁管理模式 */
    public static volatile boolean compactAdminMode = false;

    /**
     * Resolves to config/inheritance_client.json under the game directory; if the client instance
     * is absent or throws, it falls back to a relative path in the working directory.
     */
    private static java.nio.file.Path configPath(){
        try {
            var mc = net.minecraft.client.Minecraft.getInstance(); if (mc != null) {
                return mc.gameDirectory.toPath().resolve("config").resolve("inheritance_client.json");
            }
        } catch (Throwable ignored) {}
        return java.nio.file.Paths.get("inheritance_client.json");
    }
    /**
     * Snapshots the persisted fields on a common-pool thread, so it may capture values changed
     * after the call returns; any I/O or serialization error is swallowed, leaving the previous
     * file in place.
     */
    public static void saveConfigAsync(){
        java.util.concurrent.CompletableFuture.runAsync(() -> {
            try {
                var p = configPath(); java.nio.file.Files.createDirectories(p.getParent());
                com.google.gson.JsonObject obj = new com.google.gson.JsonObject();
                obj.addProperty("suppressVanillaHud", suppressVanillaHud);
                obj.addProperty("customHudEnabled", customHudEnabled);
                obj.addProperty("halosEnabled", halosEnabled);
                obj.addProperty("showHpBar", showHpBar);
                obj.addProperty("showEnergyBar", showEnergyBar);
                obj.addProperty("showProvidenceHud", showProvidenceHud);
                obj.addProperty("showCultivationHudDetails", showCultivationHudDetails);
                obj.addProperty("introspectionScale", introspectionScale);
                obj.addProperty("compactAdminMode", compactAdminMode);
                // newBufferedWriter truncates the existing file, so the whole object replaces the
                // old contents rather than merging keys.
                try (var w = java.nio.file.Files.newBufferedWriter(p)) { w.write(obj.toString()); }
            } catch (Throwable ignored) {}
        });
    }
    /**
     * Each key is applied only if present, so a file missing some keys leaves those fields at
     * their defaults; a malformed file or a value of the wrong type aborts the rest of the parse
     * silently, keeping the fields assigned before it.
     */
    public static void loadConfigOnce(){
        if (loaded.get()) return; // cheap
        // compareAndSet lets exactly one caller proceed even if two threads pass the get check
        // together; the flag is set before reading, so a failed read is not retried.
        if (!loaded.compareAndSet(false, true)) return;
        try {
            var p = configPath(); if(java.nio.file.Files.exists(p)){
                try(var r = java.nio.file.Files.newBufferedReader(p)){
                    var je = com.google.gson.JsonParser.parseReader(r);
                    if(je.isJsonObject()){
                        var o = je.getAsJsonObject();
                    if(o.has("suppressVanillaHud")) suppressVanillaHud = o.get("suppressVanillaHud").getAsBoolean();
                    if(o.has("customHudEnabled")) customHudEnabled = o.get("customHudEnabled").getAsBoolean();
                    if(o.has("halosEnabled")) halosEnabled = o.get("halosEnabled").getAsBoolean();
                    if(o.has("showHpBar")) showHpBar = o.get("showHpBar").getAsBoolean();
                    if(o.has("showEnergyBar")) showEnergyBar = o.get("showEnergyBar").getAsBoolean();
                    if(o.has("showProvidenceHud")) showProvidenceHud = o.get("showProvidenceHud").getAsBoolean();
                    if(o.has("showCultivationHudDetails")) showCultivationHudDetails = o.get("showCultivationHudDetails").getAsBoolean();
                    if(o.has("introspectionScale")) introspectionScale = o.get("introspectionScale").getAsDouble();
                    if(o.has("compactAdminMode")) compactAdminMode = o.get("compactAdminMode").getAsBoolean();
                    }
                }
            }
        } catch (Throwable ignored) {}
    }
    /**
     * Set true by the first loadConfigOnce call whether or not the file existed or parsed.
     */
    private static final java.util.concurrent.atomic.AtomicBoolean loaded = new java.util.concurrent.atomic.AtomicBoolean(false);
    public static volatile boolean clientChargeActive = false;
    public static volatile int clientChargeTicks = 0;

    // Whether the player is allowed to interact with Ghost UI / admin tooling.
    // Permission-level access (OP) is enough on servers; a fixed profile name and the host
    // of a local singleplayer world are also treated as admin.
    public static boolean canUseAdminUi() {
        try {
            var mc = net.minecraft.client.Minecraft.getInstance();
            if (mc == null) return false;
            var player = mc.player;
            if (player == null) return false;

            // Each check has its own try, so a failure in one falls through to the next check
            // instead of denying access outright.
            try {
                if (player.hasPermissions(com.syrobex.inheritance.util.PermissionUtil.ADMIN_LEVEL)) return true; // vanilla/dedicated server OP check
            } catch (Throwable ignored) { }

            try {
                var profile = player.getGameProfile();
                if (profile != null && "ExampleAdmin".equalsIgnoreCase(profile.getName())) {
                    return true;
                }
            } catch (Throwable ignored) { }

            // On a remote server getSingleplayerServer is null, so this returns false; in a local
            // world the player is admin when their profile UUID equals the integrated server's
            // owner profile.
            try {
                var server = mc.getSingleplayerServer();
                if (server == null) return false;
                var owner = server.getSingleplayerProfile();
                var profile = player.getGameProfile();
                return owner != null && profile != null && owner.getId().equals(profile.getId());
            } catch (Throwable ignored) { }

            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // --- TribulationBanner client state (UI) ---
    // 透视镜目标方块的尺寸倍数：挂钩
    public static volatile double introspectionScale = 0.9;

    /**
     * Neither these tribulation fields nor the charge fields above are written by saveConfigAsync
     * or read by loadConfigOnce, so they start from their initializers after each launch.
     */
    public static volatile boolean tribActive = false;
    public static volatile int tribStrikesDone = 0;
    public static volatile int tribTicksToNext = 0;   // 距离下次雷击的刻数（用于进度条/提示文本）
    public static volatile int tribIntervalTicks = 0; // 一次思考周期总 ticks

    /**
     * Has no body; calling it changes no state.
     */
    public static void refreshHudSuppression(){
        // Intentionally empty.
    }
}
