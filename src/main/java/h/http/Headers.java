package h.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Adds headers specified as raw String values to the given service method:
 *
 * <pre><code>
 * &#64;Headers({
 *     "User-Agent: okhttp",
 *     "Cache-Control: max-age=640000"
 * })
 * </code></pre>
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Headers {
  String[] value();
}
