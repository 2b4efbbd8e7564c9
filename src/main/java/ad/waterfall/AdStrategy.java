/*
 * Holds one ad placement's strategy: a concise waterfall of tiers that refer to vendors, a
 * detailed waterfall whose vendor entries carry the full configuration, and the merged content
 * built from the two. mergeVendors walks each concise tier and matches each vendor reference to an
 * unused detailed entry through findVendorEntry. It copies that entry's JSON, stamped with eCPM
 * and weight, into a merged tier. ensureMerged runs this only while state is 0, a value that the
 * constructor, invalidate and reset set, and records the outcome that isMerged, getContent and
 * isUsable read.
 */
package ad.waterfall;

import app.etl.params.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdStrategy {

    public long detailedWaterfallTs;
    public long strategyTs;
    public int strategyId;
    public JSONArray conciseWaterfall;
    public JSONArray detailedWaterfall;
    public JSONArray content;

    /**
     * Lookup index over detailedWaterfall, built lazily by findVendorEntry; its entries' used
     * flags let each detailed entry match at most one concise reference until invalidate or reset
     * drops the index.
     */
    public VendorGroups vendors;
    /**
     * When true, isBiddingOnly holds whatever the waterfalls contain, so isUsable then needs only
     * the nonzero ids and timestamps.
     */
    public boolean serverBidding;
    // 0: not evaluated yet, 1: merged content available, 2: merge failed
    public int state;

    /**
     * Non-empty content passed in marks the strategy merged without rebuilding it; otherwise the
     * constructor tries to merge the two waterfalls at once.
     */
    public AdStrategy(int strategyId, long strategyTs, JSONArray conciseWaterfall, long detailedTs, JSONArray detailedWaterfall, JSONArray content) {
        this.detailedWaterfallTs = detailedTs;
        this.strategyId = strategyId;
        this.strategyTs = strategyTs;
        this.conciseWaterfall = conciseWaterfall;
        this.detailedWaterfall = detailedWaterfall;
        this.content = content;
        this.state = 0;
        this.vendors = null;
        ensureMerged();
    }

    /**
     * Builds the key from the reference's vendor and adformat and scans groups in order. It
     * returns the first unused entry whose adType equals that key and whose id list has the same
     * length as the reference's id array and agrees at some position. For example, reference ids
     * [a,b] match entry ids [x,b] because position 1 agrees. Returns null when nothing matches,
     * including entries with no id list.
     */
    public final VendorGroups.VendorEntry findVendorEntry(JSONObject vendorId) {
        if (vendors == null) {
            vendors = new VendorGroups(detailedWaterfall);
        }

        String conciseAdType = vendorId.optString("vendor");
        // A missing adformat gives -1, which vendorKey maps to the unknown suffix.
        int format = vendorId.optInt("adformat", -1);
        String adType = StrategyCache.vendorKey(conciseAdType, format);

        for (int i = 0; i < vendors.groups.size(); ++i) {
            VendorGroups.VendorGroup group = vendors.groups.get(i);

            for (int j = 0; j < group.entries.size(); ++j) {
                VendorGroups.VendorEntry vendor = group.entries.get(j);
                if (!vendor.used && adType.equals(vendor.adType)) {
                    JSONArray ids = vendorId.optJSONArray("id");
                    ArrayList<String> vendorIds = vendor.ids;
                    if (ids != null && vendorIds != null && ids.length() == vendorIds.size()) {
                        for (int k = 0; k < vendorIds.size(); ++k) {
                            String id = ids.optString(k);
                            String targetId = vendorIds.get(k);
                            if (id.equals(targetId)) {
                                return vendor;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * State is set to 2 before anything else, so a negative strategyId, or a merge that leaves
     * content empty, ends as failed. Content that is already non-empty, as when loaded from a
     * file, goes straight to state 1 without merging.
     */
    public final void ensureMerged() {
        if (this.state == 0) {
            this.state = 2;
            if (this.strategyId >= 0) {
                if (this.content == null || this.content.length() <= 0) {
                    if (this.conciseWaterfall != null && this.detailedWaterfall != null) {
                        this.mergeVendors();
                    }
                    if (this.content == null || this.content.length() == 0) {
                        Logger.warn("ge-strategy merge failed");
                        return;
                    }
                }

                this.state = 1;
            }
        }
    }

    public void setStrategyId(int strategyId) {
        this.strategyId = strategyId;
    }

    public void setDetailedWaterfallTs(long waterfallTs) {
        this.detailedWaterfallTs = waterfallTs;
    }

    public void setServerBidding(Boolean bidding) {
        this.serverBidding = bidding;
    }

    /**
     * The check compares references, so passing the same array object skips invalidation and its
     * edited contents are not merged again.
     */
    public void setConciseWaterfall(JSONArray concise) {
        if (concise != this.conciseWaterfall) {
            this.conciseWaterfall = concise;
            invalidate();
        }
    }

    /**
     * Tiers are built in concise order; a tier keeps priority and pc (renamed parallelCount) only
     * when present, since -1 means absent. A tier is dropped when it has no vendorIds or none of
     * them resolve. Each resolved entry is flagged used so a later reference cannot claim it. ecpm
     * is written as {others: value} only when non-negative, and weight, default 0, as cpmInfo
     * {others: weight}. Content is replaced only when at least one tier survives.
     */
    public final void mergeVendors() {
        if (this.conciseWaterfall != null && this.detailedWaterfall != null) {
            ArrayList<JSONObject> groups = new ArrayList<>();
            for (int i = 0; i < conciseWaterfall.length(); ++i) {
                if (conciseWaterfall.isNull(i)) {
                    continue;
                }
                JSONObject priority = conciseWaterfall.optJSONObject(i);
                if (priority == null) {
                    continue;
                }

                JSONObject tierContents = new JSONObject();
                try {
                    int priorityIndex = priority.optInt("priority", -1);
                    if (priorityIndex != -1) {
                        tierContents.put("priority", priorityIndex);
                    }

                    int parallelCount = priority.optInt("pc", -1);
                    if (parallelCount != -1) {
                        tierContents.put("parallelCount", parallelCount);
                    }

                    JSONArray vendorIds = priority.optJSONArray("vendorIds");
                    if (vendorIds == null || vendorIds.length() == 0) {
                        continue;
                    }

                    ArrayList<JSONObject> mergedVendors = new ArrayList<>();
                    for (int k = 0; k < vendorIds.length(); ++k) {
                        JSONObject vendor = vendorIds.optJSONObject(k);
                        if (vendor == null) {
                            continue;
                        }
                        VendorGroups.VendorEntry entry = findVendorEntry(vendor);
                        if (entry == null) {
                            continue;
                        }
                        entry.used = true;
                        JSONObject json = entry.entryJson;

                        double cpm = vendor.optDouble("ecpm", -1);
                        if (cpm >= 0) {
                            JSONObject cpmInfo = new JSONObject();
                            cpmInfo.put("others", cpm);
                            json.put("ecpm", cpmInfo);
                        }

                        int weight = vendor.optInt("weight", 0);
                        JSONObject cpmInfo = new JSONObject();
                        cpmInfo.put("others", weight);
                        json.put("cpmInfo", cpmInfo);
                        mergedVendors.add(json);
                    }

                    if (mergedVendors.size() > 0) {
                        tierContents.put("vendorIds", new JSONArray(mergedVendors));
                        groups.add(tierContents);
                    }
                } catch (Exception e) {
                    // Any exception ends the whole pass; tiers already built are still kept below.
                    break;
                }
            }

            if (groups.size() > 0) {
                this.content = new JSONArray(groups);
            }
        }

    }

    public void setDetailedWaterfall(JSONArray detailedWaterfall) {
        if (detailedWaterfall != this.detailedWaterfall) {
            this.detailedWaterfall = detailedWaterfall;
            this.invalidate();
        }
    }

    public JSONArray getConciseWaterfall() {
        return conciseWaterfall;
    }

    public JSONArray getDetailedWaterfall() {
        return detailedWaterfall;
    }

    public long getDetailedWaterfallTs() {
        return detailedWaterfallTs;
    }

    /**
     * Reading content can trigger a merge through isMerged, and yields null whenever the merge
     * failed.
     */
    public JSONArray getContent() {
        return isMerged() ? content : null;
    }

    public int getStrategyId() {
        return strategyId;
    }

    public long getStrategyTs() {
        return strategyTs;
    }

    /**
     * Zero in any of the three fields means not set; loadStrategy's defaults and reset both
     * produce zeros here.
     */
    public boolean isComplete() {
        return detailedWaterfallTs != 0 && strategyTs != 0 && strategyId != 0;
    }

    public boolean hasConciseWaterfall() {
        return conciseWaterfall != null && conciseWaterfall.length() > 0;
    }

    /**
     * Bidding-only strategies need only the three nonzero fields; others also need a successful
     * merge.
     */
    public boolean isUsable() {
        return isBiddingOnly() ? detailedWaterfallTs != 0 && strategyTs != 0 && strategyId != 0
                : detailedWaterfallTs != 0 && strategyTs != 0 && strategyId != 0 && isMerged();
    }

    public boolean isMerged() {
        ensureMerged();
        return state == 1;
    }

    public boolean isServerBidding() {
        return serverBidding;
    }

    public boolean isBiddingOnly() {
        return (isComplete() && !hasConciseWaterfall()) || serverBidding;
    }

    /**
     * Clears everything except serverBidding; state 0 lets the next isMerged retry, which with no
     * content or waterfalls ends in state 2.
     */
    public void reset() {
        detailedWaterfallTs = 0;
        strategyId = 0;
        strategyTs = 0;
        content = null;
        conciseWaterfall = null;
        detailedWaterfall = null;
        vendors = null;
        state = 0;
    }

    /**
     * Dropping vendors also discards the used flags, so the merge that ensureMerged reruns can
     * match every detailed entry afresh.
     */
    public final void invalidate() {
        this.state = 0;
        this.vendors = null;
        this.content = null;
        this.ensureMerged();
    }

    public void disableServerBidding() {
        serverBidding = false;
    }

    public void enableServerBidding() {
        serverBidding = true;
    }

    public class VendorGroups {
        public ArrayList<VendorGroup> groups;

        public VendorGroups(JSONArray tierEntries) {
            parseGroups(tierEntries);
        }

        /**
         * Expects a non-null array. Each tier object with a vendorIds array becomes one group,
         * even an empty one; items that are not objects are skipped. adType is lower-cased to line
         * up with vendorKey's lower-cased output. An entry with no id array keeps ids null, which
         * findVendorEntry never matches.
         */
        public final void parseGroups(JSONArray detailedWaterfall) {
            ArrayList<VendorGroup> newGroups = new ArrayList<>();
            for (int i = 0; i < detailedWaterfall.length(); ++i) {
                JSONObject priority = detailedWaterfall.optJSONObject(i);
                if (priority == null) {
                    continue;
                }

                JSONArray vendorArray = priority.optJSONArray("vendorIds");
                if (vendorArray == null) {
                    continue;
                }

                VendorGroup group = new VendorGroup();
                ArrayList<VendorEntry> entries = new ArrayList<>();
                for (int j = 0; j < vendorArray.length(); ++j) {
                    JSONObject obj = vendorArray.optJSONObject(j);
                    if (obj == null) {
                        continue;
                    }
                    VendorEntry entry = new VendorEntry();
                    entry.used = false;
                    entry.adType = obj.optString("adType").toLowerCase();
                    entry.entryJson = obj;

                    // 解析广告配置中的ID集合
                    ArrayList<String> vendorIds = new ArrayList<>();
                    JSONArray ids = obj.optJSONArray("id");
                    if (ids != null) {
                        for (int k = 0; k < ids.length(); ++k) {
                            String id = ids.optString(k);
                            if (id != null) {
                                vendorIds.add(id);
                            }
                        }
                        entry.ids = vendorIds;
                    }

                    entries.add(entry);
                }

                group.entries = entries;
                newGroups.add(group);
            }

            this.groups = newGroups;
        }

        public class VendorGroup {
            public ArrayList<VendorEntry> entries;
        }

        public class VendorEntry {
            public String adType;
            public boolean used;
            public ArrayList<String> ids;
            public JSONObject entryJson;
        }
    }
}
