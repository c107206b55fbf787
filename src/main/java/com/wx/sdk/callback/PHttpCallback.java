/*
 * Abstract callback that HttpClient drives: five hook methods, plus getDataType, which reads the
 * subclass's type argument so HttpClient knows what to decode data into.
 */
package com.wx.sdk.callback;

import com.wx.sdk.model.HttpStatus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;

/**
 * HttpClient请求回调，全部在主线程执行：请求前onRequestBefore，结束时onComplete，
 * 之后 result==0 走onSuccess(data按T解析)，result!=0 走onFailure，网络或解析异常走onError
 */
public abstract class PHttpCallback<T> {

    public abstract void onRequestBefore();

    public abstract void onComplete();

    public abstract void onSuccess(T data);

    public abstract void onFailure(HttpStatus status);

    public abstract void onError(Request request, Exception e);

    /**
     * T取自匿名子类的泛型父类，如 new PCallBack<ServerData>(){}；未写泛型时为Object
     */
    public Type getDataType() {
        // Only a class that directly extends PHttpCallback with a type argument carries T here.
        // Example: new PHttpCallback<HelpInfo>(){} gives HelpInfo. A raw subclass gives Object,
        // and Gson then decodes data into maps and primitives.
        Type superType = getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            return ((ParameterizedType) superType).getActualTypeArguments()[0];
        }
        return Object.class;
    }
}
