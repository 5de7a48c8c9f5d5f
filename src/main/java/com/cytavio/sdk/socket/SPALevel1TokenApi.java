/*
 * Level-1 SPA token provider. Only auth tokens are produced, through ApiWrapperForAlgorithmSSE
 * with the SDK-wide context, while active and apply-code tokens are returned as empty strings.
 */
package com.cytavio.sdk.socket;

import android.content.Context;
import android.text.TextUtils;

import com.cytavio.sdk.ApiWrapperForAlgorithmSSE;
import com.cytavio.sdk.CydevioSDPManager;

import java.util.Map;

public class SPALevel1TokenApi extends SPATokenAPi {

    public SPALevel1TokenApi(Context context) {
        super(context);
    }

    @Override
    public String createActiveToken(String applyCode, String qrData, String serialNumber, String did) {
        return "";
    }

    @Override
    public String createAuthToken(String userID, String clientID, String sseSdsToken) {
        // userID and clientID are not passed on. The call gets null, a fixed "123" and the
        // sseSdsToken, with an empty token turned into null, and the base class's mapToToken
        // builds the result.
        Map<String, String> map = ApiWrapperForAlgorithmSSE.sseZtsSpaClientGetAuthToken(
                CydevioSDPManager.INSTANCE.getContext(),null,"123", TextUtils.isEmpty(sseSdsToken) ? null: sseSdsToken);
        return mapToToken(map);
    }

    @Override
    public String createApplyCodeToken(String userID, String mobilePhone, String clientID, String did) {
        return "";
    }
}
