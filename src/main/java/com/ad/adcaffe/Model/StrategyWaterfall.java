package com.ad.adcaffe.Model;

import java.util.List;

/**
 * 策略中的一层瀑布流
 */
public class StrategyWaterfall {

    public List<Object> vendorIds;

    public List<Object> getVendorIds() {
        return vendorIds;
    }
}
