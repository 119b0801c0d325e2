/*
 * Base activity of the modal screens. onCreate reads the level from the "level" extra, builds the
 * theme and strings from it, inflates the layout and wires the app bar, the retry overlay and the
 * optional footer and overlay views. onPostCreate runs prepareScreen once, which calls the set-up,
 * styling and binding hooks in a fixed order and then loadScreen; that shows the retry overlay
 * when the level has no app and otherwise runs the load hooks and displays the content. Later
 * resumes run the refresh hooks and reloadScreen, back and the close button go through
 * requestClose, and finish calls the dismissal hooks once.
 */
package io.aida.plato.activities.navigation;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.thoughtworks.live2018.R;

import de.greenrobot.event.EventBus;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.components.fragments.DummyFragment;
import io.aida.plato.models.App;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.json.JsonHelper;

/**
 * Base of the modal screens: a layout with an app bar (close button, title, primary action) above the
 * screen's content, usually a fragment in R.id.fragment_container.
 *
 * The screens were written against several names for the same hooks; each hook has one place where this
 * class calls it, and its other names are defaults that hand on to the next name, so that whichever name a
 * screen overrides is the one that runs:
 * - layout id, title, close request, close (finish with the modal exit animation), primary action,
 * - view setup (run once, from onPostCreate or from whichever setup name the screen calls),
 * - content shown, refresh on return, retry, dismissal.
 */
public abstract class NavigationActivity2 extends AppCompatActivity {

    /**
     * Parsed from the "level" extra in onCreate. Every level accessor returns this one object.
     */
    private OrganisationLevel level;
    /**
     * The intent's extras, which setExtras and its aliases can replace; Kotlin subclasses assign
     * it through the extras property.
     */
    private Bundle extras;
    private ThemeStyler themer;
    private LocalizedStrings localiser;

    private View rootView;
    private View appBar;
    private TextView titleView;
    private ImageView closeView;
    private ImageView actionView;
    private View progressView;
    private View retryOverlay;
    private BottomSheetLayout bottomSheet;

    /**
     * postCreated and prepared together make prepareScreen run exactly once, and only after
     * onPostCreate, whichever set-up alias calls it first.
     */
    private boolean postCreated;
    private boolean prepared;
    /**
     * Makes displayContent run once, however many content aliases call it.
     */
    private boolean contentShown;
    /**
     * Tells the first resume, which only reports onModalShown, from the later ones, which refresh.
     */
    private boolean resumedBefore;
    /**
     * Set by showPrimaryAction or by a positive item count. hideLoading shows the action icon
     * again only when this is set.
     */
    private boolean primaryActionShown;
    /**
     * Set by requestClose so that finish reports a cancel rather than a confirm.
     */
    private boolean closeRequested;
    /**
     * finish may be called more than once; this flag makes the dismissal hooks run on the first
     * call only.
     */
    private boolean dismissed;
    /**
     * Set by enterPostLoginMode. After that a close request leaves the app and the close button
     * stays hidden.
     */
    private boolean postLoginMode;
    /**
     * Stays false while the level has no app, so reloadScreen retries the full loadScreen instead
     * of the partial reload.
     */
    private boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        // A modal started without extras or without a level string throws here.
        level = OrganisationLevel.factory.fromJson(JsonHelper.INSTANCE.parseJsonObject(extras.getString("level")));
        themer = new ThemeStyler(this, level);
        localiser = new LocalizedStrings(this, level);

