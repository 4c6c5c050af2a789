/*
 * Walks numbered items in a tagged string in order. Both readers look for <n>...</n>, with n
 * starting at 1, and share one cursor that moves only when the item is found. getData
 * Base64-decodes the item, and getFile needs filename and content tags inside it.
 */
package com.zentafen.svs.client;

import com.zentafen.svs.client.util.MyBase64;

public class OriginData {
    String fullData;
    int index;
    public OriginData(String fullData) {
        this.fullData = fullData;
        this.index = 1;
    }

    public String getData() {
        String tag = Integer.toString(index);
        String value = getTagValue(fullData, tag);
        if (value == null) {
            return null;
        }
        index++;
        byte[] decodedValue = MyBase64.decode(value.getBytes(), value.length());
        return new String(decodedValue);
    }

    public FileInfo getFile() {
        String tag = Integer.toString(index);
        String value = getTagValue(fullData, tag);
        if (value == null) {
            return null;
        }
        String filename = getTagValue(value, "filename");
        if (filename == null) {
            return null;
        }
        String fileContent = getTagValue(value, "content");
        if (fileContent == null) {
            return null;
        }
        // Advances only after both inner tags are found, so a failed getFile leaves the same
        // number for the next call.
        index++;
        return new FileInfo(filename, fileContent);
    }

    /**
     * Plain substring search: for src "<1>ab</1>" and tag "1" it returns "ab". A missing open or
     * close tag after it gives null.
     */
    private String getTagValue(String src, String tag) {
        String beginTag = "<" + tag + ">";
        String endTag = "</" + tag + ">";

        int beginIndex = src.indexOf(beginTag);
        if (beginIndex == -1) {
            return null;
        }

        beginIndex += beginTag.length();

        int endIndex = src.indexOf(endTag, beginIndex);
        if (endIndex == -1) {
            return null;
        }

        return src.substring(beginIndex, endIndex);
    }
}
