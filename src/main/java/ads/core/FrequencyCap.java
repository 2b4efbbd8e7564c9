/*
 * Holds a vendor name and its cap values, and is Serializable, which LoadChecker relies on to put
 * an instance in a Bundle. The name is always stored in upper case. Each of the four value getters
 * passes its field to AppFacade.resolveInt as the default.
 */
package ads.core;

import app.sdk.core.config.values.AppFacade;

import java.io.Serializable;
import java.util.Locale;

public class FrequencyCap implements Serializable {
    public String name;
    public int priority = 3;
    public int liveTime;
    public int frequencyCap;
    public int frequencyTime;

    public FrequencyCap(String name) {
        // Locale.ENGLISH keeps the uppercase result the same on every device locale; a null name
        // throws here.
        this.name = name.toUpperCase(Locale.ENGLISH);
    }

    public String setName(String name) {
        this.name = name.toUpperCase(Locale.ENGLISH);
        return this.name;
    }

    public int getFrequencyCap() {
        int freqCap = AppFacade.resolveInt(frequencyCap, new String[]{});
        return freqCap;
    }

    @Deprecated
    public void setTimes(int liveTime, int frequencyCap, int frequencyTime) {
        this.liveTime = liveTime;
        this.frequencyCap = frequencyCap;
        this.frequencyTime = frequencyTime;
    }

    /**
     * A negative resolved value falls back to the field, as in getLiveTime and getPriority;
     * getFrequencyCap returns the resolved value without this fallback.
     */
    public int getFrequencyTime() {
        int time = AppFacade.resolveInt(frequencyTime, new String[]{});
        if (time >= 0) {
            return time;
        }
        return this.frequencyTime;
    }

    public int getLiveTime() {
        int time = AppFacade.resolveInt(liveTime, new String[]{});
        if (time >= 0) {
            return time;
        }
        return this.liveTime;
    }

    public int getPriority() {
        int time = AppFacade.resolveInt(priority, new String[]{});
        if (time >= 0) {
            return time;
        }
        return this.priority;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "name  "+getName()+   "liveTime  "+getLiveTime()+   "frequencyCap  "+getFrequencyCap()+  "frequencyTime  "+getFrequencyTime();
    }
}
