/*
 * Holds a smiley's code and image file name as two mutable strings with no checks.
 */
package app.model;

/**
 * A smiley, as SmileyDao and GetSmiliesJob use it: its code and its image's file name (the
 * table's url column).
 */
public class Credentials {

    private String code;
    private String fileName;

    /**
     * Leaves both fields null so callers can fill them through the setters.
     */
    public Credentials() {
    }

    public Credentials(String code, String fileName) {
        this.code = code;
        this.fileName = fileName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
