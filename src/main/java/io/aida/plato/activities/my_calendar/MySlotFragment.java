/*
 * Shows one of the user's free slots, given as JSON in the required slot argument, with its time
 * and its optional location. The invite button passes the slot and the user argument on to
 * AddUserToSlotModalActivity and closes this screen. The delete button asks for confirmation and
 * then calls SlotManager.loadSlot while a loading overlay is up. Success closes the screen;
 * failure hides the overlay and shows an error toast. refresh styles the cards, icons and both
 * buttons.
 */
package io.aida.plato.activities.my_calendar;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.SlotManager;
import io.aida.plato.models.Appointment;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.json.JsonHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

// One of the user's own free meeting slots: its time and place; invite someone to it, or delete it.
public final class MySlotFragment extends BaseFragment {
    /**
     * The raw user argument, kept as given and passed unchanged to the invite screen; it may be
     * null.
     */
    private String user;
    private Appointment slot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = Objects.requireNonNull(getArguments());
        this.user = arguments.getString("user");
        // The slot is required: requireNonNull throws, and the fragment fails to create, when it
        // is missing.
        this.slot = new Appointment(JsonHelper.INSTANCE.parseJsonObject(Objects.requireNonNull(arguments.getString("slot"))));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_slot;
    }

    @Override
    public void loadData() {
        TextView time = getView().findViewById(R.id.time);
        time.setText(slot.getDateRange());
        TextView location = getView().findViewById(R.id.location);
        // A slot without a location hides the whole location card instead of showing an empty
        // line.
        if (slot.getLocation() != null) {
            location.setText(slot.getLocation().getTitle());
        } else {
            getView().findViewById(R.id.location_card).setVisibility(View.GONE);
        }
        // The overlay is hidden once the fields are filled; deleteSlot shows it again while its
        // request runs.
        getView().findViewById(R.id.loading_overlay).setVisibility(View.GONE);
    }

    @Override
    public void setupViews() {
        getView().findViewById(R.id.request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddUserToSlotModalActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.withLevel(getLevel());
                builder.putString("user", user);
                // The slot is sent as its toString form, which AddUserToSlotFragment parses back
                // with JsonHelper.parseJsonObject.
                builder.putString("slot", slot.toString());
                builder.apply();
                startActivity(intent);
                // This screen closes as the invite screen opens, and AddUserToSlotFragment
                // finishes its own activity after a successful invite, so neither screen stays
                // behind.
                requireActivity().finish();
            }
        });
        getView().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(requireActivity())
                        .setTitle(getLocaliser().getString("appointment.labels.delete_slot"))
                        .setMessage(getLocaliser().getString("appointment.message.confirm_delete_slot"))
                        .setPositiveButton(getLocaliser().getString("appointment.labels.yes"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deleting happens only after the positive answer; the negative
                                // answer just dismisses the dialog.
                                deleteSlot();
                            }
                        })
                        .setNegativeButton(getLocaliser().getString("appointment.labels.no"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    // SlotManager.loadSlot sends the DELETE of the slot
    private void deleteSlot() {
        // The overlay covers the screen while the request runs; on success it stays up because the
        // activity finishes.
        getView().findViewById(R.id.loading_overlay).setVisibility(View.VISIBLE);
        new SlotManager(requireActivity(), getLevel()).loadSlot(slot, new ResultCallback<Appointment>() {
            @Override
            public void onSuccess(Appointment deleted) {
                if (isAttached()) {
                    ToastUtil.showLongToast(getActivity(), getLocaliser().getString("appointment.message.slot_deleted"));
                    requireActivity().finish();
                }
            }

            @Override
            public void onFailure(List<String> errors) {
                // On failure the overlay is hidden again, so the buttons can be used to retry.
                if (isAttached()) {
                    getView().findViewById(R.id.loading_overlay).setVisibility(View.GONE);
                    ToastUtil.showToast(getActivity(), getLocaliser().getString("appointment.message.error"));
                }
            }
        });
    }

    @Override
    public void refresh() {
        ThemeStyler themer = getThemer();
        themer.applyGradientBackground(getView());
        // On each card the single text view goes in the first list and the second list is empty.
        themer.applyCardStyle(getView().findViewById(R.id.time_card), Arrays.asList((TextView) getView().findViewById(R.id.time)), Arrays.<TextView>asList());
        themer.applyCardStyle(getView().findViewById(R.id.location_card), Arrays.asList((TextView) getView().findViewById(R.id.location)), Arrays.<TextView>asList());
        ((ImageView) getView().findViewById(R.id.time_icon)).setImageBitmap(ImageUtils.getTintedBitmap(getActivity(), R.drawable.time_black_filled, themer.getAccentColor()));
        ((ImageView) getView().findViewById(R.id.location_icon)).setImageBitmap(ImageUtils.getTintedBitmap(getActivity(), R.drawable.location_black_filled, themer.getAccentColor()));
        Button invite = getView().findViewById(R.id.request);
        Button delete = getView().findViewById(R.id.cancel);
        invite.setText(getLocaliser().getString("appointment.labels.invite_user"));
        delete.setText(getLocaliser().getString("appointment.labels.delete_slot"));
        themer.applyAccentButtonStyle(Arrays.asList(invite));
        themer.applyOutlinedTextStyle(delete);
    }

    @Override
    protected void initViews() {
        // Nothing loads asynchronously here, since all the data came from the arguments, so the
        // wheel is hidden at once.
        hideProgressWheel();
    }
}
