// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses input against it and runs the command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds a command tree; a literal that is already registered is merged with the new one. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public RootCommandNode<S> getRoot() { return root; }

    /** Parses the input (no leading slash) for the source and runs the command it names. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Found<S> found = parse(input, source);
        return found.command().run(new CommandContext<>(source, input, found.arguments()));
    }

    private record Found<S>(Command<S> command, Map<String, Object> arguments) {}

    private Found<S> parse(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        List<CommandSyntaxException> errors = new ArrayList<>();
        Found<S> result = walk(root, reader, source, new HashMap<>(), errors);
        if (result == null) {
            if (!errors.isEmpty()) throw errors.get(0);
            throw new CommandSyntaxException("Unknown or incomplete command", input, reader.getCursor());
        }
        return result;
    }

    // Depth-first: at each node try the usable children (literals before arguments); the first
    // path that consumes all input and ends on a node with a command wins.
    private Found<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args,
                          List<CommandSyntaxException> errors) {
        if (!reader.canRead()) {
            return node.getCommand() != null ? new Found<>(node.getCommand(), args) : null;
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                errors.add(new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader.getString(), reader.getCursor()));
                return null;
            }
            reader.skip();
        }
        List<CommandNode<S>> children = new ArrayList<>(node.getChildren());
        children.sort((a, b) -> Boolean.compare(!(a instanceof LiteralCommandNode), !(b instanceof LiteralCommandNode)));
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) continue;
            StringReader r = new StringReader(reader);
            Object value;
            try {
                value = child.parse(r);
            } catch (CommandSyntaxException e) {
                if (!(child instanceof LiteralCommandNode)) errors.add(e);
                continue;
            }
            if (r.canRead() && r.peek() != ' ') {
                errors.add(new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", r.getString(), r.getCursor()));
                continue;
            }
            Map<String, Object> next = new HashMap<>(args);
            if (!(child instanceof LiteralCommandNode)) next.put(child.getName(), value);
            Found<S> result = walk(child, r, source, next, errors);
            if (result != null) return result;
        }
        return null;
    }
}
