/*
 * Writes string content to files and packages files for download through the platform's temporary
 * file cache. compress creates or reuses a zip file and copies each listed file into it through
 * addFileToZip, which deletes each source once it is copied. It then caches the archive, opens its
 * URL in the form view and deletes the local zip. createFileByString writes UTF-8 content and
 * returns the file path, while getPresetPath writes the same way but returns a cache URL instead.
 */
package kd.hdtc.hrbm.business.domain.file.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hdtc.hrbm.business.domain.file.IFilePackageDomainService;

public class FilePackageDomainServiceImpl implements IFilePackageDomainService {

    private static final Log LOG = LogFactory.getLog(FilePackageDomainServiceImpl.class);
    /**
     * Copy buffer size for addFileToZip; each read moves at most 1024 bytes into the current zip
     * entry.
     */
    private static final int BUF_SIZE = 1024;

    // 将若干个文件打成zip并返回前端
    @Override
    public boolean compress(List<String> filePaths, String zipFileName, IFormView view) {
        // A null or empty list returns false before any file is created.
        if (CollectionUtils.isEmpty(filePaths)) {
            return false;
        }
        LOG.info("FilePackageDomainServiceImpl compress  filePaths:, {}", filePaths);
        LOG.info("FilePackageDomainServiceImpl compress  zipFileName:, {}", zipFileName);
        // An existing file at zipFileName is reused and overwritten by the FileOutputStream below;
        // only a missing one is created, and a failed creation returns false.
        File zipFile = new File(zipFileName);
        boolean crateNewFile = true;
        if (!zipFile.exists()) {
            try {
                crateNewFile = zipFile.createNewFile();
            } catch (IOException e) {
                crateNewFile = false;
                LOG.error("FilePackageDomainServiceImpl compress ERROR create zipFile Error,  zipFileName, {}", zipFileName);
            }
        }
        if (!crateNewFile) {
            return false;
        }
        ZipOutputStream zos = null;
        InputStream input = null;
        try {
            // Missing files are skipped inside addFileToZip, so the archive can hold fewer entries
            // than filePaths; a null path throws out of addFileToZip into the catch below,
            // returning false.
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            for (String filePath : filePaths) {
                addFileToZip(zos, filePath);
            }
            // Closing here writes the zip's end records before the file is read back for the
            // cache; the later close in finally does nothing because ZipOutputStream ignores
            // repeated closes.
            zos.close();
            input = new FileInputStream(zipFile);
            final String resultPath = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(zipFile.getPath(), input, 5000);
            view.openUrl(resultPath);
            // 删除结果不影响返回值
            zipFile.delete();
            return true;
        } catch (Exception e) {
            LOG.error("FilePackageDomainServiceImpl compress ERROR, 打包报错, {}", e.getMessage());
            LOG.error("FilePackageDomainServiceImpl compress ERROR, filePaths, {}", filePaths);
            return false;
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    LOG.error("zos close IOException:", e.getMessage());
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    LOG.error("input close IOException:", e.getMessage());
                }
            }
        }
    }

    /**
     * Copies one file into the open archive under its slash-normalised full path, so C:\tmp\a.json
     * becomes the entry C:/tmp/a.json. A null stream or missing file is ignored, and an
     * IOException is logged, not thrown, so compress goes on with the next path.
     */
    private void addFileToZip(ZipOutputStream zos, String fullPath) {

        LOG.info("FilePackageDomainServiceImpl addFileToZip INFO, fullPath：{}", fullPath);
        if (zos == null) {
            return;
        }
        fullPath = translatePath(fullPath);
        File sourceFile = new File(fullPath);
        if (!sourceFile.exists()) {
            return;
        }
        FileInputStream fis = null;
        byte[] buf = new byte[BUF_SIZE];
        try {
            // 文件作为ZIP条目加入到ZIP包中，用文件的全路径名作为文件名
            zos.putNextEntry(new ZipEntry(fullPath));
            fis = new FileInputStream(sourceFile);
            int len;
            // 将文件读取入输入流，并写入到ZIP包
            while ((len = fis.read(buf)) > 0) {
                zos.write(buf, 0, len);
            }
            // Reached only after every byte is copied; when a read or write fails, this is skipped
            // and the source stays on disk.
            boolean delete = sourceFile.delete();
        } catch (IOException e) {
            LOG.error("FilePackageDomainServiceImpl  addFileToZip error fullPath{} :", fullPath, e.getMessage());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                // The entry is closed even after a failed copy, so the stream can take the next
                // putNextEntry.
                zos.closeEntry();
            } catch (IOException e) {
                LOG.error("FilePackageDomainServiceImpl  addFileToZip close fis error :", e.getMessage());
            }
        }
    }

    /**
     * Replaces every backslash with a slash; a null path throws NullPointerException, which the
     * callers' catch blocks or compress end up handling.
     */
    private String translatePath(String path) {
        return path.replace('\\', '/');
    }


    // 接受前端的字符串参数 生成对应的json文件
    @Override
    public String createFileByString(String content, String filePath) {
        FileOutputStream os = null;
        OutputStreamWriter writer = null;
        try {
            filePath = translatePath(filePath);
            File file = new File(filePath);
            // A path with no directory part has no parent, so getParentFile() returns null and the
            // resulting NullPointerException is caught below, returning null; a failed mkdirs
            // shows up as an exception from FileOutputStream.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            os = new FileOutputStream(file);
            writer = new OutputStreamWriter(os, "utf-8");
            writer.write(content);
            // 将文件路径返回
            return file.getPath();
        } catch (Exception e) {
            LOG.error("FilePackageDomainServiceImpl creatFileByString ERROR, 生成文件报错, {}", e.getMessage());
            return null;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    LOG.error("writer close IOException:", e.getMessage());
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LOG.error("os close IOException:", e.getMessage());
                }
            }
        }
    }

    // 接受前端的字符串参数 生成对应的json文件
    @Override
    public String getPresetPath(String content, String filePath) {
        FileOutputStream os = null;
        OutputStreamWriter writer = null;
        File file = null;
        InputStream input = null;
        String presetPath = "";
        try {
            filePath = translatePath(filePath);
            file = new File(filePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            os = new FileOutputStream(file);
            // The reader is opened on the just-truncated file but is read by saveAsUrl only after
            // writer.close() in finally has flushed the content.
            input = new FileInputStream(file);
            writer = new OutputStreamWriter(os, "utf-8");
            writer.write(content);
        } catch (Exception e) {
            LOG.error("FilePackageDomainServiceImpl creatFileByString ERROR, 生成文件报错, {}", e.getMessage());
            file = null;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    LOG.error("writer close IOException:" + e.getMessage());
                    file = null;
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LOG.error("os close IOException:" + e.getMessage());
                }
            }
            // file is null here when writing or closing the writer failed, so no URL is made and
            // presetPath keeps its initial value.
            if (file != null) {
                presetPath = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(file.getPath(), input, 5000);
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    LOG.error("input close IOException:" + e.getMessage());
                }
            }

        }
        return presetPath;
    }

}
