package com.privotec.publishingsdk.core.utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads the SDK's cached files.
 */
public class PublishingSDKFileUtils {
    public boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * The file's text, null when it cannot be read.
     */
    public String getStringFromFile(String path) {
        try {
            // The whole file is read at once as UTF-8. Any failure, including a missing file,
            // gives null rather than an exception.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
