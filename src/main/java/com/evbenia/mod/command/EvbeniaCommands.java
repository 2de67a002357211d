/*
 * Registers the mod's chat commands whenever the command registration event fires: a /dungeonjoin
 * command with no permission check, and an /evbenia tree gated at permission level 2 with branches
 * for RPG data, the arena, themed dungeons, boss intros, test mode, pets and weapon progression.
 * Each executor resolves a player, either the command source or an entity argument, and hands the
 * work to a manager class. It then returns 1 or 0 as the Brigadier result, mostly mirroring the
 * manager's boolean answer. Three private helpers hold the logic for branches that run either on
 * the executor or on a named target.
 */
package com.evbenia.mod.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.evbenia.mod.arena.ArenaManager;
import com.evbenia.mod.boss.BossIntro;
import com.evbenia.mod.dungeon.DungeonBiomes;
import com.evbenia.mod.dungeon.DungeonCooldowns;
import com.evbenia.mod.dungeon.DungeonGates;
import com.evbenia.mod.dungeon.DungeonManager;
import com.evbenia.mod.dungeon.DungeonTheme;
import com.evbenia.mod.network.OpenScreenPayload;
import com.evbenia.mod.pet.PetManager;
import com.evbenia.mod.registry.ModItems;
import com.evbenia.mod.rpg.ClassType;
import com.evbenia.mod.rpg.PlayerRpgData;
import com.evbenia.mod.rpg.RpgManager;

import java.util.Arrays;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "evbenia")
public final class EvbeniaCommands {

    /**
     * The class holds only static members, so it is never instantiated.
     */
    private EvbeniaCommands() {}

