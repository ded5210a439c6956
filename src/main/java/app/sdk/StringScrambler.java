/*
 * Reorders characters: reverse flips a string, and reverseBlocks and swapHalvesAt build string
 * rotations from three reversals.
 */
package app.sdk;

import android.text.TextUtils;

public class StringScrambler {
    public static String reverse(String content) {
        // Null or empty input gives an empty string.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        char[] c = content.toCharArray();
        char temp;
        int size = c.length;
        // Swaps from both ends toward the middle; with an odd length the middle character stays
        // where it is.
        for (int i = 0; i < size / 2; i++) {
            temp = c[i];
            c[i] = c[size - 1 - i];
            c[size - 1 - i] = temp;
        }
        return String.valueOf(c);
    }

    public static String reverseBlocks(String content, int index) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // Moves the last index characters to the front: "abcdef" with 2 gives "fedcba", then "ef"
        // + "abcd" = "efabcd". index must lie between 0 and the length, or substring throws.
        String reversed = reverse(content);
        String firstPart = reversed.substring(0, index);
        String secondPart = reversed.substring(index);
        return reverse(firstPart) + reverse(secondPart);
    }

    public static String swapHalvesAt(String content, int index) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        String firstPart = content.substring(0, index);
        String secondPart = content.substring(index);
        // Moves the first index characters to the end: "abcdef" with 2 gives "ba" + "fedc", which
        // reversed is "cdefab".
        return reverse(reverse(firstPart) + reverse(secondPart));
    }
}
