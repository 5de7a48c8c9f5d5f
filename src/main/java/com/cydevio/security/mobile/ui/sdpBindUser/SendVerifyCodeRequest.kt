package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.SdpActiveModel
import com.cydevio.security.mobile.bean.SdpCodeToken
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * The request step of sendVerifyCodeFlow; SendVerifyCodeFetcher does the work.
 */
internal suspend fun FlowCollector<ApiResult<SdpCodeToken>>.sendVerifyCodeRequest(
    viewModel: SdpBindUserViewModel,
    userNo: String,
    password: String,
    activeType: SdpActiveModel
) = SendVerifyCodeFetcher(viewModel, viewModel, userNo, Ref.ObjectRef<String>().also { it.element = password }, activeType)
    .run { fetch() }
