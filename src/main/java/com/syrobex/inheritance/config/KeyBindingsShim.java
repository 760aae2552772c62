package com.syrobex.inheritance.config;

/**
 * Internal shim delegating to KeyBindingsClient.
 */
final class KeyBindingsShim {
  /**
   * Package-private forwarders; all behaviour comes from KeyBindingsClient.
   */
  static void register() {
    KeyBindingsClient.register();
  }

  static void onRegisterKeys() {
    KeyBindingsClient.onRegisterKeys();
  }
}
