/*
 * Produces the device identifiers that analytics attaches to each event. getAllIds gathers them
 * into one shared JSON object. The set holds a persisted device UUID built from system ids, a
 * persisted random install id, an in-memory random session id, the raw Android id and build
 * serial, the advertising id and the instance id. The generated ids share one format: 32
 * characters split 8-4-4-4-12 by dashes. The activity is kept in a static field that
 * getDeviceIdManager and most lookups depend on.
 */
package com.zaltetix.megastarmillionaire.deviceid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.iid.InstanceID;
import com.zaltetix.megastarmillionaire.JSONHelper;
import com.zaltetix.megastarmillionaire.MainActivity;
import com.zaltetix.megastarmillionaire.utils.MSMUtils;

import java.util.UUID;

import org.json.JSONObject;

public class MSMUniqueDeviceId {
    public static final String TAG = "MSMUniqueDeviceId";

    /**
     * Static and replaced by each constructor call, so every instance uses the latest activity.
     */
    private static MainActivity cordovaActivity = null;


    public static final String KEY_ID_UUID = "uuid_native";
    public static final String KEY_ID_INSTALL = "install_id";
    public static final String KEY_ID_SESSION = "session_id";
    public static final String KEY_ID_ANDROID = "android_id";
    public static final String KEY_ID_BUILD_SERIAL = "build_serial_id";
    public static final String KEY_ID_ADVERTISING = "advertising_id";
    public static final String KEY_ID_INSTANCE = "instance_id";

    /**
     * Kept only in memory, so each process gets a new session id, unlike the persisted uuid and
     * install id.
     */
    private static String sessionId = null;
    /**
     * One object is shared by all instances and reused across calls.
     */
    private static JSONObject idMapping = null;

    public static MSMUniqueDeviceId getDeviceIdManager() {
        return cordovaActivity == null ? null : cordovaActivity.getDeviceIdManager();
    }

    public MSMUniqueDeviceId(MainActivity activity) {
        cordovaActivity = activity;
    }


    /**
     * Takes 32 hex digits from a random UUID and puts the dashes back in 8-4-4-4-12 groups. Each
     * call replaces the current session id.
     */
    public void generateSessionId() {
        UUID generatedUUID = UUID.randomUUID();
        sessionId = generatedUUID.toString().replace("-", "");

        if (sessionId.length()>32) {
            sessionId = sessionId.substring(0, 32);
        }

        sessionId = sessionId.replaceAll(
                "(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"
        );
    }

    /**
     * Refreshes every key of the shared object on each call and returns that same object, so
     * earlier callers also see later updates.
     */
    public JSONObject getAllIds() {
        if (idMapping == null) {
            idMapping = new JSONObject();
        }

        JSONHelper.put(idMapping, KEY_ID_UUID,               getUUID());
        JSONHelper.put(idMapping, KEY_ID_INSTALL,            getInstallId());
        JSONHelper.put(idMapping, KEY_ID_SESSION,            getSessionId());
        JSONHelper.put(idMapping, KEY_ID_ANDROID,            getAndroidId());
        JSONHelper.put(idMapping, KEY_ID_BUILD_SERIAL,       getBuildSerialId());
        JSONHelper.put(idMapping, KEY_ID_ADVERTISING,        getAdvertisingId());
        JSONHelper.put(idMapping, KEY_ID_INSTANCE,           getInstanceId());

        return idMapping;
    }

    public String getUUID() {
        String uuid = null;
        try {

            Context context = cordovaActivity.getApplicationContext();


            uuid = MSMUtils.LoadFromPreferences(KEY_ID_UUID);


            // A stored value of 32 or more characters is reused. The saved dashed form has 36, so
            // after the first save this branch is skipped.
            if ((uuid == null) || (uuid.equals("")) || (uuid.length() < 32)) {
                //if none, generate them

                String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                String buildSerial = Build.SERIAL;


                //Many first-gen Android devices have a broken ANDROID_ID implementation, and often return a
                //constant value of 9774d56d682e549c. On these broken devices, ANDROID_ID is not a good choice for device ID generation.

                if (("9774d56d682e549c".equals(androidID)) || (androidID == null)) {
                    androidID = "";
                }

                if (buildSerial == null) {
                    buildSerial = "";
                }

                // Example: a 16-character id and an 8-character serial give 24 characters. That is
                // under 32, so 32 random hex digits are appended, and the first 32 of the
                // resulting 56 are kept.
                uuid = androidID + buildSerial;

                Log.d(TAG, "DEVICE uuid A:" + uuid);

                if ((uuid.equals("")) || (uuid.length() < 32)) {
                    UUID generatedUUID = UUID.randomUUID();
                    String temp = generatedUUID.toString().replace("-", "");
                    uuid += temp;
                }

                // Left-pads with '0' up to 32 characters when shorter, then keeps only the first
                // 32.
                uuid = String.format("%32s", uuid).replace(' ', '0');
                uuid = uuid.substring(0, 32);

                // \w matches only letters, digits and underscore. If the 32 characters contain
                // anything else, the pattern finds no match and the id is saved without dashes.
                uuid = uuid.replaceAll(
                        "(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"
                );

                MSMUtils.SaveToPreferences(KEY_ID_UUID, uuid);
            }
        }
        catch (Exception ex) {
            //do nothing
        }

        // Any exception leaves the value that was loaded or built so far, which may be null or
        // shorter than 32.
        return uuid;
    }

    public String getInstallId() {
        String installId = null;
        try {


            installId = MSMUtils.LoadFromPreferences(KEY_ID_INSTALL);


            // Same reuse rule as the uuid, but a new value here is purely random and never comes
            // from system ids.
            if ((installId == null) || (installId.equals("")) || (installId.length() < 32)) {
                //if none, generate them


                UUID generatedUUID = UUID.randomUUID();
                String temp = generatedUUID.toString().replace("-", "");
                installId = temp;

                if (installId.length()>32) {
                    installId = installId.substring(0, 32);
                }

                installId = installId.replaceAll(
                        "(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"
                );

                MSMUtils.SaveToPreferences(KEY_ID_INSTALL, installId);
            }
        }
        catch (Exception ex) {
            //do nothing
        }

        return installId;
    }

    /**
     * Created on first use and then kept for the life of the process unless generateSessionId is
     * called again.
     */
    public String getSessionId() {
        if (sessionId == null) {
            generateSessionId();
        }
        return sessionId;
    }

    public String getAndroidId() {
        String androidId = null;
        try {

            Context context = cordovaActivity.getApplicationContext();
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // That particular value is reported as null, as is any failure to read the setting.
            if ("9774d56d682e549c".equals(androidId)){
                androidId = null;
            }
        }
        catch (Exception ex) {
            //do nothing
        }

        return androidId;
    }

    public String getBuildSerialId() {

        // Returned as the system reports it, with no fallback.
        String buildSerial = Build.SERIAL;

        return buildSerial;
    }

    public String getAdvertisingId() {

        AdvertisingIdClient.Info idInfo = null;
        try {
            // This lookup blocks, so it belongs off the main thread; sendAnalytics reaches it from
            // its worker thread.
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(cordovaActivity.getApplicationContext());

        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String advertisingId = null;
        try {
            // If the lookup failed, idInfo is null and the resulting exception is caught, so null
            // is returned.
            advertisingId = idInfo.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return advertisingId;
    }

    public String getInstanceId() {

        // There is no exception handling here, so a failure propagates to getAllIds and from there
        // to the sending thread.
        String instanceId = InstanceID.getInstance(cordovaActivity.getApplicationContext()).getId();

        return instanceId;
    }
}
