/*
 * Holds the SQL statements that build the local tables, grouped into short lists and collected in
 * a fixed order into one list of lists that getAllStatements returns. The static initializer
 * builds every statement and group once, from local strings, and nothing in this class changes
 * them afterwards. Order matters across groups: some groups drop and rebuild, or add columns to,
 * tables that only an earlier group creates. A caller that runs the groups front to back therefore
 * meets each table before any statement that touches it. Most tables share one shape: an
 * autoincrement id, organisation_id, usually feature_id, and a TEXT value column.
 */
package io.aida.plato.repository;

import java.util.List;
import java.util.Arrays;

/**
 * Final, with a private constructor, so INSTANCE is the only object of this class; it carries no
 * instance state and is just a handle for calling getAllStatements.
 */
public final class DatabaseSchema {

    /**
     * Created during class initialization, before the static block fills the lists. That is
     * harmless because the constructor reads nothing, and getAllStatements looks up the static
     * list only when it is called.
     */
    public static final DatabaseSchema INSTANCE = new DatabaseSchema();

    // To keep track of the different schemas we store the schemas in collections and put them in order.
    private final static List<String> initialTables;
    /**
     * Position 1 in allStatements: the speakers table and the per-user notification likes table,
     * two independent creates.
     */
    private final static List<String> speakerAndNotificationLikeTables;
    /**
     * Position 2: blogs, catalogues and the per-user tables for blog likes and document downloads.
     */
    private final static List<String> blogAndCatalogueTables;
    /**
     * Position 3: creates two tables, then drops and recreates organisation_connect_group_users.
     * It depends on position 0 having created that table first.
     */
    private final static List<String> privateMessageAndAuthorTables;
    /**
     * Position 4: the first form of the user conversations table plus the conversation messages
     * table.
     */
    private final static List<String> conversationTables;
    /**
     * Position 5: drops and rebuilds the conversations table made at position 4, so it only works
     * after that group has run.
     */
    private final static List<String> conversationRebuildStatements;
    private final static List<String> spinWheelTables;
    /**
     * Position 7: an empty group that runs nothing but holds its slot, so every later group keeps
     * its position in allStatements.
     */
    private final static List<String> emptyStatementsAfterSpinWheels;
    private final static List<String> quizTables;
    private final static List<String> eventCalendarTables;
    private final static List<String> slotRequestAndSocialTables;
    /**
     * Position 11: adds feature_id to two tables from position 0 and creates the private message
     * likes table.
     */
    private final static List<String> postFeatureIdStatements;
    private final static List<String> deletedPostTables;
    private final static List<String> assessmentTables;
    /**
     * Position 14: creates organisation_leaderboards without item_id; position 55 adds that column
     * later.
     */
    private final static List<String> leaderboardTables;
    private final static List<String> assessmentQuestionTables;
    private final static List<String> surveyTables;
    private final static List<String> presentationTables;
    private final static List<String> viewAndCompletionTables;
    private final static List<String> slideViewTables;
    private final static List<String> presentationScheduleTables;
    private final static List<String> lessonTables;
    private final static List<String> jobTables;
    private final static List<String> jobCustomerRatingTables;
    private final static List<String> jobWorkerCallTables;
    private final static List<String> homeScreenTables;
    private final static List<String> jobLogTables;
    private final static List<String> challengeTables;
    private final static List<String> challengeTaskAnswerTables;
    private final static List<String> categoryTables;
    private final static List<String> favouriteCompanyTables;
    private final static List<String> marketplaceHomeTables;
    private final static List<String> jobStateJobTables;
    private final static List<String> forumTables;
    private final static List<String> documentViewTables;
    private final static List<String> puzzleTables;
    private final static List<String> subOrganisationTables;
    private final static List<String> showcaseTables;
    /**
     * Position 38: creates organisation_monthly_leaderboards, which position 55 also alters.
     */
    private final static List<String> monthlyLeaderboardTables;
    private final static List<String> containerMyEventTables;
    /**
     * Position 40: a second empty group, holding its slot the same way as position 7.
     */
    private final static List<String> emptyStatementsAfterContainerEvents;
    private final static List<String> attendanceTables;
    private final static List<String> galleryItemViewTables;
    /**
     * Position 43: three tables, for notifications, feature status and per-user notification item
     * views.
     */
    private final static List<String> notificationAndFeatureStatusTables;
    private final static List<String> countdownTimerTables;
    private final static List<String> myContactTables;
    private final static List<String> myContactTagTables;
    private final static List<String> teamLeaderboardTables;
    private final static List<String> attendanceTelemetryTables;
    private final static List<String> userRouteTables;
    private final static List<String> myCalendarTables;
    /**
     * Position 51: author organisations, tickets and ticket logs.
     */
    private final static List<String> ticketTables;
    private final static List<String> offlineContactTables;
    private final static List<String> conversationUserTables;
    private final static List<String> sessionQuestionVoteTables;
    /**
     * Position 55: two ALTER statements that need positions 14 and 38 to have run first.
     */
    private final static List<String> leaderboardItemIdStatements;
    /**
     * Position 56, the last group: the organisation_jobs table, built inline at the end of the
     * static block instead of from a named local.
     */
    private final static List<String> customerJobTables;
    /**
     * Not final, but it is assigned only once, at the end of the static block. Its wildcard type
     * is what the raw array passed to Arrays.asList can be assigned to; getAllStatements narrows
     * it for callers.
     */
    private static List<? extends List<String>> allStatements;

