/*
 * A Cordova plugin that, for the "echo" action, looks up the key given as the first argument in
 * the app's default shared preferences and sends the stored string back through the callback.
 * Every other action returns false without using the callback.
 */
package org.apache.cordova.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class GetValue extends CordovaPlugin {

    /**
     * Returns true once the callback has been answered, whether with the value, the empty-value
     * error or an exception message.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = false;
         System.out.println("=================here========================");
        String value ="";
        if (action.equals("echo")) {
            // This read sits outside the try, so a missing or unreadable first argument throws
            // JSONException out of execute instead of reaching callbackContext.error.
            String key = args.getString(0);
             try {
            Context context =  cordova.getActivity().getApplicationContext();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
           
            // A missing key gives "", which echo reports as an error; any failure here, such as a
            // non-string stored value, is reported with its cause.
            value = preferences.getString(key,"");
            // This check only gates debug printing.
            if(!value.equalsIgnoreCase(null) && !value.equalsIgnoreCase("")){
                 System.out.println("=================getValue========================");
                 System.out.println(value);
                 System.out.println("=================getValue========================");
            }
        }catch (Exception e) {
                callbackContext.error(e.getMessage());
                return true;
            }
            System.out.println("=================GetValue========================");
            System.out.println(key);
            System.out.println(value);
            System.out.println("=================GetValue========================");
            
            echo(value,callbackContext);
            result = true;
        }
        return result;
    }

    /**
     * Sends success only for a non-null, non-empty message; otherwise it sends a fixed error text.
     */
    private void echo(String message, CallbackContext callbackContext) {
        if (message != null && message.length() > 0) {
            callbackContext.success(message);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }
}
