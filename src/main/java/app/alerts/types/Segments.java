package app.alerts.types;

/**
 * The user segment the alerts are shown to; every user is in the default segment unless one is
 * set.
 */
public class Segments {

    /**
     * Public and static: assigning it changes what getCurrentSegment returns everywhere.
     */
    public static Segment currentSegment = new Segment("Default");

    public static Segment getCurrentSegment() {
        return currentSegment;
    }

    public static class Segment {
        public final String name;

        public Segment(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
