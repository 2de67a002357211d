/*
 * Registers one SoundEvent for every name in NAMES and keeps the returned holders in a map keyed
 * by name, for lookup. The static block walks NAMES in order and checks each name against the FAR
 * set. It then hands SOUNDS a supplier that builds either a fixed 64-block event or a
 * volume-dependent one. Those suppliers run only when the deferred register fires its registry
 * event, so the holders exist from class load but are bound to a SoundEvent only later. get and
 * has read the map the static block filled, so NAMES, not FAR, decides which names can be found.
 */
package com.evbenia.mod.registry;

import com.evbenia.mod.EvbeniaMod;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the mod's sound events. Every name in {@link #NAMES} becomes a
 * {@link SoundEvent} whose id is {@code EvbeniaMod.id(name)}, in one of two groups:
 *
 * <ul>
 *   <li><b>Variable-range</b> (default) — ordinary SFX (attacks, hits, UI, pets).</li>
 *   <li><b>Fixed-range</b> (the {@link #FAR} set) — boss sounds, boss intros and the
 *       final transition, audible up to {@link #FAR_RANGE} blocks away.</li>
 * </ul>
 *
 * <p>Registered holders can be looked up by name with {@link #get(String)} and
 * {@link #has(String)}.
 */
public final class ModSounds {

    /**
     * Deferred register for the sound-event registry under the literal namespace evbenia. Calls to
     * register here only record a supplier and return a holder at once. NeoForge builds the events
     * only after this register is attached to the mod event bus and the registry is populated.
     * Each holder's id is this namespace joined with the raw name, while the SoundEvent's own
     * location comes from EvbeniaMod.id applied to that same name string.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "evbenia");

    /**
     * Name-to-holder map, filled once by the static block in NAMES order; a LinkedHashMap keeps
     * that insertion order for any iteration. Its keys are exactly the entries of NAMES, so a name
     * that appears only in FAR never gets a key here. It is private and written only by the static
     * block, so after class initialisation only get and has read it.
     */
    private static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> BY_NAME = new LinkedHashMap<>();

    /** Range, in blocks, of the fixed-range sounds. */
    public static final float FAR_RANGE = 64.0F;

    /** Every sound event, in a stable order. */
    public static final String[] NAMES = {
        // --- pets & world ambience ---
        "pet_chime","pet_caw","pet_yip","pet_rumble","pet_howl","pet_bleat","pet_squeak","pet_mech",
        "pet_summon","pet_levelup","pet_ability","pet_hit",
        "amb_catacumbas","amb_forja","amb_helado","amb_vacio","amb_bosque","amb_tormenta","amb_sangre","amb_eclipse",
        "menu_ambient",
        // --- weapon attacks: swings, hits and special moves ---
        "wk_sword_swing","wk_greatsword_swing","wk_spear_swing","wk_dual_swing",
        "wk_hammer_swing","wk_axe_swing","wk_whip_swing",
        "wk_sword_hit","wk_greatsword_hit","wk_spear_hit","wk_dual_hit",
        "wk_hammer_hit","wk_axe_hit","wk_whip_hit",
        "wk_bow_shot","wk_bow_hit","wk_staff_shot","wk_staff_burst",
        "wk_shuriken_shot","wk_shuriken_hit",
        "wk_hammer_slam","wk_axe_cleave","wk_spear_pierce","wk_whip_lash","wk_dual_second",
        // --- weapon-class hits ---
        "wc_paladin_hit","wc_paladin_crit","wc_shadow_hit","wc_shadow_crit",
        "wc_flame_hit","wc_flame_crit","wc_storm_hit","wc_storm_crit",
        "wc_frost_hit","wc_frost_crit","wc_verdant_hit","wc_verdant_crit",
        "wc_blood_hit","wc_blood_crit","wc_earth_hit","wc_earth_crit",
        "wc_astral_hit","wc_astral_crit","wc_steel_hit","wc_steel_crit",
        // --- combat feedback / character / UI ---
        "crit_hit","dodge_roll","dodge_evade","block_clang","boss_weapon_break",
        "levelup","class_select","skill_learn","weapon_level","book_open","emblem_open",
        "ui_click","dungeon_defeat","dungeon_horn","arena_start","arena_wave","arena_boss","arena_clear",
        // --- power cast shells: slashes, impacts, shockwave/explosion ---
        "slash_light","slash_heavy","slash_magic","slash_cross","impact_hit","impact_heavy","impact_frame",
        "shockwave","explosion",
        // --- power cues ---
        "rock_burst","crack_rumble","spike_rise","bolt_zap","thunder_crack",
        "thunder_rumble","ice_shatter","holy_chime","holy_swell","aura_pulse","pillar_rise",
        "dark_drone","dash_whoosh","teleport","dragon_roar","riser",
        "ult_hit",
        // --- attribute identity cues ---
        "spark_burst","vine_lash","leaf_rustle","bloom_heal","blood_slash","gravity_pull",
        "blade_rain","blade_ring","meteor_whistle","sigil_hum","lance_rain","wing_flap",
        "fireball_cast","fireball_blast","tornado_wind","rift_tear","arc_crackle","frost_chime",
        // --- combo/impact momentum cues ---
        "whoosh_big","sub_boom","ult_charge","hit_crunch",
        // --- boss mechanics ---
        "boss_step","boss_block_grab","boss_block_throw","boss_chain",
        // --- dungeon, portal and braziers ---
        "dungeon_portal","dungeon_enter","dungeon_clear","dungeon_victory","dungeon_door",
        "brazier_lit","brazier_out","brazier_crackle","portal_hum",
        // ── Sonidos de habilidad por clase/attr (3 habilidades con carga, lanzamiento e impacto + 4 finales c/u) ──
        "sk_paladin_1_wind","sk_paladin_1","sk_paladin_1_hit","sk_paladin_2_wind","sk_paladin_2","sk_paladin_2_hit",
        "sk_paladin_3_wind","sk_paladin_3","sk_paladin_3_hit","ult_paladin_1","ult_paladin_2","ult_paladin_3","ult_paladin_4",
        "sk_shadow_1_wind","sk_shadow_1","sk_shadow_1_hit","sk_shadow_2_wind","sk_shadow_2","sk_shadow_2_hit",
        "sk_shadow_3_wind","sk_shadow_3","sk_shadow_3_hit","ult_shadow_1","ult_shadow_2","ult_shadow_3","ult_shadow_4",
        "sk_flame_1_wind","sk_flame_1","sk_flame_1_hit","sk_flame_2_wind","sk_flame_2","sk_flame_2_hit",
        "sk_flame_3_wind","sk_flame_3","sk_flame_3_hit","ult_flame_1","ult_flame_2","ult_flame_3","ult_flame_4",
        "sk_storm_1_wind","sk_storm_1","sk_storm_1_hit","sk_storm_2_wind","sk_storm_2","sk_storm_2_hit",
        "sk_storm_3_wind","sk_storm_3","sk_storm_3_hit","ult_storm_1","ult_storm_2","ult_storm_3","ult_storm_4",
        "sk_frost_1_wind","sk_frost_1","sk_frost_1_hit","sk_frost_2_wind","sk_frost_2","sk_frost_2_hit",
        "sk_frost_3_wind","sk_frost_3","sk_frost_3_hit","ult_frost_1","ult_frost_2","ult_frost_3","ult_frost_4",
        "sk_verdant_1_wind","sk_verdant_1","sk_verdant_1_hit","sk_verdant_2_wind","sk_verdant_2","sk_verdant_2_hit",
        "sk_verdant_3_wind","sk_verdant_3","sk_verdant_3_hit","ult_verdant_1","ult_verdant_2","ult_verdant_3","ult_verdant_4",
        "sk_blood_1_wind","sk_blood_1","sk_blood_1_hit","sk_blood_2_wind","sk_blood_2","sk_blood_2_hit",
        "sk_blood_3_wind","sk_blood_3","sk_blood_3_hit","ult_blood_1","ult_blood_2","ult_blood_3","ult_blood_4",
        "sk_earth_1_wind","sk_earth_1","sk_earth_1_hit","sk_earth_2_wind","sk_earth_2","sk_earth_2_hit",
        "sk_earth_3_wind","sk_earth_3","sk_earth_3_hit","ult_earth_1","ult_earth_2","ult_earth_3","ult_earth_4",
        "sk_astral_1_wind","sk_astral_1","sk_astral_1_hit","sk_astral_2_wind","sk_astral_2","sk_astral_2_hit",
        "sk_astral_3_wind","sk_astral_3","sk_astral_3_hit","ult_astral_1","ult_astral_2","ult_astral_3","ult_astral_4",
        "sk_steel_1_wind","sk_steel_1","sk_steel_1_hit","sk_steel_2_wind","sk_steel_2","sk_steel_2_hit",
        "sk_steel_3_wind","sk_steel_3","sk_steel_3_hit","ult_steel_1","ult_steel_2","ult_steel_3","ult_steel_4",
        // ── Sonidos únicos de cada jefe (gritos, movimientos, ataques, fases, muerte) ──
        "rey_exanime_roar","rey_exanime_hurt","rey_exanime_step","rey_exanime_enrage",
        "rey_exanime_m0","rey_exanime_m1","rey_exanime_m2","rey_exanime_m3","rey_exanime_m4","rey_exanime_m5","rey_exanime_m20",
        "rey_exanime_s0","rey_exanime_s1","rey_exanime_s2","rey_exanime_s3","rey_exanime_s4","rey_exanime_s5","rey_exanime_s6","rey_exanime_s7","rey_exanime_s8","rey_exanime_s20","rey_exanime_s22","rey_exanime_s23",
        "coloso_magma_roar","coloso_magma_hurt","coloso_magma_step","coloso_magma_enrage",
        "coloso_magma_m0","coloso_magma_m1","coloso_magma_m2","coloso_magma_m3","coloso_magma_m4",
        "coloso_magma_s0","coloso_magma_s1","coloso_magma_s2","coloso_magma_s3","coloso_magma_s4","coloso_magma_s5","coloso_magma_s6","coloso_magma_s7","coloso_magma_s8","coloso_magma_s20","coloso_magma_s21","coloso_magma_s22",
        "reina_escarcha_roar","reina_escarcha_hurt","reina_escarcha_step","reina_escarcha_enrage",
        "reina_escarcha_m0","reina_escarcha_m1","reina_escarcha_m2","reina_escarcha_m3","reina_escarcha_m4","reina_escarcha_m20",
        "reina_escarcha_s0","reina_escarcha_s1","reina_escarcha_s2","reina_escarcha_s3","reina_escarcha_s4","reina_escarcha_s5","reina_escarcha_s6","reina_escarcha_s7","reina_escarcha_s8","reina_escarcha_s9","reina_escarcha_s20",
        "devorador_vacio_roar","devorador_vacio_hurt","devorador_vacio_step","devorador_vacio_enrage",
        "devorador_vacio_m0","devorador_vacio_m1","devorador_vacio_m2","devorador_vacio_m3","devorador_vacio_m4","devorador_vacio_m21",
        "devorador_vacio_s0","devorador_vacio_s1","devorador_vacio_s2","devorador_vacio_s3","devorador_vacio_s4","devorador_vacio_s5","devorador_vacio_s6","devorador_vacio_s7","devorador_vacio_s8","devorador_vacio_s9","devorador_vacio_s20","devorador_vacio_s21",
        "ent_ancestral_roar","ent_ancestral_hurt","ent_ancestral_step","ent_ancestral_enrage",
        "ent_ancestral_m0","ent_ancestral_m1","ent_ancestral_m2","ent_ancestral_m3","ent_ancestral_m4","ent_ancestral_m5",
        "ent_ancestral_s0","ent_ancestral_s1","ent_ancestral_s2","ent_ancestral_s3","ent_ancestral_s4","ent_ancestral_s5","ent_ancestral_s6","ent_ancestral_s7","ent_ancestral_s8","ent_ancestral_s9","ent_ancestral_s20","ent_ancestral_s21","ent_ancestral_s22","ent_ancestral_s23",
        "titan_tormenta_roar","titan_tormenta_hurt","titan_tormenta_step","titan_tormenta_enrage",
        "titan_tormenta_m0","titan_tormenta_m1","titan_tormenta_m2","titan_tormenta_m3","titan_tormenta_m4","titan_tormenta_m5",
        "titan_tormenta_s0","titan_tormenta_s1","titan_tormenta_s2","titan_tormenta_s3","titan_tormenta_s4","titan_tormenta_s5","titan_tormenta_s6","titan_tormenta_s7","titan_tormenta_s8","titan_tormenta_s20","titan_tormenta_s21","titan_tormenta_s22",
        "matriarca_sangre_roar","matriarca_sangre_hurt","matriarca_sangre_step","matriarca_sangre_enrage",
        "matriarca_sangre_m0","matriarca_sangre_m1","matriarca_sangre_m2","matriarca_sangre_m3","matriarca_sangre_m4","matriarca_sangre_m5","matriarca_sangre_m20",
        "matriarca_sangre_s0","matriarca_sangre_s1","matriarca_sangre_s2","matriarca_sangre_s3","matriarca_sangre_s4","matriarca_sangre_s5","matriarca_sangre_s6","matriarca_sangre_s7","matriarca_sangre_s8","matriarca_sangre_s9","matriarca_sangre_s20",
        "guardian_eclipse_roar","guardian_eclipse_hurt","guardian_eclipse_step","guardian_eclipse_enrage",
        "guardian_eclipse_m0","guardian_eclipse_m1","guardian_eclipse_m2","guardian_eclipse_m3","guardian_eclipse_m4","guardian_eclipse_m5","guardian_eclipse_m20",
        "guardian_eclipse_s0","guardian_eclipse_s1","guardian_eclipse_s2","guardian_eclipse_s3","guardian_eclipse_s4","guardian_eclipse_s5","guardian_eclipse_s6","guardian_eclipse_s7","guardian_eclipse_s8","guardian_eclipse_s9","guardian_eclipse_s20","guardian_eclipse_s21",
        "cazador_f0_roar","cazador_f0_hurt","cazador_f0_step","cazador_f0_enrage",
        "cazador_f0_m0","cazador_f0_m1","cazador_f0_m2","cazador_f0_m3","cazador_f0_m4",
        "cazador_f0_s0","cazador_f0_s1","cazador_f0_s2","cazador_f0_s3","cazador_f0_s4","cazador_f0_s5",
        "cazador_f1_roar","cazador_f1_hurt","cazador_f1_step","cazador_f1_enrage",
        "cazador_f1_m0","cazador_f1_m1","cazador_f1_m2","cazador_f1_m3","cazador_f1_m4",
        "cazador_f1_s0","cazador_f1_s1","cazador_f1_s2","cazador_f1_s3","cazador_f1_s4","cazador_f1_s5",
        "cazador_f2_roar","cazador_f2_hurt","cazador_f2_step","cazador_f2_enrage",
        "cazador_f2_m0","cazador_f2_m1","cazador_f2_m2",
        "cazador_f2_s0","cazador_f2_s1","cazador_f2_s2","cazador_f2_s3","cazador_f2_s4","cazador_f2_s5","cazador_f2_s6",
        "rey_exanime_phase","rey_exanime_death","coloso_magma_phase","coloso_magma_death",
        "reina_escarcha_phase","reina_escarcha_death","devorador_vacio_phase","devorador_vacio_death",
        "ent_ancestral_phase","ent_ancestral_death","titan_tormenta_phase","titan_tormenta_death",
        "matriarca_sangre_phase","matriarca_sangre_death","guardian_eclipse_phase","guardian_eclipse_death",
        "cazador_f2_death",
        // ── Introducciones de cada jefe y transición final ──
        "intro_rey_exanime_1","intro_rey_exanime_2","intro_rey_exanime_3",
        "intro_coloso_magma_1","intro_coloso_magma_2","intro_coloso_magma_3",
        "intro_reina_escarcha_1","intro_reina_escarcha_2","intro_reina_escarcha_3",
        "intro_devorador_vacio_1","intro_devorador_vacio_2","intro_devorador_vacio_3",
        "intro_ent_ancestral_1","intro_ent_ancestral_2","intro_ent_ancestral_3",
        "intro_titan_tormenta_1","intro_titan_tormenta_2","intro_titan_tormenta_3",
        "intro_matriarca_sangre_1","intro_matriarca_sangre_2","intro_matriarca_sangre_3",
        "intro_guardian_eclipse_1","intro_guardian_eclipse_2","intro_guardian_eclipse_3",
        "intro_cazador_final_1","intro_cazador_final_2","intro_cazador_final_3",
        "final_trans_1","final_trans_2",
        // ── Sonidos del compañero-dragón: roar + breath por attr (10 attrs), aleteo, transformación y pasos ──
        "pet_dragon_roar_paladin","pet_dragon_breath_paladin",
        "pet_dragon_roar_shadow","pet_dragon_breath_shadow",
        "pet_dragon_roar_flame","pet_dragon_breath_flame",
        "pet_dragon_roar_storm","pet_dragon_breath_storm",
        "pet_dragon_roar_frost","pet_dragon_breath_frost",
        "pet_dragon_roar_verdant","pet_dragon_breath_verdant",
        "pet_dragon_roar_blood","pet_dragon_breath_blood",
        "pet_dragon_roar_earth","pet_dragon_breath_earth",
        "pet_dragon_roar_astral","pet_dragon_breath_astral",
        "pet_dragon_roar_steel","pet_dragon_breath_steel",
        "pet_dragon_wing","pet_dragon_transform","pet_dragon_step",
        // ── Feedback de combo y de daño ──
        "combo_up","combo_power","combo_milestone",
        "dmg_pop","dmg_heavy"
    };

    /** Boss, boss-intro and final-transition sounds, registered with the fixed {@link #FAR_RANGE}. */
    private static final String[] FAR = {
        "rey_exanime_roar","rey_exanime_hurt","rey_exanime_step","rey_exanime_enrage",
        "rey_exanime_m0","rey_exanime_m1","rey_exanime_m2","rey_exanime_m3","rey_exanime_m4",
        "rey_exanime_m5","rey_exanime_m20",
        "rey_exanime_s0","rey_exanime_s1","rey_exanime_s2","rey_exanime_s3","rey_exanime_s4",
        "rey_exanime_s5","rey_exanime_s6","rey_exanime_s7","rey_exanime_s8","rey_exanime_s20",
        "rey_exanime_s22","rey_exanime_s23",
        "coloso_magma_roar","coloso_magma_hurt","coloso_magma_step","coloso_magma_enrage",
        "coloso_magma_m0","coloso_magma_m1","coloso_magma_m2","coloso_magma_m3","coloso_magma_m4",
        "coloso_magma_s0","coloso_magma_s1","coloso_magma_s2","coloso_magma_s3","coloso_magma_s4","coloso_magma_s5","coloso_magma_s6","coloso_magma_s7","coloso_magma_s8","coloso_magma_s20","coloso_magma_s21","coloso_magma_s22",
        "reina_escarcha_roar","reina_escarcha_hurt","reina_escarcha_step","reina_escarcha_enrage",
        "reina_escarcha_m0","reina_escarcha_m1","reina_escarcha_m2","reina_escarcha_m3","reina_escarcha_m4",
        "reina_escarcha_m20",
        "reina_escarcha_s0","reina_escarcha_s1","reina_escarcha_s2","reina_escarcha_s3","reina_escarcha_s4","reina_escarcha_s5","reina_escarcha_s6","reina_escarcha_s7","reina_escarcha_s8","reina_escarcha_s9","reina_escarcha_s20",
        "devorador_vacio_roar","devorador_vacio_hurt","devorador_vacio_step","devorador_vacio_enrage",
        "devorador_vacio_m0","devorador_vacio_m1","devorador_vacio_m2","devorador_vacio_m3","devorador_vacio_m4",
        "devorador_vacio_m21",
        "devorador_vacio_s0","devorador_vacio_s1","devorador_vacio_s2","devorador_vacio_s3","devorador_vacio_s4","devorador_vacio_s5","devorador_vacio_s6","devorador_vacio_s7","devorador_vacio_s8","devorador_vacio_s9","devorador_vacio_s20","devorador_vacio_s21",
        "ent_ancestral_roar","ent_ancestral_hurt","ent_ancestral_step","ent_ancestral_enrage",
        "ent_ancestral_m0","ent_ancestral_m1","ent_ancestral_m2","ent_ancestral_m3","ent_ancestral_m4",
        "ent_ancestral_m5",
        "ent_ancestral_s0","ent_ancestral_s1","ent_ancestral_s2","ent_ancestral_s3","ent_ancestral_s4","ent_ancestral_s5","ent_ancestral_s6","ent_ancestral_s7","ent_ancestral_s8","ent_ancestral_s9","ent_ancestral_s20","ent_ancestral_s21","ent_ancestral_s22","ent_ancestral_s23",
        "titan_tormenta_roar","titan_tormenta_hurt","titan_tormenta_step","titan_tormenta_enrage",
        "titan_tormenta_m0","titan_tormenta_m1","titan_tormenta_m2","titan_tormenta_m3","titan_tormenta_m4",
        "titan_tormenta_m5",
        "titan_tormenta_s0","titan_tormenta_s1","titan_tormenta_s2","titan_tormenta_s3","titan_tormenta_s4","titan_tormenta_s5","titan_tormenta_s6","titan_tormenta_s7","titan_tormenta_s8","titan_tormenta_s20","titan_tormenta_s21","titan_tormenta_s22",
        "matriarca_sangre_roar","matriarca_sangre_hurt","matriarca_sangre_step","matriarca_sangre_enrage",
        "matriarca_sangre_m0","matriarca_sangre_m1","matriarca_sangre_m2","matriarca_sangre_m3","matriarca_sangre_m4",
        "matriarca_sangre_m5","matriarca_sangre_m20",
        "matriarca_sangre_s0","matriarca_sangre_s1","matriarca_sangre_s2","matriarca_sangre_s3","matriarca_sangre_s4","matriarca_sangre_s5","matriarca_sangre_s6","matriarca_sangre_s7","matriarca_sangre_s8","matriarca_sangre_s9","matriarca_sangre_s20",
        "guardian_eclipse_roar","guardian_eclipse_hurt","guardian_eclipse_step","guardian_eclipse_enrage",
        "guardian_eclipse_m0","guardian_eclipse_m1","guardian_eclipse_m2","guardian_eclipse_m3","guardian_eclipse_m4",
        "guardian_eclipse_m5","guardian_eclipse_m20",
        "guardian_eclipse_s0","guardian_eclipse_s1","guardian_eclipse_s2","guardian_eclipse_s3","guardian_eclipse_s4","guardian_eclipse_s5","guardian_eclipse_s6","guardian_eclipse_s7","guardian_eclipse_s8","guardian_eclipse_s9","guardian_eclipse_s20","guardian_eclipse_s21",
        "cazador_f0_roar","cazador_f0_hurt","cazador_f0_step","cazador_f0_enrage",
        "cazador_f0_m0","cazador_f0_m1","cazador_f0_m2","cazador_f0_m3","cazador_f0_m4",
        "cazador_f0_s0","cazador_f0_s1","cazador_f0_s2","cazador_f0_s3","cazador_f0_s4","cazador_f0_s5",
        "cazador_f1_roar","cazador_f1_hurt","cazador_f1_step","cazador_f1_enrage",
        "cazador_f1_m0","cazador_f1_m1","cazador_f1_m2","cazador_f1_m3","cazador_f1_m4",
        "cazador_f1_s0","cazador_f1_s1","cazador_f1_s2","cazador_f1_s3","cazador_f1_s4","cazador_f1_s5",
        "cazador_f2_roar","cazador_f2_hurt","cazador_f2_step","cazador_f2_enrage",
        "cazador_f2_m0","cazador_f2_m1","cazador_f2_m2",
        "cazador_f2_s0","cazador_f2_s1","cazador_f2_s2","cazador_f2_s3","cazador_f2_s4","cazador_f2_s5","cazador_f2_s6",
        "rey_exanime_phase","rey_exanime_death","coloso_magma_phase","coloso_magma_death",
        "reina_escarcha_phase","reina_escarcha_death","devorador_vacio_phase","devorador_vacio_death",
        "ent_ancestral_phase","ent_ancestral_death","titan_tormenta_phase","titan_tormenta_death",
        "matriarca_sangre_phase","matriarca_sangre_death","guardian_eclipse_phase","guardian_eclipse_death",
        "cazador_f2_death",
        "intro_rey_exanime_1","intro_rey_exanime_2","intro_rey_exanime_3",
        "intro_coloso_magma_1","intro_coloso_magma_2","intro_coloso_magma_3",
        "intro_reina_escarcha_1","intro_reina_escarcha_2","intro_reina_escarcha_3",
        "intro_devorador_vacio_1","intro_devorador_vacio_2","intro_devorador_vacio_3",
        "intro_ent_ancestral_1","intro_ent_ancestral_2","intro_ent_ancestral_3",
        "intro_titan_tormenta_1","intro_titan_tormenta_2","intro_titan_tormenta_3",
        "intro_matriarca_sangre_1","intro_matriarca_sangre_2","intro_matriarca_sangre_3",
        "intro_guardian_eclipse_1","intro_guardian_eclipse_2","intro_guardian_eclipse_3",
        "intro_cazador_final_1","intro_cazador_final_2","intro_cazador_final_3",
        "final_trans_1","final_trans_2"
    };

    static {
        // Copies FAR into a hash set so each membership test in the loop is a hash lookup rather
        // than a scan of the array. The set is local to this block and is dropped when the block
        // ends; each supplier keeps only its own boolean. This block must stay below the NAMES and
        // FAR initialisers. Static fields initialise in textual order, so moving it above them
        // would leave both arrays null here and fail with a NullPointerException while the class
        // loads.
        Set<String> far = new HashSet<>(Arrays.asList(FAR));
        // Iterating NAMES, not FAR, decides what gets registered: each name in NAMES is registered
        // once, in array order, and FAR only picks the range. A name repeated in NAMES would reach
        // SOUNDS.register twice, and DeferredRegister rejects a duplicate name with an exception.
        // Adding a sound therefore means adding its name to NAMES once. If the sound also needs
        // the 64-block range, the same name must also be listed in FAR.
        for (String n : NAMES) {
            // The location is built now, during class initialisation, and captured by the supplier
            // below; only the SoundEvent object itself is created later, when the registry runs
            // the supplier.
            ResourceLocation id = EvbeniaMod.id(n);
            // Exact, case-sensitive string match against the FAR set. A name spelled differently
            // in the two arrays counts as not far and gets the variable range, with no error
            // raised.
            boolean isFar = far.contains(n);
            // register returns the holder immediately and stores the lambda for later. The lambda
            // may only capture effectively final locals, which is why id and isFar are fresh
            // variables on each pass. Under the vanilla range rule, a variable-range event carries
            // 16 blocks at volume 1 or less and 16 times the volume above that. For example,
            // volume 2 gives 32 blocks. A fixed-range event ignores volume and stays at FAR_RANGE,
            // 64 blocks, at any volume. put files the holder under the same raw name that was
            // registered.
            BY_NAME.put(n, SOUNDS.register(n, () ->
                    isFar ? SoundEvent.createFixedRangeEvent(id, FAR_RANGE)
                          : SoundEvent.createVariableRangeEvent(id)));
        }
    }

    /**
     * Private constructor: every member is static, so the class only groups the registrations and
     * is never instantiated.
     */
    private ModSounds() {}

    /**
     * Returns the holder registered under name, or null when the name was not in NAMES. The first
     * call from anywhere triggers class initialisation, which runs the static block and records
     * every registration first. The holder can be stored and passed around at once, but it is
     * bound to its SoundEvent only after the registry event. Resolving it earlier fails inside the
     * holder, not in this method.
     */
    public static DeferredHolder<SoundEvent, SoundEvent> get(String name) {
        // Plain map lookup with no fallback or default sound, so a misspelt name shows up as null
        // at the caller.
        return BY_NAME.get(name);
    }

    /**
     * True exactly when name was one of the NAMES entries registered at class initialisation. The
     * map never stores a null holder, since register always returns one. So has(name) gives the
     * same answer as get(name) != null, and neither depends on whether the registry event has
     * fired yet.
     */
    public static boolean has(String name) {
        // Key test only: it does not check whether the holder is bound yet, so true does not
        // guarantee the SoundEvent can already be resolved.
        return BY_NAME.containsKey(name);
    }

}
