/*
 * Unchecked exception with no message or fields, thrown when questions are missing.
 */
package com.ixrario.app.common.error;

public class QuestionsNotLoadedException extends RuntimeException{
}
