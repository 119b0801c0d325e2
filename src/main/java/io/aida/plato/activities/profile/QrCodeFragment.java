/*
 * Shows the current user's first ticket as a QR code image. initViews reads the user from the user
 * service and encodes the code of the first AccessCode in the ticket list into a Bitmap with
 * QRGen. It then places the Bitmap in the qr_code image view and hides the progress wheel. refresh
 * applies the themed gradient background to the fragment's root view. Views are found through an
 * id-to-view cache that lives with the fragment and is emptied in onDestroyView.
 */
package io.aida.plato.activities.profile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.ui.ids.ViewIds;

import androidx.fragment.app.FragmentActivity;

import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.models.AccessCode;
import io.aida.plato.models.SiteList;
import io.aida.plato.models.User;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import net.glxn.qrgen.android.QRCode;

public final class QrCodeFragment extends BaseFragment {
    /**
     * Keyed by view id and created lazily by findView; emptied in clearCache so views from a
     * destroyed hierarchy are not handed back.
     */
    private HashMap viewCache;

    protected final void showQrCode() {
        User user = getUserService().getUser();
        // A missing user throws NullPointerException rather than leaving the image empty.
        if (user == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        SiteList tickets = user.getTickets();
        // With an empty ticket list nothing is drawn; with several tickets only index 0 is
        // encoded.
        if (tickets.size() > 0) {
            Object ticket = tickets.get(0);
            Intrinsics.checkExpressionValueIsNotNull(ticket, "tickets[0]");
            // The element is cast to AccessCode, so the list must hold AccessCode entries; no size
            // is passed, so QRGen's default is used.
            Bitmap bitmap = QRCode.from(((AccessCode) ticket).getCode()).bitmap();
            // The cast requires the qr_code view in my_qr_code to be an AspectImageView; a null
            // lookup, as when the view does not exist yet, throws.
            AppCompatImageView view = (AspectImageView) findView(ViewIds.qr_code);
            if (view == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            view.setImageBitmap(bitmap);
        }
    }

    @Override
    public void refresh() {
        ThemeStyler themer = getThemer();
        View view = getView();
        // refresh needs the fragment's view, so calling it before the view is created or after it
        // is destroyed throws NullPointerException.
        if (view == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
        themer.applyGradientBackground(view);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        OrganisationLevel level = getLevel();
        FragmentActivity activity = getActivity();
        // onCreate requires an attached activity; a null one throws before the level's handler is
        // created.
        if (activity == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        level.createHandler(activity);
    }

    @Override
    protected void initViews() {
        showQrCode();
        hideProgressWheel();
    }

    /**
     * On a cache miss it asks the root view; if there is no root view it returns null without
     * caching, so a later call tries again. A stored null is also treated as a miss, because get
     * returns null in both cases.
     */
    public View findView(int i2) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i2);
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i2);
            this.viewCache.put(i2, view);
        }
        return view;
    }

    @Override
    public void onProgressHidden() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after super.onDestroyView drops the old views, so a recreated view hierarchy is
        // looked up fresh.
        clearCache();
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void loadData() {
    }

    @Override
    public void clearCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_qr_code;
    }
}
