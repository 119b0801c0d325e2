package io.aida.plato.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import io.aida.plato.base.LocalizedStrings;

public class LocationDialogs {
    public static void showGpsDialog(final Context context, LocalizedStrings strings) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.a(strings.getString("global.message.enable_gps"));
        builder.a(false);

        builder.b(strings.getString("global.labels.ok"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent myIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        context.startActivity(myIntent);
                    }
                });

        builder.a(strings.getString("global.labels.cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.a().show();
    }

    public static void showPermissionDialog(final Context context, LocalizedStrings strings) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.a(strings.getString("global.message.give_location_permission"));
        builder.a(false);

        builder.b(strings.getString("global.labels.ok"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                });

        builder.a(strings.getString("global.labels.cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.a().show();
    }

    public static void ensureLocation(final Context context, final LocalizedStrings strings, k.b.a.d_2 callback) {
        if ((c.g.j.a_2.a(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED)
                && (c.g.j.a_2.a(context, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED)) {
            showPermissionDialog(context, strings);
            return;
        }

        if (!k.b.a.f_2.a(context).a().b().a()) {
            showGpsDialog(context, strings);
            return;
        }


        k.b.a.f_2.c_2 locator = k.b.a.f_2.a(context).a();

        locator.a(k.b.a.k.d.b_2.d);
        locator.a();
        locator.a(callback);
    }
}
