// Stand-in for Brigadier's RootCommandNode: the nameless root of a command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, s -> true);
    }

    @Override
    public String getName() { return ""; }

    @Override
    public Object parse(StringReader reader) { return null; }
}
