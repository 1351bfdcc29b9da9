/*
 * Static readers that take fixed-size or length-prefixed fields from a ByteBuffer at its current
 * position, turn them into display strings, and move the position past what they read.
 */
package com.fenvinor.applibs.transmit.fullColor;

import android.util.Log;

import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class Misc {
    /**
     * Always consumes exactly 15 bytes when available, so the next field stays aligned. Characters
     * after the first NUL are read but dropped, and the replace removes the two-character text
     * backslash-n, not a real newline.
     */
    public static String parseCardID(ByteBuffer buf) {
        if (buf.remaining() < 15)
            return "";

        StringBuilder name = new StringBuilder();
        boolean end = false;
        for (int i = 0; i < 15; i++) {
            char ch = (char) buf.get();
            if (ch == '\0') end = true;
            if (!end) name.append(ch);
        }
        return name.toString().replace("\\n", "").trim();
    }


    /**
     * Reads an unsigned one-byte length (0 to 255), then that many bytes. If too few remain, the
     * exception is caught and "" is returned with only the length byte consumed.
     */
    public static String parseName(ByteBuffer buf) {
        int len=0;
        try{
            len = buf.get() & 0xff;
            byte[] strbytes = new byte[len];
            buf.get(strbytes);
            return new String(strbytes);
        }catch (Exception e){
            Log.d("Fenvinor-TAG:ex","长度为："+len+",超过最大长度，以空默认显示");
            return "";
        }
    }

    /**
     * Each byte is masked with 0xff, so a byte of 200 prints as 200 instead of -56.
     */
    public static String parseIpAddress(ByteBuffer buf) throws UnknownHostException {
        if (buf.remaining() < 4)
            throw new UnknownHostException();

        byte[] ips = new byte[4];
        buf.get(ips);
        return String.format("%d.%d.%d.%d", ips[0] & 0xff, ips[1] & 0xff, ips[2] & 0xff, ips[3] & 0xff);
    }

    public static String parseMacAddress(ByteBuffer buf) {
        if (buf.remaining() < 6)
            return "00:00:00:00:00:00";

        String mac = "";
        for (int i = 0; i < 6; i++) {
            if (i == 5)
                mac += String.format("%02X", buf.get() & 0xff);
            else
                mac += String.format("%02X:", buf.get() & 0xff);
        }
        return mac;
    }

    public static String parseVersion(ByteBuffer buf) {
        if (buf.remaining() < 4)
            return "0.0";

        String ver = "";
        for (int i = 0; i < 4; i++) {
            if (i == 3)
                ver += String.valueOf(buf.get() & 0xff);
            else
                ver += String.valueOf(buf.get() & 0xff) + ".";
        }
        return ver;
    }
}
