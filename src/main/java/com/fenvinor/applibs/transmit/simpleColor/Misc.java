/*
 * Converts between raw card bytes and strings: MAC and IPv4 addresses, UTF-16LE names and
 * zero-terminated text. Each parser reads from the caller's ByteBuffer and advances its position,
 * so calls must follow the field order of the reply.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

///:通用需要处理的数据格式
public class Misc {
    ///:获取mac地址
    public static String parseMacAddress(ByteBuffer buffer)
    {
        // With fewer than 8 bytes left, a fixed placeholder is returned and nothing is consumed.
        // Otherwise six bytes become uppercase hex pairs joined by colons.
        if(buffer.remaining() < 8) return  "00:00:00:00:00:00";
        String macAddress = "";
        for(int i = 0; i < 6; ++i)
        {
            if(i == 5)
            {
                macAddress += String.format("%02X", 0x00ff&buffer.get());
            }
            else macAddress +=  String.format("%02X:", 0x00ff&buffer.get());
        }
        // Reads the two bytes after the address, so the position ends past the whole 8-byte field.
        short isConnect = buffer.getShort();
        return macAddress;
    }
    ///:解析ipaddress
    public static String parseIpAddress(ByteBuffer buffer)
    {
        String ipaddress = "";
        for (int i = 0; i < 4; ++i) {
            String format = i < 3 ? ".%d" : "%d";
            // Each byte is prepended, so the address is stored in reverse order: bytes 1, 0, 168,
            // 192 yield 192.168.0.1.
            ipaddress = String.format(format, 0x000000ff & buffer.get()) + ipaddress;
        }
        return ipaddress;
    }
    ///:获取控制卡的名字
    public static String parseName(ByteBuffer buffer)
    {
        StringBuilder stringBuilder = new StringBuilder();
        // Switches the caller's buffer to little-endian, which also affects any later reads from
        // it.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        boolean find_zero_byte = false;
        // Always consumes 36 chars (72 bytes), even after the terminator, so the position ends at
        // the fixed field end.
        for(int i = 0; i < 36; ++i)
        {
            char ch = buffer.getChar();
            if (ch == 0) find_zero_byte = true;
            if (!find_zero_byte) stringBuilder.append(ch);
        }
        return stringBuilder.toString();
    }
    ///:将name对应的长度写入字节编译
    public static byte[] getNameBytes(String name)
    {
        // A name longer than 511 chars overflows the 1024-byte buffer and throws
        // BufferOverflowException. "AB" gives 6 bytes: two chars plus a zero terminator.
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        for(int i = 0; i < name.length(); ++i) buffer.putChar(name.charAt(i));
        buffer.putChar((char)0);
        byte[] bytes = new byte[buffer.position()];
        System.arraycopy(buffer.array(), 0, bytes, 0, buffer.position());
        return bytes;
    }
    ///:解析String数据类型
    public static String parseString(byte[]  data)
    {
        int end = data.length;
        for(int i = 0; i < data.length; ++i)
        {
            if(data[i] == 0)
            {
                end = i;
                break;
            }
        }
        // Without a zero byte, the whole array is decoded with the platform default charset.
        byte[] cache = new byte[end];
        System.arraycopy(data, 0, cache, 0, cache.length);
        return new String(cache, Charset.defaultCharset());
    }
}
