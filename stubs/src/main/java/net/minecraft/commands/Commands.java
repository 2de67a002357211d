// Stand-in for Minecraft's Commands: the server's dispatcher with the vanilla /gamemode, /weather and /op; runs a line
// and reports errors to the source.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The vanilla commands for ops: /gamemode survival|creative, /weather clear|rain|thunder, /op <player>. */
    public Commands() {
        LiteralArgumentBuilder<CommandSourceStack> gamemode = literal("gamemode").requires(s -> s.hasPermission(2));
        for (GameType mode : GameType.values()) {
            // Changes only the running player; the game's /gamemode also takes targets. A false
            // from setGameMode gives 0 and no message.
            gamemode.then(literal(mode.getName()).executes(c -> {
                ServerPlayer p = c.getSource().getPlayerOrException();
                if (!p.setGameMode(mode)) return 0;
                c.getSource().sendSuccess(() -> Component.translatable("commands.gamemode.success.self",
                        mode.getLongDisplayName()), true);
                return 1;
            }));
        }
        dispatcher.register(gamemode);
        LiteralArgumentBuilder<CommandSourceStack> weather = literal("weather").requires(s -> s.hasPermission(2));
        for (String w : new String[] {"clear", "rain", "thunder"}) {
            weather.then(literal(w).executes(c -> {
                // Fixed 6000-tick spans; the game's /weather also takes a duration.
                c.getSource().getServer().overworld().setWeatherParameters(w.equals("clear") ? 6000 : 0,
                        w.equals("clear") ? 0 : 6000, !w.equals("clear"), w.equals("thunder"));
                c.getSource().sendSuccess(() -> Component.translatable("commands.weather.set." + w), true);
                return 1;
            }));
        }
        dispatcher.register(weather);
        dispatcher.register(literal("op").requires(s -> s.hasPermission(3))
                .then(argument("targets", EntityArgument.player()).executes(c -> {
                    ServerPlayer p = EntityArgument.getPlayer(c, "targets");
                    c.getSource().getServer().getPlayerList().op(p.getGameProfile());
                    c.getSource().sendSuccess(() -> Component.translatable("commands.op.success", p.getName()), true);
                    return 1;
                })));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a command line (with or without the slash); a syntax error goes to the source as a failure. */
    public int performPrefixedCommand(CommandSourceStack source, String line) {
        try {
            return dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }
}
