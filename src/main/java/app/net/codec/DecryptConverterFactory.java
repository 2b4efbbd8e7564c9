/*
 * Retrofit converter factory for Base64 AES response bodies. Each response is read whole,
 * decrypted with AesCipher's main key, optionally logged, and parsed by Gson into the declared
 * type. Request bodies go out as plain JSON through JsonRequestConverter. Both converter methods
 * accept every type, so Retrofit never reaches converter factories registered after this one.
 */
package app.net.codec;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.cyvovia.normetec.NormeTecApplication;

import android.util.Log;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class DecryptConverterFactory extends Converter.Factory {
  public static DecryptConverterFactory create() {
    return new DecryptConverterFactory(new Gson());
  }

  private final Gson gson;

  public DecryptConverterFactory(Gson gson) {
    this.gson = gson;
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                              Annotation[] annotations,
                              Retrofit retrofit) {
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new DecryptBodyConverter<>(adapter);
  }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonRequestConverter<>(gson, adapter);
    }

    public static class DecryptBodyConverter<T> implements Converter<ResponseBody, T> {
    private final TypeAdapter<T> adapter;

    public DecryptBodyConverter(TypeAdapter<T> adapter) {
      this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
      // string() buffers the whole body and closes it, so the body cannot be read a second time.
      String response = value.string();
        String decReponse = AesCipher.getInstance().decrypt(response);
        if(NormeTecApplication.isLogEnabled) Log.e("HttpLog", "#解密后,response: "  + decReponse);

        // A failed decrypt yields null, which is handed to the adapter as is; any exception thrown
        // here reaches the call's onFailure path.
        return adapter.fromJson(decReponse);
    }
  }
}
