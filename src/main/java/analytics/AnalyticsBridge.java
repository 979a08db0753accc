package analytics;

import android.content.Context;

/**
 * Holds only the Context passed to its constructor.
 */
public class AnalyticsBridge {
    private final Context context;

    public AnalyticsBridge(Context context) {
        this.context = context;
    }
}
