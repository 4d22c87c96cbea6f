/*
 * Tests seed answers before the calls that read them, drive the plugin, then read the call log,
 * the started list and the last arguments by method name.
 */
package com.landerel.iqiyi;

import com.landerel.iqiyi.qimo.QimoExecutionResult;
import com.landerel.iqiyi.util.MediaInfo;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The TV app's player as the tests play it: it records each call as "name[args]", answers from
 * {@link #answers} (else true, 0 or null), and reports what it starts through updateMediaInfo.
 */
public class Player implements InvocationHandler {
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public final Map<String, Object> answers = new HashMap<>();
    public final List<MediaInfo> started = new CopyOnWriteArrayList<>();
    public final Map<String, Object[]> lastArgs = new ConcurrentHashMap<>();
    public final PSMessageListener listener = (PSMessageListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{PSMessageListener.class}, this);

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Object methods such as toString and equals run on the handler itself, so they are
        // neither recorded nor answered from the map.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        String name = method.getName();
        // A call with no arguments arrives with null args, which is made empty so the log shows
        // "name[]".
        args = args == null ? new Object[0] : args;
        calls.add(name + Arrays.deepToString(args));
        lastArgs.put(name, args);
        // onStart passes each started MediaInfo to PSCallbackInfoManager, so later session
        // callbacks can find it, and reports success.
        if (name.equals("onStart")) {
            MediaInfo info = (MediaInfo) args[0];
            started.add(info);
            PSCallbackInfoManager.getInstance().updateMediaInfo(info);
            QimoExecutionResult result = new QimoExecutionResult();
            result.result = true;
            return result;
        }
        // controlCommand calls are answered by their command name, the first argument, rather than
        // by "controlCommand".
        String key = name.equals("controlCommand") ? (String) args[0] : name;
        if (answers.containsKey(key)) {
            return answers.get(key);
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return true;
        }
        if (type == int.class) {
            return 0;
        }
        // Any other return type, object or void, gets null.
        return type == float.class ? (Object) 0f : null;
    }

    /** The names of the calls since the last clear, with their arguments left out. */
    public String names() {
        StringBuilder names = new StringBuilder();
        for (String call : calls) {
            // Each entry is cut at its first '[', leaving the method name; an empty log gives "".
            names.append(names.length() == 0 ? "" : " ").append(call, 0, call.indexOf('['));
        }
        return names.toString();
    }

    public MediaInfo last() {
        // Throws when nothing has started, because the index -1 is out of range.
        return started.get(started.size() - 1);
    }
}
