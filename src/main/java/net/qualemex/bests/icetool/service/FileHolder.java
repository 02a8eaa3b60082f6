package net.qualemex.bests.icetool.service;

import java.io.FileOutputStream;

/**
 * This creates a storage object for an opened file.
 */
public class FileHolder {
    /**
     * The name of the file.
     */
    String fileName;

    /**
     * The output stream of the file.
     */
    FileOutputStream outputStream;

    /**
     * 0, or the error status when the file can't be opened.
     */
    int status;

    /**
     * Creates a storage component for an opened file.
     * 
     * @param name the file name.
     * @param outputStream the output stream of the file.
     * @param status 0, or the error status.
     */
    public FileHolder(String name, FileOutputStream outputStream, int status) {
        // Stores the references as given; the holder neither opens nor closes the stream.
        this.fileName = name;
        this.outputStream = outputStream;
        this.status = status;
    }
}
