/*
 * Hands out one shared SPATokenAPi chosen by SDP level. The static currentApi is kept while the
 * requested level's class still matches and replaced when it does not. When an instance is reused,
 * the new context argument is ignored. For the CUSTOM level, setCustomApiClazz must be called
 * first; the class is then built by reflection through its Context constructor.
 */
package com.cytavio.sdk.socket;

import android.content.Context;

import com.cytavio.sdk.CydevioSDPManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * spa单包协议，令牌生成器 构造方法 <li>{@link SPALevel1TokenApi} 级别一</li> <li>{@link
 * SPALevel2TokenApi} 级别二</li> <li>{@link SPALevel3TokenApi} 级别三</li>
 */
public class SPATokenFactory {

    /**
     * Read only for the CUSTOM level; it must be set before that level is requested.
     */
    private static Class<? extends SPATokenAPi> customApiClazz;
    private static SPATokenAPi currentApi = null;

    public static void setCustomApiClazz(Class<? extends SPATokenAPi> customApiClazz) {
        SPATokenFactory.customApiClazz = customApiClazz;
    }

    public static SPATokenAPi createTokenApi(Context context, CydevioSDPManager.SDPModel sdpModel) {

        switch (sdpModel) {
            case LEVEL1:
                // instanceof also accepts subclasses, so an existing subclass instance of the
                // requested level is kept as is.
                if (currentApi == null || !(currentApi instanceof SPALevel1TokenApi))
                    currentApi = new SPALevel1TokenApi(context);
                break;
            case LEVEL3:
                if (currentApi == null || !(currentApi instanceof SPALevel3TokenApi))
                    currentApi = new SPALevel3TokenApi(context);
                break;
            case LEVEL2:
                if (currentApi == null || !(currentApi instanceof SPALevel2TokenApi))
                    currentApi = new SPALevel2TokenApi(context);
                break;
            case CUSTOM:
                // A custom class must have a public constructor taking Context. On reflection
                // failure an IllegalStateException is thrown.
                if (currentApi == null || currentApi.getClass() != customApiClazz) {
                    try {
                        Constructor<? extends SPATokenAPi> constructor = customApiClazz.getConstructor(Context.class);
                        constructor.setAccessible(true);
                        currentApi = constructor.newInstance(context);
                    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
                        e.printStackTrace();
                        throw new IllegalStateException(e);
                    }
                }
                break;
        }
        return currentApi;
    }
}
