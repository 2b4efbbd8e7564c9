package app.net.codec;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import e.b0;
import e.d0;

import h.f_2;
import h.s;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class EsConverterFactory extends f_2.a_2 {
  public static EsConverterFactory create() {
    return new EsConverterFactory(new Gson());
  }

  private final Gson gson;

  public EsConverterFactory(Gson gson) {
    this.gson = gson;
  }

  @Override
  public f_2<d0, ?> a(Type type, Annotation[] annotations, s retrofit) {
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new EsBodyConverter<>(adapter);
  }

    @Override
    public f_2<?, b0> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, s retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonRequestConverter<>(gson, adapter);

    }

    public static class EsBodyConverter<T> implements f_2<d0, T> {
    private final TypeAdapter<T> adapter;

    public EsBodyConverter(TypeAdapter<T> adapter) {
      this.adapter = adapter;
    }

    @Override
    public T a(d0 value) throws IOException {
      String response = value.A();
      String temp = "##ES解密前,response: "  + response;
        String decReponse = AesCipher.getInstance().decryptEsLog(response);
        String temp2 = "##ES解密后,response: "  + decReponse;

        return adapter.fromJson(decReponse);
    }
  }
}
