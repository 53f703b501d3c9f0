/*
 * Packs a file or folder into a zip archive and unpacks an archive into a target folder, reporting
 * byte progress to a ZipHandlerCallBack at most about once per 300 ms plus once after each file.
 * Progress totals live in static fields, so every instance shares them, and each phase resets
 * updatedProgress before counting. Both zip and unzip cancel the LockTimerManager timer first.
 * unzip reads the archive three times: a sizing pass, an extraction pass, and a merge pass that
 * builds FileInfo records from an imported database and publishes them in listOFUncompressedFiles.
 */
package com.obrono.gallery.Utility;

import android.content.Context;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Managers.LockTimerManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipHandler
{

    /**
     * Used by both zip and unzip; zip also reports its progress through onExtractionUpdate.
     */
    public interface ZipHandlerCallBack
    {
        void OnStartedCalculating();

        void OnFinishedCalculating();

        void OnStartedExtraction();

        void onExtractionUpdate(long Progress);

        void onFinishedExtraction();

        void onStartedMerge();

        void onFinishedMerge();

        void onFileNotValid();

        void start();

        void finish();

    }


    /**
     * Running byte count for the current phase, reset to 0 at the start of each pass and shared by
     * all instances.
     */
    public static long updatedProgress = 0;
    /**
     * Byte size of the zip source from calculateDirectorySize; it is 0 when the source is a single
     * file, because listFiles returns null for a file.
     */
    public static long ZipOriginalFolderSize = 0;
    /**
     * Decompressed byte total counted by the first unzip pass.
     */
    public static long UncompressedFileSize = 0;
    /**
     * FileInfo records from the merge pass of the latest unzip; each call replaces the list rather
     * than adding to it.
     */
    public static ArrayList<FileInfo> listOFUncompressedFiles;
    G9Log oG9Log = new G9Log(getClass());
    private Context mContext;

    public ZipHandler(Context mContext)
    {
        this.mContext = mContext;
    }

    /**
     * Sums file lengths under a directory recursively; a missing path or a plain file yields 0,
     * since the loop only runs on a non-null listFiles result.
     */
    private static long calculateDirectorySize(String directory)
    {
        long result = 0;

        File fileDirectory = new File(directory);

        if (fileDirectory.exists())
        {

            File[] fileList = fileDirectory.listFiles();

            if (fileList != null)
            {

                for (int i = 0; i < fileList.length; i++)
                {

                    // Recursive call if it's a directory
                    if (fileList[i].isDirectory())
                    {
                        result += calculateDirectorySize(fileList[i].getPath());
                    }
                    else
                    {
                        // Sum the file size in bytes
                        result += fileList[i].length();
                    }
                }
            }
        }

        return result; // return the file size
    }

    /**
     * Returns false on any exception after closing the file stream, and true once the archive has
     * been closed.
     */
    public boolean zip(String _source, String _target, final ZipHandlerCallBack callBack)
    {
        LockTimerManager.getInstance(mContext).cancelTimer();
        oG9Log.i("ZipHandler: Source Is: " + _source);
        oG9Log.i("ZipHandler: Destination Is: " + _target);
        updatedProgress = 0;
        FileOutputStream fileWriter = null;
        ZipOriginalFolderSize = calculateDirectorySize(_source);

        File sourceFile = new File(_source);

        try
        {
            fileWriter = new FileOutputStream(_target);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(fileWriter));
            // A single file becomes one entry named by its last path component; a folder is walked
            // by zipSubFolder.
            if (!sourceFile.isDirectory())
            {
                byte data[] = new byte[2048];

                FileInputStream fi = new FileInputStream(_source);
                BufferedInputStream origin = new BufferedInputStream(fi, 2048);

                ZipEntry entry = new ZipEntry(getLastPathComponent(_source));
                out.putNextEntry(entry);
                int count;
                // Starting at 0 makes the first chunk report at once; after that, updates wait
                // until more than 300 ms have passed, and the call after the loop always reports
                // the final count.
                long progressUpdateDelayer = 0;

                while ((count = origin.read(data, 0, 2048)) != -1)
                {
                    out.write(data, 0, count);
                    updatedProgress = updatedProgress + count;
                    if ((System.currentTimeMillis() - progressUpdateDelayer) > 300)
                    {
                        callBack.onExtractionUpdate(updatedProgress);
                        progressUpdateDelayer = System.currentTimeMillis();
                    }
                }
                callBack.onExtractionUpdate(updatedProgress);
                origin.close();
            }
            else
            {
                // Passing the parent path length keeps the folder's own name in each entry. For
                // example, source "/sdcard/a" gives base length 7, so "/sdcard/a/b.jpg" becomes
                // entry "/a/b.jpg", with a leading slash.
                zipSubFolder(out, sourceFile, sourceFile.getParent().length(), callBack);

            }
            // Closing the zip stream finishes the archive and also closes the file stream beneath
            // it.
            out.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            GSUtilities.closeRes(fileWriter);
            return false;
        }
        return true;
    }

    /**
     * Recursively adds each file under folder as its own entry; only files get entries, so an
     * empty folder leaves nothing in the archive.
     */
    private static void zipSubFolder(ZipOutputStream out, File folder, int basePathLength, final ZipHandlerCallBack callBack) throws IOException
    {
        final int BUFFER = 2048;

        File[] fileList = folder.listFiles();
        BufferedInputStream origin = null;
        if (fileList != null)
            for (File file : fileList)
            {
                // Any path containing ".cache" is skipped, and for a directory this drops its
                // whole subtree.
                if (!file.getPath().contains(".cache"))
                {
                    if (file.isDirectory())
                    {
                        zipSubFolder(out, file, basePathLength, callBack);
                    }
                    else
                    {
                        byte data[] = new byte[BUFFER];
                        String unmodifiedFilePath = file.getPath();
                        String relativePath = unmodifiedFilePath.substring(basePathLength);
                        FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                        origin = new BufferedInputStream(fi, BUFFER);
                        try
                        {
                        ZipEntry entry = new ZipEntry(relativePath);
                        out.putNextEntry(entry);
                        int count;
                        long progressUpdateDelayer = 0;

                        while ((count = origin.read(data, 0, BUFFER)) != -1)
                        {
                            out.write(data, 0, count);
                            updatedProgress = updatedProgress + count;
                            if ((System.currentTimeMillis() - progressUpdateDelayer) > 300)
                            {
                                callBack.onExtractionUpdate(updatedProgress);
                                progressUpdateDelayer = System.currentTimeMillis();
                            }
                        }
                        callBack.onExtractionUpdate(updatedProgress);
                        }
                        finally
                        {
                            // Closes each input file even when writing its entry fails.
                            origin.close();
                        }
                    }
                }
            }
    }

    /**
     * Splits on "/" only; a path ending in "/" still yields the last name, because split drops
     * trailing empty strings.
     */
    public static String getLastPathComponent(String filePath)
    {
        String[] segments = filePath.split("/");
        return segments[segments.length - 1];
    }

    /**
     * Inside this method the mContext parameter shadows the field, so the lock timer and the
     * database handler both use the context passed in.
     */
    public void unzip(Context mContext, String _zipFile, String _targetLocation, final ZipHandlerCallBack callBack) throws IOException
    {
        LockTimerManager.getInstance(mContext).cancelTimer();
        // Cleared only by the sizing pass; while it is false, OnFinishedCalculating,
        // onFinishedExtraction, onStartedMerge and onFinishedMerge are skipped, but the later
        // passes still run.
        boolean ZipFileValid = true;
        ArrayList<FileInfo> uncompressedFileList = new ArrayList<FileInfo>();
        //create target location folder if not exist
        dirChecker(_targetLocation);
        updatedProgress = 0;
        UncompressedFileSize = 0;
        //Calculate Zip File Size
        FileInputStream measuredZipStream = null;
        try
        {
            FileInputStream sourceFileInputStream = new FileInputStream(_zipFile);
            measuredZipStream = sourceFileInputStream;
            ZipInputStream sourceZipInputSteam = new ZipInputStream(sourceFileInputStream);
            ZipEntry zipFileEntryReader;
            updatedProgress = 0;

            // Sizing pass: creates folders and each output file empty, counting decompressed bytes
            // without writing them.
            while ((zipFileEntryReader = sourceZipInputSteam.getNextEntry()) != null)
            {
                if (zipFileEntryReader.isDirectory())
                {
                    dirChecker(resolveEntryFile(_targetLocation, zipFileEntryReader.getName()).getPath());
                }
                else
                {
                    File f = resolveEntryFile(_targetLocation, zipFileEntryReader.getName());
                    dirChecker(f.getParentFile().getPath());
                    byte[] buffer = new byte[65536];
                    int bufferLength = 0;
                    FileOutputStream writingStream = new FileOutputStream(f);
                    while ((bufferLength = sourceZipInputSteam.read(buffer)) > 0)
                    {
                        UncompressedFileSize = UncompressedFileSize + bufferLength;
                    }
                    sourceZipInputSteam.closeEntry();
                    writingStream.close();
                }
            }
            sourceZipInputSteam.close();
        }
        catch (Exception e)
        {
            // Any failure here, including an entry that resolves outside the target, marks the
            // archive invalid both for this call and in ImportExport.isValidZipFile.
            oG9Log.i("ZipHandler: Error Calculating Zip Size: " + e.toString());
            GSUtilities.closeRes(measuredZipStream);
            ZipFileValid = false;
            ImportExport.isValidZipFile=false;
        }
        if (ZipFileValid) callBack.OnFinishedCalculating();


        //unzip
        InputStream is = null;
        FileOutputStream fout = null;
        try
        {
            is = new FileInputStream(_zipFile);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            updatedProgress = 0;
            // Extraction pass: a failure here sets ImportExport.isValidZipFile but not
            // ZipFileValid, so onFinishedExtraction still fires.
            while ((ze = zis.getNextEntry()) != null)
            {
                // Fires once per entry, folders included, because it runs before the directory
                // check.
                callBack.OnStartedExtraction();
                ByteArrayOutputStream baos     = new ByteArrayOutputStream();
                byte[] buffer                  = new byte[1024];
                int count                      = 0;
                String filename = ze.getName();
                if (ze.isDirectory())
                {
                    dirChecker(resolveEntryFile(_targetLocation, filename).getPath());
                    zis.closeEntry();
                    continue;
                }
                fout = new FileOutputStream(resolveEntryFile(_targetLocation, filename));
                long progressUpdateDelayer = 0;
                while ((count = zis.read(buffer)) != -1) {
                    // Each chunk of up to 1024 bytes passes through baos, which is reset after
                    // every write, so only the current chunk is copied to the file.
                    baos.write(buffer, 0, count);
                    byte[] bytes = baos.toByteArray();
                    fout.write(bytes);
                    baos.reset();

                    updatedProgress = updatedProgress + count;
                    if ((System.currentTimeMillis() - progressUpdateDelayer) > 300)
                    {
                        callBack.onExtractionUpdate(updatedProgress);
                        progressUpdateDelayer = System.currentTimeMillis();
                    }
                }
                callBack.onExtractionUpdate(updatedProgress);
                fout.close();
                zis.closeEntry();
            }

            zis.close();
        }
        catch (IOException e)
        {
            GSUtilities.closeRes(fout);
            GSUtilities.closeRes(is);
            ImportExport.isValidZipFile=false;
            e.printStackTrace();
        }
        if (ZipFileValid) callBack.onFinishedExtraction();


        //Merger


        if (ZipFileValid) callBack.onStartedMerge();

        try
        {
            FileInputStream sourceFileInputStream = new FileInputStream(_zipFile);
            ZipInputStream sourceZipInputSteam = new ZipInputStream(sourceFileInputStream);
            ZipEntry zipFileEntryReader;
            updatedProgress = 0;

            // Merge pass: rereads the archive to build one FileInfo per regular file, skipping
            // entries whose names contain GLockDB, glockPattern, securityquestion or .cache.
            while ((zipFileEntryReader = sourceZipInputSteam.getNextEntry()) != null)
            {
                if (zipFileEntryReader.isDirectory())
                {
                    dirChecker(zipFileEntryReader.getName());
                }
                else
                {

                    boolean isNotDBFile = zipFileEntryReader.getName().contains("GLockDB") ? false : true;
                    boolean isNotPatternFile = zipFileEntryReader.getName().contains("glockPattern") ? false : true;
                    boolean isNotSecurityQuestionFile = zipFileEntryReader.getName().contains("securityquestion") ? false : true;
                    boolean isNotCacheDirectory = zipFileEntryReader.getName().contains(".cache") ? false : true;

                    if (isNotDBFile && isNotPatternFile && isNotSecurityQuestionFile && isNotCacheDirectory)
                    {
                        try
                        {
                            String fileName = _targetLocation + zipFileEntryReader.getName();
                            String tableName = "ImportedGLockDB";
                            LockDBHandler importedDBHandler = new LockDBHandler(mContext, tableName);
                            // Metadata is looked up in the imported database by the extracted path
                            // with its first "/" removed. The array is read as [0] hidden path,
                            // [1] modification date, [2] parent, [3] folder path, [4] type, [5]
                            // flags, [6] size and [7] merged path.
                            String[] importedDBFileInfo = importedDBHandler.vGetImportedDBData(_targetLocation + zipFileEntryReader.getName().replaceFirst("/", ""));
                            // A failure anywhere in building this record is logged by the inner
                            // catch and leaves only this file out of the list.
                            long modificationDate = Long.valueOf(importedDBFileInfo[1]);
                            FileInfo fileInfo = new FileInfo(GSUtilities.getFileName(fileName), fileName, "", Long.valueOf(importedDBFileInfo[6]), modificationDate, "");
                            fileInfo.setFileName(zipFileEntryReader.getName());
                            fileInfo.setFileHiddenPath(_targetLocation + zipFileEntryReader.getName());
                            fileInfo.setFileHiddenPath(importedDBFileInfo[0]);

                            fileInfo.setLastDateModified(modificationDate);
                            fileInfo.setFileParent(importedDBFileInfo[2]);
                            fileInfo.setFolderFullPath(importedDBFileInfo[3]);
                            fileInfo.setFileType(Integer.valueOf(importedDBFileInfo[4]));
                            fileInfo.setFileFlags(Integer.valueOf(importedDBFileInfo[5]));
                            fileInfo.setFileSize(Long.valueOf(importedDBFileInfo[6]));
                            fileInfo.setFileMergedAbsolutePath(AppUtil.replaceStoragePathWithVariable(importedDBFileInfo[7], false));
                            // A target ending in "/" joined with an entry name starting with "/"
                            // leaves a doubled slash. For example, "/t/" + "/a/b.jpg" gives
                            // "/t//a/b.jpg", which this turns into "/t/a/b.jpg".
                            fileInfo.setFilePath(fileInfo.getFilePath().replace("//", "/"));
                            // The hidden path kept on the record is the internal storage path
                            // joined with the entry name set as the file name above.
                            fileInfo.setFileHiddenPath(AppUtil.getInternalStoragePath() + fileInfo.getFileName());
                            uncompressedFileList.add(fileInfo);
                        }
                        catch (Exception e)
                        {
                            oG9Log.i("ZipHandler: Error Merging Database: " + e.toString());
                        }
                    }
                    sourceZipInputSteam.closeEntry();
                }
            }
            sourceZipInputSteam.close();
        }
        catch (Exception e)
        {
            oG9Log.i("ZipHandler: Error Calculating Zip Size: " + e.toString());
            ImportExport.isValidZipFile=false;
            e.printStackTrace();
        }
        // Published even when the merge pass failed partway, so it may hold only the records built
        // before the error.
        listOFUncompressedFiles = uncompressedFileList;
        if (ZipFileValid) callBack.onFinishedMerge();


    }

    /**
     * Maps an entry name under targetLocation and throws IOException when its canonical path
     * leaves that folder. For example, "../x" under "/t/" resolves to "/x" and is rejected.
     */
    private static File resolveEntryFile(String targetLocation, String entryName) throws IOException
    {
        File entryFile = new File(targetLocation + entryName);
        String basePath = new File(targetLocation).getCanonicalPath();
        String entryPath = entryFile.getCanonicalPath();
        // Requiring the base plus a separator stops a sibling such as "/t2/f" from passing as
        // inside "/t". It also rejects an entry that resolves to the target folder itself.
        if (!entryPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator))
        {
            throw new IOException("Zip entry is outside of the target folder: " + entryName);
        }
        return entryFile;
    }

    /**
     * Creates the folder and any missing parents when the path is not already a directory.
     */
    private static void dirChecker(String dir)
    {
        File f = new File(dir);

        if (!f.isDirectory())
        {
            f.mkdirs();
        }

    }
}
