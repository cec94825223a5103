package cn.galbelor.gifgif.network.adapter;

import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import cn.galbelor.gifgif.network.ResponseCallback;

import retrofit2.b_2;
import retrofit2.c_2;

/** 把Call 包装成ExecutorCall 后再交给原来的RxJava CallAdapter */
public class ExecutorCallAdapter<T> implements c_2<T> {

    private final c_2<?> delegate;
    private final Executor executor;
    private final ResponseCallback callback;

    public ExecutorCallAdapter(c_2<?> delegate, Executor executor, ResponseCallback callback) {
        this.delegate = delegate;
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public Type a() {
        // The type is the delegate's, unchanged by the wrapping.
        return delegate.a();
    }

    @Override
    public <R> T a(b_2<R> call) {
        // The call is wrapped before delegation, so whatever the delegate builds sees the
        // notifying call.
        ExecutorCall<R> executorCall = new ExecutorCall<R>(call, executor, callback);
        return (T) delegate.a(executorCall);
    }
}
