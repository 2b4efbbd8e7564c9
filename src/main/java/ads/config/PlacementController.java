/*
 * Keeps one ad placement's pool of loaded ads and decides when its load strategies run. The pool
 * is held in descending order by compareAds. Ads enter through strategy callbacks or
 * refreshInventory and leave through fetchAds, expiry or removeFromPool. Each change, loader
 * request, preload call or screen, network and session broadcast ends in refreshStrategies. That
 * runs updateStrategies, which updates the waterfall manager's request and then the initiative,
 * preemption and preload strategies, in that order. Pool methods synchronize on this, while
 * request lists and preload state are changed in runnables posted to the main handler.
 */
package ads.config;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import d.a.e.d.prefs.PrefsStore;
import d.a.e.d.session.SessionManager;
import app.etl.params.AdError;
import app.etl.params.AdLoadTask;
import app.etl.params.AppContext;
import app.etl.params.AppExecutors;
import app.etl.params.BroadcastHelper;
import app.etl.params.Logger;
import app.ads.task.InitiativeStrategy;
import app.ads.task.LoadStrategy;
import app.ads.task.PreemptionStrategy;
import app.ads.task.PreloadStrategy;
import ad.waterfall.AdStrategyManager;
import ads.core.Ad2;
import ads.analytics.AdReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlacementController implements AdStrategyManager.StrategyListener,LoadStrategy.StrategyListener,AdLoadTask
{

	/**
	 * Shared by every controller. It is incremented each time a strategy is started and
	 * decremented in onLoadFailed, where it is clamped so it never drops below zero.
	 */
	public static int loadingCount = 0;
	/**
	 * Incremented once per construction, so placements get order values 1, 2, 3 and so on.
	 */
	public static int createdCount = 0;
	// Creation order; LoadWatcher starts earlier placements first when priorities are equal
	public final int order = ++createdCount;

	/**
	 * placement must be assigned before getAdLoader and initStrategies, because both build their
	 * objects from it. initStrategies also reads the manager's waterfall cache. applyPlacementMode
	 * is posted to the main handler so it runs only after construction has finished.
	 */
	public PlacementController(Context context, AdPlacementConfig config)
	{
		Logger.debug("AcbAdPlacementController  construct  " + this);
		Logger.debug("AcbAdPlacementController  construct  isPreload  " + (config != null && config.getPreload() != null ? true : false));
		placement = config;
		getAdLoader();
		
		//构造策略列表
		initStrategies();
		// The fetch counters are restored from preferences, so getFillRate carries over across
		// process restarts.
		fetchSuccessCount = PrefsStore.getInstance().getInt(PREF_FETCH_SUCCESS_COUNT, 0);
		callFetchCount = PrefsStore.getInstance().getInt(PREF_CALL_FETCH_COUNT, 0);
		AdReporter.reportDeadAds(placement);

		// Screen-off is always registered. Connectivity, screen-on and session actions are added
		// only for the APP and SESSION preload modes.
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		
		//我们根据配置来决定下一次预加载的时机
		if (placement.isPreloadApp() || placement.isPreloadSession())
		{
			localIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			if(placement.isPreloadSession())
			{
				localIntentFilter.addAction("net.acb.diverse.session.SESSION_START");
				localIntentFilter.addAction("net.acb.diverse.session.SESSION_END");
			}
			
			if (placement.isPreloadApp())
			{
				localIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
			}
			
			AppExecutors.getInstance().getMainHandler().post(new Runnable()
			{
				public void run()
				{
					applyPlacementMode();
				}
			});
		}
		
		BroadcastHelper.register(this, localIntentFilter);
	}

	/**
	 * Takes the minimum price of the first vendor of each waterfall item and returns the largest
	 * of these. Items with no vendors are skipped, and the result is 0 when no item has a vendor.
	 * For example, first-vendor prices 0.5 and 1.2 plus one empty item give 1.2.
	 */
	public final float findMaxPrice(AdPlacementConfig.WaterfallConfig waterfall)
	{
		float maxPrice = 0.0F;
		for (int i = 0; i < waterfall.getItems().size(); ++i)
		{
			if (!waterfall.getItems().get(i).getVendors().isEmpty())
			{
				float price = waterfall.getItems().get(i).getVendors().get(0).getMinPrice();
				if (price > maxPrice)
				{
					maxPrice = price;
				}
			}
		}
		return maxPrice;
	}

	/**
	 * Does nothing when the placement has no preload config. SESSION needs an active session and
	 * the screen on, and APP needs only the screen on; either one then adds the placement to
	 * LoadWatcher. Otherwise it is removed and falls through to resetInitiative. INITIATIVE with
	 * the screen on returns unchanged, and with the screen off it is reset.
	 */
	public final void applyPlacementMode()
	{
		boolean displayOn = isScreenOn();
		if (placement.getPreload() != null)
		{
			switch (placement.getPreload().getStrategy())
			{
				case SESSION:
				{
					if (SessionManager.isSessionActive() && displayOn)
					{
						LoadWatcher.addAd(this);
						return;
					}
					LoadWatcher.removeAd(this);
					break;
				}
				case APP:
				{
					if (displayOn)
					{
						LoadWatcher.addAd(this);
						return;
					}
					LoadWatcher.removeAd(this);
					break;
				}
				case INITIATIVE:
				{
					if (displayOn)
					{
						return;
					}
					break;
				}
				default:
				{
					return;
				}
			}

			resetInitiative();
		}
	}

	/**
	 * 比较两个广告：CPM 高者为大；CPM 相同时，过期时间早者为大
	 */
	public final int compareAds(Ad2 first, Ad2 second)
	{
		// A positive result means first ranks higher. For example, CPMs 2.0 against 1.5 give 1.
		// Equal CPMs with expiry times 100 and 200 also give 1, because the earlier expiry wins.
		if (first.getCpmInfo() > second.getCpmInfo())
		{
			return 1;
		}
		else if (first.getCpmInfo() < second.getCpmInfo())
		{
			return -1;
		}
		else if (first.getExpiredTime() > second.getExpiredTime())
		{
			return -1;
		}
		else
		{
			return first.getExpiredTime() < second.getExpiredTime() ? 1 : 0;
		}
	}

	public int getOrder()
	{
		return order;
	}

	/**
	 * Placements with loaders waiting for ads are started first.
	 */
	public int getPriority()
	{
		return initiativeRequests.size();
	}

	public int getCallFetchCount()
	{
		return callFetchCount;
	}

	public synchronized List<Ad2> fetchAds(int count, AdLoader loader, String uiTag)
	{
		// Defaults to pool order, which is CPM first and then earlier expiry.
		return fetchAds(count, loader, uiTag, true);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public synchronized List<Ad2> fetchAds(int count, AdLoader loader, String uiTag, boolean inPoolOrder)
	{
		// Every call counts, including one with count below 1. At Integer.MAX_VALUE both counters
		// are halved instead of incremented, which keeps their ratio near the same fill rate.
		if (callFetchCount == Integer.MAX_VALUE)
		{
			callFetchCount /= 2;
			fetchSuccessCount /= 2;
		}
		else
		{
			++callFetchCount;
		}

		PrefsStore.getInstance().putInt(PREF_CALL_FETCH_COUNT, callFetchCount);

		ArrayList<Ad2> fetched = new ArrayList<Ad2>();
		ArrayList<Ad2> expired = new ArrayList<Ad2>();
		// No ads are taken and nothing is reported, but the call has already lowered the fill
		// rate.
		if (count < 1)
		{
			return fetched;
		}
		else
		{
			//遍历广告池，取出未过期的广告
			Iterator<Ad2> iterator;
            Ad2 ad;
			// Ads are not removed while they are iterated. Removal waits for the loops after the
			// selection, which avoids modifying adPool during iteration.
			if (inPoolOrder)
			{
				iterator = adPool.iterator();

				while (iterator.hasNext())
				{
					ad = iterator.next();
					//如果没有过期 则加入到列表中
					if (!ad.isExpired())
					{
						//如果开启了去重且已有相同来源的广告，则跳过
						if (getPlacement().isLoaderDeDuplicate() && NetworkUtils.containsSource(fetched, ad))
						{
							if (Logger.isDebug())
							{
								Logger.debug("Duplicate ad {" + ad.getAdinfo() + "}");
							}
							continue;
						}

						// Loader-level dedupe. recordAd marks the ad against this loader, so a
						// later fetch by the same loader skips any ad that containsAd reports.
						if (loader != null && loader.isDeDuplicate())
						{
							if (loader.containsAd(ad))
							{
								continue;
							}
							loader.recordAd(ad);
						}

						ad.setUITag(uiTag);
						fetched.add(ad);
					}
					else
					{
						// Expired ads are gathered here and removed from the pool below, whether
						// or not count is reached.
						expired.add(ad);
					}

					// The success counter rises only when the request is filled exactly. For
					// example, count 3 with only 2 valid ads returns 2 ads and leaves
					// fetchSuccessCount unchanged.
					if (fetched.size() == count)
					{
						if (fetchSuccessCount == Integer.MAX_VALUE)
						{
							callFetchCount /= 2;
							fetchSuccessCount /= 2;
						}
						else
						{
							++fetchSuccessCount;
						}

						PrefsStore.getInstance().putInt(PREF_FETCH_SUCCESS_COUNT, fetchSuccessCount);
						break;
					}
				}
			}
			else
			{
				// A copy ordered by ecpm from high to low. Collections.sort is stable, so ads with
				// equal ecpm keep their pool order.
				ArrayList<Ad2> sorted = new ArrayList<Ad2>(adPool);
				Collections.sort(sorted, new Comparator<Ad2>()
				{
					public int compare(Ad2 first,
							Ad2 second)
					{
						if (second.getEcpm() == first.getEcpm())
						{
                            return 0;
                        }
                        else if (second.getEcpm() > first.getEcpm())
                        {
                        	return 1;
                        }
                        else
                        {
                        	return -1;
                        }
					}
				});
				
				iterator = sorted.iterator();

				while (iterator.hasNext())
				{
					ad = iterator.next();
					//如果没有过期，且开启去重时没有相同来源的广告，则加入到列表中
					if (!ad.isExpired())
					{
						if (getPlacement().isLoaderDeDuplicate() && NetworkUtils.containsSource(fetched, ad))
						{
							if (Logger.isDebug())
							{
								Logger.debug("Duplicate ad {" + ad.getAdinfo() + "}");
							}
							continue;
						}

						if (loader != null && loader.isDeDuplicate())
						{
							if (loader.containsAd(ad))
							{
								continue;
							}
							loader.recordAd(ad);
						}

						ad.setUITag(uiTag);
						fetched.add(ad);
					}
					else
					{
						expired.add(ad);
					}

					if (fetched.size() == count)
					{
						if (fetchSuccessCount == Integer.MAX_VALUE)
						{
							callFetchCount /= 2;
							fetchSuccessCount /= 2;
						}
						else
						{
							++fetchSuccessCount;
						}

						PrefsStore.getInstance().putInt(PREF_FETCH_SUCCESS_COUNT, fetchSuccessCount);
						break;
					}
				}
			}
			
			//获取到有效的广告后，我们要把广告给去掉
			Ad2 removed;
			// The for-update clause removes each fetched ad after it is read. removeFromPool
			// releases and reports only those ads that are expired, so fetched ads go to the
			// caller unreleased.
			for (iterator = fetched.iterator(); iterator.hasNext(); removeFromPool(removed))
			{
				removed = iterator.next();
			}

			for (iterator = expired.iterator(); iterator.hasNext(); removeFromPool(removed))
			{
				removed = iterator.next();
			}
			
			//为空，这是一个统计
			if (loader == null)
			{
				Map<String, String> fetchParams = new HashMap<String, String>();
                fetchParams.put("placement_name", getPlacement().getPlacementId());
                AdReporter.sendRepeated("ad_fetch", fetchParams, count);
                AdReporter.sendRepeated("ad_fetch_success", fetchParams, fetched.size());
                Map<String, String> failParams = new HashMap<String, String>();
                failParams.put("placement_name", getPlacement().getPlacementId());
                String reason = getInitiativeStrategy().getState() == LoadStrategy.StrategyStatus.IDLE ? "ad_fetch_failed_loading_finished" : "ad_fetch_failed_when_loading";
                failParams.put("reason", reason);
                AdReporter.sendRepeated("ad_fetch_failed", failParams, count - fetched.size());
    		}
			
			// The pool has shrunk, so the strategies re-check whether they need to refill it.
			AppExecutors.getInstance().getMainHandler().post(new Runnable()
			{
				public void run()
				{
					refreshStrategies();
				}
			});
			
			return fetched;
		}
	}
	
	/**
	 * Runs on the main handler and only for placements with preload config. If the pool already
	 * holds count ads, reloading needs isNeedReload and a price floor. Otherwise only the
	 * shortfall is requested with no floor; for example, count 3 with 1 pooled ad sets
	 * preloadCount to 2.
	 */
	public void preload(final Context context, final int count)
	{
		AppExecutors.getInstance().getMainHandler().post(new Runnable()
		{
	         public void run()
	         {
		         if (placement.hasPreload())
		         {
		        	 Map<String, String> params = new HashMap<String, String>();
		        	 params.put("placement_name", getPlacement().getPlacementId());
		        	 AdReporter.sendRepeated("ad_preload", params, count);
		        	 if (count <= adPool.size())
					 {
						if (!getPlacement().isNeedReload())
						{
							return;
						}
						
						Logger.info(TAG, "Start Initiative Preload = " + adPool.get(count - 1).getCpmInfo());
						
						// The count-th ad is the cheapest one the caller would get, because the
						// pool is in descending order. For example, pool CPMs 3.0, 2.0 and 1.0
						// with count 2 give a floor of 2.0. With a waterfall maximum of 2.5,
						// preemption then starts at 2.0.
						realtimePrice = adPool.get(count - 1).getCpmInfo();
						float tempMax = findMaxPrice(getAdLoader().getWaterfallCache());
		        	     
						//如果该价格不低于瀑布流中的最高价格，则取消本次预加载
		        	    if (!(realtimePrice < tempMax))
						{
							preloadCount = -1;
							realtimePrice = -1;
							return;
						}
						preloadCount = count;
					 }
					 else
					 {
						preloadCount = count - adPool.size();
						realtimePrice = -1;
					}
					
	        	    handleInitiative(context, null);
		         }
		         else if (Logger.isDebug())
		         {
		        	 Logger.debug("Controller Preload strategy is not initiative, can't call this function");
		         } 
	         }
        });
	}

	/**
	 * Once queued, the loader makes shouldLoad true and raises getPriority until it is filled,
	 * fails or is cancelled.
	 */
	public void startInitiative(final Context context, final AdLoader loader)
	{
		AppExecutors.getInstance().getMainHandler().post(new Runnable()
		{
			public void run()
			{
				handleInitiative(context, loader);
			}
		});
	}

	/**
	 * A null argument removes the head of the pool, which is the highest-ranked ad. Both expiry
	 * listeners are cleared first, so a later callback for this ad does not try to remove it a
	 * second time.
	 */
	public final synchronized void removeFromPool(Ad2 ad)
	{
		if (ad != null)
		{
			ad.setAdExpireListener(null);
			ad.setAdCacheExpireListener(null);
			adPool.remove(ad);
		}
		else if (adPool.size() > 0)
		{
			ad = adPool.get(0);
			ad.setAdExpireListener(null);
			ad.setAdCacheExpireListener(null);
			adPool.remove(0);
		}
		else
		{
			ad = null;
		}

		AdReporter.reportCountChange(placement, adPool.size());
		// Only expired ads are released and reported as discarded. Live ads leave the pool
		// untouched because fetchAds hands them to callers.
		if (ad != null && ad.isExpired())
		{
			Map<String, String> map = AdReporter.buildAdParams(ad.getVendorConfig());
			map.put("reason", "expired");
			AdReporter.sendRepeated("ad_discard", map, 1);
			ad.release();
		}
		
		if (Logger.isDebug())
		{
			Logger.debug("AdPlacementController Inventory", "Ad Inventory : " + this.adPool.size() + "   :removed" );
		}
		AppExecutors.getInstance().getMainHandler().post(new Runnable()
		{
			public void run()
			{
				refreshStrategies();
			}
		});
	}

	/**
	 * Removing a loader that is not queued changes nothing. The strategies are still refreshed, so
	 * loading stops if no demand is left.
	 */
	public void cancelInitiative(final AdLoader loader)
	{
		AppExecutors.getInstance().getMainHandler().post(new Runnable()
		{
			public void run()
			{
				if (loader != null)
				{
					Logger.debug("AcdAd-Test", loader.name + ": cancelled");
					initiativeRequests.remove(loader);
					refreshStrategies();
				}
			}
		});
	}

	/**
	 * Sorted by priority from high to low at the time of insertion only. A listener whose priority
	 * changes later is not re-sorted.
	 */
	public void addPriorityListener(PriorityListener listener)
	{
		synchronized (this.listeners)
		{
			listeners.add(listener);
			Collections.sort(listeners, new Comparator<PriorityListener>()
			{
				public int compare(PriorityListener first, PriorityListener second)
				{
					if (second.getPriority() == first.getPriority())
					{
						return 0;
					}
					else
					{
						return second.getPriority() > first.getPriority() ? 1 : -1;
					}
				}
			});
		}
	}

	public AdPlacementConfig getPlacement()
	{
		return placement;
	}

	/**
	 * Returns 0 when nothing has been fetched, which avoids a division by zero. For example, 8
	 * full fills in 10 calls give 0.8.
	 */
	public float getFillRate()
	{
		if (callFetchCount == 0)
		{
			return 0;
		}
		else
		{
			return (float)fetchSuccessCount / (float)callFetchCount;
		}
	}

	@Override
	public void onLoadFailed(LoadStrategy strategy, AdError error)
	{
		if (strategy == getInitiativeStrategy())
		{
			Iterator<AdLoader> iterator = initiativeRequests.iterator();

			while (iterator.hasNext())
			{
				AdLoader loader = iterator.next();
				loader.notifyFailed(error != null ? error : AdError.create(20));
				iterator.remove();
			}
		}

		// Clears preloadCount, realtimePrice and initiativeRequested, so a failed preload or
		// preemption round does not start again on its own.
		if ((strategy == getInitiativeStrategy() || strategy == getPreemptionStrategy()) && placement.hasPreload())
		{
			resetInitiative();
		}

		// Set by freeLoad when a strategy was still running. LoadWatcher is told here that this
		// placement has finished loading.
		if (listenerRegistered)
		{
			LoadWatcher.removeOverloadedAd(this);
			listenerRegistered = false;
		}

		--loadingCount;
		if (loadingCount < 0)
		{
			loadingCount = 0;
		}
	}

	@Override
	public void onLoadSucceeded(LoadStrategy strategy, List<Ad2> loaded)
	{
		Logger.debug(PlacementController.class.getName(), (strategy == getInitiativeStrategy() ? "LoadStrategy" : "PreemptionStrategy") + " loaded " + (loaded == null ? 0 : loaded.size()) + " ads");
		// Sorts the batch by compareAds in ascending order, so the lowest-ranked ad comes first.
		Collections.sort(loaded, new InventoryComparator());
		//过滤掉安装的包，本身没必要再加载了
		if (placement.isPackageFilter())
		{
			filterPackages(loaded);
		}
		// The pool may grow or lose duplicates here. The loop then lets queued loaders take ads
		// until the pool is empty.
		addToInventory(placement.isDeDuplicate(), adPool, loaded);
		Iterator<AdLoader> iterator = initiativeRequests.iterator();

		// A loader is dropped from initiativeRequests once tryFill returns 0. The loop stops as
		// soon as the pool empties, so the remaining loaders keep waiting.
		while (iterator.hasNext() && getPoolSize() != 0)
		{
			AdLoader loader = iterator.next();
			if (loader.tryFill() == 0)
			{
				iterator.remove();
			}
		}

		//通知侦听者 我们的广告库发生了变化
		notifyListeners();
		refreshStrategies();
	}

	public void refreshInventory(final List<Ad2> loaded)
	{
		AppExecutors.getInstance().getMainHandler().post(new Runnable()
		{
			public void run()
			{
				addToInventory(placement.isDeDuplicate(), adPool, loaded);
				refreshStrategies();
			}
		});
	}

	@Override
	public void onStrategyResult(final boolean configChanged, AdError error, final List<Ad2> loaded)
	{
		AppExecutors.getInstance().getMainHandler().post(new Runnable()
		{
			public void run()
			{
				if (configChanged)
				{
                    updateStrategyConfig();
                }

                if (loaded != null && loaded.size() > 0)
                {
                    addToInventory(placement.isDeDuplicate(), adPool, loaded);
                    Iterator<AdLoader> iterator = initiativeRequests.iterator();
                    while (iterator.hasNext() && getPoolSize() != 0)
                    {
                        if (iterator.next().tryFill() == 0)
                        {
                            iterator.remove();
                        }
                    }
                    
                    notifyListeners();
                }

                boolean displayOn = isScreenOn();
                getInitiativeStrategy().setScene(adLoader.getBidId(), adLoader.getCachedLevel());
                getPreloadStrategy().setScene(adLoader.getBidId(), adLoader.getCachedLevel());
                getPreemptionStrategy().setScene(adLoader.getBidId(), adLoader.getCachedLevel());
                updateStrategies(displayOn, true);
			}
		});
	}

	/**
	 * The inventory must already be in descending order by compareAds. Ads whose load activity has
	 * finished are skipped: they are not added, not released and not given listeners. Both expiry
	 * callbacks post removeFromPool to the main handler.
	 */
	public final synchronized void addToInventory(boolean deDuplicate, List<Ad2> inventory, List<Ad2> loaded)
	{
		int sizeBefore = inventory.size();

		for (int i = 0; i < loaded.size(); ++i)
		{
			Ad2 ad = loaded.get(i);
			if (!NetworkUtils.isActivityFinished(ad.getLoadActivity()))
			{
				ad.setAdExpireListener(new Ad2.ExpireListener()
				{
					public void onAdShown(Ad2 shown)
					{
					}

					public void onAdExpired(final Ad2 expired)
					{
						AppExecutors.getInstance().getMainHandler().post(new Runnable()
						{
							public void run()
							{
								removeFromPool(expired);
							}
						});
					}
				});

				ad.setAdCacheExpireListener(new Ad2.CacheExpireListener()
				{
					public void onCacheExpired(final Ad2 expired)
					{
						AppExecutors.getInstance().getMainHandler().post(new Runnable()
						{
							public void run()
							{
								removeFromPool(expired);
							}
						});
					}
				});

				if (placement.getVendorConfig().isPreCacheIcon())
				{
					ad.preLoadIcon();
				}

				if (placement.getVendorConfig().isPreCacheImage())
				{
					ad.preLoadImage();
				}

				// Finds the first existing ad that the new ad ties or beats. For example, with
				// pool CPMs 3, 2 and 1, a new ad with CPM 2 gives -1 against 3 and 0 against 2. It
				// is inserted at index 1, ahead of the older ad of equal rank, and index -1 means
				// append.
				int index = 0;

				while (true)
				{
					if (index >= inventory.size())
					{
						index = -1;
						break;
					}

					if (this.compareAds(ad, inventory.get(index)) >= 0)
					{
						break;
					}

					++index;
				}

				if (index == -1)
				{
					index = inventory.size();
					inventory.add(ad);
				}
				else
				{
					inventory.add(index, ad);
				}

				if (Logger.isDebug())
				{
					Logger.debug("AcdAd-Test", "add ad(" + ad.getAdinfo() + ") into inventory");
				}

				if (deDuplicate)
				{
					//index 此时指向新加入的广告：找到重复广告时默认移除新广告，新广告更优时改为移除旧广告；没有重复则不移除
					int j;
					// Only the first duplicate is considered. For example, a new ad with CPM 2.0
					// against a copy at 1.5 removes the old copy, while a new ad at 1.0 against
					// 1.5 removes the new ad.
					for (j = 0; j < inventory.size(); ++j)
					{
						Ad2 other = inventory.get(j);
						if (other != ad && ad.equalsAd(other))
						{
							if (ad.getCpmInfo() > other.getCpmInfo() || !(ad.getCpmInfo() < other.getCpmInfo()) && ad.getExpiredTime() > other.getExpiredTime())
							{
								index = j;
							}
							break;
						}
					}

					if (j >= inventory.size())
					{
						index = -1;
					}

					if (index != -1 && inventory.size() > 0)
					{
						Ad2 dropped = inventory.get(index);
						dropped.setAdExpireListener(null);
						dropped.setAdCacheExpireListener(null);
						dropped.release();
						inventory.remove(index);
						if (Logger.isDebug())
						{
							Logger.debug("AcdAd-Test", "remove ad(" + dropped.getAdinfo() + ") from inventory");
						}
					}
				}
			}
		}

		// The remaining preload demand is reduced by the net growth of the pool after dedupe. For
		// example, preloadCount 2 with 3 ads added and 1 duplicate dropped reaches 0. That clears
		// realtimePrice, so preemption stops.
		if (placement.hasPreload())
		{
			preloadCount -= inventory.size() - sizeBefore;
			if (preloadCount < 1)
			{
				realtimePrice = -1.0F;
			}
		}

		AdReporter.reportCountChange(placement, adPool.size());
		logPool();
	}

	/**
	 * The order matters. canRunStrategy refuses every strategy while the manager's request runs,
	 * and a later strategy yields to any earlier one that is running.
	 */
	public final void updateStrategies(boolean displayOn, boolean cancelLoad)
	{
		updateLoadState(displayOn, cancelLoad);
		updateLoadStrategy(displayOn);
		updateHigherCpmStrategy(displayOn);
		updatePreloadStrategy(displayOn);
	}

	public final void updateStrategiesFor(boolean displayOn)
	{
		updateStrategies(displayOn, false);
	}

	/**
	 * Determine whether it can load
	 */
	public final boolean canLoad(boolean displayOn)
	{
		// The screen being on is enough. With the screen off, loading depends on
		// NetworkUtils.isSupported.
		return displayOn || NetworkUtils.isSupported();
	}

	public final boolean shouldLoad(boolean displayOn, int count)
	{
		if (!canLoad(displayOn))
		{
			return false;
		}
		else
		{
			// Demand exists when a preload was requested with a positive count, or when any loader
			// is queued.
			return placement.getPreload() != null && initiativeRequested && count > 0 || initiativeRequests.size() != 0;
		}
	}
	
	//预请求
	public final void handleInitiative(Context context, AdLoader loader)
	{
		// A loader is queued even if it is already in the list. A null loader instead records a
		// placement-level request, which is true only when isNetworkAvailable passes. Any
		// exception is swallowed, which skips the refresh.
		try
		{
			if (loader != null)
			{
				Logger.debug("AcdAd-Test", loader.name + ": initiative request");
				initiativeRequests.add(loader);
			}
			else
			{
				if (isNetworkAvailable())
				{
					initiativeRequested = true;
				}
				else
				{
					initiativeRequested = false;
				}
			}

			refreshStrategies();
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void onReceive(Context context, final Intent intent)
	{
		// Runs on the main handler, and only while screenOn is false and an intent is present.
		AppExecutors.getInstance().getMainHandler().post(new Runnable()
		{
			public void run()
			{
				if (!screenOn && intent != null)
				{
					String action = intent.getAction();
					if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
					{
						// Acts only when the connected state has changed since the last broadcast,
						// so repeated broadcasts with the same state are ignored.
						boolean connected = NetworkUtils.isNetworkConnected();
						if (connected != networkConnected)
						{
							applyPlacementMode();
							networkConnected = connected;
						}
						return;
					}
					else if (Intent.ACTION_SCREEN_OFF.equals(action))
					{
						// Without preload config, a screen-off broadcast only stops loading when
						// background loading is not supported.
						if (!placement.hasPreload())
						{
							if (!canLoad(false))
							{
								updateStrategiesFor(false);
							}
							return;
						}
					}
					else if (!Intent.ACTION_SCREEN_ON.equals(action) && !"net.acb.diverse.session.SESSION_START".equals(action) && !"net.acb.diverse.session.SESSION_END".equals(action))
					{
						return;
					}

					applyPlacementMode();
				}
			}
		});

	}

	public void freeLoad()
	{
		// Records a placement-level request. If a strategy is still running, listenerRegistered
		// defers the LoadWatcher removal to onLoadFailed; otherwise the placement is removed right
		// away.
		Logger.info("LoadWatcher", "freeLoad  " + placement.getPlacementId());
		AppExecutors.getInstance().getMainHandler().post(new Runnable()
		{
			public void run()
			{
				handleInitiative(null, null);
				if (isAnyStrategyRunning())
				{
					listenerRegistered = true;
				}
				else
				{
					LoadWatcher.removeOverloadedAd(PlacementController.this);
				}
			}
		});
	}

	public boolean isAnyStrategyRunning()
	{
		// Null-safe, so it can run before any strategy exists.
		return adLoader != null && adLoader.isRunning() || initiativeStrategy != null && initiativeStrategy.getState() == LoadStrategy.StrategyStatus.RUNNING || preemptionStrategy != null && preemptionStrategy.getState() == LoadStrategy.StrategyStatus.RUNNING || preloadStrategy != null && preloadStrategy.getState() == LoadStrategy.StrategyStatus.RUNNING;
	}

	/**
	 * 决定是否停止加载
	 */
	public final boolean shouldStopLoad(boolean displayOn, int count)
	{
		// When loading is allowed, a pending preload with a positive count keeps loading going;
		// otherwise loading stops only when no loader is queued. When loading is not allowed it
		// always stops.
		if (canLoad(displayOn))
		{
			if (placement.getPreload() != null && initiativeRequested && (!initiativeRequested || count > 0))
			{
				return false;
			}
			else
			{
				return initiativeRequests.size() == 0;
			}
		}
		else
		{
			return true;
		}
	}

	/**
	 * 计算加载数目
	 */
	public final int computeLoadCount()
	{
		// Returns 0 without preload config or while realtimePrice is set, which means preemption
		// mode. A positive preloadCount wins. Otherwise non-initiative modes refill up to the
		// configured inventory; for example, inventory 5 with 2 pooled ads gives 3, and the value
		// can be negative when the pool is over target.
		return placement.hasPreload() && !(realtimePrice > 0.0F) ? (preloadCount > 0 ? preloadCount : (!placement.isPreloadInitiative() ? placement.getPreload().getInventory() - adPool.size() : 0)) : 0;
	}

	/**
	 * 判定策略是否可用
	 */
	public final boolean canRunStrategy(LoadStrategy strategy)
	{
		// A strategy may run only when the manager's request is idle and no earlier strategy in
		// the strategies list is running. A strategy missing from the list gives indexOf -1, so
		// the loop is skipped.
		if (adLoader.isRunning())
		{
			return false;
		}
		else
		{
			int index = 0;
			try
			{
				index = strategies.indexOf(strategy);
			}
			catch (Throwable th)
			{
			}

			for (int i = 0; i < index; ++i)
			{
				if (strategies.get(i).getState() == LoadStrategy.StrategyStatus.RUNNING)
				{
					return false;
				}
			}

			return true;
		}
	}

	/**
	 * 根据加载条件启动或取消广告请求
	 */
	public final void updateLoadState(boolean displayOn, boolean cancelLoad)
	{
		// A cancel request always wins, and a start happens only when the initiative strategy is
		// idle.
		int count = computeLoadCount();
		if (shouldStopLoad(displayOn, count) || cancelLoad)
		{
			adLoader.cancelRequest();
		}
		else if (canStartIdleLoad(displayOn, count) && !cancelLoad)
		{
			adLoader.startRequest();
		}
	}

	/**
	 * 修改加载状态
	 */
	public final void updateLoadStrategy(boolean displayOn)
	{
		int count = computeLoadCount();
		if (!adLoader.isRunning() && !shouldStopLoad(displayOn, count))
		{
			if (shouldLoad(displayOn, count))
			{
				// The label records the reason for the load: queued loaders first, then an
				// explicit preload count, otherwise auto.
				if (initiativeRequests.size() > 0)
				{
					getInitiativeStrategy().setStrategyType("loader");
				}
				else if (preloadCount > 0)
				{
					getInitiativeStrategy().setStrategyType("preload");
				}
				else
				{
					getInitiativeStrategy().setStrategyType("auto");
				}

				++loadingCount;
				getInitiativeStrategy().startWithoutFloor();
				if (Logger.isDebug())
				{
					Logger.debug("AdPlacementController", "Start AdLoad Strategy");
				}
			}
		}
		else
		{
			getInitiativeStrategy().stop();
			if (Logger.isDebug())
			{
				Logger.debug("AdPlacementController", "Stop AdLoad Strategy");
			}
		}
	}

	//===============================PreemptionStrategy====================//
	public final void updateHigherCpmStrategy(boolean displayOn)
	{
		Logger.debug(PlacementController.class.getName(), "higherCPMStrategyModified");
		// Runs only when preload set both a remaining count and a price floor, and it starts at
		// that floor. Any other case stops it.
		if (canLoad(displayOn) && placement.hasPreload() && canRunStrategy(getPreemptionStrategy()))
		{
			if (preloadCount > 0 && realtimePrice > 0.0F)
			{
				++loadingCount;
				getPreemptionStrategy().start(realtimePrice);
			}
			else
			{
				getPreemptionStrategy().stop();
			}
		}
		else
		{
			getPreemptionStrategy().stop();
		}
	}

	public final boolean canStartIdleLoad(boolean displayOn, int count)
	{
		if (initiativeStrategy.getState() == LoadStrategy.StrategyStatus.IDLE && !adLoader.isRunning())
		{
			return shouldLoad(displayOn, count);
		}
		else
		{
			return false;
		}
	}
	
	//=============================PreloadStrategy====================//
	public final void updatePreloadStrategy(boolean displayOn)
	{
		Logger.debug(PlacementController.class.getName(), "preemptionStrategyModified");

		// Needs a non-empty pool. It starts at getMaxCpm, which is the best live CPM in the pool,
		// so it looks only for ads above what is already held.
		if (canLoad(displayOn) && getPlacement().getPreemption().isEnabled() && canRunStrategy(getPreloadStrategy()) && !isPoolEmpty())
		{
			++loadingCount;
			getPreloadStrategy().start(getMaxCpm().floatValue());
		}
		else
		{
			getPreloadStrategy().stop();
		}
	}

	public final synchronized AdStrategyManager getAdLoader()
	{
		// Created on first call under the lock. The controller listens to it for strategy results.
		if (adLoader == null)
		{
			adLoader = new AdStrategyManager(AppContext.getContext(), placement);
			adLoader.setListener(this);
		}
		return adLoader;
	}

	public synchronized int getPoolSize()
	{
		return adPool.size();
	}

	public synchronized float getFirstCpm()
	{
		return adPool.isEmpty() ? 0 : adPool.getFirst().getCpmInfo();
	}

	public final synchronized PreemptionStrategy getPreemptionStrategy()
	{
		if (preemptionStrategy == null)
		{
			// Created lazily, although the constructor builds all three strategies at once through
			// initStrategies.
			preemptionStrategy = new PreemptionStrategy(getAdLoader().getWaterfallCache(), placement.getLoadStrategy());
			preemptionStrategy.setPlacement(placement);
			preemptionStrategy.setListener(this);
		}
		return preemptionStrategy;
	}

	public final synchronized InitiativeStrategy getInitiativeStrategy()
	{
		if (initiativeStrategy == null)
		{
			initiativeStrategy = new InitiativeStrategy(getAdLoader().getWaterfallCache(), placement.getLoadStrategy());
			initiativeStrategy.setPlacement(placement);
			initiativeStrategy.setListener(this);
		}
		return initiativeStrategy;
	}

	@NonNull
	public final synchronized PreloadStrategy getPreloadStrategy()
	{
		if (preloadStrategy == null)
		{
			preloadStrategy = new PreloadStrategy(getAdLoader().getWaterfallCache(), placement.getPreemption());
			preloadStrategy.setPlacement(placement);
			preloadStrategy.setListener(this);
		}
		return preloadStrategy;
	}

	public final synchronized boolean isPoolEmpty()
	{
		return adPool.isEmpty();
	}

	/**
	 * Posts nothing, so it runs on the caller's thread. The refresh then stops the preload and
	 * preemption work that depended on these fields.
	 */
	public final void resetInitiative()
	{
		preloadCount = -1;
		realtimePrice = -1;
		initiativeRequested = false;
		refreshStrategies();
	}

	public final void refreshStrategies()
	{
		updateStrategiesFor(isScreenOn().booleanValue());
	}

	public final Boolean isScreenOn()
	{
		boolean isScreenOn = false;
		try
		{
			// Returns false when the system service is unavailable or throws.
			isScreenOn = ((PowerManager) AppContext.getContext().getSystemService("power")).isScreenOn();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return Boolean.valueOf(isScreenOn);
	}

	public final synchronized Float getMaxCpm()
	{
		// The pool is in descending order, so the first live ad has the highest CPM. For example,
		// a pool of an expired ad at 3.0 followed by 2.0 gives 2.0. It returns Float.MAX_VALUE
		// when no live ad exists.
		Iterator<Ad2> iterator = adPool.iterator();

		while (iterator.hasNext())
		{
			Ad2 ad = iterator.next();
			if (!ad.isExpired())
			{
				Logger.info(TAG, "Get Max Cpm In Ad Pool = " + ad.getCpmInfo());

				return ad.getCpmInfo();
			}
		}

		return Float.MAX_VALUE;
	}

	public final void notifyListeners()
	{
		// The snapshot is copied under the listeners lock, so listeners can add or remove
		// themselves during onUpdate. The HashSet drops duplicates and the priority order.
		AppExecutors.getInstance().getWorkerHandler().post(new Runnable()
		{
			public void run()
			{
				Set<PriorityListener> snapshot;
				synchronized (listeners)
				{
					snapshot = new HashSet<PriorityListener>(listeners);
				}

				Iterator<PriorityListener> iterator = snapshot.iterator();

				while (iterator.hasNext())
				{
					PriorityListener listener = iterator.next();
					listener.onUpdate();
				}

			}
		});
	}

	public void removePriorityListener(PriorityListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}

	public final void initStrategies()
	{
		// The list order defines strategy priority in canRunStrategy: initiative, then preemption,
		// then preload.
		strategies = new ArrayList<LoadStrategy>();
		strategies.add(getInitiativeStrategy());
		strategies.add(getPreemptionStrategy());
		strategies.add(getPreloadStrategy());
	}

	public final void updateStrategyConfig()
	{
		getInitiativeStrategy().setSources(getAdLoader().getWaterfallCache(), placement.getLoadStrategy());
		getPreemptionStrategy().setSources(getAdLoader().getWaterfallCache(), placement.getLoadStrategy());
		getPreloadStrategy().setSources(getAdLoader().getWaterfallCache(), placement.getPreemption());
	}

	public final void filterPackages(List<Ad2> ads)
	{
		Iterator<Ad2> iterator = ads.iterator();

		// The nested loops skip ads with an empty package name or one that is not installed. Each
		// ad whose package is installed is removed from the list.
		while (true)
		{
			Ad2 ad;
			do
			{
				do
				{
					if (!iterator.hasNext())
					{
						return;
					}

					ad = iterator.next();
				}
				while (TextUtils.isEmpty(ad.getPackageName()));
			}
			while (!isPackageInstalled(ad.getPackageName()));

			iterator.remove();
			if (Logger.isDebug())
			{
				Logger.debug("AcdAd-Test", "Remove ad(packageName=" + ad.getPackageName() + ") due to filterPackage");
			}
		}
	}

	public final boolean isNetworkAvailable()
	{
		// Always false without preload config. Connection lookup failures leave info null, which
		// also gives false.
		if (!placement.hasPreload())
		{
			return false;
		}
		else
		{
			NetworkInfo info = null;

			try
			{
				if (connectivityManager == null)
				{
					connectivityManager = (ConnectivityManager) AppContext.getContext().getApplicationContext().getSystemService("connectivity");
				}

				// The ConnectivityManager is fetched once and cached in the field.
				info = connectivityManager.getActiveNetworkInfo();
			}
			catch (Throwable th)
			{
			}

			return info != null && info.isConnected() && (!placement.isPreloadOnlyInWifi() || info.getType() == 1);
		}
	}

	public final boolean isPackageInstalled(String packageName)
	{
		// Any exception from getPackageInfo, such as an unknown package, is treated as not
		// installed.
		PackageManager packageManager = AppContext.getContext().getPackageManager();

		try
		{
			packageManager.getPackageInfo(packageName, 1);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public final synchronized void logPool()
	{
		if (Logger.isVerbose())
		{
			StringBuilder builder = (new StringBuilder("Placement—> ")).append(placement.getPlacementId()).append(", Ad in pool:{ ");
			Iterator<Ad2> iterator = adPool.iterator();

			while (iterator.hasNext())
			{
				Ad2 ad = iterator.next();
				Logger.verbose("[ad " + ad.getVendorConfig().describe() + " ], ");
			}

			Logger.verbose(builder.append("} END").toString());
		}
	}

	/**
	 * Also serves as the lock for adding, removing and snapshotting listeners.
	 */
	public final ArrayList<PriorityListener> listeners = new ArrayList<PriorityListener>();
	public AdStrategyManager adLoader;
	/**
	 * Kept in descending order by compareAds and guarded by this object's monitor.
	 */
	public LinkedList<Ad2> adPool = new LinkedList<Ad2>();
	public AdPlacementConfig placement;
	/**
	 * Number of preload ads still wanted; -1 or any value below 1 means there is no pending
	 * preload demand.
	 */
	public int preloadCount = 0;
	public PreemptionStrategy preemptionStrategy;
	public PreloadStrategy preloadStrategy;
	public InitiativeStrategy initiativeStrategy;
	public boolean initiativeRequested;
	/**
	 * Changed only inside runnables posted to the main handler and in strategy callbacks.
	 */
	public List<AdLoader> initiativeRequests = new ArrayList<AdLoader>();
	public int callFetchCount = 0;
	public int fetchSuccessCount = 0;
	/**
	 * Price floor for the preemption strategy; -1 means there is no floor and preemption stays
	 * off.
	 */
	public float realtimePrice = -1.0F;
	public ConnectivityManager connectivityManager;
	public boolean listenerRegistered;
	/**
	 * Last connected state seen by onReceive, compared so that only real changes trigger
	 * applyPlacementMode.
	 */
	public boolean networkConnected;
	public boolean screenOn = false;
	private static final String TAG = "AcbAdPlacementController";
	private static final String PREF_FETCH_SUCCESS_COUNT = "fetchSuccessCount";
	private static final String PREF_CALL_FETCH_COUNT = "callFetchCount";
	public List<LoadStrategy> strategies;

	/**
	 * Adapts compareAds to a Comparator for use with Collections.sort, which sorts in ascending
	 * order so the lowest-ranked ad comes first.
	 */
	public class InventoryComparator implements Comparator<Ad2>
	{
		public InventoryComparator()
		{}

		public int compare(Ad2 first, Ad2 second)
		{
			return PlacementController.this.compareAds(first, second);
		}
	}

	
	
	/**
	 * Listeners are sorted by getPriority when added and receive onUpdate on the worker handler
	 * whenever the pool gains ads.
	 */
	public static abstract interface PriorityListener
	{
		public abstract void onUpdate();

		public abstract int getPriority();
	}
}
