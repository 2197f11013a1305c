/*
 * A round trip through Java serialization and Base64. serialize writes the object graph and
 * encodes it on one line; deserialize reverses both steps and reports every failure as
 * IOException.
 */
package com.melnedor.client.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns Serializable objects into Base64 strings that can be kept in SharedPreferences, and back.
 */
public class ObjectSerializer {

    public static String serialize(Serializable obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        try {
            out.writeObject(obj);
        } finally {
            // Closed before toByteArray so all buffered bytes are flushed into the array; reading
            // the bytes earlier could give a truncated stream.
            out.close();
        }
        // NO_WRAP is used on both sides, so the string has no line breaks to strip before
        // decoding.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Null or empty text gives null. Text that is not a serialized object throws IOException.
     */
    public static Object deserialize(String str) throws IOException {
        if (str == null || str.isEmpty()) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = Base64.decode(str, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // Malformed Base64 becomes the same IOException that callers already handle for bad
            // data.
            throw new IOException("Not a serialized object", e);
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            // Raised when the stored class is no longer present, for example after it was renamed.
            throw new IOException("Unknown serialized class", e);
        } finally {
            in.close();
        }
    }
}
