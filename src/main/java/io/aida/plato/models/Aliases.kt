package io.aida.plato.models

// Names some screens use for models that stand under another name
typealias Likable = ItemSource
typealias Notification = ActivityItem
typealias Event = Event2
typealias CalendarEvent = Event2
typealias Users = UserList
typealias AssessmentAnswers = Assessment2
typealias Tweet = Article
typealias SubmitResponse = String
typealias AssessmentResult = Assessment2
