/*
 * Rewrites the int field i of a reader of type a: certain cached codes are moved to follow-on
 * codes, and any other code ends in an exception. When the reader is an h, the work goes to its
 * o() instead. The static block runs once, before a() can be used, and fills the four strings in z
 * that frame the exception message.
 */
package com.google.gson.jpush.c;

import com.google.gson.jpush.a.a.h;
import com.google.gson.jpush.a.u;

final class b
        extends
        u {
    /**
     * Holds four interned strings once the static block ends; a() reads them in the order z[3],
     * z[0], z[2], z[1].
     */
    private static final String[] z;
    // Decodes the obfuscated message table with a rotating XOR key.
    static {
        // table and result point at the same array, and each stage resets table to result, so
        // every write lands in the one array that is finally published as z.
        String[] table = new String[4];
        String encoded = "";
        // step drives the slot order: the start value -1 takes the default branch and stores slot
        // 0, then 0 stores slot 1, 1 stores slot 2, and 2 stores slot 3, assigns z and leaves the
        // outer loop.
        int step = -1;
        String[] result = table;
        int index = 0;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int decoded;
            // decoded works as a flag: 0 means transform the character at pos next, and 1 means
            // check whether pos has reached length.
            if (length <= 1) {
                pos = 0;
                decoded = 0;
            } else {
                pos = 0;
                decoded = 1;
            }
            while (true) {
                if (decoded == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char c = buffer[pos];
                        int key;
                        // The key depends on the position modulo 5, so positions 0 to 4 use the
                        // five keys in turn and position 5 reuses the key of position 0.
                        switch (keyIndex % 5) {
                            case 0: {
                                key = 5;
                                break;
                            }
                            case 1: {
                                key = 87;
                                break;
                            }
                            case 2: {
                                key = 32;
                                break;
                            }
                            case 3: {
                                key = 97;
                                break;
                            }
                            default: {
                                key = 89;
                                break;
                            }
                        }
                        // XOR with the same key undoes itself, so running the same pass again
                        // would restore the input.
                        buffer[pos] = (char) (key ^ c);
                        pos = keyIndex + 1;
                        // When the buffer is not empty, each pass handles one character and then
                        // goes back through decoded = 1 to the length check, which sends control
                        // back here for the next pos.
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    decoded = 1;
                    continue;
                }
                if (length <= pos) {
                    // When pos reaches length, every character has been transformed; the text is
                    // interned, stored at table[index], and the switch picks the next slot or
                    // finishes.
                    String value = new String(chars).intern();
                    switch (step) {
                        case 0: {
                            table[index] = value;
                            encoded = "";
                            index = 2;
                            table = result;
                            step = 1;
                            continue outer;
                        }
                        case 1: {
                            table[index] = value;
                            index = 3;
                            table = result;
                            encoded = "";
                            step = 2;
                            continue outer;
                        }
                        case 2: {
                            table[index] = value;
                            z = result;
                            break outer;
                        }
                        default: {
                            table[index] = value;
                            encoded = "";
                            index = 1;
                            table = result;
                            step = 0;
                            continue outer;
                        }
                    }
                }
                decoded = 0;
            }
        }
    }

    /**
     * Gets its result only by writing reader.i, or by calling o() on an h; it returns nothing.
     */
    @Override
    public final void a(a reader) {
        if (reader instanceof h) {
            h treeReader = (h) reader;
            treeReader.o();
        } else {
            int peeked = reader.i;
            // 0 means no code is cached yet, so one is fetched through a.access$5500 before the
            // mapping below.
            if (peeked == 0) {
                peeked = a.access$5500(reader);
            }
            // The mapping is 13 to 9, 12 to 8 and 14 to 10; any other code reaches the throw and
            // leaves i as fetched.
            if (peeked == 13) {
                reader.i = 9;
            } else if (peeked == 12) {
                reader.i = 8;
            } else {
                if (peeked != 14) {
                    // The message alternates the z strings with reader.f(), a.access$5600(reader),
                    // reader.u() and reader.q().
                    throw new IllegalStateException(new StringBuilder().append(z[3]).append(reader.f()).append(z[0]).append(a.access$5600(reader)).append(z[2]).append(reader.u()).append(z[1]).append(reader.q()).toString());
                }
                reader.i = 10;
            }
        }
    }
}
