/*
 * Sits between Retrofit and the RxJava adapter. responseType comes from the RxJava adapter, so
 * Retrofit picks the matching converter. adapt wraps each call in ExecutorCall before handing it
 * over, so the resulting Observable runs through the reporting wrapper.
 */
package cn.galbelor.gifgif.network.adapter;

import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import cn.galbelor.gifgif.network.ResponseCallback;

import retrofit2.Call;
import retrofit2.CallAdapter;

/** 把Call 包装成ExecutorCall 后再交给原来的RxJava CallAdapter */
public class ExecutorCallAdapter<T> implements CallAdapter<T> {

    private final CallAdapter<?> delegate;
    private final Executor executor;
    private final ResponseCallback callback;

    public ExecutorCallAdapter(CallAdapter<?> delegate, Executor executor, ResponseCallback callback) {
        this.delegate = delegate;
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public Type responseType() {
        return delegate.responseType();
    }

    @Override
    public <R> T adapt(Call<R> call) {
        ExecutorCall<R> executorCall = new ExecutorCall<R>(call, executor, callback);
        return (T) delegate.adapt(executorCall);
    }
}
