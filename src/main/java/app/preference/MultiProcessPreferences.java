/*
 * Gives a SharedPreferences-style store that can work in one process or across processes, chosen
 * by BasePreferences.interProcess. The plain methods (getInt, putInt, clear, and so on) route each
 * call. The default file goes to the Stable methods, which forward it as a ContentProvider call
 * with a Bundle. Any other file goes to the Local methods. Local writes first record the value in
 * the static pendingValues map under its monitor, then post a Runnable that commits to disk and
 * logs an end event. Local reads check that map, then the cleared-file flag, then disk, so a value
 * is visible before its commit runs.
 */
package app.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.analytics.event.Analytics;
import app.info.ContentProviderUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * checkMode comes from the superclass. Its boolean is true from the Stable and remote-clear paths
 * and false from the plain routers when they fall back to local storage for a non-default file.
 */
public class MultiProcessPreferences
  extends PreferenceGuard
{
  /**
   * Returned by getTag(); the posted write Runnables call getTag() and discard the result.
   */
  public static final String TAG = "d";
  /**
   * Shared instance for the default file, set once by getDefault().
   */
  public static MultiProcessPreferences instance = null;
  // Values not yet committed, per file; the map itself stored as a value marks a removed key
  public static final Map<String, Map<String, Object>> pendingValues = new HashMap();
  // Files whose clear() has not been committed yet
  public static final Map<String, Boolean> clearedFiles = new HashMap();
  /**
   * Application context, so holding it does not keep an Activity alive; used to resolve the
   * provider URI and to make provider calls.
   */
  public Context context;
  /**
   * Names the local SharedPreferences file, the key into pendingValues and clearedFiles, and the
   * EXTRA_FILE_NAME sent to the provider.
   */
  public String fileName;
  /**
   * Local handle read by the Local getters and written by the queued commit Runnables through
   * getPrefs().
   */
  public SharedPreferences prefs;
  /**
   * Used by the routers to tell whether fileName is the default "<package>_preferences" file, the
   * only file they send through the provider.
   */
  public String packageName;
  
  /**
   * Uses the default file "<package>_preferences"; mode 0 is Context.MODE_PRIVATE.
   */
  public MultiProcessPreferences(Context paramContext)
  {
    this.fileName = (paramContext.getPackageName() + "_preferences");
    this.packageName = paramContext.getPackageName();
    this.context = paramContext.getApplicationContext();
    this.prefs = paramContext.getSharedPreferences(this.fileName, 0);
  }
  
  /**
   * Uses the named file; mode 0 is Context.MODE_PRIVATE.
   */
  public MultiProcessPreferences(Context paramContext, String paramString)
  {
    this.fileName = paramString;
    this.packageName = paramContext.getPackageName();
    this.context = paramContext.getApplicationContext();
    this.prefs = paramContext.getSharedPreferences(this.fileName, 0);
  }
  
  /**
   * Returns a new instance on every call; unlike getDefault() nothing is cached.
   */
  public static MultiProcessPreferences create(Context paramContext, String paramString)
  {
    return new MultiProcessPreferences(paramContext, paramString);
  }
  
  /**
   * Creates the default-file instance on first use, checking instance again inside the class lock
   * so two racing threads do not both construct it. The context argument matters only on that
   * first call.
   */
  public static MultiProcessPreferences getDefault(Context paramContext)
  {
    if (instance == null) {
      synchronized (MultiProcessPreferences.class)
      {
        if (instance == null) {
          instance = new MultiProcessPreferences(paramContext);
        }
      }
    }
    return instance;
  }
  
  /**
   * Lookup order decides the answer: a pending entry for this file wins, then a pending clear,
   * then the committed file. Example: after removeLocal("a") the entry holds the sentinel, so this
   * returns false even if disk still has "a".
   */
  public final boolean containsLocal(String paramString)
  {
    synchronized (pendingValues)
    {
      Map localMap = (Map)pendingValues.get(this.fileName);
      if ((localMap != null) && (localMap.containsKey(paramString))) {
        // The sentinel marks a queued removal or clear. Any other pending value, including a null
        // String, counts as present.
        return localMap.get(paramString) != pendingValues;
      }
      // A clear is pending and the key has no newer pending put, so the disk value is about to be
      // erased.
      if (Boolean.TRUE == clearedFiles.get(this.fileName)) {
        return false;
      }
    }
    // Runs outside the lock; reached only when nothing pending overrides the key.
    return this.prefs.contains(paramString);
  }
  
  /**
   * Same lookup order as containsLocal. A pending value must be a Float. If the key was last
   * queued with another type, the cast throws ClassCastException. Example: putFloatLocal("x",
   * 2.5f), then getFloatLocal("x", 0f) returns 2.5 before the commit runs.
   */
  public final float getFloatLocal(String paramString, float paramFloat)
  {
    synchronized (pendingValues)
    {
      Map localMap = (Map)pendingValues.get(this.fileName);
      if ((localMap != null) && (localMap.containsKey(paramString)))
      {
        if (localMap.get(paramString) == pendingValues) {
          return paramFloat;
        }
        return ((Float)localMap.get(paramString)).floatValue();
      }
      if (Boolean.TRUE == clearedFiles.get(this.fileName)) {
        return paramFloat;
      }
    }
    return this.prefs.getFloat(paramString, paramFloat);
  }
  
  /**
   * Same lookup order as containsLocal; a pending value for the key must be an Integer or the cast
   * fails.
   */
  public final int getIntLocal(String paramString, int paramInt)
  {
    synchronized (pendingValues)
    {
      Map localMap = (Map)pendingValues.get(this.fileName);
      if ((localMap != null) && (localMap.containsKey(paramString)))
      {
        if (localMap.get(paramString) == pendingValues) {
          return paramInt;
        }
        return ((Integer)localMap.get(paramString)).intValue();
      }
      if (Boolean.TRUE == clearedFiles.get(this.fileName)) {
        return paramInt;
      }
    }
    return this.prefs.getInt(paramString, paramInt);
  }
  
  /**
   * Same lookup order as containsLocal; a pending value for the key must be a Long or the cast
   * fails.
   */
  public final long getLongLocal(String paramString, long paramLong)
  {
    synchronized (pendingValues)
    {
      Map localMap = (Map)pendingValues.get(this.fileName);
      if ((localMap != null) && (localMap.containsKey(paramString)))
      {
        if (localMap.get(paramString) == pendingValues) {
          return paramLong;
        }
        return ((Long)localMap.get(paramString)).longValue();
      }
      if (Boolean.TRUE == clearedFiles.get(this.fileName)) {
        return paramLong;
      }
    }
    return this.prefs.getLong(paramString, paramLong);
  }
  
  /**
   * Same lookup order as containsLocal. A pending null String is returned as null, not as the
   * default, because containsKey is true for it.
   */
  public final String getStringLocal(String paramString1, String paramString2)
  {
    synchronized (pendingValues)
    {
      Map localMap = (Map)pendingValues.get(this.fileName);
      if ((localMap != null) && (localMap.containsKey(paramString1)))
      {
        if (localMap.get(paramString1) == pendingValues) {
          return paramString2;
        }
        return (String)localMap.get(paramString1);
      }
      if (Boolean.TRUE == clearedFiles.get(this.fileName)) {
        return paramString2;
      }
    }
    return this.prefs.getString(paramString1, paramString2);
  }
  
  /**
   * Same lookup order as containsLocal; a pending value for the key must be a Boolean or the cast
   * fails.
   */
  public final boolean getBooleanLocal(String paramString, boolean paramBoolean)
  {
    synchronized (pendingValues)
    {
      Map localMap = (Map)pendingValues.get(this.fileName);
      if ((localMap != null) && (localMap.containsKey(paramString)))
      {
        if (localMap.get(paramString) == pendingValues) {
          return paramBoolean;
        }
        return ((Boolean)localMap.get(paramString)).booleanValue();
      }
      if (Boolean.TRUE == clearedFiles.get(this.fileName)) {
        return paramBoolean;
      }
    }
    return this.prefs.getBoolean(paramString, paramBoolean);
  }
  
  /**
   * Does no locking itself. Every shown caller holds the pendingValues monitor around it. It
   * creates the per-file map on the first pending write for this file and overwrites any earlier
   * pending value or sentinel for the key.
   */
  public final void putPending(String paramString, Object paramObject)
  {
    Map localMap = (Map)pendingValues.get(this.fileName);
    if (localMap == null)
    {
      HashMap localHashMap = new HashMap();
      localHashMap.put(paramString, paramObject);
      pendingValues.put(this.fileName, localHashMap);
    }
    else
    {
      localMap.put(paramString, paramObject);
    }
  }
  
  /**
   * Outside inter-process mode it answers from local state. Otherwise it asks the provider with
   * METHOD_CONTAINS.
   */
  @Override
  public boolean containsStable(String paramString)
  {
    if (!BasePreferences.interProcess) {
      return containsLocal(paramString);
    }
    checkMode(this.fileName, true, "should use contains() instead");
    Bundle localBundle1 = new Bundle();
    localBundle1.putString("EXTRA_FILE_NAME", this.fileName);
    localBundle1.putString("EXTRA_KEY", paramString);
    // callWithRetry can return null; the next line treats that as "absent".
    Bundle localBundle2 = ContentProviderUtils.callWithRetry(this.context, BasePreferences.getProviderUri(this.context), "METHOD_CONTAINS", null, localBundle1);
    // The reply is read under the key name itself, not EXTRA_VALUE, and a missing entry reads as
    // false.
    return (localBundle2 != null) && (localBundle2.getBoolean(paramString));
  }
  
  /**
   * Sends the key and default to the provider. The provider's answer, or the default when the
   * reply is null or lacks EXTRA_VALUE, is returned.
   */
  @Override
  public float getFloatStable(String paramString, float paramFloat)
  {
    if (!BasePreferences.interProcess) {
      return getFloatLocal(paramString, paramFloat);
    }
    checkMode(this.fileName, true, "should use getFloat() instead");
    Bundle localBundle1 = new Bundle();
    localBundle1.putString("EXTRA_FILE_NAME", this.fileName);
    localBundle1.putString("EXTRA_KEY", paramString);
    localBundle1.putFloat("EXTRA_DEFAULT_VALUE", paramFloat);
    Bundle localBundle2 = ContentProviderUtils.callWithRetry(this.context, BasePreferences.getProviderUri(this.context), "METHOD_GET_FLOAT", null, localBundle1);
    // No reply from the provider falls back to the caller's default rather than a local read.
    if (localBundle2 == null) {
      return paramFloat;
    }
    return localBundle2.getFloat("EXTRA_VALUE", paramFloat);
  }
  
  /**
   * Same flow as getFloatStable, using METHOD_GET_INT and int extras.
   */
  @Override
  public int getIntStable(String paramString, int paramInt)
  {
    if (!BasePreferences.interProcess) {
      return getIntLocal(paramString, paramInt);
    }
    checkMode(this.fileName, true, "should use getInt() instead");
    Bundle localBundle1 = new Bundle();
    localBundle1.putString("EXTRA_FILE_NAME", this.fileName);
    localBundle1.putString("EXTRA_KEY", paramString);
    localBundle1.putInt("EXTRA_DEFAULT_VALUE", paramInt);
    Bundle localBundle2 = ContentProviderUtils.callWithRetry(this.context, BasePreferences.getProviderUri(this.context), "METHOD_GET_INT", null, localBundle1);
    if (localBundle2 == null) {
      return paramInt;
    }
    return localBundle2.getInt("EXTRA_VALUE", paramInt);
  }
  
  /**
   * Same flow as getFloatStable, using METHOD_GET_LONG and long extras.
   */
  @Override
  public long getLongStable(String paramString, long paramLong)
  {
    if (!BasePreferences.interProcess) {
      return getLongLocal(paramString, paramLong);
    }
    checkMode(this.fileName, true, "should use getLong() instead");
    Bundle localBundle1 = new Bundle();
    localBundle1.putString("EXTRA_FILE_NAME", this.fileName);
    localBundle1.putString("EXTRA_KEY", paramString);
    localBundle1.putLong("EXTRA_DEFAULT_VALUE", paramLong);
    Bundle localBundle2 = ContentProviderUtils.callWithRetry(this.context, BasePreferences.getProviderUri(this.context), "METHOD_GET_LONG", null, localBundle1);
    if (localBundle2 == null) {
      return paramLong;
    }
    return localBundle2.getLong("EXTRA_VALUE", paramLong);
  }
  
  /**
   * Same flow as getFloatStable. The default is also sent to the provider as EXTRA_DEFAULT_VALUE.
   */
  @Override
  public String getStringStable(String paramString1, String paramString2)
  {
    if (!BasePreferences.interProcess) {
      return getStringLocal(paramString1, paramString2);
    }
    checkMode(this.fileName, true, "should use getString() instead");
    Bundle localBundle1 = new Bundle();
    localBundle1.putString("EXTRA_FILE_NAME", this.fileName);
    localBundle1.putString("EXTRA_KEY", paramString1);
    localBundle1.putString("EXTRA_DEFAULT_VALUE", paramString2);
    Bundle localBundle2 = ContentProviderUtils.callWithRetry(this.context, BasePreferences.getProviderUri(this.context), "METHOD_GET_STRING", null, localBundle1);
    if (localBundle2 == null) {
      return paramString2;
    }
    return localBundle2.getString("EXTRA_VALUE", paramString2);
  }
  
  /**
   * Same flow as getFloatStable, using METHOD_GET_BOOLEAN and boolean extras.
   */
  public boolean getBooleanStable(String paramString, boolean paramBoolean)
  {
    if (!BasePreferences.interProcess) {
      return getBooleanLocal(paramString, paramBoolean);
    }
    checkMode(this.fileName, true, "should use getBoolean() instead");
    Bundle localBundle1 = new Bundle();
    localBundle1.putString("EXTRA_FILE_NAME", this.fileName);
    localBundle1.putString("EXTRA_KEY", paramString);
    localBundle1.putBoolean("EXTRA_DEFAULT_VALUE", paramBoolean);
    Bundle localBundle2 = ContentProviderUtils.callWithRetry(this.context, BasePreferences.getProviderUri(this.context), "METHOD_GET_BOOLEAN", null, localBundle1);
    if (localBundle2 == null) {
      return paramBoolean;
    }
    return localBundle2.getBoolean("EXTRA_VALUE", paramBoolean);
  }
  
  /**
   * Marks the whole file as cleared for readers at once, then erases disk later. Example: after
   * putIntLocal("a", 5) then clearLocal(), getIntLocal("a", 0) and getIntLocal("b", 3) return 0
   * and 3.
   */
  public final void clearLocal()
  {
    synchronized (pendingValues)
    {
      Analytics.trackEvent("ACB_SP_EVENT_OPERATE", "ACB_SP_EVENT_KEY_START", "1");
      Map localMap = (Map)pendingValues.get(this.fileName);
      if (localMap != null)
      {
        Set localSet = localMap.entrySet();
        Iterator localIterator = localSet.iterator();
        while (localIterator.hasNext())
        {
          Map.Entry localEntry = (Map.Entry)localIterator.next();
          // Entries are overwritten with the sentinel rather than deleted. Pending keys therefore
          // still hit the map first and read as removed, instead of showing values that were
          // queued before the clear.
          localEntry.setValue(pendingValues);
        }
      }
      // Covers keys that never had a pending entry, so they return the default instead of their
      // disk value. A put made after this line still wins, because the map is checked before the
      // flag.
      clearedFiles.put(this.fileName, Boolean.valueOf(true));
    }
    // The disk clear runs later on the Analytics handler; until then reads are served from the
    // markers set above.
    Analytics.getHandler().post(new Runnable()
    {
      @Override
      public void run()
      {
        MultiProcessPreferences.getPrefs(MultiProcessPreferences.this).edit().clear().commit();
        Analytics.trackEvent("ACB_SP_EVENT_OPERATE", "ACB_SP_EVENT_KEY_END", "1");
      }
    });
  }
  
  /**
   * In inter-process mode only the provider is asked to clear. Local pendingValues and
   * clearedFiles are left as they are, and the call's reply is ignored.
   */
  public void clearRemote()
  {
    if (!BasePreferences.interProcess)
    {
      clearLocal();
    }
    else
    {
      checkMode(this.fileName, true, "should use clear() instead");
      Bundle localBundle = new Bundle();
      localBundle.putString("EXTRA_FILE_NAME", this.fileName);
      ContentProviderUtils.callWithRetry(this.context, BasePreferences.getProviderUri(this.context), "METHOD_CLEAR", null, localBundle);
    }
  }
  
  /**
   * Queues the removal as a sentinel under the lock so reads see it at once, then deletes the key
   * from disk on the Analytics handler.
   */
  public final void removeLocal(final String key)
  {
    synchronized (pendingValues)
    {
      Analytics.trackEvent("ACB_SP_EVENT_OPERATE", "ACB_SP_EVENT_KEY_START", "1");
      Map localMap = (Map)pendingValues.get(this.fileName);
      if (localMap == null)
      {
        HashMap localHashMap = new HashMap();
        localHashMap.put(key, pendingValues);
        pendingValues.put(this.fileName, localHashMap);
      }
      else
      {
        localMap.put(key, pendingValues);
      }
    }
    // `key` is captured final so the Runnable removes the same key later; commit() writes to disk
    // synchronously on that handler thread.
    Analytics.getHandler().post(new Runnable()
    {
      @Override
      public void run()
      {
        MultiProcessPreferences.getTag();
        MultiProcessPreferences.getPrefs(MultiProcessPreferences.this).edit().remove(key).commit();
        Analytics.trackEvent("ACB_SP_EVENT_OPERATE", "ACB_SP_EVENT_KEY_END", "1");
      }
    });
  }
  
  /**
   * Forwards to the provider with METHOD_REMOVE in inter-process mode; the reply is ignored.
   */
  public void removeStable(String paramString)
  {
    if (!BasePreferences.interProcess)
    {
      removeLocal(paramString);
    }
    else
    {
      checkMode(this.fileName, true, "should use remove() instead");
      Bundle localBundle = new Bundle();
      localBundle.putString("EXTRA_FILE_NAME", this.fileName);
      localBundle.putString("EXTRA_KEY", paramString);
      ContentProviderUtils.callWithRetry(this.context, BasePreferences.getProviderUri(this.context), "METHOD_REMOVE", null, localBundle);
    }
  }
  
  /**
   * Two phases: under the lock the value becomes visible to getFloatLocal, then the disk write is
   * queued. The START and END analytics events bracket the queued operation.
   */
  public final void putFloatLocal(final String key, final float value)
  {
    synchronized (pendingValues)
    {
      Analytics.trackEvent("ACB_SP_EVENT_OPERATE", "ACB_SP_EVENT_KEY_START", "1");
      putPending(key, Float.valueOf(value));
    }
    // Captured key and value are committed on the Analytics handler; the boolean from commit() is
    // not checked.
    Analytics.getHandler().post(new Runnable()
    {
      @Override
      public void run()
      {
        MultiProcessPreferences.getTag();
        MultiProcessPreferences.getPrefs(MultiProcessPreferences.this).edit().putFloat(key, value).commit();
        Analytics.trackEvent("ACB_SP_EVENT_OPERATE", "ACB_SP_EVENT_KEY_END", "1");
      }
    });
  }
  
  /**
   * Routes the call: local when not in inter-process mode, the provider for the default file,
   * otherwise checkMode with false and then the local path.
   */
  @Override
  public void putFloat(String key, float value)
  {
    if (!BasePreferences.interProcess) {
      putFloatLocal(key, value);
    } else if (this.fileName.equals(packageName + "_preferences")) {
      putFloatStable(key, value);
    } else {
      checkMode(this.fileName, false, "should use putFloatInterProcess() instead");
      putFloatLocal(key, value);
    }
  }
  
  /**
   * Sends key and value to the provider as METHOD_PUT_FLOAT in inter-process mode; nothing is
   * recorded in pendingValues on that path.
   */
  @Override
  public void putFloatStable(String key, float value)
  {
    if (!BasePreferences.interProcess)
    {
      putFloatLocal(key, value);
    }
    else
    {
      checkMode(this.fileName, true, "should use putFloat() instead");
      Bundle localBundle = new Bundle();
      localBundle.putString("EXTRA_FILE_NAME", this.fileName);
      localBundle.putString("EXTRA_KEY", key);
      localBundle.putFloat("EXTRA_VALUE", value);
      ContentProviderUtils.callWithRetry(this.context, BasePreferences.getProviderUri(this.context), "METHOD_PUT_FLOAT", null, localBundle);
    }
  }
  
  /**
   * Same two-phase write as putFloatLocal, boxing the value as an Integer.
   */
  public void putIntLocal(final String key, final int value)
  {
    synchronized (pendingValues)
    {
      Analytics.trackEvent("ACB_SP_EVENT_OPERATE", "ACB_SP_EVENT_KEY_START", "1");
      putPending(key, Integer.valueOf(value));
    }
    Analytics.getHandler().post(new Runnable()
    {
      @Override
      public void run()
      {
        MultiProcessPreferences.getTag();
        MultiProcessPreferences.getPrefs(MultiProcessPreferences.this).edit().putInt(key, value).commit();
        Analytics.trackEvent("ACB_SP_EVENT_OPERATE", "ACB_SP_EVENT_KEY_END", "1");
      }
    });
  }
  
  /**
   * Same routing as putFloat.
   */
  @Override
  public void putInt(String paramString, int paramInt)
  {
    if (!BasePreferences.interProcess) {
      putIntLocal(paramString, paramInt);
    } else if (this.fileName.equals(packageName + "_preferences")) {
      putIntStable(paramString, paramInt);
    } else {
      checkMode(this.fileName, false, "should use putIntInterProcess() instead");
      putIntLocal(paramString, paramInt);
    }
  }
  
  /**
   * Same as putFloatStable, using METHOD_PUT_INT.
   */
  @Override
  public void putIntStable(String key, int value)
  {
    if (!BasePreferences.interProcess)
    {
      putIntLocal(key, value);
    }
    else
    {
      checkMode(this.fileName, true, "should use putInt() instead");
      Bundle localBundle = new Bundle();
      localBundle.putString("EXTRA_FILE_NAME", this.fileName);
      localBundle.putString("EXTRA_KEY", key);
      localBundle.putInt("EXTRA_VALUE", value);
      ContentProviderUtils.callWithRetry(this.context, BasePreferences.getProviderUri(this.context), "METHOD_PUT_INT", null, localBundle);
    }
  }
  
  /**
   * Same two-phase write as putFloatLocal, boxing the value as a Long.
   */
  public final void putLongLocal(final String key, final long value)
  {
    synchronized (pendingValues)
    {
      Analytics.trackEvent("ACB_SP_EVENT_OPERATE", "ACB_SP_EVENT_KEY_START", "1");
      putPending(key, Long.valueOf(value));
    }
    Analytics.getHandler().post(new Runnable()
    {
      @Override
      public void run()
      {
        MultiProcessPreferences.getTag();
        MultiProcessPreferences.getPrefs(MultiProcessPreferences.this).edit().putLong(key, value).commit();
        Analytics.trackEvent("ACB_SP_EVENT_OPERATE", "ACB_SP_EVENT_KEY_END", "1");
      }
    });
  }
  
  /**
   * Same routing as putFloat.
   */
  @Override
  public void putLong(String paramString, long paramLong)
  {
    if (!BasePreferences.interProcess) {
      putLongLocal(paramString, paramLong);
    } else if (this.fileName.equals(packageName + "_preferences")) {
      putLongStable(paramString, paramLong);
    } else {
      checkMode(this.fileName, false, "should use putLongInterProcess() instead");
      putLongLocal(paramString, paramLong);
    }
  }
  
  /**
   * Same as putFloatStable, using METHOD_PUT_LONG.
   */
  @Override
  public void putLongStable(String paramString, long paramLong)
  {
    if (!BasePreferences.interProcess)
    {
      putLongLocal(paramString, paramLong);
    }
    else
    {
      checkMode(this.fileName, true, "should use putLong() instead");
      Bundle localBundle = new Bundle();
      localBundle.putString("EXTRA_FILE_NAME", this.fileName);
      localBundle.putString("EXTRA_KEY", paramString);
      localBundle.putLong("EXTRA_VALUE", paramLong);
      ContentProviderUtils.callWithRetry(this.context, BasePreferences.getProviderUri(this.context), "METHOD_PUT_LONG", null, localBundle);
    }
  }
  
  /**
   * Same two-phase write as putFloatLocal. A null value is stored as a pending null, which
   * getStringLocal returns.
   */
  public final void putStringLocal(final String key, final String value)
  {
    synchronized (pendingValues)
    {
      Analytics.trackEvent("ACB_SP_EVENT_OPERATE", "ACB_SP_EVENT_KEY_START", "1");
      putPending(key, value);
    }
    Analytics.getHandler().post(new Runnable()
    {
      @Override
      public void run()
      {
        MultiProcessPreferences.getTag();
        MultiProcessPreferences.getPrefs(MultiProcessPreferences.this).edit().putString(key, value).commit();
        Analytics.trackEvent("ACB_SP_EVENT_OPERATE", "ACB_SP_EVENT_KEY_END", "1");
      }
    });
  }
  
  /**
   * Same routing as putFloat.
   */
  @Override
  public void putString(String paramString1, String paramString2)
  {
    if (!BasePreferences.interProcess) {
      putStringLocal(paramString1, paramString2);
    } else if (this.fileName.equals(packageName + "_preferences")) {
      putStringStable(paramString1, paramString2);
    } else {
      checkMode(this.fileName, false, "should use putStringInterProcess() instead");
      putStringLocal(paramString1, paramString2);
    }
  }
  
  /**
   * Same as putFloatStable, using METHOD_PUT_STRING.
   */
  @Override
  public void putStringStable(String key, String value)
  {
    if (!BasePreferences.interProcess)
    {
      putStringLocal(key, value);
    }
    else
    {
      checkMode(this.fileName, true, "should use putString() instead");
      Bundle localBundle = new Bundle();
      localBundle.putString("EXTRA_FILE_NAME", this.fileName);
      localBundle.putString("EXTRA_KEY", key);
      localBundle.putString("EXTRA_VALUE", value);
      ContentProviderUtils.callWithRetry(this.context, BasePreferences.getProviderUri(this.context), "METHOD_PUT_STRING", null, localBundle);
    }
  }
  
  /**
   * Same two-phase write as putFloatLocal, boxing the value as a Boolean.
   */
  public final void putBooleanLocal(final String key, final boolean value)
  {
    synchronized (pendingValues)
    {
      Analytics.trackEvent("ACB_SP_EVENT_OPERATE", "ACB_SP_EVENT_KEY_START", "1");
      putPending(key, Boolean.valueOf(value));
    }
    Analytics.getHandler().post(new Runnable()
    {
      @Override
      public void run()
      {
        MultiProcessPreferences.getTag();
        MultiProcessPreferences.getPrefs(MultiProcessPreferences.this).edit().putBoolean(key, value).commit();
        Analytics.trackEvent("ACB_SP_EVENT_OPERATE", "ACB_SP_EVENT_KEY_END", "1");
      }
    });
  }
  
  /**
   * Same routing as putFloat.
   */
  @Override
  public void putBoolean(String paramString, boolean paramBoolean)
  {
    if (!BasePreferences.interProcess) {
      putBooleanLocal(paramString, paramBoolean);
    } else if (this.fileName.equals(packageName + "_preferences")) {
      putBooleanStable(paramString, paramBoolean);
    } else {
      checkMode(this.fileName, false, "should use putBooleanInterProcess() instead");
      putBooleanLocal(paramString, paramBoolean);
    }
  }
  
  /**
   * Same as putFloatStable, using METHOD_PUT_BOOLEAN.
   */
  @Override
  public void putBooleanStable(String key, boolean value)
  {
    if (!BasePreferences.interProcess)
    {
      putBooleanLocal(key, value);
    }
    else
    {
      checkMode(this.fileName, true, "should use putBoolean() instead");
      Bundle localBundle = new Bundle();
      localBundle.putString("EXTRA_FILE_NAME", this.fileName);
      localBundle.putString("EXTRA_KEY", key);
      localBundle.putBoolean("EXTRA_VALUE", value);
      ContentProviderUtils.callWithRetry(this.context, BasePreferences.getProviderUri(this.context), "METHOD_PUT_BOOLEAN", null, localBundle);
    }
  }
  
  /**
   * Returns the constant TAG.
   */
  public static String getTag()
  {
    return TAG;
  }
  
  /**
   * Same routing as putFloat: local, provider for the default file, or checkMode with false then
   * local.
   */
  @Override
  public boolean contains(String key)
  {
    if (!BasePreferences.interProcess) {
      return containsLocal(key);
    }
    if (this.fileName.equals(packageName + "_preferences")) {
      return containsStable(key);
    }
    checkMode(this.fileName, false, "should use containsInterProcess() instead");
    return containsLocal(key);
  }
  
  /**
   * Same routing as contains, ending in getFloatLocal or getFloatStable.
   */
  @Override
  public float getFloat(String key, float defaultValue)
  {
    if (!BasePreferences.interProcess) {
      return getFloatLocal(key, defaultValue);
    }
    if (this.fileName.equals(packageName + "_preferences")) {
      return getFloatStable(key, defaultValue);
    }
    checkMode(this.fileName, false, "should use getFloatInterProcess() instead");
    return getFloatLocal(key, defaultValue);
  }
  
  /**
   * Same routing as contains, ending in getIntLocal or getIntStable.
   */
  @Override
  public int getInt(String key, int defaultValue)
  {
    if (!BasePreferences.interProcess) {
      return getIntLocal(key, defaultValue);
    }
    if (this.fileName.equals(packageName + "_preferences")) {
      return getIntStable(key, defaultValue);
    }
    checkMode(this.fileName, false, "should use getIntInterProcess() instead");
    return getIntLocal(key, defaultValue);
  }
  
  /**
   * Same routing as contains, ending in getLongLocal or getLongStable.
   */
  @Override
  public long getLong(String key, long defaultValue)
  {
    if (!BasePreferences.interProcess) {
      return getLongLocal(key, defaultValue);
    }
    if (this.fileName.equals(packageName + "_preferences")) {
      return getLongStable(key, defaultValue);
    }
    checkMode(this.fileName, false, "should use getLongInterProcess() instead");
    return getLongLocal(key, defaultValue);
  }
  
  /**
   * Same routing as contains, ending in getStringLocal or getStringStable.
   */
  @Override
  public String getString(String key, String defaultValue)
  {
    if (!BasePreferences.interProcess) {
      return getStringLocal(key, defaultValue);
    }
    if (this.fileName.equals(packageName + "_preferences")) {
      return getStringStable(key, defaultValue);
    }
    checkMode(this.fileName, false, "should use getStringInterProcess() instead");
    return getStringLocal(key, defaultValue);
  }
  
  /**
   * Same routing as contains, ending in getBooleanLocal or getBooleanStable.
   */
  @Override
  public boolean getBoolean(String key, boolean defaultValue)
  {
    if (!BasePreferences.interProcess) {
      return getBooleanLocal(key, defaultValue);
    }
    if (this.fileName.equals(packageName + "_preferences")) {
      return getBooleanStable(key, defaultValue);
    }
    checkMode(this.fileName, false, "should use getBooleanInterProcess() instead");
    return getBooleanLocal(key, defaultValue);
  }
  
  /**
   * Same routing as contains. For the default file in inter-process mode it goes to clearRemote,
   * which skips the local clear markers.
   */
  @Override
  public void clear()
  {
    if (!BasePreferences.interProcess) {
      clearLocal();
    } else if (this.fileName.equals(packageName + "_preferences")) {
      clearRemote();
    } else {
      checkMode(this.fileName, false, "should use clearInterProcess() instead");
      clearLocal();
    }
  }
  
  /**
   * Same routing as contains, ending in removeLocal or removeStable.
   */
  @Override
  public void remove(String paramString)
  {
    if (!BasePreferences.interProcess) {
      removeLocal(paramString);
    } else if (this.fileName.equals(packageName + "_preferences")) {
      removeStable(paramString);
    } else {
      checkMode(this.fileName, false, "should use removeInterProcess() instead");
      removeLocal(paramString);
    }
  }
  
  /**
   * Static accessor the posted Runnables use to reach the instance's prefs when they commit.
   */
  public static SharedPreferences getPrefs(MultiProcessPreferences preferences)
  {
    return preferences.prefs;
  }
}
