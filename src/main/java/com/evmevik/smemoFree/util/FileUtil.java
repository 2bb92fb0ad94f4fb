/*
 * Static helpers over java.io.File for deleting single files or whole directory trees, listing,
 * type and existence checks, creating directories and files, and reading or writing whole files.
 * Failures are logged through Log.exception and turned into false or null results instead of being
 * thrown. Each stream opened here is closed again in a finally block through closeStream, which
 * tolerates null.
 */
package com.evmevik.smemoFree.util;

import com.evmevik.smemoFree.debug.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 파일 및 디렉토리 관련 정보를 처리하기 위한 클래스
 */
public class FileUtil {
    private static String logTag = "SMEMO";

    /**
     * Returns true whenever the path existed, whatever delete() itself reports.
     */
    public static boolean deleteFile(String sPath) {
        boolean oDeleteResult = false;
        File oDeleteFile = new File(sPath);
        if (oDeleteFile.exists()) {
            oDeleteFile.delete();
            oDeleteResult = true;
        }

        return oDeleteResult;

    }

    /**
     * 파일을 삭제하는 메서드
     *
     * @param file 삭제할 File 객체
     * @return 존재하는 파일이였다면 true, 존재하지 않은 파일이면 false 반환
     */
    public static boolean deleteFile(File file) {

        boolean bDeleteResult = false;

        if (file != null && file.exists()) {

            file.delete();
            bDeleteResult = true;
        }

        return bDeleteResult;
    }


