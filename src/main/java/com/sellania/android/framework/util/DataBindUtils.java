/*
 * Fills an Activity's views from a JSON string by matching each JSON key to a view resource of the
 * same name. bind first flattens the JSON into one map through recursive parseJson calls. Fields
 * of nested objects land at the top level, and arrays of objects become lists of row maps, plus a
 * list of key names stored under the array key with a "__title" suffix. bind then walks that map
 * and passes every entry that is not a list to processCommonView, which sets text or checks a
 * radio button. The list helpers turn a row list and its key names into a SimpleAdapter.
 */
package com.sellania.android.framework.util;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ==============================================================================<br>
 * 数据绑定工具类：按 json 中的 key 查找同名 id 的视图并绑定数据.<br>
 * ==============================================================================<br>
 */
public class DataBindUtils {
    
    private static final String TAG = "DataBindUtils";

    /**
     * ==============================================================================<br>
     * 将数据传入此方法，进行视图的自动绑定<br>
     * <br>
     * ==============================================================================<br>
     * .
     *
     * @param dataJson the json data
     * @param activity the activity
     */
    public static void bind(final String dataJson, final Activity activity) {
        // Null input only logs and returns, leaving all views untouched.
        if (null == dataJson || null == activity) {
            Log.d(TAG, "[bind]dataJson或者 activity入参为空!");
            return;
        }
        
        // 1.将json数据存入map中
        final Map dataMap = new HashMap();
        // A parse failure is logged inside parseJson, so bind goes on with whatever entries were
        // stored before it.
        DataBindUtils.parseJson(dataMap, dataJson, null, null);
        
        // 2.绑定常规视图（非列表类视图）
        final Set keys = dataMap.keySet();
        final Iterator iterator = keys.iterator();
        while (iterator.hasNext()) {
            final String key = (String) iterator.next();
            final Object value = dataMap.get(key);
            
            // List entries, both row lists and their "__title" key lists, are skipped here.
            if (!(value instanceof List)) {
                DataBindUtils.processCommonView(key, value, activity);
            }
        }
    }
    
    /**
     * ==============================================================================<br>
     * 绑定非列表类视图
     * ==============================================================================
     * .
     *
     * @param key      the key
     * @param value    the value
     * @param activity the activity
     */
    private static void processCommonView(final String key, final Object value, final Activity activity) {
        // The view is found by the resource name equal to the key. If findViewById finds none it
        // returns null, no branch matches, and the key is ignored.
        final int resId = PackageUtil.getIdentifier(key, activity.getResources(), activity.getPackageName());
        final View viewObj = activity.findViewById(resId);
        
        // String.valueOf gives the shown text; for example, Boolean true becomes "true" and Double
        // 1.5 becomes "1.5".
        if (viewObj instanceof TextView) {
            ((TextView) viewObj).setText(String.valueOf(value));
            
        } else if (viewObj instanceof EditText) {
            ((EditText) viewObj).setText(String.valueOf(value));
            
        } else if (viewObj instanceof RadioGroup) {
            DataBindUtils.processRadioGroupView(key, value, (RadioGroup) viewObj, activity);
        }
    }
    
    /**
     * ==============================================================================<br>
     * RadioGroup的默认选中逻辑<br>
     * <br>
     * 在xml布局中定义id规则 == key_value<br>
     * <br>
     * ==============================================================================<br>
     * .
     *
     * @param key        key
     * @param value      value
     * @param radioGroup radioGroup
     * @param activity   activity
     */
    private static void processRadioGroupView(final String key, final Object value, final RadioGroup radioGroup, final Activity activity) {
        // The button to check is named key_value; for example, key "gender" with value 1 looks up
        // "gender_1".
        final String checkRadioName = String.valueOf(key) + "_" + String.valueOf(value);
        final int resId = PackageUtil.getIdentifier(checkRadioName, activity.getResources(), activity.getPackageName());
        radioGroup.check(resId);
    }
    
