package com.cydevio.security.mobile.ext

import com.cydevio.security.mobile.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.File
import java.io.IOException

/**
 * 下载文件 (安装包): 使用应用的客户端; 拦截器原样传递文件内容, 不当作文本处理
 */
object DownloadManager {

    fun download(url: String, file: File): Flow<DownloadState> = flow {
        emit(DownloadState.DownLoadBegin)
        val response = RetrofitClient.httpService.download(url).execute()
        val body = response.body()
        if (!response.isSuccessful || body == null) throw IOException("download failed: ${response.code()}")
        val total = body.contentLength()
        body.byteStream().use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(8 * 1024)
                var written = 0L
                var progress = -1
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    written += read
                    val current = if (total > 0) (written * 100 / total).toInt() else 0
                    if (current != progress) {
                        progress = current
                        emit(DownloadState.InProgress(current))
                    }
                }
            }
        }
        emit(DownloadState.Success(file))
    }.flowOn(Dispatchers.IO).catch { emit(DownloadState.Error(it)) }
}
