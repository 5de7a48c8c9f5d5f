package com.cydevio.security.mobile.patternlocker

/**
 * Callbacks of PatternLockerView while a pattern is drawn. hitIndexList holds the cells crossed, in
 * order, numbered 0..8 row by row.
 */
interface OnPatternChangeListener {

    fun onStart(view: PatternLockerView)

    fun onChange(view: PatternLockerView, hitIndexList: List<Int>)

    fun onComplete(view: PatternLockerView, hitIndexList: List<Int>)

    fun onClear(view: PatternLockerView)
}
