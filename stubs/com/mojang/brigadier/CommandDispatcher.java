// Replacement for Mojang's brigadier: command tree plus a parser that runs a command line for a source.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    /** Parses the line (no leading slash), checks every node's requires against the source, runs the command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new LinkedHashMap<>();
        CommandNode<S> target = parse(root, reader, source, args);
        return target.getCommand().run(new CommandContext<>(source, input, args));
    }

    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args) throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node != root && node.getCommand() != null) return node;
            throw reader.error(node == root ? "Unknown command" : "Incomplete command");
        }
        if (node != root) {
            if (reader.peek() != ' ') throw reader.error("Expected whitespace to end one argument");
            reader.skip();
        }
        int start = reader.getCursor();
        CommandSyntaxException best = null;
        // Brigadier tries only the literal child that matches the next word, and argument children
        // only when none matches. This stub goes on to argument children when a literal matches
        // but its subtree fails. It returns the first child whose whole subtree parses.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> childArgs = new LinkedHashMap<>(args);
            try {
                if (child.isLiteral()) {
                    int end = reader.getString().indexOf(' ', start);
                    String word = reader.getString().substring(start, end < 0 ? reader.getString().length() : end);
                    if (!word.equals(child.getName())) continue;
                    reader.setCursor(start + word.length());
                } else {
                    Object value = child.getType().parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') throw reader.error("Expected whitespace to end one argument");
                    childArgs.put(child.getName(), value);
                }
                CommandNode<S> found = parse(child, reader, source, childArgs);
                args.clear();
                args.putAll(childArgs);
                return found;
            } catch (CommandSyntaxException e) {
                if (best == null || e.getCursor() > best.getCursor()) best = e;
            }
        }
        reader.setCursor(start);
        throw best != null ? best : reader.error(node == root ? "Unknown command" : "Incorrect argument for command");
    }
}
