/*
 * Scans ticket barcodes for an organiser at one check-in location and opens the matching ticket
 * together with its logs. loadData reads the organisation and location ids from the extras, finds
 * that organisation among the repository's organisations, and builds the ticket and ticket-log
 * repositories that the later callbacks use. Each onResume checks camera permission, then loads
 * tickets and logs from local storage and starts a background sync; a sync that reports more than
 * zero logs reloads local data. After local logs load, the scanner preview is restarted and a
 * continuous decode callback is installed. That callback looks up each new code among the loaded
 * tickets and starts TMTicketActivity with the ticket and its logs as strings.
 */
package io.aida.plato.activities.ticket_master;

import com.arasthel.asyncjob.AsyncJob;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.thoughtworks.live2018.R;

import app.ui.ids.ViewIds;

import io.aida.plato.feature.ActivityInitializer;
import io.aida.plato.feature.OrganisationRepository;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.TicketLogRepository;
import io.aida.plato.feature.TicketRepository;
import io.aida.plato.content.base.OrganisationSource;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.models.App;
import io.aida.plato.models.LocationList;
import io.aida.plato.models.LogList;
import io.aida.plato.models.Ticket;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class TMOrganiserScanActivity extends TicketMasterBaseActivity {

    /**
     * Logs of the selected location keyed by ticket id; rebuilt only when a newly loaded LogList
     * differs from ticketLogs, so the map always matches ticketLogs.
     */
    private HashMap<String, LogList> ticketLogsByTicket = new HashMap<>();
    /**
     * Last code the callback handled; while null, the next decoded code is handled whatever it is.
     * pauseScanner clears it.
     */
    private String scannedCode;
    private TicketLogRepository tmTicketLogsService;
    private String selectedLocationId;
    private BeepManager captureManager;
    private App organisation;
    private TicketRepository tmTicketsService;
    private OrganisationRepository subOrganisationsService;
    /**
     * Starts empty, so a scan before the first successful local load finds no ticket and shows
     * "Ticket not found".
     */
    private LocationList tickets = new LocationList();
    private LogList ticketLogs = new LogList();
    /**
     * Created lazily on the first findCachedView call.
     */
    private HashMap<Integer, View> viewCache;

    private void setupBarcodeCallback() {
        BarcodeCallback callback = new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                String text = result.getText();
                // The same code is reported repeatedly while it stays in view; handle it once.
                if (text != null && !Objects.equals(text, TMOrganiserScanActivity.this.scannedCode)) {
                    TMOrganiserScanActivity.this.scannedCode = result.getText();
                    TMOrganiserScanActivity.this.captureManager.playBeepSoundAndVibrate();
                    String code = TMOrganiserScanActivity.this.scannedCode;
                    if (code != null) {
                        // The decoded text itself is the key passed to findById on the locally
                        // loaded tickets.
                        Ticket ticket = TMOrganiserScanActivity.this.tickets.findById(code);
                        if (ticket != null) {
                            LogList logs = TMOrganiserScanActivity.this.ticketLogsByTicket.get(ticket.getId());
                            String ticketLogsJson;
                            // A ticket with no logs at this location gets an empty array from
                            // JsonArrayBuilder instead, so the logs extra is never null.
                            if (logs != null) {
                                ticketLogsJson = logs.toString();
                            } else {
                                ticketLogsJson = (new JsonArrayBuilder()).build().toString();
                            }

                            // The ticket and its logs travel as strings, with the organisation and
                            // location ids; the extras are applied through IntentBuilder before
                            // startActivity.
                            Intent intent = new Intent(TMOrganiserScanActivity.this, TMTicketActivity.class);
                            IntentBuilder intentBuilder = new IntentBuilder(intent);
                            intentBuilder.withLevel(TMOrganiserScanActivity.this.getLevel());
                            intentBuilder.putString("organisation_id", TMOrganiserScanActivity.this.organisation.getId());
                            intentBuilder.putString("tm_ticket", ticket.toString());
                            intentBuilder.putString("tm_ticket_logs", ticketLogsJson);
                            intentBuilder.putString("location_id", TMOrganiserScanActivity.this.selectedLocationId);
                            intentBuilder.apply();
                            TMOrganiserScanActivity.this.startActivity(intent);
                        } else {
                            ToastUtil.showToast(TMOrganiserScanActivity.this, "Ticket not found");
                        }
                    } else {
                        ToastUtil.showAlertToast(TMOrganiserScanActivity.this, "Scanned null ?!?!");
                    }

                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
                // Intermediate result points are not used.
            }
        };
        // Runs again after every completed local load, each time with a new callback object.
        DecoratedBarcodeView barcodeView = (DecoratedBarcodeView) this.findCachedView(ViewIds.barcode_scanner);
        barcodeView.decodeContinuous(callback);
    }

    /**
     * Loads logs only after tickets load successfully; a failure at either step shows a toast, and
     * on that run the scanner is not restarted and no callback is installed.
     */
    private void loadLocalData() {
        this.tmTicketsService.loadLocal(new ResultCallback<LocationList>() {
            @Override
            public void onFailure(List<String> messages) {
                ToastUtil.showToast(TMOrganiserScanActivity.this, "Loading local tickets failed");
            }

            @Override
            public void onSuccess(LocationList data) {
                // Replaces the list only when it differs by equals; an equal result keeps the
                // existing object.
                if (!Objects.equals(TMOrganiserScanActivity.this.tickets, data)) {
                    TMOrganiserScanActivity.this.tickets = data;
                }

                TMOrganiserScanActivity.this.tmTicketLogsService.loadLocal(TMOrganiserScanActivity.this.selectedLocationId, new ResultCallback<LogList>() {
                    @Override
                    public void onFailure(List<String> messages) {
                        ToastUtil.showToast(TMOrganiserScanActivity.this, "Loading local ticket logs failed");
                    }

                    @Override
                    public void onSuccess(LogList data) {
                        if (!Objects.equals(TMOrganiserScanActivity.this.ticketLogs, data)) {
                            TMOrganiserScanActivity.this.ticketLogs = data;
                            // The grouped map is rebuilt only together with ticketLogs, so an
                            // equal reload keeps the old map.
                            TMOrganiserScanActivity.this.ticketLogsByTicket = TMOrganiserScanActivity.this.ticketLogs.groupByTicket();
                        }

                        // Restarting the preview also clears scannedCode, so a code handled before
                        // the reload can be handled again afterwards.
                        TMOrganiserScanActivity.this.pauseScanner();
                        TMOrganiserScanActivity.this.setupBarcodeCallback();
                    }
                });
            }
        });
    }

    /**
     * Calls resume() on the scanner view when it is found, then always clears scannedCode.
     */
    private void pauseScanner() {
        if (this.findCachedView(ViewIds.barcode_scanner) != null) {
            DecoratedBarcodeView barcodeView = (DecoratedBarcodeView) this.findCachedView(ViewIds.barcode_scanner);
            barcodeView.resume();
        }

        this.scannedCode = null;
    }

    /**
     * Calls pause() on the scanner view when it is found; onPause runs this before the superclass
     * call.
     */
    private void resumeScanner() {
        if (this.findCachedView(ViewIds.barcode_scanner) != null) {
            DecoratedBarcodeView barcodeView = (DecoratedBarcodeView) this.findCachedView(ViewIds.barcode_scanner);
            barcodeView.pause();
        }

    }

    /**
     * Runs tmTicketLogsService.sync() in the background and receives its Integer count in
     * doWhenFinished.
     */
    private void syncTicketLogs() {
        AsyncJob.AsyncJobBuilder task = new AsyncJob.AsyncJobBuilder<>();
        task.doInBackground(new AsyncJob.AsyncAction<Integer>() {
            @Override
            public final Integer doAsync() {
                return TMOrganiserScanActivity.this.tmTicketLogsService.sync();
            }
        });
        task.doWhenFinished(new AsyncJob.AsyncResultAction<Object>() {
            @Override
            public final void onResult(Object result) {
                // Only a positive count acts: with 3, local data reloads and "3 Ticket Logs
                // synced" is shown; null or 0 does nothing.
                if (result != null && ((Integer) result).intValue() > 0) {
                    TMOrganiserScanActivity.this.loadLocalData();
                    ToastUtil.showLongToast(TMOrganiserScanActivity.this, result + " Ticket Logs synced");
                }

            }
        });
        task.create().start();
    }

    @Override
    protected void onPause() {
        this.resumeScanner();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing loads until camera permission is granted. Every resume, including the return
        // from TMTicketActivity, reloads local data and starts a sync, and the two run
        // independently.
        Dexter.withActivity(this).withPermission("android.permission.CAMERA").withListener(new BasePermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                TMOrganiserScanActivity.this.loadLocalData();
                TMOrganiserScanActivity.this.syncTicketLogs();
            }
        }).check();
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void loadData() {
        // The layout is set first, because every findCachedView lookup depends on it.
        this.setContentView(R.layout.tm_organiser_scan);
        new ActivityInitializer(this, this.getLevel());
        this.captureManager = new BeepManager(this);
        Bundle extras = this.getExtras();
        String organisationId = extras.getString("organisation_id");
        // A missing organisation_id or location_id extra stops loading with a
        // NullPointerException.
        if (organisationId == null) {
            throw new NullPointerException();
        }

        extras = this.getExtras();
        String locationId = extras.getString("location_id");
        if (locationId == null) {
            throw new NullPointerException();
        }

        this.selectedLocationId = locationId;
        new ActivityInitializer(this, this.getLevel());
        this.subOrganisationsService = new OrganisationRepository(this, this.getLevel().getKey(), this.getLevel());
        OrganisationSource organisationSource = this.subOrganisationsService;

        // Linear search for the first organisation whose id equals organisationId; found is null
        // when none matches.
        Iterator iterator = organisationSource.getOrganisations().iterator();

        Object found;
        while (true) {
            if (iterator.hasNext()) {
                Object element = iterator.next();
                App it = (App) element;
                if (!Objects.equals(it.getId(), organisationId)) {
                    continue;
                }

                found = element;
                break;
            }

            found = null;
            break;
        }

        // No match throws, so organisation is non-null for the repositories and for the scan
        // callback that reads its id.
        if (found == null) {
            throw new NullPointerException();
        }

        this.organisation = (App) found;
        // Both repositories are bound to the found organisation; loadLocalData and syncTicketLogs
        // use them.
        this.tmTicketsService = new TicketRepository(this.organisation, this, this.getLevel());
        this.tmTicketLogsService = new TicketLogRepository(this.organisation, this, this.getLevel());
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    // Looks up each view once and keeps it by id.
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view;
        View cached = this.viewCache.get(id);
        // A null entry, including one stored when findViewById found nothing, leads to a fresh
        // lookup on each call.
        if (cached == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        } else {
            view = cached;
        }

        return view;
    }
}
