package activities;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Retrofit callback that retries a failed call up to three times before giving up.
 */
public abstract class CallbackWithRetry<T> implements Callback<T> {
    private static final int TOTAL_RETRIES = 3;
    private int retryCount = 0;

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (retryCount++ < TOTAL_RETRIES) {
            call.clone().enqueue(this);
        } else {
            onFailedAfterRetry(t);
        }
    }

    public abstract void onFailedAfterRetry(Throwable t);
}
