/*
 * Maps a case-insensitive algorithm name to a new ISecurityService implementation, and also keeps
 * one lazily built instance for the whole process. Callers set the class name and key through the
 * static setters first. The first getSecurityService() call then builds the service from them and
 * calls init with the key, and later calls return that same object.
 */
package com.sellania.android.framework.security;

import com.sellania.android.framework.security.impl.AESImpl;
import com.sellania.android.framework.security.impl.DESImpl;
import com.sellania.android.framework.security.impl.EmptyImpl;
import com.sellania.android.framework.security.impl.RSAImpl;
import com.sellania.android.framework.security.impl.TDESImpl;

public class SecurityFactory {
    public static final String      NVL_IMPL = "TXT";
    public static final String      DES_IMPL = "DES";
    public static final String      TDES_IMPL = "TDES";
    public static final String      RSA_IMPL = "RSA";
    public static final String      AES_IMPL = "AES";
    
    /**
     * Once built, this object is reused; the setters do not clear it, so changing the class or key
     * afterwards does not change the returned service.
     */
    private static ISecurityService securityService = null;
    private static String           securityClass = null;
    private static String           securityKey = null;
    
    public static void              setSecurityKey(String key){
        securityKey = key;
    }
    
    public static void              setSecurityClass(String cls){
        securityClass = cls;
    }
    
    public static ISecurityService  getSecurityService(){
        if(securityService == null){
            securityService = SecurityFactory.getSecurityService(securityClass);
            // An unknown or null class name gives null here, which is not cached, so each later
            // call tries the lookup again.
            if(securityService != null){
                securityService.init(securityKey);
            }
        }
        return securityService;
    }
    
    /**
     * factory method
     * */
    public static ISecurityService  getSecurityService(String implName){
        if (AES_IMPL.equalsIgnoreCase(implName)) {
            return new AESImpl();
        }else if (DES_IMPL.equalsIgnoreCase(implName)) {
            return new DESImpl();
        }else if (NVL_IMPL.equalsIgnoreCase(implName)) {
            return new EmptyImpl();
        }else if (RSA_IMPL.equalsIgnoreCase(implName)) {
            return new RSAImpl();
        }else if (TDES_IMPL.equalsIgnoreCase(implName)) {
            return new TDESImpl();
        }
        
        return null;
    }
    
}
