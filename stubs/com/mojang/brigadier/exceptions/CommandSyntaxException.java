// Replacement for Mojang's brigadier: a command line that does not parse, or a command that refuses.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) { this(message, null, -1); }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    public int getCursor() { return cursor; }

    @Override public String getMessage() {
        if (input == null || cursor < 0) return rawMessage;
        return rawMessage + " (at position " + cursor + " of '" + input + "')";
    }
}
