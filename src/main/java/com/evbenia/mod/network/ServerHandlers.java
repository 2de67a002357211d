/*
 * Routes decoded client requests to the server-side game managers. Each handler acts only when the
 * context's player is a ServerPlayer and otherwise does nothing.
 */
package com.evbenia.mod.network;

import com.evbenia.mod.boss.BossIntro;
import com.evbenia.mod.pet.PetManager;
import com.evbenia.mod.rpg.FriendlyFire;
import com.evbenia.mod.rpg.RpgManager;
import com.evbenia.mod.skill.SkillExecutor;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server-side handlers for client requests. */
public final class ServerHandlers {
    private ServerHandlers() {}

    public static void chooseClass(ChooseClassPayload p, IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer sp) RpgManager.chooseClass(sp, p.classId());
    }

    public static void spendPoint(SpendPointPayload p, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        // The requested amount is clamped to 1..200, so 0 or a negative amount becomes 1 and 500
        // becomes 200.
        int n = Math.max(1, Math.min(200, p.amount()));
        // Kind values other than 0 to 3 match no case and are ignored. Kind 3 uses neither index
        // nor the clamped amount.
        switch (p.kind()) {
            case 0 -> RpgManager.spendAttr(sp, p.index(), n);
            case 1 -> RpgManager.spendSkill(sp, p.index(), n);
            case 2 -> RpgManager.refundAttr(sp, p.index(), n);
            case 3 -> RpgManager.resetAttrs(sp);
        }
    }

    public static void castSkill(CastSkillPayload p, IPayloadContext ctx) {
        // Cast requests are dropped while BossIntro reports the player as frozen.
        if (ctx.player() instanceof ServerPlayer sp && !BossIntro.isFrozen(sp)) {
            SkillExecutor.cast(sp, p.slot());
        }
    }

    public static void petAction(PetActionPayload p, IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer sp) PetManager.action(sp, p.kind(), p.index(), p.amount());
    }

    public static void claimWeapon(ClaimWeaponPayload p, IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer sp) RpgManager.claimWeapon(sp);
    }

    public static void friendlyFire(FriendlyFirePayload p, IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer sp) FriendlyFire.toggle(sp);
    }
}
