/*
 * Reads favorites stored as serialized Java objects in an old favorites folder and hands them to
 * JavaScript as JSON through a React Native promise. getOldFavorites stores the promise and makes
 * sure write-storage permission is granted, which may happen later through a dialog and
 * onRequestPermissionsResult. findOldFavorites then locates the old folder, deserializes its index
 * of FavoriteCategoryItem objects and each post they list, and serializes the lot with Gson. The
 * stored promise is shared state: invokeSuccess or invokeError settles it and clears it, so any
 * later call does nothing. getFavoritesFolder separately resolves the current favorites directory
 * and creates it if absent.
 */
package com.talmelor.oldfavorites;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.talmelor.R;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.PermissionListener;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RNOldFavoritesModule extends ReactContextBaseJavaModule implements PermissionListener {
    /**
     * Base name of the index file; loadObject adds the ".obj" suffix.
     */
    public static final String FAVORITES_INDEX = "index_v2";
    /**
     * FAVORITES_DIR names the folder that getFavoritesFolder returns, while OLD_FAVORITES_DIR
     * names the folder searched for data to recover.
     */
    public static final String FAVORITES_DIR = "favorites2";
    public static final String OLD_FAVORITES_DIR = "favorites";

    public static final String SYSTEMPROPERTY_APPPACKAGE = "appPackage";

    public static final int ERROR_TYPE_PERMISSIONS = 1;
    public static final int ERROR_TYPE_NOT_FOUND = 2;

    /**
     * Only one pending promise is held, so a second getOldFavorites call before the first settles
     * replaces it, and the first is never settled.
     */
    protected Promise promise = null;

    public RNOldFavoritesModule(ReactApplicationContext reactContext) {
        // Publishes the package name as a JVM-wide system property, visible to any code in the
        // process once this module is built.
        super(reactContext);
        // app package name
        System.getProperties().setProperty(SYSTEMPROPERTY_APPPACKAGE, getReactApplicationContext().getPackageName());
    }

    @Override
    public Map<String, Object> getConstants() {
        // Exposed to JavaScript so it can compare the rejection message with these codes.
        final Map<String, Object> constants = new HashMap<>();
        constants.put("ERROR_TYPE_PERMISSIONS", ERROR_TYPE_PERMISSIONS);
        constants.put("ERROR_TYPE_NOT_FOUND", ERROR_TYPE_NOT_FOUND);
        return constants;
    }

    protected void invokeError(int ERRORTYPE) {
        if(promise == null){
            return;
        }
        // Rejects with code "errorType" and the numeric type as the message, e.g.
        // ERROR_TYPE_NOT_FOUND gives "2"; clearing the field keeps the promise from being settled
        // twice.
        promise.reject("errorType", String.valueOf(ERRORTYPE));
        promise = null;
    }

    protected void invokeSuccess(String favoriteJson) {
        if(promise == null){
            return;
        }

        // Resolves with a map holding isError false and the JSON string under result.
        WritableMap resultData = Arguments.createMap();
        resultData.putBoolean("isError", false);
        resultData.putString("result", favoriteJson); // Json favorites data
        promise.resolve(resultData);
        promise = null;
    }

    @ReactMethod
    public void getOldFavorites(Promise promise) {
        // Stored before the permission check because the answer may arrive later in
        // onRequestPermissionsResult, which calls findOldFavorites with no promise argument.
        this.promise = promise;
        ReactActivity activity = (ReactActivity) getCurrentActivity();
        // False means an error was already sent or a permission request is pending, and in the
        // pending case the search resumes from the permission callback.
        if(!checkAndRequestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            return;
        }
        findOldFavorites();
    }

    protected void findOldFavorites(){
        // A missing folder and an unreadable index both report ERROR_TYPE_NOT_FOUND.
        File oldFavoritesFolder = findOldFavoritesFolder();
        if(oldFavoritesFolder == null){
            invokeError(ERROR_TYPE_NOT_FOUND);
            return;
        }

        ArrayList<FavoriteCategoryItem> favoritesIndex = (ArrayList<FavoriteCategoryItem>) this.loadObject(oldFavoritesFolder.getAbsolutePath(), FAVORITES_INDEX);
        if(favoritesIndex == null){
            invokeError(ERROR_TYPE_NOT_FOUND);
            return;
        }

        // One flat map for all categories: each post goes under its own key, so a key listed in
        // several categories ends up as a single entry.
        Map<String, Serializable> data = new HashMap<String, Serializable>();
        for (int i = 0; i < favoritesIndex.size(); i++) {
            this.getFavoritesCategoryPosts(oldFavoritesFolder.getAbsolutePath(), data, favoritesIndex.get(i).contentIndex);
        }
        // Put after the posts, so it overrides any post whose key happens to be favoritesIndex.
        data.put("favoritesIndex", favoritesIndex);

        // The resulting JSON object has one member per post key, plus favoritesIndex holding the
        // array of categories.
        Gson gsonObj = new Gson();
        String jsonString = gsonObj.toJson(data);

        invokeSuccess(jsonString);
    }

    /**
     * Loads the stored posts of one favorites category into a map.
     * @param categoriesFolder - String favorites directory path
     * @param categoryPosts - Map<String, Serializable> receiving the loaded posts by key
     * @param categoriesId - ArrayList<String> keys of the posts to load
     */
    public void getFavoritesCategoryPosts(String categoriesFolder, Map<String, Serializable> categoryPosts, ArrayList<String> categoriesId) {
        // Posts that fail to load are skipped silently, so the map may hold fewer entries than
        // there are keys.
        for (int i = 0; i < categoriesId.size(); i++) {
            String postKey = categoriesId.get(i);
            Serializable postData = (Serializable) this.loadObject(categoriesFolder, postKey);
            if (postData != null) {
                categoryPosts.put(postKey, postData);
            }
        }
    }

    protected Object loadObject(String favoritesFolder, String tag){
        Object priceForTag = null;
        try {
            // The path is folder + "/" + tag + ".obj"; for example, tag index_v2 gives
            // <folder>/index_v2.obj.
            FileInputStream fileIn = new FileInputStream(favoritesFolder+"/"+tag+".obj");
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileIn);
            try {
                // Reads a single object through the class-filtering stream.
                HackedObjectInputStream in = new HackedObjectInputStream(bufferedInputStream);
                priceForTag =  in.readObject();
            }finally {
                // Closing the buffered stream also closes the file stream beneath it.
                bufferedInputStream.close();
            }
        }catch(Exception e){
            // Any failure, including a missing file or a rejected class, is logged and yields
            // null, which callers treat as absent data.
            e.printStackTrace();
        }
        return priceForTag;
    }

    protected boolean checkPermission(Context activity, String permission){
        int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);
        if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns true only when permission is already granted; every false path either rejects the
     * promise or leaves a request whose answer comes through onRequestPermissionsResult.
     */
    protected boolean checkAndRequestPermission(final ReactActivity activity, final String permission) {
        // Without a current activity, permission can be neither checked nor requested.
        if(activity == null){
            invokeError(ERROR_TYPE_PERMISSIONS);
            return false;
        }
        if (checkPermission(activity, permission)) {
            return true;

        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // Shows the rationale first: OK starts the system request, while cancelling the dialog
            // rejects with ERROR_TYPE_PERMISSIONS.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getResources().getString(R.string.permision_WriteExternalStorage))
                    .setPositiveButton(R.string.permision_ButtonOk, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            activity.requestPermissions(
                                    new String[]{permission},
                                    PERMISSION_REQUEST_CODE,
                                    RNOldFavoritesModule.this
                            );
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            invokeError(ERROR_TYPE_PERMISSIONS);
                        }
                    }).show();

        } else {
            // You can directly ask for the permission.
            // The result is delivered to this listener's onRequestPermissionsResult method
            activity.requestPermissions(
                    new String[]{permission},
                    PERMISSION_REQUEST_CODE,
                    this
            );
        }
        return false;
    }

    /**
     * Matched in onRequestPermissionsResult to tell this module's request apart from others.
     */
    public static final int PERMISSION_REQUEST_CODE = 552231;

    @Override
    public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // True only if every returned result is granted; an empty permissions array leaves it
        // true.
        boolean isPermissionsResult = true;
        for (int i = 0; i < permissions.length; i++) {
            isPermissionsResult = isPermissionsResult && grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }

        if(requestCode == PERMISSION_REQUEST_CODE){
            if(!isPermissionsResult){
                invokeError(ERROR_TYPE_PERMISSIONS);
                return false;
            }
            findOldFavorites();
            return true;
        }

        return false;
    }

    @ReactMethod
    public void getFavoritesFolder(Promise promise) {
        File favoritesDir;
        // Prefers mounted external storage, otherwise the app's internal files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            favoritesDir = getAppDir(Environment.getExternalStorageDirectory().toString(), FAVORITES_DIR);
        }else{
            favoritesDir = getAppDir(getReactApplicationContext().getFilesDir().toString(), FAVORITES_DIR);
        }
        // Created on demand before the path is handed back.
        if(!favoritesDir.exists()){
            favoritesDir.mkdirs();
        }
        promise.resolve(favoritesDir.getAbsolutePath());
    }

    protected File findOldFavoritesFolder() {
        File favoritesDir;
        // Checks external storage first, then the download cache directory, and returns null when
        // neither holds the folder.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            favoritesDir = getAppDir(Environment.getExternalStorageDirectory().toString(), OLD_FAVORITES_DIR);
            if(favoritesDir.exists()) {
                return favoritesDir;
            }
        }
        favoritesDir = getAppDir(Environment.getDownloadCacheDirectory().toString(), OLD_FAVORITES_DIR);
        if(favoritesDir.exists()) {
            return favoritesDir;
        }
        return null;
    }

    protected File getAppDir(String basePath, String favoritesDir) {
        // The app_folder resource is appended to basePath with no separator, e.g. base B, resource
        // F and dir favorites give B + F + "/favorites"; an empty dir name stops at B + F.
        String appPath = basePath + this.getReactApplicationContext().getResources().getString(R.string.app_folder);
        if(favoritesDir.length() > 0){
            appPath += "/"+favoritesDir;
        }
        return new File(appPath);
    }

    @Override
    public String getName() {
        // Name under which JavaScript reaches this module.
        return "RNFavorites";
    }

    /**
     * Object stream used for every favorites file read by loadObject.
     */
    class HackedObjectInputStream extends ObjectInputStream {

        public HackedObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        /**
         * Only the classes that favorites files hold are read: the app's own, lists and booleans.
         */
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // Each class name is checked as the stream resolves it; any other class aborts the
            // read, which loadObject turns into null.
            String name = desc.getName();
            if (!name.startsWith("com.sytatro.") && !name.startsWith("com.talmelor.")
                    && !name.equals("java.util.ArrayList") && !name.equals("java.lang.Boolean")) {
                throw new InvalidClassException(name, "Not a favorites class");
            }
            return super.resolveClass(desc);
        }

        @Override
        protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
            ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();

            // Descriptors naming the com.sytatro FavoriteCategoryItem are replaced by the
            // descriptor of this package's FavoriteCategoryItem, so those objects pass
            // resolveClass and deserialize into the local class.
            if (resultClassDescriptor.getName().equals("com.sytatro.VKGroupContent.entity.FavoriteCategoryItem")) {
                resultClassDescriptor = ObjectStreamClass.lookup(com.talmelor.oldfavorites.FavoriteCategoryItem.class);
            }

            return resultClassDescriptor;

        }
    }
}
