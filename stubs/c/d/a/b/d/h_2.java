// Stand-in for Google Play services Tasks (not served; minified as c.d.a.b.d.h_2 = Task): a task that
// is already complete, with a result or an exception. b() adds a completion listener, which is
// called on the main looper. m() isSuccessful, h() the exception, i() the result.
package c.d.a.b.d;

import android.os.Handler;
import android.os.Looper;

public class h_2<T> {
    private final T result;
    private final Exception exception;

    private h_2(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> h_2<T> forResult(T result) {
        return new h_2<>(result, null);
    }

    public static <T> h_2<T> forException(Exception e) {
        return new h_2<>(null, e);
    }

    public boolean m() {
        return exception == null;
    }

    public Exception h() {
        return exception;
    }

    public T i() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public h_2<T> b(final c_2<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(h_2.this);
            }
        });
        return this;
    }
}
