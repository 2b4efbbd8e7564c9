/*
 * Converter factory that declines every request body and, through Converter.Factory's defaults,
 * every response body.
 */
package net.synovel;

import okhttp3.RequestBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class AnnotationConverterFactory extends Converter.Factory {

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit provider) {
        for (Annotation annotation : methodAnnotations) {
        }
        // Null tells Retrofit to ask the next converter factory in registration order.
        return null;
    }
}
