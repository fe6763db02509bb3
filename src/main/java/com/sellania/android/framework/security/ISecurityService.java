/*
 * Contract for keyed string ciphers: init with a key, then encrypt or decrypt strings.
 */
package com.sellania.android.framework.security;

public interface ISecurityService{
    
    public void     init(String key);
    
    public String   encrypt(String plainText);
    
    public String   decrypt(String encryptText);
}
