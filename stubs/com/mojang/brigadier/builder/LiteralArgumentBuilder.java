// Replacement for Mojang's brigadier: builder of a literal word node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.function.Predicate;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) { this.literal = literal; }

    public static <S> LiteralArgumentBuilder<S> literal(String name) { return new LiteralArgumentBuilder<>(name); }

    @Override protected LiteralArgumentBuilder<S> getThis() { return this; }
    /**
     * Builds a CommandNode with null type where brigadier builds a LiteralCommandNode.
     */
    @Override protected CommandNode<S> createNode(Command<S> command, Predicate<S> requirement) { return new CommandNode<>(literal, null, command, requirement); }
}
