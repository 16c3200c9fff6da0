// Stand-in for Minecraft's PacketByteBuf (intermediary class_2540); not the real class.
// A growable byte buffer that really writes and reads what the mod's payload codecs use.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class class_2540 {
    private byte[] data;
    private int writerIndex;
    private int readerIndex;

    public class_2540() { this.data = new byte[64]; }

    public class_2540(byte[] bytes) {
        this.data = bytes.clone();
        this.writerIndex = bytes.length;
    }

    public byte[] toByteArray() { return Arrays.copyOf(data, writerIndex); }

    public int readableBytes() { return writerIndex - readerIndex; }

    private void put(byte b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = b;
    }

    private byte get() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("Buffer has no more bytes to read");
        return data[readerIndex++];
    }

    private void putBytes(byte[] bytes) { for (byte b : bytes) put(b); }

    private byte[] getBytes(int length) {
        if (length < 0 || length > readableBytes()) throw new IndexOutOfBoundsException("Not enough bytes: " + length);
        byte[] out = Arrays.copyOfRange(data, readerIndex, readerIndex + length);
        readerIndex += length;
        return out;
    }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            put((byte) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        put((byte) value);
        return this;
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = get();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public class_2540 method_10788(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalStateException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        // Only the character count is checked; Minecraft also rejects a string whose UTF-8 bytes
        // exceed three times maxLength.
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        putBytes(bytes);
        return this;
    }

    public String method_10800(int maxLength) {
        // The byte length read from the VarInt is not checked against maxLength before reading,
        // unlike Minecraft, which rejects an oversized length first.
        String value = new String(getBytes(method_10816()), StandardCharsets.UTF_8);
        if (value.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }

    public class_2540 method_52964(boolean value) { put((byte) (value ? 1 : 0)); return this; }
    public boolean readBoolean() { return get() != 0; }

    public class_2540 method_52941(float value) { return writeLong(Float.floatToIntBits(value), 4); }
    public float readFloat() { return Float.intBitsToFloat((int) readLong(4)); }

    public class_2540 method_52940(double value) { return writeLong(Double.doubleToLongBits(value), 8); }
    public double readDouble() { return Double.longBitsToDouble(readLong(8)); }

    private class_2540 writeLong(long value, int bytes) {
        putBytes(Arrays.copyOfRange(ByteBuffer.allocate(8).putLong(value).array(), 8 - bytes, 8));
        return this;
    }

    private long readLong(int bytes) {
        long value = 0;
        for (byte b : getBytes(bytes)) value = (value << 8) | (b & 0xFF);
        return value;
    }

    public class_2540 method_10797(UUID uuid) {
        writeLong(uuid.getMostSignificantBits(), 8);
        return writeLong(uuid.getLeastSignificantBits(), 8);
    }

    public UUID method_10790() { return new UUID(readLong(8), readLong(8)); }

    public class_2540 method_10817(Enum<?> value) { return method_10804(value.ordinal()); }

    public <T extends Enum<T>> T method_10818(Class<T> type) { return type.getEnumConstants()[method_10816()]; }

    public class_2540 method_10794(class_2520 nbt) {
        // Writes a presence flag and then SNBT text; Minecraft writes a type byte and binary NBT,
        // so these bytes do not match its packets.
        method_52964(nbt != null);
        if (nbt != null) method_10788(nbt.toString(), Integer.MAX_VALUE);
        return this;
    }

    public class_2487 method_10798() {
        if (!readBoolean()) return null;
        try {
            return class_2522.method_10718(method_10800(Integer.MAX_VALUE));
        } catch (CommandSyntaxException e) {
            throw new IllegalStateException("Bad NBT in packet: " + e.getMessage(), e);
        }
    }
}
