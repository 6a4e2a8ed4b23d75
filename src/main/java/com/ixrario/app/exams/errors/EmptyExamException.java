/*
 * An unchecked exception with no members beyond those RuntimeException supplies.
 */
package com.ixrario.app.exams.errors;

public class EmptyExamException extends RuntimeException {

}
