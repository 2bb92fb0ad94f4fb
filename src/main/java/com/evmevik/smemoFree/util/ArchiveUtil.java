/*
 * Reads and writes text files in the app's internal files directory and handles zip data. It can
 * extract an archive to a directory, pack one byte array as a single-entry zip, and flatten all
 * entries of an in-memory zip into one byte array. Reads copy through a char or byte buffer of
 * bufferSize. The text helpers and unzip log I/O errors or turn them into a false result instead
 * of throwing them.
 */
package com.evmevik.smemoFree.util;

import android.content.Context;

import com.evmevik.smemoFree.debug.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ArchiveUtil
{
    final static int largeBufferSize = 2048;
    static int bufferSize = 1024;

    static String logTag = "ArchiveUtil";

    /**
     * Returns the last '/'-separated token of path by walking through all tokens; e.g. "a/b/c.txt"
     * yields "c.txt". Empty tokens are skipped, so "a/b/" yields "b".
     */
    public static String getZipEntryName(String path){
        StringTokenizer st = new StringTokenizer(path,"/");
        int i = st.countTokens();
        String name = st.toString();
        while (i!=0){
            name = st.nextToken();
            i--;
        }
        return name;
    }

    /**
     * Reads filePath relative to getFilesDir(). For a missing or unreadable file, the error is
     * logged and whatever was read so far is returned, which is an empty string if nothing was
     * read.
     */
    public static String readFileAsString(String filePath, Context c)
    {
        StringBuilder fileData = new StringBuilder();
        BufferedReader reader = null;
        try{
            reader = new BufferedReader(new FileReader(new File(c.getFilesDir(), filePath)));
            char[] readData = new char[bufferSize];
            int count;
            while((count = reader.read(readData)) != -1){
                fileData.append(readData, 0, count);
            }
        }catch(FileNotFoundException e){
            Log.i(logTag, e.toString());
        } catch(IOException e){
            Log.i(logTag, e.toString());
        } finally{
            FileUtil.closeStream(reader);
        }

        return fileData.toString();
    }

    /**
     * Extracts every entry of zipFile under targetDir, creating directories as needed and
     * overwriting existing files, and returns true only if the whole archive was processed. Any
     * exception, including a rejected entry path, is caught and gives false, and entries written
     * before the failure stay on disk.
     */
    public static boolean unzip(String zipFile, String targetDir) throws java.io.IOException {
        int BUFFER = bufferSize;
        ZipEntry entry;

        Log.e("zipFile", zipFile);

        boolean result = false;
        try{
            // The trailing slash lets each entry name be appended directly to targetDir to form
            // its output path.
            if (!targetDir.endsWith("/"))
                targetDir+="/";
            File temp = new File(targetDir);
            if(!temp.isDirectory())
                temp.mkdirs();
            // This canonical target, with a trailing separator, is the prefix every extracted path
            // must start with.
            String canonicalTarget = temp.getCanonicalPath();
            if (!canonicalTarget.endsWith(File.separator))
                canonicalTarget += File.separator;

            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile),BUFFER));
            try{
                while ((entry = zin.getNextEntry()) != null) {
                    String unzipName = targetDir+entry.getName();
                    Log.e("unzipName", unzipName);
                    File f = new File(unzipName);
                    String canonicalEntry = f.getCanonicalPath();
                    // An entry passes if its canonical path is the target itself or lies under it.
                    // A name such as ../x.txt resolves outside the target, throws, and ends the
                    // extraction with false.
                    if (!(canonicalEntry + File.separator).equals(canonicalTarget)
                            && !canonicalEntry.startsWith(canonicalTarget))
                        throw new IOException("Zip entry outside target directory: " + entry.getName());

                    if(entry.isDirectory()){
                        if(!f.isDirectory())
                            f.mkdirs();
                    }else{
                        // A file entry may come before any entry for its folder, so its parent
                        // directories are created here.
                        File p = f.getParentFile();
                        if(p!=null && !p.isDirectory())
                            p.mkdirs();
                        FileOutputStream fout = new FileOutputStream(f,false);
                        BufferedOutputStream out = new BufferedOutputStream(fout, BUFFER);

                        try{
                            int count;
                            byte data[] = new byte[BUFFER];
                            while ((count = zin.read(data, 0, BUFFER)) != -1) {
                                out.write(data, 0, count);
                            }
                            zin.closeEntry();
                        }
                        finally{
                            // Flush and close run even when a read fails, so the output file is
                            // released before the exception reaches the outer catch.
                            out.flush();
                            out.close();
                        }
                    }
                }
            }
            finally{
                zin.close();
                Log.e(logTag, "Unzip Finish");
            }
            result= true;
        }
        catch(Exception e){
            Log.e(logTag, "Unzip exception", e);
            result=false;
        }
        return result;

    }

    /**
     * Joins the bytes of all entries in the zip held in buffer, in archive order, into one array;
     * e.g. entries of 3 and 5 bytes give an 8-byte result with no separator.
     */
    public static byte[] unzipFromBuffer(byte[] buffer) throws java.io.IOException {
        int BUFFER = bufferSize;
        ZipEntry entry;
        byte[] result = null;
        ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(buffer));
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        try{
            while ((entry = zin.getNextEntry()) != null) {

                int count;
                byte data[] = new byte[BUFFER];
                while ((count = zin.read(data, 0, BUFFER)) != -1) {
                    //Write the byte array to the output stream
                    byteOut.write(data, 0, count);
                }
                zin.closeEntry();
            }

        
        }
        catch(Throwable e){
            // Errors stop reading; whatever was read so far is returned.
        }
        zin.close();
        Log.e(logTag, "Unzip Finish");
        result= byteOut.toByteArray();
        
        return result;
    }

    /**
     * Writes fileContents to fileName under getFilesDir(), replacing any earlier content; failures
     * are only logged.
     */
    public static void writeStringAsFile(String fileContents, String fileName, Context c)
    {
        Writer out = null;
        try
        {
            out = new FileWriter(new File(c.getFilesDir(), fileName));
            out.write(fileContents);
        }
        catch (IOException e)
        {
            Log.i(logTag, e.toString());
        }
        finally
        {
            FileUtil.closeStream(out);
        }
    }

    /**
     * Builds an in-memory zip with one entry named filename that holds all of buffer.
     */
    public static byte[] zipFromBuffer(String filename, byte[] buffer) throws java.io.IOException {

        ZipOutputStream zipOut = null;
        ByteArrayOutputStream baos = null;
        try{

            baos = new ByteArrayOutputStream();
            zipOut = new ZipOutputStream(baos);
            ZipEntry entry = new ZipEntry(filename);
            zipOut.putNextEntry(entry);
            zipOut.write(buffer,0,buffer.length);
            zipOut.closeEntry();
        }
        finally{
            // Closing the zip stream writes the archive's central directory, so the bytes taken
            // after it form a complete zip.
            if(zipOut!=null)
                zipOut.close();
            if(baos!=null)
                return baos.toByteArray();
        }
        return baos.toByteArray();
    }
}
