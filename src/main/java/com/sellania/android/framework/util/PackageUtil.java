/*
 * Works with other installed packages: it loads their classes through a package context, calls a
 * method on a new instance, builds intents or starts activities by component name, and looks up
 * resource ids by name. getClazz is the class-loading step shared by invokeMethod and getIntent,
 * and every reflective or launching method passes its failures to the caller as exceptions.
 */
package com.sellania.android.framework.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

/**
 * 插件产品公用类
 *
 */
public class PackageUtil {

    public static void invokeMethod(Context context, String packageName, String className, String methodName) throws Exception {
        // CONTEXT_INCLUDE_CODE is needed so the target context's class loader can load the
        // package's classes.
        Context targetContext = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        Class clazz = getClazz(targetContext, packageName, className);

        // The class needs a public no-argument constructor, and the method must take a single
        // Context; the caller's context is passed, not the target one.
        Object pluginActivity = clazz.newInstance();
        Method target = clazz.getMethod(methodName,new Class[]{Context.class});
        target.invoke(pluginActivity,new Object[]{context});
    }

    public static Class getClazz(Context context, String packageName, String className) throws Exception {
        Context targetContext = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        return targetContext.getClassLoader().loadClass(className);
    }

    public static int getDrawableIdentifier(String name, Resources res, String packageName) {
        // Returns 0 when the package has no drawable of that name.
        return res.getIdentifier(name, "drawable", packageName);
    }

    /***
     * 获取指定名称的id类型资源的Id
     */
    public static int getIdentifier(String name, Resources res, String packageName) {
        // Returns 0 when the package has no id resource of that name.
        return res.getIdentifier(name, "id", packageName);
    }

    public static Intent getIntent(Context context, String packageName, String className) throws Exception {
        Context targetContext = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        Class clazz = getClazz(targetContext, packageName, className);
        return new Intent(context, clazz);
    }

    public static Context getContext(Context context, String packageName) throws Exception {
        // Code is not included, so this context serves resources but cannot load the package's
        // classes.
        return context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
    }

    public static void startActivity(Context context, String packageName, String className, Map params) throws Exception {
        Intent intent = new Intent();

        if (params != null) {

            Iterator it = params.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next().toString();
                // Every map value must be Serializable or the cast throws; each key is turned into
                // a String with toString.
                intent.putExtra(key, (Serializable) params.get(key));
            }

        }

        // An explicit component targets the activity in the other package without loading its
        // class here.
        ComponentName componentName = new ComponentName(packageName, className);
        intent.setComponent(componentName);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String packageName, String className) throws Exception {
        startActivity(context, packageName, className, null);
    }

}
