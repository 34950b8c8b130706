/*
 * Declares file operations for zipping a list of files into a form view and writing string content
 * to a file.
 */
package kd.hdtc.hrbm.business.domain.file;

import java.util.List;

import kd.bos.form.IFormView;

public interface IFilePackageDomainService {
    boolean compress(List<String> fileStringList, String zipFileName, IFormView iFormView);

    String createFileByString(String exportJson, String filePath);

    String getPresetPath(String content, String filePath);
}
