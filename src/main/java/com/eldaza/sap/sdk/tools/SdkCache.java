/*
 * Keeps a process-wide String-to-String map behind one instance created when the class loads.
 * getInstance returns that instance. putValue, getValue and removeValue each run a short int-code
 * program through a switch loop: it loads the instance and arguments from Frame locals, reads the
 * map field, calls the matching ConcurrentHashMap method and returns the result. The map is the
 * only state these methods share, and each call on it is a single ConcurrentHashMap operation with
 * no extra locking here.
 */
package com.eldaza.sap.sdk.tools;

import java.util.concurrent.ConcurrentHashMap;

import vot4java.runtime.Frame;
import vot4java.runtime.GenericObject;

public class SdkCache {

    /**
     * The constructor is private, so outside code reaches the cache only through getInstance.
     */
    private static SdkCache cache = new SdkCache();

    /**
     * ConcurrentHashMap throws NullPointerException on null keys or values, so putValue needs both
     * arguments non-null and the other methods a non-null key.
     */
    private ConcurrentHashMap<String, String> localCacheStore = new ConcurrentHashMap<>();


    private SdkCache() {
    }

    public static SdkCache getInstance() {
        Frame frame = new Frame(1, 0);
        // Two steps: push the static instance, then return it.
        int[] methodCodes = {
                1725807905,
                -1873557007
        };
        int index = 0;
        do {
            switch (methodCodes[index]) {
                case 1725807905: // getstatic cache
                    GenericObject holder = new GenericObject();
                    holder.setObject(SdkCache.cache);
                    frame.push(holder);
                    index++;
                    break;
                case -1873557007: // areturn
                    holder = frame.pop();
                    return (SdkCache) holder.getObject();
            }

        } while (true);
    }

    /**
     * A key already present has its value replaced, and the previous value is dropped by the pop
     * step rather than returned.
     */
    public void putValue(String key, String value) {
        Frame frame = new Frame(3, 3);
        GenericObject v0 = new GenericObject();
        v0.setObject(this);
        frame.setLocal(0, v0);
        v0 = new GenericObject();
        v0.setObject(key);
        frame.setLocal(1, v0);
        v0 = new GenericObject();
        v0.setObject(value);
        frame.setLocal(2, v0);
        // Program: load this from slot 0, read its map field, load the key (slot 1) and the value
        // (slot 2), call put, discard put's result, return.
        int[] methodCodes = {
                1079478814,
                0,
                791928142,
                1664288408,
                1,
                -316731090,
                2,
                -899807046,
                463699383,
                688007247,
        };
        int index = 0;
        do {
            switch (methodCodes[index]) {
                case 1079478814: // aload this
                    // The slot number is the code after the opcode, so this step consumes two
                    // entries and index skips past both.
                    int slot = methodCodes[index + 1];
                    GenericObject loaded = frame.getLocal(slot);
                    frame.push(loaded);
                    index += 2;
                    break;
                case 791928142: // getfield localCacheStore
                    GenericObject owner = frame.pop();
                    SdkCache sdkCache = (SdkCache) owner.getObject();
                    ConcurrentHashMap<String, String> store = sdkCache.localCacheStore;
                    v0 = new GenericObject();
                    v0.setObject(store);
                    frame.push(v0);
                    index += 1;
                    break;
                case 1664288408: // aload key
                    loaded = frame.getLocal(methodCodes[index + 1]);
                    frame.push(loaded);
                    index += 2;
                    break;
                case -316731090: // aload value
                    loaded = frame.getLocal(methodCodes[index + 1]);
                    frame.push(loaded);
                    index += 2;
                    break;
                // Pops in reverse push order: value, then key, then the map beneath them.
                case -899807046: // invokevirtual ConcurrentHashMap.put
                    index++;
                    Object newValue = frame.pop().getObject();
                    Object mapKey = frame.pop().getObject();
                    Object map = frame.pop().getObject();
                    Object previous = ((ConcurrentHashMap) map).put(mapKey, newValue);
                    GenericObject previousHolder = new GenericObject();
                    previousHolder.setObject(previous);
                    frame.push(previousHolder);
                    break;
                // Discards the previous value that put returned, so nothing is left on the stack
                // when the void return runs.
                case 463699383: // pop
                    frame.pop();
                    index++;
                    break;
                case 688007247: // return
                    return;
            }

        } while (true);
    }

