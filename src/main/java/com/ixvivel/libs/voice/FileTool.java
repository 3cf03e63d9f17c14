/*
 * Builds and manages the paths of voice recordings, kept as .amr files in one folder per
 * uid_fromid under /LookDoctor/voice on external storage. Building a path creates its folder as a
 * side effect, and the rename helpers return the new absolute path or null. The space check gives
 * the status codes that Recorder and AdapterPlayViewHandle branch on.
 */
package com.ixvivel.libs.voice;

import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileTool {

    private final static String RECORD_DIR;
    private final static String SAMPLE_DEFAULT_DIR = "/LookDoctor/voice";
    private final static String FILE_EXTENSION_AMR = ".amr";

    static {
        // Computed once when the class loads, so a later change of the external storage location
        // is not seen.
        RECORD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + SAMPLE_DEFAULT_DIR;

    }

    /**
     * For uid_fromid 7 and id 42 this returns RECORD_DIR/7/42.amr, creating RECORD_DIR/7 if
     * needed.
     */
    public static String getRecorderFilePath(String uid_fromid, String id) {
        makeRecordDirIfNotExist(uid_fromid);
        return RECORD_DIR + File.separator + uid_fromid + File.separator + id + FILE_EXTENSION_AMR;
    }

    public static String getRecorderIdByFilePath(String filePath) {
        // Takes the text after the last separator and drops the last four characters, so
        // .../7/42.amr gives 42; the path is expected to end in .amr.
        return filePath.substring(filePath.lastIndexOf(File.separator) + 1, filePath.length() - FILE_EXTENSION_AMR.length());

    }

    public static void makeRecordDirIfNotExist(String uid_fromid) {
        // The temp file only names its parent folder; no file is created.
        File tempFile = new File(RECORD_DIR + File.separator + uid_fromid + File.separator + "temp" + FILE_EXTENSION_AMR);
        if (!tempFile.getParentFile().exists()) {
            tempFile.getParentFile().mkdirs();
        }
    }

    /**
     * 将id对应的录音文件重命名为recorderId对应的文件，成功时返回新路径，否则返回null
     */
    public static String renameRecorderFileById(String uid_fromid, String recorderId, String id) {
        String returnString = null;
        File oldFile = new File(getRecorderFilePath(uid_fromid, id));
        if (oldFile.exists()) {
            File fileReNameTo = new File(getRecorderFilePath(uid_fromid, recorderId));
            // Both paths come from getRecorderFilePath, so the file stays in the same uid_fromid
            // folder.
            if (oldFile.renameTo(fileReNameTo)) {
                returnString = fileReNameTo.getAbsolutePath();
            }

        }

        return returnString;

    }

    public static String renameRecorderFileById(String oldFilePath, String reply_id) {
        String returnString = null;
        File oldFile = new File(oldFilePath);
        if (oldFile.exists()) {
            // For /x/7/42.amr and reply_id 9 the new path is /x/7/9.amr; null is returned when the
            // file is missing or the rename fails.
            String newFilePath = oldFile.getAbsolutePath().replace(oldFile.getName(), reply_id + FILE_EXTENSION_AMR);
            File fileReNameTo = new File(newFilePath);
            if (oldFile.renameTo(fileReNameTo)) {
                returnString = fileReNameTo.getAbsolutePath();
            }
        }
        return returnString;
    }

    public static int checkAvailableSpaceOnDisk() {
        int resultCode = 1;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            StatFs sf = new StatFs(Environment.getExternalStorageDirectory()
                    .getAbsolutePath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getAvailableBlocks();
            long availCount = blockSize * blockCount;

            // The limit is 10,485,760 bytes; 4096-byte blocks with 2000 free give 8,192,000 bytes,
            // which is below it and returns -4.
            if (availCount < 1024 * 1024 * 10) {
                resultCode = -4;
            }

        } else {
            resultCode = -3;
        }

        return resultCode;
    }

    /**
     * Reads the whole source into memory before writing the target; if reading fails the error is
     * printed and whatever was read, possibly nothing, is still written.
     */
    public void copyMeidaRecorderFile(String fromFilePath, String toFilePath) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            FileInputStream inputStream = new FileInputStream(new File(fromFilePath));
            int len = -1;
            byte[] buffer = new byte[4096];
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(new File(toFilePath));
            fileOutputStream.write(outputStream.toByteArray());
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

}
