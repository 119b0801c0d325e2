package io.aida.plato.activities.surveys

// An answer (typed text or chosen option id) to one question of an anonymous survey, sent on the bus
class QuestionAnswer(val questionId: String, val option: String)
