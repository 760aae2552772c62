// Replacement for Mojang's brigadier: cursor over a command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }

    public static boolean isAllowedInUnquotedString(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }

    public String readQuotedString() throws CommandSyntaxException {
        int start = cursor;
        char quote = read();
        StringBuilder sb = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = read();
            if (escaped) {
                if (c != quote && c != '\\') { setCursor(cursor - 1); throw error("Invalid escape sequence '\\" + c + "' in quoted string"); }
                sb.append(c);
                escaped = false;
            } else if (c == '\\') escaped = true;
            else if (c == quote) return sb.toString();
            else sb.append(c);
        }
        setCursor(start);
        throw error("Unclosed quoted string");
    }

    /** A quoted string ("..." or '...') or else a plain word. */
    public String readString() throws CommandSyntaxException {
        // Brigadier's readString returns an empty string at the end of input or for an empty plain
        // word; this stub throws "Expected string" in both cases.
        if (!canRead()) throw error("Expected string");
        char c = peek();
        if (c == '"' || c == '\'') return readQuotedString();
        String word = readUnquotedString();
        if (word.isEmpty()) throw error("Expected string");
        return word;
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '-')) skip();
        String num = string.substring(start, cursor);
        if (num.isEmpty()) throw error("Expected integer");
        try { return Integer.parseInt(num); } catch (NumberFormatException e) { setCursor(start); throw error("Invalid integer '" + num + "'"); }
    }

    public CommandSyntaxException error(String message) { return new CommandSyntaxException(message, string, cursor); }
}
