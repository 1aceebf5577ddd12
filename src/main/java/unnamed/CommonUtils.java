/*
 * Static helpers with no shared state, each wrapping one platform or ZXing call, and turning that
 * call's failure into an empty or null result where it catches one.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Patterns;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * Text and small platform helpers: the version line, QR bitmaps, links in push texts.
 */
public class CommonUtils {
    public static String getVersionText(Context context) {
        try {
            // Prefixes versionName with "v"; any failure gives an empty string.
            return "v" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The QR code of text as a 512-pixel square bitmap, or null when it cannot be encoded.
     */
    public static Bitmap toBitmap(String text) {
        try {
            // Longer text gives denser modules inside the same 512-pixel square.
            return new BarcodeEncoder().encodeBitmap(text, BarcodeFormat.QR_CODE, 512, 512);
        } catch (Exception e) {
            DebugLog.logInfo("QR 생성 실패 : " + e.getMessage());
            return null;
        }
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-activity context, such as a service or the application, start the
        // viewer; with no app for the URL, startActivity throws ActivityNotFoundException, which
        // is not caught here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The web addresses in text, in order; none for null text.
     */
    public static String[] extractUrls(String text) {
        ArrayList<String> urls = new ArrayList<>();
        if (text != null) {
            // Patterns.WEB_URL also matches bare host names without a scheme, so a result may lack
            // a scheme prefix.
            Matcher matcher = Patterns.WEB_URL.matcher(text);
            while (matcher.find()) urls.add(matcher.group());
        }
        return urls.toArray(new String[0]);
    }

    public static BluetoothLeAdvertiser getAdvertiser(BluetoothAdapter adapter) {
        // Null for a null adapter; the adapter itself also returns null when Bluetooth is off or
        // LE advertising is unavailable.
        return adapter == null ? null : adapter.getBluetoothLeAdvertiser();
    }
}
