/*
 * Scans barcodes with the camera and turns a scanned code into a new contact. Once the camera
 * permission is granted, continuous decoding hands each new code to ContactFeature.findUserByCode,
 * and a loading container is shown while the lookup runs. A found user who is not yet stored opens
 * AddContactModalActivity with a draft contact. A stored user or a failed lookup shows a localized
 * toast instead. The code held in scannedText blocks repeat handling of the same code until a
 * 3-second reset, and the scanner is paused and resumed with the fragment's lifecycle through a
 * view cache that is cleared when the view is destroyed.
 */
package io.aida.plato.activities.my_contacts;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.thoughtworks.live2018.R;

import com.google.zxing.ResultPoint;

import app.ui.ids.ViewIds;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ui.Localizer;
import io.aida.plato.feature.Callback;
import io.aida.plato.feature.ContactFeature;
import io.aida.plato.models.CategorizedItem;
import io.aida.plato.models.User;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class ContactScanFragment extends BaseFragment {

    /**
     * Read from the "feature_id" argument in onCreate, passed to ContactFeature and forwarded to
     * AddContactModalActivity as an extra.
     */
    private String featureId;
    /**
     * The code being handled, and any decode result equal to it is ignored. It starts null and is
     * set back to an empty string 3 seconds after each lookup ends, so the same code can then be
     * handled again.
     */
    private String scannedText;
    /**
     * Plays the beep and vibration when a new code is accepted.
     */
    private com.google.zxing.client.android.BeepManager inactivityTimer;
    /**
     * Looks up users by scanned code and checks whether a user is already stored as a contact of
     * this feature.
     */
    private ContactFeature contactService;
    /**
     * Created lazily by findCachedViewById, it maps view ids to views of the current view
     * hierarchy.
     */
    private HashMap<Integer, View> viewCache;

    private void startScanning() {
        resumeScanner();
    }

    /**
     * Does nothing while there is no view, because findCachedViewById then returns null. It is
     * called from onResume, initViews and onProgressHidden, so a resume can be requested more than
     * once.
     */
    private void resumeScanner() {
        if (findCachedViewById(ViewIds.barcode_scanner) != null)
            ((DecoratedBarcodeView) findCachedViewById(ViewIds.barcode_scanner)).resume();
    }

    /**
     * Uses the same null guard as resumeScanner. onPause calls it before super.onPause, so
     * scanning stops before the fragment finishes pausing.
     */
    private void pauseScanner() {
        if (findCachedViewById(ViewIds.barcode_scanner) != null)
            ((DecoratedBarcodeView) findCachedViewById(ViewIds.barcode_scanner)).pause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, and a missing "feature_id" makes the requireNonNull
        // below throw when ContactFeature is built.
        featureId = getArguments().getString("feature_id");
        setLocalizer(new Localizer(Objects.requireNonNull(getActivity()), getAppState()));
        inactivityTimer = new com.google.zxing.client.android.BeepManager(Objects.requireNonNull(getActivity()));
        contactService = new ContactFeature(Objects.requireNonNull(getActivity()), Objects.requireNonNull(featureId), getAppState());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        pauseScanner();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeScanner();
    }

    @Override
    protected void initViews() {
        // Starts scanning as soon as the views are ready, then hides the progress indicator.
        startScanning();
        hideProgress();
    }

    @Override
    public void onProgressHidden() {
        // Resumes scanning again once progress is hidden.
        resumeScanner();
    }

    @Override
    public void setupViews() {
        // Decoding starts only when the camera permission is granted. This listener overrides
        // nothing for a denial, so a denied permission leaves the scanner idle.
        Dexter.withActivity(getActivity()).withPermission(Manifest.permission.CAMERA)
                .withListener(new BasePermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        ((DecoratedBarcodeView) ContactScanFragment.this.findCachedViewById(ViewIds.barcode_scanner)).decodeContinuous(new com.journeyapps.barcodescanner.BarcodeCallback() {
                            @Override
                            public void barcodeResult(com.journeyapps.barcodescanner.BarcodeResult result) {
                                // Ignore empty results and the code that is already being handled
                                if (result.getText() == null || Objects.equals(result.getText(), scannedText)) {
                                    return;
                                }
                                // Storing the code before the lookup makes repeated decodes of the
                                // same code, which keep arriving while the camera points at it,
                                // return early at the check above.
                                scannedText = result.getText();
                                inactivityTimer.playBeepSoundAndVibrate();
                                ((LinearLayout) ContactScanFragment.this.findCachedViewById(ViewIds.loading_container)).setVisibility(View.VISIBLE);
                                // The loading container shown just before stays visible until
                                // onSuccess or onError hides it.
                                contactService.findUserByCode(Objects.requireNonNull(scannedText),
                                        new Callback<User>() {

                                            @Override
                                            public void onSuccess(User data) {
                                                // All UI work is skipped if the fragment was
                                                // detached while the lookup ran, and scannedText is
                                                // then never reset on this instance.
                                                if (ContactScanFragment.this.isAttached()) {
                                                    ((LinearLayout) ContactScanFragment.this.findCachedViewById(ViewIds.loading_container)).setVisibility(View.GONE);
                                                    // Clears scannedText after 3000 ms. For example, a
                                                    // code scanned at time t is handled again only by a
                                                    // decode later than t plus the lookup time plus 3 s.
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(() -> {
                                                        scannedText = "";
                                                    }, 3000L);
                                                    // A null result means the user is not yet stored as
                                                    // a contact in this feature.
                                                    if (contactService.findById(data.getId()) == null) {
                                                        // Draft contact holding the found user's JSON, empty
                                                        // notes and category -1, wrapped in a
                                                        // CategorizedItem and passed on as a string extra.
                                                        JsonObjectBuilder contactBuilder = new JsonObjectBuilder();
                                                        contactBuilder.add("user", JsonHelper.INSTANCE.parseJsonObject(data.toString()));
                                                        contactBuilder.add("notes", "");
                                                        contactBuilder.add("category", -1);
                                                        CategorizedItem contactModel = new CategorizedItem(contactBuilder.build());
                                                        Intent intent = new Intent(
                                                                ContactScanFragment.this.getActivity(),
                                                                AddContactModalActivity.class
                                                        );
                                                        IntentBuilder intentBuilder = new IntentBuilder(intent);
                                                        // The level, the contact string and the feature id
                                                        // are added through IntentBuilder before that same
                                                        // intent object is started.
                                                        intentBuilder.withLevel(getAppState());
                                                        intentBuilder.add("contact", contactModel.toString());
                                                        intentBuilder.add("feature_id", featureId);
                                                        intentBuilder.build();
                                                        ContactScanFragment.this.getActivity().startActivity(intent);
                                                    } else {
                                                        // The user is already stored, so the localized
                                                        // already-exists message is shown and the modal is
                                                        // not opened.
                                                        ToastUtil.showToast(
                                                                ContactScanFragment.this.getActivity(),
                                                                getLocalizer().translate("my_contacts.message.already_exists")
                                                        );
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError(List<String> errors) {
                                                // Applies the same detach guard and 3-second reset
                                                // as onSuccess, then shows a localized error toast.
                                                if (ContactScanFragment.this.isAttached()) {
                                                    ((LinearLayout) ContactScanFragment.this.findCachedViewById(ViewIds.loading_container)).setVisibility(View.GONE);
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(() -> {
                                                        scannedText = "";
                                                    }, 3000L);
                                                    ToastUtil.showToast(
                                                            ContactScanFragment.this.getActivity(),
                                                            getLocalizer().translate("my_contacts.message.qr_error")
                                                    );
                                                }
                                            }
                                        });
                            }

                            @Override
                            public void possibleResultPoints(List<ResultPoint> resultPoints) {
                            }
                        });
                    }
                }).check();
    }

    @Override
    public void refresh() {
        // Themes the loading container and its text, and requireNonNull throws if the layout lacks
        // loading_text. The progress wheel then takes the theme's primary color and starts
        // spinning.
        getThemer().applyTheme(
                (LinearLayout) findCachedViewById(ViewIds.loading_container),
                Arrays.asList(
                        (TextView) Objects.requireNonNull(findCachedViewById(ViewIds.loading_text))
                ),
                new ArrayList<>()
        );
        ((ProgressWheel) findCachedViewById(ViewIds.progress_wheel)).setBarColor(getThemer().getPrimaryColor());
        ((ProgressWheel) findCachedViewById(ViewIds.progress_wheel)).spin();
    }

    /**
     * Returns the view for id from the current root view and caches it per id. When there is no
     * root view it returns null and caches nothing. A stored null is looked up again next time,
     * because a null hit falls through to findViewById.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void loadData() {

    }

    /**
     * Drops the cached views so none from a destroyed hierarchy are returned, and keeps the map
     * itself for reuse.
     */
    public void clearFindViewByIdCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain barcode_scanner, loading_container, loading_text and
        // progress_wheel, the ids this fragment looks up.
        return R.layout.scan_contact;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this clear, a view created later is looked up afresh rather than served from the
        // old hierarchy.
        clearFindViewByIdCache();
    }

}
