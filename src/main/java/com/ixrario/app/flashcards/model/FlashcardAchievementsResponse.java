/*
 * Declares an empty class with no fields or methods.
 */
package com.ixrario.app.flashcards.model;

public class FlashcardAchievementsResponse {
}
