package com.syrobex.inheritance.config;

/**
 * Compatibility shim to match references like KeyBindingsCompat.ClientInput,
 * delegating to KeyBindingsClient.
 */
public final class KeyBindingsCompat {
  private KeyBindingsCompat() {}
  /**
   * Forwards to KeyBindingsClient, which creates the mappings without registering them.
   */
  public static void register() {
    // Delegate to KeyBindingsClient.
    KeyBindingsClient.register();
  }
  /**
   * Empty; holds no handlers.
   */
  public static final class ClientInput { private ClientInput() {} }

  public static void onRegisterKeys() {
    KeyBindingsClient.onRegisterKeys();
  }
}
