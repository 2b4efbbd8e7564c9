/*
 * Describes an occasion by its integer subtype, a non-null action key and a numeric value.
 */
package autopilot;

import android.support.annotation.NonNull;

public interface Occasion {

    /**
     * 获取子类型
     */
    int getOccasionType();

    /**
     * 获取 Action Key
     */
    @NonNull
    String getActionKey();

    /**
     * 获取值
     */
     double getValue();
}
