package app.analytics.event;

import a.a.c.b.f_2;
import a.a.c.b.j;

/**
 * The constructor gives the bus to three anonymous subclasses and keeps no reference to any of
 * them.
 */
public class AnalyticsModule implements EventTarget {

    /**
     * The bus is only passed on; nothing here stores it.
     */
    public AnalyticsModule(final f_2 bus) {
        // The instances are created only for what their constructors do with the bus
        new a.a.c.b.c_2<Object>(bus) {};
        new a.a.c.b.b_2<Object>(bus) {};
        new j(bus) {};
    }
}
