/*
 * This Retrofit converter factory pairs the two Gson converters. Every request body goes out as
 * form fields through GsonRequestBodyConverter, whatever its declared type or annotations. Every
 * response is parsed through a TypeAdapter found for the method's declared type. Instances come
 * only from create, which defaults to a new Gson.
 */
package com.cytavio.http

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class HttpConveterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    companion object {
        @JvmOverloads
        fun create(gson: Gson = Gson()): HttpConveterFactory {
            return HttpConveterFactory(gson)
        }
    }

    init {
        if (gson == null) throw NullPointerException("gson == null")
    }


    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        return GsonRequestBodyConverter<Any>(gson)
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        val adapter = gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any>
        return GsonResponseBodyConverter<Any>(gson, adapter)
    }
}
