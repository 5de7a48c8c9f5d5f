package com.cydevio.security.mobile.face

import com.baidu.idl.face.platform.FaceConfig
import com.baidu.idl.face.platform.FaceEnvironment
import com.baidu.idl.face.platform.FaceStatusNewEnum
import com.baidu.idl.face.platform.LivenessTypeEnum
import com.cydevio.security.mobile.R
import liveness.LivenessManager

/**
 * Hands the face SDK the app's prompt sounds and texts, its settings, and the liveness actions of a check or a
 * registration.
 */
object FaceSDKResSettings {

    fun initializeResId() {
        FaceEnvironment.setResIds(FaceStatusNewEnum.DetectRemindCodeNoFaceDetected, R.raw.detect_face_in, R.string.detect_face_in)
        FaceEnvironment.setResIds(FaceStatusNewEnum.DetectRemindCodeBeyondPreviewFrame, R.raw.detect_face_in, R.string.detect_face_in)
        FaceEnvironment.setResIds(FaceStatusNewEnum.DetectRemindCodeTooClose, R.raw.detect_face_in, R.string.detect_zoom_out)
        FaceEnvironment.setResIds(FaceStatusNewEnum.DetectRemindCodeTooFar, R.raw.detect_face_in, R.string.detect_zoom_in)
        FaceEnvironment.setResIds(FaceStatusNewEnum.DetectRemindCodeTimeout, R.raw.failed, R.string.detect_timeout)
        FaceEnvironment.setResIds(FaceStatusNewEnum.FaceLivenessActionTypeLiveEye, R.raw.liveness_eye, R.string.liveness_eye)
        FaceEnvironment.setResIds(FaceStatusNewEnum.FaceLivenessActionTypeLiveMouth, R.raw.liveness_mouth, R.string.liveness_mouth)
        FaceEnvironment.setResIds(FaceStatusNewEnum.FaceLivenessActionTypeLivePitchUp, R.raw.liveness_head_up, R.string.liveness_head_up)
        FaceEnvironment.setResIds(FaceStatusNewEnum.FaceLivenessActionTypeLivePitchDown, R.raw.liveness_head_down, R.string.liveness_head_down)
        FaceEnvironment.setResIds(FaceStatusNewEnum.FaceLivenessActionTypeLiveYawLeft, R.raw.liveness_head_left, R.string.liveness_head_left)
        FaceEnvironment.setResIds(FaceStatusNewEnum.FaceLivenessActionTypeLiveYawRight, R.raw.liveness_head_right, R.string.liveness_head_right)
        FaceEnvironment.setResIds(FaceStatusNewEnum.FaceLivenessActionComplete, R.raw.next_step, R.string.liveness_good)
        FaceEnvironment.setResIds(FaceStatusNewEnum.OK, R.raw.face_good, R.string.liveness_good)
    }

    fun setFaceConfig() {
        LivenessManager.getInstance().faceConfig.isSound = true
    }

    /** A check asks for one blink. */
    fun setLiveNessCheckedList(config: FaceConfig) {
        config.livenessTypeList = mutableListOf(LivenessTypeEnum.Eye)
    }

    /** A registration asks for three actions, one for each step image of FaceActivity. */
    fun setLiveNessRegisterList(config: FaceConfig) {
        config.livenessTypeList = mutableListOf(LivenessTypeEnum.Eye, LivenessTypeEnum.Mouth, LivenessTypeEnum.HeadLeft)
    }
}