    /**
     * Reads the file into an array sized from length() and logs each byte as a signed decimal.
     * Nothing is returned, so the method only serves logging.
     */
    public static void readFile(File oTxtFile) {

        byte[] data = null;

        if (oTxtFile != null && oTxtFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(oTxtFile);
                data = new byte[(int) oTxtFile.length()];

                fis.read(data);

                for (int i = 0; i < oTxtFile.length(); i++) {
                    Log.d(logTag, "" + data[i]);

                }


                fis.close();


            } catch (Exception e) {

                Log.exception(e);
            } finally {
                closeStream(fis);
            }
        }


    }

    /**
     * 디렉토리 유무 관계없이 자식 frame 및 파일 삭제 메서드
     *
     * @param dirPath
     */
    public static void DeleteDir(String dirPath) {
        // Deletes depth-first, because File.delete() cannot remove a non-empty directory and
        // children must go first. When the path is not a directory or cannot be listed, listFiles
        // returns null and nothing is deleted, not even a plain file at that path.
        File file = new File(dirPath);
        File[] childFileList = file.listFiles();
        if (childFileList == null) {
            return;
        }
        for (File childFile : childFileList) {
            if (childFile.isDirectory()) {
                DeleteDir(childFile.getAbsolutePath()); //하위 디렉토리 루프
            } else {
                childFile.delete(); //하위 파일삭제
            }
        }
        file.delete(); //root 삭제
    }

    /**
     * @param oParentFile
     * @return
     */
    public static String[] getList(File oParentFile) {

        String[] sFileList = null;

        if (oParentFile != null && oParentFile.exists()) {

            // list() itself can return null, for example when the target is a plain file, so
            // callers must handle null in every case.
            sFileList = oParentFile.list();
        }

        return sFileList;

    }

    /**
     * @param oTarget
     * @return
     */
    public static boolean isDirectory(File oTarget) {

        boolean bIsDirectory = false;

        if (oTarget != null) {

            bIsDirectory = oTarget.isDirectory();
        }

        return bIsDirectory;

    }

    /**
     * @param oTarget
     * @return
     */
    public static boolean isFile(File oTarget) {

        boolean bFileExist = false;

        if (oTarget != null && oTarget.exists()) {
            bFileExist = oTarget.isFile();

        }

        return bFileExist;

    }


    /**
     * @param oTargetFile
     * 	존재 유무를 확인할 대상 파일 객체
     * @return
     * 	대상 File의 존재 유무에 따라 true(파일 존재), false(파일 비존재) 반환
     */
    public static boolean isFileExist(File oTargetFile) {

        boolean bFileExist = false;

        if (oTargetFile != null) {
            if (oTargetFile.exists()) {
                bFileExist = true;

            }
        }

        return bFileExist;

    }


    public static File makeDirectory(String sPath) {
        File oNewDirectory = new File(sPath);
        if (!oNewDirectory.exists()) {
            // mkdirs also creates missing parent directories. Its result is ignored, so the
            // returned File may still not exist.
            oNewDirectory.mkdirs();
        }

        return oNewDirectory;
    }

    public static byte[] readFile(String sPath, String sFileName) {

        byte[] oResult = null;

        if (sPath != null && sPath.length() > 0) {

            File oDirectory = new File(sPath);

            if (oDirectory.exists() && oDirectory.isDirectory()) {

                // The path is joined by plain concatenation, so sPath needs a trailing separator.
                // For example, "/memo" + "a.txt" gives "/memoa.txt".
                String sTargetFilePath = sPath + sFileName;

                FileInputStream oInputStream = null;
                try {

                    oInputStream = new FileInputStream(sTargetFilePath);

                    // available() is used as the size. An empty file gives 0, so the method
                    // returns null rather than an empty array.
                    int nReadCount = oInputStream.available();

                    Log.e("oInputStream count", nReadCount + "::");

                    if (nReadCount > 0) {

                        byte[] oReadByte = new byte[nReadCount];

                        oResult = oReadByte;

                        oInputStream.read(oReadByte);

                    }

                    oInputStream.close();

                } catch (FileNotFoundException e) {

                    Log.exception(e);

                } catch (IOException e) {

                    Log.exception(e);
                } finally {
                    closeStream(oInputStream);
                }

            }


        }


        return oResult;

    }


    /**
     * 기존 데이터가 존재하는 가를 확인해서 존재 유무에 따라 해당파일 생성
     *
     * @param oParentFile
     * @return
     */
    public static File makeFile(File oParentFile, String oFilePath) {

        boolean bFileCrate = false;

        File oResultFile = null;

        // Only checks that oParentFile is a directory; oFilePath is used as given. Null is
        // returned when the parent is not a directory, and an existing file is returned without
        // being recreated.
        if (oParentFile.isDirectory()) {


            oResultFile = new File(oFilePath);

            if (!oResultFile.exists()) {

                try {

                    bFileCrate = oResultFile.createNewFile();

                } catch (IOException e) {

                    Log.exception(e);
                } finally {

                    Log.i(logTag, "파일생성 여부 = " + bFileCrate);
                }
            }
        }

        return oResultFile;

    }


    /**
     * 파일에 데이터를 쓰는 메서드
     *
     * @param oTxtFile
     * 	데이터를 쓸 File 객체
     * @param oByteArray
     * 	파일에 쓸 내용
     *
     * @return
     */
    public static boolean writeFile(File oTxtFile, byte[] oByteArray) {

        boolean bResult = false;

        // Writes only to a file that already exists; FileOutputStream truncates it before writing
        // the whole array.
        if (oTxtFile != null && oTxtFile.exists() && oByteArray != null) {

            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(oTxtFile);
                try {
                    fOut.write(oByteArray);
                    fOut.flush();
                    fOut.close();
                    // True is returned only after write, flush and close have all succeeded.
                    bResult = true;
                } catch (IOException e) {

                    Log.exception(e);
                }
            } catch (FileNotFoundException e) {

                Log.exception(e);

            } finally {
                closeStream(fOut);
            }
        }

        return bResult;
    }

    /**
     * Closes a stream that may be null, logging a failure to close.
     */
    public static void closeStream(Closeable oStream) {
        if (oStream != null) {
            try {
                oStream.close();
            } catch (IOException e) {
                Log.exception(e);
            }
        }
    }

}
