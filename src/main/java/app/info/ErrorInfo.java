/*
 * Holds an error code, a message and optional extras, and renders them as readable text. For code
 * 404, message "x" and one extra a=1, toString gives "ErrorCode:[404] ErrorMessage:[x]" followed
 * by a line "Key:[a]--->[1]".
 */
package app.info;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Iterator;
import java.util.Map;

public class ErrorInfo {

    public int errorCode;

    @NonNull
    public String errorMessage;


    @Nullable
    public Map<String, Object>  extras;

    public ErrorInfo(int mErrorCode, @NonNull String mErrorMessage) {

        errorCode = mErrorCode;
        errorMessage = mErrorMessage;
    }


    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder(String.format("ErrorCode:[%s] ErrorMessage:[%s]", errorCode, errorMessage));

        // An extras map that is null or empty adds no lines.
        if (extras != null && !extras.isEmpty()) {
            Iterator<Map.Entry<String, Object>> iter = extras.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();
                // Lines follow the map's own iteration order.
                sb.append("\nKey:[").append(entry.getKey()).append("]--->[").append(entry.getValue()).append("]");
            }
        }
        return sb.toString();
    }
}
