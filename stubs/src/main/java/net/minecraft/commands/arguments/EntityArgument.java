// Stand-in for Minecraft's EntityArgument: an entity selector argument and the lookup of what it selects.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private EntityArgument() {}

    public static EntityArgument entities() { return new EntityArgument(); }

    /** The entities the named selector matches; none at all is an error. */
    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Collection<? extends Entity> found = context.getArgument(name, EntitySelector.class).findEntities(context.getSource());
        if (found.isEmpty()) throw new CommandSyntaxException("No entity was found");
        return found;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Unlike Minecraft, whose parser also reads options in square brackets after a selector,
        // this stub reads no options.
        String token = reader.readUnquotedString();
        if (token.isEmpty()) throw new CommandSyntaxException("Expected an entity", reader.getString(), start);
        if (token.startsWith("@") && !(token.equals("@s") || token.equals("@p") || token.equals("@a") || token.equals("@r") || token.equals("@e"))) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Unknown selector type '" + token + "'", reader.getString(), start);
        }
        return new EntitySelector(token);
    }
}
