/*
 * Pairs any payload with an int type that the adapter uses as view type.
 */
package app.list;

public class TypedItem<T> {
    public T item;
    public int type;

    public TypedItem(T item, int type) {
        this.item = item;
        this.type = type;
    }

    public T getItem() {
        return item;
    }

    public int getType() {
        return type;
    }
}
