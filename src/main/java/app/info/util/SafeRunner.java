/*
 * Runs a task and swallows what it throws; in debuggable builds NoSuchMethodError and other
 * throwables are rethrown wrapped, but NoClassDefFoundError is never rethrown.
 */
package app.info.util;

import app.info.DebugMode;

public class SafeRunner {
  public static void runSafely(Runnable runnable, String tag, String name) {
       try {
        runnable.run();
    } catch (NoClassDefFoundError e) {
    } catch (NoSuchMethodError e) {
        if (DebugMode.checkDebuggable()) {
            throw new RuntimeException(name, e);
        }
    } catch (Throwable e) {
        if (DebugMode.checkDebuggable()) {
            throw new RuntimeException(e);
        }
    }
  }

}
