/*
 * Pairs a file path with an int marking whether the file lives on the filesystem or in assets, and
 * prints both in a readable map form.
 */
package autopilot;

import java.util.LinkedHashMap;
import java.util.Map;

public class FileLocation {
    public final static int FILE_PATH_TYPE_FILESYSTEM = 1;
    public final static int FILE_PATH_TYPE_ASSETS = 2;

    public String filePath;
    public int filePathType;

    /*
     * 初始化 FileLocation
     */
    public FileLocation(String filePath, int filePathType) {
        this.filePath = filePath;
        this.filePathType = filePathType;
    }

    /**
     * 获取 FileLocation 中包装的文件路径
     *
     * @return 文件完整路径
     */
    public String getFilePath() {
        return this.filePath;
    }

    /**
     * 获取 FileLocation 中的文件类型
     *
     * @return 文件类型
     */
    public int getFilePathType() {
        return this.filePathType;
    }

    /**
     *
     * 返回 FileLocation 的字符串形式
     *
     * @return FileLocation 的字符串展示形式
     */
    @Override
    public String toString() {
        Map map = new LinkedHashMap();

        map.put("filePath", filePath);
        // Any type other than FILE_PATH_TYPE_FILESYSTEM prints as Assets, so type 1 gives
        // FileSystem while 2, 0 or 7 give Assets; LinkedHashMap keeps filePath first.
        map.put("filePathType", (filePathType == FILE_PATH_TYPE_FILESYSTEM) ? "FileSystem" : "Assets");

        return map.toString();
    }
}
