/*
 * Meets the security service contract without keeping any key: init stores nothing, and encrypt
 * and decrypt return null for every input.
 */
package com.sellania.android.framework.security.impl;

import com.sellania.android.framework.security.ISecurityService;

public class AESImpl implements ISecurityService {
    private static final String  TAG = AESImpl.class.getName();
    
    public void     init(final String key) {
    }

    public String  encrypt(final String plainText) {
        return null;
    }

    public String   decrypt(final String encryptText) {
        return null;
    }
}
