/*
 * Holds app-wide static state (course ids, the current activity, the pro and customer flags,
 * cached strings and the active discount coupon) and a set of static helpers that other screens
 * call. At startup, onCreate loads is_customer from the "user" SharedPreferences. That same store
 * is read and written by the coupon, referral, e-mail and logging helpers. The crypto helpers wrap
 * AES/CBC/PKCS5Padding with a 16-byte key made from a salt string, and the network helpers send
 * Volley GET requests through RequestQueueSingleton and one Retrofit call through RetroClient.
 * Coupons take two calls in order: set_discount_coupon decides and stores current_coupon, and
 * show_discount_popup then displays it with a live countdown.
 */
package activities;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cafinal.app.R;

import gallatia.in.cafoundationflashcards.CaLib;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonObject;

import db.CourseDatabaseHelper;

import fragments.FooterAd;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import models.DiscountCoupon;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MyApplication extends Application {

                public static final String DOWNLOAD_FOLDER = "CA Final Downloads";
    public static int ONLINE_EXAM_ID = 3;
                public static int hin_course_id , eng_course_id;
                /**
                 * Shared reference to an activity. The popup's close button checks whether it is a
                 * WebActivity, and NoInternetErrorListener uses it as the context for the request
                 * queue.
                 */
                public static Activity act;
                public static int CURRENT_COURSE;
                public static String course_name = "";
                public static int is_pro = 0;
                /**
                 * Loaded from the "is_customer" key in onCreate, with 0 as the default when the
                 * key is absent.
                 */
                public static int is_customer = 0;
                public static String lang = "" , CURRENT_LANG = "";
                public static boolean is_downloaded = false;
                static public String reviews = null;
                public static int MAX_DURATION = 120;
                public static String banners = null;
                public static String sales = null;
                public static String types_stored = null;
                /**
                 * Set only by set_discount_coupon and null when no coupon is active;
                 * show_discount_popup returns at once while it is null.
                 */
                public static DiscountCoupon current_coupon = null;

                /**
                 * Every coupon expiry string in preferences is written and parsed with this one
                 * instance. "hh" is a 12-hour clock that needs the "a" AM/PM marker to round-trip,
                 * so changing the pattern leaves stored dates unparseable, and those parse
                 * failures are swallowed by the catch blocks below.
                 */
                public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");

                public static String rate_msg = "This App has put all great study material right here at one place for you so that you can have a great time preparing. Is this effort worth 5 stars?";

                /**
                 * Builds only the path string "<filesDir>/my_courses" in app-private storage; it
                 * does not create the directory.
                 */
                public static String get_courses_folder(Context con){
                    return con.getFilesDir() + "/my_courses";
                }

                @Override
                public void onCreate() {
                    super.onCreate();

                    // Only is_customer is restored here; the other static fields keep their
                    // initial values until other code sets them.
                    SharedPreferences app = getApplicationContext().getSharedPreferences("user", MODE_PRIVATE);
                    is_customer = app.getInt("is_customer", 0);

                }

                /**
                 * Blocking HTTP GET that streams the response body into localFile. On Android it
                 * must run off the main thread.
                 */
                public static void download_file(Context ctx, String download_url,String localFile) throws IOException {
                    try {
                        URL url = new URL(download_url);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("GET");
                        urlConnection.connect();

                        FileOutputStream fileOutputStream = new FileOutputStream(localFile);
                        InputStream inputStream = urlConnection.getInputStream();
                        byte[] buffer = new byte[1024];
                        int byteCount = 0;
                        // read returns -1 at end of stream. Only byteCount bytes are written
                        // because the last chunk can be short; for example, a 2500-byte body
                        // arrives as 1024, 1024 and 452 bytes.
                        while ((byteCount = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, byteCount);
                        }
                        fileOutputStream.close();
                        inputStream.close();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        // The try block can throw only IOException or unchecked exceptions, so
                        // Java's precise rethrow lets this caught Exception pass the throws
                        // IOException clause after the stack trace is printed.
                        throw e;
                    }

                }

                /**
                 * Shows the user's personal discount code in blank_view. When no code is stored
                 * yet, it creates one that is valid for 24 hours from now and saves it.
                 */
                public static void check_coupon(Context ctx,View blank_view){
                    SharedPreferences app = ctx.getSharedPreferences("user", 0);
                    String discount_code = app.getString("discount_code",null);
                    if(discount_code != null){
                        String valid_till = app.getString("coupon_valid",null);
                        try{
                            // The expiry is stored as a string of epoch milliseconds. A missing or
                            // malformed value makes parseLong throw, and the empty catch then
                            // leaves the view unchanged.
                            long l_valid_till = Long.parseLong(valid_till);
                            // After expiry the whole coupon container is hidden; before it, the
                            // stored code is displayed.
                            if(System.currentTimeMillis() > l_valid_till){
                                LinearLayout code_container = (LinearLayout)blank_view.findViewById(R.id.coupon_container);
                                code_container.setVisibility(View.GONE);
                            }else{
                                TextView tv = (TextView)blank_view.findViewById(R.id.discount_code);
                                tv.setText( app.getString("discount_code","APPUSER"));
                            }
                        }catch (Exception e){

                        }
                    }else{
                        SharedPreferences.Editor edit = app.edit();
                        String email = app.getString("email","na");
                        // The code is "APP" plus the first four characters of the e-mail,
                        // upper-cased, or fewer if the e-mail is shorter. For example, "abcdef@x"
                        // gives "APPABCD", and the default "na" gives "APPNA".
                        String coup = "APP"+email.substring(0,Math.min(4,email.length())).toUpperCase();
                        edit.putString("discount_code",coup);
                        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in an int before
                        // it is added to the long timestamp.
                        edit.putString("coupon_valid",(System.currentTimeMillis() + 24 * 60 *60 *1000) +"");
                        // commit writes synchronously, so the read on the next lines already sees
                        // the new code.
                        edit.commit();

                        TextView tv = (TextView)blank_view.findViewById(R.id.discount_code);
                        tv.setText( app.getString("discount_code",coup));
                    }
                }

                /**
                 * Uses the 16 key bytes from getKeyBytes as both the AES key and the IV, so a
                 * given message and salt always produce the same text. rand_decrypt needs the same
                 * salt to reverse it.
                 */
                public static String rand_encrypt(String message , String salt) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
                    byte[] bytes = message.getBytes("UTF-8");
                    byte[] keyBytes = getKeyBytes(salt);
                    byte[] encrypted = encrypt(bytes, keyBytes, keyBytes);
                    // Base64.DEFAULT wraps long output with line breaks and ends with a newline;
                    // decoding with DEFAULT accepts that form.
                    String txt = Base64.encodeToString(encrypted, Base64.DEFAULT);
                    return txt;
                }

                /**
                 * ctx must be an AppCompatActivity or the cast throws ClassCastException.
                 * DialogFragment.show(ft, tag) adds the FooterAd under the tag "FullScreenDialog"
                 * and commits the transaction.
                 */
                public static void show_ad_dialog(Context ctx){
                    FooterAd fs = new FooterAd();
                    FragmentManager fm = ((AppCompatActivity)ctx).getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    fs.show(ft, "FullScreenDialog");
                }

                /**
                 * Reverses rand_encrypt. With the wrong salt, the padding check in decrypt usually
                 * fails with BadPaddingException, which the GeneralSecurityException clause
                 * covers.
                 */
                public static String rand_decrypt(String decrypt_msg , String salt) throws GeneralSecurityException, IOException {
                    byte[] bytes = Base64.decode(decrypt_msg, Base64.DEFAULT);
                    byte[] keyBytes = getKeyBytes(salt);
                    byte[] decrypted = decrypt(bytes, keyBytes, keyBytes);
                    String txt = new String(decrypted, "UTF-8");
                    return txt;
                }

    /**
     * Takes the key from the salt string returned by CaLib.loadm(). The output is Base64 of the
     * 16-byte IV followed by the ciphertext; for example, a 5-byte message pads to one 16-byte
     * block, giving 32 bytes, or 44 Base64 characters.
     */
    public static String encrypt(String message) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        CaLib caLib = new CaLib();
        byte[] bytes = message.getBytes("UTF-8");
        String salt = caLib.loadm();
        byte[] keyBytes = getKeyBytes(salt);
        // A fresh random IV for each message, sent in front of the ciphertext
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] encrypted = encrypt(bytes, keyBytes, iv);
        // copyOf creates the combined array with the IV at the front and zeros behind it, and
        // arraycopy then fills that tail with the ciphertext.
        byte[] ivAndEncrypted = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, ivAndEncrypted, iv.length, encrypted.length);
        String txt = Base64.encodeToString(ivAndEncrypted, Base64.DEFAULT);
        return txt;
    }

    /**
     * The decoded bytes must start with the 16-byte IV written by encrypt(String). Input shorter
     * than 16 bytes makes copyOfRange throw IllegalArgumentException, and a tampered or mismatched
     * body fails the padding check.
     */
    public static String decrypt(String decrypt_msg) throws GeneralSecurityException, IOException {
        CaLib caLib = new CaLib();
        byte[] bytes = Base64.decode(decrypt_msg, Base64.DEFAULT);
        String salt = caLib.loadm();
        byte[] keyBytes = getKeyBytes(salt);
        byte[] decrypted = decrypt(Arrays.copyOfRange(bytes, 16, bytes.length), keyBytes, Arrays.copyOf(bytes, 16));
        String txt = new String(decrypted, "UTF-8");
        return txt;
    }


    /**
     * getKeyBytes always gives a 16-byte secret, so this is AES-128, and the IV must also be 16
     * bytes. PKCS5 padding always adds 1 to 16 bytes, so a 16-byte input becomes 32 bytes. A new
     * Cipher on each call means calls share no state.
     */
    public static byte[] encrypt(byte[] clear, byte[] secret, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec keySpec = new SecretKeySpec(secret, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    /**
     * Needs the exact key and IV used for encryption; a mismatch usually surfaces as
     * BadPaddingException from doFinal.
     */
    public static byte[] decrypt(byte[] encrypted, byte[] secret, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec keySpec = new SecretKeySpec(secret, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    // Copies the key's UTF-8 bytes into a 16-byte buffer, truncating or zero-padding
    private static byte[] getKeyBytes(String key) throws UnsupportedEncodingException {
        // For example, "abc" fills bytes 0 to 2 and leaves 13 zero bytes, and a 20-byte key keeps
        // only its first 16 bytes. The cut is made by bytes, so a multi-byte UTF-8 character can
        // be split.
        byte[] keyBytes= new byte[16];
        byte[] parameterKeyBytes= key.getBytes("UTF-8");
        System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
        return keyBytes;
    }

                /**
                 * Returns the platform ANDROID_ID. Only if that lookup throws does it fall back to
                 * the hardware serial from Build.
                 */
                public static String get_installation_id(Context ctx) {
                    try {
                        return Settings.Secure.getString(ctx.getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                    }catch (Exception e){
                        String serial = Build.SERIAL;
                        return serial;
                    }

                }

                /**
                 * Single shared request slot that NoInternetErrorListener reads and re-queues on
                 * error.
                 */
                static JsonObjectRequest jsonObjectRequest;

                private static Boolean isNetworkAvailable(Context con) {
                    ConnectivityManager connectivityManager
                            = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    // A network that is still connecting counts as available.
                    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
                }

                /**
                 * Returns true with no check, so hasActiveInternetConnection gives the same answer
                 * as isNetworkAvailable.
                 */
                public static Boolean isOnline() {
                    return true;
                }

                public static String getEmail(Context con){
                    SharedPreferences app = con.getSharedPreferences("user", MODE_PRIVATE);
                    // Returns "" when no e-mail is stored, whereas the network helpers below use
                    // "na" as their default.
                    return app.getString("email","");
                }

                public static boolean hasActiveInternetConnection(Context context) {
                    if (isNetworkAvailable(context)) {
                        if(isOnline()){
                            return true;
                        }
                        return isOnline();
                    } else {
                        return false;
                    }
                }

                private static CourseDatabaseHelper instance;

                /**
                 * Lazily creates one shared helper. synchronized keeps two first callers from each
                 * building one, and only the first caller's ctx reaches the constructor; later ctx
                 * arguments are ignored.
                 */
                public static synchronized CourseDatabaseHelper getHelper(Context ctx) {
                    if (instance == null)
                        instance = new CourseDatabaseHelper(ctx);

                    return instance;
                }

                /**
                 * Shows a popup that cannot be dismissed with Back or by tapping outside, so the
                 * close button is the only way out. The popup shows the coupon text and code and a
                 * countdown to the expiry.
                 */
                public static void show_discount_popup(Context ctx){
                    if(current_coupon == null)
                        return ;
                    final Dialog dialog = new Dialog(ctx,R.style.MyAlertDialogTheme);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.offer_popup);

                    Button buy_now = (Button) dialog.findViewById(R.id.buy_btn);

                    TextView offer_description = (TextView) dialog.findViewById(R.id.offer_description);
                    TextView coupon_code = (TextView) dialog.findViewById(R.id.coupon_code);
                    final TextView offer_expiry = (TextView) dialog.findViewById(R.id.offer_expiry);

                    Date val = current_coupon.getExpiry();
                    Date current_time = new Date();
                    Log.d("TRACER TIME ",current_time + " -- " + val);

                    // The timer runs until expiry plus one second and ticks every second. For
                    // example, an expiry 90 minutes away gives 5,401,000 ms. If the expiry passed
                    // more than a second ago, the duration is not positive and
                    // CountDownTimer.start calls onFinish at once.
                    final CountDownTimer ct = new CountDownTimer(val.getTime() - current_time.getTime() +1000,1000) {
                        @Override
                        public void onTick(long l) {
                            // For example, l = 3,725,000 gives 3725 seconds, which is 1 hour,
                            // (3725 - 3600) / 60 = 2 minutes and 3725 - 3600 - 120 = 5 seconds,
                            // shown as "01:02:05". Hours are not capped, so 30 hours shows as
                            // "30".
                            int seconds = (int) (l / 1000);
                            int hours = seconds / 3600;
                            int minutes = (seconds - hours * 60*60) / 60;
                            int seconds2 = seconds - hours * 60*60 - minutes * 60;

                            // The text update is posted with zero delay to the looper of the
                            // thread running the tick.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    offer_expiry.setText("OFFER EXPIRES IN - " + String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds2));
                                }
                            }, 0);

                        }

                        @Override
                        public void onFinish() {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    offer_expiry.setText("OFFER EXPIRED");
                                }
                            }, 0);
                            offer_expiry.setText("Offer Expired!");
                        }
                    };
                    ct.start();

                    offer_description.setText("You have got special discount. \nUse coupon code below and get\n FLAT "+current_coupon.getPercentage()+"% OFF");
                    coupon_code.setText(current_coupon.getCoupon_code());

                    ImageButton close_btn = (ImageButton) dialog.findViewById(R.id.ib_close);
                    close_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancelling before dismissing stops further ticks from writing to the
                            // closed dialog's view.
                            ct.cancel();
                            if(act instanceof WebActivity) {
                                ((WebActivity) act).animate_fab();
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }

                /**
                 * Manages two coupon stages, with keys ending in 0 and 1. When generate is false,
                 * it only reloads coupons that already exist and never creates one or sends the
                 * server notice. Stage 0 is created the first time with generate set, with
                 * defaults of 24 hours and 7 percent. Stage 1 is considered only when stage 0
                 * exists, has expired and ended at least 7 whole days ago, with defaults of 2
                 * hours and 5 percent.
                 */
                public static void set_discount_coupon(Context ctx,boolean generate){
                    SharedPreferences app = ctx.getSharedPreferences("user", 0);
                    String expiry = app.getString("coupon_expiry_date0",null);
                    if(expiry == null){
                        // With no stage-0 date and generate false, the method returns here, so
                        // stage 1 is not reached either.
                        if(!generate) return;
                        int coupon_expiry = app.getInt("coupon_expiry0",24); // in hours
                        Calendar cal = Calendar.getInstance();
                        Date now = new Date();
                        cal.setTime(now);
                        // Adding to HOUR_OF_DAY rolls over into following days; for example, 24
                        // gives the same clock time tomorrow.
                        cal.add(Calendar.HOUR_OF_DAY,coupon_expiry);

                        SharedPreferences.Editor ed = app.edit();
                        ed.putString("coupon_expiry_date0",sdf.format(cal.getTime()) + "");
                        ed.commit();
                        // The notice is sent only when the expiry date is first stored; later
                        // calls find the key and skip this branch.
                        send_communications(ctx,app.getString("coupon_code0","XXXXXX"));
                        DiscountCoupon ant_coupon = new DiscountCoupon();
                        ant_coupon.setCoupon_code(app.getString("coupon_code0","XXXXXX"));
                        ant_coupon.setExpiry(cal.getTime());
                        ant_coupon.setPercentage(app.getInt("coupon_amount0",7));
                        current_coupon = ant_coupon;
                    }else {
                        Date val = new Date();
                        try{
                            val = sdf.parse(expiry);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        Date current_time = new Date();
                        // compareTo > 0 means the current time is after the expiry, so a coupon
                        // still counts as valid at its exact expiry instant.
                        if(current_time.compareTo(val) > 0){
                            current_coupon = null;
                        }else{
                            DiscountCoupon ant_coupon = new DiscountCoupon();
                            ant_coupon.setCoupon_code(app.getString("coupon_code0","XXXXXX"));
                            Date val2 = new Date();
                            try{
                                val2 = sdf.parse(app.getString("coupon_expiry_date0",sdf.format(new Date())+""));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            ant_coupon.setExpiry(val2);
                            ant_coupon.setPercentage(app.getInt("coupon_amount0",7));
                            current_coupon = ant_coupon;
                            Log.d("TRACER  uu",current_coupon.getExpiry() + "");
                        }
                    }

                    //SECOND COUPON
                    if(current_coupon == null){
                        Date val3 = new Date();
                        try{
                            val3 = sdf.parse(expiry);
                        }catch (Exception e){}
                        Date current_time2 = new Date();
                        long diffInMs = current_time2.getTime() - val3.getTime();
                        // DAYS.convert truncates, so 6 days and 23 hours counts as 6; the value
                        // held is whole days since the first coupon expired. If the parse fails,
                        // val3 stays at the current time, the difference is 0 and stage 1 is
                        // skipped.
                        long diffInSec = TimeUnit.DAYS.convert(diffInMs,TimeUnit.MILLISECONDS);
                        if(diffInSec >= 7){
                            expiry = app.getString("coupon_expiry_date1",null);
                            if(expiry == null){
                                if(!generate) return;
                                // This value is added as hours, the same way as for stage 0.
                                int coupon_expiry = app.getInt("coupon_expiry1",2); // in hours
                                Calendar cal = Calendar.getInstance();
                                Date now = new Date();
                                cal.setTime(now);
                                cal.add(Calendar.HOUR_OF_DAY,coupon_expiry);

                                SharedPreferences.Editor ed = app.edit();
                                ed.putString("coupon_expiry_date1",sdf.format(cal.getTime()) + "");
                                // "offer_closed" is reset to "na" each time a second coupon is
                                // newly created.
                                ed.putString("offer_closed","na");
                                ed.commit();
                                send_communications(ctx,app.getString("coupon_code1","XXXXXX"));
                                DiscountCoupon ant_coupon = new DiscountCoupon();
                                ant_coupon.setCoupon_code(app.getString("coupon_code1","XXXXXX"));
                                ant_coupon.setExpiry(cal.getTime());
                                ant_coupon.setPercentage(app.getInt("coupon_amount1",5));
                                current_coupon = ant_coupon;
                            }else {
                                // If parsing fails, the stage-0 expiry is used instead. That date
                                // is at least 7 days in the past, so the check below treats the
                                // coupon as expired.
                                Date val = val3;
                                try{
                                    val = sdf.parse(expiry);
                                }catch (Exception e){

                                }
                                Date current_time = new Date();
                                if(current_time.compareTo(val) > 0){
                                    current_coupon = null;
                                }else{
                                    DiscountCoupon ant_coupon = new DiscountCoupon();
                                    ant_coupon.setCoupon_code(app.getString("coupon_code1","XXXXXX"));
                                    Date val2 = new Date();
                                    try{
                                        val2 = sdf.parse(app.getString("coupon_expiry_date1",sdf.format(new Date())+""));
                                    }catch (Exception e){
                                    }
                                    ant_coupon.setExpiry(val2);
                                    ant_coupon.setPercentage(app.getInt("coupon_amount1",5));
                                    current_coupon = ant_coupon;
                                }
                            }
                        }
                    }

                }

                public static void log_visit(Context ctx,String to_log,Date current_date){
                    // Uses a 24-hour format without zero padding; for example, 09:05:07 is sent as
                    // "9:5:7".
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd H:m:s");
                    String current_date2 = df.format(current_date);

                    String topic = "cafinal: " + to_log;
                    SharedPreferences app = ctx.getSharedPreferences("user", MODE_PRIVATE);

                    Call<JsonObject> call = RetroClient.getApiService()
                            .logVisit(app.getString("email","na"),topic,current_date2);
                    // enqueue is asynchronous, so the method returns before the server replies.
                    // The callbacks only log the outcome.
                    call.enqueue(new CallbackWithRetry<JsonObject>() {
                        @Override
                        public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                            Log.d("Tracer",response.body() + "");
                        }

                        @Override
                        public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                            // The base class's onFailure runs before the local log line.
                            // onFailedAfterRetry is reported separately once retries are used up.
                            super.onFailure(call, t);
                            Log.d("Tracer Error-",t.toString());
                        }

                        @Override
                        public void onFailedAfterRetry(Throwable t) {
                            Log.d("Retry done-",t.toString());
                        }
                    });
                }

                /**
                 * Sends the e-mail and coupon to the server as query parameters, each URL-encoded
                 * with Uri.encode. The response is only logged and errors are ignored.
                 */
                public static void send_communications(Context ctx,String coupon){
                    SharedPreferences app = ctx.getSharedPreferences("user", MODE_PRIVATE);
                    String url = "https://www.coursehub.example/send_coupon_communications.json?email="+Uri.encode(app.getString("email","na")) + "&cc="+Uri.encode(coupon);
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("Tracer"," "+response);
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                    RequestQueueSingleton.getInstance(ctx).getRequestQueue().add(jsonObjectRequest);
                }

                /**
                 * Reports the referrer at most once per stored state. It returns early when there
                 * is no referrer or when "ref_sent" is already "sent".
                 */
                public static void send_referral(Context ctx){

                    final SharedPreferences app = ctx.getSharedPreferences("user", MODE_PRIVATE);
                    String referrer = app.getString("referrer","");
                    if(referrer.equals("")) return;

                    String already_sent = app.getString("ref_sent","na");
                    if(already_sent.equals("sent")) return;

                    String url = "https://www.coursehub.example/log_referral.json?em=" + Uri.encode(app.getString("email","na")) + "&ref=" + Uri.encode(referrer);
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The sent mark is written only on a successful response, so a failed
                            // request is tried again on a later call. A logout that clears "user"
                            // resets both the mark and the referrer.
                            SharedPreferences.Editor ed = app.edit();
                            ed.putString("ref_sent","sent");
                            ed.commit();
                            Log.d("Tracer"," "+response);
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                    RequestQueueSingleton.getInstance(ctx).getRequestQueue().add(jsonObjectRequest);
                }
}
