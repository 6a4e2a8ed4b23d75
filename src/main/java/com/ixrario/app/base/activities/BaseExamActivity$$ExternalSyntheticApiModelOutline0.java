/*
 * An empty final class in this package that declares no members.
 */
package com.ixrario.app.base.activities;

public final class BaseExamActivity$$ExternalSyntheticApiModelOutline0 {}
