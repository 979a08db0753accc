/*
 * Starts the platform speech recognizer and passes the top transcription to the page's sttResult
 * JavaScript function in the subclass's webView.
 */
package common;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.ArrayList;

public abstract class SttActivity extends Activity {
    protected static final int REQUEST_STT = 301;

    protected WebView webView;

    public void startStt() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        startActivityForResult(intent, REQUEST_STT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled recognition and missing data. Subclasses must
        // call super so that this check still runs.
        if (requestCode != REQUEST_STT || resultCode != RESULT_OK || data == null) return;
        ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (results != null && !results.isEmpty()) {
            // quote escapes the text, so quotes or newlines in the speech cannot break the script.
            webView.loadUrl("javascript:sttResult(" + JSONObject.quote(results.get(0)) + ")");
        }
    }
}