    /**
     * Builds both command trees on the dispatcher the event hands over; the registration order of
     * the branches only affects how they are listed, not how they are matched.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();

        // /dungeonjoin <jugador>: une al jugador indicado con quien ejecuta el comando
        // en la misma partida de mazmorra.
        d.register(Commands.literal("dungeonjoin")
                .then(Commands.argument("jugador", EntityArgument.player())
                        .executes(ctx -> {
                            // The executor becomes the guest. getPlayerOrException throws a
                            // command exception when the source is not a player, such as the
                            // server console, and Brigadier reports that as a failed command.
                            ServerPlayer guest = ctx.getSource().getPlayerOrException();
                            ServerPlayer host = EntityArgument.getPlayer(ctx, "jugador");
                            // Maps DungeonManager's success flag to the Brigadier result: 1 when
                            // the join went through, 0 otherwise.
                            return DungeonManager.join(guest, host) ? 1 : 0;
                        })));

        // The permission requirement sits on the root literal, so every subcommand below inherits
        // it; players without level 2 can neither run nor see any part of the /evbenia tree.
        d.register(Commands.literal("evbenia")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("emblem").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    ItemStack stack = new ItemStack(ModItems.EMBLEM.get());
                    // Inventory.add shrinks the stack by what it managed to store and returns
                    // false when something is left over, so only the remainder is dropped at the
                    // player's feet.
                    if (!p.getInventory().add(stack)) {
                        p.drop(stack, false);
                    }
                    return 1;
                }))
                .then(Commands.literal("reset")
                        .then(Commands.argument("target", EntityArgument.player())
                                .executes(ctx -> {
                                    ServerPlayer p = EntityArgument.getPlayer(ctx, "target");
                                    // Order matters here: the stored data is wiped first, then the
                                    // attributes derived from it are reapplied, then the client is
                                    // synced, and only after that is the screen-open payload with
                                    // id 0 sent.
                                    PlayerRpgData data = RpgManager.data(p);
                                    data.resetAll();
                                    RpgManager.applyAttributes(p);
                                    RpgManager.sync(p);
                                    PacketDistributor.sendToPlayer(p, new OpenScreenPayload(0));
                                    // The true flag also broadcasts the feedback to other
                                    // operators, and the player's display name is passed as the
                                    // translation argument.
                                    ctx.getSource().sendSuccess(
                                            () -> Component.translatable("cmd.evbenia.reset", p.getDisplayName()), true);
                                    return 1;
                                })))
                .then(Commands.literal("setclass")
                        .then(Commands.argument("target", EntityArgument.player())
                                .then(Commands.argument("class", StringArgumentType.word())
                                        .suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider.suggest(
                                                Arrays.stream(ClassType.values()).map(t -> t.key), b))
                                        .executes(ctx -> {
                                            ServerPlayer p = EntityArgument.getPlayer(ctx, "target");
                                            String key = StringArgumentType.getString(ctx, "class");
                                            // The lookup is a linear scan over the enum. The
                                            // player's data is reset before chooseClass runs, so
                                            // the new class always starts from a clean state. The
                                            // enum ordinal is what gets passed, so reordering
                                            // ClassType changes which index chooseClass receives.
                                            for (ClassType t : ClassType.values()) {
                                                if (t.key.equalsIgnoreCase(key)) {
                                                    RpgManager.data(p).resetAll();
                                                    RpgManager.chooseClass(p, t.ordinal());
                                                    return 1;
                                                }
                                            }
                                            // When no key matches, the raw text the user typed
                                            // goes back in the failure message and the command
                                            // reports 0.
                                            ctx.getSource().sendFailure(
                                                    Component.translatable("cmd.evbenia.unknown_class", key));
                                            return 0;
                                        }))))
                .then(Commands.literal("addxp")
                        .then(Commands.argument("target", EntityArgument.player())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            ServerPlayer p = EntityArgument.getPlayer(ctx, "target");
                                            RpgManager.addXp(p, IntegerArgumentType.getInteger(ctx, "amount"));
                                            return 1;
                                        }))))
                // ---- Arena ----
                .then(Commands.literal("arena")
                        .executes(ctx -> ArenaManager.start(ctx.getSource().getPlayerOrException(), 1) ? 1 : 0)
                        .then(Commands.literal("start")
                                .executes(ctx -> ArenaManager.start(ctx.getSource().getPlayerOrException(), 1) ? 1 : 0)
                                .then(Commands.argument("wave", IntegerArgumentType.integer(1, 200))
                                        .executes(ctx -> ArenaManager.start(ctx.getSource().getPlayerOrException(),
                                                IntegerArgumentType.getInteger(ctx, "wave")) ? 1 : 0)))
                        .then(Commands.literal("leave")
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    // forceLeave returns false when the player has no running
                                    // arena, and that case becomes a translated failure message.
                                    if (!ArenaManager.forceLeave(p)) {
                                        ctx.getSource().sendFailure(
                                                Component.translatable("arena.evbenia.not_in"));
                                        return 0;
                                    }
                                    return 1;
                                }))
                        .then(Commands.literal("skip")
                                .executes(ctx -> {
                                    // The skip result is ignored, so this branch always reports
                                    // success once a player source was found.
                                    ArenaManager.skip(ctx.getSource().getPlayerOrException());
                                    return 1;
                                })))
                // ---- Mazmorras (temáticas) ----
                .then(Commands.literal("dungeon")
                        .then(Commands.literal("enter")
                                .then(Commands.argument("tema", StringArgumentType.word())
                                        .suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider.suggest(
                                                Arrays.stream(DungeonTheme.values()).map(t -> t.key), b))
                                        .executes(ctx -> {
                                            // Suggestions only assist typing; any word reaches
                                            // byKey, and an unknown theme comes back as null,
                                            // which is checked right below.
                                            com.evbenia.mod.dungeon.DungeonTheme t =
                                                    com.evbenia.mod.dungeon.DungeonTheme.byKey(
                                                            StringArgumentType.getString(ctx, "tema"));
                                            if (t == null) {
                                                ctx.getSource().sendFailure(Component.translatable("dungeon.evbenia.bad_theme"));
                                                return 0;
                                            }
                                            return DungeonManager.enter(ctx.getSource().getPlayerOrException(), t) ? 1 : 0;
                                        })))
                        .then(Commands.literal("gate")
                                .then(Commands.argument("tema", StringArgumentType.word())
                                        .suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider.suggest(
                                                Arrays.stream(DungeonTheme.values()).map(t -> t.key), b))
                                        .executes(ctx -> {
                                            com.evbenia.mod.dungeon.DungeonTheme t =
                                                    com.evbenia.mod.dungeon.DungeonTheme.byKey(
                                                            StringArgumentType.getString(ctx, "tema"));
                                            // The player is resolved before the theme check, so a
                                            // console source fails here even when the theme is
                                            // invalid.
                                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                                            if (t == null) {
                                                ctx.getSource().sendFailure(Component.translatable("dungeon.evbenia.bad_theme"));
                                                return 0;
                                            }
                                            // The gate goes nine blocks ahead along the horizontal
                                            // part of the unit look vector, rounded per axis, at
                                            // the player's own Y. Looking straight along +X (x=1,
                                            // z=0) gives an offset of (9, 0, 0). Looking
                                            // diagonally, with x=z≈0.707, gives 6.36, which rounds
                                            // to 6 on both axes. Steeply up or down shrinks both
                                            // parts, so looking straight down places it on the
                                            // player's own block.
                                            net.minecraft.core.BlockPos at = p.blockPosition().offset(
                                                    (int) Math.round(p.getLookAngle().x * 9), 0,
                                                    (int) Math.round(p.getLookAngle().z * 9));
                                            // The gate data is always fetched from the overworld,
                                            // while the placement below uses whatever level the
                                            // player is standing in.
                                            var data = com.evbenia.mod.dungeon.GateData.get(p.server.overworld());
                                            // Success needs both a server level and a true result
                                            // from place. Either failing falls through to the
                                            // "no_room" failure message.
                                            if (p.level() instanceof net.minecraft.server.level.ServerLevel sl
                                                    && com.evbenia.mod.dungeon.DungeonGates.place(sl, at, t, data)) {
                                                ctx.getSource().sendSuccess(
                                                        () -> Component.translatable("dungeon.evbenia.gate_placed"), true);
                                                return 1;
                                            }
                                            ctx.getSource().sendFailure(Component.translatable("dungeon.evbenia.no_room"));
                                            return 0;
                                        })))
                        // Localiza el portal de mazmorra más cercano (tema + coordenadas + distancia).
                        .then(Commands.literal("locate")
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    // nearestGate searches the player's current level around their
                                    // block position and returns null when no gate is known, which
                                    // becomes the "none_found" failure.
                                    var g = com.evbenia.mod.dungeon.DungeonGates.nearestGate(p.serverLevel(), p.blockPosition());
                                    if (g == null) {
                                        ctx.getSource().sendFailure(Component.translatable("dungeon.evbenia.none_found"));
                                        return 0;
                                    }
                                    // The gate stores its theme as an integer index, which byIndex
                                    // turns back into the enum so its key can build the theme's
                                    // translation key.
                                    DungeonTheme t = DungeonTheme.byIndex(g.theme());
                                    // distSqr returns the squared distance, and the cast truncates
                                    // the root. For example, dx=3 and dz=4 give 25 and thus 5, and
                                    // a true distance of 5.9 also shows as 5.
                                    int dist = (int) Math.sqrt(g.pos().distSqr(p.blockPosition()));
                                    // Passing false keeps this purely informational reply from
                                    // being broadcast to other operators.
                                    ctx.getSource().sendSuccess(() -> Component.translatable(
                                            "dungeon.evbenia.located",
                                            Component.translatable("dungeon.evbenia.theme." + t.key),
                                            g.pos().getX(), g.pos().getY(), g.pos().getZ(), dist), false);
                                    return 1;
                                }))
                        // Diagnóstico: muestra el bioma donde estás (nombre traducido), el tema
                        // de portal que le corresponde y el peso que aporta a cada tema.
                        .then(Commands.literal("biome")
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    net.minecraft.server.level.ServerLevel lv = p.serverLevel();
                                    // The array is an out-parameter: habitatAt fills in one weight
                                    // per theme index and returns the chosen theme, or null when
                                    // the biome maps to none.
                                    int[] w = new int[DungeonBiomes.N];
                                    DungeonTheme th = DungeonGates.habitatAt(lv, p.blockPosition(), w);
                                    String id = DungeonBiomes.biomeId(lv, p.blockPosition());
                                    net.minecraft.network.chat.MutableComponent biomeName = Component.translatable(
                                            DungeonBiomes.biomeLangKey(id));
                                    StringBuilder sb = new StringBuilder();
                                    // Only positive weights are listed, as "key=weight" pairs. For
                                    // example, weights {0, 3, 0, 1} produce the keys of themes 1
                                    // and 3 with "=3" and "=1", and trim removes the trailing
                                    // space.
                                    for (int i = 0; i < w.length; i++) {
                                        if (w[i] > 0) sb.append(DungeonTheme.byIndex(i).key).append('=').append(w[i]).append(' ');
                                    }
                                    Component themeName = th == null
                                            ? Component.translatable("dungeon.evbenia.biome_none")
                                            : Component.translatable("dungeon.evbenia.theme." + th.key);
                                    ctx.getSource().sendSuccess(() -> Component.translatable(
                                            "dungeon.evbenia.biome_info", biomeName, themeName,
                                            sb.length() == 0 ? "-" : sb.toString().trim()), false);
                                    return 1;
                                }))
                        // /evbenia dungeon cooldown reset [jugador]: reinicia el cooldown del portal.
                        .then(Commands.literal("cooldown")
                                .then(Commands.literal("reset")
                                        .executes(ctx -> resetDungeonCooldown(ctx.getSource(),
                                                ctx.getSource().getPlayerOrException()))
                                        .then(Commands.argument("jugador", EntityArgument.player())
                                                .executes(ctx -> resetDungeonCooldown(ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "jugador"))))))
                        .then(Commands.literal("leave")
                                .executes(ctx -> {
                                    // As with the arena, false from forceLeave means the player is
                                    // not inside a dungeon, and that is reported as a failure.
                                    if (!DungeonManager.forceLeave(ctx.getSource().getPlayerOrException())) {
                                        ctx.getSource().sendFailure(Component.translatable("dungeon.evbenia.not_in"));
                                        return 0;
                                    }
                                    return 1;
                                }))
                        .then(Commands.literal("skip")
                                .executes(ctx -> {
                                    // The outcome of skip is not checked; only a missing player
                                    // source makes this fail.
                                    DungeonManager.skip(ctx.getSource().getPlayerOrException());
                                    return 1;
                                })))
                .then(Commands.literal("credits")
                        .executes(ctx -> {
                            // Opens the credits for the executor through DungeonManager and always
                            // reports 1.
                            DungeonManager.openCredits(ctx.getSource().getPlayerOrException());
                            return 1;
                        }))
                // Prueba la intro de un jefe (id 0..8); con "fight" se usa el modo combate.
                .then(Commands.literal("intro")
                        .then(Commands.argument("id", IntegerArgumentType.integer(0, 8))
                                .executes(ctx -> {
                                    BossIntro.spawnTest(ctx.getSource().getPlayerOrException(),
                                            IntegerArgumentType.getInteger(ctx, "id"), false);
                                    return 1;
                                })
                                .then(Commands.literal("fight").executes(ctx -> {
                                    // Identical to the plain intro except that the last argument
                                    // is true, which selects the fight mode.
                                    BossIntro.spawnTest(ctx.getSource().getPlayerOrException(),
                                            IntegerArgumentType.getInteger(ctx, "id"), true);
                                    return 1;
                                }))))
                // Entra directamente al jefe final
                .then(Commands.literal("finalboss")
                        .executes(ctx -> {
                            // Sends the executor straight to the final boss; the result is always
                            // 1 because enterFinal returns nothing checked here.
                            DungeonManager.enterFinal(ctx.getSource().getPlayerOrException());
                            return 1;
                        }))
                // ---- Modo prueba ----
                .then(Commands.literal("testmode")
                        .executes(ctx -> toggleTest(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("target", EntityArgument.player())
                                .executes(ctx -> toggleTest(ctx.getSource(),
                                        EntityArgument.getPlayer(ctx, "target")))))
                // ---- Pet: desbloquear / añadir xp / dragón / menú ----
                .then(Commands.literal("pet")
                        .then(Commands.literal("unlock")
                                .executes(ctx -> unlockPet(ctx.getSource().getPlayerOrException()))
                                .then(Commands.argument("target", EntityArgument.player())
                                        .executes(ctx -> unlockPet(
                                                EntityArgument.getPlayer(ctx, "target")))))
                        .then(Commands.literal("addxp")
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            // integer(1) again rejects zero and negative pet
                                            // experience at parse time.
                                            PetManager.addXp(ctx.getSource().getPlayerOrException(),
                                                    IntegerArgumentType.getInteger(ctx, "amount"));
                                            return 1;
                                        })))
                        .then(Commands.literal("dragon")
                                .executes(ctx -> {
                                    // Players without a class get 0 and no message. Otherwise the
                                    // pet is forced to level 25 with experience zeroed and the
                                    // dragon-seen flag cleared.
                                    ServerPlayer dp = ctx.getSource().getPlayerOrException();
                                    PlayerRpgData dd = RpgManager.data(dp);
                                    if (!dd.hasClass()) return 0;
                                    dd.petUnlocked = true;
                                    dd.petActive = true;
                                    dd.petLevel = 25;
                                    dd.petXp = 0;
                                    dd.petDragonSeen = false;
                                    // Despawning before ensure makes the pet entity be recreated
                                    // from the changed data instead of keeping the old one, and
                                    // sync runs last so the client sees the final values.
                                    PetManager.despawn(dp);
                                    PetManager.ensure(dp);
                                    RpgManager.sync(dp);
                                    return 1;
                                }))
                        .then(Commands.literal("menu")
                                .executes(ctx -> {
                                    // Only sends the screen-open payload with id 2 to the
                                    // executor's client; no server-side pet data changes.
                                    PacketDistributor.sendToPlayer(ctx.getSource().getPlayerOrException(),
                                            new OpenScreenPayload(2));
                                    return 1;
                                })))
                // ---- Pruebas de progresión de armas ----
                // weaponxp: añade experiencia de arma.
                .then(Commands.literal("weaponxp")
                        .then(Commands.argument("target", EntityArgument.player())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            // The amount is at least 1 because of the parser
                                            // bound, and it goes to WeaponProgress rather than the
                                            // player's general RPG experience.
                                            ServerPlayer tp = EntityArgument.getPlayer(ctx, "target");
                                            com.evbenia.mod.rpg.WeaponProgress.addXp(tp,
                                                    IntegerArgumentType.getInteger(ctx, "amount"));
                                            return 1;
                                        }))))
                .then(Commands.literal("heart")
                        .then(Commands.argument("target", EntityArgument.player())
                                .executes(ctx -> {
                                    // Delegates entirely to RpgManager.adminHeart for the target
                                    // and always reports 1.
                                    RpgManager.adminHeart(
                                            EntityArgument.getPlayer(ctx, "target"));
                                    return 1;
                                })))
                // weapon <target>: arma de administrador; con "all" además entrega todas las armas.
                .then(Commands.literal("weapon")
                        .then(Commands.argument("target", EntityArgument.player())
                                .executes(ctx -> {
                                    RpgManager.adminWeapon(EntityArgument.getPlayer(ctx, "target"));
                                    return 1;
                                })
                                .then(Commands.literal("all").executes(ctx -> {
                                    // The "all" form first gives the admin weapon, then every
                                    // weapon through giveAllWeapons, in that order.
                                    ServerPlayer tp = EntityArgument.getPlayer(ctx, "target");
                                    RpgManager.adminWeapon(tp);
                                    RpgManager.giveAllWeapons(tp);
                                    return 1;
                                })))));
    }

    /**
     * Shared by the self and target forms of "pet unlock": it returns 0 without any message when
     * the player has no class, and otherwise marks the pet as unlocked and active.
     */
    private static int unlockPet(ServerPlayer p) {
        PlayerRpgData d = RpgManager.data(p);
        if (!d.hasClass()) return 0;
        d.petUnlocked = true;
        d.petActive = true;
        // Una mascota recién desbloqueada (nivel 1, sin puntos) arranca con 2 puntos.
        if (d.petPoints == 0 && d.petLevel == 1) d.petPoints = 2;
        // ensure runs after the flags are set so it acts on the unlocked, active state, and sync
        // follows so the client receives the updated data.
        PetManager.ensure(p);
        RpgManager.sync(p);
        return 1;
    }

