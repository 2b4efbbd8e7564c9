package com.ad.adcaffe.Model;

import java.util.List;

/**
 * One waterfall tier of a strategy.
 */
public class StrategyWaterfall {

    public List<String> vendorIds;

    public List<String> getVendorIds() {
        return vendorIds;
    }
}
