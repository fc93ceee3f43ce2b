/*
 * Wraps raw image bytes as a Retrofit body that defaults to image/jpeg and always reports the file
 * name image.jpg, whatever MIME type is given.
 */
package com.brararen.deeme.tools.network;

import retrofit.mime.TypedByteArray;

public class TypedBitmap extends TypedByteArray {

    private static final String FILENAME = "image.jpg";
    private static final String MIME_TYPE = "image/jpeg";
    public TypedBitmap(byte[] bytes) {
        super(MIME_TYPE, bytes);
    }

    public TypedBitmap(String mimeType, byte[] bytes) {
        super(mimeType, bytes);
    }

    @Override
    public String fileName() {
        return FILENAME;
    }
}
