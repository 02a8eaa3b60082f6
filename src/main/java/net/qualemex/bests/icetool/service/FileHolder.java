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
     * The mode value stored with the file.
     */
    int fileMode;

    /**
     * Creates a storage component for an opened file.
     * 
     * @param name the file name.
     * @param outputStream the output stream of the file.
     * @param mode the mode value.
     */
    public FileHolder(String name, FileOutputStream outputStream, int mode) {
        // Stores the references as given; the holder neither opens nor closes the stream.
        this.fileName = name;
        this.outputStream = outputStream;
        this.fileMode = mode;
    }
}
