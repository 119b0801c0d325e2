/*
 * Controller that binds a search input field and an action icon to a SearchListener. Tapping or
 * focusing the input, or tapping the icon outside modal mode, sets searchActive, swaps the icon
 * bitmap and background, and calls onSearchOpened. Tapping the icon again, or calling closeSearch,
 * clears the text, hides the keyboard, and calls onQueryCleared and then onSearchClosed. Typed
 * text goes through SearchTextWatcher, with or without a debounce, back into notifyTextChanged,
 * which forwards the query only while searchActive is true.
 */
package io.aida.plato.components.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.Refreshable;
import io.aida.plato.util.SafeRunner;

import java.util.Arrays;

public class SearchComponent {

    private View container;
    private EditText searchInput;
    private ImageView searchIcon;
    private SearchListener listener;
    private Bitmap openIcon;
    private Bitmap closeIcon;
    private ThemeStyler colorScheme;
    /**
     * True while search is open. It picks the icon look and decides whether text changes reach the
     * listener.
     */
    private boolean searchActive = false;
    /**
     * When true, an icon tap while inactive does not open the search and only hands this component
     * to listener.onStateChanged.
     */
    private Boolean openedAsModal = false;
    private Context context;

    /**
     * This must run before any other method, because it stores the views, context and listener
     * that they all use; attach and setup simply call it.
     */
    public void init(  Context context, View v, ThemeStyler colorScheme, Boolean openedAsModal, final Integer debounceDelay, SearchListener listener) {
        this.context=context;
        this.colorScheme = colorScheme;
        this.container = v.findViewById(R.id.edit_container);
        this.searchInput = (EditText) v.findViewById(R.id.text);
        this.openedAsModal = openedAsModal;
        this.listener = listener;
        this.searchInput.setContentDescription("Enter text to Search");
        // Taken as named: closeIcon holds the listener's search icon, shown while inactive, and
        // openIcon holds the tinted modal_close bitmap, shown while active.
        closeIcon = listener.createSearchIcon(context,colorScheme);
        openIcon = createCloseIcon(context, colorScheme);
        searchIcon = (ImageView) v.findViewById(R.id.search);
        searchIcon.setContentDescription("Perform Search");
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The searchActive guard means whichever comes first, the click or the focus,
                // opens the search, so onSearchOpened fires only once.
                if(!searchActive) {
                    searchActive = true;
                    updateIcon();
                    searchIcon.setImageBitmap(openIcon);
                    listener.onSearchOpened();
                }
            }

        });
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus && !searchActive) {
                    searchActive = true;
                    updateIcon();
                    searchIcon.setImageBitmap(openIcon);
                    searchIcon.setContentDescription("Exit Search");
                    listener.onSearchOpened();
                }
            }
        });
        // Each text change goes through the watcher, which calls notifyTextChanged either at once
        // or after debounceDelay milliseconds.
        searchInput.addTextChangedListener(new SearchTextWatcher(this,debounceDelay,listener));

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toggleSearch(context,listener);

            }
        });
        container.setBackgroundColor(colorScheme.getTintColor());
        colorScheme.applyTextStyle(Arrays.asList(new TextView[]{searchInput}));

        // Applies the inactive look, since searchActive starts false.
        updateIcon();

    }

    /**
     * Reads the text only at call time, so a debounced call sees the text as it stands when the
     * timer fires. Nothing is sent while search is closed.
     */
    void notifyTextChanged(Editable editable,SearchListener listener) {
        String query = editable.toString();
        if(searchActive) {
            listener.onQueryChanged(query);
        }
    }

    private void updateIcon () {
        if(searchActive) {
            searchIcon.setBackgroundColor(colorScheme.getAccentColor());
            searchIcon.setImageBitmap(openIcon);
        } else {
            searchIcon.setBackgroundColor(colorScheme.getCardColor());
            searchIcon.setImageBitmap(closeIcon);
        }
    }

    private void toggleSearch(Context context,SearchListener listener) {
        if(searchActive) {
            // The flag is cleared before setText(""), so the text change it triggers is not
            // reported as an empty query; the listener gets onQueryCleared instead.
            searchActive = false;
            updateIcon();
            searchInput.setText("");
            searchInput.clearFocus();
            //hide the keyboard

            SafeRunner.runSafely(new Refreshable() {
                @Override
                public void refresh() {
                    InputMethodManager imm =
                            (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
            });

            searchIcon.setContentDescription("Perform Search");
            listener.onQueryCleared();
            listener.onSearchClosed();

        } else {
            // In modal mode the component stays inactive and leaves the next step to the listener.
            if(openedAsModal) {
                listener.onStateChanged(this);

            } else {

                searchActive = true;
                updateIcon();
                // Requesting focus also fires the focus listener, but its guard sees searchActive
                // is already true and skips a second onSearchOpened.
                searchInput.requestFocus();
                //show the keyboard

                SafeRunner.runSafely(new Refreshable() {
                    @Override
                    public void refresh() {
                        InputMethodManager imm =
                                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                });
                searchIcon.setContentDescription("Exit Search");
                listener.onSearchOpened();
            }
        }
    }

    protected Bitmap createCloseIcon(Context context, ThemeStyler colorScheme) {
        return ImageUtils.getTintedBitmap(context, R.drawable.modal_close, colorScheme.getTertiaryTextColor());
    }

    /**
     * Unlike toggleSearch, this runs whatever the current state is, so the listener gets
     * onQueryCleared and onSearchClosed even if search was already closed. It uses the context
     * stored by init.
     */
    public void closeSearch() {
        searchActive = false;
        updateIcon();
        searchInput.setText("");
        searchInput.clearFocus();
        //hide the keyboard

        SafeRunner.runSafely(new Refreshable() {
            @Override
            public void refresh() {
                InputMethodManager imm =
                        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        });


        searchIcon.setContentDescription("Perform Search");
        listener.onQueryCleared();
        listener.onSearchClosed();

    }

    public void attach(Context context, View v, ThemeStyler colorScheme, Boolean openedAsModal, Integer debounceDelay, SearchListener listener) {
        init(context, v, colorScheme, openedAsModal, debounceDelay, listener);
    }

    public void setup(Context context, View v, ThemeStyler colorScheme, Boolean openedAsModal, Integer debounceDelay, SearchListener listener) {
        init(context, v, colorScheme, openedAsModal, debounceDelay, listener);
    }

    /**
     * clearSearch and reset both simply call closeSearch.
     */
    public void clearSearch() {
        closeSearch();
    }

    public void reset() {
        closeSearch();
    }
}
