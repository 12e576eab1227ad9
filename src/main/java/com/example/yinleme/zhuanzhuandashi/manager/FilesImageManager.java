/*
 * Maps file names to kinds. Public strings list the extensions of the document kinds, and a
 * singleton holds a table from lower-case extension to MIME type, filled once in the private
 * constructor. getType takes the text after the last dot of the final path segment, lower-cases it
 * and looks it up.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File kinds by extension: the extension lists of the document kinds, and the MIME type of a file
 * for sharing.
 */
public class FilesImageManager {
    /**
     * Dot-prefixed extensions joined by '/', e.g. word holds four: .doc, .docx, .wps and .rtf.
     */
    public static String pdf = ".pdf";
    public static String word = ".doc/.docx/.wps/.rtf";
    public static String ppt = ".ppt/.pptx/.pps/.ppsx/.dps";
    public static String excel = ".xls/.xlsx/.csv/.et";
    public static String cad = ".dwg/.dxf/.dwf";
    public static String video = ".mp4/.3gp/.avi/.mkv/.mov/.wmv/.flv/.rmvb/.webm";
    public static String html = ".html/.htm";

    private static FilesImageManager instance;
    /**
     * Keys are lower case without the dot; getType lower-cases its input to match, so new keys
     * must be lower case too.
     */
    private final Map<String, String> mimeTypes = new HashMap<>();

    private FilesImageManager() {
        mimeTypes.put("gif", "image/gif");
        mimeTypes.put("png", "image/png");
        mimeTypes.put("jpg", "image/jpeg");
        mimeTypes.put("jpeg", "image/jpeg");
        mimeTypes.put("webp", "image/webp");
        mimeTypes.put("bmp", "image/bmp");
        mimeTypes.put("mp4", "video/mp4");
        mimeTypes.put("3gp", "video/3gpp");
        mimeTypes.put("avi", "video/x-msvideo");
        mimeTypes.put("mkv", "video/x-matroska");
        mimeTypes.put("mov", "video/quicktime");
        mimeTypes.put("webm", "video/webm");
        mimeTypes.put("pdf", "application/pdf");
        mimeTypes.put("doc", "application/msword");
        mimeTypes.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        mimeTypes.put("ppt", "application/vnd.ms-powerpoint");
        mimeTypes.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        mimeTypes.put("xls", "application/vnd.ms-excel");
        mimeTypes.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        mimeTypes.put("txt", "text/plain");
        mimeTypes.put("html", "text/html");
        mimeTypes.put("htm", "text/html");
        mimeTypes.put("zip", "application/zip");
    }

    public static synchronized FilesImageManager getInstance() {
        if (instance == null) {
            instance = new FilesImageManager();
        }
        return instance;
    }

    /** MIME type from the extension of a file name or path; the any-type wildcard when unknown. */
    public String getType(String name) {
        if (name != null) {
            int dot = name.lastIndexOf('.');
            // The dot must follow the last '/', so a dot in a folder name is ignored:
            // "dir.v2/readme" has no extension, and "a/b.PDF" gives "pdf".
            if (dot >= 0 && dot > name.lastIndexOf('/')) {
                // Locale.ROOT keeps the lower-casing independent of the device language.
                String type = mimeTypes.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
                if (type != null) {
                    return type;
                }
            }
        }
        // Reached for null, no extension, a trailing dot or an extension not in the table, e.g.
        // "file.rar".
        return "*/*";
    }
}
