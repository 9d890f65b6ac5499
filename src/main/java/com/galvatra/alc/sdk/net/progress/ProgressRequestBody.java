/*
 * Wraps an OkHttp request body so each write to the network sink reports cumulative bytes and
 * total length to a listener on the Android main thread. writeTo layers a counting sink over the
 * given one, lets the delegate write through it, then flushes. Content type and length come
 * straight from the delegate.
 */
package com.galvatra.alc.sdk.net.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 具有进度的请求体
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody delegate;
    private final ProgressListener listener;
    /**
     * Made anew on each writeTo around the sink of that call, so a retried request sends the whole
     * body again.
     */
    private BufferedSink sink;

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    /**
     * The counters live in the anonymous sink, so they start at zero for each wrapped sink.
     * totalLength is fetched on the first write; a delegate reporting 0 is asked again on every
     * write, and -1 for an unknown length reaches the listener as is.
     */
    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            long bytesWritten = 0L;
            long totalLength = 0L;

            @Override
            public void write(Buffer source, final long byteCount) throws IOException {
                super.write(source, byteCount);
                bytesWritten += byteCount;

                if (totalLength == 0) {
                    totalLength = contentLength();
                }

                // 在主线程回调进度
                Observable.just(bytesWritten)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long written) {
                                listener.onProgress(bytesWritten, totalLength);
                            }
                        });
            }
        };
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        this.sink = Okio.buffer(wrapSink(sink));
        delegate.writeTo(this.sink);//写入
        this.sink.flush();//必须调用flush，否则最后一部分数据可能不会被写入
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }
}
