// Stand-in for Minecraft's SoundType: the sound group of a block.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType SAND = new SoundType("sand");
    public static final SoundType WOOL = new SoundType("wool");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType CHAIN = new SoundType("chain");
    public static final SoundType COBWEB = new SoundType("cobweb");
    public static final SoundType AMETHYST = new SoundType("amethyst");
    public static final SoundType BONE_BLOCK = new SoundType("bone_block");
    public static final SoundType DEEPSLATE = new SoundType("deepslate");
    public static final SoundType DEEPSLATE_BRICKS = new SoundType("deepslate_bricks");
    public final String name;

    private SoundType(String name) {
        this.name = name;
    }
}
