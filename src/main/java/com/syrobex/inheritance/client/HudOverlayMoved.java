/*
 * Declares a package-private empty class with no members or behavior.
 */
package com.syrobex.inheritance.client;

final class HudOverlayMoved {}
