package app.etl.params;

/**
 * Interface with no members of its own, extending c.d.a.r.
 */
public interface SpanOrBuilder extends
    c.d.a.r {
}
