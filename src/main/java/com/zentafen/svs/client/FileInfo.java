package com.zentafen.svs.client;

import com.zentafen.svs.client.util.MyBase64;

/**
 * A file carried in the data of a PKCS#7 (see OriginData.getFile()):
 * its name and its Base64 content.
 */
public class FileInfo {
    private String fileName;
    private String content;

    public FileInfo(String fileName, String content) {
        this.fileName = fileName;
        this.content = content;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Decodes the stored Base64 text on each call, passing its character count as the input
     * length.
     */
    public byte[] getContent() {
        return MyBase64.decode(content.getBytes(), content.length());
    }
}