    /** Resetea el cooldown del portal de mazmorras del jugador. */
    private static int resetDungeonCooldown(net.minecraft.commands.CommandSourceStack src,
            ServerPlayer target) {
        // n is the count returned by DungeonCooldowns.reset and is shown in the message; the reply
        // is broadcast to operators because the flag is true.
        int n = DungeonCooldowns.reset(target);
        src.sendSuccess(() -> Component.translatable("dungeon.evbenia.cd_reset",
                target.getDisplayName(), n), true);
        return 1;
    }

    /**
     * Reads the state before toggling, because toggleTestMode alone cannot tell a refused
     * activation apart from a normal switch-off.
     */
    private static int toggleTest(net.minecraft.commands.CommandSourceStack src, ServerPlayer target) {
        boolean was = RpgManager.isTestMode(target);
        boolean on = RpgManager.toggleTestMode(target);
        // Only the case "was off and is still off" counts as a refusal. Off to on reports "on",
        // and on to off reports "off".
        if (!was && !on) {
            // intentó activar pero está en creativo: no se permite
            target.displayClientMessage(Component.translatable("cmd.evbenia.testmode_creative"), false);
            return 0;
        }
        Component msg = Component.translatable(on ? "cmd.evbenia.testmode_on" : "cmd.evbenia.testmode_off");
        // The target is always told the new state in chat, whoever ran the command.
        target.displayClientMessage(msg, false);
        // The reference comparison checks whether the source entity is the target. When an
        // operator toggled someone else, they also get the target's profile name with yes or no,
        // broadcast to operators; a self-toggle only shows the client message.
        if (src.getEntity() != target) {
            src.sendSuccess(() -> Component.literal(target.getGameProfile().getName() + ": ")
                    .append(Component.translatable(on ? "cmd.evbenia.yes" : "cmd.evbenia.no")), true);
        }
        return 1;
    }
}
