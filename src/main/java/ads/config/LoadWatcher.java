/*
 * Paces ad loading by sampling this process's CPU time from /proc and releasing queued
 * PlacementControllers one at a time. addAd queues a controller and re-sorts the queue, and the
 * first addition starts a repeating tick on the worker handler. Each tick works out the CPU load
 * since the last sample. When few loads are running, the load is under the threshold and the
 * interval has passed, it moves the head of sortedAds to overloadedAds and calls freeLoad. Heavy
 * load soon after a release widens the interval. All state is static and shared, and the two lists
 * are changed under the class lock.
 */
package ads.config;

import android.os.Process;

import app.task2.DelayedRunnable;
import app.etl.params.AdLoadTask;
import app.etl.params.AppExecutors;
import app.etl.params.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LoadWatcher
{
	/**
	 * The tick releases a controller only while PlacementController.loadingCount is at most this
	 * value.
	 */
	public static int maxAdLevel = 2;
	/**
	 * CPU load threshold, in percent of one core.
	 */
	public static int cpuThreshold = 60;
	
	public static long msPerJiffy;
	public static float lastJiffies = 0;
    public static long lastLoadTime;
    /**
     * Controllers waiting to load, kept sorted by addAd; the tick takes them from the front.
     */
    public static final ArrayList<PlacementController> sortedAds = new ArrayList<>();
    /**
     * Controllers already released by the tick.
     */
    public static final ArrayList<PlacementController> overloadedAds = new ArrayList<>();
	public static float cpuLoad = 0;
	public static int overLoadCount = 0;
	public static long lastProcessTime = 0;
	/**
	 * Minimum gap in ms between releases; starts at 1000, is raised to 3000 under repeated heavy
	 * load, and goes back to 1000 only when the queue empties.
	 */
	public static int loadIntervalMs = 1000;
	public static int overLoadWithLoadCount = 0;
	
	static {
		// Asks the platform for clock ticks per second through reflection, and keeps the 10 ms
		// default if any reflective step throws.
		msPerJiffy = 10;// default to 100 HZ
        try {
            int clkTck;
            Class<?> libcoreClass = Class.forName("libcore.io.Libcore");
            Object os = libcoreClass.getField("os").get(null);
            Class<?> osConstantsClass = Class.forName("android.system.OsConstants");
            clkTck = osConstantsClass.getField("_SC_CLK_TCK").getInt(null);
            // For example, 100 ticks per second gives 1000 / 100 = 10 ms per jiffy.
            msPerJiffy = 1000 / (Long) os.getClass().getMethod("sysconf", int.class).invoke(os, clkTck);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	public static ArrayList getSortedAds() {
		return sortedAds;
	}
	
	public static ArrayList getOverloadedAds() {
		return overloadedAds;
	}
	public static int getMaxAdLevel() {
		return maxAdLevel;
	}
	
	public static synchronized void removeOverloadedAd(AdLoadTask task) {
		overloadedAds.remove(task);
	}
	
	public static int getLoadIntervalMs() {
		return loadIntervalMs;
	}
	
	public static int getCpuThreshold() {
		return cpuThreshold;
	}
	
	public static int getOverLoadWithLoadCount() {
		return overLoadWithLoadCount;
	}
	public static int setOverLoadWithLoadCount(int count) {
		overLoadWithLoadCount = count;
		return overLoadWithLoadCount;
	}
	
	public static int incrementOverLoadWithLoad() {
		// Returns the count from before the increment.
		return overLoadWithLoadCount++;
	}

	public static long getLastProcessTime() {
		return lastProcessTime;
	}
	public static long setLastProcessTime(long processTime) {
		lastProcessTime = processTime;
		return lastProcessTime;
	}
	
	public static int setLoadIntervalMs(int intervalMs) {
		loadIntervalMs = intervalMs;
		return loadIntervalMs;
	}
	
	public static long getCurrentCpuJiffies() {
		return readCpuJiffies();
	}
	
	public static int setOverLoadCount(int count) {
		overLoadCount = count;
		return overLoadCount;
	}
	public static int getOverLoadCount() {
		return overLoadCount;
	}
	
	public static float setLastJiffies(float jiffies) {
		lastJiffies = jiffies;
		return lastJiffies;
	}
	
	public static float getLastJiffies() {
		return lastJiffies;
	}
	
	public static long getMsPerJiffy() {
		return msPerJiffy;
	}
	
	public static long setLastLoadTime(long l) {
		lastLoadTime = l;
		return lastLoadTime;
	}
	
	public static long getLastLoadTime() {
		return lastLoadTime;
	}
	
	public static float setCpuLoad(float load) {
		cpuLoad = load;
		return cpuLoad;
	}
	public static float getCpuLoad() {
		return cpuLoad;
	}
	
	public static long readCpuJiffies()
	{
	    String[] tok = null;

	    FileInputStream fis = null;
	    InputStreamReader isr = null;
	    BufferedReader br = null;
	    
	    try {
	        String statFile = "/proc/" + Process.myPid() + "/stat";
	        	fis = new FileInputStream(statFile);	        
	            isr = new InputStreamReader(fis);
	            br = new BufferedReader(isr, 1000);
	            // The first line of the stat file is split on spaces; indexes 13 to 16 are the
	            // process's user and system time and its waited-for children's user and system
	            // time, in clock ticks.
	            tok = br.readLine().split(" ");
	    } catch (IOException e) {
	        e.printStackTrace();
	    }finally{
	    	try {
	    		if(br != null)
	    			br.close();
	    		if(isr != null)
	    			isr.close();
	    		if(fis != null)
	    			fis.close();
	    	} catch (IOException ignored){}
	    	   
	    }  

	    long utime = Long.parseLong(tok[13]);
	    long stime = Long.parseLong(tok[14]);
	    long cutime = Long.parseLong(tok[15]);
	    long cstime = Long.parseLong(tok[16]);

	    return utime + stime + cutime + cstime;
	}
	
	public static synchronized void removeAd(PlacementController adLoadTask) {
		sortedAds.remove(adLoadTask);
	}
	
	public static synchronized void  addAd(PlacementController adLoadTask) {
		// Called before the add, so the tick starts only when the queue goes from empty to one
		// entry.
		startMonitoring();
		
		if(!sortedAds.contains(adLoadTask)) {
			sortedAds.add(adLoadTask);
		}
		
		// Priority wins when it and order disagree: lhs earlier in order (-1) but lower priority
		// (+1) gives -1 + 2 = 1, so rhs sorts first.
		Collections.sort(sortedAds, new Comparator<PlacementController>() {

			@Override
			public int compare(PlacementController lhs, PlacementController rhs) {
				int sr = Float.compare(lhs.getOrder(), rhs.getOrder());
				int vr = Float.compare(rhs.getPriority(), lhs.getPriority());

                return sr + 2 * vr;// higher priority first, weighted twice as much as order
			}

		});
	}
	
	public static void startMonitoring() {
		// A non-empty queue means a tick is already running.
		if(!sortedAds.isEmpty())
			return;
		
		lastJiffies = LoadWatcher.readCpuJiffies();		
		lastLoadTime = System.currentTimeMillis();
		// The tick cancels itself once the queue is empty and resets the counters, so the next
		// addAd starts a new one.
		final DelayedRunnable delayedRunnable = new DelayedRunnable();
		delayedRunnable.schedule(1000, new Runnable() {

			@Override
			public void run() {
				if(LoadWatcher.getSortedAds().isEmpty()) {
					delayedRunnable.cancel();
					LoadWatcher.setOverLoadCount(0);
					LoadWatcher.setLoadIntervalMs(1000);
					LoadWatcher.setOverLoadWithLoadCount(0);
					LoadWatcher.setLastProcessTime(0);
					return;
				}
				float jiffies = LoadWatcher.getCurrentCpuJiffies();
				long currTimeMs = System.currentTimeMillis();
				// Ticks converted to ms, as a percentage of wall time: 50 ticks at 10 ms over 1000
				// ms gives 50 * 10 * 100 / 1000 = 50.
				float load = (jiffies - LoadWatcher.getLastJiffies()) * LoadWatcher.getMsPerJiffy() * 100.0F / (float)(currTimeMs - LoadWatcher.getLastLoadTime());
				LoadWatcher.setLastLoadTime(currTimeMs);
				LoadWatcher.setLastJiffies(jiffies);
				if(load > 0) {
					LoadWatcher.setCpuLoad(load);
				}
				
				Logger.debug(LoadWatcher.class.getSimpleName(),"currentCPULoad" + LoadWatcher.getCpuLoad() + ",recent OverLoad Times:" + LoadWatcher.getOverLoadCount() + ",CurrentAdsLoadIntervals:" + LoadWatcher.getLoadIntervalMs() + ",OverLoadWithLoadIntervals:" + LoadWatcher.getOverLoadWithLoadCount() );
				boolean infoChanged = false;
				// The overload count checked here comes from the previous tick, because it is
				// recomputed below.
				if(PlacementController.loadingCount <= LoadWatcher.getMaxAdLevel() && LoadWatcher.getCpuLoad() < LoadWatcher.getCpuThreshold() && LoadWatcher.getOverLoadCount() < 3 && currTimeMs - LoadWatcher.getLastProcessTime() > LoadWatcher.getLoadIntervalMs() ) {
					Logger.debug(LoadWatcher.class.getSimpleName(),"load ads,recent OverLoad Times:" + LoadWatcher.getOverLoadCount());
					infoChanged = true;
					PlacementController task = null;
					synchronized (LoadWatcher.class) {
						if(!LoadWatcher.getSortedAds().isEmpty()) {
							// The head is moved to overloadedAds under the class lock, and
							// freeLoad is then called outside it.
							task = (PlacementController) LoadWatcher.getSortedAds().remove(0);
							LoadWatcher.getOverloadedAds().add(task);
						}
					}
					if(task != null)
						task.freeLoad();
				}
				
				// Five seconds with no release clears the streak of heavy load after a release.
				if(currTimeMs - LoadWatcher.getLastProcessTime() > 5000) {
					LoadWatcher.setOverLoadWithLoadCount(0);
				}
				
				LoadWatcher.setOverLoadCount(0);
				
				if(LoadWatcher.getCpuLoad() > LoadWatcher.getCpuThreshold() ) {
					try {
						// The count is how many times over the threshold the load is: 130 with a
						// threshold of 60 gives 2, and 3 or more stops releases on the next tick.
						LoadWatcher.setOverLoadCount(LoadWatcher.getOverLoadCount()+(int)(LoadWatcher.getCpuLoad()/LoadWatcher.getCpuThreshold()));
					}
					catch(Exception e) {
						e.printStackTrace();
					}
					
					// Load above twice the threshold within 5 s of a release counts toward the
					// streak, and more than two such ticks raise the interval to 3000 ms.
					if(currTimeMs - LoadWatcher.getLastProcessTime() <= 5000 && LoadWatcher.getCpuLoad() > LoadWatcher.getCpuThreshold()*2)
					{
						LoadWatcher.incrementOverLoadWithLoad();
						if(LoadWatcher.getOverLoadWithLoadCount() > 2) {
							//Over load and just loaded sometime ago
							LoadWatcher.setLoadIntervalMs(3000);
							LoadWatcher.setOverLoadWithLoadCount(0);
						}
					}
				}
				
				// Only a tick that released a controller moves the timestamp used by the interval
				// and 5 s checks.
				if(infoChanged)
					LoadWatcher.setLastProcessTime(currTimeMs);
				
				// Checked again after the release, so the tick stops right after the last
				// controller is handed off.
				if(LoadWatcher.getSortedAds().isEmpty()) {
					 delayedRunnable.cancel();
					 LoadWatcher.setOverLoadCount(0);
						LoadWatcher.setLoadIntervalMs(1000);
						LoadWatcher.setOverLoadWithLoadCount(0);
						LoadWatcher.setLastProcessTime(0);
				}
				
				
			}
			
		}, AppExecutors.getInstance().getWorkerHandler(), 1000);
	}
	
}
