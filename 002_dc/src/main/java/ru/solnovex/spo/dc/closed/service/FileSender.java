/*
 * Reads an inclusive byte range of an uploaded file into memory and wraps it as a Spring resource;
 * the upload folder name comes from SystemService.
 */
package ru.solnovex.spo.dc.closed.service;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.system.SystemService;

@Component
public class FileSender {

    private static final Logger log = LoggerFactory.getLogger( FileSender.class );

    private final SystemService        systemService;

    public ByteArrayResource writeToStream( String path, final String root, final long rangeStart, final long rangeEnd ) throws Exception {

        // The full path is root, then the upload folder, then a separator, then the given relative
        // path.
        String filePath = root + systemService.getUpload() + File.separatorChar + path;
        byte[] buffer = new byte[1024];
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try( RandomAccessFile file = new RandomAccessFile( filePath, "r" ) ) {
            file.seek( rangeStart );
            // rangeEnd is inclusive; copy only the bytes actually read
            long pos = rangeStart;
            while( pos <= rangeEnd ) {
                // Reads at most the bytes left in the range; e.g. rangeStart 0 and rangeEnd 1499
                // read 1024 then 476, 1500 bytes in all.
                int read = file.read( buffer, 0, (int) Math.min( buffer.length, rangeEnd - pos + 1 ) );
                // A negative count means end of file, so a range past the end yields fewer bytes
                // instead of an error.
                if( read < 0 ) {
                    break;
                }
                byteArrayOutputStream.write( buffer, 0, read );
                pos += read;
            }
        }

        // The whole range is held in memory; if rangeStart exceeds rangeEnd the resource is empty.
        return new ByteArrayResource( byteArrayOutputStream.toByteArray() );
    }

    public FileSender( final SystemService systemService ) {
        this.systemService = systemService;
    }
}
