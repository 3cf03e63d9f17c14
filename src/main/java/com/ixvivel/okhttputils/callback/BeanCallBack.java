/*
 * Turns an OkHttp response into the callback's type argument: the body as text when that argument
 * is String, an object parsed by fastjson for any other type, and the Response itself when the
 * subclass carries no type argument.
 */
package com.ixvivel.okhttputils.callback;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * JSON回调
 */
public abstract class BeanCallBack<T> extends AbsCallback<T> {

    @Override
    public T parseNetworkResponse(Response response) throws Exception {
        // 无泛型信息时直接返回Response
        Object result = response;
        // Only a subclass declared with a concrete argument, such as an anonymous
        // BeanCallBack<User>, yields a ParameterizedType here.
        Type genType = getClass().getGenericSuperclass();
        if (genType instanceof ParameterizedType) {
            Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
            if (type == String.class) result = response.body().string();
            else result = JSONObject.parseObject(response.body().string(), type);
        }
        return (T) result;
    }
}
