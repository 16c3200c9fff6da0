// Stand-in for Mojang's Brigadier CommandDispatcher; a small working replacement, not the real library.
// Parses input word by word down the tree (the literal of that name, else the arguments; nodes the source
// may not use are invisible) and runs the command of the node where the input ends.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data: " + input);
                reader.skip();
            }
            node = parseChild(node, reader, context, input);
        }
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(context);
    }

    private CommandNode<S> parseChild(CommandNode<S> node, StringReader reader, CommandContext<S> context, String input)
            throws CommandSyntaxException {
        List<CommandNode<S>> candidates = new ArrayList<>(node.getRelevantNodes(reader));
        int start = reader.getCursor();
        CommandSyntaxException argumentError = null;
        // Takes the first usable child that parses and never comes back to try another. Brigadier,
        // by contrast, tries every candidate and keeps the best parse.
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(context.getSource())) continue;
            reader.setCursor(start);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data: " + input);
                }
                return child;
            } catch (CommandSyntaxException e) {
                if (!(child instanceof LiteralCommandNode)) argumentError = e;
            }
        }
        reader.setCursor(start);
        throw argumentError != null ? argumentError
                : new CommandSyntaxException("Unknown or incomplete command: " + input);
    }
}
