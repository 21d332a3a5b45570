/*
 * Two text helpers: one reads a whole stream into a single string, the other normalises a MAC
 * address string and splits it into its six byte pairs.
 */
package com.obnebex.gopro.recording;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IoUtils {
    public static String readStream(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // Line terminators are dropped, so the lines "a" and "b" join as "ab".
                sb.append(line);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();

    }

    public static String[] parseMacAddress(String input) {
        String address = input.replace(";", ":");

        // Twelve bare characters get a colon before each even index after 0, so "AABBCCDDEEFF"
        // becomes "AA:BB:CC:DD:EE:FF"; non-hex letters pass this check but fail the pattern below.
        if (address.matches("([a-zA-Z0-9]){12}")) {
            String tmp = "";

            for (int j = 0; j < address.length(); j++) {
                if (j > 1) {
                    if (j % 2 == 0) {
                        tmp += ":";
                    }
                }

                tmp += address.charAt(j);
            }

            address = tmp;
        }

        Pattern p = Pattern.compile("((([0-9a-fA-F]){2}[-:]){5}([0-9a-fA-F]){2})");
        Matcher m = p.matcher(address);

        if (m.find()) {
            // Splits the first match on colon or dash, giving six two-digit strings; if nothing
            // matches, the method throws.
            return m.group().split("(:|-)");
        }

        throw new IllegalArgumentException("Invalid MAC address");
    }
}