    /**
     * Returns the mapped value, or null when the key is absent.
     */
    public String getValue(String key) {
        Frame frame = new Frame(2, 2);
        GenericObject v0 = new GenericObject();
        //frame 0
        v0.setObject(this);
        frame.setLocal(0, v0);
        //frame 1
        v0 = new GenericObject();
        v0.setObject(key);
        frame.setLocal(1, v0);
        // Same shape as putValue without the value: load this, read the map, load the key, call
        // get, check the type, return.
        int[] methodCodes = {
                -1831724519,// aload
                0,
                978049916, // getfield
                259053635,// aload
                1,
                -1091888562,// invokevirtual get
                1899583125,// checkcast
                -356430188,// areturn
        };
        int index = 0;
        do {
            switch (methodCodes[index]) {
                case -1831724519:// aload
                    frame.push(frame.getLocal(methodCodes[index + 1]));
                    index += 2;
                    break;
                case 259053635:// aload
                    frame.push(frame.getLocal(methodCodes[index + 1]));
                    index += 2;
                    break;
                case 978049916:// getfield
                    v0 = frame.pop();
                    SdkCache owner = (SdkCache) v0.getObject();
                    ConcurrentHashMap<String, String> store = owner.localCacheStore;
                    v0 = new GenericObject();
                    v0.setObject(store);
                    frame.push(v0);
                    index += 1;
                    break;
                case -1091888562:// invokevirtual get
                    Object mapKey = frame.pop().getObject();
                    Object map = frame.pop().getObject();
                    Object found = ((ConcurrentHashMap) map).get(mapKey);
                    v0 = new GenericObject();
                    v0.setObject(found);
                    frame.push(v0);
                    index += 1;
                    break;
                case 1899583125:
                    // checkcast to String
                    String checked = (String) frame.peek().getObject();
                    index += 1;
                    break;
                case -356430188:// areturn
                    v0 = frame.pop();
                    return (String) v0.getObject();
                default:
                    break;
            }
        } while (true);
    }

    /**
     * Deletes the entry for id and returns its former value, or null if there was none; removing
     * an absent key leaves the map unchanged.
     */
    public String removeValue(String id) {
        Frame frame = new Frame(2, 2);
        GenericObject holder = new GenericObject();
        holder.setObject(this);
        frame.setLocal(0, holder);
        holder = new GenericObject();
        holder.setObject(id);
        frame.setLocal(1, holder);
        int[] methodCodes = {
                727568848,// aload
                0,
                1215713460, // getfield
                -2094989856, // aload
                1,
                -297446598, // invokevirtual remove
                -1576737989, // checkcast
                1528005515, // areturn
        };
        int index = 0;
        do {
            switch (methodCodes[index]) {
                case 727568848:// aload
                    frame.push(frame.getLocal(methodCodes[index + 1]));
                    index += 2;
                    break;
                case 1215713460:// getfield
                    holder = frame.pop();
                    SdkCache owner = (SdkCache) holder.getObject();
                    ConcurrentHashMap<String, String> localCacheStore = owner.localCacheStore;
                    holder = new GenericObject();
                    holder.setObject(localCacheStore);
                    frame.push(holder);
                    index += 1;
                    break;
                case -2094989856:// aload
                    frame.push(frame.getLocal(methodCodes[index + 1]));
                    index += 2;
                    break;
                case -297446598:// invokevirtual remove
                    Object mapKey = frame.pop().getObject();
                    Object map = frame.pop().getObject();
                    // Pops the key and then the map, the reverse of how they were pushed.
                    Object removed = ((ConcurrentHashMap) map).remove(mapKey);
                    holder = new GenericObject();
                    holder.setObject(removed);
                    frame.push(holder);
                    index += 1;
                    break;
                case -1576737989:// checkcast to String
                    // Leaves the removed value on the stack for the return step that follows.
                    String checked = (String) frame.peek().getObject();
                    index += 1;
                    break;
                case 1528005515:// areturn
                    holder = frame.pop();
                    return (String) holder.getObject();
            }
        } while (true);
    }

}
