/*
 * Turns any request object into a form body: the injected Gson writes it as JSON, and a fresh Gson
 * reads that JSON back as a string map whose entries become form fields.
 */
package com.cytavio.http

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.FormBody
import okhttp3.RequestBody
import retrofit2.Converter

class GsonRequestBodyConverter<T>(private val gson: Gson) : Converter<T, RequestBody> {

    override fun convert(value: T): RequestBody {
        val json = gson.toJson(value)
        val params = Gson().fromJson<Map<String, String>>(
                json,
                object : TypeToken<HashMap<String, String>>() {

                }.type
        )
        val body = FormBody.Builder()
        // Fields follow the HashMap's iteration order, and that order becomes the order of the
        // signing string in CommonInterceptor.
        for (key in params.keys) {
            body.add(key, params[key]!!)
        }
        return  body.build()
    }
}
