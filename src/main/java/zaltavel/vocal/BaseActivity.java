/*
 * Shared base for the app's screens. On creation it sets the navigation bar colour and records the
 * current locale. It checks and requests the audio-recording and internet permissions. It also
 * fetches the remote song configuration. Permission outcomes land in two boolean flags:
 * checkPermissions sets them at once when a permission is already granted, and
 * onRequestPermissionsResult sets them later, also calling the subclass's init once audio
 * recording is allowed. getConfig downloads JSON on a worker thread, stores it in Config's static
 * fields, then runs the caller's OnGetConfig callback on the main thread, so callers should read
 * Config only from that callback onward.
 */
package zaltavel.vocal;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must supply init, which this class calls back after the audio permission is granted.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult matches the returned
     * code against them to decide which flag to update.
     */
    public final int PERMISSIONS_REQUEST_RECORD_AUDIO = 2000;
    public final int PERMISSIONS_REQUEST_INTERNET     = 2001;

    /**
     * True once the matching permission is known to be granted, set either directly by
     * checkPermissions or by the request result; a denied result sets it back to false.
     */
    boolean PERMISSIONS_RECORD_AUDIO = false;
    boolean PERMISSIONS_INTERNET     = false;

    /**
     * Locale of the resource configuration, captured once in onCreate.
     */
    private Locale LOCALE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // необходимо для изменения цвета стока вне приложения
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setNavigationBarColor exists only from API 21, so older devices keep the default bar
            // colour.
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        }
        // getActivity returns this, so the locale comes from this activity's own resources.
        LOCALE = getCurrentLocale(getActivity());
    }

    /**
     * Функция проверки разрешений
     */
    public void checkPermissions() {

        // Each permission is checked separately; a denied one triggers a request whose answer
        // arrives later in onRequestPermissionsResult, so the flag stays false until then.
        int recordAudioPermission = ContextCompat.checkSelfPermission(
                this, Manifest.permission.RECORD_AUDIO);
        if (recordAudioPermission == PackageManager.PERMISSION_DENIED) {
            Log.i("B_RECORD_AUDIO", "Permission denied, requesting RECORD_AUDIO permission");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_RECORD_AUDIO);
        } else if (recordAudioPermission == PackageManager.PERMISSION_GRANTED) {
            Log.i("B_RECORD_AUDIO", "Permission granted");
            PERMISSIONS_RECORD_AUDIO = true;
        } else {
            // Any other value is only logged and leaves the flag unchanged.
            Log.e("B_RECORD_AUDIO", "Permission unrecognized");
        }

        int internetPermission = ContextCompat.checkSelfPermission(
                this, Manifest.permission.INTERNET);
        if (internetPermission == PackageManager.PERMISSION_DENIED) {
            Log.i("myLogs", "Internet permission denied, requesting permission");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET}, PERMISSIONS_REQUEST_INTERNET);
        } else if (internetPermission == PackageManager.PERMISSION_GRANTED) {
            Log.i("myLogs", "Internet permission granted");
            PERMISSIONS_INTERNET = true;
        } else {
            Log.e("myLogs", "Internet permission state unrecognized.");
        }
    }

    /**
     * получение результатов приоса разрешений
     * @param requestCode - код запроса
     * @param permissions - разрешение
     * @param grantResults - результат
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_RECORD_AUDIO) {
            // An empty grantResults array counts as a denial; only the first entry is read because
            // each request asks for a single permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PERMISSIONS_RECORD_AUDIO = true;
                Log.i("RECORD_AUDIO", "Permission granted.");
                // Running init here sets the graph up once recording becomes possible, in addition
                // to any call the subclass makes itself.
                init(); // инициализация графика
            } else {
                PERMISSIONS_RECORD_AUDIO = false;
                Log.i("RECORD_AUDIO", "Permission denied.");
            }
        }

        if (requestCode == PERMISSIONS_REQUEST_INTERNET) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PERMISSIONS_INTERNET = true;
                Log.i("myLogs", "Internet permission granted.");
            } else {
                PERMISSIONS_INTERNET = false;
                Log.i("myLogs", "Internet permission denied.");
            }
        }
    }

    /**
     * http запрос на сервер
     *
     * @param url - адрес запроса
     *
     * @return - возвращает строку
     *
     * @throws IOException
     */
    private String getToServer(String url) throws IOException {
        // Blocking GET that must run off the main thread, as getConfig does; BasicResponseHandler
        // returns the body as a string and throws an IOException subtype for statuses of 300 or
        // above.
        HttpGet httpGet = new HttpGet(url);
        ResponseHandler<String> responseHandler = new BasicResponseHandler();

        // A new client is created for every call.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        return httpClient.execute(httpGet, responseHandler);
    }

    /**
     * Запрос на получение данных конфигурации
     * @param onGetConfig - класс обработки полученных данных
     */
    public void getConfig(OnGetConfig onGetConfig) {
        // Handler bound to the main looper, so the callback posted from the worker thread runs on
        // the UI thread.
        final Handler handler = new Handler(getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The locale parameter is the default locale's language display name in lower
                    // case, e.g. an English default sends locale=english; the base address comes
                    // from the system property zaltavel.vocal.configUrl when it is set.
                    String response = getToServer(System.getProperty("zaltavel.vocal.configUrl", "https://vocal-config.example") + "/api/getVocalSongsConfig?locale=" + Locale.getDefault().getDisplayLanguage().toLowerCase());
                    // A body that is not a JSON object, or a missing key below, throws
                    // JSONException.
                    JSONObject jsonObject = new JSONObject(response);

                    // Fields are assigned one by one, so a missing later key leaves earlier fields
                    // already updated while the callback is never posted.
                    Config.hint       = jsonObject.getString("hint");
                    Config.youtubeUrl = jsonObject.getString("youtubeUrl");
                    Config.songs      = jsonObject.getJSONArray("songs");
                    Config.youtubeIcon = jsonObject.getString("youtubeIcon");

                    // The callback is posted only after all four fields are stored.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onGetConfig.onGetConfig();
                        }
                    });

                } catch (IOException e) {
                    // On either failure the stack trace is printed and onGetConfig is not called,
                    // so the caller receives no call at all.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public Locale getCurrentLocale(Context context){
        Locale locale;
        // From API 24 the first entry of the locale list is taken; older versions read the single
        // locale field.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.N){
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else{
            //noinspection deprecation
            locale = context.getResources().getConfiguration().locale;
        }
        return locale;
    }

    /**
     * @return - возвращает текущую активити
     */
    public Activity getActivity() {
        return this;
    }

    //абстрактная функция инициализации
    abstract protected void init();

    //класс запроса получения данных конфигурации
    public interface OnGetConfig {
        public void onGetConfig();
    }
}