    /**
     * ==============================================================================<br>
     * 绑定列表视图
     * ==============================================================================
     * .
     *
     * @param key      the key
     * @param value    the value
     * @param titles   the titles
     * @param activity the activity
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void processListDataView(final String key, final Object value, String[] titles, final Activity activity) {
        final int resId = PackageUtil.getIdentifier(key, activity.getResources(), activity.getPackageName());
        final View viewObj = activity.findViewById(resId);
        
        // Chooses the binder by the widget found under the key: a ListView gets an adapter, and a
        // Spinner is passed to processSpinnerView.
        if (viewObj instanceof ListView) {
            DataBindUtils.processListView(resId, value, titles, activity);
        } else if (viewObj instanceof Spinner) {
            DataBindUtils.processSpinnerView(key, value, activity);
        }
    }
    
    /**
     * ==============================================================================<br>
     * 处理 ListView 的视图绑定：将 list 封装成 SimpleAdapter ，在 map 中取多个字段<br>
     * ==============================================================================
     * .
     *
     * @param resId    resId
     * @param value    value
     * @param titles   titles
     * @param activity activity
     */
    @SuppressWarnings({"deprecation", "rawtypes", "unchecked"})
    private static void processListView(final int resId, final Object value, String[] titles, final Activity activity) {
        final ListView listView = (ListView) activity.findViewById(resId);
        // Each title serves both as the map key read from every row and, through getViewColumns,
        // as the name of the view that shows it, so the from and to arrays line up by index.
        final SimpleAdapter listAdapter = new SimpleAdapter(activity, (List) value, resId, titles, DataBindUtils.getViewColumns(activity, titles));
        listView.setAdapter(listAdapter);
    }
    
    /**
     * .
     *
     * @param activity the activity
     * @param titles   the titles
     * @return the view columns
     */
    private static int[] getViewColumns(final Activity activity, final String[] titles) {
        // Index i of the result holds the id of the view named titles[i]; for example, titles
        // {"name","price"} give the ids of the views named name and price, in that order.
        final int[] viewColumns = new int[titles.length];
        for (int i = 0; i < titles.length; i++) {
            viewColumns[i] = PackageUtil.getIdentifier(titles[i], activity.getResources(), activity.getPackageName());
        }
        return viewColumns;
    }
    
    /**
     * Process spinner view.
     *
     * @param key      the key
     * @param value    the value
     * @param activity the activity
     */
    private static void processSpinnerView(final String key, final Object value, final Activity activity) {
    }
    
    /**
     * ==============================================================================<br>
     * 将取到的 titles （List）数组转化为 String[]<br>
     * ==============================================================================
     * .
     *
     * @param titleList the title list
     * @return the string[]
     */
    private static String[] convertArray(final List titleList) {
        String[] titles;
        // A null or empty list gives a zero-length array, not null. Each element is cast to
        // String, so an entry that is not a String throws ClassCastException.
        if ((null != titleList) && (titleList.size() > 0)) {
            titles = new String[titleList.size()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = (String) titleList.get(i);
            }
        } else {
            titles = new String[]{};
        }
        return titles;
    }
    
