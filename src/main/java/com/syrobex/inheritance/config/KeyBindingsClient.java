package com.syrobex.inheritance.config;

import com.syrobex.inheritance.network.PacketHandler;
import com.syrobex.inheritance.network.packets.ActivateIntimidationAuraC2S;
import com.syrobex.inheritance.network.packets.RequestCultivationDataC2S;
import com.syrobex.inheritance.network.packets.RequestSectInfoC2S;
import com.syrobex.inheritance.network.packets.ToggleManualAuraC2S;
import com.syrobex.inheritance.network.packets.ToggleMeditationC2S;
import com.syrobex.inheritance.network.packets.ToggleSpeedModeC2S;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side keybinding registration and input wiring.
 *
 * This file registers client KeyMapping entries and a small ClientInput subscriber
 * that polls keys each client tick and invokes client networking or GUI helpers.
 *
 * KeyMapping instances and client-only screens are accessed reflectively.
 */
public final class KeyBindingsClient {
  private static final Logger LOGGER = LogManager.getLogger("inheritance");

  // Keybindings (private)
  private static Object OPEN_CULTIVATION;
  /**
   * Held as Object so this class never names KeyMapping at compile time. A null entry means
   * creation failed or the key is disabled, and its tick branch is skipped.
   */
  private static Object INSPECT_SELF;
  private static Object SKILL_PREV;
  private static Object SKILL_NEXT;
  private static Object SKILL_CAST;
  private static Object QUICK_MEDITATE;
  private static Object OPEN_TOME;
  private static Object OPEN_SECT;
  private static Object OPEN_LINEAGE;
  private static Object TOGGLE_SPEED_MODE;
  private static Object OPEN_SKILLS;
  private static Object MANUAL_AURA_TOGGLE;
  private static Object INTIMIDATION_AURA;

  /**
   * Convenience entry point called by compat shim (KeyBindingsClient.register()).
   */
  public static void register() {
    // Delegate to onRegisterKeys() for consistency
    onRegisterKeys();
  }

  /**
   * Client-only subscriber class for input handling.
   */
  public static final class ClientInput {

    /**
     * Runs once per client tick. Each key is polled once per tick, so at most one action per key
     * fires per tick, and one key's failure does not block the others.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
      // Use try/catch to remain resilient if classes move or are removed.
      try {
        // CLIENT-ONLY: update client-side skill list from attachments. Use reflection to avoid compile-time
        // dependency on client classes when building the server.
        try {
          // Refreshed before any key is handled so cycle and cast below act on this tick's skill
          // list.
          Class<?> ccls = Class.forName("com.syrobex.inheritance.client.ClientSkills");
          ccls.getMethod("updateFromAttachment").invoke(null);
        } catch (Throwable ignored) { /* client-only helper; tolerate absence */ }

        // Open cultivation screen
        if (OPEN_CULTIVATION != null && consume(OPEN_CULTIVATION)) {
          // open receives true when connected to a remote server and false for a local world.
          try {
            // Prefer opening the single-player dedicated screen only for single-player worlds;
            // otherwise open the server-backed introspection GUI when connected to a server.
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            // A non-null integrated server means a local world. If that lookup throws,
            // isLocalServer decides, and any further failure counts as remote.
            boolean singlePlayer = false;
            try {
              // Attempt to use IntegratedServer possibly provided at runtime; fall back to isLocalServer()
              net.minecraft.client.server.IntegratedServer s = mc.getSingleplayerServer();
              singlePlayer = s != null;
            } catch (Throwable ignored) {
              try { singlePlayer = mc.isLocalServer(); } catch (Throwable ig) { singlePlayer = false; }
            }
            // Use helper to open the appropriate cultivation screen instead of referencing classes directly
            com.syrobex.inheritance.gui.CultivationOpenHelper.open(!singlePlayer);
          } catch (Throwable ignored) { /* tolerate missing GUI classes */ }
        }

