/*
 * Turns a Feature into the screen that shows it: createFragment tests the feature's type against a
 * fixed list of names and hands off to a private builder, which makes the matching fragment and
 * attaches an arguments Bundle, mostly through buildArguments. Types with no match get a
 * placeholder fragment from createDefaultFragment. Separate public entry points build the
 * workforce home, list and detail fragments, an Intent that opens a feature in
 * FeatureModalActivity, and a tinted icon bitmap for a feature, found by drawable name. The object
 * holds no mutable state of its own.
 */
package io.aida.plato.components.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle

import com.thoughtworks.live2018.R
import com.thoughtworks.live2018.R as LiveR

import io.aida.plato.activities.navigation.FeatureModalActivity
import io.aida.plato.activities.workforce.WorkforceHomeFragment
import io.aida.plato.activities.workforce.WorkforceListFragment
import io.aida.plato.activities.workforce.CustomerWorkforceFragment
import io.aida.plato.base.BaseFragment
import io.aida.plato.base.ThemeStyler
import io.aida.plato.OrganisationLevel
import io.aida.plato.models.ClassTypeKey
import io.aida.plato.models.Feature
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.ImageUtils
import io.aida.plato.utils.putLevel

object FeatureFragmentFactory {

    @JvmField
    val instance = this

    /**
     * Most builders below follow one pattern: a fresh fragment whose arguments are the shared
     * Bundle from buildArguments, differing only in the class created; the agenda, challenges and
     * feature group builders add or change keys and are noted where they occur.
     */
    private fun createPollsFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.activities.polls.PollsFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    private fun createPresentationsFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.activities.presentations.PresentationsFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    private fun createProfileFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.activities.profile.ProfileFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    private fun createPuzzleFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.features.puzzles.PuzzleFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    private fun createShowcaseFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.showcase.ShowcaseFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    private fun createSocialFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.features.social.SocialFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    private fun createSpeakersFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.features.speakers.SpeakersFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    private fun createSponsorsFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.activities.sponsors.SponsorsFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    private fun createSurveysFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.activities.surveys.SurveysFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    private fun createTimelineFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.activities.timeline.TimelineFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    private fun createWebViewsFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.features.webviews.WebViewsFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    /**
     * Agenda adds one key beyond the shared set: the card layout read from the feature's config,
     * stored under "layout".
     */
    private fun createAgendaFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.activities.agenda.AgendaFragment().apply {
            // buildArguments returns a new Bundle on every call, so adding the layout key here
            // changes only this fragment's arguments.
            val bundle = buildArguments(level, feature)
            bundle.putString("layout", io.aida.plato.activities.agenda.AgendaFeatureConfig(feature.config).cardLayout)
            arguments = bundle
        }
    }

    private fun createAssessmentsFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.features.assessment.AssessmentsFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    private fun createAttendanceFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.attendance.AttendanceFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    private fun createBlogsFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.activities.blog.BlogsFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    /**
     * Shared argument set: the organisation level written by putLevel, then the feature's id and
     * type under "feature_id" and "feature_type". Fragments that read these must use the same
     * keys, so renaming one here means changing every reader.
     */
    private fun buildArguments(level: OrganisationLevel, feature: Feature): Bundle {
        return Bundle().apply {
            // Inside apply, this is the Bundle being built, which is why it is passed to putLevel
            // explicitly.
            putLevel(this, level)
            putString("feature_id", feature.id)
            putString("feature_type", feature.type)
        }
    }

    /**
     * Builds its Bundle by hand instead of through buildArguments, so it carries the level and
     * "feature_id" but no "feature_type" key.
     */
    private fun createChallengesFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.activities.challenges.ChallengesFragment().apply {
            val bundle = Bundle()
            putLevel(bundle, level)
            bundle.putString("feature_id", feature.id)
            arguments = bundle
        }
    }

    private fun createChatsFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.activities.chats.ConversationsFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    private fun createConnectFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.activities.connects.ConnectsFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    private fun createContainerMyEventsFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.autoload.ContainerMyEventsFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    /**
     * Builder names do not always match the type names in createFragment or the class they create:
     * this one serves "CountdownTimer" with CountdownFragment, and the FAQ, gallery, leaderboard,
     * contacts, notifications and chats builders likewise create differently named classes.
     */
    private fun createCountdownTimerFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.countdown.CountdownFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    private fun createEventCalendarFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.activities.event_calendars.EventCalendarFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    private fun createExhibitorsFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.activities.exhibitors.ExhibitorsFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    private fun createFaqsFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.activities.faqs.FaqListFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    /**
     * Besides the shared arguments, passes the whole feature as its toString() text under
     * "feature_group", so the grid receives whatever string form Feature produces.
     */
    private fun createFeatureGroupFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.featuregroups.FeatureGroupsGridFragment().apply {
            val bundle = buildArguments(level, feature)
            bundle.putString("feature_group", feature.toString())
            arguments = bundle
        }
    }

    private fun createForumFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.activities.forum.ForumCategoriesFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    private fun createGalleryFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.activities.galleries.AlbumsFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    private fun createInfoFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.features.sections.InfoFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    private fun createLeaderboardFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.activities.leaderboards.LeaderboardTabsFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    private fun createLearningModuleFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.features.lessons.LearningModuleFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    private fun createMyCalendarFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.activities.my_calendar.MyCalendarFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    private fun createMyContactsFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.activities.my_contacts.MyContactsTabsFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    private fun createMyNotificationsFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.notifications.NotificationsFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    private fun createOfflineContactsFragment(level: OrganisationLevel, feature: Feature): BaseFragment {
        return io.aida.plato.activities.offline_contacts.OfflineContactsFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    /**
     * Types are checked in order and the first isType match wins, so a new type needs its own
     * branch above the else, and a name tested twice would only ever reach its first branch. The
     * context is used only when no name matches, to read the placeholder's color.
     */
    fun createFragment(context: Context, level: OrganisationLevel, feature: Feature): BaseFragment{
        return when {
            feature.isType("Info") -> createInfoFragment(level, feature)
            feature.isType("Timeline") -> createTimelineFragment(level, feature)
            feature.isType("Blogs") -> createBlogsFragment(level, feature)
            feature.isType("Faqs") -> createFaqsFragment(level, feature)
            feature.isType("Gallery") -> createGalleryFragment(level, feature)
            feature.isType("Sponsors") -> createSponsorsFragment(level, feature)
            feature.isType("Exhibitors") -> createExhibitorsFragment(level, feature)
            feature.isType("Polls") -> createPollsFragment(level, feature)
            feature.isType("WebViews") -> createWebViewsFragment(level, feature)
            feature.isType("Profile") -> createProfileFragment(level, feature)
            feature.isType("FeatureGroup") -> createFeatureGroupFragment(level, feature)
            feature.isType("Agenda") -> createAgendaFragment(level, feature)
            feature.isType("EventCalendar") -> createEventCalendarFragment(level, feature)
            feature.isType("Connect") -> createConnectFragment(level, feature)
            feature.isType("Speakers") -> createSpeakersFragment(level, feature)
            feature.isType("Assessments") -> createAssessmentsFragment(level, feature)
            feature.isType("Surveys") -> createSurveysFragment(level, feature)
            feature.isType("Social") -> createSocialFragment(level, feature)
            feature.isType("Leaderboard") -> createLeaderboardFragment(level, feature)
            feature.isType("Presentations") -> createPresentationsFragment(level, feature)
            feature.isType("LearningModule") -> createLearningModuleFragment(level, feature)
            // "Workforce" opens the list fragment; the home and detail fragments are reached only
            // through their own public builders.
            feature.isType("Workforce") -> createWorkforceListFragment(level, feature)
            feature.isType("Challenges") -> createChallengesFragment(level, feature)
            feature.isType("Forum") -> createForumFragment(level, feature)
            feature.isType("Puzzle") -> createPuzzleFragment(level, feature)
            feature.isType("Showcase") -> createShowcaseFragment(level, feature)
            feature.isType("ContainerMyEvents") -> createContainerMyEventsFragment(level, feature)
            // Reuses the profile builder, so "ContainerProfile" and "Profile" get the same
            // fragment class and arguments apart from the feature_type value.
            feature.isType("ContainerProfile") -> createProfileFragment(level, feature)
            feature.isType("Attendance") -> createAttendanceFragment(level, feature)
            feature.isType("MyNotifications") -> createMyNotificationsFragment(level, feature)
            feature.isType("CountdownTimer") -> createCountdownTimerFragment(level, feature)
            feature.isType("MyContacts") -> createMyContactsFragment(level, feature)
            feature.isType("MyCalendar") -> createMyCalendarFragment(level, feature)
            feature.isType("OfflineContacts") -> createOfflineContactsFragment(level, feature)
            feature.isType("Chats") -> createChatsFragment(level, feature)
            else -> createDefaultFragment(context, level, feature)
        }
    }

    /**
     * Not called from createFragment; callers that want the workforce home screen use this
     * directly, with the shared arguments.
     */
    fun createWorkforceHomeFragment(level: OrganisationLevel, feature: Feature): BaseFragment{
        return WorkforceHomeFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    fun createWorkforceListFragment(level: OrganisationLevel, feature: Feature): BaseFragment{
        return WorkforceListFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    /**
     * Placeholder for unrecognised types. Unlike buildArguments it writes no "feature_type" and
     * stores the feature id twice, under "feature_id" and "item_id", plus an int color read from
     * R.color.background_floating_material_light through the given context.
     */
    private fun createDefaultFragment(context: Context, level: OrganisationLevel, feature: Feature): BaseFragment{
        val fragment = DummyFragment()
        val bundle = Bundle().apply {
            putInt("color", context.resources.getColor(R.color.background_floating_material_light))
            putLevel(this, level)
            putString("feature_id", feature.id)
            putString("item_id", feature.id)
        }
        fragment.arguments = bundle
        return fragment
    }

    /**
     * Builds an Intent aimed at FeatureModalActivity rather than a fragment; IntentBuilder writes
     * the level and the feature id into it, and its apply() call comes after both values are set.
     * Only the id travels, not the type.
     */
    fun createFeatureModalIntent(context: Context, level: OrganisationLevel, feature: Feature):Intent{
        return Intent(context, FeatureModalActivity::class.java).apply {
            val intentBuilder = IntentBuilder(this)
            intentBuilder.withLevel(level)
            intentBuilder.putString("feature_id", feature.id)
            intentBuilder.apply()
        }
    }

    /**
     * Detail-screen counterpart to the workforce home and list builders, with the same shared
     * arguments.
     */
    fun createWorkforceDetailFragment(level: OrganisationLevel, feature: Feature): BaseFragment{
        return CustomerWorkforceFragment().apply {
            arguments = buildArguments(level, feature)
        }
    }

    /**
     * Picks the drawable for a feature's icon and renders it through createIconBitmap. Icons whose
     * type matches ClassTypeKey.key() use the fixed classboard pair. Any other icon is looked up
     * by name among the app's drawables: the icon value lowercased, with "_selected" appended when
     * selected, so an icon value of "Agenda" resolves "agenda" or "agenda_selected". getIdentifier
     * returns 0 when no drawable has that name, which sends the call to the info pair.
     */
    fun getFeatureIcon(context: Context, themer: ThemeStyler, feature: Feature, selected: Boolean):Bitmap {
        if (feature.isIconType(ClassTypeKey.key())) {
            return if (selected){
                createIconBitmap(context, themer, LiveR.drawable.classboard_selected)
            } else createIconBitmap(context, themer, LiveR.drawable.classboard)
        } else {
            // The selected and unselected names are resolved separately, so a feature with a plain
            // drawable but no "_selected" one shows info_selected when selected and its own icon
            // otherwise.
            val identifier = if (selected){
                context.resources.getIdentifier("${feature.icon.value.lowercase()}_selected", "drawable", context.packageName)
            } else {
                context.resources.getIdentifier(feature.icon.value.lowercase(), "drawable", context.packageName)
            }
            return if (identifier != 0){
                createIconBitmap(context, themer, identifier)
            } else {
                // No drawable matches the icon name, fall back to the info icon
                when {
                    selected -> createIconBitmap(context, themer, LiveR.drawable.info_selected)
                    else -> createIconBitmap(context, themer, LiveR.drawable.info)
                }
            }
        }
    }

    /**
     * Every icon from getFeatureIcon passes through here, so each is loaded by ImageUtils.loadIcon
     * with the theme's secondary text color.
     */
    private fun createIconBitmap(context: Context, themer: ThemeStyler, identifier: Int) =
            ImageUtils.loadIcon(context, identifier, themer.secondaryTextColor)

}
