package app.etl.params;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileIoUtils {
    /**
     * 将输入流流转换成ByteArrayOutputStream
     * @param in 输入流
     * @return 读取到的内容
     */
    public static ByteArrayOutputStream readStreamToBuffer(InputStream in) {
        // Bytes are copied in 1024-byte chunks; the stream is not closed here, so the caller keeps
        // ownership of it.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count = -1;

        // The loop ends when read returns -1 at end of stream, or when a read throws.
        while (true) {
            try {
                count = in.read(buffer);
                if (count > 0) {
                    byteArrayOutputStream.write(buffer, 0, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
                count = -1;
            }

            // 读到流末尾时结束
            if (count < 0) {
                break;
            }
        }
        return byteArrayOutputStream;
    }

    /**
     * 写文本文件
     * @param file 要写入的文件
     * @param content 写入的内容
     * @return 是否写成功
     */
    public static boolean writeText(File file, String content) {
        boolean isOk = false;

        // Creation of the parent directories and the file runs when the file does not exist yet.
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }

            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        FileOutputStream out = null;

        try {
            try {
                out = new FileOutputStream(file);
                // The text is encoded with the platform default charset, and any existing content
                // is replaced, not appended.
                out.write(content.getBytes());
                isOk = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally{
            // The stream is closed even when writing fails; isOk stays false unless write returned
            // normally.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return isOk;
    }

    /**
     * 将输入流写入指定路径的文件，完成后关闭输入流
     * @param in 输入流
     * @param path 目标文件路径
     * @return 是否写成功
     */
    public static boolean writeStreamToFile(InputStream in, String path) {
        boolean isOk = false;
        if (in == null) {
            return isOk;
        }

        File file = new File(path);
        if (!file.exists()) {
            // getParentFile() returns null for a bare file name with no directory part, which
            // would throw here outside any catch.
            file.getParentFile()
                    .mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        FileOutputStream out = null;
        int byteread;
        try {
            try {
                out = new FileOutputStream(path);
                // Copies until read returns -1, so short reads do not end the copy.
                byte[] buf_size = new byte[1444];
                while ((byteread = in.read(buf_size)) != -1) {
                    out.write(buf_size, 0, byteread);
                }
                isOk = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally{
            // The input stream is always closed here, even on failure. Callers must not reuse it
            // afterwards.
            try {
                if (out != null) {
                    out.close();
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return isOk;
    }

    /**
     * read raw资源
     * @param context 上下文
     * @param resId raw资源id
     * @param isDecoded 是否解码
     * @return 资源内容
     */
    public static byte[] readRawResource(Context context, int resId, boolean isDecoded) {
        byte[] bytes      = null;
        InputStream inputStream = null;
        // A null context returns null without touching resources.
        if (context != null) {
            try {
                inputStream = context.getResources().openRawResource(resId);
                if (inputStream != null) {
                    bytes = readBytes(inputStream);
                    // Decoding is applied only when requested and only to non-null bytes. If it
                    // throws, the undecoded bytes already read are returned.
                    if (bytes != null && isDecoded) {
                        bytes = Codec.decode(bytes);
                    }
                }
            } catch (Exception e) {
                // 出错时返回已读取到的内容
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return bytes;
    }

    /**
     * 从私有目录读取文件内容
     * @param context 上下文
     * @param filePath 私有目录下的文件路径
     * @param isNeedDecoded 是否解码
     * @return 文件内容
     */
    public static byte[] readFileFromFilesDir(Context context, String filePath, boolean isNeedDecoded) {
        byte[] result;
        if (isNeedDecoded) {
            // Both branches differ only in the decode flag passed through; the path is resolved
            // under the app's private files directory.
            result = readFileBytes(new File(context.getFilesDir(), filePath), true);
        } else {
            result = readFileBytes(new File(context.getFilesDir(), filePath), false);
        }

        return result;
    }

    /**
     * 读取文件内容
     * @param file 要读取的文件
     * @param isDecoded 是否解码
     * @return 文件内容
     */
    public static byte[] readFileBytes(File file, boolean isDecoded) {

        byte[] bytes = null;
        FileInputStream inputStream = null;
        try {
            // A missing file or a directory yields null and a log entry, not an exception.
            if (file.isFile() && file.exists()) {
                inputStream = new FileInputStream(file);
                bytes = readBytes(inputStream);
                if (isDecoded) {
                    // If decoding throws, the raw bytes read before it are returned.
                    bytes = Codec.decode(bytes);
                }
            } else {
                Logger.log("找不到指定的文件");
            }
        } catch (Exception e) {
            Logger.log("读取文件内容出错");
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bytes;
    }

    /**
     * 将输入流转为Byte[]
     * @param inputStream 输入流
     * @return 读取到的字节
     */
    public static byte[] readBytes(InputStream inputStream) {
        // Reads until end of stream via readStreamToBuffer and leaves the stream open.
        ByteArrayOutputStream byteBuffer = FileIoUtils.readStreamToBuffer(inputStream);
        return byteBuffer.toByteArray();
    }
}
