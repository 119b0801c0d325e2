/*
 * Shows one venue from the location argument and opens it in a maps app. loadData fills the title
 * and address, and shows the open button only when there are coordinates or an address. setupViews
 * wires that button to a geo: intent built by mapUri. refresh applies the theme colors and the
 * localized button label. Nothing is fetched, so initViews hides the progress wheel at once.
 */
package io.aida.plato.activities.event_calendars;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.models.LocationItem;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.json.JsonHelper;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

// A venue: its title and address, and a button that opens it in a maps app.
public final class LocationDetailFragment extends BaseFragment {
    private LocationItem location;

    @Override
    protected int getLayoutId() {
        return R.layout.location_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = Objects.requireNonNull(getArguments());
        this.location = new LocationItem(JsonHelper.INSTANCE.parseJsonObject(Objects.requireNonNull(arguments.getString("location"))));
    }

    // geo: uri of the coordinates when known, else of the address
    private Uri mapUri() {
        if (location.hasCoordinates()) {
            // Locale.US keeps the decimal separator a dot, because a comma locale would break the
            // lat,lng pair. %f gives six decimals: lat 12.97 and lng 77.59 become
            // geo:12.970000,77.590000?q=12.970000,77.590000(Main%20Hall) for a title of Main Hall.
            String coordinates = String.format(Locale.US, "%f,%f", location.getLat(), location.getLng());
            return Uri.parse("geo:" + coordinates + "?q=" + coordinates + "(" + Uri.encode(location.getTitle()) + ")");
        }
        // Without coordinates, the 0,0 position plus a q search lets the maps app look up the
        // encoded address. loadData hides the button when there is no address either.
        return Uri.parse("geo:0,0?q=" + Uri.encode(location.getAddress()));
    }

    @Override
    public void loadData() {
        TextView title = getView().findViewById(R.id.location_title);
        TextView address = getView().findViewById(R.id.address);
        title.setText(location.getTitle());
        if (location.hasAddress()) {
            address.setText(location.getAddress());
            address.setVisibility(View.VISIBLE);
        } else {
            address.setVisibility(View.GONE);
        }
        Button open = getView().findViewById(R.id.location_open);
        open.setVisibility(location.hasCoordinates() || location.hasAddress() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setupViews() {
        Button open = getView().findViewById(R.id.location_open);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, mapUri());
                // When no app can handle the geo: uri the tap does nothing; calling startActivity
                // unchecked would throw ActivityNotFoundException.
                if (intent.resolveActivity(requireActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void refresh() {
        ThemeStyler themer = getThemer();
        themer.applyGradientBackground(getView());
        TextView title = getView().findViewById(R.id.location_title);
        TextView address = getView().findViewById(R.id.address);
        Button open = getView().findViewById(R.id.location_open);
        themer.applyCardStyle(getView().findViewById(R.id.location_card), Arrays.asList(address), Arrays.asList(title));
        ImageView icon = getView().findViewById(R.id.location_icon);
        icon.setImageBitmap(ImageUtils.getTintedBitmap(getActivity(), R.drawable.location_black_filled, themer.getAccentColor()));
        open.setText(getLocaliser().getString("location.labels.open_in_maps"));
        themer.applyAccentButtonStyle(Arrays.asList(open));
    }

    @Override
    protected void initViews() {
        // Everything comes from the arguments, so there is nothing to wait for.
        hideProgressWheel();
    }
}
