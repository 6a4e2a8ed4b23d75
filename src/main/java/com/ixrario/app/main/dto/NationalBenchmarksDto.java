package com.ixrario.app.main.dto;

/**
 * Declares no fields of its own; Gson fills only the inherited fields.
 */
public class NationalBenchmarksDto extends BaseBenchmarksDto {

}
