/*
 * Reads a reply byte array front to back with one shared position, so callers must read fields in
 * wire order. Reads past the end give 0 bytes and shortened strings instead of throwing, and a
 * null array is treated as empty.
 */
package com.obnebex.gopro.api.response;

import java.nio.ByteBuffer;

class ResponseReader
{

    public static int PROTOCOL_VERSION = 2;
    public static int STATUS_OK = 0;
    private byte[] data;
    private int position;
    private ByteBuffer buffer;

    public ResponseReader(byte[] _data)
    {
        position = 0;
        data = _data != null ? _data : new byte[0];
    }

    private void padBuffer(ByteBuffer target, int count)
    {
        for (int i = 0; ; i++)
        {
            if (i >= count)
                return;
            target.put((byte)0);
        }
    }

    public byte readByte()
    {
        try
        {
            // position advances even when the index is out of range, so every later read also
            // returns 0.
            byte b = this.data[(this.position++)];
            return b;
        }
        catch (Exception ignored)
        {
        }
        return 0;
    }

    public String readString(int string_len)
    {
        int available = Math.max(0, data.length - position);
        int count = Math.max(0, Math.min(string_len, available));
        byte[] temp = new byte[count];
        if (count > 0)
            System.arraycopy(data, position, temp, 0, count);
        // Bytes are decoded with the platform default charset.
        String value = new String(temp);
        position += count;
        return value;
    }

    public long readLong()
    {
        buffer = ByteBuffer.allocate(8);
        // Four zero bytes followed by four read bytes give an unsigned big-endian value: 01 02 03
        // 04 gives 16909060.
        padBuffer(buffer, 4);
        buffer.put(readByte());
        buffer.put(readByte());
        buffer.put(readByte());
        buffer.put(readByte());
        long value = buffer.getLong(0);
        return value;
    }

    public byte readStatus()
    {
        byte b = 1;
        if (this.data != null)
            b = readByte();
        return b;

    }

    public int readUnsignedShort(){
        return (readByte() & 0xFF) << 8 | (readByte() & 0xFF);
    }

    public String readPrefixedString(){
        String result = "";
        int length = readByte() & 0xFF;
        if (length != 0)
            result = readString(length);
        return result;
    }

    public short readShort()
    {
        buffer = ByteBuffer.allocate(2);
        // A single byte is zero-extended, not two bytes read: 0xC8 gives 200, not -56.
        padBuffer(buffer, 1);
        buffer.put(readByte());
        short value = buffer.getShort(0);
        return value;
    }

}
