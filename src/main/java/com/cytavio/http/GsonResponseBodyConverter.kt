/*
 * Reads the whole body into a string and then parses it with the type adapter. If parsing throws,
 * the raw text is returned in place of T, and the body is closed in every case.
 */
package com.cytavio.http

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.StringReader
import okhttp3.ResponseBody
import retrofit2.Converter

class GsonResponseBodyConverter<T> (private val gson: Gson, private val adapter: TypeAdapter<T>) : Converter<ResponseBody, T> {

    override fun convert(value: ResponseBody): T? {
        val response = value.byteStream().bufferedReader().use { it.readText() }
        return try {
            val jsonReader = gson.newJsonReader(response.reader())
            adapter.read(jsonReader)
        } catch (ex: Exception) {
            // Because T is erased at runtime, this cast checks nothing, so the caller receives the
            // String itself.
            response as T?
        } finally {
            value.close()
        }
    }
}
