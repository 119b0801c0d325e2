/*
 * Gets a single location fix for a caller, first sending the user to system settings when the app
 * lacks location permission or location services are off. ensureLocation checks permission, then
 * services, and starts SmartLocation only when both pass. Otherwise it shows the matching dialog
 * and returns without calling the callback. Both dialogs use localized strings and can't be
 * dismissed by pressing back or touching outside. OK opens the relevant settings screen and Cancel
 * just closes the dialog.
 */
package io.aida.plato.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationParams;

import io.aida.plato.base.LocalizedStrings;

public class LocationDialogs {
    public static void showGpsDialog(final Context context, LocalizedStrings strings) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(strings.getString("global.message.enable_gps"));
        builder.setCancelable(false);

        builder.setPositiveButton(strings.getString("global.labels.ok"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the system screen for location sources, where location services
                        // can be switched on.
                        Intent myIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        context.startActivity(myIntent);
                    }
                });

        builder.setNegativeButton(strings.getString("global.labels.cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }

    public static void showPermissionDialog(final Context context, LocalizedStrings strings) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(strings.getString("global.message.give_location_permission"));
        builder.setCancelable(false);

        builder.setPositiveButton(strings.getString("global.labels.ok"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        // The package URI points at this app's own details page in system
                        // settings, where its permissions can be granted.
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                });

        builder.setNegativeButton(strings.getString("global.labels.cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }

    public static void ensureLocation(final Context context, final LocalizedStrings strings, OnLocationUpdatedListener callback) {
        // The permission dialog appears only when both fine and coarse location are denied; if
        // either one is granted, the request continues.
        if ((ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED)) {
            showPermissionDialog(context, strings);
            return;
        }

        if (!SmartLocation.with(context).location().state().locationServicesEnabled()) {
            showGpsDialog(context, strings);
            return;
        }


        SmartLocation.LocationControl locator = SmartLocation.with(context).location();

        locator.config(LocationParams.NAVIGATION);
        // oneFix asks SmartLocation for a single location instead of continuous updates.
        locator.oneFix();
        locator.start(callback);
    }
}
