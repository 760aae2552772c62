package com.syrobex.inheritance.config;

/**
 * No-op keybinding entry points; the actual key mappings live in KeyBindingsClient.
 */
public final class KeyBindings {
  private KeyBindings() {}

  /**
   * Does nothing; no key mappings are created or registered here.
   */
  public static void register() {
  }

  public static final class ClientInput {
    private ClientInput() {}
  }

  public static void onRegisterKeys() {
  }
}
