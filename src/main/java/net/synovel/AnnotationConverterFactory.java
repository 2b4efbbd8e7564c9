package net.synovel;

import e.b0;

import h.f_2;
import h.s;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class AnnotationConverterFactory extends f_2.a_2 {

    @Override
    public f_2<?, b0> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, s provider) {
        for (Annotation annotation : methodAnnotations) {
        }
        return null;
    }
}