        // Inspect self/others
        if (INSPECT_SELF != null && consume(INSPECT_SELF)) {
          // Debug output appears only when the config flag is on; a config read failure is
          // ignored.
          try { if (InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][KeyBindingsClient] INSPECT_SELF pressed"); } catch (Throwable ignored){}
          try {
            Class<?> cls = Class.forName("com.syrobex.inheritance.gui.InspectPlayerScreen");
            cls.getMethod("open").invoke(null);
          } catch (Throwable ignored) {}
        }

        // Knowledge Tome toggle
        if (OPEN_TOME != null && consume(OPEN_TOME)) {
          try {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            if (mc == null) return;
            if (mc.screen != null && mc.screen.getClass().getName().equals("com.syrobex.inheritance.client.gui.KnowledgeTomeScreen")) {
              // currently open -> close
              mc.setScreen(null);
            } else {
              // construct and open the knowledge tome screen
              Class<?> scr = Class.forName("com.syrobex.inheritance.client.gui.KnowledgeTomeScreen");
              mc.setScreen((net.minecraft.client.gui.screens.Screen) scr.getDeclaredConstructor().newInstance());
            }
          } catch (Throwable ignored) {}
        }

        // Skill wheel navigation and cast via ClientSkills (if available)
        if (SKILL_PREV != null && consume(SKILL_PREV)) {
          // Direction argument: -1 here for previous, +1 below for next.
          try { Class.forName("com.syrobex.inheritance.client.ClientSkills").getMethod("cycle", int.class).invoke(null, -1); } catch (Throwable ignored) {}
        }
        if (SKILL_NEXT != null && consume(SKILL_NEXT)) {
          try { Class.forName("com.syrobex.inheritance.client.ClientSkills").getMethod("cycle", int.class).invoke(null, 1); } catch (Throwable ignored) {}
        }
        if (SKILL_CAST != null && consume(SKILL_CAST)) {
          try { Class.forName("com.syrobex.inheritance.client.ClientSkills").getMethod("castSelected").invoke(null); } catch (Throwable ignored) {}
        }

        // Quick meditate: toggle meditation mode (single-press start)
        if (QUICK_MEDITATE != null && consume(QUICK_MEDITATE)) {
          try {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            // Read current meditation state from the player's attachment and toggle it
            boolean cur = false;
            try {
              if (mc.player != null) {
                com.syrobex.inheritance.cultivation.data.CultivationData data =
                    mc.player.getData(com.syrobex.inheritance.registry.ModAttachments.CULTIVATION.get());
                cur = data.isMeditating();
              }
            } catch (Throwable ignored) {}
            // Sends the desired state, the opposite of what the client last saw.
            PacketHandler.sendToServer(new ToggleMeditationC2S(!cur, 0));
          } catch (Throwable ignored) {}
        }

        // Open Sect GUI (reflection to avoid compile-time dependency)
        if (OPEN_SECT != null && consume(OPEN_SECT)) {
          try {
            // The request goes out before the screen opens and is sent even when SectScreen cannot
            // be loaded.
            PacketHandler.sendToServer(new RequestSectInfoC2S(0));
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            if (mc != null) {
              try {
                Class<?> sc = Class.forName("com.syrobex.inheritance.gui.SectScreen");
                mc.setScreen((net.minecraft.client.gui.screens.Screen) sc.getDeclaredConstructor().newInstance());
              } catch (Throwable ignored) {}
            }
          } catch (Throwable ignored) {}
        }

        // Open Lineage: request cultivation data from server and open the lineage screen
        if (OPEN_LINEAGE != null && consume(OPEN_LINEAGE)) {
          try {
            PacketHandler.sendToServer(new RequestCultivationDataC2S());
            net.minecraft.client.Minecraft.getInstance().setScreen(new com.syrobex.inheritance.gui.LineageTreeScreen());
          } catch (Throwable ignored) {}
        }

        // Toggle speed mode
        if (TOGGLE_SPEED_MODE != null && consume(TOGGLE_SPEED_MODE)) {
          try {
            PacketHandler.sendToServer(new ToggleSpeedModeC2S());
          } catch (Throwable ignored) {}
        }

        // Open Skills GUI
        if (OPEN_SKILLS != null && consume(OPEN_SKILLS)) {
          // Here the order is reversed: the screen opens first, and the data request is still sent
          // if opening it fails.
          try {
          // open client GUI and request latest data from server
          net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
          if (mc != null) {
            try {
              Class<?> sc = Class.forName("com.syrobex.inheritance.gui.SkillsScreen");
              mc.setScreen((net.minecraft.client.gui.screens.Screen) sc.getDeclaredConstructor().newInstance());
            } catch (Throwable ignored) {}
          }
          // request latest cultivation/skill data from server
          try { PacketHandler.sendToServer(new RequestCultivationDataC2S()); } catch (Throwable ignored) {}
          } catch (Throwable ignored) {}
        }

        // Manual Aura Toggle
        if (MANUAL_AURA_TOGGLE != null && consume(MANUAL_AURA_TOGGLE)) {
          try { PacketHandler.sendToServer(new ToggleManualAuraC2S()); } catch (Throwable ignored) {}
        }

        // Intimidation Aura
        if (INTIMIDATION_AURA != null && consume(INTIMIDATION_AURA)) {
          try { PacketHandler.sendToServer(new ActivateIntimidationAuraC2S()); } catch (Throwable ignored) {}
        }
      } catch (Throwable ignored) {
        // tolerate crashes in key wiring to avoid breaking client frame loop
      }
    }
  }

  /**
   * Creates the KeyMapping entries (if accessible) under the mod's key category.
   */
  public static void onRegisterKeys() {
    // Only creates the mapping objects; nothing here registers them with the game. Mappings that
    // already exist (registered by onRegisterKeysEvent) are kept, so a late call cannot orphan them.
    LOGGER.info("[KeyBindings] onRegisterKeys invoked.");
    if (OPEN_CULTIVATION != null) return;
    // createMapping already swallows its own failures and returns null, so one bad key leaves only
    // that field null.
    try {
      // Open cultivation / introspection screen (O)
      OPEN_CULTIVATION = createMapping("key.inheritance.introspection", GLFW.GLFW_KEY_O, "key.categories.inheritance");

      // Inspect other player / client cultivation (I)
      INSPECT_SELF = createMapping("key.inheritance.inspect_self", GLFW.GLFW_KEY_I, "key.categories.inheritance");

      // Skill wheel: previous/next/cast
      SKILL_PREV = createMapping("key.inheritance.scroll_prev_skill", GLFW.GLFW_KEY_C, "key.categories.inheritance");
      SKILL_NEXT = createMapping("key.inheritance.scroll_next_skill", GLFW.GLFW_KEY_V, "key.categories.inheritance");
      SKILL_CAST = createMapping("key.inheritance.cast_selected", GLFW.GLFW_KEY_R, "key.categories.inheritance");

      // Quick meditate (single press start)
      QUICK_MEDITATE = createMapping("key.inheritance.quick_meditate", GLFW.GLFW_KEY_M, "key.categories.inheritance");

    // Knowledge tome key is disabled.
    OPEN_TOME = null;

      // Additional open keys
      OPEN_SECT = createMapping("key.inheritance.open_sect", GLFW.GLFW_KEY_P, "key.categories.inheritance");
      OPEN_LINEAGE = createMapping("key.inheritance.open_lineage", GLFW.GLFW_KEY_K, "key.categories.inheritance");
      TOGGLE_SPEED_MODE = createMapping("key.inheritance.toggle_speed_mode", GLFW.GLFW_KEY_U, "key.categories.inheritance");
      OPEN_SKILLS = createMapping("key.inheritance.skills_gui", GLFW.GLFW_KEY_J, "key.categories.inheritance");
      MANUAL_AURA_TOGGLE = createMapping("key.inheritance.manual_aura_toggle", GLFW.GLFW_KEY_G, "key.categories.inheritance");
      INTIMIDATION_AURA = createMapping("key.inheritance.intimidation_aura", GLFW.GLFW_KEY_H, "key.categories.inheritance");
    } catch (Throwable t) {
      LOGGER.error("[KeyBindings] Failed to create key mappings: {}", t.toString());
    }
  }

  // Creates the mappings and registers them with the given RegisterKeyMappingsEvent.
  public static void onRegisterKeysEvent(RegisterKeyMappingsEvent e) {
    LOGGER.info("[KeyBindings] onRegisterKeysEvent invoked.");
    try {
      // Fresh instances replace any from onRegisterKeys; the tick handler polls these, the same
      // ones registered below.
      OPEN_CULTIVATION = createMapping("key.inheritance.introspection", GLFW.GLFW_KEY_O, "key.categories.inheritance");
      INSPECT_SELF = createMapping("key.inheritance.inspect_self", GLFW.GLFW_KEY_I, "key.categories.inheritance");

      // Skill navigation keys (C: previous, V: next, R: cast)
      SKILL_PREV = createMapping("key.inheritance.scroll_prev_skill", GLFW.GLFW_KEY_C, "key.categories.inheritance");
      SKILL_NEXT = createMapping("key.inheritance.scroll_next_skill", GLFW.GLFW_KEY_V, "key.categories.inheritance");
      SKILL_CAST = createMapping("key.inheritance.cast_selected", GLFW.GLFW_KEY_R, "key.categories.inheritance");

      QUICK_MEDITATE = createMapping("key.inheritance.quick_meditate", GLFW.GLFW_KEY_M, "key.categories.inheritance");

    // Knowledge tome key is disabled.
    OPEN_TOME = null;

      // Additional open keys
      OPEN_SECT = createMapping("key.inheritance.open_sect", GLFW.GLFW_KEY_P, "key.categories.inheritance");
      OPEN_LINEAGE = createMapping("key.inheritance.open_lineage", GLFW.GLFW_KEY_K, "key.categories.inheritance");
      TOGGLE_SPEED_MODE = createMapping("key.inheritance.toggle_speed_mode", GLFW.GLFW_KEY_U, "key.categories.inheritance");
      OPEN_SKILLS = createMapping("key.inheritance.skills_gui", GLFW.GLFW_KEY_J, "key.categories.inheritance");
      MANUAL_AURA_TOGGLE = createMapping("key.inheritance.manual_aura_toggle", GLFW.GLFW_KEY_G, "key.categories.inheritance");
      INTIMIDATION_AURA = createMapping("key.inheritance.intimidation_aura", GLFW.GLFW_KEY_H, "key.categories.inheritance");

      // Register with the event to ensure the client sees them.
      try {
        // Registration goes through reflection like creation. A throw from any register call skips
        // every call after it, and mappings already registered stay.
        Class<?> kmCls = Class.forName("net.minecraft.client.KeyMapping");
        // Looked up on the event's runtime class with KeyMapping as the parameter type.
        java.lang.reflect.Method reg = e.getClass().getMethod("register", kmCls);
        reg.invoke(e, OPEN_CULTIVATION);
        reg.invoke(e, INSPECT_SELF);
        reg.invoke(e, SKILL_PREV);
        reg.invoke(e, SKILL_NEXT);
        reg.invoke(e, SKILL_CAST);
        reg.invoke(e, QUICK_MEDITATE);
        // OPEN_TOME is not registered (disabled)
        reg.invoke(e, OPEN_SECT);
        reg.invoke(e, OPEN_LINEAGE);
        reg.invoke(e, TOGGLE_SPEED_MODE);
        reg.invoke(e, OPEN_SKILLS);
        reg.invoke(e, MANUAL_AURA_TOGGLE);
        reg.invoke(e, INTIMIDATION_AURA);
      } catch (Throwable rex) {
        LOGGER.error("[KeyBindings] Failed to reflectively register key mappings: {}", rex.toString());
      }
    } catch (Throwable t) {
      LOGGER.error("[KeyBindings] Failed on onRegisterKeysEvent: {}", t.toString());
    }
  }

  /**
   * Returns null on any failure, including a missing KeyMapping class or constructor; the failure
   * is printed only with debug logging on.
   */
  private static Object createMapping(String name, int defaultKey, String category) {
    // Try to construct KeyMapping reflectively: new KeyMapping(name, defaultKey, category)
    try {
      Class<?> km = Class.forName("net.minecraft.client.KeyMapping");
      return km.getConstructor(String.class, int.class, String.class).newInstance(name, defaultKey, category);
    } catch (Throwable t) {
      // If KeyMapping isn't available, return null.
      try { if (InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][KeyBindingsClient] Failed to create KeyMapping: " + name + " -> " + t); } catch (Throwable ignored){}
      return null;
    }
  }

  /**
   * A null mapping, a reflection failure or a null result all read as not pressed, so a broken key
   * stays inert.
   */
  private static boolean consume(Object mapping) {
    if (mapping == null) return false;
    try {
      return (Boolean) mapping.getClass().getMethod("consumeClick").invoke(mapping);
    } catch (Throwable t) {
      return false;
    }
  }

}
