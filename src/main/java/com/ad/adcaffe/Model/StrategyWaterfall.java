package com.ad.adcaffe.Model;

import java.util.List;

/**
 * One waterfall tier of a strategy.
 */
public class StrategyWaterfall {

    /**
     * Typed Object, so Gson decodes JSON numbers here as Double rather than as int or long.
     */
    public List<Object> vendorIds;

    public List<Object> getVendorIds() {
        return vendorIds;
    }
}
