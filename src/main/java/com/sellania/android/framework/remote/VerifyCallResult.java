/*
 * Checks a ReturnInfo and throws an IOException naming the API unless the result's code is 0.
 */
package com.sellania.android.framework.remote;

import java.io.IOException;

public class VerifyCallResult {

    private static final long CALL_SUCCESS_CODE = 0;

    public static void verifyReturnInfo(String api, ReturnInfo returnInfo) throws IOException {
        if (null == returnInfo || null == returnInfo.getCode())
            throw new IOException(String.format("远程接口[%s]调用失败::没有任何返回报文。", api));

        // Codes -1, -2 and -3 all throw here, and the message carries the code and the result's
        // message.
        if (CALL_SUCCESS_CODE != returnInfo.getCode()) {
            throw new IOException(String.format("远程接口[%s]调用失败::错误代码[%d] 错误原因[%s]",
                    api, returnInfo.getCode(), returnInfo.getMessage()));
        }
    }
}
