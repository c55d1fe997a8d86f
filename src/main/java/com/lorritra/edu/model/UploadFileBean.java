/*
 * One attached file: its server id, its name, its address and whether it is already on the server.
 * Ask_Questions adds picked files with uploaded false, an empty id and a content address, and adds
 * files loaded from the server with uploaded true.
 */
package com.lorritra.edu.model;

public class UploadFileBean {

    private String file_id;
    private String filename;
    private String file_url;
    private boolean uploaded;

    public UploadFileBean(String file_id, String filename, String file_url, boolean uploaded) {
        this.file_id = file_id;
        this.filename = filename;
        this.file_url = file_url;
        this.uploaded = uploaded;
    }

    public String getFile_id() {
        return file_id;
    }

    public String getFilename() {
        return filename;
    }

    public String getFile_url() {
        return file_url;
    }

    public boolean isUploaded() {
        return uploaded;
    }
}
