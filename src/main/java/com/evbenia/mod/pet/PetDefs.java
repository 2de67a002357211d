package com.evbenia.mod.pet;

/** Pet rigs by class ordinal: translation key, scale, follow height and item-model parts. */
public final class PetDefs {
    private PetDefs() {}

    /**
     * One part, drawn by PetRenderer. {@code model}: custom model data of the pet part item, 0–179
     * ({@code class * 18 + shape}). Offset {@code o*} in blocks at scale 1 (+X right, +Z front); pivot
     * {@code p*} relative to the offset. {@code kind}: 0 none, 1 bob, 2 swing, 3 spin, 4 orbit, 5 pulse;
     * {@code axis}: 0 X, 1 Y, 2 Z.
     */
    public record Part(int model, float ox, float oy, float oz, float px, float py, float pz,
                       int kind, int axis, float amp, float speed, float phase) {}

    /** A pet: key of {@code pet.evbenia.<key>}, body scale, height above the owner's feet, parts. */
    public record Pet(String key, float scale, float hover, Part[] parts) {}

    /** Part models per class: 10 classes x 18 fill PetRenderer's 180 stacks. */
    private static final int SHAPES = 18;

    /** One pet per class ordinal. */
    public static final Pet[] PETS = {
        pet(0, "paladin"), pet(1, "shadow"), pet(2, "flame"), pet(3, "storm"), pet(4, "frost"),
        pet(5, "verdant"), pet(6, "blood"), pet(7, "earth"), pet(8, "astral"), pet(9, "steel"),
    };

    /** The shared layout: breathing body, nodding head, flapping wings, wagging tail, halo, orbiting gem. */
    private static Pet pet(int c, String key) {
        // Class c owns models c*18 to c*18+17, but only the first seven are used. For example,
        // class 9 uses 162–168.
        int m = c * SHAPES;
        // The -X wing gets a phase of pi, so the two wings swing half a cycle apart.
        float pi = (float) Math.PI;
        // Every pet has scale 1 and hovers 1.2 blocks up. Only the key and the model base differ
        // by class.
        return new Pet(key, 1.0f, 1.2f, new Part[] {
            new Part(m, 0f, 0.45f, 0f, 0f, -0.25f, 0f, 5, 0, 0.03f, 0.1f, 0f),
            new Part(m + 1, 0f, 0.8f, 0.2f, 0f, -0.15f, -0.05f, 2, 0, 6f, 0.08f, 0f),
            new Part(m + 2, 0.3f, 0.6f, -0.05f, -0.15f, 0f, 0f, 2, 2, 18f, 0.3f, 0f),
            new Part(m + 3, -0.3f, 0.6f, -0.05f, 0.15f, 0f, 0f, 2, 2, 18f, 0.3f, pi),
            new Part(m + 4, 0f, 0.4f, -0.4f, 0f, 0f, 0.15f, 2, 1, 14f, 0.12f, 0f),
            new Part(m + 5, 0f, 1.05f, 0.15f, 0f, 0f, 0f, 3, 1, 0f, 0.05f, 0f),
            new Part(m + 6, 0f, 0.6f, 0f, 0f, 0f, 0f, 4, 0, 9f, 0.06f, 0f),
        });
    }
}
