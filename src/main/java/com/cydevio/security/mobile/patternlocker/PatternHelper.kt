package com.cydevio.security.mobile.patternlocker

import android.content.Context
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.ext.AppDataStoreUtil
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Judges the patterns of one gesture screen: setting (drawn twice), checking against the stored
 * pattern, and modifying (the old pattern, then a new one set twice). After each validate call,
 * isOk tells whether this input was accepted, isFinish whether the flow has ended (set or checked,
 * or failed for good at the error limit) and getMsg the text to show. The pattern and the error
 * count live in AppDataStoreUtil, so they outlast the screen.
 */
class PatternHelper : KoinComponent {
    private val dataStoreUtil: AppDataStoreUtil by inject()
    private val context: Context by inject()

    private var msg = ""
    private var isOk = false
    private var isFinish = false
    // The first drawing while setting, waiting for the second one
    private var tmpPwd: String? = null
    // While modifying, whether the old pattern has been checked
    private var oldPwdChecked = false

    val errorCount: Int
        get() = dataStoreUtil.getGestureErrorCount()

    fun validateForSetting(hitIndexList: List<Int>) {
        isFinish = false
        if (hitIndexList.size < MIN_SIZE) {
            tmpPwd = null
            isOk = false
            msg = context.getString(R.string.gesture_size_error)
            return
        }
        val pwd = convert2String(hitIndexList)
        val first = tmpPwd
        if (first == null) {
            tmpPwd = pwd
            isOk = true
            msg = context.getString(R.string.gesture_re_draw)
        } else if (first == pwd) {
            dataStoreUtil.saveGesture(pwd)
            tmpPwd = null
            isOk = true
            isFinish = true
            msg = context.getString(R.string.gesture_setting_success)
        } else {
            // A second drawing that differs starts the setting over.
            tmpPwd = null
            isOk = false
            msg = context.getString(R.string.gesture_diff_error)
        }
    }

    fun validateForChecking(hitIndexList: List<Int>) {
        check(hitIndexList, R.string.gesture_pwd_error)
        if (isOk) {
            isFinish = true
            msg = context.getString(R.string.gesture_checking_success)
        }
    }

    fun validateForModify(hitIndexList: List<Int>) {
        if (oldPwdChecked) {
            validateForSetting(hitIndexList)
            if (isFinish) msg = context.getString(R.string.gesture_modify_success)
            return
        }
        check(hitIndexList, R.string.gesture_old_error)
        if (isOk) {
            oldPwdChecked = true
            msg = context.getString(R.string.gesture_init_draw)
        }
    }

    fun getMsg(): String = msg

    fun isOk(): Boolean = isOk

    fun isFinish(): Boolean = isFinish

    fun clearErrorCount() {
        dataStoreUtil.clearGestureErrorCount()
    }

    /**
     * Compares with the stored pattern. A wrong one counts an error; the flow ends as failed when
     * the count reaches the limit. A right one clears the count.
     */
    private fun check(hitIndexList: List<Int>, errorMsg: Int) {
        isOk = convert2String(hitIndexList) == dataStoreUtil.getGesture()
        if (isOk) {
            clearErrorCount()
            isFinish = false
        } else {
            val count = errorCount + 1
            dataStoreUtil.saveGestureErrorCount(count)
            isFinish = count >= MAX_ERROR_COUNT
            msg = context.getString(if (isFinish) R.string.gesture_error_upper_limit else errorMsg)
        }
    }

    private fun convert2String(hitIndexList: List<Int>): String = hitIndexList.joinToString("")

    companion object {
        private const val MIN_SIZE = 4
        private const val MAX_ERROR_COUNT = 5
    }
}
