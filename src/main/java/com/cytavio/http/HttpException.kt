/*
 * An IOException whose text is kept in msg, since no message is passed to the superclass.
 */
package com.cytavio.http

import java.io.IOException

class HttpException : IOException {
    val msg: String

    constructor(msg: String) {
        this.msg = msg
    }
}
