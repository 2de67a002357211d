// Stand-in for Minecraft's SoundType: the sound group of a block.
package net.minecraft.world.level.block;

/**
 * These carry no sounds, volume or pitch, unlike the game's SoundType.
 */
public class SoundType {
    public static final SoundType STONE = new SoundType();
    public static final SoundType WOOD = new SoundType();
    public static final SoundType GLASS = new SoundType();
    public static final SoundType SAND = new SoundType();
    public static final SoundType WOOL = new SoundType();
    public static final SoundType METAL = new SoundType();
    public static final SoundType CHAIN = new SoundType();
    public static final SoundType COBWEB = new SoundType();
    public static final SoundType AMETHYST = new SoundType();
    public static final SoundType BONE_BLOCK = new SoundType();
    public static final SoundType DEEPSLATE = new SoundType();
    public static final SoundType DEEPSLATE_BRICKS = new SoundType();
    private SoundType() {
    }
}