        // On API 21 and later the status bar is painted with the theme's highlight colour instead
        // of being translucent.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(themer.getHighlightColor());
        }

        // The layout id comes through getLayoutResId, which ends at whichever layout alias the
        // subclass overrides; the default is feature_modal.
        rootView = LayoutInflater.from(this).inflate(getLayoutResId(), null);
        setContentView(rootView);
        initBarcodeView(); // before the subclass's onCreate goes on: the scanner starts decoding there
        appBar = rootView.findViewById(R.id.appbarlayout);
        // The app bar is optional. Without it the title, close, action and progress views stay
        // null, and every later use checks for that.
        if (appBar != null) {
            titleView = appBar.findViewById(R.id.title);
            closeView = appBar.findViewById(R.id.close);
            actionView = appBar.findViewById(R.id.action_button);
            progressView = appBar.findViewById(R.id.progress);
        }
        retryOverlay = rootView.findViewById(R.id.retry_overlay);
        if (actionView != null) {
            // The action starts hidden until showPrimaryAction. A tap starts it with the progress
            // view shown, and a long press runs the secondary action instead.
            actionView.setVisibility(View.GONE);
            actionView.setOnClickListener(v -> startPrimaryAction());
            actionView.setOnLongClickListener(v -> {
                onSecondaryAction();
                return true;
            });
        }
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (titleView != null) {
            titleView.setOnClickListener(v -> onHeaderAction());
        }
        View footer = rootView.findViewById(R.id.bottom_bar);
        // Only a bottom_bar that is a direct child of the root counts as the footer; prepareScreen
        // applies the same test before reporting onFooterHidden.
        if (footer != null && footer.getParent() == rootView) {
            footer.setOnClickListener(v -> onFooterAction());
        }
        View overlay = rootView.findViewById(R.id.overlay);
        if (overlay != null) {
            overlay.setOnClickListener(v -> onOverlayTap());
        }
        if (retryOverlay != null) {
            retryOverlay.setVisibility(View.GONE);
            View retry = retryOverlay.findViewById(R.id.retry);
            if (retry != null) {
                // Retry hides the overlay and, through onRetry, reloads the screen.
                retry.setOnClickListener(v -> dismissError());
            }
        }
        // Unregistered in onDestroy. The onEvent(DummyFragment) method below gives every subclass
        // an onEvent method for the bus to find.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        postCreated = true;
        // The first point at which the set-up can run. Calls to the set-up aliases made during
        // onCreate return early because postCreated is still false.
        prepareScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume after the first runs the five refresh hooks in this order and then reloads
        // through reloadContent, which ends in reloadScreen.
        if (resumedBefore) {
            refresh();
            onRefresh();
            onReload();
            onDataRefreshed();
            reloadContent();
        } else {
            resumedBefore = true;
            onModalShown();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs before the onResume that follows a restart, so onReset comes before that resume's
        // refresh hooks.
        onReset();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public void onEvent(DummyFragment f) {
    }

    @Override
    public void onBackPressed() {
        // Back is treated as a close request, so it follows the close button's rules, including
        // leaving the app in post-login mode.
        requestClose();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The title is also copied into the app bar title view when there is one.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void finish() {
        // A finish that follows a close request reports cancel and clear, and any other finish
        // reports confirm and submit. The four dismiss hooks follow in either case, and none of
        // them run again on a later finish.
        if (!dismissed) {
            dismissed = true;
            if (closeRequested) {
                onModalCancelled();
                onFormCleared();
            } else {
                onModalConfirmed();
                onFormSubmitted();
            }
            onDismiss();
            onModalDismissed();
            onFormDismissed();
            onModalHidden();
        }
        super.finish();
    }

    // ---- the screen set-up, run once after onCreate ----

    private void prepareScreen() {
        // Returns when onPostCreate has not run yet or when the set-up has already run. That is
        // why the aliases calling it can be used freely.
        if (!postCreated || prepared) {
            return;
        }
        prepared = true;

        // The title comes from the first title alias a subclass overrides; the chain ends at
        // getScreenName, whose null is shown as an empty title.
        String title = getToolbarTitle();
        int count = getItemCount();
        if (titleView != null) {
            titleView.setText(title == null ? "" : title);
        }
        // A positive item count switches the primary action on, but it never switches it off.
        primaryActionShown |= count > 0;
        if (appBar != null) {
            onHeaderShown();
        } else {
            onHeaderHidden();
        }
        View footer = rootView.findViewById(R.id.bottom_bar);
        if (footer == null || footer.getParent() != rootView) {
            onFooterHidden();
        }
        // The hooks run in this order: close button and the bar's render hooks, view lookup and
        // preparation, theme and styles, data, listeners, content set-up, and finally the load.
        // setupContent and setupViews call back into prepareScreen by default, which returns at
        // once because prepared is already set.
        renderClose();
        renderNext();
        renderTeamFilter();
        renderCustomModalSupport();

        bindViews();
        findViews();
        prepareViews();
        onSetupViews();

        styleToolbar();
        // By default applyTheme calls styleToolbar again, so a screen that overrides it replaces
        // that second styling.
        applyTheme();
        applyStyles();

        populateViews();
        bindViewData();
        setupViewState();
        initListeners();
        bindListeners();
        bindCheckInClick();
        setupContent();
        setupViews();

        loadScreen();
    }

    private void loadScreen() {
        // With no app for the level, the retry overlay is shown and loaded stays false, so a retry
        // goes through loadScreen again.
        if (currentApp() == null) {
            showError();
            return;
        }
        loaded = true;
        loadData();
        onRefreshData();
        loadContent();
        onPostLoad();
        onPostHook();
        onActivityReady();
        // By default onContentReady ends in displayContent, so the content shows as soon as the
        // load hooks return.
        onContentReady();
    }

    private void styleToolbar() {
        if (appBar != null) {
            appBar.setBackgroundColor(themer.getSecondaryColor());
        }
        if (titleView != null) {
            titleView.setTextColor(themer.getLightTextColor());
        }
        if (actionView != null) {
            // The icon comes from getIconResId, which uses the item count when it is positive and
            // checked_black otherwise. It is tinted with the light text colour.
            actionView.setImageBitmap(ImageUtils.getTintedBitmap(this, getIconResId(), themer.getLightTextColor()));
        }
        // Re-applies the visibility, since showPrimaryAction may have run before the views were
        // styled.
        if (primaryActionShown) {
            showPrimaryAction();
        }
    }

    private void showError() {
        if (retryOverlay != null) {
            retryOverlay.setVisibility(View.VISIBLE);
        }
        onError();
        onDataError();
    }

    private void dismissError() {
        if (retryOverlay != null) {
            retryOverlay.setVisibility(View.GONE);
        }
        onErrorDismissed();
        onRetry();
    }

    /** Shows the content once it is ready. */
    protected final void displayContent() {
        if (contentShown) {
            return;
        }
        contentShown = true;
        View container = rootView.findViewById(R.id.fragment_container);
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        // A screen that has a container with no fragment in it reports onEmpty. A screen without a
        // container, or with a fragment, reports the two data hooks.
        if (container != null && getContentFragment() == null) {
            onEmpty();
        } else {
            onDataReady();
            onDataLoaded();
        }
        onContentShown();
    }

    private Fragment getContentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Loads the screen's data again and refreshes its fragment. */
    private void reloadScreen() {
        // A screen whose first load stopped for lack of an app runs the full load. Otherwise only
        // the load hooks run again, and the content hooks are not repeated.
        if (prepared && !loaded) {
            loadScreen();
            return;
        }
        loadData();
        onRefreshData();
        loadContent();
        Fragment fragment = getContentFragment();
        // The fragment is refreshed only while it is attached and started.
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).isAttached() && ((BaseFragment) fragment).getIsStarted()) {
            ((BaseFragment) fragment).refresh();
        }
    }

    // ---- closing ----

    private void requestClose() {
        // In post-login mode, closing finishes this activity together with those below it in the
        // task, and none of the close hooks run.
        if (postLoginMode) {
            finishAffinity();
            return;
        }
        closeRequested = true;
        // With a positive item count the close skips onCloseRequested. Otherwise onCloseRequested
        // runs first and by default ends in closeModal; if that has already finished the screen,
        // the isFinishing check stops a second close.
        if (getItemCount() <= 0) {
            onCloseRequested();
        }
        if (!isFinishing()) {
            closeModal();
        }
    }

    private void finishModal() {
        finish();
        // The exit animation is set right after finish so it replaces the default transition.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    // ---- primary action ----

    private void startPrimaryAction() {
        // The action icon is replaced by the progress view until hideLoading, one of its aliases,
        // or showPrimaryAction brings it back.
        if (actionView != null) {
            actionView.setVisibility(View.GONE);
        }
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        onLoadingStarted();
        onPrimaryAction();
    }

    /** Shows the primary action in the app bar. */
    protected final void showPrimaryAction() {
        primaryActionShown = true;
        if (actionView != null) {
            actionView.setVisibility(View.VISIBLE);
        }
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /** Ends the primary action's loading state. */
    protected final void hideLoading() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        // The icon comes back only for screens whose primary action was switched on.
        if (actionView != null && primaryActionShown) {
            actionView.setVisibility(View.VISIBLE);
        }
        onLoadingEnded();
    }

    protected final void afterPrimaryAction() {
        hideLoading();
    }

    protected final void resetPrimaryAction() {
        hideLoading();
    }

    protected final void resetSendState() {
        hideLoading();
    }

    /**
     * The screen is part of the sign-in flow and must be completed (e.g. the profile after login): it cannot be
     * closed, leaving it leaves the app.
     */
    protected final void enterPostLoginMode() {
        // renderCloseButton also checks this flag, so a later set-up cannot show the close button
        // again.
        postLoginMode = true;
        if (closeView != null) {
            closeView.setVisibility(View.GONE);
        }
    }

    protected final void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard only when a view has focus; with no focused view there is no
            // window token to use.
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    // ---- accessors ----

    public OrganisationLevel getLevel() {
        return level;
    }

    public OrganisationLevel level() {
        return getLevel();
    }

    public OrganisationLevel getCurrentLevel() {
        return getLevel();
    }

    public OrganisationLevel getOrganisationLevel() {
        return getLevel();
    }

    public OrganisationLevel getConfig() {
        return getLevel();
    }

    public OrganisationLevel getSession() {
        return getLevel();
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtrasBundle() {
        return getExtras();
    }

    public Bundle getArgumentsBundle() {
        return getExtras();
    }

    public Bundle getInput() {
        return getExtras();
    }

    public Bundle getIntentExtras() {
        return getExtras();
    }

    public void setIntentExtras(Bundle extras) {
        setExtras(extras);
    }

    public Bundle getBundle() {
        return getExtras();
    }

    public Bundle getArgs() {
        return getExtras();
    }

    public void setArgs(Bundle extras) {
        setExtras(extras);
    }

    public Bundle getFeatureBundle() {
        return getExtras();
    }

    public Bundle getLaunchArguments() {
        return getExtras();
    }

    public void handleExtras(Bundle extras) {
        setExtras(extras);
    }

    public ThemeStyler getThemer() {
        return themer;
    }

    public ThemeStyler theme() {
        return getThemer();
    }

    public ThemeStyler getStyler() {
        return getThemer();
    }

    public LocalizedStrings getLocaliser() {
        return localiser;
    }

    public LocalizedStrings localization() {
        return getLocaliser();
    }

    public LocalizedStrings getTranslations() {
        return getLocaliser();
    }

    public LocalizedStrings getLabels() {
        return getLocaliser();
    }

    public LocalizedStrings getLocalizer() {
        return getLocaliser();
    }

    public LocalizedStrings getTranslator() {
        return getLocaliser();
    }

    public LocalizedStrings getLocalizedStrings() {
        return getLocaliser();
    }

    public LocalizedStrings getStrings() {
        return getLocaliser();
    }

    public App currentApp() {
        // Built from the level on each call. A null result makes loadScreen show the retry
        // overlay.
        return getLevel().createHandler(this).getOrganisation();
    }

    public View getRootView() {
        return rootView;
    }

    /** The app bar's action icon. */
    public ImageView getImageView() {
        return actionView;
    }

    public BottomSheetLayout getBottomSheet() {
        // Looked up in the layout on first use and cached. setBottomSheet replaces the cached
        // view.
        if (bottomSheet == null) {
            bottomSheet = findViewById(R.id.bottomsheet);
        }
        return bottomSheet;
    }

    public void setBottomSheet(BottomSheetLayout bottomSheet) {
        this.bottomSheet = bottomSheet;
    }

    // ---- layout id: override one of these ----

    protected int getLayoutResId() {
        // Chain: getLayoutResId, getLayoutId, getLayoutResource, resourceId; overriding any one of
        // them sets the layout.
        return getLayoutId();
    }

    protected int getLayoutId() {
        return getLayoutResource();
    }

    protected int getLayoutResource() {
        return resourceId();
    }

    protected int resourceId() {
        return R.layout.feature_modal;
    }

    /** Icon of the primary action. */
    protected int getIconResId() {
        return getItemCount() > 0 ? getItemCount() : R.drawable.checked_black;
    }

    // ---- title: override one of these ----

    protected String getToolbarTitle() {
        // Chain of title aliases; each one hands on to the next until getScreenName, which returns
        // null.
        return getScreenTitle();
    }

    protected String getScreenTitle() {
        return getModalTitle();
    }

    protected String getModalTitle() {
        return getActionBarTitle();
    }

    protected String getActionBarTitle() {
        return getTitleText();
    }

    protected String getTitleText() {
        return getActivityTitle();
    }

    protected String getActivityTitle() {
        return fragmentTitle();
    }

    protected String fragmentTitle() {
        return getActionName();
    }

    protected String getActionName() {
        return getScreenName();
    }

    protected String getScreenName() {
        return null;
    }

    /**
     * The drawable of the app bar action of the screens whose fragment is a Loadable (a conversation's settings);
     * -1 when it has none. Such a screen's action runs onCloseRequested(), and closing it does not.
     */
    protected int getItemCount() {
        return -1;
    }

    // ---- close request (close button, back): override one of these ----

    protected void onCloseRequested() {
        // Chain of close-request aliases ending at goBack, which closes the modal; overriding any
        // link stops the chain there.
        onNavigateBack();
    }

    protected void onNavigateBack() {
        onBackNavigation();
    }

    protected void onBackNavigation() {
        onBackPressedAction();
    }

    protected void onBackPressedAction() {
        onUpPressed();
    }

    protected void onUpPressed() {
        onBackAction();
    }

    protected void onBackAction() {
        handleBack();
    }

    protected void handleBack() {
        onBackPressedHook();
    }

    protected void onBackPressedHook() {
        goBack();
    }

    // ---- leaving the screen: these close it ----

    protected void goBack() {
        // Each of these leaving aliases closes the modal directly, without going through the
        // close-request hooks or closeRequested.
        closeModal();
    }

    protected void navigateUp() {
        closeModal();
    }

    protected void navigateBack() {
        closeModal();
    }

    protected void closeScreen() {
        closeModal();
    }

    protected void dismissModal() {
        closeModal();
    }

    protected void closeContent() {
        closeModal();
    }

    /** Drops the picked image: the screen closes, as it does when the image cannot be used. */
    protected void resetImage() {
        // Goes through closeScreen, so a screen that overrides closeScreen changes this as well.
        closeScreen();
    }

    // ---- close with the exit animation: override one of these ----

    protected void closeModal() {
        // Chain of closing aliases ending at finishModal, which finishes with the modal exit
        // animation; overriding exitActivity, as the chat screens do, replaces the links after it.
        closeWithAnimation();
    }

    protected void closeWithAnimation() {
        finishWithTransition();
    }

    protected void finishWithTransition() {
        closeWithTransition();
    }

    protected void closeWithTransition() {
        finishWithAnimation();
    }

    protected void finishWithAnimation() {
        finishScreen();
    }

    protected void finishScreen() {
        finishWithExitAnimation();
    }

    protected void finishWithExitAnimation() {
        exitActivity();
    }

    protected void exitActivity() {
        exitScreen();
    }

    protected void exitScreen() {
        onClose();
    }

    protected void onClose() {
        onCloseAction();
    }

    protected void onCloseAction() {
        finishModal();
    }

    // ---- set-up: whichever of these a screen calls, the set-up runs once, after onCreate ----

    protected void setupToolbar() {
        // Every set-up alias runs the same guarded prepareScreen, so calling several of them, or
        // calling one before onPostCreate, still runs the set-up once.
        prepareScreen();
    }

    protected void completeSetup() {
        prepareScreen();
    }

    protected void initLayout() {
        prepareScreen();
    }

    protected void initializeViews() {
        prepareScreen();
    }

    protected void initNavigation() {
        prepareScreen();
    }

    protected void setupNavigation() {
        prepareScreen();
    }

    protected void setupModal() {
        prepareScreen();
    }

    protected void initModal() {
        prepareScreen();
    }

    protected void setupDefaultViews() {
        prepareScreen();
    }

    protected void setupViewState2() {
        prepareScreen();
    }

    protected void initFragment() {
        prepareScreen();
    }

    protected void prepareContent() {
        prepareScreen();
    }

    protected void loadSettings() {
        prepareScreen();
    }

    protected void initViews() {
        prepareScreen();
    }

    protected void u() {
        prepareScreen();
    }

    protected void setupCloseButton() {
        renderCloseButton();
    }

    /** Shows the close button and lets it close the screen. */
    protected void renderCloseButton() {
        // In post-login mode the button stays as enterPostLoginMode left it, hidden and without a
        // listener.
        if (closeView != null && !postLoginMode) {
            closeView.setImageBitmap(ImageUtils.getTintedBitmap(this, R.drawable.modal_close, themer.getLightTextColor()));
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(v -> requestClose());
        }
    }

    protected void applyTheme() {
        styleToolbar();
    }

    /**
     * By default this runs through setupDefaultViews back into prepareScreen, which does nothing
     * once prepared is set.
     */
    protected void setupViews() {
        setupDefaultViews();
    }

    protected void setupContent() {
        prepareContent();
    }

    protected void renderClose() {
        renderCloseButton();
    }

    protected void renderNext() {
    }

    protected void renderTeamFilter() {
    }

    protected void renderCustomModalSupport() {
    }

    protected void bindViews() {
    }

    protected void findViews() {
    }

    /**
     * Called from onCreate right after setContentView, before the app bar views are looked up.
     */
    protected void initBarcodeView() {
    }

    protected void prepareViews() {
    }

    protected void onSetupViews() {
    }

    protected void applyStyles() {
    }

    protected void populateViews() {
    }

    protected void bindViewData() {
    }

    protected void setupViewState() {
    }

    protected void initListeners() {
    }

    protected void bindListeners() {
    }

    protected void bindCheckInClick() {
    }

    protected void disableCheckIn() {
    }

    protected void requestCameraPermission() {
    }

    /**
     * Called both from the first load and from every reload, so a screen's loadData has to cope
     * with running more than once.
     */
    protected void loadData() {
    }

    protected void loadContent() {
    }

    protected void onPostLoad() {
    }

    protected void onPostHook() {
    }

    protected void onActivityReady() {
    }

    // ---- content shown ----

    protected void onContentReady() {
        // Default path to displayContent. A screen that overrides this without calling it has to
        // show its content through showContent or displayContent itself.
        showContent();
    }

    protected void showContent() {
        displayContent();
    }

    protected final void D() {
        displayContent();
    }

    protected void onContentShown() {
    }

    protected void onDataReady() {
    }

    protected void onDataLoaded() {
    }

    protected void onEmpty() {
    }

    protected void onError() {
    }

    protected void onDataError() {
    }

    protected void onErrorDismissed() {
    }

    /**
     * A retry reloads the screen through reload and reloadScreen.
     */
    protected void onRetry() {
        reload();
    }

    // ---- refresh ----

    protected void reload() {
        reloadScreen();
    }

    protected void refreshScreen() {
        reloadScreen();
    }

    protected void refreshContent() {
        reloadScreen();
    }

    /**
     * Called on every later resume, and goes through refreshScreen to reloadScreen.
     */
    protected void reloadContent() {
        refreshScreen();
    }

    protected void refresh() {
    }

    protected void onRefresh() {
    }

    protected void onReload() {
    }

    protected void onReset() {
    }

    protected void onRefreshData() {
    }

    protected void onDataRefreshed() {
    }

    // ---- app bar actions ----

    protected void onPrimaryAction() {
        // With a positive item count the action goes to onCloseRequested and onActionOne is
        // skipped.
        if (getItemCount() > 0) {
            onCloseRequested();
            return;
        }
        onActionOne();
    }

    protected void onActionOne() {
        // The default ends the loading state at once, so a screen that does not override this gets
        // its action icon back immediately.
        afterPrimaryAction();
    }

    protected void onSecondaryAction() {
        // Reached from a long press on the action icon.
        onActionTwo();
    }

    protected void onActionTwo() {
    }

    protected void onHeaderAction() {
        // Reached from a tap on the app bar title.
        onActionThree();
    }

    protected void onActionThree() {
    }

    protected void onFooterAction() {
    }

    protected void onOverlayTap() {
    }

    protected void onHeaderShown() {
    }

    protected void onHeaderHidden() {
    }

    protected void onFooterHidden() {
    }

    protected void onLoadingStarted() {
    }

    protected void onLoadingEnded() {
    }

    // ---- shown / dismissed ----

    protected void onModalShown() {
    }

    protected void onModalHidden() {
    }

    protected void onDismiss() {
    }

    protected void onModalDismissed() {
    }

    protected void onModalConfirmed() {
    }

    protected void onModalCancelled() {
    }

    protected void onFormSubmitted() {
    }

    protected void onFormCleared() {
    }

    protected void onFormDismissed() {
    }
}
