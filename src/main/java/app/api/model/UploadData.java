/*
 * One public field that stays null until set; nothing is parsed or checked here.
 */
package app.api.model;

/**
 * putUploadImage's data: where the server stored the uploaded file.
 */
public class UploadData {
    public String path;
}
