/*
 * Plain mutable record for one store pig row, filled by its constructor and read by PigItemView;
 * getPriceText passes the double price to CompactNumberFormat for the button label.
 */
package app.store.pig;

import app.pet.config.CompactNumberFormat;

public class StorePig {
    public int level;
    public int imageRes;
    public String name;
    public int priceType; // 1 - coin, 2 - pig value
    public double price;
    public boolean soldOut;
    public boolean enabled;

    public StorePig(int imageRes, int level, String name, int priceType, double price, boolean soldOut, boolean enabled) {
        this.imageRes = imageRes;
        this.level = level;
        this.name = name;
        this.priceType = priceType;
        this.price = price;
        this.soldOut = soldOut;
        this.enabled = enabled;
    }

    public String getPriceText() {
        return CompactNumberFormat.format(price);
    }
}
