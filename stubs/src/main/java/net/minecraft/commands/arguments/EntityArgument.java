// Stand-in for Minecraft's EntityArgument: a player given by name.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> ctx, String name)
            throws CommandSyntaxException {
        String who = ctx.getArgument(name, String.class);
        CommandSourceStack src = ctx.getSource();
        // Only "@s" or an exact player name resolves here; Minecraft also parses selectors such as
        // @p or @a[...].
        ServerPlayer p = "@s".equals(who) ? src.getPlayer()
                : src.getServer().getPlayerList().getPlayerByName(who);
        if (p == null) throw new CommandSyntaxException("No player was found");
        return p;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String s = reader.readUnquotedString();
        if (s.isEmpty()) throw new CommandSyntaxException("Expected a player name");
        return s;
    }
}