    /**
     * Returns the shared list itself, not a copy, so every caller sees the same 57 groups. The
     * list and each group come from Arrays.asList, so they are fixed-size: add or remove throws
     * UnsupportedOperationException, while set would change the list for every caller.
     */
    public final List<List<String>> getAllStatements() {
        // The cast goes through raw List and is unchecked. It cannot fail at run time, because
        // generic types are erased and each element stored in allStatements is a List<String>.
        return (List<List<String>>) (List) allStatements;
    }

    /**
     * Private, so no object exists besides INSTANCE; it does nothing because all data lives in
     * static fields.
     */
    private DatabaseSchema() {}

    /**
     * Builds the ordered groups of schema statements.
     */
    static {
        // Each local string here is one SQL statement, used only when it is placed in a group
        // further down. A new statement must be declared and then added to a group that comes
        // after every group creating the tables it touches. user_id is UNIQUE here, so inserting a
        // second row with the same user_id fails the constraint.
        String createUsers = "CREATE TABLE users (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user_id TEXT NOT NULL UNIQUE,"
                + "value TEXT NOT NULL)";
        // Unlike the organisation_* tables, organisation_id here is INTEGER and UNIQUE, so each
        // organisation can have only one row.
        String createOrganisations = "CREATE TABLE organisations (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, value TEXT NOT NULL,"
                + "domain_id TEXT,organisation_id INTEGER NOT NULL UNIQUE)";
        // First form of this table. INTEGER UNIQUE organisation_id allows one row per
        // organisation; position 3 replaces this definition.
        String createConnectGroupUsers = "CREATE TABLE organisation_connect_group_users (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "value TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,organisation_id INTEGER NOT NULL"
                + " UNIQUE)";
        // The common content shape: organisation_id, feature_id and value, all NOT NULL, with no
        // uniqueness. Several rows for the same organisation and feature are allowed, so any
        // deduplication is left to whoever writes the rows.
        String createInfos = "CREATE TABLE organisation_infos (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT "
                + "NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createConnects = "CREATE TABLE organisation_connects (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id "
                + "TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createFaqs = "CREATE TABLE organisation_faqs (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT "
                + "NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createEvents = "CREATE TABLE organisation_events (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT "
                + "NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createPolls = "CREATE TABLE organisation_polls (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT "
                + "NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createAlbums = "CREATE TABLE organisation_albums (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT "
                + "NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createSpeakers = "CREATE TABLE organisation_speakers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT"
                + " NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createSessions = "CREATE TABLE organisation_sessions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT"
                + " NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createExhibitors = "CREATE TABLE organisation_exhibitors (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT"
                + " NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createExhibitorCategories = "CREATE TABLE organisation_exhibitor_categories (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createWebViews = "CREATE TABLE organisation_web_views (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT "
                + "NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createBlogCategories = "CREATE TABLE organisation_blog_categories (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id"
                + " TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createSponsorCategories = "CREATE TABLE organisation_sponsor_categories (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        // Starts with no feature_id column. Position 11 adds it as a nullable column, so rows
        // inserted before that step read NULL there.
        String createPosts = "CREATE TABLE organisation_posts (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT"
                + " NULL,value TEXT NOT NULL)";
        // The common per-user shape: the content columns plus item_id, user_id and dirty, all NOT
        // NULL. An insert that leaves out dirty or item_id fails.
        String createUserPollAnswers = "CREATE TABLE organisation_user_poll_answers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT "
                + "NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        String createUserSessionRatings = "CREATE TABLE organisation_user_session_ratings (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT "
                + "NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        String createSessionQuestions = "CREATE TABLE organisation_session_questions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT "
                + "NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createUserSessionRsvps = "CREATE TABLE organisation_user_session_rsvps (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT "
                + "NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        String createUserSessionNotes = "CREATE TABLE organisation_user_session_notes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT"
                + " NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // Created without feature_id, like organisation_posts; addPostLikeFeatureId adds it at
        // position 11.
        String createUserPostLikes = "CREATE TABLE organisation_user_post_likes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT "
                + "NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        String createUserNotificationLikes = "CREATE TABLE organisation_user_notification_likes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT "
                + "NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // Does not follow the shared shape: it has no value or feature_id column and stores path,
        // caption, identity and date, each NOT NULL, beside user_id and dirty.
        String createLocalUserImages = "CREATE TABLE organisation_local_user_images (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT"
                + " NOT NULL,user_id TEXT NOT NULL,path TEXT NOT NULL,caption TEXT NOT NULL,identity TEXT NOT NULL,date TEXT NOT NULL,dirty TEXT NOT NULL)";
        String createTimelineItems = "CREATE TABLE organisation_timeline_items (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createBlogs = "CREATE TABLE organisation_blogs (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createCatalogues = "CREATE TABLE organisation_catalogues (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        // The three string pieces join into one ordinary column list; item_id simply comes before
        // feature_id here.
        String createUserBlogLikes = "CREATE TABLE organisation_user_blog_likes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "item_id TEXT NOT NULL," + "feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        String createUserDocumentDownloads = "CREATE TABLE organisation_user_document_downloads (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        String createUserPrivateMessages = "CREATE TABLE organisation_user_private_messages (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // author_id is UNIQUE, so a second row for the same author fails the constraint.
        String createAuthors = "CREATE TABLE authors (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, author_id TEXT NOT NULL UNIQUE,value TEXT NOT NULL)";
        // Discards every row in the table. Without IF EXISTS it fails unless position 0 has
        // already created the table, which is why it sits in a later group.
        String dropConnectGroupUsers = "DROP TABLE organisation_connect_group_users";
        // In the rebuilt table organisation_id is TEXT and no longer UNIQUE, so one organisation
        // may now hold several rows. This matches the TEXT organisation_id used by the other
        // organisation_* tables.
        String recreateConnectGroupUsers = "CREATE TABLE organisation_connect_group_users (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "value TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,organisation_id TEXT NOT NULL" + ")";

        // First form of the conversations table, with only organisation_id, user_id and value;
        // position 5 replaces it.
        String createUserConversations = "CREATE TABLE organisation_user_conversations (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "user_id TEXT NOT NULL,value TEXT NOT NULL)";
        // Messages carry feature_id and item_id alongside user_id, plus dirty, all NOT NULL.
        String createUserConversationMessages = "CREATE TABLE organisation_user_conversation_messages (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, value TEXT NOT NULL,user_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,item_id TEXT NOT NULL,organisation_id TEXT NOT NULL,dirty TEXT NOT NULL)";
        // Must run before recreateUserConversations: without IF NOT EXISTS, creating a table that
        // still exists fails. Any stored conversation rows are lost.
        String dropUserConversations = "DROP TABLE organisation_user_conversations";
        // The rebuilt table adds item_id and the INTEGER columns unread and muted. An insert that
        // omits unread or muted stores 0 through their DEFAULT.
        String recreateUserConversations = "CREATE TABLE organisation_user_conversations (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, value TEXT NOT NULL,user_id TEXT NOT NULL,"
                + "item_id TEXT NOT NULL,unread INTEGER DEFAULT 0,muted INTEGER DEFAULT 0,organisation_id TEXT NOT NULL)";
        // Placed as the third statement of the conversation rebuild group, so it runs right after
        // the rebuild. It uses the per-user shape but has no feature_id.
        String createUserDataPoints = "CREATE TABLE organisation_user_data_points (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // Spin wheel content and, just below, per-user leads; both are created together at
        // position 6.
        String createSpinWheels = "CREATE TABLE organisation_spin_wheels (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createUserSpinwheelLeads = "CREATE TABLE organisation_user_spinwheel_leads (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // Quiz content; the per-user answers table that follows is created in the same group at
        // position 8.
        String createQuizzes = "CREATE TABLE organisation_quizzes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createUserQuizAnswers = "CREATE TABLE organisation_user_quiz_answers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // None of the five event calendar tables refers to another, so the order they are listed
        // in within their group has no effect.
        String createEventCalendars = "CREATE TABLE organisation_event_calendars (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createUserEventRatings = "CREATE TABLE organisation_user_event_ratings (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        String createEventQuestions = "CREATE TABLE organisation_event_questions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,item_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createUserEventRsvps = "CREATE TABLE organisation_user_event_rsvps (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        String createUserEventNotes = "CREATE TABLE organisation_user_event_notes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // The per-user slot requests table shares position 10 with three content tables: social
        // tags, social feed and galleries.
        String createUserSlotRequests = "CREATE TABLE organisation_user_slot_requests (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        String createSocialTags = "CREATE TABLE organisation_social_tags (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createSocialFeed = "CREATE TABLE organisation_social_feed (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createGalleries = "CREATE TABLE organisation_galleries (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        // Adds a nullable column, so existing rows get NULL for feature_id. Running it a second
        // time fails because the column already exists, so it must run exactly once.
        String addPostFeatureId = "ALTER TABLE organisation_posts ADD COLUMN feature_id TEXT;";
        // Same rules as the line above, applied to the post likes table from position 0.
        String addPostLikeFeatureId = "ALTER TABLE organisation_user_post_likes ADD COLUMN feature_id TEXT;";
        String createUserPrivateMessageLikes = "CREATE TABLE organisation_user_private_messages_likes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // Deleted posts use the content shape, not the per-user one: there is no user_id or dirty
        // column.
        String createDeletedPosts = "CREATE TABLE organisation_deleted_posts (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,value TEXT NOT NULL)";

        // Assessment content; its per-user answers table follows in the same group at position 13.
        String createAssessments = "CREATE TABLE organisation_assessments (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createUserAssessmentAnswers = "CREATE TABLE organisation_user_assessment_answers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // Per-user but keyed by assessment_id instead of item_id, and with no dirty column, unlike
        // the other per-user tables.
        String createUserAssessmentQuestions = "CREATE TABLE organisation_user_assessment_questions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,"
                + "assessment_id TEXT NOT NULL,value TEXT NOT NULL)";
        // Created without item_id; addLeaderboardItemId adds it at position 55, leaving NULL in
        // earlier rows.
        String createLeaderboards = "CREATE TABLE organisation_leaderboards (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";

        // Survey content and per-user answers, created together at position 16.
        String createSurveys = "CREATE TABLE organisation_surveys (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createUserSurveyAnswers = "CREATE TABLE organisation_user_survey_answers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,"
                + "value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // Presentation content and per-user likes, created together at position 17.
        String createPresentations = "CREATE TABLE organisation_presentations (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createUserPresentationLikes = "CREATE TABLE organisation_user_presentation_likes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,"
                + "value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // The blog views, video completions and presentation completions tables all land in one
        // group at position 18.
        String createUserBlogViews = "CREATE TABLE organisation_user_blog_views (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // Adds album_id, NOT NULL, beside item_id, so every completion row must name both.
        String createUserVideoCompletions = "CREATE TABLE organisation_user_video_completions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "item_id TEXT NOT NULL,album_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        String createUserPresentationCompletions = "CREATE TABLE organisation_user_presentation_completions " + "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // Adds slideshow_id, NOT NULL, beside item_id.
        String createUserSlideViews = "CREATE TABLE organisation_user_slide_views " + "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,slideshow_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // Per-user schedules, alone at position 20.
        String createUserPresentationSchedules = "CREATE TABLE organisation_user_presentation_schedules " + "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // Lessons content, alone at position 21.
        String createLessons = "CREATE TABLE organisation_lessons (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";

        // This table and the next two form the job group at position 22; all three use the content
        // shape.
        String createJobCategories = "CREATE TABLE organisation_job_categories (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createJobStates = "CREATE TABLE organisation_job_states (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createJobConfiguration = "CREATE TABLE organisation_job_configuration (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";

        // Per-user customer ratings, alone at position 23.
        String createUserJobCustomerRatings = "CREATE TABLE organisation_user_job_customer_ratings (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,"
                + "user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // Per-user worker calls, alone at position 24.
        String createUserJobWorkerCalls = "CREATE TABLE organisation_user_job_worker_calls (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";

        // Home screen content, alone at position 25.
        String createHomeScreen = "CREATE TABLE organisation_home_screen (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";

        // Per-user job logs, alone at position 26.
        String createUserJobLogs = "CREATE TABLE organisation_user_job_logs (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";

        // Challenges content (position 27), kept in a separate group from the per-user task
        // answers below (position 28).
        String createChallenges = "CREATE TABLE organisation_challenges (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createUserChallengeTaskAnswers = "CREATE TABLE organisation_user_challenge_task_answers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";

        // Has no feature_id, so rows are told apart only by organisation_id and value.
        String createCategories = "CREATE TABLE organisation_categories (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "value TEXT NOT  NULL)";
        // Per-user, but without feature_id.
        String createUserFavouriteCompanies = "CREATE TABLE organisation_user_favourite_companies (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // Marketplace home content, alone at position 31.
        String createMarketplaceHomes = "CREATE TABLE organisation_marketplace_homes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";

        // Has item_id but no user_id or dirty, so rows are content grouped under an item rather
        // than per-user records.
        String createJobStateJobs = "CREATE TABLE organisation_job_state_jobs (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,value TEXT NOT NULL)";

        // Forums content, first of six tables in the forum group at position 33.
        String createForums = "CREATE TABLE organisation_forums (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        // Like job state jobs: an item_id, but no user or dirty column.
        String createForumPosts = "CREATE TABLE organisation_forum_posts (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,item_id TEXT NOT NULL,value TEXT NOT NULL)";
        // Post upvotes and downvotes share one per-user shape; the two comment vote tables below
        // repeat it.
        String createUserPostUpvotes = "CREATE TABLE organisation_user_post_upvotes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        String createUserPostDownvotes = "CREATE TABLE organisation_user_post_downvotes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";

        String createUserCommentUpvotes = "CREATE TABLE organisation_user_comment_upvotes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        String createUserCommentDownvotes = "CREATE TABLE organisation_user_comment_downvotes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";

        // Per-user document views, alone at position 34.
        String createUserDocumentViews = "CREATE TABLE organisation_user_document_views (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";

        // Puzzle content and per-user results, created together at position 35.
        String createPuzzles = "CREATE TABLE organisation_puzzles (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createUserPuzzleResults = "CREATE TABLE organisation_user_puzzle_results (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";

        // Per-user sub organisations, alone at position 36.
        String createUserSubOrganisations = "CREATE TABLE organisation_user_sub_organisations (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,item_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";

        // Showcases content, alone at position 37.
        String createShowcases = "CREATE TABLE organisation_showcases (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";

        // Created without item_id; addMonthlyLeaderboardItemId adds it at position 55.
        String createMonthlyLeaderboards = "CREATE TABLE organisation_monthly_leaderboards (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";

        // Container my-events content, alone at position 39, just before the empty group at
        // position 40.
        String createContainerMyEvents = "CREATE TABLE organisation_container_my_events (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)";

        // Lists user_id before item_id. Column order matters only to inserts that do not name
        // their columns.
        String createUserAttendances = "CREATE TABLE organisation_user_attendances (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,item_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";

        // Per-user gallery item views, alone at position 42.
        String createUserGalleryItemViews = "CREATE TABLE organisation_user_gallery_item_views (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";

        // Notifications content, first of the three tables at position 43.
        String createMyNotifications = "CREATE TABLE organisation_my_notifications (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,value TEXT NOT NULL)";

        // Feature status uses the content shape and shares position 43.
        String createFeatureStatus = "CREATE TABLE organisation_feature_status (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,value TEXT NOT NULL)";

        // Per-user notification item views, the third table at position 43.
        String createUserMyNotificationItemViews = "CREATE TABLE organisation_user_my_notification_item_views (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";

        // Countdown timers content, alone at position 44.
        String createCountdownTimers = "CREATE TABLE organisation_countdown_timers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        // Contacts content; the per-user table below joins it at position 45.
        String createMyContacts = "CREATE TABLE organisation_my_contacts (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,value TEXT NOT NULL)";
        String createUserMyContacts = "CREATE TABLE organisation_user_my_contacts (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,user_id TEXT NOT NULL,item_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";

        // Contact tags content, alone at position 46.
        String createMyContactTags = "CREATE TABLE organisation_my_contact_tags (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,value TEXT NOT NULL)";

        // Team leaderboards content, alone at position 47.
        String createTeamLeaderboards = "CREATE TABLE organisation_team_leaderboards (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,value TEXT NOT NULL)";

        // Per-user attendance telemetries, with user_id before item_id as in the attendance table.
        String createUserAttendanceTelemetries = "CREATE TABLE organisation_user_attendance_telemetries (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,user_id TEXT NOT NULL,item_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";

        // Despite the user prefix, this table uses the content shape, with no user_id or dirty
        // column.
        String createUserRoutes = "CREATE TABLE organisation_user_routes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,value TEXT NOT NULL)";

        // My calendar content, alone at position 50.
        String createMyCalendar = "CREATE TABLE organisation_my_calendar (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
        + "feature_id TEXT NOT NULL,value TEXT NOT NULL)";

        // No feature_id. ticket_id is UNIQUE, so a second row for the same ticket fails the
        // constraint.
        String createTickets = "CREATE TABLE organisation_tickets (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "ticket_id TEXT NOT NULL UNIQUE,value TEXT NOT NULL)";
        // Keyed by author_id rather than user_id. ticket_id, location_id and event_id are all NOT
        // NULL, so every log row must name all three.
        String createTicketLogs = "CREATE TABLE organisation_ticket_logs (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, author_id TEXT NOT NULL,organisation_id TEXT NOT NULL,"
        + "ticket_id TEXT NOT NULL,location_id TEXT NOT NULL,"
        + "event_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        // Has no organisation_id column. author_id is not UNIQUE here, unlike in authors, so one
        // author may have several rows.
        String createAuthorOrganisations = "CREATE TABLE author_organisations (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, author_id TEXT NOT NULL,"
                +"value TEXT NOT NULL)";

        // Per-user offline contacts, alone at position 52.
        String createUserOfflineContacts = "CREATE TABLE organisation_user_offline_contacts (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,user_id TEXT NOT NULL,item_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";

        // Conversation users content, alone at position 53.
        String createConversationUsers = "CREATE TABLE organisation_conversation_users (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "feature_id TEXT NOT NULL,value TEXT NOT NULL)";

        // Session question upvotes and the downvotes below share one per-user shape and position
        // 54.
        String createUserSessionQuestionUpvotes = "CREATE TABLE organisation_user_session_question_upvotes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";
        String createUserSessionQuestionDownvotes = "CREATE TABLE organisation_user_session_question_downvotes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, organisation_id TEXT NOT NULL,"
                + "item_id TEXT NOT NULL,feature_id TEXT NOT NULL,user_id TEXT NOT NULL,value TEXT NOT NULL,dirty TEXT NOT NULL)";

        // Needs organisation_leaderboards from position 14. The new column is nullable, so rows
        // stored earlier read NULL for item_id.
        String addLeaderboardItemId = "ALTER TABLE organisation_leaderboards ADD COLUMN item_id TEXT;";

        // Needs organisation_monthly_leaderboards from position 38; NULL fills item_id in earlier
        // rows.
        String addMonthlyLeaderboardItemId = "ALTER TABLE organisation_monthly_leaderboards ADD COLUMN item_id TEXT;";

        // The base group at position 0, with 24 creates. None refers to another, but later groups
        // drop or alter organisation_connect_group_users, organisation_posts and
        // organisation_user_post_likes, so those must stay here or earlier.
        initialTables = Arrays.asList(
                new String[]{createUsers, createOrganisations, createConnectGroupUsers, createInfos, createConnects, createFaqs, createWebViews, createAlbums, createExhibitors, createExhibitorCategories, createPosts, createPolls, createSessions, createEvents, createBlogCategories, createSponsorCategories, createLocalUserImages, createUserPollAnswers, createUserSessionRatings, createSessionQuestions, createUserSessionRsvps, createUserSessionNotes, createTimelineItems, createUserPostLikes});
        // Arrays.asList over a String[] yields a fixed-size List<String> backed by that array.
        speakerAndNotificationLikeTables = Arrays.asList(new String[]{createSpeakers, createUserNotificationLikes});
        blogAndCatalogueTables = Arrays.asList(new String[]{createBlogs, createUserBlogLikes, createCatalogues, createUserDocumentDownloads});
        // Inside the group, the drop must come before the recreate; reversed, the create fails
        // because the table still exists.
        privateMessageAndAuthorTables = Arrays.asList(new String[]{createUserPrivateMessages, createAuthors, dropConnectGroupUsers, recreateConnectGroupUsers});
        conversationTables = Arrays.asList(new String[]{createUserConversations, createUserConversationMessages});
        // The same drop-before-create order, followed by the data points table.
        conversationRebuildStatements = Arrays.asList(new String[]{dropUserConversations, recreateUserConversations, createUserDataPoints});
        spinWheelTables = Arrays.asList(new String[]{createSpinWheels, createUserSpinwheelLeads});
        // With no arguments, Arrays.asList gives an empty fixed-size list; a caller looping over
        // it runs nothing, but the slot is kept.
        emptyStatementsAfterSpinWheels = Arrays.asList();
        quizTables = Arrays.asList(new String[]{createQuizzes, createUserQuizAnswers});
        eventCalendarTables = Arrays.asList(new String[]{createEventCalendars, createEventQuestions, createUserEventNotes, createUserEventRatings, createUserEventRsvps});
        slotRequestAndSocialTables = Arrays.asList(new String[]{createUserSlotRequests, createSocialTags, createSocialFeed, createGalleries});
        // Both ALTERs target tables from position 0, so this group must stay after it.
        postFeatureIdStatements = Arrays.asList(new String[]{addPostFeatureId, addPostLikeFeatureId, createUserPrivateMessageLikes});
        // A single string passed to Arrays.asList gives a one-element list, so no array wrapper is
        // needed.
        deletedPostTables = Arrays.asList(createDeletedPosts);
        assessmentTables = Arrays.asList(new String[]{createAssessments, createUserAssessmentAnswers});
        leaderboardTables = Arrays.asList(createLeaderboards);
        assessmentQuestionTables = Arrays.asList(createUserAssessmentQuestions);
        surveyTables = Arrays.asList(new String[]{createSurveys, createUserSurveyAnswers});
        presentationTables = Arrays.asList(new String[]{createPresentations, createUserPresentationLikes});
        viewAndCompletionTables = Arrays.asList(new String[]{createUserBlogViews, createUserVideoCompletions, createUserPresentationCompletions});
        slideViewTables = Arrays.asList(createUserSlideViews);
        presentationScheduleTables = Arrays.asList(createUserPresentationSchedules);
        lessonTables = Arrays.asList(createLessons);
        jobTables = Arrays.asList(new String[]{createJobCategories, createJobStates, createJobConfiguration});
        jobCustomerRatingTables = Arrays.asList(createUserJobCustomerRatings);
        jobWorkerCallTables = Arrays.asList(createUserJobWorkerCalls);
        homeScreenTables = Arrays.asList(createHomeScreen);
        jobLogTables = Arrays.asList(createUserJobLogs);
        challengeTables = Arrays.asList(createChallenges);
        challengeTaskAnswerTables = Arrays.asList(createUserChallengeTaskAnswers);
        categoryTables = Arrays.asList(createCategories);
        favouriteCompanyTables = Arrays.asList(createUserFavouriteCompanies);
        marketplaceHomeTables = Arrays.asList(createMarketplaceHomes);
        jobStateJobTables = Arrays.asList(createJobStateJobs);

        // Forums and posts first, then the four vote tables; none depends on another.
        forumTables = Arrays.asList(new String[]{createForums, createForumPosts, createUserPostUpvotes, createUserPostDownvotes, createUserCommentUpvotes, createUserCommentDownvotes});
        documentViewTables = Arrays.asList(createUserDocumentViews);

        puzzleTables = Arrays.asList(new String[]{createPuzzles, createUserPuzzleResults});
        subOrganisationTables = Arrays.asList(createUserSubOrganisations);
        showcaseTables = Arrays.asList(createShowcases);
        monthlyLeaderboardTables = Arrays.asList(createMonthlyLeaderboards);
        containerMyEventTables = Arrays.asList(createContainerMyEvents);
        // Second empty group; like the first, it keeps every later group at its current position.
        emptyStatementsAfterContainerEvents = Arrays.asList();
        attendanceTables = Arrays.asList(createUserAttendances);
        galleryItemViewTables = Arrays.asList(createUserGalleryItemViews);
        // The three tables that make up position 43.
        notificationAndFeatureStatusTables = Arrays.asList(new String[]{createMyNotifications, createFeatureStatus, createUserMyNotificationItemViews});
        countdownTimerTables = Arrays.asList(createCountdownTimers);
        myContactTables = Arrays.asList(new String[]{createMyContacts, createUserMyContacts});
        myContactTagTables = Arrays.asList(createMyContactTags);
        teamLeaderboardTables = Arrays.asList(createTeamLeaderboards);
        attendanceTelemetryTables = Arrays.asList(createUserAttendanceTelemetries);
        userRouteTables = Arrays.asList(createUserRoutes);
        myCalendarTables = Arrays.asList(createMyCalendar);
        // Three creates for position 51, the ticket group.
        ticketTables = Arrays.asList(new String[]{createAuthorOrganisations, createTickets, createTicketLogs});
        offlineContactTables = Arrays.asList(createUserOfflineContacts);
        conversationUserTables = Arrays.asList(createConversationUsers);
        sessionQuestionVoteTables = Arrays.asList(new String[]{createUserSessionQuestionUpvotes, createUserSessionQuestionDownvotes});
        // Runs late because each ALTER needs a leaderboard table that an earlier group (position
        // 14 or 38) creates.
        leaderboardItemIdStatements = Arrays.asList(new String[]{addLeaderboardItemId, addMonthlyLeaderboardItemId});
        // the customer's jobs list (JobRepository) is read and written but had no table
        customerJobTables = Arrays.asList("CREATE TABLE organisation_jobs (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "organisation_id TEXT NOT NULL,feature_id TEXT NOT NULL,value TEXT NOT NULL)");

        // Gathers all 57 groups in order; each field appears exactly once. A new group belongs at
        // the end, since inserting one earlier would shift the position of every later group. Any
        // group that drops or alters a table must follow the group creating it. The array is raw,
        // so the result is assigned to the wildcard-typed field.
        allStatements = Arrays.asList(
                new List[]{initialTables, speakerAndNotificationLikeTables, blogAndCatalogueTables, privateMessageAndAuthorTables, conversationTables, conversationRebuildStatements, spinWheelTables, emptyStatementsAfterSpinWheels, quizTables, eventCalendarTables,
                        slotRequestAndSocialTables, postFeatureIdStatements, deletedPostTables, assessmentTables, leaderboardTables, assessmentQuestionTables, surveyTables, presentationTables, viewAndCompletionTables, slideViewTables,
                        presentationScheduleTables, lessonTables, jobTables, jobCustomerRatingTables, jobWorkerCallTables, homeScreenTables, jobLogTables, challengeTables, challengeTaskAnswerTables, categoryTables,
                        favouriteCompanyTables, marketplaceHomeTables, jobStateJobTables, forumTables, documentViewTables, puzzleTables, subOrganisationTables, showcaseTables, monthlyLeaderboardTables, containerMyEventTables, emptyStatementsAfterContainerEvents,
                        attendanceTables, galleryItemViewTables, notificationAndFeatureStatusTables, countdownTimerTables, myContactTables, myContactTagTables, teamLeaderboardTables, attendanceTelemetryTables, userRouteTables, myCalendarTables, ticketTables,
                        offlineContactTables, conversationUserTables, sessionQuestionVoteTables, leaderboardItemIdStatements, customerJobTables}
        );
    }
}
