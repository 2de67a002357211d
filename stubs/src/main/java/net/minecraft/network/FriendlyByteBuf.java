// Stand-in for Minecraft's FriendlyByteBuf: the game's reads and writes over a real netty buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/**
 * Not a ByteBuf here; Minecraft's class extends ByteBuf and forwards ByteBuf calls to the wrapped
 * source.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public void writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            source.writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        source.writeByte(v);
    }

    public int readVarInt() {
        int v = 0, shift = 0;
        byte b;
        do {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            b = source.readByte();
            v |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return v;
    }

    public void writeBoolean(boolean v) {
        source.writeBoolean(v);
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public void writeByte(int v) {
        source.writeByte(v);
    }

    public byte readByte() {
        return source.readByte();
    }

    public void writeInt(int v) {
        source.writeInt(v);
    }

    public int readInt() {
        return source.readInt();
    }

    public void writeFloat(float v) {
        source.writeFloat(v);
    }

    public float readFloat() {
        return source.readFloat();
    }

    public void writeDouble(double v) {
        source.writeDouble(v);
    }

    public double readDouble() {
        return source.readDouble();
    }

    public int readableBytes() {
        return source.readableBytes();
    }
}
