package com.syrobex.inheritance.config;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side keybinding registration and input wiring.
 */
public final class TestKeyBindingsClient {

  /**
   * Set only by onRegisterKeys; until then the tick handler ignores it.
   */
  private static KeyMapping TEST_KEY;

  /** No-op. */
  public static void register() {
  }

  /** Client-only subscriber for input handling. */
  public static final class ClientInput {
    private ClientInput() {}
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent e) {
      try {
        if (TEST_KEY != null && TEST_KEY.consumeClick()) {
          System.out.println("[Inheritance][KeyBindingsClient] TEST_KEY pressed");
          // Request client cultivation/level data from server.
          try {
            com.syrobex.inheritance.network.PacketHandler.sendToServer(
                new com.syrobex.inheritance.network.packets.RequestCultivationDataC2S()
            );
          } catch (Throwable ignored) {
            // A failed send only prints this message; the click is already consumed and nothing
            // retries.
            System.out.println("[Inheritance][KeyBindingsClient] Cultivation request failed; faith fallback removed.");
          }
        }
      } catch (Throwable ignored) {
        // swallow exceptions to avoid crashing client frame
      }
    }
  }

  /**
   * Creates a simple default KeyMapping and adds it to the options
   * when RegisterKeyMappingsEvent is not present.
   */
  public static void onRegisterKeys() {
    System.out.println("[Inheritance][KeyBindingsClient] onRegisterKeys invoked.");

    try {
      // Default 'K' (GLFW: 75)
  TEST_KEY = new net.minecraft.client.KeyMapping(
    "key.inheritance.test_action",
    75,
    "key.categories.inheritance"
  );

      // Fallback: try to add to options if RegisterKeyMappingsEvent is not present (non-NeoForge runtime)
      try {
        // Only probes for the event class; when it exists nothing is added to the options here.
        Class.forName("net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent");
        // no-op - registration should occur via the event handler when present
      } catch (ClassNotFoundException cnfe) {
        // try to add to options directly
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc != null) {
          // append to options keyMappings array
          mc.options.keyMappings = org.apache.commons.lang3.ArrayUtils.add(mc.options.keyMappings, TEST_KEY);
        }
      }
    } catch (Throwable t) {
      System.out.println("[Inheritance][KeyBindingsClient] Failed to create test key mapping: " + t);
    }
  }
}
