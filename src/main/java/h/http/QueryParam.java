package h.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Query parameter appended to the URL.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface QueryParam {
    /**
     * The query parameter name.
     */
    String value();

    /**
     * Specifies whether the parameter name and value are already URL encoded.
     */
    boolean encoded() default false;
}