    /**
     * ==============================================================================<br>
     * 解析 json 格式的数据
     * ==============================================================================
     * .
     *
     * @param dataMap  the data map
     * @param dataJson the data json
     * @param arrayKey the array key
     * @param itemMap  the item map
     */
    @SuppressWarnings("rawtypes")
    private static void parseJson(final Map dataMap, final String dataJson, String arrayKey, Map itemMap) {
        try {
            // Invalid JSON throws here and is caught at the bottom, so this call adds nothing.
            final JSONObject jObject = new JSONObject(dataJson);
            
            // 将 json 中的 key 取出
            final List<String> keys = new ArrayList<String>();
            DataBindUtils.parseKeys(jObject, keys);
            
            for (String key : keys) {
                final Object value = jObject.get(key);
                
                // JSON null arrives as the JSONObject.NULL object, which fails every accepted-type
                // test below and is logged as unknown. The accepted scalars are String, Integer,
                // Long, Boolean and Double.
                if (value != null) {
                    if (value instanceof JSONObject) {
                        // Fields of a nested object are merged into the same flat map with no
                        // prefix, so a key repeated at different depths keeps only the value
                        // stored last.
                        DataBindUtils.parseJson(dataMap, value.toString(), null, null);
                    } else if (value instanceof JSONArray) {
                        final JSONArray jsonArray = (JSONArray) value;
                        // Each array element gets a fresh row map and the array key. Example:
                        // {"items":[{"name":"a","qty":2},{"name":"b"}]} yields items -> [{name=a,
                        // qty=2}, {name=b}] and items__title -> [name, qty]. An element that is
                        // not an object makes getJSONObject throw, which abandons the remaining
                        // keys of this object.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject item = jsonArray.getJSONObject(i);
                            DataBindUtils.parseJson(dataMap, item.toString(), key, new HashMap());
                        }
                    } else {
                        // 取到正常的类型
                        if (value.getClass().getName().equals("String")
                                || value.getClass().getName().equals("java.lang.String")
                                || value.getClass().getName().equals("int")
                                || value.getClass().getName().equals("java.lang.Integer")
                                || value.getClass().getName().equals("long")
                                || value.getClass().getName().equals("java.lang.Long")
                                || value instanceof Boolean || value instanceof Double) {
                            // Inside an array element the scalar goes into the row map and its key
                            // into the title list; outside arrays it is stored directly under its
                            // own key.
                            if (null != arrayKey) {
                                
                                // 列表中的数据，将item_title存入，以便适配器中使用
                                List<Map> list = (List<Map>) dataMap.get(arrayKey);
                                if (null == list) {
                                    list = new ArrayList();
                                    dataMap.put(arrayKey, list);
                                }
                                // contains compares maps by equality. itemMap is added while still
                                // empty, on the element's first scalar field, and no stored row is
                                // empty. So each element with scalars is added exactly once, and
                                // an element with none never appears.
                                if (!list.contains(itemMap)) {
                                    list.add(itemMap);
                                }
                                itemMap.put(key, value);// map - item
                                
                                List titleList = (List) dataMap.get(arrayKey + "__title");// title - item
                                if (null == titleList) {
                                    titleList = new ArrayList();
                                    dataMap.put(arrayKey + "__title", titleList);
                                }
                                // Title keys keep their first-seen order across all elements,
                                // without duplicates.
                                DataBindUtils.addItemForList(titleList, key);
                                
                            } else {
                                // 不是列表数据
                                dataMap.put(key, value);
                            }
                        } else {
                            // Dropped values, such as JSON null, leave no entry in the map.
                            Log.d(TAG, "[parseJson] " + key + " is UNKNOWN TYPE!");
                        }
                    }
                }
            }
        } catch (final Exception e) {
            Log.d(TAG, "[parseJson]解析数据失败！", e);
        }
    }
    
    /**
     * .
     *
     * @param list the list
     * @param key  the key
     */
    @SuppressWarnings("rawtypes")
    private static void addItemForList(final List list, final String key) {
        // A linear scan keeps the list free of duplicates, and key order is the order of first
        // appearance.
        boolean isExist = false;
        for (int i = 0; i < list.size(); i++) {
            if (((String) list.get(i)).equals(key)) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            list.add(key);
        }
    }
    
    /**
     * ==============================================================================<br>
     * 解析json中的key<br>
     * ==============================================================================
     * .
     *
     * @param jObject the object
     * @param keys    the keys
     */
    private static void parseKeys(final JSONObject jObject, final List<String> keys) {
        try {
            // An exception while iterating is logged, and the keys gathered before it are still
            // used.
            final Iterator<String> it = jObject.keys();
            while (it.hasNext()) {
                final String key = it.next();
                keys.add(key);
            }
        } catch (final Exception e) {
            Log.d(TAG, "[parseKeys]解析数据失败！", e);
        }
    }
}
